/*
 * Empty @Keep class whose instances carry no data, only their type.
 */
package simple.babytracker.newbornfeeding.babycare.common.iap;

import androidx.annotation.Keep;

@Keep
public class EventPremiumStateChanged {

}
