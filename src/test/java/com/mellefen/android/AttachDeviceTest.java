package com.mellefen.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.hardware.camera2.CameraManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.mellefen.calculation.ShareCalculation;
import com.mellefen.calculation.VariableStore;
import com.mellefen.data.Book;
import com.mellefen.share.BookDownloadManager;
import com.mellefen.share.SettingSupports;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCameraCharacteristics;

public class AttachDeviceTest extends AppTest {
    private CameraManager cameras;

    @Before
    public void camera() {
        // With a flash, no front camera and one registered camera, the screens can switch the
        // torch on. The second test flips both features.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
        cameras = (CameraManager) app().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    @Test
    public void downloadedCoverOpensAttachScreenAndCalibrationIsStoredAndSent() throws Exception {
        // The model contains a double quote and spaces, so the device-name key has to survive JSON
        // escaping on the way to the backend and back.
        ShadowBuild.setModel("Tab 7\" AttachDeviceTest");
        loggedInUser("09160000001", "[1]");
        // Storing book 1 as fully downloaded lets the banner click go straight to the attach
        // screen, as asserted below.
        new BookDownloadManager(app()).saveFullBook("1", "{\"pages\":[]}");
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // Both the matrix fetch and the banner arrive asynchronously, so both are awaited. More
        // than two characters rules out an empty value or an empty JSON container.
        waitFor(() -> prefs.getString("device_metrix_json", "").length() > 2
                && home.findViewById(R.id.banner) != null);
        String fetched = prefs.getString("device_metrix_json", "");
        // The fetched value is compared with what the backend returns directly for the same device
        // name.
        assertEquals(attachmentFor(SettingSupports.getDeviceName()), fetched);

        home.findViewById(R.id.banner).performClick();
        Intent toAttach = shadowOf(home).getNextStartedActivity();
        assertEquals(LibraryAttachDeviceActivity.class.getName(), toAttach.getComponent().getClassName());
        ActivityController<LibraryAttachDeviceActivity> attachScreen = Robolectric.buildActivity(LibraryAttachDeviceActivity.class, toAttach).setup();
        LibraryAttachDeviceActivity attach = attachScreen.get();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // The image shows exactly the fetched matrix after it is parsed by loadMatrix.
        assertArrayEquals(ShareCalculation.loadMatrix(fetched), values(attach), 0);

        attach.findViewById(R.id.more_info_button).performClick();
        LibraryAttachSetDeviceActivity set = next(attach, LibraryAttachSetDeviceActivity.class);
        // Pauses the attach screen as the system would when the set screen covers it, so the
        // resume below has to pick up the change.
        attachScreen.pause();
        ImageView zoom = set.findViewById(R.id.mellefen_device_image);
        long t = SystemClock.uptimeMillis();
        // The drag from (100, 100) to (150, 130) moves the image 50 right and 30 down. The stored
        // translation of -250, -870 is the default -300, -900 shifted by exactly that amount.
        zoom.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        zoom.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 130, 0));
        zoom.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 150, 130, 0));
        set.findViewById(R.id.footer_title).performClick();

        assertTrue(set.isFinishing());
        String stored = prefs.getString("device_metrix_json", "");
        float[] moved = ShareCalculation.loadMatrix(stored);
        assertEquals(-250, moved[Matrix.MTRANS_X], 0);
        assertEquals(-870, moved[Matrix.MTRANS_Y], 0);
        // stored was captured once, and this loop re-fetches the backend copy until it matches,
        // which proves the save was sent.
        waitFor(() -> stored.equals(attachmentFor(SettingSupports.getDeviceName())));
        attachScreen.resume();
        // After resuming, the attach screen must show the moved matrix, not the one it started
        // with.
        assertArrayEquals(moved, values(attach), 0);

        attach.findViewById(R.id.close_bt).performClick();
        // Close switches the torch off and finishes the screen.
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertTrue(attach.isFinishing());
    }

    @Test
    public void withoutFlashShowsErrorAndDefaultPlacement() {
        // Without a flash, and with no matrix stored, the screen shows the error and falls back to
        // the default translation of -300, -900.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        LibraryAttachDeviceActivity attach = Robolectric.buildActivity(LibraryAttachDeviceActivity.class).setup().get();

        assertEquals("فلاش گوشی در دسترس نیست.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        float[] values = values(attach);
        assertEquals(-300, values[Matrix.MTRANS_X], 0);
        assertEquals(-900, values[Matrix.MTRANS_Y], 0);
        for (Class<? extends Activity> other : Arrays.asList(LibraryAttachSetDeviceActivity.class, LibraryAttachDeviceDefaultActivity.class)) {
            // Clearing the last dialog means each screen's own error is what gets checked.
            ShadowAlertDialog.reset();
            Robolectric.buildActivity(other).setup();
            assertEquals("فلاش گوشی در دسترس نیست.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    @Test
    public void defaultAttachScreenOpensBookAndBackClosesTheAttachScreenBelow() throws Exception {
        Book book = new Book(new JSONObject().put("id", "2").put("title", "?"));
        // Another attach screen sits below and is then stopped, as it would be when covered. The
        // torch is still on afterwards.
        ActivityController<LibraryAttachDeviceActivity> below = Robolectric.buildActivity(LibraryAttachDeviceActivity.class).setup();
        LibraryAttachDeviceDefaultActivity screen = Robolectric.buildActivity(LibraryAttachDeviceDefaultActivity.class,
                new Intent(app(), LibraryAttachDeviceDefaultActivity.class).putExtra("book", book)).setup().get();
        below.pause().stop();
        assertTrue(shadowOf(cameras).getTorchMode("0"));

        screen.findViewById(R.id.footer_title).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(LibraryBookActivity.class.getName(), opened.getComponent().getClassName());
        // The book passes through to LibraryBookActivity with its id intact.
        assertEquals("2", ((Book) opened.getSerializableExtra("book")).book_id);

        screen.findViewById(R.id.close_bt).performClick();
        assertTrue(VariableStore.getInstance().isGoBackLibrary());
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertTrue(screen.isFinishing());
        // On coming back, the screen below sees the flag, finishes, and clears the flag so it acts
        // only once.
        below.restart().resume();
        assertTrue(below.get().isFinishing());
        assertFalse(VariableStore.getInstance().isGoBackLibrary());
    }

    /**
     * Reads the nine values of the device image's matrix, in the same layout that loadMatrix
     * returns. Matrix.MTRANS_X and Matrix.MTRANS_Y index the translation.
     */
    private static float[] values(Activity activity) {
        float[] values = new float[9];
        ((ImageView) activity.findViewById(R.id.mellefen_device_image)).getImageMatrix().getValues(values);
        return values;
    }

    /**
     * Asks the backend directly for a device's stored attachment body, without going through the
     * app. Any failure becomes an AssertionError, which fails the test.
     */
    private static String attachmentFor(String device) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + "/attachment-url-api.example/v0/").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.getOutputStream().write(new JSONObject().put("device", device).toString().getBytes(StandardCharsets.UTF_8));
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("body");
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
