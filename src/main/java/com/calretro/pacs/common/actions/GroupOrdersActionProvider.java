/*
 * Offers group and ungroup actions for the group orders list without any rights check, and adds no
 * action columns to its fields.
 */
package com.calretro.pacs.common.actions;

import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class GroupOrdersActionProvider extends ActionProvider{
    private static final String BUTTON_COLID_VR = "gl";
    private static final String BUTTON_TABLE = "TABLENAME_GROUPORDERS_BUTTONS";

    @Override
    public String getVR() {
        return BUTTON_COLID_VR;
    }
    @Override
    public String getVirtualTableInternalName() {
        return BUTTON_TABLE;
    }

    @Override
    public List<ToolBar.ActionDescriptor> getAvailableActions(Session session, HttpServletRequest request) {
        List<ToolBar.ActionDescriptor> actions = new ArrayList<ToolBar.ActionDescriptor>();

        // GROUP is a BATCH action, so getColIdList leaves it out and only the toolbar shows it.
        // UNGROUP uses ALWAYS mode and also gets a column.
        actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ListAction.ActionType.GROUP), ToolBar.ButtonMode.BATCH, "GOGR"));
        actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ListAction.ActionType.UNGROUP), ToolBar.ButtonMode.ALWAYS, "GOUG"));

        return actions;
    }

    @Override
    public List<String> prependActions(ListType listType, List<String> fields) {
        // Returns the caller's own list rather than a copy, with no action ids added.
        return fields;
    }
}
