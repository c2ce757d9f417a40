/*
 * Drives background music, and stops sound effects, through players held in the VariableStore
 * singleton, so all callers share one background player and one effect player. play releases the
 * stored background player and stores a new one that plays an asset file named in shared
 * preferences, at a volume taken from preferences. changeVolume and stop act on whichever player
 * is stored at the time. stop only halts playback and releases nothing; the next play releases the
 * old player before it starts a new one.
 */
package com.mellefen.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.mellefen.calculation.VariableStore;

import java.io.IOException;

public class BackgroundMusicManager {

    /**
     * Stops and releases the previous background player, then starts a new one and stores it in
     * VariableStore.
     */
    public static void play(Context context , boolean repeat){
        MediaPlayer mPlayer = null;
        try {
            MediaPlayer mp = VariableStore.getInstance().getBackgroundPlayer();
            if(mp!=null){
                if(mp.isPlaying()){
                    mp.stop();
                }
                mp.release();
                VariableStore.getInstance().setBackgroundPlayer(null);
            }

            mPlayer = new MediaPlayer();
            SharedPreferences sharedPref = context.getSharedPreferences("myPrefPrivate", Context.MODE_PRIVATE);
            String default_bg_sound = sharedPref.getString("bg_sound", "");

            // A stored name shorter than two characters, the empty default included, is replaced
            // by the bundled track and written back so that later reads see it.
            if (default_bg_sound.length() < 2) {
                default_bg_sound = "bed-time-story.mp3";
                sharedPref.edit().putString("bg_sound", "bed-time-story.mp3").apply();

            }
            AssetFileDescriptor descriptor = context.getAssets().openFd(default_bg_sound);
            mPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();

            mPlayer.prepare();
            int default_bg_sound_volume = sharedPref.getInt("bg_sound_volume", 50);
            // The stored value is divided by 100, so the default of 50 gives 0.5f.
            float volume = (float) (default_bg_sound_volume / 100.0);

            mPlayer.setVolume(volume, volume);
            mPlayer.setLooping(repeat); //Set looping
            mPlayer.start();
            VariableStore.getInstance().setBackgroundPlayer(mPlayer);

        }catch (IOException e){
            // On an I/O failure the new player is released and never stored; the old one was
            // already released and cleared, so no background player remains.
            if (mPlayer != null)
                mPlayer.release();
        }
    }

    public static void changeVolume(int number)
    {
        MediaPlayer mp = VariableStore.getInstance().getBackgroundPlayer();
        if(mp!=null){
            if(mp.isPlaying()){
                // This scale differs from play: number is divided by 50, so 25 gives 0.5f and 50
                // gives 1.0f. A stored player that is not playing keeps its volume.
                float volume = (float) (1.0*number / 50.0);
                mp.setVolume(volume,volume);
            }
        }
    }
    /**
     * Halts both the background player and the effect player without releasing either one.
     */
    public static void stop(){
        MediaPlayer mp = VariableStore.getInstance().getBackgroundPlayer();
        if(mp!=null){
            if(mp.isPlaying()){
                mp.stop();
            }
        }
        stopSoundEffects();
    }
    public static void stopSoundEffects(){
        MediaPlayer mp = VariableStore.getInstance().getMediaPlayer();
        if(mp!=null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
        }
    }
}
