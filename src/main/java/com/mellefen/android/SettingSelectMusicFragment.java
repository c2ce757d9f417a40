/*
 * Offers two background tracks and stores the chosen file name under the bg_sound key of the
 * private preferences file myPrefPrivate. On open it reads the saved choice, falls back to the
 * bed-time story file, and highlights the matching option in green. Each tap saves its file name,
 * updates the highlight and then calls BackgroundMusicManager.play with the context.
 */
package com.mellefen.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mellefen.share.BackgroundMusicManager;

public class SettingSelectMusicFragment extends Fragment {
    Context context;

    TextView option1_title;
    TextView option1_icon;
    LinearLayout option1_layout;

    TextView option2_title;
    TextView option2_icon;
    LinearLayout option2_layout;

    SharedPreferences sharedPref;

    public SettingSelectMusicFragment(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setting_select_music_option, container, false);

        option1_layout = (LinearLayout) rootView.findViewById(R.id.option1_layout);
        option1_icon = (TextView) rootView.findViewById(R.id.option1_icon);
        option1_title = (TextView) rootView.findViewById(R.id.option1_title);
        option1_title.setText("Bed Time Story");

        option2_layout = (LinearLayout) rootView.findViewById(R.id.option2_layout);
        option2_icon = (TextView) rootView.findViewById(R.id.option2_icon);
        option2_title = (TextView) rootView.findViewById(R.id.option2_title);
        option2_title.setText("Adeste Fideles");

        sharedPref = context.getSharedPreferences("myPrefPrivate",Context.MODE_PRIVATE);
        // An empty default means no track has been chosen yet.
        String default_bg_sound = sharedPref.getString("bg_sound", "");

        // Any value shorter than two characters, including the empty default, counts as unset; the
        // fallback is written back so that the stored value matches the highlighted option.
        if(default_bg_sound.length() < 2){
            default_bg_sound = "bed-time-story.mp3";
            sharedPref.edit().putString("bg_sound", default_bg_sound).apply();
        }

        setForOption(default_bg_sound);

        option1_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String music = "bed-time-story.mp3";
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                sharedPref.edit().putString("bg_sound", music).apply();
                setForOption(music);
                BackgroundMusicManager.play(context, false);
            }
        });

        option2_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String music = "adeste-fideles.mp3";
                sharedPref.edit().putString("bg_sound", music).apply();
                setForOption(music);
                BackgroundMusicManager.play(context, false);
            }
        });

        return rootView;
    }

    /**
     * Maps a file name to option 1 or 2, or to 0 for anything else, then paints the chosen option
     * green and the other white, and with 0 both stay white; e.g. "adeste-fideles.mp3" gives 2, so
     * option 1 turns white and option 2 green.
     */
    private void setForOption(String optionS){
        int option = 0;
        // matches compares the whole string as a regular expression, where each dot accepts any
        // character.
        if(optionS.matches("bed-time-story.mp3")){
            option = 1;
        }
        else if(optionS.matches("adeste-fideles.mp3")){
            option = 2;
        }


        if(option == 1){
            option1_title.setTextColor(ContextCompat.getColor(context, R.color.greenColour));
            option1_icon.setTextColor(ContextCompat.getColor(context, R.color.greenColour));
        }
        else{
            option1_title.setTextColor(Color.WHITE);
            option1_icon.setTextColor(Color.WHITE);
        }

        if(option == 2){
            option2_title.setTextColor(ContextCompat.getColor(context, R.color.greenColour));
            option2_icon.setTextColor(ContextCompat.getColor(context, R.color.greenColour));
        }
        else{
            option2_title.setTextColor(Color.WHITE);
            option2_icon.setTextColor(Color.WHITE);
        }
    }
}
