/*
 * Retrieve action type: for each study on the list, runAction1 logs the study and asks
 * PriorToolbox which prior result applies for auto-retrieve. It passes that result to doRetrieve
 * together with the action's forceLocal setting. The RunResult from doRetrieve is returned
 * unchanged, so that result alone decides the study's outcome.
 */
package com.calretro.pacs.app.broker.table.internals.action;

import com.calretro.pacs.app.broker.table.internals.lists.ListDescriptorImpl;
import com.calretro.pacs.entities.actions.ActionRetrieve;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ActionDbToolbox;

import mellevex.jsputil.PriorToolbox;
import mellevex.taskd.IMScriptContext;

import java.io.IOException;

public class DcRetrieve extends DcActionImpl<ActionRetrieve> {
    @Override
    public String getExtension() {
        return "ret";
    }

    @Override
    public RunResult runAction1(Session session, String study) throws IOException {
        logging(session, study);
        // A new IMScriptContext and ListDescriptorImpl are built for every study, so this class
        // passes nothing from one study's call to the next.
        RunResult result = PriorToolbox.doRetrieve(session,
                new IMScriptContext(),
                study,
                PriorToolbox.getPriorResultForAutoRetrieve(session, new ListDescriptorImpl(), study),
                action.getSpecPart().isForceLocal());
        return result;
    }


    @Override
    public void setList(String user, String listid) throws EPException {
        this.action = ActionDbToolbox.loadAction(actionType, user, listid);
        // When nothing is stored for this owner and list, an empty ActionRetrieve carrying the
        // list name and owner is used instead.
        if (this.action == null) {
            this.action = createEmptyAction();
            this.action.getCommonPart().setListName(listid);
            this.action.getCommonPart().setListOwner(user);
        }
    }

    @Override
    protected ActionRetrieve createEmptyAction() {
        return new ActionRetrieve();
    }

    @Override
    protected ActionType createActionType() {
        return ActionType.RETRIEVE;
    }

}
