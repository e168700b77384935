/*
 * Declares a one-argument function type returning R, marked as a Kotlin Function.
 */
package functions;

import kotlin.Function;

public interface UnaryFunction<P1, R> extends Function<R> {
    R invoke(P1 p1);
}
