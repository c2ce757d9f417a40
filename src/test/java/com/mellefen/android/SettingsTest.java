/*
 * Tests the rows of the settings list opened from home, each reached through tapItem after
 * openSettings has logged in a user owning books 1 and 2 and opened the settings tab. Rows are
 * addressed by position: 1 is background music, 2 share, 3 kids details, 4 delete stories, 5
 * support mail and 6 rating. The home field is set only by openSettings, so every test calls it
 * first.
 */
package com.mellefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mellefen.calculation.VariableStore;
import com.mellefen.share.BookDownloadManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTest {
    private HomeScreenActivity home;

    private void openSettings(String phone) throws Exception {
        loggedInUser(phone, "[1,2]");
        home = openHome(phone).get();
        home.findViewById(R.id.setting_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapItem(int position) {
        ListView settings = home.findViewById(R.id.setting_list);
        // Passes no row view, only the position as both position and id, then idles so the click's
        // effects are done.
        settings.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backgroundMusicChoiceIsStoredAndPlayed() throws Exception {
        openSettings("09121000001");
        tapItem(1);

        // Choosing the second option stores its file name, plays it at once and colours that
        // option green while the first option keeps another colour.
        home.findViewById(R.id.option2_layout).performClick();

        assertEquals("adeste-fideles.mp3", prefs.getString("bg_sound", ""));
        assertTrue(VariableStore.getInstance().getBackgroundPlayer().isPlaying());
        int green = ContextCompat.getColor(home, R.color.greenColour);
        assertEquals(green, ((TextView) home.findViewById(R.id.option2_title)).getCurrentTextColor());
        assertEquals(-1, ((TextView) home.findViewById(R.id.option1_title)).getCurrentTextColor());
    }

    @Test
    public void shareOpensChooserWithTextAndStoreUrl() throws Exception {
        openSettings("09121000002");
        tapItem(2);

        // Share starts a chooser wrapping an ACTION_SEND whose text ends with a newline and the
        // app's store page URL.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttps://cafebazaar.ir/app/com.mellefen.MellefenApplication"));
    }

    @Test
    public void kidsDetailsAreStoredOnConfirm() throws Exception {
        openSettings("09121000003");
        // Downloads the user's first book and waits for that screen to finish before opening kids
        // details.
        LibraryBookDownloadActivity download = Robolectric.buildActivity(LibraryBookDownloadActivity.class, new Intent(app(),
                LibraryBookDownloadActivity.class).putExtra("book", VariableStore.getInstance().getUserBooks().get(0))).setup().get();
        waitFor(download::isFinishing);
        tapItem(3);
        // The kids screen is built from the intent that home started for row 3.
        ActivityController<KidsDetailsActivity> kidsScreen = Robolectric.buildActivity(KidsDetailsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        KidsDetailsActivity kids = kidsScreen.get();
        assertFalse(kids.isFinishing());

        ((EditText) kids.findViewById(R.id.input_number)).setText("سارا");
        // Rotates while a name is typed; assertSame shows the activity handles the change itself
        // instead of being recreated, so the typed name survives.
        Configuration landscape = new Configuration(kids.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        kidsScreen.configurationChange(landscape);
        assertSame(kids, kidsScreen.get());
        kids.findViewById(R.id.date_picker_button).performClick();
        // Accepts the date the picker starts on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        kids.findViewById(R.id.radio_boy).performClick();
        kids.findViewById(R.id.confirm_button).performClick();

        // The birthday is stored with ASCII digits while the button shows the same value in
        // Persian digits; the boy option is stored as gender 2, and confirm finishes the screen.
        assertEquals("1401/1/1", prefs.getString("kids_birthday", ""));
        assertEquals("۱۴۰۱/۱/۱", ((TextView) kids.findViewById(R.id.date_picker_button)).getText().toString());
        assertEquals("سارا", prefs.getString("kids_name", ""));
        assertEquals(2, prefs.getInt("kids_gender", 0));
        assertTrue(kids.isFinishing());
    }

    @Test
    public void deleteStoriesEmptiesEveryDownloadedBook() throws Exception {
        BookDownloadManager books = new BookDownloadManager(app());
        books.saveFullBook("1", "{\"pages\":[]}");
        books.saveFullBook("2", "{\"pages\":[]}");
        openSettings("09121000004");

        tapItem(4);

        // Deleting stories leaves each saved book as an empty string rather than removing it.
        assertEquals("", books.getFullBook("1"));
        assertEquals("", books.getFullBook("2"));
    }

    @Test
    public void supportMailAndRatingStartTheirIntents() throws Exception {
        openSettings("09121000005");

        tapItem(5);
        // Support mail is wrapped in a chooser whose inner intent is a mailto SENDTO to the
        // support address.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + home.getString(R.string.support_email), mail.getDataString());

        tapItem(6);
        // Rating opens the app's details page in the store app through a URI.
        assertEquals("bazaar://details?id=com.mellefen.MellefenApplication", shadowOf(home).getNextStartedActivity().getDataString());
    }
}
