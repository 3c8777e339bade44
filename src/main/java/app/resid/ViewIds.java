/*
 * Re-exposes two view ID values from the generated R class as named constants.
 */
package app.resid;

import simple.babytracker.newbornfeeding.babycare.R;

public final class ViewIds {
    public static final int ET_CONTENT = R.id.et_content;
    public static final int IV_CLEAR = R.id.iv_clear;
}
