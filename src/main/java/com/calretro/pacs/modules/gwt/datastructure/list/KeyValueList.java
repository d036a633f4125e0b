/*
 * Ordered list of key/value entries that keeps insertion order and duplicate keys, with key lookup
 * done by a linear scan. Every operation goes to one backing ArrayList. getItems exposes that list
 * and setItems replaces it, so changes made through either reference are seen on both sides.
 */
package com.calretro.pacs.modules.gwt.datastructure.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class KeyValueList<K, V> implements Serializable, Iterable<SimpleEntry<K, V>> {
    private static final long serialVersionUID = 1L;
    
    private List<SimpleEntry<K, V>> list = new ArrayList<SimpleEntry<K, V>>();

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<SimpleEntry<K, V>> getItems() {
        return list;
    }
    
    /**
     * Builds a new list of the values in entry order.
     */
    public List<V> getValues() {
        List<V> values = new ArrayList<V>();
        for (SimpleEntry<K, V> entry : list) {
            values.add(entry.getValue());
        }
        return values;
    }

    public void setItems(List<SimpleEntry<K, V>> list) {
        this.list = list;
    }

    /**
     * pos must lie between 0 and size inclusive, or the list throws IndexOutOfBoundsException.
     */
    public void add(int pos, K key, V value) {
        list.add(pos, new SimpleEntry<K, V>(key, value));
    }
    
    public void add(K key, V value) {
        list.add(new SimpleEntry<K, V>(key, value));
    }
    
    public void addall(List<SimpleEntry<K, V>> list2) {
        list.addAll(list2);
    }
    
    @Override
    public Iterator<SimpleEntry<K, V>> iterator() {
        return list.iterator();
    }
    
    /**
     * Returns the value of the first entry whose key equals the argument. A null result means
     * either that no entry matched or that the matching entry holds a null value.
     */
    public V get(K key) {
        for (SimpleEntry<K, V> entry : list) {
            if (entry.getKey().equals(key)) {
                return entry.getValue();
            }
        }
        return null;
    }   
    
    public SimpleEntry<K, V> getEntryForKey(K key) {
        for (SimpleEntry<K, V> entry : list) {
            if (entry.getKey().equals(key)) {
                return entry;
            }
        }
        return null;
    }
    
    public boolean isEmpty() {
        return list.isEmpty();
    }

    /**
     * Removes only the first entry with this key; later entries with the same key stay in the
     * list.
     */
    public void remove(K key) {
        SimpleEntry<K, V> item = getEntryForKey(key);
        if (null != item) {
            list.remove(item);
        }
    }
    
    public void clear() {
    	list.clear();
    }

    public int size() {
        return list.size();
    }

    public SimpleEntry<K, V> getEntry(int i) {
        return list.get(i);
    }
    
    public int indexOf(SimpleEntry<K, V> item) {
        return list.indexOf(item);
    }
    
    /**
     * Sorts in place. SimpleEntryComparator can be passed here to order String keys without regard
     * to case.
     */
    public void sort(Comparator<? super SimpleEntry<K, V>> comparator){
    	list.sort(comparator);
    }
}
