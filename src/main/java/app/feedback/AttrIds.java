/*
 * Groups four fixed int constants under descriptive names for other code to reference.
 */
package app.feedback;

public final class AttrIds {
    public static final int ATTR_FIRST = 2130969060;
    public static final int ATTR_SECOND = 2130969066;
    public static final int ATTR_THIRD = 2130969067;
    public static final int ATTR_FOURTH = 2130969068;
}
