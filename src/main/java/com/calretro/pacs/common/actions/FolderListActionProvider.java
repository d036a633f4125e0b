/*
 * Offers delete, rename and open actions for the folder list and puts their column ids ahead of
 * the fields. Delete needs the Delete right and uses ALWAYS mode, while rename and open use SINGLE
 * mode for every session.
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

public class FolderListActionProvider extends ActionProvider{

    private static final String BUTTON_COLID_VR = "fl";
    private static final String BUTTON_TABLE = "TABLENAME_FOLDERLIST_BUTTONS";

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

        // Only sessions with the Delete right get the delete button; the other two are always
        // offered.
        if(session.getRights().hasRight(PacsRight.Delete)) {
            actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ListAction.ActionType.DELETE), ToolBar.ButtonMode.ALWAYS, "FLDL"));
        }
        actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ListAction.ActionType.RENAME), ToolBar.ButtonMode.SINGLE, "FLRE"));
        actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ListAction.ActionType.OPEN_FOLDER), ToolBar.ButtonMode.SINGLE, "FLOP"));

        return actions;
    }

    @Override
    public List<String> prependActions(ListType listType, List<String> fields) {
        // Copies the input so the caller's list stays unchanged.
        ArrayList<String> newFields = new ArrayList<String>(fields);

        // Each id goes to index 0, so the last one inserted leads: [X] becomes [FLDL, X], then
        // [FLRE, FLDL, X], then [FLOP, FLRE, FLDL, X]. Ids that are already present keep their
        // place.
        if(!newFields.contains("FLDL")) {
            newFields.add(0, "FLDL");
        }
        if(!newFields.contains("FLRE")) {
            newFields.add(0, "FLRE");
        }
        if(!newFields.contains("FLOP")) {
            newFields.add(0, "FLOP");
        }

        return newFields;
    }
}
