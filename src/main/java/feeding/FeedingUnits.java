package feeding;

import android.content.Context;

import java.math.BigDecimal;

import simple.babytracker.newbornfeeding.babycare.R;

/**
 * Units of a supplement amount: 5000 ml, 5001 oz, 5002 g, 5003 tsp (ids 5000 on, listed in this
 * order in the unit picker).
 */
public final class FeedingUnits {

    public static final FeedingUnits INSTANCE = new FeedingUnits();

    private static final int FIRST_ID = 5000;
    private static final int[] NAMES = {
            R.string.catalog_unit_ml,
            R.string.catalog_unit_oz,
            R.string.catalog_unit_g,
            R.string.catalog_unit_tsp
    };
    private static final boolean[] INTEGER = {false, false, false, false};

    private FeedingUnits() {
    }

    private static int indexOf(int unitId) {
        int index = unitId - FIRST_ID;
        return index >= 0 && index < NAMES.length ? index : 0;
    }

    /** Unit id of the picker position. */
    public int toUnit(int index) {
        return FIRST_ID + index;
    }

    /** Picker position of the unit id. */
    public int getOptionId(int unitId) {
        return indexOf(unitId);
    }

    public boolean isIntegerUnit(int unitId) {
        return INTEGER[indexOf(unitId)];
    }

    public int getNameRes(int unitId) {
        return NAMES[indexOf(unitId)];
    }

    /** Name of the unit next to an amount; these short names are the same for any amount. */
    public int getValueRes(int unitId, float amount) {
        return getNameRes(unitId);
    }

    public String[] getUnitLabels(Context context) {
        String[] labels = new String[NAMES.length];
        for (int i = 0; i < NAMES.length; i++) {
            labels[i] = context.getString(NAMES[i]);
        }
        return labels;
    }

    /** The amount as shown: whole for whole-number units, else up to two decimals. */
    public String formatValue(int unitId, float value) {
        int scale = isIntegerUnit(unitId) ? 0 : 2;
        return new BigDecimal(value + "").setScale(scale, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }
}
