/*
 * Orders entries by String key without regard to case, and places null entries and entries with
 * null keys before all others.
 */
package com.calretro.pacs.modules.gwt.datastructure.list;

import java.io.Serializable;
import java.util.Comparator;

public class SimpleEntryComparator<T> implements Comparator<SimpleEntry<String, T>>, Serializable {

    private static final long serialVersionUID = 1L;
    
    @Override
    public int compare(SimpleEntry<String, T> left, SimpleEntry<String, T> right) {
        if (null == left || null == left.getKey()) {
            // A null left entry ties with another null and otherwise sorts first: (null, "a")
            // gives -1, and (null, null) gives 0.
            return null != right && null != right.getKey() ? -1 : 0;
        }
        if (null == right || null == right.getKey()) {
            return 1;
        }
        return left.getKey().compareToIgnoreCase(right.getKey());   
    }
}
