/*
 * Holds three fixed int constants with consecutive values under named fields.
 */
package app.resid;

public final class IconIds {
    public static final int ICON_FIRST = 2131230854;
    public static final int ICON_SECOND = 2131230855;
    public static final int ICON_THIRD = 2131230856;
}
