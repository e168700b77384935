package iterators;

/**
 * Declares no members of its own; everything comes from the extended interface.
 */
public interface KeyValueMap<K, V> extends d0_2<K, V> {

}
