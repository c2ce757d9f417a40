package com.mellefen.interfaces;

/**
 * Success receives the user's updated book list as JSON; failure receives the message to show.
 */
public interface CouponRedeemListener {
    public void coupon_Successful(String listString);
    public void coupon_Failed(String message);
}
