/*
 * Starts from the package's launch intent and follows the chain of started activities. Each
 * activity is built from the intent the previous one started, until one starts nothing. It then
 * lets pending API calls finish and prints that screen's class name and visible texts. Last, it
 * tries to save a PNG of the screen. Native graphics mode makes the drawing produce real pixels.
 */
package com.mellefen.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches the manifest's launcher activity against the stand-in
 * backend and reports the screen it reaches. Not part of the test suite (no Test in its name).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in backend: " + backend.baseUrl());
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent next;
        // Each built activity runs through setup, so any activity it starts in onCreate or
        // onResume is picked up on the next pass.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        settle();
        System.out.println("screen reached: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        // Screenshot errors are printed rather than thrown, so the screen report still stands. A
        // zero-sized root makes createBitmap throw and ends up here.
        try {
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory. If the target directory is missing,
            // FileOutputStream throws and the catch reports it.
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/start-screen.png");
        } catch (Throwable t) {
            System.out.println("no screenshot: " + t);
        }
    }

    /**
     * Walks the view tree depth first and skips any subtree that is not VISIBLE. A TextView with
     * empty text prints its hint instead, and prints nothing when the hint is null.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null)
                System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
