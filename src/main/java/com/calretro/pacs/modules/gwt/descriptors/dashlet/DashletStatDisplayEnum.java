/*
 * Chart styles for stat dashlets, NONE by default, with lowercase text forms and a numeric code.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

public enum DashletStatDisplayEnum {
    NONE,
    ROLL,
    COLUMN,
    PIE,
    TABLE;

    public static DashletStatDisplayEnum getDefault() {
        return NONE;
    }

    public String display() {
        String ret = super.toString().toLowerCase();
        ret.replaceAll("_", " ");
        return ret;
    }

    public String propertyValue() {
        return super.toString().toLowerCase();
    }

    public String toString() {
        return super.toString().toLowerCase();
    }

    /**
     * Codes do not follow declaration order: COLUMN is declared before PIE but maps to 2, while
     * PIE maps to 1, so ordinal() cannot replace this.
     */
    public int toInt() {
        switch (this) {
            case NONE:
                return -1;
            case ROLL:
                return 0;
            case PIE:
                return 1;
            case COLUMN:
                return 2;
            case TABLE:
                return 3;
        }
        // No declared constant reaches this line; it is needed because the compiler does not treat
        // the switch statement as exhaustive.
        return -1;
    }
}
