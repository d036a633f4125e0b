/*
 * Adds, to DiffResult's removed and added key sets, the set of map entries whose values changed.
 * That set is stored as given and returned as is.
 */
package com.calretro.pacs.toolbox;

import java.util.Map;
import java.util.Set;

public class MapDiffResult<K,V> extends DiffResult<K> {
    protected Set<Map.Entry<K,V>> changed;

    public MapDiffResult(Set<K> removed, Set<K> added, Set<Map.Entry<K,V>> changed) {
        super(removed, added);
        this.changed = changed;
    }

    public Set<Map.Entry<K, V>> getChanged() {
        return changed;
    }
}
