/*
 * Offers merge and delete actions, each in SINGLE mode and without a rights check, for the
 * corrections lists. It puts their column ids ahead of the fields.
 */
package com.calretro.pacs.common.actions;

import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class CorrectionsExpiredActionProvider extends ActionProvider{

    private static final String BUTTON_COLID_VR = "ce";
    private static final String BUTTON_TABLE = "TABLENAME_CORRECTION_EXPIRED_BUTTONS";

    @Override
    public String getVR(){
        return BUTTON_COLID_VR;
    }
    @Override
    public String getVirtualTableInternalName() {
        return BUTTON_TABLE;
    }

    @Override
    public List<ToolBar.ActionDescriptor> getAvailableActions(Session session, HttpServletRequest request) {
        List<ToolBar.ActionDescriptor> actions = new ArrayList<ToolBar.ActionDescriptor>();

        // Both actions are added for every session, unlike providers that check a right.
        actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ListAction.ActionType.MERGE), ToolBar.ButtonMode.SINGLE, "CRME"));
        actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ListAction.ActionType.DELETE), ToolBar.ButtonMode.SINGLE, "CRDL"));

        return actions;
    }

    @Override
    public List<String> prependActions(ListType listType, List<String> fields) {
        // Copies the input so the caller's list keeps its order.
        ArrayList<String> newFields = new ArrayList<String>(fields);

        // CORRECTIONS_MORE gets only the merge column; every other list type gets merge followed
        // by delete.
        if(ListType.CORRECTIONS_MORE.equals(listType)){
            if(!newFields.contains("CRME")) {
                newFields.add(0, "CRME");
            }
        }else {
            if (!newFields.contains("CRME")) {
                newFields.add(0, "CRME");
            }
            if (!newFields.contains("CRDL")) {
                // Delete goes to index 1, just after merge: [X] gives [CRME, X] and then [CRME,
                // CRDL, X]. If CRME was already present elsewhere, [X, CRME] gives [X, CRDL,
                // CRME].
                newFields.add(1, "CRDL");
            }
        }

        return newFields;
    }
}
