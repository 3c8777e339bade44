/*
 * Maps between SKU strings and the two premium state codes, and gives static access to the shared
 * PremiumStateManager. parseSku and stateForSku turn a SKU into 1 or -1. getProductForState and
 * getSkuForState return a product string for state 1 and an empty string otherwise. isPremiumSafe
 * asks the manager and returns false if creating or querying it throws.
 */
package app.premium;

import android.content.Context;
import android.text.TextUtils;

import app.text.StringDecoder;

public class PremiumStates {
    // Stored premium state values.
    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_PREMIUM = 1;

    public static int parseSku(String sku) {
        if (TextUtils.equals(sku, StringDecoder.decode("", ""))) {
            return STATE_PREMIUM;
        }
        return STATE_UNKNOWN;
    }

    public static String getProductForState(int state) {
        if (state == STATE_PREMIUM) {
            return StringDecoder.decode("", "");
        }
        return "";
    }

    public static String getSkuForState(int state) {
        if (state == PremiumStates.STATE_PREMIUM) {
            return StringDecoder.decode("", "");
        }
        return "";
    }

    /**
     * Creates the manager if needed, so this works before any other premium call.
     */
    public static String getTitleForState(Context context, int skuId) {
        return PremiumStateManager.COMPANION.getOrCreate(context.getApplicationContext()).getSkuTitle(skuId);
    }

    /**
     * Ignores the current state and returns newState.
     */
    public static int pickState(int newState, int state) {
        return newState;
    }

    /**
     * skuId is ignored; the result depends only on sku.
     */
    public static int stateForSku(String sku, int skuId) {
        return parseSku(sku);
    }

    public static boolean isPremium(Context context) {
        return isPremiumSafe(context);
    }

    public static boolean isPremiumSafe(Context context) {
        try {
            return PremiumStateManager.COMPANION.getOrCreate(context.getApplicationContext()).isPremium();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
