package com.calretro.pacs.toolbox;

import java.util.Set;

/**
 * The keys or elements that went away (removed) and those that came (added) between an old and a
 * new collection; see DiffUtils.
 */
public class DiffResult<T> {
    protected Set<T> removed;
    protected Set<T> added;

    public DiffResult(Set<T> removed, Set<T> added) {
        this.removed = removed;
        this.added = added;
    }

    public Set<T> getRemoved() {
        return removed;
    }

    public Set<T> getAdded() {
        return added;
    }
}
