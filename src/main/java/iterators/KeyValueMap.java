package iterators;

import com.google.common.collect.Multimap;

/**
 * Names a Guava Multimap and adds no members of its own.
 */
public interface KeyValueMap<K, V> extends Multimap<K, V> {

}
