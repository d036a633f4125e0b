package com.calretro.pacs.modules.gwt.descriptors.dashlet;

/**
 * What a statistics dashlet shows. The property value is the lowercase name, e.g. "disc_space",
 * and valueOf(value.toUpperCase()) reads it back.
 */
public enum DashletStatTypeEnum {
    USERS,
    CPU_USAGE,
    MEMORY_USAGE,
    DISC_SPACE,
    SERVER_STATUS,
    TASKS_INFO,
    OBJECTS_PER_HOUR,
    TEST,
    NONE;

    public static DashletStatTypeEnum getDefault() {
        return USERS;
    }

    public String display() {
        return super.toString().toLowerCase().replace('_', ' ');
    }

    public String propertyValue() {
        return super.toString().toLowerCase();
    }

    public String toString() {
        return super.toString().toLowerCase();
    }
}
