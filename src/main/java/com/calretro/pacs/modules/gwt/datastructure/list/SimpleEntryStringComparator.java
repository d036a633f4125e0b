/*
 * A null entry counts the same as an entry with a null value, and two such entries compare as 0.
 */
package com.calretro.pacs.modules.gwt.datastructure.list;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders string entries by value, ignoring case; null entries and null values sort first.
 */
public class SimpleEntryStringComparator implements Comparator<SimpleEntry<String, String>>, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public int compare(SimpleEntry<String, String> left, SimpleEntry<String, String> right) {
        if (null == left || null == left.getValue()) {
            // -1 only when the right side has a value; both missing gives 0.
            return null != right && null != right.getValue() ? -1 : 0;
        }
        if (null == right || null == right.getValue()) {
            return 1;
        }
        // "abc" and "ABC" compare as 0.
        return left.getValue().compareToIgnoreCase(right.getValue());
    }
}
