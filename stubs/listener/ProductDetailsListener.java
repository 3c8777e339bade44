// Stand-in for the product-details listener of the maker's billing wrapper library (not served);
// see billing.BillingManager.
package listener;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface ProductDetailsListener {
    void onQuerySuccess(List<ProductDetails> productDetails);

    void onQueryFailed(String error);

    void onInitFailed(String error);
}
