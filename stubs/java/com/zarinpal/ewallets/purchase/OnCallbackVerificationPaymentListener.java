// Stand-in for the ZarinPal SDK's OnCallbackVerificationPaymentListener: the answer to a payment verification.
package com.zarinpal.ewallets.purchase;

public interface OnCallbackVerificationPaymentListener {
    void onCallbackResultVerificationPayment(boolean isPaymentSuccess, String refID, PaymentRequest paymentRequest);
}
