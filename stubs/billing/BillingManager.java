// Stand-in for the maker's billing wrapper library (not served): a thin layer over the real Google
// Play Billing client (com.android.billingclient:billing). Every call first connects the client;
// where no Play Store is installed (as under Robolectric) the connection fails and the call reports
// onInitFailed, so nothing is bought and the app stays unpaid. Nothing here grants a purchase.
package billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

import listener.ConsumeListener;
import listener.ProductDetailsListener;
import listener.PurchaseListener;
import listener.QueryPurchaseListener;

public class BillingManager {

    private static BillingManager instance;

    private BillingClient client;
    private boolean connecting;
    private final List<Request> pending = new ArrayList<>();
    private PurchaseListener purchaseListener;

    /** A call waiting for the connection: run once connected, else told why it failed. */
    private interface Request {
        void run(BillingClient client);

        void fail(String error);
    }

    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    /** Whether the list holds a completed purchase of the product. */
    public static boolean isPurchased(String productId, List<Purchase> purchases) {
        if (purchases == null) {
            return false;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    private static String describe(BillingResult result) {
        return result.getResponseCode() + " " + result.getDebugMessage();
    }

    private static boolean isOk(BillingResult result) {
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    private synchronized void execute(Context context, Request request) {
        if (client != null && client.isReady()) {
            request.run(client);
            return;
        }
        pending.add(request);
        if (connecting) {
            return;
        }
        connecting = true;
        if (client == null) {
            client = BillingClient.newBuilder(context.getApplicationContext())
                    .setListener(this::onPurchasesUpdated)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build();
        }
        final BillingClient connectingClient = client;
        connectingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                List<Request> requests;
                synchronized (BillingManager.this) {
                    connecting = false;
                    requests = new ArrayList<>(pending);
                    pending.clear();
                }
                for (Request waiting : requests) {
                    if (isOk(result)) {
                        waiting.run(connectingClient);
                    } else {
                        waiting.fail(describe(result));
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                synchronized (BillingManager.this) {
                    connecting = false;
                }
            }
        });
    }

    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        PurchaseListener listener = purchaseListener;
        purchaseListener = null;
        if (listener == null) {
            return;
        }
        if (isOk(result)) {
            listener.onPurchaseSuccess(purchases);
        } else {
            listener.onPurchaseFailed(describe(result));
        }
    }

    /**
     * Starts the Play purchase screen for the products; the outcome reaches the listener. The
     * profile and account ids go with the purchase when given.
     */
    public void purchase(final Activity activity, final List<BillingFlowParams.ProductDetailsParams> products,
                         final BillingFlowParams.SubscriptionUpdateParams updateParams,
                         final PurchaseListener listener, final String profileId, final String accountId) {
        execute(activity, new Request() {
            @Override
            public void run(BillingClient client) {
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setProductDetailsParamsList(products);
                if (updateParams != null) {
                    builder.setSubscriptionUpdateParams(updateParams);
                }
                if (!TextUtils.isEmpty(profileId)) {
                    builder.setObfuscatedProfileId(profileId);
                }
                if (!TextUtils.isEmpty(accountId)) {
                    builder.setObfuscatedAccountId(accountId);
                }
                purchaseListener = listener;
                BillingResult result = client.launchBillingFlow(activity, builder.build());
                if (!isOk(result)) {
                    purchaseListener = null;
                    listener.onPurchaseFailed(describe(result));
                }
            }

            @Override
            public void fail(String error) {
                listener.onInitFailed(error);
            }
        });
    }

    /** The app's in-app purchases that Play knows of. */
    public void queryPurchases(Context context, final QueryPurchaseListener listener) {
        execute(context, new Request() {
            @Override
            public void run(BillingClient client) {
                client.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                        (result, purchases) -> {
                            if (isOk(result)) {
                                listener.onQuerySuccess(new ArrayList<>(purchases));
                            } else {
                                listener.onQueryFailed(describe(result));
                            }
                        });
            }

            @Override
            public void fail(String error) {
                listener.onInitFailed(error);
            }
        });
    }

    /** Details (title, price) of the products of the given type. */
    public void queryProductDetails(Context context, final List<String> productIds, final String productType,
                                    final ProductDetailsListener listener) {
        execute(context, new Request() {
            @Override
            public void run(BillingClient client) {
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                for (String productId : productIds) {
                    products.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId).setProductType(productType).build());
                }
                client.queryProductDetailsAsync(
                        QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                        (result, details) -> {
                            if (isOk(result)) {
                                listener.onQuerySuccess(details);
                            } else {
                                listener.onQueryFailed(describe(result));
                            }
                        });
            }

            @Override
            public void fail(String error) {
                listener.onInitFailed(error);
            }
        });
    }

    /** Consumes the purchase, so that the product can be bought again. */
    public void consume(Context context, final Purchase purchase, final ConsumeListener listener) {
        execute(context, new Request() {
            @Override
            public void run(BillingClient client) {
                client.consumeAsync(
                        ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        (result, token) -> {
                            if (isOk(result)) {
                                listener.onConsumeSuccess();
                            } else {
                                listener.onConsumeFailed(describe(result));
                            }
                        });
            }

            @Override
            public void fail(String error) {
                listener.onInitFailed(error);
            }
        });
    }

    public synchronized void endConnection() {
        if (client != null) {
            client.endConnection();
            client = null;
        }
        connecting = false;
    }
}
