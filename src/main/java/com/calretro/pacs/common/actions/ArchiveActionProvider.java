/*
 * Offers get and move actions for the archive list, both only to sessions holding the
 * ForwardExport right. It puts their column ids at the front of the field list.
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

public class ArchiveActionProvider  extends ActionProvider {

    @Override
    public String getVR(){
        return "qr";
    }
    @Override
    public String getVirtualTableInternalName() {
        return "TABLENAME_ARCHIVE_BUTTONS";
    }

    @Override
    public List<ToolBar.ActionDescriptor> getAvailableActions(Session session, HttpServletRequest request) {
        List<ToolBar.ActionDescriptor> actions = new ArrayList<ToolBar.ActionDescriptor>();

        // Both buttons use the same right check and the ALWAYS mode.
        if(session.getRights().hasRight(PacsRight.ForwardExport)){
            actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ListAction.ActionType.GET), ToolBar.ButtonMode.ALWAYS, "QRGT"));
        }
        if(session.getRights().hasRight(PacsRight.ForwardExport)){
            actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ListAction.ActionType.MOVE), ToolBar.ButtonMode.ALWAYS, "QRMV"));
        }

        return actions;
    }

    @Override
    public List<String> prependActions(ListType listType, List<String> fields) {

        // Copies the input so the caller's list is left untouched.
        ArrayList<String> newFields = new ArrayList<String>(fields);

        // Each insert goes to index 0, so the later one ends up first: [X] becomes [QRGT, X] and
        // then [QRMV, QRGT, X]. These columns are added regardless of rights, since no session is
        // passed in.
        if(!newFields.contains("QRGT")) {
            newFields.add(0, "QRGT");
        }
        if(!newFields.contains("QRMV")) {
            newFields.add(0, "QRMV");
        }

        return newFields;
    }
}
