package com.calretro.pacs.modules.gwt.descriptors.widgetdata.common;

import com.calretro.pacs.modules.gwt.descriptors.localization.LocalizableEnum;

/**
 * Units must be localizable and round-trip between enum constants and their configuration-file
 * string form.
 */
public interface Unit extends LocalizableEnum {

    /*
     * Generates internal representation for this enumerator
     * @return Enumerator in internal string form
     */
    public String toConfig ();

    /*
     * determines if configuration value matches enumerator
     * @param value - Enumerator in string form from configuration file
     * @return true if match is found
     */
    public boolean configMatches (String value);
}
