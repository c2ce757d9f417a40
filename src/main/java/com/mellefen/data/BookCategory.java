/*
 * Builds a titled category from JSON and turns each entry of its "books" array into a Book, in
 * array order. A missing title or array, or a Book constructor that throws, makes the whole
 * constructor throw.
 */
package com.mellefen.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookCategory {
    public String category_title ;
    public List<Book> books ;

    public BookCategory(JSONObject category) throws Exception {
        category_title = category.getString("category_title");

        books = new ArrayList<>();

        JSONArray book_list = category.getJSONArray("books");

        for(int j=0;j<book_list.length();j++){
            JSONObject book = book_list.getJSONObject(j);
            books.add(new Book(book));
        }

    }

}
