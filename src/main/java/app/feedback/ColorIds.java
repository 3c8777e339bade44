/*
 * Holds a single fixed int constant, exposed under a named field.
 */
package app.feedback;

public final class ColorIds {
    public static final int COLOR_PRIMARY = 2131099825;
}
