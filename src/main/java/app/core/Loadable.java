package app.core;

import kotlin.reflect.KCallable;

/**
 * Adds no members; it only joins KCallable and Function under one type.
 */
public interface Loadable<R> extends KCallable<R>, kotlin.Function<R> {
}
