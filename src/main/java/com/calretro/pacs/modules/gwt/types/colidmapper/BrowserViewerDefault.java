/*
 * Converts BrowserViewerDefaultValue to and from the one-letter codes b, v and d. In both
 * directions the fallback is Default: valueToString uses it for any case not listed, and
 * stringToValue uses it for null or any unknown string.
 */
package com.calretro.pacs.modules.gwt.types.colidmapper;

public class BrowserViewerDefault implements TypeConverter<BrowserViewerDefaultValue> {
    public static final String BROWSER = "b";
    public static final String VIEWER = "v";
    public static final String DEFAULT = "d";

    @Override
    public String valueToString(BrowserViewerDefaultValue value) {
        switch (value) {
        case Browser:
            return BROWSER;
        case Viewer:
            return VIEWER;
        case Default:
        default:
            return DEFAULT;
        }
    }

    @Override
    public BrowserViewerDefaultValue stringToValue(String value) {
        // Calling equals on the constant keeps a null input from throwing; null falls through to
        // Default.
        if (BROWSER.equals(value)) {
            return BrowserViewerDefaultValue.Browser;
        }
        if (VIEWER.equals(value)) {
            return BrowserViewerDefaultValue.Viewer;
        }
        return BrowserViewerDefaultValue.Default;
    }
}
