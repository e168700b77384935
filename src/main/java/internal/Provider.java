package internal;

/**
 * Supplies an object on each call to get.
 */
public interface Provider {
    Object get();
}
