// Stand-in for the consume listener of the maker's billing wrapper library (not served); see
// billing.BillingManager.
package listener;

public interface ConsumeListener {
    void onConsumeSuccess();

    void onConsumeFailed(String error);

    void onInitFailed(String error);
}
