// Stand-in for the ZarinPal SDK's ZarinPal entry point. It takes no real payment and answers UNPAID;
// only a test in this package may set `paid`, which makes it answer as a paid gateway would.
package com.zarinpal.ewallets.purchase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ZarinPal {
    /** False: every payment fails. Set only by tests in this package; nothing else sets it. */
    static boolean paid = false;

    private static PaymentRequest lastRequest;
    private static int counter;

    private ZarinPal() {
    }

    public static ZarinPal getPurchase(Context context) {
        return new ZarinPal();
    }

    public static PaymentRequest getPaymentRequest() {
        return new PaymentRequest();
    }

    public void startPayment(PaymentRequest request, OnCallbackRequestPaymentListener listener) {
        synchronized (ZarinPal.class) {
            lastRequest = request;
        }
        if (!paid || request == null || request.getCallbackURL() == null || request.getAmount() <= 0) {
            listener.onCallbackResultPaymentRequest(-1, null, null, null);
            return;
        }
        String authority;
        synchronized (ZarinPal.class) {
            counter++;
            authority = String.format("A%035d", System.currentTimeMillis() * 1000 + counter % 1000);
        }
        Uri callback = Uri.parse(request.getCallbackURL() + "?Authority=" + authority + "&Status=OK");
        listener.onCallbackResultPaymentRequest(100, authority, callback, new Intent(Intent.ACTION_VIEW, callback));
    }

    /** A null uri (no payment came back) does nothing; otherwise the result is reported. */
    public void verificationPayment(Uri uri, OnCallbackVerificationPaymentListener listener) {
        if (uri == null) {
            return;
        }
        PaymentRequest request;
        synchronized (ZarinPal.class) {
            request = lastRequest;
        }
        String authority = uri.isHierarchical() ? uri.getQueryParameter("Authority") : null;
        String status = uri.isHierarchical() ? uri.getQueryParameter("Status") : null;
        if (paid && "OK".equals(status) && authority != null && authority.length() > 1) {
            // Reference id derived from the authority: its digits without leading zeros.
            String refId = authority.substring(1).replaceFirst("^0+(?=.)", "");
            listener.onCallbackResultVerificationPayment(true, refId, request);
        } else {
            listener.onCallbackResultVerificationPayment(false, null, request);
        }
    }
}
