/*
 * Builds one list row per book category, each row holding the category title and a horizontal
 * RecyclerView of that category's books. The superclass gets only the title strings, which set the
 * row count, while getView reads the parallel categories list at the same position. Both lists
 * must therefore have the same order and length. Book taps go to the listener, which is passed on
 * to each row's StoreBookAdoptor.
 */
package com.mellefen.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellefen.data.BookCategory;
import com.mellefen.interfaces.BookItemClickListener;

import java.util.List;

public class StoreCategoryAdoptor extends ArrayAdapter<String> {
    private final Context context;
    /**
     * Indexed by list position in getView, so its size must equal that of the names given to the
     * superclass.
     */
    private List<BookCategory> categories;
    /**
     * Holds only the adapter built by the most recent getView call; each row's RecyclerView keeps
     * its own.
     */
    private StoreBookAdoptor adapter;
    BookItemClickListener bookItemClickListener;

    public StoreCategoryAdoptor(Context context, List<BookCategory> categories, List<String> category_names, BookItemClickListener bookItemClickListener) {
        super(context, R.layout.setting_item, category_names);
        this.context = context;
        this.categories = categories;
        this.bookItemClickListener = bookItemClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, so a row and its nested adapter are rebuilt
        // whenever the list asks for that position again.
        View rowView = inflater.inflate(R.layout.store_category_item, parent, false);
        BookCategory cateegory = categories.get(position);

        TextView title_name = (TextView) rowView.findViewById(R.id.title_text);
        title_name.setText(cateegory.category_title);

        RecyclerView recyclerView = (RecyclerView) rowView.findViewById(R.id.rvBooks);
        // HORIZONTAL with reverseLayout false lays the books left to right in a single scrolling
        // line.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);
        adapter = new StoreBookAdoptor(context, cateegory.books, bookItemClickListener);
        recyclerView.setAdapter(adapter);

        View list_seperator = rowView.findViewById(R.id.list_seperator);
        // Hides the separator on the last row only; e.g. with 4 categories, only position 3 has
        // none.
        if (position == categories.size() - 1) {
            list_seperator.setVisibility(View.GONE);
        }

        return rowView;
    }
}
