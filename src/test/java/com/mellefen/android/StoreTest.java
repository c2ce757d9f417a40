/*
 * Exercises the store tab against the backend's catalogue: two categories, with two books in the
 * first and three in the second. It also covers a book's details screen, whose details are cached
 * through BookDownloadManager. Adding to the basket is checked for a new book, an owned book and a
 * duplicate. API results arrive on the main looper, so most steps wait with waitFor before
 * asserting. The static helpers openStore, openBookDetails, text and layOut are also used by
 * ShoppingCartTest.
 */
package com.mellefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellefen.calculation.VariableStore;
import com.mellefen.data.Book;
import com.mellefen.share.BookDownloadManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The store tab, a store book's details, and adding it to the basket. */
public class StoreTest extends AppTest {

    @Test
    public void storeTabListsCategoriesAndOpensBookDetails() throws Exception {
        ActivityController<HomeScreenActivity> home = openHome(loggedInUser("09120000401", "[3]"));
        ListView categories = openStore(home.get());

        // bodyString holds the raw category list from the API, and the adapter shows the same two
        // entries.
        assertEquals(2, new JSONArray(prefs.getString("bodyString", "")).length());
        assertEquals(2, categories.getAdapter().getCount());
        View first = categories.getChildAt(0);
        assertEquals("قصه‌های شب", text(first, R.id.title_text));
        RecyclerView books = first.findViewById(R.id.rvBooks);
        assertEquals(2, books.getAdapter().getItemCount());
        // The second cover in the first category is book 2, as the started intent shows below.
        View cover = books.getChildAt(1);
        assertEquals("ستاره‌ی گمشده", text(cover, R.id.title_text));
        assertEquals("۱۵٬۰۰۰ تومان", text(cover, R.id.pricetextview));
        View second = categories.getChildAt(1);
        assertEquals(3, ((RecyclerView) second.findViewById(R.id.rvBooks)).getAdapter().getItemCount());
        assertEquals(View.GONE, second.findViewById(R.id.list_seperator).getVisibility());

        cover.performClick();

        // A cover tap starts the details screen with the Book passed as the serializable "book"
        // extra.
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(StoreBookDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", ((Book) intent.getSerializableExtra("book")).book_id);
    }

    @Test
    public void bookDetailsShowAndAddToBasketOpensBasketOverlay() throws Exception {
        ActivityController<HomeScreenActivity> home = openHome(loggedInUser("09120000402", "[3]"));
        StoreBookDetailsActivity details = openBookDetails(home, 0, 0);

        // The details arrive asynchronously, so the test waits until the age group label has been
        // filled.
        waitFor(() -> details.age_group.getText().length() > 0);
        assertEquals("گروه سنی: ۳ تا ۶ سال", details.age_group.getText().toString());
        assertEquals("خلاصه؛ خرگوش کوچولو هر شب با ماه حرف می‌زند.\nیک شب ماه پنهان می‌شود و خرگوش دنبالش می‌گردد.",
                details.details_text.getText().toString());
        assertEquals("خرگوش کوچولو و ماه", details.title_text.getText().toString());
        // The fetched details are cached per book id. The cached age_range is the same value the
        // label shows with its prefix.
        JSONObject cached = new JSONObject(new BookDownloadManager(app()).getBookDetails("1"));
        assertEquals("۳ تا ۶ سال", cached.getString("age_range"));
        // A book built by hand with id 99 still has nothing cached after its screen settles.
        Robolectric.buildActivity(StoreBookDetailsActivity.class, new Intent(app(), StoreBookDetailsActivity.class)
                .putExtra("book", new Book(new JSONObject().put("id", "99").put("title", "?")
                .put("photo_id", "cover_99").put("photo_url", backend.baseUrl() + "/files/red.png")))).setup();
        settle();
        assertNull(new BookDownloadManager(app()).getBookDetails("99"));

        details.findViewById(R.id.shopping_layout).performClick();

        // Adding finishes the details screen, and the basket's first book is book 1.
        assertTrue(details.isFinishing());
        assertEquals("1", VariableStore.getInstance().getShoppingBasket().getBooks().get(0).book_id);
        home.restart().resume();
        assertEquals(View.VISIBLE, home.get().setting_view.getVisibility());
        assertTrue(home.get().isShowingBasketOverlayout);
        View basket = home.get().findViewById(R.id.setting_fragment_container);
        assertEquals("یک کتاب در سبد خرید شما", text(basket, R.id.item_in_basket_text));
        // The total matches the single 20,000 book.
        assertEquals("مجموع خرید:  ۰۰۰ ۲۰ تومان", text(basket, R.id.total_price_text));
        // The new-book flag is false once home has resumed.
        assertFalse(VariableStore.getInstance().isNewBookAdded());
    }

    @Test
    public void bookAlreadyOwnedOrInBasketGivesErrorDialogOnHome() throws Exception {
        ActivityController<HomeScreenActivity> home = openHome(loggedInUser("09120000403", "[3]"));
        // The owned-book check needs the user's books, so the test waits until they are loaded.
        waitFor(() -> !VariableStore.getInstance().getUserBooks().isEmpty());

        // Book 3, the first of the second category, was bought already.
        openBookDetails(home, 1, 0).findViewById(R.id.shopping_layout).performClick();
        home.restart().resume();
        // The owned book gives an error dialog on home, leaves the basket empty and does not show
        // the overlay.
        assertEquals("کتاب را قبلا خریداری کرده اید.", shownError());
        assertEquals(0, VariableStore.getInstance().getShoppingBasket().getTotalBookCount());
        assertEquals(View.GONE, home.get().setting_view.getVisibility());

        // The same book is added twice; the second add gives the duplicate error and the count
        // stays at one.
        openBookDetails(home, 1, 1).findViewById(R.id.shopping_layout).performClick();
        home.restart().resume();
        home.get().gray_top_button.performClick();
        openBookDetails(home, 1, 1).findViewById(R.id.shopping_layout).performClick();
        home.restart().resume();
        assertEquals("کتاب را قبلا اضافه کرده اید.", shownError());
        assertEquals(1, VariableStore.getInstance().getShoppingBasket().getTotalBookCount());
        assertEquals(View.VISIBLE, home.get().setting_view.getVisibility());
        // The error message is cleared once home has shown it.
        assertNull(VariableStore.getInstance().getErrorMessage());
    }

    /**
     * Fails unless the latest dialog is showing. Dismissing it means a later call fails if no new
     * dialog appears, since the latest one would then no longer be showing.
     */
    private static String shownError() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        return message;
    }

    /** Taps the hidden but wired store tab and returns the laid-out category list. */
    static ListView openStore(HomeScreenActivity home) {
        // The category list needs bodyString first, so the test waits for it before tapping the
        // tab.
        waitFor(() -> app().getSharedPreferences("myPrefPrivate", 0).contains("bodyString"));
        home.findViewById(R.id.shop_button).performClick();
        waitFor(() -> home.findViewById(R.id.category_list) != null);
        ListView list = home.findViewById(R.id.category_list);
        layOut(home.getWindow().getDecorView());
        return list;
    }

    /** Opens the store, taps a book and starts its details screen, the home screen stopping meanwhile. */
    static StoreBookDetailsActivity openBookDetails(ActivityController<HomeScreenActivity> home, int category, int book) {
        ListView list = openStore(home.get());
        RecyclerView books = list.getChildAt(category).findViewById(R.id.rvBooks);
        // Home is stopped after the tap and before the details screen is built, as the system
        // would do.
        books.getChildAt(book).performClick();
        home.pause().stop();
        return next(home.get(), StoreBookDetailsActivity.class);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Measures and lays out exactly at 1080x1920 so that ListView and RecyclerView create the
     * child views getChildAt reads.
     */
    static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
