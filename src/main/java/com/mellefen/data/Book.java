/*
 * Models a store book that is filled in three stages. The constructor takes the summary fields
 * from a catalogue JSON object. loadPartialDetails adds the age range and details text from a
 * separate JSON string. loadFullDetails adds the intro voice, both page lists and the optional boy
 * and girl personalisation strings. The two loaders parse their own strings and set different
 * fields, so after construction they can run in either order; any field not yet loaded stays null.
 */
package com.mellefen.data;

import static com.mellefen.calculation.ShareCalculation.getJsonIntValue;
import static com.mellefen.calculation.ShareCalculation.getJsonValue;
import static com.mellefen.calculation.ShareCalculation.parsBookPages;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class Book  implements Serializable {
    public String book_id ;
    public String book_title ;
    public String book_subtitle ;
    public String book_photo_id ;
    public String book_photo_url ;
    public String book_price ;
    /**
     * Integer price read from "price_int", kept next to the string form in book_price.
     */
    public int price ;

    public String intro_voice ;
    public List<Page> pages ;
    public String age_range ;
    public String details_body ;
    public List<Page> english_pages ;
    public String boy_personolise ;
    public String girl_personolise ;

    public Book(JSONObject book) throws Exception {
        book_id = getJsonValue(book,"id");
        book_title = getJsonValue(book,"title");
        book_subtitle = getJsonValue(book,"sub_title");
        book_photo_id = getJsonValue(book,"photo_id");
        book_photo_url = getJsonValue(book,"photo_url");
        book_price = getJsonValue(book,"price");
        price = getJsonIntValue(book,"price_int");
    }



    public void loadPartialDetails(String bookString) throws Exception {
        JSONObject bookJson = new JSONObject(bookString);
        // getString throws JSONException when a key is missing, so the partial-details string must
        // carry both age_range and details.
        age_range = bookJson.getString("age_range");
        details_body = bookJson.getString("details");
    }
    public void loadFullDetails(String bookString) throws Exception {
        JSONObject bookJson = new JSONObject(bookString);
        intro_voice = getJsonValue(bookJson,"intro_voice");
        pages = parsBookPages(bookString, "pages");
        english_pages = parsBookPages(bookString, "english_pages");
        // Personalisation is optional at both levels: a missing object or key leaves the matching
        // field as it was, which is null unless an earlier call set it.
        if(bookJson.has("personolise")) {
            JSONObject personolise_json = bookJson.getJSONObject("personolise");
            if(personolise_json.has("boy")) {
                boy_personolise = getJsonValue(personolise_json, "boy");
            }
            if(personolise_json.has("girl")) {
                girl_personolise = getJsonValue(personolise_json, "girl");
            }
        }
    }
}
