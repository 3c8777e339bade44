/*
 * Holds one fixed int constant, exposed under a named field.
 */
package app.resid;

public final class LayoutIds {
    public static final int LAYOUT_FIRST = 2131558692;
}
