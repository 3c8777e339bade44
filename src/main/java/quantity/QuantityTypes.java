package quantity;

import android.content.Context;

import java.math.BigDecimal;

import simple.babytracker.newbornfeeding.babycare.R;

/**
 * Units of a medicine dose: 4000 ml, 4001 oz, 4002 mg, 4003 drops, 4004 tablets (type codes 4000
 * on, listed in this order in the unit picker).
 */
public final class QuantityTypes {

    public static final QuantityTypes INSTANCE = new QuantityTypes();

    private static final int FIRST_CODE = 4000;
    private static final int[] NAMES = {
            R.string.catalog_unit_ml,
            R.string.catalog_unit_oz,
            R.string.catalog_unit_mg,
            R.string.catalog_unit_drop,
            R.string.catalog_unit_tablet
    };
    private static final int[] PLURAL_NAMES = {
            R.string.catalog_unit_ml,
            R.string.catalog_unit_oz,
            R.string.catalog_unit_mg,
            R.string.catalog_unit_drops,
            R.string.catalog_unit_tablets
    };
    private static final boolean[] INTEGER = {false, false, false, true, true};
    private static final boolean[] TWO_DECIMALS = {false, true, false, false, false};

    private QuantityTypes() {
    }

    private static int indexOf(int typeCode) {
        int index = typeCode - FIRST_CODE;
        return index >= 0 && index < NAMES.length ? index : 0;
    }

    private static String[] labels(Context context, int[] names) {
        String[] labels = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            labels[i] = context.getString(names[i]);
        }
        return labels;
    }

    /** Type code of the picker position. */
    public int toTypeCode(int index) {
        return FIRST_CODE + index;
    }

    public int unitIdFromIndex(int index) {
        return toTypeCode(index);
    }

    /** Picker position of the type code. */
    public int getOptionKey(int typeCode) {
        return indexOf(typeCode);
    }

    public int indexOfUnit(int typeCode) {
        return getOptionKey(typeCode);
    }

    public boolean isInteger(int typeCode) {
        return INTEGER[indexOf(typeCode)];
    }

    public boolean isTwoDecimal(int typeCode) {
        return TWO_DECIMALS[indexOf(typeCode)];
    }

    /** Whether the unit's name changes with the amount (drop/drops). */
    public boolean hasUnitLabel(int typeCode) {
        return NAMES[indexOf(typeCode)] != PLURAL_NAMES[indexOf(typeCode)];
    }

    public int getOptionLabelRes(int typeCode) {
        return NAMES[indexOf(typeCode)];
    }

    /** Name of the unit for this amount (plural above one). */
    public int getValueLabelRes(int typeCode, float amount) {
        return amount > 1 ? PLURAL_NAMES[indexOf(typeCode)] : NAMES[indexOf(typeCode)];
    }

    public int getUnitLabelRes(int typeCode, float amount) {
        return getValueLabelRes(typeCode, amount);
    }

    /** Unit names for amounts up to one. */
    public String[] getDefaultUnits(Context context) {
        return labels(context, NAMES);
    }

    /** Unit names for amounts above one. */
    public String[] getUnitLabels(Context context, int typeCode) {
        return labels(context, PLURAL_NAMES);
    }

    /** The dose as shown: whole for counted units, two decimals for oz, else one. */
    public String formatValue(int typeCode, float value) {
        int scale = isInteger(typeCode) ? 0 : isTwoDecimal(typeCode) ? 2 : 1;
        return new BigDecimal(value + "").setScale(scale, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }
}
