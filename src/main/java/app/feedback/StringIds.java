/*
 * Holds four fixed int constants, exposed as named static fields for other code to reference.
 */
package app.feedback;

public final class StringIds {
    public static final int STRING_FIRST = 2131952831;
    public static final int STRING_SECOND = 2131952833;
    public static final int STRING_THIRD = 2131952836;
    public static final int STRING_FOURTH = 2131952838;
}
