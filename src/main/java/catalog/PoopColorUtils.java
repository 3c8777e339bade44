/*
 * Maps poop colour ids to ARGB colours by their offset from the first id, so id 3000 is index 0
 * and 3003 is index 3. getIndexOfId answers -1 for ids outside the table, which is what hasColor
 * tests. getColor expects an id that hasColor accepts.
 */
package catalog;

/** The poop colours an entry can note: ids 3000 on, listed in this order. */
public final class PoopColorUtils {

    public static final PoopColorUtils INSTANCE = new PoopColorUtils();

    private static final int FIRST_ID = 3000;
    private static final int[] COLORS = {
            0xFFF2C94C, // yellow
            0xFF8D6E63, // brown
            0xFF37352F, // black
            0xFF7CB342, // green
            0xFFE53935, // red
            0xFFEDEDED  // white
    };

    private PoopColorUtils() {
    }

    public int getCount() {
        return COLORS.length;
    }

    public int getColorAt(int index) {
        return COLORS[index];
    }

    public int getId(int index) {
        return FIRST_ID + index;
    }

    public int getIndexOfId(int colorId) {
        int index = colorId - FIRST_ID;
        // For example, 3005 gives index 5, the last entry, while 3006 or 2999 gives -1.
        return index >= 0 && index < COLORS.length ? index : -1;
    }

    public boolean hasColor(int colorId) {
        return getIndexOfId(colorId) >= 0;
    }

    public int getColor(int colorId) {
        return COLORS[getIndexOfId(colorId)];
    }
}
