/*
 * Adapts the store book list for a RecyclerView: each row shows the cover through
 * PhotoDownloadManager, plus the title, subtitle and price of the Book at that position. Taps go
 * to the ViewHolder, which first notifies the optional ItemClickListener with the view and
 * position. It then passes the tapped Book to the BookItemClickListener given at construction. The
 * list is held by reference, so a caller that changes it must notify the adapter.
 */
package com.mellefen.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellefen.data.Book;
import com.mellefen.interfaces.BookItemClickListener;
import com.mellefen.share.PhotoDownloadManager;

import java.util.List;

public class StoreBookAdoptor extends RecyclerView.Adapter<StoreBookAdoptor.ViewHolder> {

    /**
     * Held by reference, not copied; the row count and the click lookups both read it.
     */
    private List<Book> books;
    private Context context;

    private LayoutInflater mInflater;
    private StoreBookAdoptor.ItemClickListener mClickListener;
    /**
     * Required, because onClick calls it without a null check.
     */
    BookItemClickListener bookItemClickListener;

    // data is passed into the constructor
    StoreBookAdoptor(Context context, List<Book> books, BookItemClickListener bookItemClickListener) {
        this.mInflater = LayoutInflater.from(context);
        this.books = books;
        this.context = context;
        this.bookItemClickListener = bookItemClickListener;
    }

    // inflates the row layout from xml when needed
    @Override
    public StoreBookAdoptor.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.store_book_item, parent, false);
        return new StoreBookAdoptor.ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(StoreBookAdoptor.ViewHolder holder, int position) {
        Book book = books.get(position);
        // A new PhotoDownloadManager is made on each bind to fill the recycled cover view.
        PhotoDownloadManager photoDownloadManager = new PhotoDownloadManager(context);
        photoDownloadManager.showPhoto(holder.cover_image_view,book);
        holder.title_view.setText(book.book_title);
        holder.sub_title_view.setText(book.book_subtitle);
        holder.pricetextview.setText(book.book_price);
    }


    // total number of rows
    @Override
    public int getItemCount() {
        return books.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView cover_image_view;
        TextView title_view, sub_title_view, pricetextview;

        ViewHolder(View itemView) {
            super(itemView);

            cover_image_view = itemView.findViewById(R.id.book_image);
            title_view = itemView.findViewById(R.id.title_text);
            sub_title_view = itemView.findViewById(R.id.sub_title_text);
            pricetextview = itemView.findViewById(R.id.pricetextview);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current index in the adapter, so the Book looked
            // up matches what the row now shows even after items have moved.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
            Book book = books.get(getAdapterPosition());
            bookItemClickListener.onStoreBookClick(book);
        }
    }

    // allows clicks events to be caught
    public void setClickListener(StoreBookAdoptor.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
