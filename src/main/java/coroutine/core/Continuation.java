/*
 * Receives a suspended computation's result through resumeWith, within its context.
 */
package coroutine.core;

import kotlin.coroutines.CoroutineContext;

public interface Continuation<T> {

    CoroutineContext getContext();

    void resumeWith(Object result);
}
