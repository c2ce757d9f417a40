/*
 * Drives the purchase flow through Robolectric activity controllers. Books are added through the
 * store's details screen, and the cart is built from the intent home started. The address form is
 * built from the cart the same way, and its payment button answers paid or unpaid by the
 * ZarinPalPaid switch. The screens share state through VariableStore and the "myPrefPrivate"
 * preferences, which the tests read to see what was bought. Each screen is paused and stopped
 * before the next is built, as the system would do.
 */
package com.mellefen.android;

import static com.mellefen.android.StoreTest.layOut;
import static com.mellefen.android.StoreTest.openBookDetails;
import static com.mellefen.android.StoreTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mellefen.calculation.VariableStore;
import com.mellefen.data.Book;
import com.zarinpal.ewallets.purchase.ZarinPalPaid;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The shopping cart, the address form and the ZarinPal payment. */
public class ShoppingCartTest extends AppTest {

    /**
     * ZarinPalPaid is static, so it is set back to unpaid after every test to keep one test's paid
     * setting out of the next.
     */
    @After
    public void unpaid() {
        ZarinPalPaid.set(false);
    }

    @Test
    public void cartDeleteThenPaidPaymentRecordsPurchaseAndEmptiesBasket() throws Exception {
        // The user already owns book 3, so the basket takes the first category's first two books,
        // which the user does not own.
        ActivityController<HomeScreenActivity> home = openHome(loggedInUser("09120000601", "[3]"));
        addToBasket(home, 0, 0);
        addToBasket(home, 0, 1);
        // The library pager appears after an asynchronous load, so the test waits for it. Before
        // payment it has one page, for the single owned book.
        home.get().findViewById(R.id.library_button).performClick();
        waitFor(() -> home.get().findViewById(R.id.book_pager) != null);
        ViewPager library = home.get().findViewById(R.id.book_pager);
        assertEquals(1, library.getAdapter().getCount());

        // Tapping the basket overlay hides it and starts the cart, whose intent is taken from home
        // below.
        home.get().setting_view.performClick();
        assertEquals(View.GONE, home.get().setting_view.getVisibility());
        home.pause().stop();
        ActivityController<ShoppingCartActivity> cart = Robolectric.buildActivity(ShoppingCartActivity.class,
                started(home.get(), ShoppingCartActivity.class)).setup();
        ListView list = cart.get().findViewById(R.id.shopping_cart_list);
        // ListView rows exist only after measure and layout, so the window is given a 1080x1920
        // size before rows are counted.
        layOut(cart.get().getWindow().getDecorView());
        assertEquals(2, list.getChildCount());
        assertEquals("خرگوش کوچولو و ماه", text(list.getChildAt(0), R.id.title_text));
        // The second row costs 15,000 and the total is 35,000, so the first book is 20,000.
        // Deleting the first row leaves a total of 15,000.
        assertEquals("۱۵٬۰۰۰ تومان", text(list.getChildAt(1), R.id.price_text_view));
        assertEquals("مجموع خرید:  ۰۰۰ ۳۵ تومان", cart.get().total_text.getText().toString());
        // Tapping the second row and then the first leaves the second row's delete button
        // invisible, so only one row at a time shows its delete button.
        list.getChildAt(1).performClick();
        list.getChildAt(0).performClick();
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.delete_button).getVisibility());
        list.getChildAt(0).findViewById(R.id.delete_button).performClick();
        assertEquals("مجموع خرید:  ۰۰۰ ۱۵ تومان", cart.get().total_text.getText().toString());
        layOut(cart.get().getWindow().getDecorView());
        assertEquals(1, list.getChildCount());
        assertEquals("ستاره‌ی گمشده", text(list.getChildAt(0), R.id.title_text));

        // From here the basket holds only the 15,000 book, which is book 2 in the stored list
        // checked after payment.
        ActivityController<ShoppingCartAddressInputActivity> form = openAddressForm(cart);
        // From this point the gateway answers paid.
        ZarinPalPaid.set(true);
        fill(form.get(), "سارا احمدی", "تهران، خیابان ولیعصر، پلاک ۱۲", "۱۲۳۴۵۶۷۸۹۰");
        // The first tap only has to start something. After a pause and resume, the second tap's
        // started intent is the paid return checked below.
        form.get().payment_button.performClick();
        assertNotNull(shadowOf(form.get()).getNextStartedActivity());
        form.pause().resume();
        form.get().payment_button.performClick();
        Intent callback = shadowOf(form.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, callback.getAction());
        // The query is cleared so only scheme and host are compared. The Status parameter is
        // checked on its own.
        assertEquals("return://shabtaabzarinpalpayment", callback.getData().buildUpon().clearQuery().build().toString());
        assertEquals("OK", callback.getData().getQueryParameter("Status"));
        // The manifest must route this return URI back to the address form, because the next step
        // builds that activity from the callback intent.
        assertEquals(ShoppingCartAddressInputActivity.class.getName(),
                app().getPackageManager().resolveActivity(callback, 0).activityInfo.name);
        form.pause().stop();
        ShoppingCartAddressInputActivity returned = Robolectric.buildActivity(ShoppingCartAddressInputActivity.class, callback).setup().get();
        // The returned form records the purchase through the API and then finishes. waitFor runs
        // the main looper until it does.
        waitFor(returned::isFinishing);

        assertTrue(VariableStore.getInstance().isPaymentSuccessful());
        // The stored list now holds the owned book 3 followed by the bought book 2.
        assertEquals("[3, 2]", ids(prefs.getString("userBooksString", "")));
        // The API base now points at an unreachable address, so the repeated add call fails. The
        // stored list must come through that failure unchanged.
        System.setProperty("mellefen.api.base", "http://127.0.0.1:1");
        returned.addBookToUsersApi.callCloudLogic("09120000601", "[2]", "سارا احمدی", "تهران", "1234567890", "again");
        settle();
        assertEquals("[3, 2]", ids(prefs.getString("userBooksString", "")));
        // After the purchase, restarting the cart finishes it. Restarting home clears the payment
        // flag and empties the basket. The library adapter captured earlier now counts two books.
        cart.restart().resume();
        assertTrue(cart.get().isFinishing());
        home.restart().resume();
        assertFalse(VariableStore.getInstance().isPaymentSuccessful());
        assertEquals(0, VariableStore.getInstance().getShoppingBasket().getTotalBookCount());
        assertEquals(2, library.getAdapter().getCount());
    }

    @Test
    public void invalidFormAndUnpaidAnswerDoNotBuy() throws Exception {
        // The second category's first book is the owned book 3, so its second book is added
        // instead.
        ActivityController<HomeScreenActivity> home = openHome(loggedInUser("09120000603", "[3]"));
        addToBasket(home, 1, 1);
        home.get().gray_top_button.performClick();
        // Here the cart is reached through the basket button rather than by tapping the overlay.
        home.get().baskeet_button.performClick();
        home.pause().stop();
        ActivityController<ShoppingCartActivity> cart = Robolectric.buildActivity(ShoppingCartActivity.class,
                started(home.get(), ShoppingCartActivity.class)).setup();
        ShoppingCartAddressInputActivity form = openAddressForm(cart).get();

        // An empty form marks all three fields.
        form.payment_button.performClick();
        // A field is marked when its icon text turns red (see marked).
        assertTrue(marked(form, R.id.name_framework) && marked(form, R.id.address_framework) && marked(form, R.id.postcode_framework));
        // A nine-digit postcode marks only the postcode.
        fill(form, "سارا احمدی", "تهران، خیابان ولیعصر", "123456789");
        // Validation stops at the postcode, so no gateway toast appears yet.
        form.payment_button.performClick();
        assertFalse(marked(form, R.id.name_framework) || marked(form, R.id.address_framework));
        assertTrue(marked(form, R.id.postcode_framework));
        assertNull(ShadowToast.getLatestToast());

        // A valid form meets the unpaid gateway.
        fill(form, "سارا احمدی", "تهران، خیابان ولیعصر", "1234567890");
        // The gateway is unpaid here, so a valid form shows a failure toast and starts no
        // activity. A second tap shows another toast, so the button stays usable after a failure.
        form.payment_button.performClick();
        assertEquals("Your Payment Failure :(", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
        form.payment_button.performClick();
        assertEquals(2, ShadowToast.shownToastCount());

        // A return from the gateway that was not paid shows the error and records nothing.
        Intent unpaid = new Intent(Intent.ACTION_VIEW, Uri.parse("return://shabtaabzarinpalpayment?Authority=A000000000000000000000000000000000001&Status=NOK"));
        // The form is built straight from a return intent whose Status is NOK. settle lets any API
        // call finish. The form then shows the error dialog and stays open, and the payment flag,
        // the stored books and the one-book basket are all unchanged.
        ShoppingCartAddressInputActivity returned = Robolectric.buildActivity(ShoppingCartAddressInputActivity.class, unpaid).setup().get();
        settle();
        assertEquals("پرداخت به درستی انجام نشد", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(returned.isFinishing());
        assertFalse(VariableStore.getInstance().isPaymentSuccessful());
        assertEquals("[3]", ids(prefs.getString("userBooksString", "")));
        assertEquals(1, VariableStore.getInstance().getShoppingBasket().getTotalBookCount());
    }

    /** Adds a store book to the basket as a user would; home then shows the basket overlay. */
    private static void addToBasket(ActivityController<HomeScreenActivity> home, int category, int book) {
        home.get().gray_top_button.performClick();
        openBookDetails(home, category, book).findViewById(R.id.shopping_layout).performClick();
        // The details screen finishes after the add, so home is brought back through restart and
        // resume. Home only shows the basket overlay after that resume.
        home.restart().resume();
    }

    /**
     * The cart's payment button starts the address form. The cart is stopped before the form is
     * built, as the system would do.
     */
    private static ActivityController<ShoppingCartAddressInputActivity> openAddressForm(ActivityController<ShoppingCartActivity> cart) {
        cart.get().payment_button.performClick();
        cart.pause().stop();
        return Robolectric.buildActivity(ShoppingCartAddressInputActivity.class, started(cart.get(), ShoppingCartAddressInputActivity.class)).setup();
    }

    /**
     * Unlike AppTest.next, this returns only the intent, so the caller builds the controller
     * itself and can later restart or stop it.
     */
    private static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Each field is a container holding an input_number EditText and an icon_text label. fill
     * writes all three inputs at once.
     */
    private static void fill(Activity form, String name, String address, String postcode) {
        input(form, R.id.name_framework).setText(name);
        input(form, R.id.address_framework).setText(address);
        input(form, R.id.postcode_framework).setText(postcode);
    }

    private static EditText input(Activity form, int framework) {
        return form.findViewById(framework).findViewById(R.id.input_number);
    }

    /**
     * A field counts as marked only when its icon text colour is exactly Color.RED.
     */
    private static boolean marked(Activity form, int framework) {
        return ((TextView) form.findViewById(framework).findViewById(R.id.icon_text)).getCurrentTextColor() == Color.RED;
    }

    /** The book ids of a stored book list, as "[1, 2]". */
    private static String ids(String books) throws Exception {
        JSONArray list = new JSONArray(books);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.length(); i++)
            out.append(i == 0 ? "" : ", ").append(new Book(list.getJSONObject(i)).book_id);
        return "[" + out + "]";
    }
}
