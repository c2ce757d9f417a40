/*
 * Builds a paragraph from JSON: reads p_id, then turns each entry of the required "sentences"
 * array into a Sentence in array order. Page relies on that order when it renders text and
 * collects sounds.
 */
package com.mellefen.data;

import static com.mellefen.calculation.ShareCalculation.getJsonValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Paragraph implements Serializable {
    public String p_id ;
    public List<Sentence> sentences ;

    public Paragraph(JSONObject paragraph) throws Exception {
        p_id = getJsonValue(paragraph,"p_id");

        sentences = new ArrayList<>();

        JSONArray sentences_list = paragraph.getJSONArray("sentences");

        for(int i=0;i<sentences_list.length();i++){
            JSONObject sentence = sentences_list.getJSONObject(i);
            sentences.add(new Sentence(sentence));
        }

    }
}
