package com.mellefen.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.mellefen.android.BuildConfig;
import com.mellefen.android.R;

public class SettingSupports {

    /**
     * Manufacturer and model: the key the backend keeps device matrices under.
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static void sendEmail(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.support_email)));
        activity.startActivity(Intent.createChooser(intent, "پشتیبانی"));
    }

    /**
     * Opens the app's page in the Bazaar app for rating, or on the web when no app takes it.
     */
    public static void jumpToCafeBazar(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_EDIT, Uri.parse("bazaar://details?id=" + BuildConfig.APPLICATION_ID)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/app/" + BuildConfig.APPLICATION_ID)));
        }
    }
}
