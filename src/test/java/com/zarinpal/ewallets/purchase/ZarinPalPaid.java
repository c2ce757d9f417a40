package com.zarinpal.ewallets.purchase;

/** Test-only switch for the ZarinPal stand-in: paid, it answers as a paid gateway would. */
public final class ZarinPalPaid {
    private ZarinPalPaid() {
    }

    public static void set(boolean paid) {
        ZarinPal.paid = paid;
    }
}
