// Stand-in for the billing app that pays a game center page's order. Billing is not rebuilt
// here: every order answers unpaid.
package billing;

import android.content.Context;

public class BillingStub {
    public static boolean pay(Context context, String orderUrl) {
        return false;
    }
}
