/*
 * Compares ProductDetails by product ID in natural string order using compareValues, with null
 * first; updateInappDetails applies it to its copy of the cached list.
 */
package app.premium;

import com.android.billingclient.api.ProductDetails;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class SkuDescComparator<T> implements Comparator {

    @Override
    public final int compare(Object obj, Object obj2) {
        // Elements must be ProductDetails, otherwise the cast throws ClassCastException.
        return ComparisonsKt.compareValues(((ProductDetails) obj).getProductId(), ((ProductDetails) obj2).getProductId());
    }
}
