package app.premium;

import android.content.Context;

import app.prefs.BobyTrackerPrefs;
import app.text.StringDecoder;
import app.util.Analytics;
import app.util.EventLogger;

import c8.n_2;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.f_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import o8.l_2;

import simple.babytracker.newbornfeeding.babycare.common.iap.EventPremiumStateChanged;

public final class PremiumStateManager {
    public static final Companion COMPANION = new Companion(null);
    private static volatile PremiumStateManager instance;
    private static final String premiumKey = StringDecoder.decode("", "");

    private final Context context;
    private CopyOnWriteArrayList<f_2> inAppDetails;
    private ArrayList<Purchase> purchases;
    private int premiumState;

    public PremiumStateManager(Context context) {
        l_2.e(context, StringDecoder.decode("", ""));
        this.context = context;
        inAppDetails = new CopyOnWriteArrayList<>();
        purchases = new ArrayList<>();
        premiumState = PremiumStates.STATE_UNKNOWN;
        loadState(context);
    }

    public static final PremiumStateManager getInstance() {
        return instance;
    }

    public static final void setInstance(PremiumStateManager premiumStateManager) {
        instance = premiumStateManager;
    }

    private final void loadState(Context context) {
        premiumState = BobyTrackerPrefs.getInt4(context, premiumKey, PremiumStates.STATE_UNKNOWN);
        if (premiumState == PremiumStates.STATE_UNKNOWN) {
            BobyTrackerPrefs.getBoolean3(context, StringDecoder.decode("", ""), false);
            premiumState = PremiumStates.STATE_UNKNOWN;
        }
    }

    private final void saveState(Context context) {
        BobyTrackerPrefs.putInt4(context, premiumKey, premiumState);
    }

    public final void updatePurchases(ArrayList<Purchase> list) {
        l_2.e(list, "list");
        EventLogger.reportText(context, "" + list.size());
        purchases.clear();
        purchases.addAll(list);
        int newState = -1;
        if (I1.a_2.q(StringDecoder.decode("", ""), list)) {
            EventLogger.reportText(context, StringDecoder.decode("", ""));
            newState = 1;
        }
        if (newState != premiumState) {
            if (newState == PremiumStates.STATE_UNKNOWN) {
                EventLogger.reportText(context, "" + premiumState + " -> " + newState + "" + inAppDetails.size() + "" + list.size());
                premiumState = newState;
                saveState(context);
                T8.c_2.c().k(new EventPremiumStateChanged());
            } else {
                premiumState = PremiumStates.pickState(newState, premiumState);
                saveState(context);
                T8.c_2.c().k(new EventPremiumStateChanged());
            }
        }
        EventLogger.reportText(context, "" + premiumState);
    }

    public final void updateInappDetails(List<f_2> inappList) {
        l_2.e(inappList, "inappList");
        EventLogger.reportText(context, "" + inappList.size());
        ArrayList newList = new ArrayList<>();
        newList.addAll(inappList);
        ArrayList currentList = new ArrayList();
        currentList.addAll(inAppDetails);
        if (newList.size() != currentList.size() && (!newList.isEmpty())) {
            if (newList.size() > 1) {
                n_2.r(newList, new SkuAscComparator());
            }
            if (currentList.size() > 1) {
                n_2.r(currentList, new SkuDescComparator());
            }
            inAppDetails.clear();
            inAppDetails.addAll(newList);
        }
    }

    public final CopyOnWriteArrayList<f_2> getInappDetails() {
        return inAppDetails;
    }

    public final String getSkuTitle(int skuId) {
        Iterator<f_2> iterator = inAppDetails.iterator();
        l_2.d(iterator, StringDecoder.decode("", ""));

        while (true) {
            if (!iterator.hasNext()) {
                String skuTitle = PremiumStates.getSkuForState(skuId);
                l_2.d(skuTitle, StringDecoder.decode("", ""));
                return skuTitle;
            }
            f_2 detail = iterator.next();
            if (l_2.a(detail.b(), PremiumStates.getProductForState(skuId))) {
                f_2.b_2 productDetails = detail.a();
                l_2.b(productDetails);
                String title = productDetails.a();
                l_2.d(title, StringDecoder.decode("", ""));
                return title;
            }
        }
    }

    public final boolean isPremium() {
        return premiumState == PremiumStates.STATE_PREMIUM;
    }

    public final void setPremiumSku(String sku) {
        l_2.e(sku, "");
        int oldState = premiumState;
        int newState = PremiumStates.stateForSku(sku, oldState);
        if (newState != premiumState) {
            premiumState = newState;
            saveState(context);
            T8.c_2.c().k(new EventPremiumStateChanged());
            Analytics.reportEvent(context, String.valueOf(premiumState));
            Analytics.logLongMessage(context, StringDecoder.decode("", ""), "");
        }
        EventLogger.reportText(context, "" + oldState + " -> " + premiumState);
    }

    public static final class Companion {
        public Companion(o8.g_2 constructorMarker) {
            this();
        }

        public final PremiumStateManager getInstance() {
            return PremiumStateManager.getInstance();
        }

        public final PremiumStateManager getOrCreate(Context application) {
            l_2.e(application, "application");
            PremiumStateManager premiumStateManager = getInstance();

            if (premiumStateManager == null) {
                synchronized (this) {
                    Companion companion = PremiumStateManager.COMPANION;
                    premiumStateManager = companion.getInstance();
                    if (premiumStateManager == null) {
                        Context applicationContext = application.getApplicationContext();
                        l_2.d(applicationContext, StringDecoder.decode("", ""));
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
