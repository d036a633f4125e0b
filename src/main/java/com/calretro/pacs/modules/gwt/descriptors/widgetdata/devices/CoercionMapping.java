package com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices;

/**
 * Built-in coercion mappings, each tied to the mapping id string it is configured under.
 */
public enum  CoercionMapping {

    //default mapping names
    Trailing("post"),
    Preceding("pre"),
    PrecedingViewer("viewer"),
    TrailingViewer("postviewer"),
    TrailingOut("outpost", "OutTrailing"),
    PrecedingOut("outpre", "OutPreceding"),
    /**
     * The viewer mapping under its shorter name, and the default coercion rules of media
     * creation.
     */
    Viewer("viewer"),
    Media("media"),
    /**
     * User-defined coercion, as opposed to the default mapping names above.
     */
    User("usercoercion");

    private String mapID;
    private String display;

    CoercionMapping (String mapID) {
        this.mapID = mapID;
        this.display = name();
    }

    CoercionMapping (String mapID, String display) {
        this.mapID = mapID;
        this.display = display;
    }

    public String getMapID() {
        return this.mapID;
    }

    /**
     * The label the global mapping file is written under.
     */
    public String getDisplay() {
        return this.display;
    }

}
