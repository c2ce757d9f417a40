/*
 * Builds one row per basket entry with cover, title, subtitle and price, plus a hidden overlay and
 * delete button that a tap on the row reveals. shopping_items backs the ArrayAdapter and sets the
 * row count, while shopping_list holds the Book at the same index, so both lists must keep the
 * same length and order. Each drawn row's overlay and delete button are kept in two
 * position-indexed lists so that opening one row can hide the others. Deleting removes the entry
 * from both data lists, redraws, and asks the listener to recompute the total.
 */
package com.mellefen.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mellefen.data.Book;
import com.mellefen.interfaces.ShoppingBasketListener;
import com.mellefen.share.PhotoDownloadManager;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartContainerAdaptor extends ArrayAdapter<String> {
    private Context context;
    /**
     * Overlay and delete button of each drawn row, indexed by position, used only to hide the
     * other rows when one is opened.
     */
    private List<View> background_views;
    private List<Button> delete_buttons;
    /**
     * Backs the ArrayAdapter through super, so removing from it changes the row count.
     */
    private List<String> shopping_items;
    private List<Book> shopping_list;
    ShoppingBasketListener shoppingBasketListener;

    public ShoppingCartContainerAdaptor(@NonNull Context context, List<String> shopping_items, List<Book> shopping_list, ShoppingBasketListener shoppingBasketListener) {
        super(context, R.layout.shopping_item, shopping_items);
        this.context = context;
        this.shopping_list = shopping_list;
        this.shopping_items = shopping_items;
        this.background_views = new ArrayList<View>();
        this.delete_buttons = new ArrayList<Button>();
        this.shoppingBasketListener = shoppingBasketListener;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored.
        View rowView = inflater.inflate(R.layout.shopping_item, parent, false);
        final ImageView book_image = (ImageView) rowView.findViewById(R.id.book_image);
        TextView price_text_view = rowView.findViewById(R.id.price_text_view);
        TextView title_text = rowView.findViewById(R.id.title_text);
        TextView sub_title_text = rowView.findViewById(R.id.sub_title_text);
        final View background_view = rowView.findViewById(R.id.background_view);

        final Button delete_button = rowView.findViewById(R.id.delete_button);


        final Book book = shopping_list.get(position);

        final PhotoDownloadManager photoDownloadManager = new PhotoDownloadManager(context);
        photoDownloadManager.showPhoto(book_image,book);
        title_text.setText(book.book_title);
        sub_title_text.setText(book.book_subtitle);
        price_text_view.setText(book.book_price);
        // Rows start with the overlay and delete button hidden, so the redraw after a deletion
        // closes any open row.
        background_view.setVisibility(View.INVISIBLE);
        delete_button.setVisibility(View.INVISIBLE);

        // A redrawn row replaces its old views, so the lists keep one entry per position.
        if (position < delete_buttons.size()) {
            background_views.set(position, background_view);
            delete_buttons.set(position, delete_button);
        } else {
            background_views.add(background_view);
            delete_buttons.add(position,delete_button);
        }

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on an open row closes it; opening a row hides the overlay and
                // button of every other stored row, so only this row's delete button shows.
                if(background_view.getVisibility() == View.VISIBLE){
                    background_view.setVisibility(View.INVISIBLE);
                    delete_button.setVisibility(View.INVISIBLE);
                }else{
                    background_view.setVisibility(View.VISIBLE);
                    delete_button.setVisibility(View.VISIBLE);
                    for(View view : background_views){
                        if(view!=background_view){
                            view.setVisibility(View.INVISIBLE);
                        }
                    }
                    for(Button button : delete_buttons){
                        if(button!=delete_button){
                            button.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });

        delete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index captured when this row was drawn. Both lists are trimmed
                // at it to keep them aligned, and the redraw then rebinds every row with its new
                // position.
                shopping_list.remove(position);
                shopping_items.remove(position);
                notifyDataSetChanged();
                // The listener recomputes the displayed total after the list change.
                shoppingBasketListener.updateTotalPrice();
            }
        });
        return rowView;
    }
}
