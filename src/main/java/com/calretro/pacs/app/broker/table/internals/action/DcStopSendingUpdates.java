/*
 * Removes forward devices from studies so that they stop receiving updates. initRun must run
 * first: it intersects the targets configured in the action with the list owner's forward targets
 * and stores the result in m_forwardTargets. It returns SKIP when nothing is left. runAction1 then
 * asks StoreState to remove each of those devices from the study and writes one operation log
 * entry per device.
 */
package com.calretro.pacs.app.broker.table.internals.action;

import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.entities.actions.ActionStopSendingUpdates;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.services.settings.service.toolbox.DevicesToolbox;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ActionDbToolbox;

import mellevex.exception.IMException;
import mellevex.util.Helper;
import mellevex.util.OperLogEntry;
import mellevex.util.StoreState;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Set;
import java.util.Vector;

public class DcStopSendingUpdates extends DcActionImpl<ActionStopSendingUpdates>
{
    /**
     * Action name written into every operation log entry of this action.
     */
    public static String LOG_ACTION="stop_send_update";

    Vector<String> m_devices;
    Collection<String> m_forwardTargets;

    @Override
    public String getExtension() {
        return "ssu";
    }


    @Override
    public DcAction.InitStatus initRun(Session session) throws Exception, IOException {
        Set <String> targets = DcForwardImpl.str2set(action.getSpecPart().getTargets());
        m_infolog.syslog(6, action.getListOwner() + "/" +
                    action.getListName() + "/" + getName() + " configured targets: " + targets.toString());
        // Reset first so that, if the lookup below throws, the field stays null and runAction1
        // returns FAIL.
        m_forwardTargets = null;
        try {
            m_forwardTargets = DevicesToolbox.getForwardTargets(action.getListOwner());
        }
        catch(SQLException sqlEx) {
        	Helper.defaultCatch(sqlEx);
            // A database failure is logged and rethrown as an unchecked exception, so initRun
            // fails instead of returning a status.
            throw new RuntimeException(
                "Collecting target devices failed", sqlEx);
        }
        // For example, configured targets "A" and "B" with owner forward targets "B" and "C" leave
        // only "B"; with no overlap the run is skipped.
        m_forwardTargets.retainAll(targets);
        m_infolog.syslog(6, action.getListOwner() + "/" +
                    action.getListName() + "/" + getName() + " actual targets: " + m_forwardTargets.toString());
        return m_forwardTargets.isEmpty() ? DcAction.InitStatus.SKIP : DcAction.InitStatus.OK;
    }

    /**
     * Run actions for single study with given list of studies.
     */
     @Override
     public RunResult runAction1(Session session, String study) throws IOException {

         logging(session, study);

        // Null means initRun did not set the targets, so the study fails without any change.
        if (m_forwardTargets == null) return RunResult.FAIL;

        StoreState storestate = new StoreState(study);
        storestate.setMode(1);

        m_infolog.syslog(6, "Stop sending updates for "
            + study + " to " + Helper.toString(m_forwardTargets));

        // prepare arguments
        Vector<String> mod = new Vector<String>(2 * m_forwardTargets.size());
        // Each device adds a pair of arguments, so devices "B" and "C" give "--removedevice B
        // --removedevice C" in a single modify call.
        for(String device : m_forwardTargets ) {
            mod.add("--removedevice");
            mod.add(device);
        }

        boolean result = false;
        try {
            // An IMException is logged and leaves result false, which then counts as a failure for
            // every device.
            result = storestate.modify(mod);
        }
        catch(IMException e) {
            m_infolog.syslog(3, "Removing forward devices for "
                + study + " failed: " + Helper.throwable2String(e));
        }
    	OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.STUDY,LOG_ACTION);
    	logEntry.setBasicStudyFields(session, study);
        logEntry.setField(OperLogEntry.FIELD.USER, session.getUser().getUserId());

        // One log entry is reused for all devices: HOST changes per device, and MESSAGE is set
        // only on failure, overwritten each time. Entries are logged at level 6 on success and
        // level 3 on failure.
        for(String device : m_forwardTargets ){
            if (!result)
            	logEntry.setField(OperLogEntry.FIELD.MESSAGE, "stopping sending updates to " + device + " failed");
            logEntry.setField(OperLogEntry.FIELD.HOST, device);
            logEntry.log(session, "StudyForwarder", 0, result ? 6 : 3);
        }
        return result ? RunResult.OK : RunResult.FAIL;
     }

    @Override
    public void setList(String user, String listid) throws com.calretro.pacs.modules.gwt.exception.EPException {
        this.action = ActionDbToolbox.loadAction(actionType, user, listid);
        // When no action is stored, an empty one carrying the list name and owner is used, so
        // initRun reads empty configured targets.
        if (this.action == null) {
            this.action = createEmptyAction();
            this.action.getCommonPart().setListName(listid);
            this.action.getCommonPart().setListOwner(user);
        }
    }

    @Override
    protected ActionStopSendingUpdates createEmptyAction() {
        return new ActionStopSendingUpdates();
    }

    @Override
    protected ActionType createActionType() {
        return ActionType.STOP_SENDING_UPDATES;
    }
}
