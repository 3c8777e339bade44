/*
 * Constant product identifiers: one SKU string and a list built from one decoded string; the list
 * is an ArrayList, so holders of this shared constant can modify it.
 */
package app.premium;

import app.text.StringDecoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public interface PremiumSkus {
    String PREMIUM_SKU = StringDecoder.decode("", "");

    List<String> PREMIUM_SKUS = new ArrayList<>(Arrays.asList(
            StringDecoder.decode("", "")
    ));
}
