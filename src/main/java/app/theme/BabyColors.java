package app.theme;

/**
 * The palette of frame colours a baby can be given. A baby keeps the colour's id
 * ({@code babyFrameColorId}, from 2000 on); the screens list the colours by index.
 */
public final class BabyColors {

    public static final BabyColors INSTANCE = new BabyColors();

    private static final int FIRST_ID = 2000;
    private static final int[] COLORS = {
            0xFFFF8FAB, // pink
            0xFF5C9DFF, // blue
            0xFFFFC940, // yellow
            0xFF5FD38D, // green
            0xFFA88BFA, // purple
            0xFFFF9F5A  // orange
    };

    private BabyColors() {
    }

    /** Colour of the frame with this id; the first colour for an unknown id. */
    public int getColor(int colorId) {
        int index = indexOf(colorId);
        return COLORS[index < 0 ? 0 : index];
    }

    public int getColorId(int index) {
        return FIRST_ID + index;
    }

    public int getColorValue(int index) {
        return COLORS[index];
    }

    public int size() {
        return COLORS.length;
    }

    public int indexOf(int colorId) {
        int index = colorId - FIRST_ID;
        return index >= 0 && index < COLORS.length ? index : -1;
    }
}
