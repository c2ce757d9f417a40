package com.mellefen.interfaces;

/**
 * Both outcomes receive the coupon code that was tried.
 */
public interface CouponRedeemListener {
    public void coupon_Successful(String coupon);
    public void coupon_Failed(String coupon);
}
