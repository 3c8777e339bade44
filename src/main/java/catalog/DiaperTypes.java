/*
 * Holds the diaper kinds as one shared list of id and string-resource pairs, which callers fill
 * with init and then read by position. init adds the three entries only while the list is empty,
 * so repeated calls never duplicate them, and reset empties it for a later init. Names, ids and
 * count all read the same list, so an index means one entry throughout, and an index outside it
 * makes getId throw.
 */
package catalog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import simple.babytracker.newbornfeeding.babycare.R;

/** The diaper kinds a pee/poop entry can have: 7000 wet, 7001 dirty, 7002 mixed. */
public final class DiaperTypes {

    public static final DiaperTypes INSTANCE = new DiaperTypes();

    private final List<int[]> types = new ArrayList<>();

    private DiaperTypes() {
    }

    public void reset() {
        types.clear();
    }

    public void init() {
        if (!types.isEmpty()) {
            return;
        }
        types.add(new int[]{7000, R.string.catalog_diaper_wet});
        types.add(new int[]{7001, R.string.catalog_diaper_dirty});
        types.add(new int[]{7002, R.string.catalog_diaper_mixed});
    }

    public String[] getDiaperTypeNames(Context context) {
        String[] names = new String[types.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = context.getString(types.get(i)[1]);
        }
        return names;
    }

    public int getId(int index) {
        return types.get(index)[0];
    }

    public int getCount() {
        return types.size();
    }
}
