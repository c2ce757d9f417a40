/*
 * Models one story page. The constructor reads the page's ids, photo URL and voice, then builds
 * Paragraph objects from the nested JSON arrays, and each Paragraph builds its own Sentence
 * objects. getFullPageText flattens every sentence into one styled text: a sentence with a sound
 * id becomes a clickable span that plays that sound, and every other sentence is painted white.
 * getSounds walks the same structure and returns just the sentences that have sounds, in reading
 * order.
 */
package com.mellefen.data;

import static com.mellefen.calculation.ShareCalculation.getJsonValue;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.mellefen.share.ClickableTagSpan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Page  implements Serializable {
    public String page_id ;
    public String photo_id ;
    public String photo_url ;
    public String voice ;
    public List<Paragraph> paragraphs ;

    public Page(JSONObject page) throws Exception {
        page_id = getJsonValue(page,"page_id");
        photo_id = getJsonValue(page,"photo_id");
        photo_url = getJsonValue(page,"photo_url");
        voice = getJsonValue(page,"voice");

        paragraphs = new ArrayList<>();

        JSONArray paragraphs_list = page.getJSONArray("paragraphs");

        for(int i=0;i<paragraphs_list.length();i++){
            JSONObject paragraph = paragraphs_list.getJSONObject(i);
            paragraphs.add(new Paragraph(paragraph));
        }

    }

    public SpannableStringBuilder getFullPageText(Context context){
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for(Paragraph paragraph : paragraphs) {
            for(Sentence sentence : paragraph.sentences) {
                // A sound id counts only when it is non-null and non-empty, and getSounds uses the
                // same test, so the clickable sentences and the returned sounds match one for one.
                if(sentence.sound_id != null && sentence.sound_id.length() > 0) {
                    SpannableString redSpannable = new SpannableString(sentence.text);
                    ClickableTagSpan tagClick = new ClickableTagSpan(context, sentence.sound_id, sentence.sound_url);
                    redSpannable.setSpan(tagClick, 0, sentence.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(redSpannable);
                }
                else{
                    SpannableString redSpannable = new SpannableString(sentence.text);
                    redSpannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, sentence.text.length(), 0);
                    builder.append(redSpannable);
                }
            }
            // Each paragraph ends with a newline, the last one included. Sentences inside a
            // paragraph are joined with no separator, so any spacing between them must come from
            // the sentence text itself.
            builder.append("\n");
        }

        return  builder;
    }

    public List<Sentence> getSounds(){
        List<Sentence> sounds = new ArrayList<>();
        for(Paragraph paragraph : paragraphs) {
            for(Sentence sentence : paragraph.sentences) {
                if(sentence.sound_id != null && sentence.sound_id.length() > 0) {
                    sounds.add(sentence);
                }
            }
        }

        return  sounds;
    }
}
