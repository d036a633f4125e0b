/*
 * Extends DiffResult with the map entries whose key is in both maps but whose value changed, as
 * DiffUtils.DiffMaps fills it.
 */
package com.calretro.pacs.services.usermanager.service.internal;

import java.util.Map;
import java.util.Set;

public class MapDiffResult<K, V> extends DiffResult<K> {
    protected Set<Map.Entry<K, V>> changed;

    public MapDiffResult(Set<K> removed, Set<K> added, Set<Map.Entry<K, V>> changed) {
        super(removed, added);
        this.changed = changed;
    }

    public Set<Map.Entry<K, V>> getChanged() {
        return changed;
    }

}
