/*
 * Keeps the app's premium state as an int, persists it in preferences and announces changes on the
 * default EventBus, through one lazily created shared instance. The constructor loads the stored
 * value. updatePurchases and setPremiumSku compute a new state, and when it differs they save it
 * and post EventPremiumStateChanged. updateInappDetails replaces the cached ProductDetails, which
 * getSkuTitle searches for a formatted price. getOrCreate uses double-checked locking so
 * concurrent first calls build only one manager, always from the application context.
 */
package app.premium;

import android.content.Context;

import app.prefs.BobyTrackerPrefs;
import app.text.StringDecoder;
import app.util.BabyEventLogger;
import app.util.Logger;

import billing.BillingManager;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

import simple.babytracker.newbornfeeding.babycare.common.iap.EventPremiumStateChanged;

public final class PremiumStateManager {
    public static final Companion COMPANION = new Companion(null);
    /**
     * volatile so that a manager published inside getOrCreate's synchronized block is seen fully
     * built by threads that read it without the lock.
     */
    private static volatile PremiumStateManager instance;
    private static final String premiumKey = StringDecoder.decode("", "");

    private final Context context;
    /**
     * CopyOnWriteArrayList iterators work on a snapshot, so getSkuTitle cannot hit
     * ConcurrentModificationException while updateInappDetails clears and refills the list.
     */
    private CopyOnWriteArrayList<ProductDetails> inAppDetails;
    private ArrayList<Purchase> purchases;
    /**
     * Set from PremiumStates results (-1 or 1) or from the stored int; isPremium is true only for
     * 1.
     */
    private int premiumState;

    public PremiumStateManager(Context context) {
        Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
        this.context = context;
        inAppDetails = new CopyOnWriteArrayList<>();
        purchases = new ArrayList<>();
        premiumState = PremiumStates.STATE_UNKNOWN;
        // Loading here means isPremium reflects the last saved value before any purchase update
        // arrives.
        loadState(context);
    }

    /**
     * Returns null until getOrCreate or setInstance has stored a manager.
     */
    public static final PremiumStateManager getInstance() {
        return instance;
    }

    /** The shared manager, made on first use. */
    public static PremiumStateManager getInstance(Context context) {
        return COMPANION.getOrCreate(context);
    }

    public static final void setInstance(PremiumStateManager premiumStateManager) {
        instance = premiumStateManager;
    }

    private final void loadState(Context context) {
        // A missing key yields STATE_UNKNOWN (-1).
        premiumState = BobyTrackerPrefs.getInt(context, premiumKey, PremiumStates.STATE_UNKNOWN);
        if (premiumState == PremiumStates.STATE_UNKNOWN) {
            BobyTrackerPrefs.getBoolean(context, StringDecoder.decode("", ""), false);
            premiumState = PremiumStates.STATE_UNKNOWN;
        }
    }

    private final void saveState(Context context) {
        BobyTrackerPrefs.putInt(context, premiumKey, premiumState);
    }

    /**
     * Replaces the cached purchases with list. The new state is 1 if BillingManager.isPurchased
     * finds the premium product in list, otherwise -1. Example: with 1 stored, a list without that
     * purchase gives -1, which differs, so -1 is saved and an event is posted; the same list again
     * finds no change and only logs.
     */
    public final void updatePurchases(ArrayList<Purchase> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        Logger.reportText(context, "" + list.size());
        purchases.clear();
        purchases.addAll(list);
        int newState = -1;
        if (BillingManager.isPurchased(StringDecoder.decode("", ""), list)) {
            Logger.reportText(context, StringDecoder.decode("", ""));
            newState = 1;
        }
        // Saving and posting happen only on a change, so repeated identical updates fire no event.
        if (newState != premiumState) {
            if (newState == PremiumStates.STATE_UNKNOWN) {
                Logger.reportText(context, "" + premiumState + " -> " + newState + "" + inAppDetails.size() + "" + list.size());
                premiumState = newState;
                saveState(context);
                EventBus.getDefault().post(new EventPremiumStateChanged());
            } else {
                // pickState returns newState, so this branch also stores newState.
                premiumState = PremiumStates.pickState(newState, premiumState);
                saveState(context);
                EventBus.getDefault().post(new EventPremiumStateChanged());
            }
        }
        Logger.reportText(context, "" + premiumState);
    }

    /**
     * The cache is replaced only when the new list is non-empty and its size differs from the
     * cached size. An empty list, or one of the same size, leaves the cache as it is even if the
     * products differ; for example, 2 cached and 2 new means no replacement. The stored list is
     * sorted by product ID.
     */
    public final void updateInappDetails(List<ProductDetails> inappList) {
        Intrinsics.checkNotNullParameter(inappList, "inappList");
        Logger.reportText(context, "" + inappList.size());
        // Working on copies keeps sorting from reordering the caller's list or the live cache.
        ArrayList newList = new ArrayList<>();
        newList.addAll(inappList);
        ArrayList currentList = new ArrayList();
        currentList.addAll(inAppDetails);
        if (newList.size() != currentList.size() && (!newList.isEmpty())) {
            if (newList.size() > 1) {
                CollectionsKt.sortWith(newList, new SkuAscComparator());
            }
            if (currentList.size() > 1) {
                CollectionsKt.sortWith(currentList, new SkuDescComparator());
            }
            inAppDetails.clear();
            inAppDetails.addAll(newList);
        }
    }

    public final CopyOnWriteArrayList<ProductDetails> getInappDetails() {
        return inAppDetails;
    }

    /**
     * Returns the one-time formatted price of the cached product whose ID equals
     * getProductForState(skuId); if no cached product matches, it returns getSkuForState(skuId).
     */
    public final String getSkuTitle(int skuId) {
        Iterator<ProductDetails> iterator = inAppDetails.iterator();
        Intrinsics.checkNotNullExpressionValue(iterator, StringDecoder.decode("", ""));

        while (true) {
            if (!iterator.hasNext()) {
                String skuTitle = PremiumStates.getSkuForState(skuId);
                Intrinsics.checkNotNullExpressionValue(skuTitle, StringDecoder.decode("", ""));
                return skuTitle;
            }
            ProductDetails detail = iterator.next();
            if (Intrinsics.areEqual(detail.getProductId(), PremiumStates.getProductForState(skuId))) {
                ProductDetails.OneTimePurchaseOfferDetails productDetails = detail.getOneTimePurchaseOfferDetails();
                // Throws if the matched product has no one-time purchase offer.
                Intrinsics.checkNotNull(productDetails);
                String title = productDetails.getFormattedPrice();
                Intrinsics.checkNotNullExpressionValue(title, StringDecoder.decode("", ""));
                return title;
            }
        }
    }

    public final boolean isPremium() {
        return premiumState == PremiumStates.STATE_PREMIUM;
    }

    /**
     * Maps sku through stateForSku, giving 1 for the premium SKU and -1 otherwise. On a change it
     * saves, posts the event and reports the new state; in every case it then logs old -> new.
     */
    public final void setPremiumSku(String sku) {
        Intrinsics.checkNotNullParameter(sku, "");
        int oldState = premiumState;
        int newState = PremiumStates.stateForSku(sku, oldState);
        if (newState != premiumState) {
            premiumState = newState;
            saveState(context);
            EventBus.getDefault().post(new EventPremiumStateChanged());
            BabyEventLogger.reportEvent(context, String.valueOf(premiumState));
            BabyEventLogger.logLongMessage(context, StringDecoder.decode("", ""), "");
        }
        Logger.reportText(context, "" + oldState + " -> " + premiumState);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final PremiumStateManager getInstance() {
            return PremiumStateManager.getInstance();
        }

        public final PremiumStateManager getOrCreate(Context application) {
            Intrinsics.checkNotNullParameter(application, "application");
            PremiumStateManager premiumStateManager = getInstance();

            // The unlocked check is the fast path. The second check inside synchronized(this)
            // stops two threads that both saw null from each creating a manager.
            if (premiumStateManager == null) {
                synchronized (this) {
                    Companion companion = PremiumStateManager.COMPANION;
                    premiumStateManager = companion.getInstance();
                    if (premiumStateManager == null) {
                        // Only the application context is stored, so the long-lived singleton
                        // holds no Activity.
                        Context applicationContext = application.getApplicationContext();
                        Intrinsics.checkNotNullExpressionValue(applicationContext, StringDecoder.decode("", ""));
                        premiumStateManager = new PremiumStateManager(applicationContext);
                        companion.setInstance(premiumStateManager);
                    }
                }
            }

            return premiumStateManager;
        }

        public final void setInstance(PremiumStateManager premiumStateManager) {
            PremiumStateManager.setInstance(premiumStateManager);
        }

        private Companion() {}
    }
}
