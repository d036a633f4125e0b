/*
 * Offers delete and edit actions for the document type list, with delete offered only to sessions
 * holding the Delete right. It puts both column ids ahead of the fields.
 */
package com.calretro.pacs.common.actions;

import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class DoctypeListActionProvider extends ActionProvider{
    private static final String BUTTON_COLID_VR = "do";
    private static final String BUTTON_TABLE = "TABLENAME_DOCTYPE_BUTTONS";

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

        // Delete depends on the right, while edit below is added for every session.
        if(session.getRights().hasRight(PacsRight.Delete)) {
            actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ListAction.ActionType.DELETE), ToolBar.ButtonMode.ALWAYS, "DODL"));
        }
        actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ListAction.ActionType.EDIT), ToolBar.ButtonMode.ALWAYS, "DOED"));

        return actions;
    }

    @Override
    public List<String> prependActions(ListType listType, List<String> fields) {
        // Copies the input so the caller's list is left as it was.
        ArrayList<String> newFields = new ArrayList<String>(fields);

        // Both inserts go to index 0, so edit ends up first: [X] gives [DODL, X] and then [DOED,
        // DODL, X]. The delete column is added without a rights check, since no session is
        // available here.
        if(!newFields.contains("DODL")) {
            newFields.add(0, "DODL");
        }
        if(!newFields.contains("DOED")) {
            newFields.add(0, "DOED");
        }

        return newFields;
    }
}
