/*
 * A FlowPanel that also holds one column identifier string, which stays null until the setter
 * assigns it.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter;

import com.google.gwt.user.client.ui.FlowPanel;

public class FlowPanelWithColid extends FlowPanel{

    private String colId=null;

    public String getColId() {
        return colId;
    }

    public void setColId(String colId) {
        this.colId = colId;
    }

}
