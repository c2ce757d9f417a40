// Stand-in for the ZarinPal SDK's PaymentRequest: the details of one payment.
package com.zarinpal.ewallets.purchase;

public class PaymentRequest {
    private String merchantID;
    private long amount;
    private boolean zarinGate;
    private String description;
    private String callbackURL;
    private String mobile;

    PaymentRequest() {
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void isZarinGateEnable(boolean enable) {
        this.zarinGate = enable;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    String getCallbackURL() {
        return callbackURL;
    }

    long getAmount() {
        return amount;
    }
}
