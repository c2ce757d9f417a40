/*
 * Lists the books in the shared basket, shows their total price and leads on to the address step.
 * The basket comes from VariableStore and is passed, with this activity as the
 * ShoppingBasketListener, to ShoppingCartContainerAdaptor, which can call updateTotalPrice to
 * redraw the total. Payment moves on to ShoppingCartAddressInputActivity only when the total is
 * above zero. On return, a successful-payment flag in VariableStore closes this screen. Slide
 * animations follow the right-to-left setting in both directions.
 */
package com.mellefen.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mellefen.calculation.ShareCalculation;
import com.mellefen.calculation.VariableStore;
import com.mellefen.data.Book;
import com.mellefen.data.ShoppingBasket;
import com.mellefen.interfaces.ShoppingBasketListener;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartActivity extends AppCompatActivity implements ShoppingBasketListener {

    Button back_button;
    TextView total_text;
    Button payment_button;
    ShoppingBasket shoppingBasket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping_cart_view);

        back_button = findViewById(R.id.back_button);
        // In right-to-left layouts the back button shows the forward-page glyph, because going
        // back points the other way.
        if(VariableStore.getInstance().isRightToLeft()){
            back_button.setText(R.string.icon_forward_page);
        }
        back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShoppingCartActivity.this.onBackPressed();
            }
        });

        shoppingBasket = VariableStore.getInstance().getShoppingBasket();
        total_text = findViewById(R.id.total_text);
        updateTotalPrice();

        payment_button = findViewById(R.id.payment_button);
        payment_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // A zero or negative total does nothing, so an empty basket cannot start payment.
                if(shoppingBasket.getTotalPricee() > 0){

                    Intent myIntent = new Intent(ShoppingCartActivity.this, ShoppingCartAddressInputActivity.class);

                    ShoppingCartActivity.this.startActivity(myIntent);
                    // Forward navigation slides in from the left under right-to-left and from the
                    // right otherwise; onBackPressed uses the mirror pair.
                    if(VariableStore.getInstance().isRightToLeft())
                        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
                    else
                        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                }
            }
        });

        ListView lv = (ListView) findViewById(R.id.shopping_cart_list);
        // The adapter gets the book ids as row strings plus the Book list itself, both built from
        // getBooks in the same order.
        lv.setAdapter(new ShoppingCartContainerAdaptor(this, getShoppingItemsString(shoppingBasket.getBooks()), shoppingBasket.getBooks(), this));
    }

    @Override
    public void updateTotalPrice() {
        String word1 = "مجموع خرید: ";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString titleSpan = new SpannableString(word1);
        titleSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.greenColour)), 0, word1.length(), 0);
        builder.append(titleSpan);

        String word2 = ShareCalculation.getPriceLabel(shoppingBasket.getTotalPricee());
        SpannableString price_span = new SpannableString(word2);
        price_span.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, word2.length(), 0);
        builder.append(price_span);

        total_text.setText(builder, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void paymentSuccessful() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on return from the address screen; if VariableStore reports a
        // successful payment, the cart closes through the superclass, which skips the custom
        // animation below.
        if(VariableStore.getInstance().isPaymentSuccessful()){
            super.onBackPressed();
        }
    }

    /**
     * One string per book, its book_id, in basket order.
     */
    private List<String> getShoppingItemsString(List<Book> books){
        List<String> items = new ArrayList<>();
        for(Book book: books){
            items.add(book.book_id);
        }
        return items;
    }

    @Override
    public void onBackPressed(){
        // The transition is overridden right after the superclass finishes the activity, so the
        // chosen slide replaces the default one.
        super.onBackPressed();
        if(VariableStore.getInstance().isRightToLeft())
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        else
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }
}
