package com.mellefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.mellefen.backend.StandInBackend;
import com.mellefen.calculation.VariableStore;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs the app in Robolectric against the in-process stand-in backend, doing only the host's part
 * that Robolectric leaves out: the manifest's content provider and media info for the player.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StandInBackend backend;
    protected SharedPreferences prefs;

    @Before
    public void startApp() throws Exception {
        if (backend == null) {
            backend = new StandInBackend();
            backend.start(0);
        }
        System.setProperty("mellefen.api.base", backend.baseUrl());
        Robolectric.setupContentProvider(PicassoProvider.class, "com.mellefen.android.com.squareup.picasso");
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Field instance = VariableStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        prefs = app().getSharedPreferences("myPrefPrivate", 0);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, where the API threads post their results, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets pending API calls finish for a while when there is no result to wait for. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The home screen as StartActivity opens it for a stored user, once GetBooksOfUserApi has answered. */
    protected static ActivityController<HomeScreenActivity> openHome(String phone) {
        Intent intent = new Intent(app(), HomeScreenActivity.class).putExtra("user_id", phone);
        ActivityController<HomeScreenActivity> home = Robolectric.buildActivity(HomeScreenActivity.class, intent).setup();
        waitFor(() -> app().getSharedPreferences("myPrefPrivate", 0).contains("userBooksString"));
        return home;
    }

    /** A user who bought the given books (as "[1,2]"), stored as logged in. */
    protected String loggedInUser(String phone, String bookIds) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + "/add-book-api.example/V0/").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(new JSONObject().put("user_id", phone).put("book_id", bookIds)
                .put("payment_id", "seed").toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
        prefs.edit().putString("phone_number", phone).putInt("kids_gender", 1).apply();
        VariableStore.getInstance().setUserId(phone);
        return phone;
    }
}
