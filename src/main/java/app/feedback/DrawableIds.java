/*
 * Holds three fixed int constants with consecutive values, exposed as named fields.
 */
package app.feedback;

public final class DrawableIds {
    public static final int DRAWABLE_FIRST = 2131230998;
    public static final int DRAWABLE_SECOND = 2131230999;
    public static final int DRAWABLE_THIRD = 2131231000;
}
