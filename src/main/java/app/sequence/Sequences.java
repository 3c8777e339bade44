/*
 * Public, final class that exposes the static sequence helpers inherited through SequenceOps.
 */
package app.sequence;

public final class Sequences extends SequenceOps {}
