/*
 * Declares the task list toolbar: four buttons, all in ALWAYS mode, returned for any session, and
 * a prependActions that puts FLOP, FLRE and FLDL in front of the caller's fields. The list is
 * copied before insertion, so the caller's list is not modified and ids already present are not
 * added twice.
 */
package com.calretro.pacs.common.actions;

import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class TaskListActionProvider extends ActionProvider {
    private static final String BUTTON_COLID_VR = "tl";
    private static final String BUTTON_TABLE = "TABLENAME_TASK_BUTTONS";

    @Override
    public String getVR() {
        return BUTTON_COLID_VR;
    }

    @Override
    public String getVirtualTableInternalName() {
        return BUTTON_TABLE;
    }

    @Override
    public List<ToolBar.ActionDescriptor> getAvailableActions(Session session,HttpServletRequest servletReq){
        List<ToolBar.ActionDescriptor> actions = new ArrayList<ToolBar.ActionDescriptor>();
        // TODO check what actions are available for the list depending on permissions, also check the ToolBox.evalEnabling

        actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ListAction.ActionType.DELETE),ToolBar.ButtonMode.ALWAYS,"TLDL"));
        actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ListAction.ActionType.SUSPEND),ToolBar.ButtonMode.ALWAYS,"TLSU"));
        actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ListAction.ActionType.SCHEDULE),ToolBar.ButtonMode.ALWAYS,"TLSC"));
        // CHANGERELPRI is the same type the media list requests, so both toolbars share its
        // TASKS_CHANGE_REL_PRI hover text.
        actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ListAction.ActionType.CHANGERELPRI),ToolBar.ButtonMode.ALWAYS,"TLCH"));

        return actions;
    }

    @Override
    public List<String> prependActions(ListType listType, List<String> fields) {
        // Each missing id goes to index 0, so the last one checked ends up first: [A] becomes
        // [FLOP, FLRE, FLDL, A], and an id already present keeps its spot, so [FLRE, A] becomes
        // [FLOP, FLDL, FLRE, A].
        ArrayList<String> newFields = new ArrayList<String>(fields);

        if (!newFields.contains("FLDL")) {
            newFields.add(0, "FLDL" );
        }
        if (!newFields.contains("FLRE")) {
            newFields.add(0, "FLRE" );
        }
        if (!newFields.contains("FLOP")) {
            newFields.add(0, "FLOP" );
        }

        return newFields;
    }
}
