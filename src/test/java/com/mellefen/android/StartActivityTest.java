/*
 * Checks how StartActivity routes on the stored "phone_number" preference: a stored number opens
 * home with the user id set, and an unaccepted value opens login.
 */
package com.mellefen.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mellefen.calculation.VariableStore;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartActivityTest extends AppTest {

    @Test
    public void storedPhoneOpensHomeWithUserId() {
        prefs.edit().putString("phone_number", "09120000001").apply();

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("09120000001", intent.getStringExtra("user_id"));
        assertEquals("09120000001", VariableStore.getInstance().getUserId());
        // No bg_sound was stored, so StartActivity writes this default sound.
        assertEquals("bed-time-story.mp3", prefs.getString("bg_sound", ""));
    }

    @Test
    public void noStoredPhoneOpensLogin() {
        // "12" is not accepted as a phone number, so login opens. The stored background sound is
        // kept rather than replaced by the default.
        prefs.edit().putString("phone_number", "12").putString("bg_sound", "adeste-fideles.mp3").apply();

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        next(start, LoginActivity.class);
        assertEquals("adeste-fideles.mp3", prefs.getString("bg_sound", ""));
    }
}
