/*
 * Holds two mutable static ints: minus one and 2^30−1 (thirty one-bits).
 */
package app.babycare;

public class Sentinels {

    public static int unsetValue = -1;
    public static int largeSentinel = 0b00111111111111111111111111111111;
}
