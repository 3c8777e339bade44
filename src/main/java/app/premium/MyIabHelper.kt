/*
 * Drives in-app purchases of premium products through the shared BillingManager singleton and
 * caches results in PremiumStateManager. Building the helper loads package names and starts a
 * background refresh: it asks for owned purchases, then fetches product details for
 * PremiumSkus.PREMIUM_SKUS and stores them only when the list is non-empty. purchaseProduct turns
 * a state code into a product id and uses cached ProductDetails, or fetches them behind a progress
 * dialog, before starting the billing flow. A successful purchase matching that id records it as
 * the premium SKU. restorePurchases queries owned purchases and consumes each one, while failures
 * are logged and often end in a retry/cancel error dialog on the activity.
 */
package app.premium

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.TextUtils

import app.text.StringDecoder

import app.prefs.TrackerPrefs

import app.util.BabyEventLogger
import app.util.Logger

import billing.BillingManager

import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

import app.config.AppConfig

import androidx.appcompat.app.AlertDialog.Builder as AppDialogBuilder

import java.util.ArrayList

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import listener.ConsumeListener
import listener.ProductDetailsListener
import listener.PurchaseListener
import listener.QueryPurchaseListener

import simple.babytracker.newbornfeeding.babycare.R
import simple.babytracker.newbornfeeding.babycare.common.iap.EventUpdateSettingPage

import kotlinx.coroutines.Dispatchers

import org.greenrobot.eventbus.EventBus

import com.google.android.gms.common.GoogleApiAvailability

class MyIabHelper(activity: Activity) {
    /**
     * Listener given to every consume call; all three callbacks are empty, so consume results are
     * neither logged nor acted on.
     */
    class PurchaseCallbacks : ConsumeListener {
        override fun onConsumeSuccess() {
        }

        override fun onConsumeFailed(errorMessage: String) {
        }

        override fun onInitFailed(result: String) {
        }
    }

    /**
     * Application context used for billing, preference and state-manager calls; dialogs instead
     * take the activity passed to each method, since they need a window.
     */
    private val context: Context = activity.application
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * this helper; only message code 0 is handled, and it shows the error dialog there rather than
     * on the billing callback's thread.
     */
    private val handler: Handler

    /**
     * Non-null only while a product-details fetch started by purchaseProduct is pending.
     */
    private var progressDialog: ProgressDialog? = null

    init {
        AppConfig.initPackageNames(context)
        // Starts filling the purchase and product-details caches at construction, so
        // findSkuDetails can often find details without a second fetch.
        queryBillingInfo()

        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if(msg.what == 0) {
                    showErrorDialog(activity)
                }
            }
        }
    }

    /**
     * Wraps one ProductDetails into the single-element list the billing flow takes; no offer token
     * is set.
     */
    private fun buildProductParams(skuDetails: ProductDetails): ArrayList<BillingFlowParams.ProductDetailsParams> {
        return arrayListOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(skuDetails)
                .build()
        )
    }

    private fun dismissProgressDialog() {
        try {
            progressDialog?.run {
                dismiss()
                // Clearing the field lets showProgressDialog call this first without dismissing
                // the same dialog twice.
                progressDialog = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Linear search of the cached in-app details by exact product id; returns null when details
     * have not loaded yet or the id is not among them.
     */
    private fun findSkuDetails(productId: String): ProductDetails? {
        for(skuDetails in PremiumStateManager.getInstance(context).inappDetails) {
            if(TextUtils.equals(skuDetails.productId, productId)) {
                return skuDetails
            }
        }

        return null
    }

    private fun launchPurchaseFlow(activity: Activity, productInfo: Int,
                                   productId: String, skuDetails: ProductDetails) {
        val productParams = buildProductParams(skuDetails)

        // Passes null as the third argument and the stored user token and account id as the last
        // two.
        BillingManager.getInstance().purchase(activity, productParams, null, object: PurchaseListener {
            override fun onPurchaseFailed(error: String?) {
                BabyEventLogger.reportEvent(context, "" + error)

                // The first matching substring is only logged, the second is logged and also
                // re-runs queryBillingInfo; any other error, including a null one, shows the error
                // dialog.
                when {
                    error?.contains(StringDecoder.decode("", "")) == true -> {
                        BabyEventLogger.reportEvent(context, StringDecoder.decode("", ""))
                    }
                    error?.contains(StringDecoder.decode("", "")) == true -> {
                        BabyEventLogger.reportEvent(context, StringDecoder.decode("", ""))
                        queryBillingInfo()
                    }
                    else -> {
                        showErrorDialog(activity)
                    }
                }
            }

            override fun onPurchaseSuccess(purchaseList: MutableList<Purchase>?) {
                Logger.reportText(context, "" + productId)
                // Needs some purchase that is in PURCHASED state and lists this product id; a
                // pending purchase or a null list leaves premium state unchanged.
                val purchased = purchaseList?.any {
                    it.purchaseState == Purchase.PurchaseState.PURCHASED && it.products.contains(productId)
                } == true
                if(purchased) {
                    PremiumStateManager.getInstance(context).setPremiumSku(productId)
                }
            }

            override fun onInitFailed(errorMessage: String?) {
                BabyEventLogger.reportEvent(context,"" + errorMessage)
                showErrorDialog(activity)
            }
        },
            TrackerPrefs.getUserToken(context),
            TrackerPrefs.getAccountId(context))
    }

    private fun queryBillingInfo() {

        // queryPurchases only registers a callback, so the product-details request below starts
        // without waiting for the purchases result.
        GlobalScope.launch(Dispatchers.IO) {
            queryPurchases {
                PremiumStateManager.getInstance(context).updatePurchases(it)
            }

            // Parks the coroutine until one of the callbacks resumes it; the failure path resumes
            // with an empty list, which the size check below turns into no update.
            val skuDetails = suspendCoroutine<List<ProductDetails>> { continuation ->
                querySkuDetails(
                    PremiumSkus.PREMIUM_SKUS,
                    StringDecoder.decode("", ""),
                    {
                        continuation.resume(it)
                    },
                    {
                        try {
                            Logger.logError("queryFailed: $it")
                            // Ends the billing connection before resuming, so the coroutine
                            // continues with an empty result.
                            disconnect()

                            continuation.resume(arrayListOf())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    })
            }

            if(skuDetails.size > 0) {
                PremiumStateManager.getInstance(context).updateInappDetails(skuDetails)
            }
        }
    }

    private fun queryPurchases(callback: (ArrayList<Purchase>) -> (Unit)) {
        // Start time kept so the success report carries elapsed milliseconds, e.g. two purchases
        // returned 350 ms later log "queryB qr:350: 2".
        val startTime = System.currentTimeMillis()
        BillingManager.getInstance().queryPurchases(context, object : QueryPurchaseListener {
            override fun onQueryFailed(error: String?) {
                Logger.reportText(context, "queryB error:" + error)
            }

            override fun onQuerySuccess(purchaseList: ArrayList<Purchase>?) {
                val now = System.currentTimeMillis()
                Logger.reportText(context, "queryB qr:" + (now - startTime) + ": " + purchaseList?.size.toString())
                // The callback runs only for a non-null list; query failures and init failures
                // only log, so callers get no callback at all.
                if(purchaseList != null) {
                    callback(purchaseList)
                }
            }

            override fun onInitFailed(errorMessage: String?) {
                Logger.reportText(context, "queryB initFailed:" + errorMessage)
            }
        })
    }

    /**
     * Adapts ProductDetailsListener to two lambdas: success fires only for a non-empty list,
     * failure only for a non-null message from a query or init error; a null error or empty list
     * fires neither.
     */
    private fun querySkuDetails(skuList: List<String>, type: String,
                                qrSuccessCallback: (List<ProductDetails>) -> Unit,
                                qrFailCallback: (String) -> Unit) {
        BillingManager.getInstance().queryProductDetails(context, skuList, type,
            object: ProductDetailsListener {
                override fun onQueryFailed(error: String?) {
                    Logger.reportText(context, "" + error)
                    if(error != null) {
                        qrFailCallback(error)
                    }
                }

                override fun onInitFailed(errorMessage: String?) {
                    Logger.reportText(context, "querySku if:" + errorMessage)
                    if(errorMessage != null) {
                        qrFailCallback(errorMessage)
                    }
                }

                override fun onQuerySuccess(qrBillingResult: MutableList<ProductDetails>?) {
                    Logger.reportText(context, "" + qrBillingResult?.size.toString())
                    if(qrBillingResult != null && qrBillingResult.isNotEmpty()) {
                        qrSuccessCallback(qrBillingResult)
                    }
                }
            })
    }

    private fun showErrorDialog(activity: Activity) {
        try {
            // Both buttons only close the dialog; any exception while building or showing it is
            // printed rather than thrown.
            val builder = AppDialogBuilder(activity)
            builder.setTitle(R.string.text_purchase_failure)
                .setMessage(R.string.text_purchaser_failure_desc)
                .setPositiveButton(R.string.text_retry) { _, _ -> }
                .setNegativeButton(R.string.text_cancel) { _, _ -> }
                .create()
            builder.show()
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
    }

    private fun showProgressDialog(context: Context) {
        // Drops any earlier dialog first so only one is tracked at a time.
        dismissProgressDialog()
        try {
            progressDialog = ProgressDialog(context)
            progressDialog!!.setMessage(context.getString(R.string.waiting))
            progressDialog!!.isIndeterminate = true
            // Not cancelable, so the user waits until a details callback dismisses it.
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Consumes every owned purchase the query returns; exceptions thrown while starting the query
     * are printed, and consume outcomes go to PurchaseCallbacks.
     */
    fun restorePurchases() {
        try {
            queryPurchases {
                consumePurchases(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun purchaseProduct(activity: Activity, productInfo: Int) {
        // Maps the state code to a product id; the `!!` below throws if the mapping gives null.
        val productId = PremiumStates.getProductForState(productInfo)
        Logger.reportText(activity, "" + productId)
        // Any result other than 0 (ConnectionResult.SUCCESS) means Google Play services cannot be
        // used, so the flow stops with the error dialog before any billing call.
        if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != 0) {
            showErrorDialog(activity)
            Logger.reportText(activity, StringDecoder.decode("", ""))
            return
        }
        var skuDetails = findSkuDetails(productId!!)
        if(skuDetails == null) {
            showProgressDialog(activity)
            querySkuDetails(
                PremiumSkus.PREMIUM_SKUS,
                StringDecoder.decode("", ""),
                {
                    dismissProgressDialog()

                    // Posts EventUpdateSettingPage on the default EventBus so subscribers can
                    // refresh once details arrive.
                    EventBus.getDefault().post(EventUpdateSettingPage())

                    // Replaces the cached details with the fetched list and looks the id up again;
                    // if it is still absent, no purchase flow starts and no dialog is shown.
                    PremiumStateManager.getInstance(context).updateInappDetails(it)
                    skuDetails = findSkuDetails(productId!!)
                    if(skuDetails != null) {
                        launchPurchaseFlow(activity, productInfo, productId, skuDetails!!)
                    }
                },
                {
                    Logger.logError("queryFailed: $it")
                    dismissProgressDialog()
                    disconnect()

                    Logger.reportText(activity, StringDecoder.decode("", ""))
                    // Hands the error dialog to the handler through message 0 instead of showing
                    // it from the billing callback.
                    handler.sendEmptyMessage(0)
                }
            )
        } else {
            launchPurchaseFlow(activity, productInfo, productId, skuDetails!!)
        }
    }

    /**
     * Consumes each purchase with its own call and a fresh PurchaseCallbacks.
     */
    private fun consumePurchases(dataPurchase: ArrayList<Purchase>) {
        for(i in dataPurchase.indices) {
            BillingManager.getInstance().consume(context, dataPurchase[i], PurchaseCallbacks())
        }
    }

    companion object {
        /**
         * Ends the shared BillingManager connection; it sits in the companion so the failure
         * lambdas and outside code can call it, and exceptions are printed.
         */
        fun disconnect() {
            try {
                BillingManager.getInstance().endConnection()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
