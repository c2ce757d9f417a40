/*
 * Static helpers that show alert dialogs: an error message with one button that only dismisses it,
 * and a logout confirmation. Each needs a context that can show a dialog, such as a running
 * activity.
 */
package com.mellefen.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mellefen.android.LoginActivity;
import com.mellefen.calculation.VariableStore;

public class DialogueAlerts {

    /**
     * The null listener means the button only closes the dialog, and nothing is reported back to
     * the caller.
     */
    public static void showErrorMessage(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("باشه", null)
                .show();
    }

    /**
     * Yes forgets the logged-in user and opens the login screen in a fresh task; no changes
     * nothing.
     */
    public static void confirmLogout(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("آیا می خواهید از حساب کاربری خارج شوید؟")
                .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences sharedPref = activity.getSharedPreferences("myPrefPrivate", Context.MODE_PRIVATE);
                        // Removes the stored number and the cached book list in one apply, then
                        // clears the in-memory user id as well.
                        sharedPref.edit().remove("phone_number").remove("userBooksString").apply();
                        VariableStore.getInstance().setUserId(null);
                        Intent intent = new Intent(activity, LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK drops every activity in the task, so
                        // back from the login screen cannot reach the logged-out screens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                })
                .setNegativeButton("خیر", null)
                .show();
    }
}
