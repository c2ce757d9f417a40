/*
 * Fragment that shows one book's cover image and price. The book is given to the constructor and
 * read only in onCreateView. There PhotoDownloadManager fills the image view and the price text is
 * taken straight from the book.
 */
package com.mellefen.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mellefen.android.R;
import com.mellefen.data.Book;
import com.mellefen.share.PhotoDownloadManager;

public class BookCoverView extends Fragment {

    private Book book;

    public BookCoverView(Book book) {
        this.book = book;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Defines the xml file for the fragment
        View rootView = inflater.inflate(
                R.layout.book_cover_fragment, container, false
        );
        ImageView book_image = (ImageView) rootView.findViewById(R.id.book_image);
        TextView price_text_view = (TextView) rootView.findViewById(R.id.price_text_view);

        // A new manager is created on each view creation, using the fragment's current context.
        PhotoDownloadManager photoDownloadManager = new PhotoDownloadManager(getContext());
        photoDownloadManager.showPhoto(book_image, book);
        price_text_view.setText(book.book_price);

        return rootView;
    }
}
