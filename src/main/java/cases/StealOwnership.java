/*
 * Takes over ownership of a study from the device currently recorded as its owner, as a
 * schedulable net script. parseArguments puts the `-s` value into the "study" property, which
 * every other method reads. getPeer reads the "OwnerDevice" attribute from the study's storestate
 * record, and getResources and the alert text use it. runCommand does the takeover in a fixed
 * order: log in, take the local lock, lock and back up the storestate, mark it locally as owner,
 * then ask the old owner device to pass ownership, restoring the backup if that fails. Its return
 * codes (0 done or nothing to do, 1 failure, -1 no study) drive getWatsonMessage.
 */
package cases;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.exception.LockException;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.LoginServiceToolbox;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.call.singlestudy.OwnerMgmtCall;

import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.jsputil.StudyToolbox;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.util.DrWatson;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.IMLock;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class StealOwnership extends IMNetScript implements Collapsible {

    /**
     * Returns null when there is no study, or when the attribute is missing or holds the literal
     * "NULL". A failed load is only logged, and the attribute is still read.
     */
    protected String getPeer(Properties args) {
        String study = args.getProperty("study");
        if (study == null) {
            return null;
        }

        StoreState storestate = new StoreState(study);
        try {
            storestate.load();
        } catch (IMException imEx) {
            Helper.ERRORLOG("StealOwnership", "Error loading storestate.rec for " + study);
        }
        String peer = storestate.getAttribute("OwnerDevice");
        return (peer == null || "NULL".equals(peer)) ? null : peer;
    }

    /**
     * Only `-s <study>` is accepted. An unknown option, a GetOpt error or any throwable makes the
     * result false, but parsing still runs to the end. A null argv is rejected at once.
     */
    protected boolean parseArguments(String[] argv, Properties prpArgs) {
        if (argv == null) {
            return false;
        }

        boolean bReturn = true;
        try {
            GetOpt go = new GetOpt(argv, "s:");
            String opt = null;
            while (null != (opt = go.getNextOption())) {
                if ("s".equals(opt)) {
                    prpArgs.setProperty("study", go.getArgument());
                } else {
                    bReturn = false;
                }
            }

            if (0 != go.getError()) {
                bReturn = false;
            }
        } catch (Throwable th) {
            bReturn = false;
        }

        return bReturn;
    }

    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
        String study = prpArgs.getProperty("study");
        if (study == null) {
            return -1;
        }

        // Orders are skipped with success (0), so nothing is locked or changed for them.
        if (StudyToolbox.isOrder(study)) {
            Syslog.debugLog("StealOwnership", "Called for an order (" + study + "); ownership must not be stolen for orders");
            return 0;
        }

        StoreState storestate = new StoreState(study);
        try {
            storestate.load();
        } catch (IMException imEx) {
            Syslog.debugLog("StealOwnership", "Error loading storestate.rec for " + study);
            return 1;
        }

        // A study that is already owned here, or that has no recorded owner device, counts as done
        // and returns 0.
        if ("yes".equals(storestate.getAttribute("StudyOwner"))) {
            return 0; // he is the owner already
        }

        String ownerDevice = storestate.getAttribute("OwnerDevice");
        if (ownerDevice == null || "NULL".equals(ownerDevice)) {
            return 0;
        }

        UserManagerFacade um = (UserManagerFacade)Connector.getInstance().get(UserManagerFacade.Caller);
        Session session;
        try {
            // Logs in as "@system" to get the session that both the local study lock and the
            // remote call below need.
            Envelope envelope = LoginServiceToolbox.loginService(um, new CasesKeystoreParam(), "@system");
            session = um.sessionSignatureCheck(envelope);
        } catch (Exception e) {
            Helper.defaultCatch(new Exception("Login failed.", e));
            return 1;
        }

        IMLock localLock;
        try {
            // The counter makes each lock name distinct per run, for example "stealownership.42".
            // breakLock is called on this new lock before the storestate is touched.
            localLock = IMLock.createLocalStudyLock(session, study, "stealownership." + Helper.getCounter());
            localLock.breakLock();
        } catch (LockException e) {
            Helper.defaultCatch(new Exception("Failed to get local lock.", e));
            return 1;
        }

        // From here on, every exit path releases the storestate lock and then the local lock, in
        // that order, so a failure leaves neither held.
        try {
            if (!storestate.lock()) {
                Helper.ERRORLOG("StealOwnership", "Storestate file of " + study + " is locked");
                localLock.unlock();
                return 1;
            }
        } catch (Throwable th) {
            Helper.ERRORLOG("StealOwnership", "Storestate file of " + study + " could not be locked: "
                    + Helper.throwable2String(th));
            localLock.unlock();
            return 1;
        }

        try {
            // The backup is what restore() falls back to if the remote pass fails, so it must come
            // before modify.
            storestate.backup();
        } catch (IMException imEx) {
            Helper.ERRORLOG("StealOwnership", "Storestate file of " + study + " could not be backed up: "
                    + Helper.throwable2String(imEx));
            storestate.unlock();
            localLock.unlock();
            return 1;
        }

        // Marks the local record as owner, with the old owner device staged, before the remote
        // device is asked. The record therefore already shows the new state during the call.
        Vector<String> mod = new Vector<String>();
        mod.add("--setstaged");
        mod.add(ownerDevice);
        mod.add("--owner");
        mod.add("yes");
        try {
            storestate.modify(mod);
        } catch (IMException imEx) {
            Helper.ERRORLOG("StealOwnership", "Storestate file of " + study + " could not be modified: "
                    + Helper.throwable2String(imEx));
            storestate.unlock();
            localLock.unlock();
            return 1;
        }

        OwnerMgmtCall.Oper oper = OwnerMgmtCall.Oper.PASS_OWNERSHIP;
        Boolean result = null;
        try {
            // Asks the owner device to run PASS_OWNERSHIP for this study. Any listed exception is
            // only logged and leaves result null, which the check below treats as failure.
            result = (Boolean)RMISubstitute.invokeThere(RMISubstitute.createContext(session),
                    ownerDevice,
                    new OwnerMgmtCall(oper, study, context.toRmiSC()));
        } catch (ClassNotFoundException | IOException | RMIException | IMException e) {
            Helper.ERRORLOG("StealOwnership", "Invoking " + oper + "(" + oper.getLegacyName() + ") for " + study
                    + " at " + ownerDevice + " failed. Exception: " + Helper.throwable2String(e));
        }

        // Only a returned TRUE counts as success. A null or false result restores the backup,
        // unlocks both locks and returns 1.
        if (result != null && result) {
            Helper.INFOLOG("Ownership was stolen for study " + study + " from " + ownerDevice);
        } else {
            Helper.ERRORLOG("StealOwnership", "Stealing ownership for study " + study + " from " + ownerDevice
                    + " failed [" + result + "]");
            storestate.restore();
            storestate.unlock();
            localLock.unlock();
            return 1;
        }

        storestate.unlock();
        localLock.unlock();

        return 0;
    }

    @Override
    protected String getProperty(String property, Properties args) {
        // "1PST" resolves to the study id, or to "Unknown study" when none is set.
        if ("1PST".equals(property)) {
            return args.getProperty("study", "Unknown study");
        }
        return super.getProperty(property, args);
    }

    protected String getDisplayName(Properties args) {
        return "Steal study ownership from study owner";
    }

    protected List<String> getResources(Properties args) {
        String peer = getPeer(args);
        ArrayList<String> resources = new ArrayList<String>();
        // For example, peer "ws1" gives "System.NET.Devices:ws1.HTTP". With no known owner the
        // task uses "System".
        resources.add(peer == null ? "System" : "System.NET.Devices:" + peer + ".HTTP");

        return resources;
    }

    /**
     * The id and text can be overridden through "drWatsonId" and "drWatsonMessage". -1 gives a
     * FAILED report with a ".failed" id. A positive code reports only when retry is a multiple of
     * 10, with the retry number in the id. For example, code 1 at retry 20 for study S gives
     * "stealownership.S.20". Every other case returns null.
     */
    protected DrWatson getWatsonMessage(Properties args, int retry, int returnCode) {
        String study = args.getProperty("study");
        String id = args.getProperty("drWatsonId", "stealownership." + study);
        String message =
                args.getProperty("drWatsonMessage", "Ownership for " + study + " cannot be stolen from study owner device ["
                        + getPeer(args) + "]");
        if (returnCode == -1) {
            return new DrWatson(id + ".failed", 1, 0, "FAILED: " + message);
        } else if (returnCode > 0 && retry % 10 == 0) {
            return new DrWatson(id + "." + retry, 1, 0, "ERROR: " + message + " [Retry #" + retry + "]");
        } else {
            return null;
        }
    }

    protected String toPrintString(Properties args) {
        String study = args.getProperty("study");
        return "Steal ownership of study " + study + " from study owner device";
    }

    public TaskDuplicate getDuplicateID(Properties args) {
        String study = args.getProperty("study");
        // Tasks for the same study share the key "StealOwnership_<study>".
        return new TaskDuplicate("StealOwnership_" + study, 0);
    }
}
