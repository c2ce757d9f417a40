/*
 * Holds one sentence's id, display text and optional sound id and URL, each read from JSON through
 * getJsonValue; Page treats a null or empty sound_id as no sound.
 */
package com.mellefen.data;

import static com.mellefen.calculation.ShareCalculation.getJsonValue;

import java.io.Serializable;

import org.json.JSONObject;

public class Sentence implements Serializable {
    public String s_id ;
    public String text ;
    public String sound_id ;
    public String sound_url ;

    public Sentence(JSONObject sentence) throws Exception {
        s_id = getJsonValue(sentence,"s_id");
        text = getJsonValue(sentence,"text");
        sound_id = getJsonValue(sentence,"sound_id");
        sound_url = getJsonValue(sentence,"sound_url");

    }
}
