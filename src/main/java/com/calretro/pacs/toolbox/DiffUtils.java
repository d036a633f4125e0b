package com.calretro.pacs.toolbox;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Differences between an old and a new collection or map, for change logs.
 */
public class DiffUtils {

    public static <T> DiffResult<T> Diff(Collection<T> oldCollection, Collection<T> newCollection) {
        Set<T> removed = new HashSet<T>(oldCollection);
        removed.removeAll(newCollection);

        Set<T> added = new HashSet<T>(newCollection);
        added.removeAll(oldCollection);

        return new DiffResult<>(removed, added);
    }

    /**
     * Changed holds, with their new value, the entries whose key is in both maps and whose value
     * differs.
     */
    public static <K, V> MapDiffResult<K, V> DiffMaps(Map<K, V> oldMap, Map<K, V> newMap) {
        Set<K> removed = new HashSet<K>(oldMap.keySet());
        removed.removeAll(newMap.keySet());

        Set<K> added = new HashSet<K>(newMap.keySet());
        added.removeAll(oldMap.keySet());

        Set<Map.Entry<K, V>> changed = newMap.entrySet().stream().filter(e -> !added.contains(e.getKey())).collect(Collectors.toSet());
        changed.removeAll(oldMap.entrySet());

        return new MapDiffResult<>(removed, added, changed);
    }
}
