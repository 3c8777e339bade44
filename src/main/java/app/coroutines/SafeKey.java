/*
 * Key for a polymorphic context element. It matches either itself or a base key, and narrows a
 * found element with a supplied cast function.
 */
package app.coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

public abstract class SafeKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    private final CoroutineContext.Key<?> baseKey;
    private final Function1<CoroutineContext.Element, E> safeCast;

    public SafeKey(CoroutineContext.Key<B> baseKey, Function1<? super CoroutineContext.Element, ? extends E> safeCast) {
        this.safeCast = (Function1<CoroutineContext.Element, E>) safeCast;
        // When given another SafeKey, its stored base is taken instead, so nested keys all point
        // at the root key.
        this.baseKey = baseKey instanceof SafeKey ? ((SafeKey) baseKey).baseKey : baseKey;
    }

    public final boolean matches(CoroutineContext.Key<?> key) {
        return key == this || this.baseKey == key;
    }

    /**
     * Returns whatever the supplied function gives for this element.
     */
    public final E tryCast(CoroutineContext.Element element) {
        return this.safeCast.invoke(element);
    }
}
