package com.calretro.pacs.modules.gwt.session;

/**
 * Map between the abstract viewer configuration into something that makes sense to the different widgets
 * <p>
 *     The abstract values are system, group and latest.
 * </p>
 * 
 * @see com.calretro.pacs.modules.gwt.session.user.User
 */
public enum IViewerVer
{
    /**
     * Values carry a leading underscore so they can be appended to widget names.
     */
    SYSTEM("_system"),
    GROUP("_group"),
    LATEST("_latest");
    
    private String value;
    IViewerVer (String v) {
        value = v;
    }
    
    public String getValue() {
        return value;
    }
    
    /**
     * The default is LATEST, i.e. "_latest".
     */
    public static String getDefaultValue() {
        return LATEST.getValue();
    }
}
