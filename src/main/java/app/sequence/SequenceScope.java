package app.sequence;

import kotlin.Unit;
import app.coroutines.Continuation;

public abstract class SequenceScope<T> {
    /**
     * Yields a value from the sequence builder.
     */
    public abstract Object yieldValue(T value, Continuation<? super Unit> $completion);
}
