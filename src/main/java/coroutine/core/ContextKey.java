/*
 * Key for a family of context elements tied to a base key, so that one element can be found
 * through either its own key or the base key. The constructor flattens chains: if the base is
 * itself a ContextKey, that key's root is stored instead. This way, a key built on a key built on
 * K still matches K in isSubKeyOf. tryCast returns whatever safeCast gives for an element.
 */
package coroutine.core;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.internal.Intrinsics;

import functions.UnaryFunction;

public abstract class ContextKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {

    private final UnaryFunction<CoroutineContext.Element, E> safeCast;

    private final CoroutineContext.Key<?> rootKey;

    public ContextKey(CoroutineContext.Key<B> baseKey, UnaryFunction<? super CoroutineContext.Element, ? extends E> safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        //noinspection unchecked
        this.safeCast = (UnaryFunction<CoroutineContext.Element, E>) safeCast;
        this.rootKey = baseKey instanceof ContextKey<?, ?> ? ((ContextKey<?, ?>) baseKey).rootKey : baseKey;
    }

    public final boolean isSubKeyOf(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return key == this || this.rootKey == key;
    }

    public final E tryCast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return this.safeCast.invoke(element);
    }
}
