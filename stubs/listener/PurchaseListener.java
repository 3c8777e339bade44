// Stand-in for the purchase listener of the maker's billing wrapper library (not served); see
// billing.BillingManager.
package listener;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseListener {
    void onPurchaseSuccess(List<Purchase> purchases);

    void onPurchaseFailed(String error);

    void onInitFailed(String error);
}
