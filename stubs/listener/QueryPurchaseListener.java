// Stand-in for the purchase-query listener of the maker's billing wrapper library (not served); see
// billing.BillingManager.
package listener;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;

public interface QueryPurchaseListener {
    void onQuerySuccess(ArrayList<Purchase> purchases);

    void onQueryFailed(String error);

    void onInitFailed(String error);
}
