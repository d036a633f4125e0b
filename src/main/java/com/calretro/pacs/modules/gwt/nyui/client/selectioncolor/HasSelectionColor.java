package com.calretro.pacs.modules.gwt.nyui.client.selectioncolor;

import com.google.gwt.canvas.dom.client.CssColor;

/**
 * The HasSelectionColor interface is any class that can be represented by a selection color. It
 * provides one method — getColor — that returns a CssColor object. 
 */
public interface HasSelectionColor {

    /**
     * Get the selection color this object represents
     */
    CssColor getColor();
}
