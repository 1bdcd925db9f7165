package com.mibi.sdk;

import android.content.Context;

/**
 * Stand-in for the Mibi billing app that pays a game center page's order. Billing is not
 * rebuilt here: every order answers unpaid.
 */
public class MibiPayment {
    public static boolean pay(Context context, String orderUrl) {
        return false;
    }
}
