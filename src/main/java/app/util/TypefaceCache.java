/*
 * Single shared holder that creates each typeface on its first request and returns the same one on
 * later calls. Bundled fonts load from resources through ResourcesCompat; a load failure falls
 * back to a platform typeface, which is then cached, so the failing load is not tried again.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import app.text.StringDecoder;

import simple.babytracker.newbornfeeding.babycare.R;

public class TypefaceCache {
    private static TypefaceCache instance;
    private Typeface familyTypeface;
    private Typeface lightTypeface;
    private Typeface mediumTypeface;
    private Typeface boldTypeface;
    private Typeface sansTypeface;

    private TypefaceCache() {
    }

    public static synchronized TypefaceCache getInstance() {
        if (instance == null) {
            instance = new TypefaceCache();
        }
        return instance;
    }

    /**
     * The family name is decoded text; if creating it throws, Typeface.DEFAULT is cached instead.
     */
    public Typeface getFamilyTypeface() {
        if (familyTypeface == null) {
            try {
                familyTypeface =
                        Typeface.create(StringDecoder.decode("", ""), Typeface.NORMAL);
            } catch (Exception e) {
                e.printStackTrace();
                familyTypeface = Typeface.DEFAULT;
            }
        }
        return familyTypeface;
    }

    /**
     * Always returns Typeface.SANS_SERIF, cached on the first call.
     */
    public Typeface getTypeface(Context context) {
        if (sansTypeface == null) {
            sansTypeface = Typeface.SANS_SERIF;
        }
        return sansTypeface;
    }

    /**
     * Loads the extra-bold resource font once; only the first call needs a working context, since
     * later calls return the cached font.
     */
    public Typeface getBoldTypeface(Context context) {
        if (boldTypeface == null) {
            try {
                boldTypeface = ResourcesCompat.getFont(context, R.font.source_sans_pro_extrabold);
            } catch (Exception e) {
                e.printStackTrace();
                boldTypeface = Typeface.DEFAULT_BOLD;
            }
        }
        return boldTypeface;
    }

    /**
     * Same pattern with the semibold resource font, falling back to Typeface.DEFAULT_BOLD.
     */
    public Typeface getMediumTypeface(Context context) {
        if (mediumTypeface == null) {
            try {
                mediumTypeface = ResourcesCompat.getFont(context, R.font.source_sans_pro_semibold);
            } catch (Exception e) {
                e.printStackTrace();
                mediumTypeface = Typeface.DEFAULT_BOLD;
            }
        }
        return mediumTypeface;
    }

    public Typeface getLightTypeface(Context context) {
        if (lightTypeface == null) {
            try {
                lightTypeface = ResourcesCompat.getFont(context, R.font.source_sans_pro);
            } catch (Exception e) {
                e.printStackTrace();
                lightTypeface = Typeface.DEFAULT_BOLD;
            }
        }
        return lightTypeface;
    }
}
