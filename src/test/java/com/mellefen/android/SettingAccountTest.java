/*
 * Tests the account rows of the settings panel on the home screen: moving a user's books to a new
 * phone, closing the panel after three wrong codes, and confirming logout. openSetting taps the
 * settings tab and then a list row, idling the main looper after each tap so the panel and the
 * row's action have run; row 0 is change account and row 7 is logout. booksOf asks the backend
 * again for a user's books to see which phone now owns them.
 */
package com.mellefen.android;

import static com.mellefen.android.LoginActivityTest.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.mellefen.api.GetBooksOfUserApi;
import com.mellefen.calculation.VariableStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingAccountTest extends AppTest {

    @Test
    public void changeAccountMovesBooksToTheNewPhone() throws Exception {
        String old = loggedInUser("09120000801", "[3]");
        String phone = "09120000802";
        HomeScreenActivity home = openHome(old).get();

        // Changing account repeats the login flow inside the settings fragment: the new phone,
        // then the code texted to it.
        SettingChangeAccountFragment change = openSetting(home, 0).settingChangeAccountFragment;
        enter(change.inputTextView, phone);
        waitFor(() -> backend.textedCode(phone) != null);
        enter(change.inputTextView, backend.textedCode(phone));

        assertEquals(View.GONE, home.findViewById(R.id.setting_view).getVisibility());
        waitFor(() -> phone.equals(prefs.getString("phone_number", "")));
        // Book 3 now belongs to the new phone, and the old phone's list is empty.
        assertTrue(booksOf(home, phone).contains("\"id\":\"3\""));
        assertEquals("[]", booksOf(home, old));
        assertEquals(phone, VariableStore.getInstance().getUserId());

        // A later createUser call that cannot connect must leave the stored phone unchanged.
        System.setProperty("mellefen.api.base", "http://127.0.0.1:1");
        change.createUserApi.callCloudLogic("09120000805", phone);
        settle();
        assertEquals(phone, prefs.getString("phone_number", ""));
    }

    @Test
    public void threeWrongCodesClosePanel() throws Exception {
        String old = loggedInUser("09120000803", "[3]");
        String phone = "09120000804";
        HomeScreenActivity home = openHome(old).get();

        SettingChangeAccountFragment change = openSetting(home, 0).settingChangeAccountFragment;
        enter(change.inputTextView, phone);
        waitFor(() -> backend.textedCode(phone) != null);
        // Two wrong codes keep the panel open; the third closes it, and the stored phone stays the
        // old one.
        enter(change.inputTextView, "1234");
        enter(change.inputTextView, "1234");
        assertEquals(View.VISIBLE, home.findViewById(R.id.setting_view).getVisibility());
        enter(change.inputTextView, "1234");

        assertEquals(View.GONE, home.findViewById(R.id.setting_view).getVisibility());
        settle();
        assertEquals(old, prefs.getString("phone_number", ""));
    }

    @Test
    public void logoutAsksFirst() throws Exception {
        String phone = loggedInUser("09120001401", "[1]");
        HomeScreenActivity home = openHome(phone).get();

        openSetting(home, 7);
        // The negative button keeps the user logged in and opens nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(phone, prefs.getString("phone_number", ""));
        assertNull(shadowOf(home).getNextStartedActivity());

        openSetting(home, 7);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button clears the stored phone and starts login in a new task while home
        // finishes.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains("phone_number"));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(home.isFinishing());
    }

    /** Taps the settings tab, then the given item of the settings list. */
    private static HomeScreenActivity openSetting(HomeScreenActivity home, int item) {
        home.findViewById(R.id.setting_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = home.findViewById(R.id.setting_list);
        // Passes the row's view, with its position as both position and id.
        list.performItemClick(list.getChildAt(item), item, item);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The user's books as GetBooksOfUserApi caches them. */
    private String booksOf(HomeScreenActivity home, String user) {
        // Removing the cached key first makes the wait end only on a fresh write for this user,
        // not on a value left by an earlier call.
        prefs.edit().remove("userBooksString").apply();
        new GetBooksOfUserApi(home).callCloudLogic(user, false);
        waitFor(() -> prefs.contains("userBooksString"));
        return prefs.getString("userBooksString", "");
    }
}
