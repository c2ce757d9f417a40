/*
 * A text span that, when tapped, plays a sentence's sound through SoundDownloadManager, and draws
 * its text in the app's green without an underline. Taps are ignored while the "read_story_option"
 * preference is true.
 */
package com.mellefen.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.mellefen.android.R;

public class ClickableTagSpan extends ClickableSpan {

    private Context context;
    private String url;
    private String sound_id;
    private SoundDownloadManager soundDownloadManager;
    SharedPreferences sharedPref ;

    public ClickableTagSpan(Context context, String sound_id,String url) {
        super();
        this.context = context;
        this.url = url;
        this.sound_id = sound_id ;
        soundDownloadManager = new SoundDownloadManager(context);
        sharedPref = context.getSharedPreferences("myPrefPrivate", Context.MODE_PRIVATE);
    }

    @Override
    public void onClick(View widget) {

        // The preference defaults to false when unset, so taps play sounds until the option is
        // turned on.
        boolean play_voice = sharedPref.getBoolean("read_story_option",false);
        if(!play_voice) {

            TextView tv = (TextView) widget;
            // A transparent highlight hides the press colour the TextView would otherwise show
            // over the tapped span.
            tv.setHighlightColor(Color.TRANSPARENT);
            widget.invalidate();

            soundDownloadManager.playSound(sound_id, url);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Only the last colour call takes effect: the green from resources overrides both the link
        // colour and the white ARGB.
        ds.setColor(ds.linkColor);
        ds.setARGB(255,255,255,255);
        ds.setColor(context.getResources().getColor(R.color.greenColour));

        ds.setUnderlineText(false);
    }


}
