/*
 * Builds a serializable pair of sound id and sound URL from a JSON object, reading each field
 * through the shared getJsonValue helper.
 */
package com.mellefen.data;

import static com.mellefen.calculation.ShareCalculation.getJsonValue;

import java.io.Serializable;

import org.json.JSONObject;

public class Audio implements Serializable {
    public String sound_id ;
    public String sound_url ;

    public Audio(JSONObject audio) throws Exception {

        sound_id = getJsonValue(audio,"sound_id");
        sound_url = getJsonValue(audio,"sound_url");

    }
}
