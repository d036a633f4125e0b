/*
 * Computes set differences between two collections, and between two maps by key and by value, and
 * returns them as DiffResult or MapDiffResult holders; all comparisons rely on equals and
 * hashCode.
 */
package com.calretro.pacs.services.usermanager.service.internal;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class DiffUtils {

    public static <T> DiffResult<T> Diff(Collection<T> oldCollection, Collection<T> newCollection) {
        // Working on sets collapses duplicates, so old {a,a,b} and new {b,c} give removed {a} and
        // added {c}.
        Set<T> removed = new HashSet<T>(oldCollection);
        removed.removeAll(newCollection);

        Set<T> added = new HashSet<T>(newCollection);
        added.removeAll(oldCollection);

        return new DiffResult<>(removed, added);
    }

    public static <K, V> MapDiffResult<K, V> DiffMaps(Map<K, V> oldMap, Map<K, V> newMap) {
        Set<K> removed = new HashSet<K>(oldMap.keySet());
        removed.removeAll(newMap.keySet());

        Set<K> added = new HashSet<K>(newMap.keySet());
        added.removeAll(oldMap.keySet());

        // Entries compare by key and value, so old {a=1,b=2} and new {b=3,c=4} yield changed
        // {b=3}, while c appears only in added.
        Set<Map.Entry<K, V>> changed = newMap.entrySet().stream().filter(e -> !added.contains(e.getKey())).collect(Collectors.toSet());
        changed.removeAll(oldMap.entrySet());

        return new MapDiffResult<>(removed, added, changed);
    }


}
