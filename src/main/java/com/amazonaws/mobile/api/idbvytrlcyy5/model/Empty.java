/*
 * Memberless type returned by RedeemCouponClient.rootPost, so that response carries no fields.
 */
package com.amazonaws.mobile.api.idbvytrlcyy5.model;

public class Empty {
}
