/*
 * Serves the server side of the RMI-substitute call interface: each override receives a request
 * from a peer, usually with an RMIContext carrying the caller's session and device, and answers it
 * by delegating to study, list, lock, user, archive and multihub helpers. A few methods do their
 * own work: two run SQL directly through cached prepared statements, one checks a file path
 * against its base directory before reading, and the list methods copy list descriptions field by
 * field between transport and entity classes. Study locking goes through Akac with a token
 * instance that only this class can create. Most methods that take an optional RmiScriptContext
 * build an empty IMScriptContext when it is null.
 */
package mellevex.http.rmi;

import com.calretro.pacs.app.broker.table.internals.action.DcDelete;
import com.calretro.pacs.app.broker.table.internals.imtables.ConfigFileResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.RemoteLimitedResult;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.listdescriptions.ListDescEntity;
import com.calretro.pacs.intracom.cmds.ScheduleStudyForward;
import com.calretro.pacs.modules.gwt.datastructure.SharedRmiSessionInfo;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.descriptors.action.EntityStatus;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.QCMergeChanges;
import com.calretro.pacs.modules.gwt.descriptors.list.SavedList;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedfw;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.movestudy.RetrieveLocation;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.retrieve.RetrieveResult;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.ObjectData;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.LockException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.types.ModifyListEnum;
import com.calretro.pacs.nukedstudies.Eraser;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.services.akac.Akac;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyCalcFieldEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyEvent;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.DashletUpdater;
import com.calretro.pacs.toolbox.FileUploadLogic;
import com.calretro.pacs.toolbox.ListDbToolbox;
import com.calretro.pacs.toolbox.ListToolbox;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMISubstituteCore;
import com.calretro.rmisubstitute.RedirectCallException;
import com.calretro.rmisubstitute.call.GetSessionInfo;
import com.calretro.rmisubstitute.call.UploadStudyCall;
import com.calretro.rmisubstitute.call.multihub.DeleteFromSourceCall;
import com.calretro.rmisubstitute.call.multihub.PrepareMoveCall;
import com.calretro.rmisubstitute.call.proliferate.ProliferateFieldNamesRec;
import com.calretro.rmisubstitute.call.singlestudy.CommitStudyCall;
import com.calretro.rmisubstitute.call.singlestudy.CopyStudyCall;
import com.calretro.rmisubstitute.call.singlestudy.DeleteSeriesCall;
import com.calretro.rmisubstitute.call.singlestudy.FileUploadCall;
import com.calretro.rmisubstitute.call.singlestudy.GetReportLastModifiedCall;
import com.calretro.rmisubstitute.call.singlestudy.NukeCall;
import com.calretro.rmisubstitute.call.singlestudy.OwnerMgmtCall;
import com.calretro.rmisubstitute.call.singlestudy.OwnerStatusCall;
import com.calretro.rmisubstitute.call.singlestudy.ParseReportCall;
import com.calretro.rmisubstitute.call.singlestudy.QCMergeCall;
import com.calretro.rmisubstitute.call.singlestudy.StudyAttributesCall;
import com.calretro.rmisubstitute.iface.RmiSubstitutePhoneBook;
import com.calretro.rmisubstitute.param.CheckedStudies;
import com.calretro.rmisubstitute.param.FileResource;
import com.calretro.rmisubstitute.param.RmiEraseInfo;
import com.calretro.rmisubstitute.param.RmiLockDescriptor;
import com.calretro.rmisubstitute.param.RmiLockResult;
import com.calretro.rmisubstitute.param.RmiObjectFingerprint;
import com.calretro.rmisubstitute.param.RmiScriptContext;
import com.calretro.rmisubstitute.param.RmiSessionInfo;
import com.calretro.rmisubstitute.param.RmiStudyState;
import com.calretro.rmisubstitute.param.StudyLockMode;
import com.calretro.rmisubstitute.param.archive.ForceMode;
import com.calretro.rmisubstitute.param.archive.RMIRetrieveResult;
import com.calretro.rmisubstitute.param.dotcom.DotcomResult;
import com.calretro.rmisubstitute.param.dotcom.RmiObjectData;
import com.calretro.rmisubstitute.param.lists.ListCell;
import com.calretro.rmisubstitute.param.lists.ListCellFormat;
import com.calretro.rmisubstitute.param.lists.ListCompound;
import com.calretro.rmisubstitute.param.lists.ListCondBg;
import com.calretro.rmisubstitute.param.lists.ListDescription;
import com.calretro.rmisubstitute.param.lists.ListFilter;
import com.calretro.rmisubstitute.param.lists.ListParam;
import com.calretro.rmisubstitute.param.lists.ListSort;
import com.calretro.rmisubstitute.param.multihub.MHStudyData;

import mellevex.checkintegrity.StudyIntegrity;
import mellevex.dcprocessing.CorrectAttachments;
import mellevex.dcprocessing.EditStudy;
import mellevex.dcprocessing.StudyCoercer;
import mellevex.dcprocessing.StudyRemover;
import mellevex.dotcom.Commit;
import mellevex.dotcom.Dotcom;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.Recollector;
import mellevex.dotcom.StudyAttributes;
import mellevex.dotcom.SyncStudy;
import mellevex.dotcom.multihub.MHDeleteFromSourceTask;
import mellevex.dotcom.multihub.MHNotifyCWLTask;
import mellevex.dotcom.multihub.MHNotifyTargetTask;
import mellevex.dotcom.multihub.MHPrepareSettleTask;
import mellevex.dotcom.multihub.MHScore;
import mellevex.dotcom.multihub.MHSettleStudyOnHubTask;
import mellevex.dotcom.recollect.ResultMerger;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.ChangeStudyPrp;
import mellevex.jsputil.DicomDirToolbox;
import mellevex.jsputil.DotcomToolbox;
import mellevex.jsputil.FingerPrint;
import mellevex.jsputil.FolderToolbox;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.jsputil.OperToolbox;
import mellevex.jsputil.QCMerge;
import mellevex.jsputil.ReportToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.jsputil.ViewSessionProps;
import mellevex.layout.datasource.StudyLDSRecord;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScriptContext;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.MakeSpaceTask;
import mellevex.util.StudyEventList;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * Implements the RmiSubstitutePhoneBook calls for this server; the only state it holds is the
 * static lock token, so concurrent calls share nothing through the instance itself.
 */
public class RmiSubstitutePhonebookImpl extends RmiSubstitutePhoneBook {

    /**
     * Looks the session up first in the local user manager's shared session info. If it is absent
     * there and the session belongs to a remote device, this resolves the server name toward that
     * device and repeats the query there with a GetSessionInfo call. Returns null when the session
     * is unknown locally and not remote, when no server name is configured for its device, or when
     * the remote call throws.
     */
    @Override
    public RmiSessionInfo getSessionInfo(RMIContext context, String sessionID) throws Exception {
	UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);

	SharedRmiSessionInfo res = um.getSharedRmiSessionInfo(sessionID, true);
	// A local hit is copied field by field into the transport RmiSessionInfo, time zone ID
	// included.
	if (res != null)
	    return new RmiSessionInfo(res.m_sessionId, res.m_userId, res.m_locationId, 
		res.m_signOn, res.m_lastSeen, res.m_signStat, res.m_timeZoneID);

	// Only sessions marked remote are forwarded, so a session that is merely unknown never causes
	// a network call.
	if (um.isSessionRemote(sessionID)) {
	    try {
		String peer = DotcomConfig.getConfig().getServerNameTowards(um.getDeviceForSession(sessionID));
		// A device with no configured server name cannot be reached, so this logs the device and
		// returns null instead of calling out.
		if (peer == null) {
		    Helper.ERRORLOG("Failed to get session info from unknown device " + um.getDeviceForSession(sessionID));
		    return null;
		}
		return RMISubstituteCore.invokeThere(context, peer,
			new GetSessionInfo(sessionID));
	    } catch (Exception e) {
		// Errors from the remote call are logged and turned into null, the same answer the caller
		// gets for an unknown session.
		Helper.defaultCatch(e);
		return null;
	    }
	}

	return null;
    }

    /**
     * Returns the IDs of forward targets that offer the 'StrP' service and that the calling user
     * may forward to. For example, with allowed targets {A} and joined rows A and B (both StrP,
     * neither of type P) the result is {A}; with {ALLDEVS} it is {A, B}.
     */
    @Override
    public HashSet<String> forwardDevCollector(RMIContext context) throws Exception {
	HashSet<String> validTargets = MelviLorToolbox.getForwardTargets(context.getSession().getUser().getUserId());
	HashSet<String> res = new HashSet<String>();

	// Both table names come from the environment, so the statement text is assembled per call and
	// the cached statement is looked up by that text.
	String qTarget = "select * from " + IMEnvBase.getEnv("TARGETTBL") + ","
		+ IMEnvBase.getEnv("DEVSERVTBL") + " WHERE ID=DEVICE AND SERVICE='StrP' order by ID";
	// try-with-resources closes the result set and the statement wrapper once the loop ends, also
	// when a read throws.
	try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(qTarget); ResultSet resultTarget = sps.executeQuery();) {
	    while (resultTarget.next()) {
		// Targets of type P are dropped before the permission check, so they stay out even for a
		// user allowed ALLDEVS.
		if ("P".equals(resultTarget.getString("TYPE")))
		    continue;

		String name = resultTarget.getString("ID");
		// ALLDEVS in the allowed set lifts the per-name check for every device.
		if (!validTargets.contains(name) && !validTargets.contains(EPTypeSharedfw.ALLDEVS))
		    continue;
		
		// Adding to a set collapses an ID that appears in several joined rows.
		res.add(name);
	    }
	}

	return res;
    }

    @Override
    public CheckedStudies forwardableStudiesCollector(RMIContext context, String[] studies) throws Exception {
	return OperToolbox.getForwardableStudies(context.getSession(), studies);
    }

    /**
     * Copies the removable studies reported by StudyRemover into a new HashSet, so the caller gets
     * that concrete type whatever collection checkRemovable returns.
     */
    @Override
    public HashSet<String> studyDeletable(RMIContext context, String[] studies) throws Exception {
	HashSet<String> res = new HashSet<String>();
	res.addAll(StudyRemover.checkRemovable(context.getSession(), studies));
	return res;
    }

    @Override
    public void studyDeletor(RMIContext context, String[] studies, String userId, boolean doForce, String[] rules, boolean invalidate) throws Exception {
	StudyToolbox.deleteStudies(context.getSession(), studies, userId, doForce, rules, invalidate);
    }

    /**
     * Schedules one forward job per device and study pair on the Forward role and returns the job
     * IDs that came back non-null. Two devices and three studies mean six ScheduleStudyForward
     * calls. A device missing from keepSendingUpdatesMap or reportOnlyMap hands null to those
     * setters. The same series list and object-name list go to every job.
     */
    @Override
    public HashSet<String> studyForwarder(RMIContext context, String[] devices, String[] studies, String user, 
    	HashMap<String, Boolean> keepSendingUpdatesMap, HashMap<String, Boolean> reportOnlyMap, 
    	List<String> seriesUIDs, Set<String> objectFileNames) throws Exception {

	Helper.DEBUG("studyForwarder runs, seriesuids:" + Helper.toString(seriesUIDs) + " objectfilenames:" + Helper.toString(objectFileNames));
	// The builder takes a list, so the name set is copied into one; a null set stays null rather
	// than becoming an empty list.
	List<String> objectList = objectFileNames == null ? 
		null : new ArrayList<String>(objectFileNames);

	HashSet<String> res = new HashSet<String>();
	for (String device: devices) {
	    for (String study: studies) {
		// runAt returns an Object, which is cast to String and used as the job ID.
		String jobId = (String) new ScheduleStudyForward(context.getSession())
			.setStudy(study)
			.setTargetDevice(device)
			.setUser(user)
			.setKeepSendingUpdates(keepSendingUpdatesMap.get(device))
			.setReportOnly(reportOnlyMap.get(device))
			.setSeries(seriesUIDs)
			.setObjects(objectList)
			.runAt(Role.Forward);
		// Jobs that give no ID are left out, so the result can hold fewer entries than devices
		// times studies.
		if (jobId != null)
		    res.add(jobId);
	    }
	}
	return res;
    }

    //
    // Only this class can create a token, so only it can call
    // the Akac lock/unlock methods that require one
    //
    public static class RmiToken {
	private RmiToken() {
	}
    }

    /**
     * Shared by the lock-info, lock, break and unlock calls below; a single instance is enough
     * because the token carries no data.
     */
    private static final RmiToken TOKEN = new RmiToken();

    /**
     * Returns the study's current lock holder information as seen from the caller's session.
     */
    @Override
    public RmiLockDescriptor studyGetLockInfo(
	    RMIContext context, String study) throws Exception {
	return Akac.getRmiLockInfo(context.getSession(), study, TOKEN);
    }

    /**
     * LOCK mode takes a lock with the requested lock ID; any other mode breaks the existing lock,
     * with the break-only flag true only in BREAKONLY mode. A LockException is absorbed and
     * reported as FAILED with a null lock ID. Either way the result carries lock info read after
     * the attempt, so a caller whose attempt failed can see who holds the lock.
     */
    @Override
    public RmiLockResult studyLocker(RMIContext context, String study, 
	    StudyLockMode lockMode, String lockID) throws Exception {
	String lockId = null;
	boolean lockSucceeded = false;
	
	try {
	    lockId = (lockMode == StudyLockMode.LOCK) ?
		Akac.lockStudy(context, study, TOKEN, lockID) :
		Akac.breakStudyLock(context, study, 
		    lockMode == StudyLockMode.BREAKONLY, TOKEN);
	    
	    // Reached only when the Akac call returned without throwing; a null ID returned from it
	    // still counts as OK.
	    lockSucceeded = true;
	} catch (LockException e) {
	    
	}
	
	return new RmiLockResult(lockSucceeded ? RmiLockResult.ResultStatus.OK : 
	    RmiLockResult.ResultStatus.FAILED, lockId, studyGetLockInfo(context, study));
    }

    @Override
    public void forwardHostChecker(String target) throws Exception {
	OperToolbox.checkforwardHost(target);
    }

    /**
     * Wraps Akac's boolean outcome: true becomes OK and false becomes FAILED; unlockAll is passed
     * through unchanged.
     */
    @Override
    public RmiLockResult studyUnlocker(
	    RMIContext context, String study, String lockId, boolean unlockAll) throws Exception {
	return new RmiLockResult(
		Akac.unlockStudy(context, study, lockId, unlockAll, TOKEN) ? 
			RmiLockResult.ResultStatus.OK : RmiLockResult.ResultStatus.FAILED);
    }

    /**
     * Sums the uncompressed sizes of all object files of each study. For a study whose two files
     * measure 10 and 20 the entry is 30; a study with no object rows maps to 0.
     */
    @Override
    public HashMap<String, Long> getUncompressedSizes(String[] studies) throws Exception {
	HashMap<String, Long> res = new HashMap<String, Long>();

	String qObject = "SELECT FNAME FROM " + ObjectDB.MAPPEDOBJTABLE + " WHERE STYIUID=?";
	// One cached statement serves all studies; its argument is reset and the query rerun for each
	// study.
	try (SmartPreparedStatement stObject = EPDBConnector.getCachedSps(qObject)) {
	    for (String study: studies) {
		// The mapping call runs for each study before the query that reads from the mapped object
		// table.
		ObjectDB.mapObjectTable(study);
		stObject.setStringArg(1, study);
		try (ResultSet resultObject = stObject.executeQuery();) {
		    long newSize = 0;
		    // File names in the table are relative; each is joined to the study's DICOM repository
		    // directory with "/".
		    String studyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
		    while (resultObject.next())
			newSize += OperToolbox.getUncompressedSize(studyDir + "/" + resultObject.getString("FNAME"));
		    // The entry is stored only after every row is read, so it holds the study's full
		    // total.
		    res.put(study, newSize);
		}
	    }
	}

	return res;
    }

    @Override
    public String getDBLogs(String[] fields, Properties filters, String[] sorts,
	    RMIContext context) {
	return LogToolbox.getDBLogs(fields, filters, sorts, context);
    }

    @Override
    public HashMap<String, String> mergeValidateResult(HashMap<String, String> result) {
        return Helper.mergeValidateResult(result);
    }

    @Override
    public Collection<String> getUnimplmentedCalls() {
	return null;
    }

    @Override
    public HashMap<String, HashMap<String, Properties>> getPartitionMaps(RMIContext context) throws Exception {
	return MakeSpaceTask.parseDiskInfo();
    }

    /**
     * Builds the user statistics locally with the caller's activity timeout and converts them into
     * the map form the transport carries.
     */
    @Override
    public HashMap<String, ArrayList<String>> getStatUsers(RMIContext context, int m_activityTimeout) {
	return DashletUpdater.updateStatUsersLocal(context.getSession(), m_activityTimeout).toRmiCompatible();
    }

    @Override
    public HashMap<String, String[]> getStatServerStatus(RMIContext context) {
	return DashletUpdater.updateStatServerStatusLocal(context.getSession()).toRmiCompatible();
    }

    @Override
    public HashMap<String, Integer> getStatTasksInfo(RMIContext context) {
	return DashletUpdater.updateStatTasksInfoLocal(context.getSession()).toRmiForm();
    }

    /**
     * Converts each property set in events into a StudyEvent, keeping their order; a null events
     * list yields an empty event list rather than null. A null script context becomes a fresh
     * IMScriptContext.
     */
    @Override
    public String doSyncStudy(RMIContext context, Properties params, ArrayList<Properties> events, RmiScriptContext rsc) throws Exception {
        ArrayList<StudyEvent> eventList = new ArrayList<StudyEvent>();
        if (events != null)
            for (Properties event: events)
                eventList.add(StudyEventList.fromProperties(event));

        return SyncStudy.callMe(context, params, eventList, 
    	    (rsc == null) ? 
    		    new IMScriptContext() : new IMScriptContext(rsc));
    }

    /**
     * Copies the plain Properties into an IMProperties because RemoteLimitedResult takes that
     * type.
     */
    @Override
    public Properties[] getRemoteLimitedResult(RMIContext context,
	    Properties params) throws Exception {
	IMProperties imparams = new IMProperties();
	imparams.putAll(params);
	return RemoteLimitedResult.getResult(context, imparams);		
    }

    /**
     * Each property maps a study key to a location value, and each becomes a RetrieveLocation with
     * a null second argument. The retrieve runs with the caller's session and caller device.
     */
    @Override
    public RMIRetrieveResult doArchiveGet(RMIContext context, 
            RmiScriptContext rsc, Properties studies, String target, 
            ForceMode forceMode) throws Exception {
        Map<String, RetrieveLocation> studiesNew = new HashMap<String, RetrieveLocation>();
        Set<String> keys = studies.stringPropertyNames();
        
        for (String key: keys) 
            studiesNew.put(key, new RetrieveLocation(studies.getProperty(key), null));
        
	Helper.DEBUG("doArchiveGet called, studies: " + Helper.toString(studiesNew));
	Helper.DEBUG("doArchiveGet caller:" + context.getCallerDevice());
        
        // rsc might be null!
	IMScriptContext taskContext = (rsc == null) ? 
		new IMScriptContext() : new IMScriptContext(rsc);
	RetrieveResult res = new ListToolbox().retrieve(context.getSession(),
		taskContext, studiesNew, target, forceMode, context.getCallerDevice());
	// The returned RMIRetrieveResult is filled only with the retrieve's success messages.
	RMIRetrieveResult result = new RMIRetrieveResult();
	result.addSuccessMessages(res.getSuccessMessages());
        return result; 
    }

    @Override
    public Boolean deleteAttachments(RMIContext context, String order, Collection<String> attachments) throws Exception {
	return CorrectAttachments.deleteLocalAttachments(order, attachments);
    }

    /**
     * Dispatches on oper to the matching ChangeStudyPrp call. REMOVE_STAGED is the only branch
     * that does not receive the script context, and any other operation value returns FALSE
     * without doing anything.
     */
    @Override
    public Boolean studyOwnerMgmt(RMIContext context, OwnerMgmtCall.Oper oper,
	    String study, RmiScriptContext rsc) throws Exception {
	IMScriptContext scriptContext = (rsc == null) ? 
		new IMScriptContext() : new IMScriptContext(rsc);
	    
	switch (oper) {
	case PASS_OWNERSHIP: 
	    return ChangeStudyPrp.passOwnership(context, study, scriptContext);
	case TAKE_OWNERSHIP_FROM_PARENT: 
	    return ChangeStudyPrp.takeOwnershipFromParent(context, study, scriptContext);
	case TAKE_OWNERSHIP_FROM_CHILD: 
	    return ChangeStudyPrp.takeOwnershipFromChild(context, study, scriptContext);
	case PREPARE_STAGED: 
	    return ChangeStudyPrp.prepareStaged(context, study, scriptContext);
	case REMOVE_OWNER: 
	    return ChangeStudyPrp.removeOwner(context, study, scriptContext);
	case REMOVE_STAGED: 
	    return ChangeStudyPrp.removeStaged(context, study);
	default: 
	    return Boolean.FALSE;
	}
    }

    /**
     * A null completed flag is treated as false before the call.
     */
    @Override
    public NukeCall.Result nuke(RMIContext context, String study, Boolean completed, RmiScriptContext rsc) throws Exception {
	return ChangeStudyPrp.nuke(context, study, (completed == null) ? false : completed,
		(rsc == null) ? new IMScriptContext() : new IMScriptContext(rsc));
    }

    @Override
    public Boolean obsolete(RMIContext context, String study, RmiScriptContext rsc) throws Exception {
	return ChangeStudyPrp.obsolete(context, study, 
		(rsc == null) ? new IMScriptContext() : new IMScriptContext(rsc));
    }

    @Override
    public Boolean invalidate(RMIContext context, String study, String timestamp, RmiScriptContext rsc) throws Exception {
	return ChangeStudyPrp.invalidate(context, study, timestamp, 
		(rsc == null) ? new IMScriptContext() : new IMScriptContext(rsc));
    }

    @Override
    public Boolean studyAttributes(RMIContext context, String study, RmiScriptContext rsc, StudyAttributesCall.Attributes attributes, StudyAttributesCall.Controls controls) throws Exception {
	return StudyAttributes.setStudyAttributes(context, (rsc == null) ? new IMScriptContext() : new IMScriptContext(rsc), study, attributes, controls);
    }

    @Override
    public Boolean commitChild(RMIContext context, String study, String object, String transaction) throws Exception {
	return Commit.commit(context, study, object, transaction);
    }

    @Override
    public OwnerStatusCall.Result getOwnerStatus(RMIContext context, String study) throws Exception {
	return StudyIntegrity.getOwnerStatus(context, study);
    }

    @Override
    public Boolean reSyncStudy(RMIContext context, String study, RmiScriptContext rsc) throws Exception {
	return SyncStudy.reSyncToParent(context, (rsc == null) ? new IMScriptContext() : new IMScriptContext(rsc), study);
    }

    /**
     * Reads the coercion file name and the study from params, then passes the full params to
     * coerce as well, so one property set supplies both the setup and the per-call values.
     */
    @Override
    public Boolean doCoerce(RMIContext context, Properties params) throws Exception {
	StudyCoercer studyCoercer = new StudyCoercer(params.getProperty("cCoercionFile"));
	boolean res = studyCoercer.coerce(context.getSession(), params.getProperty("study"), params);
	return res;
    }

    @Override
    public GetReportLastModifiedCall.Result getReportLastModified(RMIContext context, String study, StudyLockMode lockMode) throws Exception {
	return ReportToolbox.getReportLastModified(context, study, lockMode);
    }

    /**
     * If Dotcom reports a proxy ID for the source study, a RedirectCallException carrying that ID
     * is thrown and no parsing happens here; otherwise the report is parsed locally with every
     * option passed through.
     */
    @Override
    public ParseReportCall.Result parseReport(RMIContext context, ParseReportCall.Mode processMode, String sourceStudy, boolean includeAllExternals, int waitForModified, StudyLockMode lockMode, boolean includeDictation) throws Exception {
	String proxyID = Dotcom.getProxyID(sourceStudy, true);
	if (proxyID != null)
	    throw new RedirectCallException(proxyID);

	return ReportToolbox.parseReport(context, processMode, sourceStudy, includeAllExternals, waitForModified, lockMode, includeDictation);
    }

    @Override
    public CommitStudyCall.CommitResult commitStudy(RMIContext context, CommitStudyCall.CommitRequest req) throws Exception {
	return StudyLDSRecord.proxyCommit(context, req);
    }

    @Override
    public CommitStudyCall.CommitResult editStudy(RMIContext context,
	    CommitStudyCall.CommitRequest commitRequest, String extraMsg, FileResource modFile) throws RedirectCallException {
	return EditStudy.editStudy(context, commitRequest, extraMsg, modFile);
    }

    /**
     * Builds the path baseDir/layoutType/colid.exp and reads it only if it resolves under the
     * calculated-fields directory; otherwise it logs the path and returns null.
     */
    @Override
    public String readCalcFieldExpr(String layoutType, String colid) {
	String baseDir = ConfigFileResultImpl.getCalculatedFieldsDir();
	String path = baseDir + "/" + layoutType + "/" + colid + ".exp";
	if (!isInsideDir(baseDir, path)) {
	    Helper.ERRORLOG("readCalcFieldExpr: path outside calculated fields dir: " + path);
	    return null;
	}
	return Helper.readTextFile(path);
    }

    /**
     * Compares canonical forms, so ".." segments and symbolic links are resolved before the prefix
     * test. Any IOException during resolution counts as outside the directory.
     */
    private static boolean isInsideDir(String baseDir, String path) {
	try {
	    String base = new File(baseDir + "/").getCanonicalPath();
	    // The separator is appended so a sibling directory sharing the prefix does not pass: with
	    // base /cfg/calc, /cfg/calc2/x.exp fails because it does not start with /cfg/calc/.
	    // Likewise layoutType "../x" gives /cfg/calc/../x/c.exp, which resolves to /cfg/x/c.exp
	    // and is refused.
	    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
	    return new File(path).getCanonicalPath().startsWith(prefix);
	} catch (IOException e) {
	    Helper.defaultCatch(e);
	    return false;
	}
    }
    
    @Override
    public int doCalcFieldOper(RMIContext context, String op, String layoutType,
	    String colid, String expr, String logTag) {
	return IMBaseFieldManagerImpl.doCalcFieldOper(context.getSession(), op, layoutType, colid, expr, logTag);
    }

    /**
     * Reads the stored field-names record, writes the new content over it, then compares the two
     * for each calculated field. Each field whose value differs is re-registered and a
     * ModifyCalcFieldEvent is sent with the caller's user and session IDs. Returns 0 in every path
     * that completes.
     */
    @Override
    public int storeFieldNamesRec(RMIContext rmiContext, Properties newContent, String logTag) {
	IMProperties oldContent = new IMProperties();
	// This read must happen before the write below; swapping them would compare the new content
	// with itself and find no changes.
	oldContent.recRead(ProliferateFieldNamesRec.FNAME);
	
	IMProperties newImp = new IMProperties();
	newImp.putAll(newContent);
	newImp.recWrite(ProliferateFieldNamesRec.FNAME);

	Session session = rmiContext.getSession();
	
	// Only calculated fields known to the field manager are compared, so other keys in the record
	// trigger nothing.
	Set<String> allCalcs = IMBaseFieldManagerImpl.getAllCalcFields();
	for (String calc: allCalcs) {
	    // A field absent from either property set is compared as null against the other side's
	    // value.
	    if (!Helper.equals(newContent.getProperty(calc), oldContent.getProperty(calc))) {
		IMBaseFieldManagerImpl.reRegisterCalcField(session, calc);
		LogToolbox.sendEvent(ModifyCalcFieldEvent.createModifyFieldEvent(
			logTag, session.getUser().getUserId(), 
			session.getSessionId(), calc));
	    }
	}
	return 0;
    }

    @Override
    public Vector<RmiObjectFingerprint> studyGetFingerprint(RMIContext context, String study) throws SQLException, IMException {
	return FingerPrint.getCurrentFingerprint(study, false).toRmi();
    }

    @Override
    public RmiStudyState studyGetState(RMIContext context, String study) {
	return new ViewSessionProps.StudyState(study, context.getSession()).toRmiStudyState();
    }
    
    @Override
    public RmiObjectFingerprint putDicomFile(RMIContext context,
	    FileResource tmpFile, String study) throws Exception {
	return StudyToolbox.putDicomFile(context, tmpFile, study);
    }

    /**
     * Logs an error and returns null without exporting anything.
     */
    @Override
    public String exportUser(String userid) throws Exception {
        Helper.ERRORLOG("exportUser called on v8 side, should NOT happen!");
        return null;
    }

    /**
     * Returns -1 for a null file name or device before the user manager is touched; otherwise
     * returns whatever importFromMixedMode returns.
     */
    @Override
    public int importUsersMethod(String filename, String device) throws Exception {
        Helper.DEBUG("importUsersMethod called, filename:" + filename);
        if (filename == null) {
            Helper.ERRORLOG("importUsersMethod: filename is null!");
            return -1;
        }
        if (device == null) {
            Helper.ERRORLOG("importUsersMethod: device is null!");
            return -1;
        }
        
        return ServiceContainer.getUserManager().
            importFromMixedMode(filename, device);
    }

    /**
     * Logs an error and returns -1 without doing anything.
     */
    @Override
    public int createAndUploadUserFiles(String peer, String user, boolean isNew) throws Exception {
        Helper.ERRORLOG("createAndUploadUserFiles called on v8 side, should NOT happen!");
        return -1;
    }

    @Override
    public Boolean doUploadStudy(RMIContext context,
	    UploadStudyCall.Attributes attributes) throws Exception {
        return DicomDirToolbox.uploadStudy(context.getSession(), attributes);
    }

    /**
     * Converts each changed field from the transport form into QCMergeChanges, mapping the source
     * enum by constant name, then runs the merge for the study and order given in the attributes.
     * A source name with no matching FieldSource constant makes valueOf throw
     * IllegalArgumentException, which is not caught here. An SQLException is logged and rethrown
     * as a general EPException; otherwise the result is true.
     */
    @Override
    public Boolean doQCMerge(RMIContext context, QCMergeCall.Attributes attributes) throws Exception {
	// The merger is built outside the try, so anything its constructor throws propagates
	// unchanged.
	QCMerge qcMerge = new QCMerge(context.getSession(), attributes.getStudy(), attributes.getOrder());	
	
	try {
            QCMergeCall.RMIQCMergeChanges changes = attributes.getChanges();
            Map<String, QCMergeCall.RMIQCMergeChanges.RMIQCFieldData> data = changes.getData();

            QCMergeChanges v8changes = new QCMergeChanges();

	    // Fields are keyed by column ID, and each keeps its value together with its mapped source.
	    for (String colid: data.keySet()) {
		QCMergeCall.RMIQCMergeChanges.RMIQCFieldData act = data.get(colid);
		
		QCMergeChanges.FieldSource v8source = 
        	    QCMergeChanges.FieldSource.valueOf(act.getSource().name());

		v8changes.addValue(colid, 
                        new QCMergeChanges.QCFieldData(act.getValue(), v8source));
	    }
	    
            qcMerge.doMerge(v8changes);
	} catch (SQLException e) {
	    Helper.defaultCatch(e);
            throw EPException.generalError();
        }
	return true;
    }

    /**
     * Converts the transport script context with fromRmiSC rather than the null check used by the
     * study calls above.
     */
    @Override
    public boolean forward2Parent(RMIContext context, String study,
	    RmiScriptContext scriptContext) throws Exception {
	return DotcomToolbox.forward2Parent(context, study, IMScriptContext.fromRmiSC(scriptContext));
    }

    @Override
    public String describeStudy(RMIContext context, String study, String clientIp, String studyKey) throws Exception {
        return StudyToolbox.getStudyDescriptionXML(context, study, clientIp, studyKey);
    }

    /**
     * Fetches each requested list from the database and copies its description, sorts, filters,
     * compounds, conditional backgrounds, cells and cell formats into transport objects. A null
     * parameter list gives an empty result. Lists that are not found, or whose lookup throws
     * SQLException (logged), are left out, so the result can be shorter than the input and
     * positions need not match it. An unknown list type name throws from ListType.valueOf and is
     * not caught.
     */
    @Override
    public List<ListDescription> getListDescriptions(List<ListParam> listParams) {

	List<ListDescription> lists = new ArrayList<ListDescription>();
	if (listParams == null)
	    return lists;
	
	for (ListParam param: listParams) {
	    try {
		com.calretro.pacs.entities.listdescriptions.ListDescription listDesc =
		    ListDbToolbox.getListDescComplexEntity(ListType.valueOf(param.getListType()), 
			param.getOwner(), param.getListName());
		
		// Null means nothing is stored for that type, owner and name; the list is skipped without
		// a log entry.
		if (listDesc != null) {
		    ListDescription newListDesc = new ListDescription();
		    newListDesc.setType(listDesc.getDesc().getType()); 
		    newListDesc.setUserid(listDesc.getDesc().getUserid());
		    newListDesc.setName(listDesc.getDesc().getName());
		    newListDesc.setBgcolor(listDesc.getDesc().getBgcolor());
		    newListDesc.setShowheader(listDesc.getDesc().isShowheader());
		    newListDesc.setLayout(listDesc.getDesc().getLayout());
		    newListDesc.setCreationTime(listDesc.getDesc().getCreationTime());
		    
		    // sorts
		    for (com.calretro.pacs.entities.listdescriptions.ListSortEntity sort : listDesc.getSorts()) {
			ListSort newSort = new ListSort();
			newSort.setColid(sort.getColid());
			newSort.setDirection(sort.getDirection());
			newSort.setOrder(sort.getOrder());
			newListDesc.getSorts().add(newSort);
		    }
		    // filter
		    for (com.calretro.pacs.entities.listdescriptions.ListFilterEntity filter : listDesc.getFilters()) {
			ListFilter newFilter = new ListFilter();
			newFilter.setColid(filter.getColid());
			newFilter.setCondBgid(filter.getCondBgid());
			newFilter.setValue(filter.getValue());
			newListDesc.getFilters().add(newFilter);
		    }
		    // compound
		    for (com.calretro.pacs.entities.listdescriptions.ListCompoundEntity comp : listDesc.getCompounds()) {
			ListCompound newComp = new ListCompound();
			newComp.setCompoundid(comp.getCompoundid());
			newListDesc.getCompounds().add(newComp);
		    }
		    // condBgs
		    for (com.calretro.pacs.entities.listdescriptions.ListCondBgEntity cond : listDesc.getCondBgs()) {
			ListCondBg newCond = new ListCondBg();
			newCond.setBgcolor(cond.getBgcolor());
			newCond.setCondBgid(cond.getCondBgid());
			newListDesc.getCondBgs().add(newCond);
		    }
		    // cells
		    for (com.calretro.pacs.entities.listdescriptions.ListCellEntity cell : listDesc.getCells()) {
			ListCell newCell = new ListCell();
			newCell.setCellid(cell.getCellid());
			newCell.setColid(cell.getColid());
			newCell.setCellstyle(cell.getCellstyle());
			newCell.setCellwidth(cell.getCellwidth());
			newListDesc.getCells().add(newCell);
		    }
		    // cellFormats
		    for (com.calretro.pacs.entities.listdescriptions.ListCellFormatEntity cellFormat : listDesc.getCellFormats()) {
			ListCellFormat newCellFormat = new ListCellFormat();
			newCellFormat.setCellid(cellFormat.getCellid());
			newCellFormat.setKey(cellFormat.getKey());
			newCellFormat.setValue(cellFormat.getValue());
			newListDesc.getCellFormats().add(newCellFormat);
		    }
		    
		    lists.add(newListDesc);
		}
	    } catch (SQLException e) {
		Helper.EXCEPTIONLOG(e);
	    }
	}
	
	return lists;
    }

    /**
     * Converts each transport list into an entity and saves it with the caller's session and the
     * given applies map. Every saved description gets status ACTIVE. Null entries are skipped, and
     * an SQLException or UserlandException for one list is logged so the remaining lists are still
     * saved. A null list collection returns at once.
     */
    @Override
    public void saveLists(RMIContext context, List<ListDescription> lists, Map<String, Map<String, Map<ActionType, List<Boolean>>>> applies) {

	if ((lists == null))
	    return;
	
	for (ListDescription list: lists) {
	    try {
		if (list != null) {
		    com.calretro.pacs.entities.listdescriptions.ListDescription newListDesc =
			    new com.calretro.pacs.entities.listdescriptions.ListDescription();
		    // desc
		    ListDescEntity desc = new ListDescEntity();
		    desc.setName(list.getName());
		    desc.setType(list.getType());
		    desc.setUserid(list.getUserid());
		    desc.setBgcolor(list.getBgcolor());
		    desc.setShowheader(list.isShowheader());
		    desc.setLayout(list.getLayout());
		    desc.setStatus(EntityStatus.ACTIVE);
		    desc.setCreationTime(list.getCreationTime());
		    
		    newListDesc.setDesc(desc);
		    // sorts
		    for (ListSort sort : list.getSorts()) {
			com.calretro.pacs.entities.listdescriptions.ListSortEntity sortEntity = 
				new com.calretro.pacs.entities.listdescriptions.ListSortEntity();
			sortEntity.setDirection(sort.getDirection());
			sortEntity.setColid(sort.getColid());
			sortEntity.setOrder(sort.getOrder());
			newListDesc.getSorts().add(sortEntity);
		    }
		    // condBgs
		    for (ListCondBg cond : list.getCondBgs()) {
			com.calretro.pacs.entities.listdescriptions.ListCondBgEntity newCond = 
				new com.calretro.pacs.entities.listdescriptions.ListCondBgEntity();
			newCond.setBgcolor(cond.getBgcolor());
			newCond.setCondBgid(cond.getCondBgid());
			newListDesc.getCondBgs().add(newCond);
		    }
		    // filter
		    for (ListFilter filter : list.getFilters()) {
			com.calretro.pacs.entities.listdescriptions.ListFilterEntity newFilter = 
				new com.calretro.pacs.entities.listdescriptions.ListFilterEntity();
			newFilter.setColid(filter.getColid());
			newFilter.setCondBgid(filter.getCondBgid());
			newFilter.setValue(filter.getValue());
			newListDesc.getFilters().add(newFilter);
		    }
		    // compound
		    for (ListCompound comp : list.getCompounds()) {
			com.calretro.pacs.entities.listdescriptions.ListCompoundEntity newComp = 
				new com.calretro.pacs.entities.listdescriptions.ListCompoundEntity();
			newComp.setCompoundid(comp.getCompoundid());
			newListDesc.getCompounds().add(newComp);
		    }
		    // cells
		    for (ListCell cell : list.getCells()) {
			com.calretro.pacs.entities.listdescriptions.ListCellEntity newCell = 
				new com.calretro.pacs.entities.listdescriptions.ListCellEntity();
			newCell.setCellid(cell.getCellid());
			newCell.setColid(cell.getColid());
			newCell.setCellstyle(cell.getCellstyle());
			newCell.setCellwidth(cell.getCellwidth());
			newListDesc.getCells().add(newCell);
		    }
		    // cellFormats
		    for (ListCellFormat cellFormat : list.getCellFormats()) {
			com.calretro.pacs.entities.listdescriptions.ListCellFormatEntity newCellFormat = 
				new com.calretro.pacs.entities.listdescriptions.ListCellFormatEntity();
			newCellFormat.setCellid(cellFormat.getCellid());
			newCellFormat.setKey(cellFormat.getKey());
			newCellFormat.setValue(cellFormat.getValue());
			newListDesc.getCellFormats().add(newCellFormat);
		    }
		    
    		    ListDbToolbox.saveList(context.getSession(), newListDesc, false, true,applies);
		}
	    } catch (SQLException | UserlandException e) {
		Helper.EXCEPTIONLOG(e);
	    }
	}
    }

    /**
     * Builds a SavedList per parameter, logging and dropping any that fail to build, such as one
     * with an unknown list type, then deletes all built lists in one delLists call. An EPException
     * from that call is logged, not thrown, so the caller sees no failure.
     */
    @Override
    public void deleteLists(RMIContext context, List<ListParam> listParams) {

	if ((listParams == null))
	    return;
	
	List<SavedList> lists = new ArrayList<SavedList>();
	for (ListParam param: listParams) {
	    try {
		lists.add(new SavedList(ListType.valueOf(param.getListType()), param.getListName(), param.getOwner()));
	    } catch (Exception e) {
		Helper.EXCEPTIONLOG(e);
	    }
	}
	
	try {
	    ListDbToolbox.delLists(context.getSession(), lists, false);
	} catch (EPException e) {
	    Helper.EXCEPTIONLOG(e);
	}
    }

    /**
     * Renames one list; a null parameter is ignored. Any result other than the OK text of
     * ModifyListEnum is only logged, so the caller is not told the rename failed.
     */
    @Override
    public void renameList(RMIContext context, ListParam listParam, String newName) {
	if (listParam == null)
	    return;
	
	String ret = ListDbToolbox.renWorklist(context.getSession(), 
		new SavedList(ListType.valueOf(listParam.getListType()), 
		listParam.getListName(), listParam.getOwner()), newName, false);
	
	if (!ret.equals(ModifyListEnum.OK.toString()))
	    Helper.ERRORLOG("Rename worklist returned error: " + ret);
    }

    @Override
    public MHStudyData getMultiHubStudyData(RMIContext context,
	    String study) throws Exception {
	return MHScore.rmiGetStudyData(study);
    }

    /**
     * Prepares the source side of a multihub move for the target hub using the caller's session.
     */
    @Override
    public PrepareMoveCall.Result mhPrepareMove(RMIContext context,
	    String study, String targetHub) throws Exception {
	Session session = context.getSession();
	return MHPrepareSettleTask.rmiPrepareSource(session, study, targetHub);
    }

    @Override
    public Boolean mhSettleStudy(RMIContext context,
	    RmiScriptContext scriptContext, String study, List<String> sourceHubs,
	    String oper) throws Exception {
	return MHSettleStudyOnHubTask.rmiSettleStudy(
		IMScriptContext.fromRmiSC(scriptContext), study, sourceHubs, oper);
    }

    /**
     * Returns TRUE whenever rmiCancelPrepare returns; a failure reaches the caller only as an
     * exception.
     */
    @Override
    public Boolean mhCancelPrepare(RMIContext context, String study) throws Exception {
	Session session = context.getSession();
	MHPrepareSettleTask.rmiCancelPrepare(session, study);
	return Boolean.TRUE;
    }

    @Override
    public DeleteFromSourceCall.Result mhDeleteFromSource(RMIContext context,
	    String study, List<String> knownObjects) throws Exception {
	Session session = context.getSession();
	return MHDeleteFromSourceTask.rmiDeleteFromSource(session, study, knownObjects);
    }

    @Override
    public Boolean mhNotifyTarget(RMIContext context,
	    RmiScriptContext taskContext, String study, String source)
	    throws Exception {
	return MHNotifyTargetTask.rmiNotifyTarget(IMScriptContext.fromRmiSC(taskContext), study, source);
    }

    @Override
    public Boolean mhNotifyCWL(RMIContext context,
	    RmiScriptContext taskContext, String study, String status)
	    throws Exception {
	return MHNotifyCWLTask.rmiNotifyCWL(IMScriptContext.fromRmiSC(taskContext), study, status);
    }

    /**
     * Returns the user manager's local lock result for the user, acting with the caller's session.
     */
    @Override
    public int lockUser(RMIContext rmiContext, String userId) {
	UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
	return um.lockUserLocal(rmiContext.getSession(), userId);
    }

    /**
     * Returns 1 only when group deletion reports false; the user branch does not check
     * deleteUserLocal, so it returns 0 unless that throws.
     */
    @Override
    public int deleteUserOrGroup(RMIContext context, boolean isUser, String id) throws Exception {
	UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
	Envelope env = context.getSession().getEnvelope();
	
	if (isUser) {
	    um.deleteUserLocal(env, id);
	} else {
	    if (!um.deleteGroupLocal(env, id))
		return 1;
	}

	return 0;
    }

    /**
     * Loads the full list of user or group IDs for the caller's envelope and tests membership, so
     * the cost grows with the number of IDs.
     */
    @Override
    public boolean userOrGroupExists(RMIContext context, boolean isUser, String id) throws Exception {
	UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
	Envelope env = context.getSession().getEnvelope();
	
	return (isUser ? um.getAllUserIds(env) : um.getAllGroupIds(env)).contains(id);
    }

    /**
     * Adds the study to the named folder, copying it when isCopy is set, with the coercion file
     * taken from params.
     */
    @Override
    public String doCopyStudy(RMIContext context, String study, CopyStudyCall.Attributes params) {
	return FolderToolbox.addToFolder(context.getSession(), params.getFolderName(), study, params.isCopy(), params.getCoercionFile());
    }

    @Override
    public String doDeleteSeries(RMIContext context, String study, DeleteSeriesCall.Attributes params) throws Exception {
	return StudyToolbox.deleteSeries(context, study, params.getM_seriesUid(), 
		params.getM_objSum(), params.getM_patientName(), params.getM_serModality(), 
		params.getM_studyDate(), params.getM_serObjs(), params.isM_fromV7(), 
		params.getM_lockID(), params.isInvalidate());
    }

    @Override
    public DotcomResult collectDotcomInfo(RMIContext context, boolean includeExtended) {
	return Recollector.collectDotcomInfo(context.getCallerDevice());
    }

    /**
     * Runs ResultMerger over the given map with the caller device and extended flag, then returns
     * that same map object.
     */
    @Override
    public HashMap<String, DotcomResult> mergeDotcomInfo(RMIContext context, boolean includeExtended, HashMap<String, DotcomResult> result) {
	ResultMerger merger = new ResultMerger(context.getCallerDevice(), includeExtended, result);
	merger.merge();
	return result;
    }

    /**
     * Asks ListToolbox first for remote object data and returns a non-null answer as is. Any
     * Throwable during that check is logged and yields an empty list, and the local path is not
     * tried. Otherwise local purge-preview data is read and converted; a null local result is
     * logged and also yields an empty list.
     */
    @Override
    @SuppressWarnings("unchecked")
    public ArrayList<ArrayList<RmiObjectData>> GetPurgePreviewObjectData(RMIContext context, String study, Map<String, String> filters, String sourceStudy) {
	// first check remote
	try {
	    ArrayList<ArrayList<RmiObjectData>> res = 
		    ListToolbox.checkAndGetRemoteObjectData(context.getSession(), study, filters);

	    if (res != null)
		return res;
	} catch (Throwable th) {
	    Helper.defaultCatch(th);
	    return new ArrayList<ArrayList<RmiObjectData>>();
	}
	
	List<List<ObjectData>> res0 = ListToolbox.getPurgePreviewObjectData(context.getSession(), study, filters);
	if (res0 == null) {
	    Helper.ERRORLOG("getPurgePreviewObjectData is null for study:" + study);
	    return new ArrayList<ArrayList<RmiObjectData>>();
	}
	return ListToolbox.convertObjectDataToRMI(res0);
    }

    /**
     * Any exception from the purge is logged and turned into FALSE, so callers cannot tell a
     * failure from a purge that itself returned FALSE.
     */
    @Override
    public Boolean PurgeMatchingObjects(RMIContext context, Properties filters, String user, String list, String study, Boolean isInvalidate, Boolean isObsolete) {
	try {
	    return DcDelete.rmiPurgeMatchingObjects(context, filters, user, list, study, isInvalidate, isObsolete);
	} catch (Exception e) {
	    Helper.defaultCatch(e);
	    return Boolean.FALSE;
	}
    }

    @Override
    public HashMap<String, RmiEraseInfo> collectEraseInfo(RMIContext context, Collection<String> studies) throws Exception {
	return Eraser.rmiCollectEraseInfo(studies);
    }

    /**
     * Erases the studies grouped in the map using the caller's session; tryRelease is passed
     * through unchanged.
     */
    @Override
    public HashMap<String, Boolean> eraseStudies(RMIContext context,   HashMap<String, Collection<String>> studies, boolean tryRelease) throws Exception {
	return Eraser.rmiEraseStudies(context.getSession(), studies, tryRelease);
    }

    /**
     * Hands every upload attribute to FileUploadLogic with the caller's session and returns true
     * once it completes; exceptions from the upload propagate to the caller.
     */
    @Override
    public Boolean doFileUpload(RMIContext context, 
            final FileUploadCall.Attributes attributes) 
                throws Exception {
        Helper.DEBUG("arrived on the other side");
        
        Session session = context.getSession();
        FileUploadLogic.
                uploadFileToStudy(session, attributes.getIsOrder(), 
                        attributes.getIsImage(), attributes.getStudyUIDs(), 
                        attributes.getTimeZone(), 
                        attributes.getModality(), 
                        attributes.getStudyDatePar(), 
                        attributes.getOriginDevice(), 
                        attributes.getFilename(), 
                        attributes.getTmpDir(), 
                        attributes.getUserId(), 
                        attributes.getDocTypeId());
        return true;
    }
}
