/*
 * Describes the row actions each list type offers and derives table artifacts from them.
 * getTypeForList picks a concrete provider for a ListType. The provider reports its actions for a
 * session and request. getToolbar passes those actions on unchanged, while getColIdList turns them
 * into action column descriptors. prependActions places the provider's action column ids in front
 * of a list's field ids.
 */
package com.calretro.pacs.common.actions;

import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ColIdElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.filters.IMFilter;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public abstract class ActionProvider {
    /**
     * Several list types share one provider, and each OTHERLISTS_ type gets a provider that keeps
     * its list type. Types not listed here give null.
     */
    public static ActionProvider getTypeForList(ListType listType){
        switch (listType){
            case CORRECTIONS_EXPIRED:
            case CORRECTIONS_MORE:
                return new CorrectionsExpiredActionProvider();
            case FOLDERS:
                return new FolderListActionProvider();
            case GROUPORDERS:
                return new GroupOrdersActionProvider();
            case OTHERLISTS_WORKLIST:
            case OTHERLISTS_ARCHIVE:
            case OTHERLISTS_CORRECTIONS_EXPIRED:
            case OTHERLISTS_FOLDERS:
            case OTHERLISTS_GROUPORDERS:
            case OTHERLISTS_GROUPS:
            case OTHERLISTS_LOGS:
            case OTHERLISTS_MCS:
            case OTHERLISTS_NUKEDSTUDIES:
            case OTHERLISTS_USERS:
                return new OtherListsActionProvider(listType);
            case WORKLIST:
                return new WorklistActionProvider();
            case LOGS:
                return new LogsListActionProvider();
            case USERS:
                return new UserAccountsActionProvider();
            case GROUPS:
                return new GroupsActionProvider();
            case ARCHIVE:
                return new ArchiveActionProvider();
            case DOCTYPES:
                return new DoctypeListActionProvider();
            case TASKS:
                return new TaskListActionProvider();
            case MCS:
                return new McsActionProvider();
            case NUKEDSTUDIES:
                return new NukedStudiesActionProvider();
            default:
                return null;
        }
    }

    /**
     * Builds one column per action whose mode is neither BATCH nor HIDDEN, so batch-only and
     * hidden actions appear on the toolbar but not as row columns. Each column uses the action's
     * column id and message, this provider's VR code, and the default search mode for that id.
     */
    public List<ColIdElem> getColIdList(Session session, HttpServletRequest request) {
        List<ColIdElem> result = new ArrayList<ColIdElem>();
        for(ToolBar.ActionDescriptor action : getAvailableActions(session, request)){
            if(action.getMode() != ToolBar.ButtonMode.BATCH && action.getMode() != ToolBar.ButtonMode.HIDDEN) {
                result.add(new ColIdElem(action.getColId(), action.getDisplayMessage(),
                        getVR(), false,
                        new EPTypeShared(), IMFilter.getDefaultSearchMode(action.getColId())));
            }
        }

        return result;
    }

    public ToolBar getToolbar(Session session, HttpServletRequest request){
        ToolBar toolbar = new ToolBar();

        // Unlike getColIdList, the toolbar receives every action, including BATCH and HIDDEN ones.
        toolbar.setActions(getAvailableActions(session, request));

        return toolbar;
    }

    /**
     * Short code that each provider passes as the VR of its action columns.
     */
    public abstract String getVR();

    public abstract String getVirtualTableInternalName();

    public abstract List<ToolBar.ActionDescriptor> getAvailableActions(Session session, HttpServletRequest request);

    /**
     * Returns the field ids with action column ids in front. The implementations here skip ids
     * that are already present.
     */
    public abstract List<String> prependActions(ListType listType, List<String> fields);

    /**
     * The list type must be one that getTypeForList maps to a provider; for any other type it
     * gives null here.
     */
    public static List<String> prependActionsToFieldList(ListType listType, List<String> fields) {
        return getTypeForList(listType).prependActions(listType, fields);
    }
}
