/*
 * Reprocesses a study by building a Reheat command from the action's preserve-cache, relative
 * priority and delete-mode settings and running it at Role.Registration. When the coldOnly flag is
 * set, a study whose preparing status is above COLD is logged and counted as OK without
 * reprocessing. Any exception during the check or the command gives FAIL.
 */
package com.calretro.pacs.app.broker.table.internals.action;

import com.calretro.pacs.entities.actions.ActionReheat;
import com.calretro.pacs.intracom.cmds.Reheat;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.RegistrationDBConnector;
import com.calretro.pacs.toolbox.ActionDbToolbox;

import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.types.enumeration.IMTypeps;
import mellevex.util.Helper;

import java.io.IOException;

public class DcReheat extends DcActionImpl<ActionReheat>
{

    public String getExtension()
    {
        return "reh";
    }

    @Override
    public RunResult runAction1(Session is, String study) throws IOException
    {
        logging(is, study);
        try {
            // The status and COLD are compared by their database values, so any status value
            // greater than COLD's value skips the study.
            if( action.getSpecPart().isColdOnly() ) {
                // The registration connector is closed by try-with-resources before the Reheat
                // command is built.
                try(RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {
                    int prepState = rdbc.sDB().getPreparingStatus(study).getDbValue();
                    if( prepState > IMTypeps.PsValue.COLD.getDbValue() ) {
                        Helper.INFOLOG("DcReheat.runAction1", "ReheatStudy in coldOnly skips study "+study+" already in state "+prepState);
                        StudyRepositoryWrapper.getLocation(Repository.CACHE, study);
                        return RunResult.OK;
                    }
                }
            }
            Reheat reprocess = new Reheat(study,
                    action.getSpecPart().isPreserveCache(),
                    action.getSpecPart().getRelPri(),
                    action.getSpecPart().getReheatDeleteMode());
            reprocess.runAt(Role.Registration);
        } catch( Exception e1 ) {
            Helper.EXCEPTIONLOG(e1);
            return RunResult.FAIL;
        }
        return RunResult.OK;
    }


    @Override
    public void setList(String user, String listid) throws EPException {
        // Uses the saved action, or else a new empty one owned by user with listid as its list
        // name.
        action = (ActionReheat) ActionDbToolbox.loadAction(actionType, user, listid) ;
        if (action==null)
        {
            action = createEmptyAction();
            action.getCommonPart().setListName(listid);
            action.getCommonPart().setListOwner(user);
        }
    }
    @Override
    protected ActionReheat createEmptyAction() {
        return new ActionReheat();
    }
    @Override
    protected ActionType createActionType() {
        return ActionType.REHEAT;
    }
}
