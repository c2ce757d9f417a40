/*
 * Routes the app launch: it makes sure a background sound name is stored in private preferences,
 * then opens the home screen when a saved phone number exists and the login screen otherwise,
 * finishing itself either way so Back does not return here.
 */
package com.mellefen.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mellefen.calculation.VariableStore;

public class StartActivity extends AppCompatActivity {
    SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPref = getSharedPreferences("myPrefPrivate", Context.MODE_PRIVATE);

        // remember sound preference:
        String default_bg_sound = sharedPref.getString("bg_sound", "");
        // A missing value reads as the empty default, so a first launch stores bed-time-story.mp3;
        // any stored name of two or more characters is kept.
        if(default_bg_sound.length()<2){
            sharedPref.edit().putString("bg_sound", "bed-time-story.mp3").apply();
        }

        String userId = sharedPref.getString("phone_number", "");

        // A saved number longer than 2 characters counts as logged in and becomes the global user
        // id before the home screen starts; the empty default sends the user to login.
        if(userId.length()>2){
            VariableStore.getInstance().setUserId(userId);
            move_home_screen(userId);
        }else{
            move_login_screen();
        }
    }

    private void move_home_screen(String user_id) {
        Intent myIntent = new Intent(this, HomeScreenActivity.class);
        myIntent.putExtra("user_id", user_id);
        this.startActivity(myIntent);
        finish(); // don't let them come back to the start screen
    }

    private void move_login_screen() {
        Intent myIntent = new Intent(this, LoginActivity.class);
        this.startActivity(myIntent);
        finish();
    }
}
