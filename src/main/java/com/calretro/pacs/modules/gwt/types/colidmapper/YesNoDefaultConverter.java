/*
 * Converts YesNoDefaultValue to and from "yes", "no" and "def". In both directions the fallback is
 * Default: valueToString uses it for any case not listed, and stringToValue uses it for null or
 * any unknown string.
 */
package com.calretro.pacs.modules.gwt.types.colidmapper;

public class YesNoDefaultConverter implements TypeConverter<YesNoDefaultValue> {
    public static final String YES = "yes";
    public static final String NO = "no";
    public static final String DEFAULT = "def";

    @Override
    public String valueToString(YesNoDefaultValue value) {
        switch (value) {
        case Yes:
            return YES;
        case No:
            return NO;
        case Default:
        default:
            return DEFAULT;
        }
    }

    @Override
    public YesNoDefaultValue stringToValue(String value) {
        // Calling equals on the constant makes null safe, and the match is case-sensitive, so
        // "Yes" maps to Default.
        if (YES.equals(value)) {
            return YesNoDefaultValue.Yes;
        }
        if (NO.equals(value)) {
            return YesNoDefaultValue.No;
        }
        return YesNoDefaultValue.Default;
    }
}
