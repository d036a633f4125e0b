/*
 * Builds a styled menu entry whose label and click command both come from a ContextTypeBase bound
 * to one specific context menu.
 */
package com.calretro.pacs.modules.gwt.nyui.client.contextmenu;

import com.google.gwt.user.client.ui.MenuItem;

public class ContextMenuItem extends MenuItem{

    public <T extends ContextMenuBase> ContextMenuItem(ContextTypeBase<T> type, T contextMenuBase) {
        super(type.getLocalName(), false, type.getCommand(contextMenuBase));

        // stilus
        addStyleName("context-MenuItem");
    }
}
