/*
 * Outcome codes for a list change, parsed from text.
 */
package com.calretro.pacs.modules.gwt.types;

public enum ModifyListEnum {
    OK, EXISTS, NO_RIGHT, NO_RIGHT_TO_HIDDEN, INVALID_CHARACTERS, NOT_FOUND, COMPOUND_WRONG_OWNER, COMPOUND_SAME_NAME, ERROR;

    public static ModifyListEnum getValue(String stringValue) {
        try {
            // Upper-casing lets "exists" match EXISTS; a null or unknown string throws, and the
            // catch turns that into ERROR.
            return ModifyListEnum.valueOf(stringValue.toUpperCase());
        } catch (Throwable t) {
            return ModifyListEnum.ERROR;
        }
    }
}
