/*
 * Builds the reading-settings panel and binds each control to a key in the "myPrefPrivate"
 * preferences, read through the activity passed to the constructor. A checkbox controls
 * read_story_option, and two seek bars control bg_sound_volume and sound_effect_volume. Every
 * change is saved at once with apply. The volume bars also push the new level live to
 * BackgroundMusicManager or SoundDownloadManager.
 */
package com.mellefen.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.mellefen.share.BackgroundMusicManager;
import com.mellefen.share.SoundDownloadManager;

/**
 * Reading settings: read aloud, and the music and sound effect volumes in percent. The bars run
 * 0 to 50, the scale changeVolume takes, and store twice their value.
 */
public class LibraryBookSettingFragment extends Fragment {
    LibraryBookActivity libraryBookActivity;
    SharedPreferences sharedPref;

    /**
     * The activity must be supplied here because onCreateView reads the preferences from it, not
     * from the fragment's own context.
     */
    public LibraryBookSettingFragment(LibraryBookActivity libraryBookActivity) {
        this.libraryBookActivity = libraryBookActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.library_book_setting_view, container, false);
        sharedPref = libraryBookActivity.getSharedPreferences("myPrefPrivate", Context.MODE_PRIVATE);

        CheckBox read_story_switch = (CheckBox) rootView.findViewById(R.id.read_story_switch);
        read_story_switch.setChecked(sharedPref.getBoolean("read_story_option", false));
        read_story_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPref.edit().putBoolean("read_story_option", isChecked).apply();
            }
        });

        SeekBar music_volume_bar = (SeekBar) rootView.findViewById(R.id.music_volume_bar);
        // The stored percent is halved to the bar's scale: the default 50 shows as 25, and a
        // stored 100 shows as 50. The listener is attached only after setProgress, so loading the
        // value does not write it back.
        music_volume_bar.setProgress(sharedPref.getInt("bg_sound_volume", 50) / 2);
        music_volume_bar.setOnSeekBarChangeListener(new VolumeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A bar position of 30 is saved as 60 percent, while changeVolume receives the raw
                // 30.
                sharedPref.edit().putInt("bg_sound_volume", progress * 2).apply();
                BackgroundMusicManager.changeVolume(progress);
            }
        });

        SeekBar effects_volume_bar = (SeekBar) rootView.findViewById(R.id.effects_volume_bar);
        // Sound effects default to 80 percent, which shows as 40 on the bar.
        effects_volume_bar.setProgress(sharedPref.getInt("sound_effect_volume", 80) / 2);
        effects_volume_bar.setOnSeekBarChangeListener(new VolumeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sharedPref.edit().putInt("sound_effect_volume", progress * 2).apply();
                SoundDownloadManager.changeVolume(progress);
            }
        });
        return rootView;
    }

    /**
     * Supplies empty touch start and stop callbacks, so each bar's listener only has to define
     * onProgressChanged.
     */
    private abstract static class VolumeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
