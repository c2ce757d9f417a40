/*
 * Shows the store as a list of categories that may arrive before or after the view exists.
 * updateScreen stores the list and, if onCreateView has already run, swaps in a new
 * StoreCategoryAdoptor. onCreateView uses whatever list was stored earlier, so either call order
 * ends with the adapter set.
 */
package com.mellefen.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.mellefen.data.BookCategory;
import com.mellefen.interfaces.BookItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class StoreFragment extends Fragment {
    ListView listView;
    List<BookCategory> categories;
    BookItemClickListener bookItemClickListener;

    /**
     * Forwarded to every adapter this fragment creates, so book taps in any row reach it.
     */
    public StoreFragment(BookItemClickListener bookItemClickListener) {
        this.bookItemClickListener = bookItemClickListener;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View rootView = inflater.inflate(
                R.layout.store_view, container, false
        );

        listView = (ListView) rootView.findViewById(R.id.category_list);
        // The list stays empty until updateScreen supplies categories.
        if (categories != null)
            listView.setAdapter(new StoreCategoryAdoptor(getActivity(), categories, categoryNames(categories), bookItemClickListener));
        return rootView;
    }

    public void updateScreen(List<BookCategory> categories) {
        this.categories = categories;
        if (listView != null)
            listView.setAdapter(new StoreCategoryAdoptor(getActivity(), categories, categoryNames(categories), bookItemClickListener));
    }

    /**
     * Builds the title list for the adapter's superclass in the same order as categories, so
     * positions line up.
     */
    private List<String> categoryNames(List<BookCategory> categories) {
        List<String> category_names = new ArrayList<>();
        for (BookCategory bookCategory : categories) {
            category_names.add(bookCategory.category_title);
        }
        return category_names;
    }
}
