package mellevex.archive;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.call.AbstractSimpleCall;
import com.calretro.rmisubstitute.call.ArchiveGetCall;
import com.calretro.rmisubstitute.param.archive.ForceMode;
import com.calretro.rmisubstitute.param.archive.RMIRetrieveResult;

import mellevex.dcprocessing.StudyForwarder;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.StudySynchronizer;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.PriorToolbox;
import mellevex.taskd.IMScriptContext;
import mellevex.types.date.TimeStamp;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.OperLogEntry;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The ArchiveRetrieve class organizes the retrieval of studies from the archive.
 * Studies are grouped by the server they are retrieved from, retrieved from the
 * local archive or requested from a remote server, and the outcome is written
 * to the Operation Log.
 */

public class ArchiveRetrieve
{
    private static Syslog m_operLogger = new Syslog("archive_get", 0,
            IMEnvBase.getEnv("LOG_OPER_FACILITY"));

    /** The session for this retrieve request */
    Session m_session;
    /** Username for OperLog logging */
    String m_user;
    /** Target device name for QR move requests. null for normal archive retrieve.
        We will check it both in ArchiveRetrieve and StudyRetriever
    */
    String m_target;
    /** Name of the device who initiated the retreive request (a Wrkstation for example).
     */
    String callerDevice;

    /** Run staged or not-staged objects in this run */
    ForceMode forceMode;

    /** Information about the context where the ArchiveRetrieve object is running (used by the taskd
     * status table) */
    IMScriptContext m_scriptContext;

    /** Retrieve requests are grouped by device (the server the study is retrieved from):
     * the following table hold a vector of associations all gathering the same
     * device;
     * the device name is used as key for the hashtable. */
    Hashtable<String, Vector<StudyRetriever>> m_devStudies;

    /**
     * Default constructor: sets the instance variables for future use.
     * @param ctx Session to be used for server invocations
     * @param context the context where this instance of ArchiveRetrieve
     *            is executed
     * @param caller the caller device name.
     * @param forceMode run staged or not-staged objects
     * @param target the QR move target device, or null
     */
    public ArchiveRetrieve(Session ctx, IMScriptContext context, String caller, ForceMode forceMode,
                           String target)
    {
        m_session        = ctx;
        // A null context is replaced by a fresh one so later toRmiSC() and status calls never get
        // null.
        m_scriptContext  = (context == null) ? new IMScriptContext() : context;
        // ctx and its user must be non-null; the user id is taken once and used for every
        // Operation Log entry.
        m_user           = ctx.getUser().getUserId();
        callerDevice     = caller;
        m_devStudies     = new Hashtable<String, Vector<StudyRetriever>>();
        // A null force mode becomes NONE, so staged studies are skipped unless a mode is given.
        this.forceMode   =  (forceMode == null) ? ForceMode.NONE : forceMode;
        m_target = target;
    }

    /**
     * Default constructor without QR move target: sets the instance variables for future use.
     * @param ctx Session to be used for server invocations
     * @param context the context where this instance of ArchiveRetrieve
     *            is executed
     * @param caller the caller device name.
     * @param forceMode run staged or not-staged objects
     */
    public ArchiveRetrieve(Session ctx, IMScriptContext context, String caller, ForceMode forceMode)
    {
        this(ctx, context, caller, forceMode, null);
    }

    /**
     * Retrieves the given (unique) studies from archive or a remote archive server.
     * If anything goes wrong, a (localized) message to be reported to the calling
     * function is finally returned (null is success).
     */
    public String getStudies(Session ctx, Properties uniqueStudyList)
    {
        String errMsg = null;

        try
        {
            // first, perform the actual remote or local retrieve...
            retrieveStudies(ctx, uniqueStudyList);
        }
        catch (IMException imEx)
        {
            // if anything goes wrong, set the message and retrieve the localized string
            // to be reported to the original calling function...
            errMsg = imEx.getMessage();

            // An empty message falls back to a generic localized error, which is also what gets
            // logged.
            if (errMsg == null || "".equals(errMsg))
            {
                errMsg = LocalizedMessage.getSimpleMessage(
                    "ARCHIVE_GET_ERROR_RETRIEVE");
                logAndCleanup(ctx, errMsg);
            }
            else if (imEx.isLocalized())
            {
                // The log gets the English text while the caller gets the localized one; compound
                // messages are filled in with their parameters and no formats.
                if (imEx.isCompound())
                {
                    logAndCleanup(ctx,
                        LocalizedMessage.getEnglishCompoundMessage(errMsg, new Format[imEx.getMessageParams().length],
                            imEx.getMessageParams(), false));
                    errMsg = LocalizedMessage.getCompoundMessage(errMsg, new Format[imEx.getMessageParams().length],
                        imEx.getMessageParams(), false);
                }
                else
                {
                    logAndCleanup(ctx, LocalizedMessage.getEnglishMessage(errMsg));
                    errMsg = LocalizedMessage.getSimpleMessage(errMsg);
                }
            }
            else logAndCleanup(ctx, errMsg);
        }
        // Stays null when retrieveStudies threw nothing; logAndCleanup is called only on failure.
        return errMsg;
    }

    /**
     * Studies are grouped by the next dotcom server towards the device holding them:
     * 1) studies held by this device are retrieved from the local archive.
     * 2) other studies are requested from the next server via RMISubstitute.
     */
    void retrieveStudies(Session ctx, Properties uniqueStudyList) throws IMException
    {         
        IMEnv.debugLog("retrieveStudies(); force mode: " + forceMode);

        String selfId = DotcomConfig.selfId();

        // Iterate through the studies and save the information in our hashtable
        // based on the device.
        IMEnv.debugLog("retrieveStudies:: Iterate through studies to be retrieved:");

        Enumeration<?> e = uniqueStudyList.propertyNames();

        while (e.hasMoreElements())
        {
            // Studies are the property keys and the owning device of each study is its value.
            String study = (String)e.nextElement();
            
            // if we're not running force (staged objects), skip study which is staged
            if (!forceMode.isStagedForced()) {
                // Staged studies are skipped before any grouping, so they get no StudyRetriever
                // and no Operation Log entry.
                if (PriorToolbox.isStagedArchive(study)) {
                    continue;
                }
            }
            
            // Each device value must be non-null, because indexOf is called on it below.
            String device = uniqueStudyList.getProperty(study);
            IMEnv.debugLog("retrieveStudies:: Study: " + study + " Device: " + device);

            // extract the dotcom server from the device name...
            int pos = device.indexOf("@");
            // A device named like "name@server" is routed by its server part; a name without "@"
            // is taken as the server itself.
            String dotcomServer = (pos == -1) ? device : device.substring(pos + 1);

            // we do not use device name as the first key, but
            // the next dotcom server towards it...
            boolean isLocal = selfId.equals(dotcomServer);
            // Remote studies are grouped by the next hop towards their server, not by the server,
            // so one call per neighbour carries every study routed through it.
            String nextDevice = (isLocal) ? selfId : DotcomConfig.getConfig().getServerNameTowards(dotcomServer);
            // With no route the whole run stops; StudyRetrievers added for earlier studies stay in
            // m_devStudies so logAndCleanup can still log and clean them up.
            if (nextDevice == null)
                throw new IMException("EXCEPTION_COULD_NOT_DET_ROUTE_TWD",
                                          new String[] {device});
            IMEnv.debugLog("retrieveStudies:: Neighbour Device: " + nextDevice);

            Vector<StudyRetriever> v = m_devStudies.get(nextDevice);
            if (v == null)
            {
                v = new Vector<StudyRetriever>();
                m_devStudies.put(nextDevice, v);
            }

            // new instance of study retriever...
            StudyRetriever studyRetriever = new StudyRetriever(study, device, m_target, m_user);
            // The retriever is added to the group before it is initialised, so it is still cleaned
            // up if one of the setup steps below throws.
            v.add(studyRetriever);

            // initialize the actual retrieve loop, local settings...
            studyRetriever.initRetrieve();

            // set things like mediaTargetDir, m_callerName, ...
            studyRetriever.peerDependentSettings(callerDevice);

            // prepare studyRetriever.storeState, which can override
            // the mediatargetdir...
            studyRetriever.createOrUpdateStoreState(isLocal ? null : nextDevice, forceMode);

            // re-index and forward the study objects that happen to be already
            // available in storage

            studyRetriever.reindexAndForwardExistingObjects(ctx, m_scriptContext,
                                                            callerDevice, forceMode);
            // check whether the study has to be fetched from its owner device
            //TODO: Do we really want enforce it to fail right away?

            studyRetriever.checkGetFromOwnerDevice(ctx,m_scriptContext, isLocal ? null : nextDevice);
        }

        // Iterate through all possible target devices, and issue the
        // actual archive retrieve
        e = m_devStudies.keys();
        while (e.hasMoreElements())
        {
            String device = (String)e.nextElement(); // next device
            Vector<StudyRetriever> vs = m_devStudies.get(device);
            IMEnv.debugLog("retrieveStudies:: Start retrieving studies from " + device);
            // Groups are visited in Hashtable key order, which follows no fixed order; only the
            // local group goes to the local archive.
            if (selfId.equals(device))
            {            	
                retrieveFromLocalArchive(vs); // will retrieve from local archive
            }
            else
            {
                retrieveFromRemoteArchive(ctx, device, vs);
            }
        }
    }

    /** Ask the local device to retrieve the requested studies that are
     * not completed yet from its own archive. */
    void retrieveFromLocalArchive(Vector<StudyRetriever> studies) throws IMException
    {
        // To Do: consider specific treatment for the case in which
        // the storage has to be allocated near a certain direction
        // in the tree.

        // loop thru list of studies ...
        for (int i = 0; i < studies.size(); i++)
        {
            StudyRetriever studyRetriever = (StudyRetriever)(studies.elementAt(i));

            // Retrievers completed during setup, for example by the steps before the retrieve
            // loop, are skipped.
            if (!studyRetriever.isCompleted()) studyRetriever.getFromLocalArchive(m_scriptContext);
        }
    }

    /**
     * Retrieve a vector of study-initialized associations from a remote server.
     * This version of the routine exploits the capabilities of the RMI package for
     * communication with remote servers. It sends an ArchiveGetCall to the server
     * specified by name and waits for the result. RMI errors are only logged; other
     * failures are thrown to the calling method as an IMException.
     */
    void retrieveFromRemoteArchive(Session ctx, String targetServer,
                                   Vector<StudyRetriever> studies) throws IMException
    {
        IMEnv.debugLog("ArchiveRetrieve::retrieveFromRemoteArchive()");

        try
        {
            Properties studiesToSend = new Properties();

            for (int i = 0; i < studies.size(); i++)
            {
                StudyRetriever studyRetriever = (StudyRetriever)(studies.elementAt(i));

                // Completed studies are left out of the request, but they are still marked
                // completed below.
                if (studyRetriever.isCompleted()) continue;

                IMEnv.debugLog("retrieveFromRemoteArchive Study: " + studyRetriever.getStudy() +
                                   " Device: " + studyRetriever.getDevice());
                studiesToSend.setProperty(studyRetriever.getStudy(),
                    studyRetriever.getDevice());
            }

            try
            {

                RMIRetrieveResult res;
                        // RMI and class-loading failures are only logged below, so execution
                        // carries on and every study is still marked completed.
                        res = RMISubstitute.invokeThere(
                        RMISubstitute.createContext(ctx), targetServer,
                        (AbstractSimpleCall) new ArchiveGetCall(m_scriptContext.toRmiSC(), studiesToSend, m_target,forceMode));

                if (!res.getSuccessMessages().isEmpty()) {
                    Helper.DEBUG("new archiveget success:" + String.join(";", res.getSuccessMessages()));
                }
                if (!res.getSkippedMessages().isEmpty()) {
                    Helper.DEBUG("new archiveget skipped:" + String.join(";", res.getSkippedMessages()));
                }

            }
            catch (ClassNotFoundException ex)
            {
                // ToDO take action
                Helper.defaultCatch(ex);
            } catch (RMIException ex)
            { //TODO: Take some action
                Helper.defaultCatch(ex);
            }

            // Mark all the retrieve operations as completed if the section above
            // did not throw any exception (this is needed in case something goes
            // wrong later and this method throws one...)
            for (int i = 0; i < studies.size(); i++)
            {
                StudyRetriever studyRetriever = (StudyRetriever)(studies.elementAt(i));
                studyRetriever.setCompleted(true);
            }
        }
        catch (IMException imEx)
        {
            // Rethrown unchanged so it is not wrapped by the catch below.
            throw imEx;
        }
        catch (Throwable th)
        {
            IMEnv.debugLog("ArchiveRetrieve::retrieveFromRemoteArchive() An error occurred " +
                               "while connecting to the archive server (" + th.getMessage() + ").");

            // Anything else, including a null result from the call, becomes a connection error
            // that carries the cause's message.
            throw new IMException("EXCEPTION_CONNECTING_TO_ARCHIVE",
                                      new String[] {th.getMessage()});
        }
    }

    /**
     * Log all the retrieve actions for the list of studies included in the
     * current instance of ArchiveRetrieve, cleaning all the instances of
     * StudyRetriever if an error message is provided.<br>
     * The errorMessage parameter should contain, if necessary, the *English*
     * translation of the error message we want to log in the database. It
     * should be <bold>null</bold> if there's no error, so that only the
     * retrieve operation is logged.
     */
    void logAndCleanup(Session ctx, String errorMessage)
    {
        IMEnv.debugLog("ArchiveRetrieve::logAndCleanup(" + errorMessage + ")");

        Enumeration<String> e = m_devStudies.keys();
        while (e.hasMoreElements())
        {
            String device = (String)e.nextElement();
            Vector<StudyRetriever> studies = m_devStudies.get(device);

            IMEnv.debugLog("ArchiveRetrieve::logAndCleanup() device: " + device);

            if (studies == null) continue;

            // errorMessage == null means the whole run succeeded; cleanup is told whether it
            // failed.
            boolean isSucceeded = (errorMessage == null);

            for (int i = 0; i < studies.size(); i++)
            {
                StudyRetriever studyRetriever = (StudyRetriever)(studies.elementAt(i));
                String study = studyRetriever.getStudy();

                IMEnv.debugLog("ArchiveRetrieve::logAndCleanup() device: " + studyRetriever.getDevice() + " " +
                                   "study " + study);

                // did this study fail?
                if (isSucceeded || studyRetriever.isCompleted())
                   log(ctx, m_user, study, callerDevice, null,studyRetriever.getDevice(),m_target);
                else
                    log(ctx, m_user, study, callerDevice, errorMessage,studyRetriever.getDevice(),m_target);

                studyRetriever.cleanup(!isSucceeded);
            }
        }
    }

    /**
     * This method is used to log an action in the Operation Log. The study
     * details needed for the entry are queried from the archive table.
     */
    private static void log(Session ctx, String user, String study, String peer,
                            String error, String device, String target)
    {
        // get information about the device (DICOMTREE or local?)
        int pos = device.indexOf("@");
        // Successful retrieves through a remote device ("name@server") are not logged here; failed
        // ones get the device appended to the message.
        if (pos != -1 && error == null) return;
        else if (pos != -1) error += "[" + device + "]";

        // a successful retrieve will cause an info log to be generated...
        int level = (error == null) ? 6 : 3;

        String pname = null, pid = null, accno = null, thedate = null,
            modality = null, desc = null;
            // A "@" device gives qr_get, and any move target turns the action into qr_move no
            // matter where the study came from.
            String action = (pos == -1) ? "archive_get" : "qr_get";
            String targetLog="";
            if(target!=null){
                action= "qr_move";
                targetLog="targetDevice:"+ target;
            }

        // look up the study details in the archive table
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(
            "select PNAME, PID, ACCNO, THEDATETIME, MODALITY, " +
            "STYDESCR from " + IMEnvBase.getEnv("ARCHIVETBL") +
            " where STYIUID=?"))
        {
            sps.setStringArg (1,study);
            try (ResultSet rs = sps.executeQuery())
            {
                if (rs.next())
                {
                    pname = rs.getString("PNAME");
                    pid = rs.getString("PID");
                    accno = rs.getString("ACCNO");
                    thedate = rs.getString("THEDATETIME");
                    modality = rs.getString("MODALITY");
                    desc = rs.getString("STYDESCR");
                }
            }
        }
        catch (SQLException sqlEx)
        {
            // A failed lookup is only logged; the entry is still written with the study details
            // left null.
            Helper.defaultCatch(sqlEx);
        }

        // A null or empty user is logged as "system".
        String logUser = (user != null && !"".equals(user)) ? user : "system";
        // thedate stays null when the study is not in the archive table; TimeStamp is given that
        // null as it is.
        String logDate = (new TimeStamp(thedate)).getDA_TM();

        OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.STUDY, action);
        logEntry.setField(OperLogEntry.FIELD.USER, logUser);
        logEntry.setField(OperLogEntry.FIELD.STUDY, study);
        logEntry.setField(OperLogEntry.FIELD.PNAME, pname);
        logEntry.setField(OperLogEntry.FIELD.MODALITY, modality);
        logEntry.setField(OperLogEntry.FIELD.HOST, peer);
        logEntry.setField(OperLogEntry.FIELD.MESSAGE, error);
        logEntry.setField(OperLogEntry.FIELD.PID, pid);
        logEntry.setField(OperLogEntry.FIELD.ACCNO, accno);
        logEntry.setField(OperLogEntry.FIELD.STUDYDATE, logDate);
        logEntry.setField(OperLogEntry.FIELD.STUDYDESCR, desc);
        logEntry.setField(OperLogEntry.FIELD.MOVETARGET,targetLog);
        logEntry.log(ctx, m_operLogger, level);
    }

    /**
     * This method is called by means of RMI. If this device does not own the
     * study, the request is passed on to the owner device and the existing
     * objects are re-indexed on success; otherwise the study is re-synchronized
     * or re-forwarded to the parent device.
     */
    public static Boolean rmiGetFromOwner(RMIContext context, String study) throws SQLException, IMException,
            IOException, ClassNotFoundException, RMIException {
        StoreState storestate = new StoreState(study);
        storestate.load();

        // Any StudyOwner value other than "yes" means another device owns the study, so the
        // request is forwarded to the recorded owner.
        if (!"yes".equals(storestate.getAttribute("StudyOwner"))) {
            String ownerDevice = storestate.getAttribute("OwnerDevice", "NULL");

            if ("NULL".equals(ownerDevice)) {
                throw new IMException("Ownerdevice could not be detected for study " + study);
            }

            boolean restoreOnFailure = false;

            // A Deleted study is switched back to the configured ProcessMode before the owner
            // sends it again; otherwise the objects that arrive could be treated as deleted.
            if ("Deleted".equals(storestate.getAttribute("ProcessMode"))) {
                String processMode = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec", "ProcessMode", "Process");

                Helper.INFOLOG("ArchiveRetrieve.getFromOwner: Set ProcessMode to " + processMode + " in storestate.rec for study " + study);
                Vector<String> modStorestate = new Vector<String>();
                modStorestate.add("--processmode");
                modStorestate.add(processMode);
                storestate.setMode(1);
                storestate.modify(modStorestate);

                restoreOnFailure = true;
            }

            // The call runs this same method on the owner device, so the request walks the chain
            // of owners until it reaches the device that owns the study.
            Boolean result = (Boolean) RMISubstitute.invokeThere(context, ownerDevice, ArchiveRetrieve.class, "rmiGetFromOwner", new Object[] { study });

            // Unboxing throws if the remote call returns null.
            if (result) {
                Helper.INFOLOG("ArchiveRetrieve.getFromOwner: Re-index existing objects in study " + study);
                Vector<String> cmd = new Vector<String>();
                cmd.add(IMEnvBase.getEnv("CASES_HOME") + "/reindexStudy.sh");
                cmd.add("-b");
                cmd.add("-m");
                cmd.add(study);
                Helper.runCommand(cmd.toArray(new String[cmd.size()]), null);
            } else if (restoreOnFailure) {
                Helper.INFOLOG("ArchiveRetrieve.getFromOwner: Getting study from owner failed; " + "restoring Deleted flag in storestate.rec for study " + study);
                Vector<String> modStorestate = new Vector<String>();
                modStorestate.add("--processmode");
                modStorestate.add("Deleted");
                storestate.setMode(1);
                storestate.modify(modStorestate);
            }

            return result;
        }

        // The owning device does not resend a study that it has itself marked Deleted.
        if ("Deleted".equals(storestate.getAttribute("ProcessMode"))) {
            return Boolean.FALSE;
        }

        String parent = DotcomConfig.selfParent();

        if (parent == null) {
            throw new IMException("Parent device was expected");
        }

        // A database-only parent gets a study re-synchronisation; any other parent gets the study
        // objects forwarded again.
        if (DotcomConfig.isParentDbOnly()) {
            Helper.INFOLOG("ArchiveRetrieve.getFromOwner: Re-synchronizing " + study + " to " + parent);
            StudySynchronizer.startTask(null, study, true);
        } else {
            Helper.INFOLOG("ArchiveRetrieve.getFromOwner: Re-forwarding " + study + " to " + parent);
            StudyForwarder.forwardStudy(null, null, study, parent, null, false, null, true);
        }

        return Boolean.TRUE;
    }
}
