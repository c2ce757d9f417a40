/*
 * Shows a summary of the shared shopping basket from VariableStore: the book count passed through
 * ShareCalculation.convertToPersianWords, and the total price label. The values are read once when
 * the view is built, so later basket changes appear only after the view is recreated.
 */
package com.mellefen.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mellefen.calculation.ShareCalculation;
import com.mellefen.calculation.VariableStore;
import com.mellefen.data.ShoppingBasket;

public class ShoppingBasketFragmeent extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.shopping_basket_view, container, false);

        ShoppingBasket shoppingBasket = VariableStore.getInstance().getShoppingBasket();
        TextView item_in_basket_text = (TextView) rootView.findViewById(R.id.item_in_basket_text);
        TextView total_price_text = (TextView) rootView.findViewById(R.id.total_price_text);
        String totalPrice = "مجموع خرید: "+ShareCalculation.getPriceLabel(shoppingBasket.getTotalPricee());
        item_in_basket_text.setText(ShareCalculation.convertToPersianWords(shoppingBasket.getTotalBookCount())+" کتاب در سبد خرید شما");
        total_price_text.setText(totalPrice);

        return rootView;
    }
}
