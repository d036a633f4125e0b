/*
 * A three-way choice whose XML form is its code from BrowserViewerDefault, for example Viewer
 * gives "v".
 */
package com.calretro.pacs.modules.gwt.types.colidmapper;

public enum BrowserViewerDefaultValue implements Xmlizable {
    Browser, Viewer, Default;

    @Override
    public String getXmlValue() {
        return new BrowserViewerDefault().valueToString(this);
    }

}
