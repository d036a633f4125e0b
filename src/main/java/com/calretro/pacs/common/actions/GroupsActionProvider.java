/*
 * Declares the toolbar actions for the group list and the column ids they use. getAvailableActions
 * builds descriptors through ListActionFactory, gated on the session's rights, while
 * prependActions makes sure the same five ids (UAPC, GRCP, GRED, GRME and GRDL) sit in front of a
 * caller's field list.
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

public class GroupsActionProvider extends ActionProvider {
    @Override
    public String getVR() {
        return "rl";
    }

    @Override
    public String getVirtualTableInternalName() {
        return "MELVILOR_USERS_GROUPLIST";
    }

    @Override
    public List<ToolBar.ActionDescriptor> getAvailableActions(Session session, HttpServletRequest request) {
        List<ToolBar.ActionDescriptor> actions = new ArrayList<>();
        // Profile copy is offered only to Admin or Support holders; with neither right the
        // returned list is empty, not null.
        if (session.getRights().hasAnyOf(PacsRight.Admin , PacsRight.Support)) {
            actions.add(new ToolBar.ActionDescriptor( ListActionFactory.get(ListAction.ActionType.PROFILE_COPY) ,ToolBar.ButtonMode.SINGLE,"UAPC"));
        }

        if (session.getRights().hasRight(PacsRight.Admin) || session.getRights().hasRight(PacsRight.Support)) {
            actions.add(new ToolBar.ActionDescriptor( ListActionFactory.get(ListAction.ActionType.DELETE) , ToolBar.ButtonMode.SINGLE, "GRDL"));
            // Edit is the only group action in ALWAYS mode; the other four are SINGLE.
            actions.add(new ToolBar.ActionDescriptor( ListActionFactory.get(ListAction.ActionType.EDIT)   , ToolBar.ButtonMode.ALWAYS, "GRED"));
            actions.add(new ToolBar.ActionDescriptor( ListActionFactory.get(ListAction.ActionType.COPY)   , ToolBar.ButtonMode.SINGLE, "GRCP"));
            actions.add(new ToolBar.ActionDescriptor( ListActionFactory.get(ListAction.ActionType.MEMBER_EDIT) , ToolBar.ButtonMode.SINGLE, "GRME"));
        }

        return actions;
    }

    @Override
    public List<String> prependActions(ListType listType, List<String> fields) {
        // Works on a copy so the caller's list is left as is. Each missing id is inserted at index
        // 0, so later checks land in front of earlier ones: for fields [X, GRED] the result is
        // [UAPC, GRCP, GRME, GRDL, X, GRED], and an id already present anywhere keeps its place
        // and is not duplicated.
        ArrayList<String> newFields = new ArrayList<String>(fields);

        if (!newFields.contains("GRDL")) {
            newFields.add(0, "GRDL" );
        }

        if (!newFields.contains("GRME")) {
            newFields.add(0, "GRME" );
        }

        if (!newFields.contains("GRED")) {
            newFields.add(0, "GRED" );
        }

        if (!newFields.contains("GRCP")) {
            newFields.add(0, "GRCP" );
        }

        if (!newFields.contains("UAPC")) {
            newFields.add(0, "UAPC" );
        }

        return newFields;
    }
}
