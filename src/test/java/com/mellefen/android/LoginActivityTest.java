/*
 * Tests the two-step login, where one input field first takes a phone number and then the texted
 * code. The test backend records the code it would text, so textedCode lets a test wait for it and
 * type it back, and the enter helper, also used by the settings tests, submits each value through
 * the keyboard's Done action.
 */
package com.mellefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.mellefen.android.fragments.UserInputTextView;
import com.mellefen.calculation.VariableStore;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTest {

    @Test
    public void textedCodeLogsInAndOpensHome() {
        String phone = "09120000201";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        enter(login.inputTextView, phone);
        waitFor(() -> backend.textedCode(phone) != null);
        // A correct code starts home with the phone as user_id and stores it in prefs and
        // VariableStore; the user's book list is cached afterwards, as an empty array for a new
        // user.
        enter(login.inputTextView, backend.textedCode(phone));

        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(phone, intent.getStringExtra("user_id"));
        assertEquals(phone, prefs.getString("phone_number", ""));
        assertEquals(phone, VariableStore.getInstance().getUserId());
        waitFor(() -> prefs.contains("userBooksString"));
        assertEquals("[]", prefs.getString("userBooksString", ""));
    }

    @Test
    public void shortNumberAndWrongCodeMarkTheField() {
        String phone = "09120000202";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // A six-digit number is refused and marks the field in red.
        enter(login.inputTextView, "091200");
        assertMarked(login);
        enter(login.inputTextView, phone);
        waitFor(() -> backend.textedCode(phone) != null);
        // A wrong code also marks the field, starts nothing and stores no phone number.
        enter(login.inputTextView, "1234");

        assertMarked(login);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs.contains("phone_number"));
    }

    private static void assertMarked(LoginActivity login) {
        TextView icon = login.inputTextView.getView().findViewById(R.id.icon_text);
        assertEquals(Color.RED, icon.getCurrentTextColor());
    }

    /** Types into an input field and presses the keyboard's Done key (also used by the settings tests). */
    static void enter(UserInputTextView field, String text) {
        // Done is sent straight to the EditText, then the main looper is idled so handlers and
        // posted work finish before the asserts.
        EditText input = field.getView().findViewById(R.id.input_number);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
