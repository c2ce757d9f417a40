/*
 * Tests the home library: the book pager built from the user's book list, with grey covers for
 * books not yet downloaded, the kids details prompt on first launch, and coupon redemption through
 * the settings panel. Users are created by loggedInUser with a JSON array of book ids, and
 * openCoupon opens the panel before returning the fragment the home screen keeps in
 * settingRedeemCouponFragment.
 */
package com.mellefen.android;

import static com.mellefen.android.LoginActivityTest.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mellefen.calculation.VariableStore;
import com.mellefen.share.BookDownloadManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class LibraryTest extends AppTest {

    @Test
    public void libraryShowsUserBooksGreyUntilDownloaded() throws Exception {
        String phone = loggedInUser("09120000301", "[1,2]");
        // Only book 2 gets saved content, so book 1 stays grey while book 2 shows in colour.
        new BookDownloadManager(app()).saveFullBook("2", "{\"pages\":[]}");

        HomeScreenActivity home = openHome(phone).get();

        assertEquals(2, VariableStore.getInstance().getUserBooks().size());
        ViewPager pager = home.findViewById(R.id.book_pager);
        assertTrue(pager.getAdapter() instanceof LibraryBookAdoptor);
        assertEquals(2, pager.getAdapter().getCount());
        // Reads the pager's private field to check that a page transformer has been set.
        assertNotNull(ReflectionHelpers.getField(pager, "mPageTransformer"));
        // The pager adds the current page (book 1) first, then the next one (book 2).
        assertNotNull(banner(pager, 0).getColorFilter());
        assertNull(banner(pager, 1).getColorFilter());
        // With kids details already present no other screen opens, and back finishes home.
        assertNull(shadowOf(home).getNextStartedActivity());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void firstLaunchAsksForKidsDetails() throws Exception {
        String phone = loggedInUser("09120000302", "[3]");
        // Removing the stored kids gender is what makes home open the kids details screen.
        prefs.edit().remove("kids_gender").apply();

        next(openHome(phone).get(), KidsDetailsActivity.class);
    }

    @Test
    public void couponAddsItsBookToTheLibrary() throws Exception {
        String phone = loggedInUser("09120000701", "[1]");
        HomeScreenActivity home = openHome(phone).get();

        SettingRedeemCouponFragment coupon = openCoupon(home);
        // A valid coupon appends book 4 after book 1, closes the settings panel and grows the
        // pager to two pages.
        enter(coupon.inputTextView, "MAHI777777");
        waitFor(() -> VariableStore.getInstance().getUserBooks().size() == 2);

        assertEquals(View.GONE, home.findViewById(R.id.setting_view).getVisibility());
        assertEquals("4", VariableStore.getInstance().getUserBooks().get(1).book_id);
        ViewPager pager = home.findViewById(R.id.book_pager);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void badCouponShowsErrorAndShortOneMarksTheField() throws Exception {
        String phone = loggedInUser("09120000702", "[1]");
        HomeScreenActivity home = openHome(phone).get();
        SettingRedeemCouponFragment coupon = openCoupon(home);

        // A code this short is rejected on the device: the icon turns red and no dialog appears.
        enter(coupon.inputTextView, "MAHI7");
        TextView icon = coupon.inputTextView.getView().findViewById(R.id.icon_text);
        assertEquals(Color.RED, icon.getCurrentTextColor());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        enter(coupon.inputTextView, "NOSUCHCODE");
        // A progress dialog is the latest while the request runs; the wait ends when the error
        // dialog replaces it, and the book list stays at one.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals("کد وارد شده صحیح نمی باشد", shadowOf(error).getMessage().toString());
        assertEquals(1, VariableStore.getInstance().getUserBooks().size());
    }

    private static SettingRedeemCouponFragment openCoupon(HomeScreenActivity home) {
        home.findViewById(R.id.redeem_button).performClick();
        // Runs the posted click work so the settings panel is visible before the fragment is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.setting_view).getVisibility());
        return home.settingRedeemCouponFragment;
    }

    /**
     * The child index follows the order in which the pager added its pages, not the adapter
     * position.
     */
    private static ImageView banner(ViewPager pager, int child) {
        return pager.getChildAt(child).findViewById(R.id.banner);
    }
}
