package app.core;

/**
 * Adds no members; it only joins ResultProvider and m9.c_2 under one type.
 */
public interface Loadable<R> extends ResultProvider<R>, m9.c_2<R> {
}
