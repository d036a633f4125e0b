package com.calretro.pacs.modules.gwt.session;

/**
 * Used as a configuration value, to define the start page uses when the application is first loaded
 */
public enum IStartPage
{
    SYSTEM("system"),
    /**
     * getValue returns the lower-case string used in configuration.
     */
    GROUP("group");     //configuration value

    private String value;
    IStartPage (String v) {
        value = v;
    }
    
    public String getValue() {
        return value;
    }
}
