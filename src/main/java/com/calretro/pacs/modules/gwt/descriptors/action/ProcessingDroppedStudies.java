package com.calretro.pacs.modules.gwt.descriptors.action;

/**
 * What an action does with studies that drop off its list while it runs: process them first,
 * process them last, or leave them out. Stored by name.
 */
public enum ProcessingDroppedStudies {
    FIRST,
    LAST,
    REMOVE;

    /**
     * The value stored under this name; null for a null or unknown name.
     */
    public static ProcessingDroppedStudies convert(String name) {
        for (ProcessingDroppedStudies value : values()) {
            if (value.name().equals(name)) {
                return value;
            }
        }
        return null;
    }
}
