/*
 * Compares like a JDK Map.Entry: equals accepts any Map.Entry whose key and value are both equal,
 * with null matching only null. hashCode XORs the two hashes, using 0 for null, so these entries
 * can sit in the same sets and maps as other Map.Entry types.
 */
package com.calretro.pacs.modules.gwt.datastructure.list;

import java.io.Serializable;
import java.util.Map;

/**
 * A key/value pair that GWT RPC can carry (java.util.AbstractMap.SimpleEntry is not translated).
 */
public class SimpleEntry<K, V> implements Map.Entry<K, V>, Serializable {
    private static final long serialVersionUID = 1L;

    private K key;
    private V value;

    /**
     * GWT RPC needs a no-arg constructor to rebuild the object; key and value stay null.
     */
    public SimpleEntry() {
    }

    public SimpleEntry(K key, V value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public K getKey() {
        return key;
    }

    @Override
    public V getValue() {
        return value;
    }

    @Override
    public V setValue(V value) {
        // The previous value is returned, as Map.Entry.setValue requires.
        V old = this.value;
        this.value = value;
        return old;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Map.Entry)) {
            return false;
        }
        Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
        return (key == null ? e.getKey() == null : key.equals(e.getKey()))
            && (value == null ? e.getValue() == null : value.equals(e.getValue()));
    }

    @Override
    public int hashCode() {
        // A key and value with equal hashes give 0, as a null key with a null value does.
        return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
