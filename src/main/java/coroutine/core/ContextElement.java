/*
 * Base class for a coroutine context element that stores its own key and otherwise uses Kotlin's
 * default element behaviour. get returns this element only for its own key. minusKey gives the
 * empty context for that key and this element for any other. fold applies the operation to this
 * element once, and plus merges the two contexts.
 */
package coroutine.core;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function2;

public abstract class ContextElement implements CoroutineContext.Element {

    private final CoroutineContext.Key<?> key;

    public ContextElement(final CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
    }

    @Override
    public <E extends CoroutineContext.Element> E get(final CoroutineContext.Key<E> key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override
    public CoroutineContext.Key<?> getKey() {
        return this.key;
    }

    @Override
    public CoroutineContext minusKey(final CoroutineContext.Key<?> key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override
    public <R> R fold(final R initial, final Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public CoroutineContext plus(final CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(this, context);
    }
}
