/*
 * Gives the nuked-studies list a single delete button and ensures its column id leads the field
 * list. Both methods take that id from ColidEnum.NSDL.name(), so the button and the prepended
 * field use the same id; the table name comes from NukedStudiesTableEnum.
 */
package com.calretro.pacs.common.actions;

import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedStudiesTableEnum;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class NukedStudiesActionProvider extends ActionProvider {
    @Override
    public String getVR() {
        return "ns";
    }

    @Override
    public String getVirtualTableInternalName() {
        return NukedStudiesTableEnum.ACTION_TABLE.getTableName();
    }

    @Override
    public List<ToolBar.ActionDescriptor> getAvailableActions(Session session, HttpServletRequest request) {
        List<ToolBar.ActionDescriptor> actions = new ArrayList<ToolBar.ActionDescriptor>();
        // Uses the generic DELETE type, so its hover text is the EPSERV_LISTACTION_DELETE message.
        actions.add(new ToolBar.ActionDescriptor( ListActionFactory.get(ListAction.ActionType.DELETE) , ToolBar.ButtonMode.ALWAYS, ColidEnum.NSDL.name()));

        return actions;
    }

    @Override
    public List<String> prependActions(ListType listType, List<String> fields) {
        // Copies first; NSDL goes to index 0 only when absent, so [A, B] becomes [NSDL, A, B]
        // while [A, NSDL] comes back as an equal copy.
        ArrayList<String> newFields = new ArrayList<String>(fields);

        if (!newFields.contains(ColidEnum.NSDL.name())) {
            newFields.add(0, ColidEnum.NSDL.name() );
        }

        return newFields;
    }
}
