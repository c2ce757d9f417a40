/*
 * Supplies a ViewPager with one page per Book, each an inflated library_book_item showing the
 * cover loaded by PhotoDownloadManager. A cover is shown in grayscale when BookDownloadManager has
 * no stored full text for that book. Taps on a cover are passed to the BookItemClickListener given
 * at construction. The page object is the inflated view itself, which isViewFromObject compares by
 * identity and destroyItem removes.
 */
package com.mellefen.android;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.mellefen.data.Book;
import com.mellefen.interfaces.BookItemClickListener;
import com.mellefen.share.BookDownloadManager;
import com.mellefen.share.PhotoDownloadManager;

import java.util.List;

public class LibraryBookAdoptor extends PagerAdapter {


    private List<Book> books;
    private LayoutInflater layoutInflater;
    private Context context;

    BookItemClickListener bookItemClickListener;

    public LibraryBookAdoptor(Context context, List<Book> books, BookItemClickListener bookItemClickListener){
        this.books = books;
        this.context = context;
        this.bookItemClickListener = bookItemClickListener;
    }


    @Override
    public int getCount() {
        // One page per book; the list is held by reference, not copied.
        return books.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so identity comparison is enough.
        return view==object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater layoutInflater = (LayoutInflater)container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.library_book_item, container, false);

        ImageView iv = (ImageView) view.findViewById(R.id.banner);

        PhotoDownloadManager photoDownloadManager = new PhotoDownloadManager(context);

        Book book = books.get(position);

        photoDownloadManager.showPhoto(iv, book);


        BookDownloadManager bookDownloadManager = new BookDownloadManager(context);
        String full_book = bookDownloadManager.getFullBook(book.book_id);

        // A null or empty stored text counts as not downloaded, and a saturation of 0 draws that
        // cover in grayscale.
        if(full_book==null || full_book.matches("")){

            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            iv.setColorFilter(filter);

        }


        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each page's listener captures the Book for its own position, so a tap reports
                // that book.
                bookItemClickListener.onLibraryBookClick(book);


            }
        });


        container.addView(view);

        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Removes the same view instantiateItem added for this position.
        container.removeView((View) object);

    }

    @Override
    public CharSequence getPageTitle(int position) {

        Book book = books.get(position);

        // The book title doubles as the page title.
        return book.book_title;
    }
}
