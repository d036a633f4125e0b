/*
 * Action provider for the logs list that offers no toolbar actions: getAvailableActions returns a
 * new empty list on every call, and prependActions hands back the caller's list unchanged, so this
 * list gets no buttons and no extra leading fields.
 */
package com.calretro.pacs.common.actions;

import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class LogsListActionProvider extends ActionProvider {
    private static final String WORKLIST_BUTTON_COLID_VR = "ll";
    private static final String WORKLIST_BUTTON_TABLE = "TABLENAME_LOGSLIST_BUTTONS";

    @Override
    public String getVR() {
        return WORKLIST_BUTTON_COLID_VR;
    }

    @Override
    public String getVirtualTableInternalName() {
        return WORKLIST_BUTTON_TABLE;
    }

    @Override
    public List<ToolBar.ActionDescriptor> getAvailableActions(Session session,HttpServletRequest servletReq) {
        List<ToolBar.ActionDescriptor> actions = new ArrayList<ToolBar.ActionDescriptor>();

        return actions;
    }

    @Override
    public List<String> prependActions(ListType listType, List<String> fields) {
        // Returns the caller's own instance rather than a copy, unlike the group provider.
        return fields;
    }

}
