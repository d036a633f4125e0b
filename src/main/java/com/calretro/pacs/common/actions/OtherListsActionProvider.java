/*
 * Builds the toolbar for other-list views, where the buttons depend on the list type fixed at
 * construction. Every instance gets delete and rename, both tagged with the NOT_ADMIN_NO_GROUP
 * special behaviour; only the worklist type also gets view and compound buttons. prependActions
 * leaves the field list untouched.
 */
package com.calretro.pacs.common.actions;

import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class OtherListsActionProvider extends ActionProvider {
    private static final String OTHERLIST_BUTTON_COLID_VR = "ol";
    private static final String OTHERLIST_BUTTON_TABLE = "TABLENAME_OTHERLIST_BUTTONS";
    /**
     * Set once by the constructor and read by getAvailableActions; a null value would make the
     * equals call there throw NullPointerException.
     */
    private ListType listType;

    public OtherListsActionProvider(ListType listType)
    {
        this.listType=listType;
    }

    @Override
    public String getVR() {
        return OTHERLIST_BUTTON_COLID_VR;
    }

    @Override
    public String getVirtualTableInternalName() {
        return OTHERLIST_BUTTON_TABLE;
    }

    @Override
    public List<ToolBar.ActionDescriptor> getAvailableActions(Session session,HttpServletRequest servletReq) {
        List<ToolBar.ActionDescriptor> actions = new ArrayList<ToolBar.ActionDescriptor>();
        // TODO check what actions are available for the list depending on permissions
        actions.add(new ToolBar.ActionDescriptor( ListActionFactory.get(ListAction.ActionType.DELETE) , ToolBar.ButtonMode.ALWAYS, "OLDL", ToolBar.SpecBehav.NOT_ADMIN_NO_GROUP));
        actions.add(new ToolBar.ActionDescriptor( ListActionFactory.get(ListAction.ActionType.RENAME) , ToolBar.ButtonMode.SINGLE, "OLRN", ToolBar.SpecBehav.NOT_ADMIN_NO_GROUP));
        // Compares the stored type, not any argument, so the set of buttons does not depend on the
        // session or request.
        if(listType.equals(ListType.OTHERLISTS_WORKLIST))
        {
            actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ListAction.ActionType.VIEW_LIST), ToolBar.ButtonMode.SINGLE, "OLVW"));
            // COMPOUND is the only action in these providers that uses BATCH mode.
            actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ListAction.ActionType.COMPOUND), ToolBar.ButtonMode.BATCH, "OLCO"));
        }
        return actions;
    }

    @Override
    public List<String> prependActions(ListType listType, List<String> fields) {
        return fields;
    }
}
