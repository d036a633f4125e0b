/*
 * Supplies the media list toolbar: four fixed buttons, offered to every session without any rights
 * check, and one extra MCAP column appended to the column ids the base provider builds.
 * prependActions adds nothing to the field list.
 */
package com.calretro.pacs.common.actions;

import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ColIdElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.filters.IMFilter;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class McsActionProvider extends ActionProvider {
    @Override
    public String getVR() {
        return "mc";
    }

    @Override
    public String getVirtualTableInternalName() {
        return "TABLENAME_MCS_BUTTONS";
    }

    @Override
    public List<ToolBar.ActionDescriptor> getAvailableActions(Session session,HttpServletRequest servletReq) {
        List<ToolBar.ActionDescriptor> actions = new ArrayList<ToolBar.ActionDescriptor>();
        // Download and log run in SINGLE mode, delete and priority change in ALWAYS mode;
        // CHANGERELPRI is the same type the task list requests.
        actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ListAction.ActionType.MEDIA_DOWNLOAD) ,ToolBar.ButtonMode.SINGLE, "MCAW"));
        actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ListAction.ActionType.MEDIA_DELETE) ,ToolBar.ButtonMode.ALWAYS, "MCAD"));
        actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ListAction.ActionType.MEDIA_LOG)    ,ToolBar.ButtonMode.SINGLE, "MCAL"));
        actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ListAction.ActionType.CHANGERELPRI) ,ToolBar.ButtonMode.ALWAYS, "MCAE"));
        return actions;
    }

    @Override
    public List<String> prependActions(ListType listType, List<String> fields) {
        return fields;
    }

    @Override
    public List<ColIdElem> getColIdList(Session session, HttpServletRequest request) {
        // Takes the base list and appends MCAP at its end with this provider's VR and the default
        // search mode IMFilter gives for MCAP; the base result must accept add for this to work,
        // or the call throws.
        List<ColIdElem> result = super.getColIdList(session, request);
        result.add(new ColIdElem("MCAP", "", getVR(), false, new EPTypeShared(), IMFilter.getDefaultSearchMode("MCAP")));
        return result;
    }
}
