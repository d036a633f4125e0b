/*
 * Lists the web viewer kinds, each paired with a localization key. SERIESVIEW is the default, and
 * getDefaultValue returns its constant name, not its localization key.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

public enum WebViewerTypeEnum {

    SERIESVIEW("WEBVIEWER_TYPE_SERIESVIEW"),
    DIAGNOSTIC("WEBVIEWER_TYPE_DIAGNOSTIC");

    private String localizationKey;

    WebViewerTypeEnum(String localizationKey) {
        this.localizationKey = localizationKey;
    }

    public String getStringValue() {
        return name();
    }

    public String getLocalizationKey() {
        return localizationKey;
    }

    public static WebViewerTypeEnum getDefault() {
        return SERIESVIEW;
    }

    public static String getDefaultValue() {
        return getDefault().getStringValue();
    }

}
