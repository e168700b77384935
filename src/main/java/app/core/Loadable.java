package app.core;

import kotlin.reflect.KCallable;

/**
 * Adds no members; it only joins ResultProvider and m9.c_2 under one type.
 */
public interface Loadable<R> extends KCallable<R>, kotlin.Function<R> {
}
