/*
 * Declares an empty final class with no members, so it carries no behaviour.
 */
package simple.babytracker.newbornfeeding.babycare.activity;

public final class ActivityHelper {}
