/*
 * Converts between metric and imperial units and formats measurements for display in whichever
 * system the session state selects. Format methods take the metric value, convert it when imperial
 * is active and round it through BigDecimal. The unit-label getters choose a string resource the
 * same way and keep the last label in a static field for calls made without a Context.
 * clearCachedUnits empties all of those fields together.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.babycare.SessionState;
import app.text.StringDecoder;
import simple.babytracker.newbornfeeding.babycare.R;

import java.math.BigDecimal;

public class UnitUtils {


    /**
     * Metric is the default unit system: the session flag for the default unit is read as metric.
     */
    public static boolean isMetric(Context context) {
        return SessionState.isUnitDefault(context);
    }

    /**
     * 1 kg is 2.2046226218488 lb, so 3.5 kg gives about 7.716.
     */
    public static float kgToPound(float kg) {
        return (float) (kg * 2.2046226218488);
    }

    public static float poundToKg(float pound) {
        return (float) (pound / 2.2046226218488);
    }

    /**
     * 100 ml gives about 3.38 fl oz.
     */
    public static float mlToFluidOunce(float mlUnit) {
        return 0.03381806f * mlUnit;
    }

    /**
     * Divides by the same factor gramToOunce multiplies by, so 1 fl oz gives about 28.35 here;
     * fluidOunceToMl2, the inverse of mlToFluidOunce, gives about 29.57.
     */
    public static float fluidOunceToMl(float fluidOunceUnit) {
        return fluidOunceUnit / 0.03527396f;
    }

    public static float fluidOunceToMl2(float fluidOunceUnit) {
        return fluidOunceUnit / 0.03381806F;
    }

    /**
     * 37 °C gives 98.6 °F and 0 °C gives 32.
     */
    public static float celsiusToFahrenheit(float celsiusUnit) {
        return (9.0f   * celsiusUnit) / 5.0f + 32;
    }

    public static float cmToInch(float cmUnit) {
        return 0.3937008f * cmUnit;
    }

    public static float fahrenheitToCelsius(float fahrenheitUnit) {
        return (fahrenheitUnit -32) *5.0f /9.0f;
    }

    /**
     * Rounds the float's decimal string half-up, so 2.25f becomes 2.3 at one decimal. The result
     * returns to float, so trailing zeros vanish when printed: 2.50 prints as 2.5. NaN or infinity
     * produce a string that BigDecimal rejects with NumberFormatException.
     */
    public static float roundToDecimals(float value, int decimals) {
        BigDecimal bigDecimal = new BigDecimal("" + value);
        bigDecimal = bigDecimal.setScale(decimals, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.floatValue();
    }

    public static float inchToCm(float inchUnit) {
        return inchUnit / 0.3937008f;
    }

    public static float gramToOunce(float gramUnit) {
        return 0.03527396f * gramUnit;
    }

    /**
     * Input is Celsius with one decimal shown; 36.6 °C shows as 36.6, or in imperial 97.88 rounded
     * to 97.9.
     */
    public static String formatTemperature(Context context, float val) {
        if (isMetric(context)) {
            return roundToDecimals(val, 1) + "";
        } else {
            return roundToDecimals(celsiusToFahrenheit(val), 1) + "";
        }
    }


    private static String cachedCelsiusUnit;

    /**
     * The resource is read on every call that has a Context, and it replaces the cache when it
     * differs, for example after a language change. The cached value is returned unchanged only
     * when context is null, and it is null if no earlier call had a Context. The other unit
     * getters below follow the same pattern.
     */
    private static String getCelsiusUnit(Context context) {
        if (context != null) {
            if (TextUtils.isEmpty(cachedCelsiusUnit)) {
                cachedCelsiusUnit = context.getString(R.string.celsius_unit);
            } else {
                if (!cachedCelsiusUnit.equals(context.getString(R.string.celsius_unit))) {
                    cachedCelsiusUnit = context.getString(R.string.celsius_unit);
                }
            }
        }
        return cachedCelsiusUnit;
    }

    public static String getTemperatureUnit(Context context) {
        if (isMetric(context)) {
            return getCelsiusUnit(context);
        } else {
            return getFahrenheitUnit(context);
        }
    }

    /**
     * Input is in centimetres; imperial shows inches to one decimal, so 50 cm gives 19.7.
     */
    public static String formatLength(Context context, float val) {
        if (isMetric(context)) {
            return roundToDecimals(val, 1) + "";
        } else {
            return roundToDecimals(cmToInch(val), 1) + "";
        }
    }

    private static String cachedCentimeterUnit;

    private static String getCentimeterUnit(Context context) {
        if (context != null) {
            if (TextUtils.isEmpty(cachedCentimeterUnit)) {
                cachedCentimeterUnit = context.getString(R.string.centimeter_unit);
            } else {
                if (!cachedCentimeterUnit.equals(context.getString(R.string.centimeter_unit))) {
                    cachedCentimeterUnit = context.getString(R.string.centimeter_unit);
                }
            }
        }
        return cachedCentimeterUnit;
    }

    public static String getLengthUnit(Context context) {
        if (isMetric(context)) {
            return getCentimeterUnit(context);
        } else {
            return getInchUnit(context);
        }
    }

    /**
     * Returns 1 when the current locale's lowercased country matches one of ten fixed codes, and 0
     * otherwise. Any exception during the lookup or comparison also yields 0. The country is
     * written to the error log on every call.
     */
    public static int isImperialCountry(Context context) {
        try {
            int flag = 0;
            final String country = LocaleUtils.getCurrentLocale(context).getCountry().toLowerCase();
            Logger.logError(StringDecoder.decode("", "") + country);
            if (country.equals(StringDecoder.decode("", "")) || country.equals(StringDecoder.decode("", ""))
                    || country.equals(StringDecoder.decode("", "")) || country.equals(StringDecoder.decode("", ""))
                    || country.equals(StringDecoder.decode("", "")) || country.equals(StringDecoder.decode("", ""))
                    || country.equals(StringDecoder.decode("", "")) || country.equals(StringDecoder.decode("", ""))
                    || country.equals(StringDecoder.decode("", "")) || country.equals(StringDecoder.decode("", "")))
                flag = 1;
            return flag;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private static String cachedFahrenheitUnit;

    private static String getFahrenheitUnit(Context context) {
        if (context != null) {
            if (TextUtils.isEmpty(cachedFahrenheitUnit)) {
                cachedFahrenheitUnit = context.getString(R.string.fahrenheit_unit);
            } else {
                if (!cachedFahrenheitUnit.equals(context.getString(R.string.fahrenheit_unit))) {
                    cachedFahrenheitUnit = context.getString(R.string.fahrenheit_unit);
                }
            }
        }
        return cachedFahrenheitUnit;
    }

    private static String cachedMilliliterUnit;

    private static String getMilliliterUnit(Context context) {
        if (context != null) {
            if (TextUtils.isEmpty(cachedMilliliterUnit)) {
                cachedMilliliterUnit = context.getString(R.string.ml_unit);
            } else {
                if (!cachedMilliliterUnit.equals(context.getString(R.string.ml_unit))) {
                    cachedMilliliterUnit = context.getString(R.string.ml_unit);
                }
            }
        }
        return cachedMilliliterUnit;
    }

    /**
     * Imperial volume and mass share one label getter and one cached field, so both show the same
     * unit text.
     */
    public static String getVolumeUnit(Context context) {
        if (isMetric(context)) {
            return getMilliliterUnit(context);
        } else {
            return getImperialUnit(context);
        }
    }

    private static String cachedInchUnit;

    private static String getInchUnit(Context context) {
        if (context!= null) {
            if (TextUtils.isEmpty(cachedInchUnit)) {
                cachedInchUnit = context.getString(R.string.inch_unit);
            } else {
                if (!cachedInchUnit.equals(context.getString(R.string.inch_unit))) {
                    cachedInchUnit = context.getString(R.string.inch_unit);
                }
            }
        }
        return cachedInchUnit;
    }

    /**
     * Input is in kilograms, shown to two decimals in both systems: 3.5 kg shows as 3.5, or 7.72
     * in imperial.
     */
    public static String formatWeight(Context context, float val) {
        if (isMetric(context)) {
            return roundToDecimals(val, 2) + "";
        } else {
            return roundToDecimals(kgToPound(val), 2) + "";
        }
    }

    private static String cachedKilogramUnit;

    private static String getKilogramUnit(Context context) {
        if (context!= null) {
            if (TextUtils.isEmpty(cachedKilogramUnit)) {
                cachedKilogramUnit = context.getString(R.string.kg_unit);
            } else {
                if (!cachedKilogramUnit.equals(context.getString(R.string.kg_unit))) {
                    cachedKilogramUnit = context.getString(R.string.kg_unit);
                }
            }
        }
        return cachedKilogramUnit;
    }

    public static String getWeightUnit(Context context) {
        if (isMetric(context)) {
            return getKilogramUnit(context);
        } else {
            return getPoundUnit(context);
        }
    }


    private static String cachedPoundUnit;

    private static String getPoundUnit(Context context) {
        if (context!= null) {
            if (TextUtils.isEmpty(cachedPoundUnit)) {
                cachedPoundUnit = context.getString(R.string.pound_unit);
            } else {
                if (!cachedPoundUnit.equals(context.getString(R.string.pound_unit))) {
                    cachedPoundUnit = context.getString(R.string.pound_unit);
                }
            }
        }
        return cachedPoundUnit;
    }



    /**
     * Metric volume is rounded to a whole number and printed without a decimal point, so 120.6 ml
     * gives "121"; imperial keeps one decimal, so 120 ml gives 4.1.
     */
    public static String formatVolume(Context context, float val) {
        if (isMetric(context)) {
            return ((int) roundToDecimals(val, 0)) + "";
        } else {
            // one decimal place for imperial
            return roundToDecimals(mlToFluidOunce(val), 1) + "";
        }
    }


    private static String cachedGramUnit;

    private static String getGramUnit(Context context) {
        if (context!= null) {
            if (TextUtils.isEmpty(cachedGramUnit)) {
                cachedGramUnit = context.getString(R.string.gram_unit);
            } else {
                if (!cachedGramUnit.equals(context.getString(R.string.gram_unit))) {
                    cachedGramUnit = context.getString(R.string.gram_unit);
                }
            }
        }
        return cachedGramUnit;
    }

    public static String getMassUnit(Context context) {
        if (isMetric(context)) {
            return getGramUnit(context);
        } else {
            return getImperialUnit(context);
        }
    }

    private static String cachedImperialUnit;

    /**
     * Backs both getVolumeUnit and getMassUnit in imperial mode.
     */
    private static String getImperialUnit(Context context) {
        if (context!= null) {
            if (TextUtils.isEmpty(cachedImperialUnit)) {
                cachedImperialUnit = context.getString(R.string.imperial_unit);
            } else {
                if (!cachedImperialUnit.equals(context.getString(R.string.imperial_unit))) {
                    cachedImperialUnit = context.getString(R.string.imperial_unit);
                }
            }
        }
        return cachedImperialUnit;
    }


    /**
     * Resets all nine cached labels. The next getter call with a Context reloads its label, while
     * a call without one returns null until then.
     */
    public static void clearCachedUnits() {
        cachedFahrenheitUnit = null;
        cachedCelsiusUnit = null;
        cachedInchUnit = null;
        cachedCentimeterUnit = null;
        cachedPoundUnit = null;
        cachedKilogramUnit = null;
        cachedMilliliterUnit = null;
        cachedImperialUnit = null;
        cachedGramUnit = null;
    }
}
