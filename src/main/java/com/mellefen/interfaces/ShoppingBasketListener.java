/*
 * Callbacks for a completed payment and for recomputing the basket total.
 */
package com.mellefen.interfaces;

public interface ShoppingBasketListener {
    public void paymentSuccessful() ;
    public void updateTotalPrice();
}
