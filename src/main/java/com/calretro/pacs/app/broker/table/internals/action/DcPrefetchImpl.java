/*
 * Prefetch action type whose run does no work: initRun always reports OK, and runAction1 returns
 * OK for each study without touching it. setList loads the stored action for the owner and list,
 * or builds an empty one, and createActionType ties the class to ActionType.PREFETCH.
 */
package com.calretro.pacs.app.broker.table.internals.action;

import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.common.interfaces.action.DcPrefetch;
import com.calretro.pacs.entities.actions.ActionPrefetch;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ActionDbToolbox;

import java.io.IOException;

public class DcPrefetchImpl extends DcActionImpl<ActionPrefetch> implements DcPrefetch {
    /**
     * Returns the extension of this action type.
     *
     * @return action type extension
     */
    @Override
    public String getExtension() {
        return "prf";
    }

    /**
     * initialize the whole run of dc process
     */
    @Override
    public DcAction.InitStatus initRun(Session session) throws Exception {
        return DcAction.InitStatus.OK;
    }

    /**
     * Run actions for single study; currently does nothing.
     */
    @Override
    public RunResult runAction1(Session session, String study) throws IOException {
        // The session and study are not used; nothing is fetched or logged for the study.
        return RunResult.OK;
    }

    @Override
    public void setList(String user, String listid) throws EPException {
        this.action = ActionDbToolbox.loadAction(actionType, user, listid);
        // When nothing is stored, the empty action still carries the list name and owner, so the
        // owner and list name stay available to the rest of the action.
        if (this.action == null) {
            this.action = createEmptyAction();
            this.action.getCommonPart().setListName(listid);
            this.action.getCommonPart().setListOwner(user);
        }
    }

    @Override
    protected ActionPrefetch createEmptyAction() {
        return new ActionPrefetch();
    }

    @Override
    protected ActionType createActionType() {
        return ActionType.PREFETCH;
    }
}
