/*
 * Lists the three webviewer dynamic help modes. Each mode pairs a numeric string id with the
 * message key for its label. getValidId turns stored values, including old booleans, into one of
 * those ids.
 */
package com.calretro.pacs.preferences;

public enum WebViewerDynamicHelp {
    HIDE("0", "EPVWEB_SETTINGS_HIDE_ALL_HELP"), HELP_ONLY("1", "EPVWEB_SETTINGS_CONTEXT_HELP_ONLY"), HELP_AND_PANEL("2",
            "EPVWEB_SETTINGS_CONTEXT_HELP_AND_PANELS");

    private String id;
    private String localizedMessageId;

    private WebViewerDynamicHelp(String id, String localizedMessageId) {
        this.id = id;
        this.localizedMessageId = localizedMessageId;
    }

    public static WebViewerDynamicHelp getDefaultValue() {
        return HELP_AND_PANEL;
    }

    public static String getDefaultId() {
        return getDefaultValue().getId();
    }

    /**
     * Maps "true" to "2" and "false" to "0". A number from 0 to 2 is returned unchanged as
     * written, so "01" stays "01". Any other input, such as "5", "-1", "abc" or " 1", gives the
     * default "2". A null input returns null.
     */
    public static String getValidId(String value) {

        if (value == null) {
            return null;
        }

        if ("true".equals(value)) {
            return HELP_AND_PANEL.getId();
        } else if ("false".equals(value)) {
            return HIDE.getId();
        }

        try { // true and false are handled - only numbers are valid
            int intValue = Integer.parseInt(value);

            // This range check assumes the ids are 0, 1 and 2 in declaration order, so it bounds
            // the value by the number of constants.
            if (intValue >= WebViewerDynamicHelp.values().length || intValue < 0) {
                return getDefaultId();
            }

        } catch (NumberFormatException e) {
            return getDefaultId();
        }

        return value;
    }

    public String getId() {
        return this.id;
    }

    public String getLocalizedMessageId() {
        return this.localizedMessageId;
    }

}
