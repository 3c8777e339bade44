package resources;

import android.content.Context;

import simple.babytracker.newbornfeeding.babycare.R;

/** What a bottle holds: ids 6000 on, listed in this order. */
public final class BottleTypes {

    public static final BottleTypes typeList = new BottleTypes();

    private static final int FIRST_ID = 6000;
    private static final int[] NAMES = {
            R.string.catalog_bottle_formula,
            R.string.catalog_bottle_breast_milk,
            R.string.catalog_bottle_milk,
            R.string.catalog_bottle_water
    };

    private BottleTypes() {
    }

    public int size() {
        return NAMES.length;
    }

    public int getId(int index) {
        return FIRST_ID + index;
    }

    public String[] getNames(Context context) {
        String[] names = new String[NAMES.length];
        for (int i = 0; i < NAMES.length; i++) {
            names[i] = context.getString(NAMES[i]);
        }
        return names;
    }

    /** Name of the bottle type with this id; the first one for an unknown id. */
    public int getNameRes(int typeId) {
        int index = typeId - FIRST_ID;
        return NAMES[index >= 0 && index < NAMES.length ? index : 0];
    }
}
