package mellevex.dcprocessing;

import com.calretro.pacs.common.interfaces.EventDispatcherFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.DeleteMode;
import com.calretro.pacs.modules.gwt.descriptors.devices.ws.DerivationType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.modules.gwt.exception.LockException;
import com.calretro.pacs.nukedstudies.Eraser;
import com.calretro.pacs.nukedstudies.NukedStudiesToolbox;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyDeletedEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyRemoveEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyReportDeletedEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.call.studybatch.BatchStudyCaller;
import com.calretro.rmisubstitute.call.studybatch.StudyDeletableExecutable;

import mellevex.checkintegrity.StudyDirRefCountFileCountMismatch;
import mellevex.dicom.RegisterDicomFile;
import mellevex.dotcom.Dotcom;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.dotcom.StudySynchronizer;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AttachmentManager;
import mellevex.jsputil.StudyToolbox;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.taskd.IMScriptContext;
import mellevex.types.date.IMTypeDA_TM;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.LockLocal;
import mellevex.util.ObsolescenceInfo;
import mellevex.util.ReferenceCounter;
import mellevex.util.RunCommandResult;
import mellevex.util.StoreState;
import mellevex.util.StudyEventList;
import mellevex.util.Syslog;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.Vector;

/**
 * This class handles the various functional aspects a study can go through on
 * the location of a service (IM) site.
 * 
 * It contains a collection of static methods that reflect the functionalities
 * that act upon/with a study. The methods are generally meant to be called from
 * the RMI call interface.
 * 
 * An instantiation of the class must happen with the function's specification
 * (nuke/delete/invalidate/...) to do a specific act upon a single study. It
 * validates the ability to act, calls the actual work function, and handles the
 * whole logging.
 * 
 */
public class StudyRemover {

	/** the study uid whose contents is involved */
	String m_study;

	/** folder name, if not set -> remove all */
	String m_folder;

	/** user name whom performs this task */
	String m_user;

	/** force delete */
	boolean m_wasDeleteForced;

	/** logging information */
	StudyLogInfo m_studyLogInfo;

	/** job context for logging subsequent operations */
	IMScriptContext m_taskContext;

	/**
	 * the StudyDeleted event sent at the end of the study operation
	 */
	StudyDeletedEvent m_notificationEvent;
	/**
	 * the study cannot be deleted/obsoleted
	 */
	public static final int DELETABLE_ERROR = -1;
	/**
	 * the study is deletable without restriction
	 */
	public static final int DELETABLE_NONE = 0;
	/**
	 * the study has a link to an archive (i.e. an RH-Link) but no references to
	 * files in the archive exists
	 */
	public static final int DELETABLE_DIRECTORY = 1;
	/**
	 * the study has a link to an archive (i.e. an RH-Link) with existing
	 * reference files to the archive
	 */
	public static final int DELETABLE_ARCHIVEFWD = 2;
	/**
	 * some object in study is not-yet-arrived something else!!!
	 */
	public static final int DELETABLE_OBJECTS = 3;
	/** regular displayable operation logger */
	static Syslog operLogger = new Syslog("StudyRemover", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));
	/** logger to log String msgs */
	static Syslog genLogger = new Syslog("StudyRemover", 0, IMEnvBase.getEnv("LOG_FACILITY"));
	/** time/date converter type. converting utc-canonized time to db-format */
	static IMTypeDA_TM TYPE_DA_TM = new IMTypeDA_TM();

	/** Log constants **/
	public static final String DELETE_REPORTS_LOG_ACTION = "deleteReport";
	public static final String LOG_IDENTIFICATION = "StudyRemover";

	final static public String LOGACTION_DELETE = "delete";
	final static public String LOGACTION_OBSOLETE = "obsolete";
	final static public String LOGACTION_INVALIDATE = "invalidate";

	/**
	 * m_oper is the operation name passed to SetStudyPrp -o. m_logAction selects the study log
	 * event. INVALIDATE logs as a delete.
	 */
	public static enum OBS_MODE {
		NUKE("nuke", "delete"),
		OBSOLETE(LOGACTION_OBSOLETE, LOGACTION_OBSOLETE),
		INVALIDATE("invalidate", LOGACTION_DELETE);

		OBS_MODE(String oper, String logAction) {
			m_oper = oper;
			m_logAction = logAction;
		}

		String m_oper;
		String m_logAction;

		String getOper() {
			return m_oper;
		}

		String getLogAction() {
			return m_logAction;
		}
	}

	/**
	 * Removes the study. All log operations referencing this study will be
	 * done.
	 * 
	 * @param session
	 *            the session object
	 * @param taskContext
	 *            the context of the executing job (might be null)
	 * @param study
	 *            the studyinstanceidentifier
	 * @param folder
	 *            folder name, if not set -> remove all
	 * @param user
	 *            the user whom starts this (if not null)
	 * @param isForced
	 *            forces the delete of all objects in the study no matter if the
	 *            study is passivly deletable or not
	 * @return true if everything was correct
	 */
	public static boolean removeStudy(Session session, IMScriptContext taskContext, String study, String folder,
			String user, boolean isForced) {
		// Each entry point builds its own job context when none is given, so child tasks and logs
		// are always attached to a job.
		if (taskContext == null)
			taskContext = new IMScriptContext(new IMScriptContext.JobInfo(user, "Deleting study"));
		StudyRemover sr = new StudyRemover(taskContext, study, folder, user);
		return sr.remove(session, isForced);
	}

	/**
	 * Marks a study obsolete; physical removal and nuking has to be done some
	 * other way (e.g. obsolescence manager)
	 * 
	 * @param session
	 *            the session object
	 * @param taskContext
	 *            the context of the executing job (might be null)
	 * @param study
	 *            the study instance id
	 * @param host
	 *            name of host if passed from parent to avoid a loop
	 * @return true if everything was okay
	 */
	public static boolean obsoleteStudy(Session session, IMScriptContext taskContext, String study, String host,
			String user) {
		return obsoleteStudy(session, taskContext, study, host, user, true, "");
	}

	/**
	 * Marks a study obsolete; physical removal and nuking has to be done some
	 * other way (e.g. obsolescence manager)
	 * 
	 * @param session
	 *            the session object
	 * @param taskContext
	 *            the context of the executing job (might be null)
	 * @param study
	 *            the study instance id
	 * @param host
	 *            name of host if passed from parent to avoid a loop
	 * @return true if everything was okay
	 */
	public static boolean obsoleteStudy(Session session, IMScriptContext taskContext, String study, String host,
			String user, String reason) {
		return obsoleteStudy(session, taskContext, study, host, user, true, reason);
	}

	/**
	 * Marks a study obsolete; physical removal and nuking has to be done some
	 * other way (e.g. obsolescence manager)
	 * 
	 * @param session
	 *            the session object
	 * @param taskContext
	 *            the context of the executing job (might be null)
	 * @param study
	 *            the study instance id
	 * @param host
	 *            name of host if passed from parent to avoid a loop
	 * @return true if everything was okay
	 */
	public static boolean obsoleteStudy(Session session, IMScriptContext taskContext, String study, String host,
			String user, boolean trigger) {
		return obsoleteStudy(session, taskContext, study, host, user, trigger, "");
	}

	/**
	 * Marks a study obsolete; physical removal and nuking has to be done some
	 * other way (e.g. obsolescence manager)
	 * 
	 * @param session
	 *            the session object
	 * @param taskContext
	 *            the context of the executing job (might be null)
	 * @param study
	 *            the study instance id
	 * @param host
	 *            name of host if passed from parent to avoid a loop
	 * @return true if everything was okay
	 */
	public static boolean obsoleteStudy(Session session, IMScriptContext taskContext, String study, String host,
			String user, boolean triggerMessage, String reason) {
		if (taskContext == null)
			taskContext = new IMScriptContext(
					new IMScriptContext.JobInfo(user, "Setting study obsolete"));
		StudyRemover sr = new StudyRemover(taskContext, study, null, user);
		// The reason selects the derivation type of the PERMANENT event: "splitter" gives SPLIT,
		// "merger" gives MERGE, and anything else gives none. With triggerMessage false, no event
		// is sent.
		if (triggerMessage)
			switch (reason) {
			case "splitter":
				Helper.INFOLOG("SPLIT EVENT SENT");
				sr.setNotificatonEvent(new StudyDeletedEvent(study, DeleteMode.PERMANENT, false, DerivationType.SPLIT));
				break;
			case "merger":
				Helper.INFOLOG("MERGER EVENT SENT");
				sr.setNotificatonEvent(new StudyDeletedEvent(study, DeleteMode.PERMANENT, false, DerivationType.MERGE));
				break;
			case "":
			default:
				sr.setNotificatonEvent(new StudyDeletedEvent(study, DeleteMode.PERMANENT, false, null));
				Helper.INFOLOG("DEFAULT NULL EVENT SENT");
				break;
			}
		return sr.nukeObsolete(session, host, OBS_MODE.OBSOLETE, null, false);
	}

	/**
	 * Invalidates objects in study with modification timestamp up to the
	 * specified one (inclusively). Parameter is in the format acceptible for
	 * bin/obsolete, e.g. "20111023_154103"
	 * 
	 * @param session
	 *            the session object
	 * @param taskContext
	 *            the context of the executing job (might be null)
	 * @param study
	 *            the study instance id
	 * @param timestamp
	 *            timestamp in local time of au in studies db: "20111023_154103"
	 * @param host
	 *            name of host if passed from parent to avoid a loop
	 * @return true if everything was okay
	 */
	public static boolean invalidate(Session session, IMScriptContext taskContext, String study, String timestamp,
			String host, String user) {
		if (taskContext == null)
			taskContext = new IMScriptContext(
					new IMScriptContext.JobInfo(user, "Invalidating study objects"));
		StudyRemover sr = new StudyRemover(taskContext, study, null, user);
		sr.setNotificatonEvent(new StudyDeletedEvent(study, DeleteMode.INVALIDATE, false, null));
		return sr.nukeObsolete(session, host, OBS_MODE.INVALIDATE, timestamp, false);
	}

	/**
	 * Nukes the study; once passively prepared all objects will be removed from
	 * the service site server. All log operations referencing this study will
	 * be done.
	 * 
	 * @param session
	 *            the session object
	 * @param taskContext
	 *            the context of the executing job
	 * @param study
	 *            the study instance id
	 * @param host
	 *            name of host if passed from parent to avoid a loop
	 * @param isCompleted
	 *            if was called via OM then sub-objects are already removed from
	 *            db, so checks should be skipped
	 * @return true if everything was okay
	 */
	public static boolean nukeStudy(Session session, IMScriptContext taskContext, String study, String host,
			String user, boolean isCompleted) {
		if (taskContext == null)
			taskContext = new IMScriptContext(
					new IMScriptContext.JobInfo(user, "Nuking order"));
		StudyRemover sr = new StudyRemover(taskContext, study, null, user);
		return sr.nukeObsolete(session, host, OBS_MODE.NUKE, null, isCompleted);
	}

	/**
	 * Invalidates (or nukes) files that are part of some study. The listed
	 * files are thought to be existing; if they are not something will fail,
	 * whilst all remaining operations will be done with the ones that are
	 * found. All log operations referencing this study will be done.
	 * 
	 * @param session
	 *            the session object
	 * @param taskContext
	 *            the context of the executing job (might be null)
	 * @param study
	 *            the study instance id
	 * @param peer
	 *            name of host if passed from parent to avoid a loop
	 * @param files
	 *            file collection to delete
	 * @return true if everything was okay
	 */
	public static boolean removeFiles(Session session, IMScriptContext taskContext, String study, String peer,
			String user, Collection<String> files) {
		return removeFiles(session, taskContext, study, peer, user, files, true);
	}

	/**
	 * Invalidates (or nukes) files that are part of some study. The listed
	 * files are thought to be existing; if they are not something will fail,
	 * whilst all remaining operations will be done with the ones that are
	 * found. All log operations referencing this study will be done.
	 * 
	 * @param session
	 *            the session object
	 * @param taskContext
	 *            the context of the executing job (might be null)
	 * @param study
	 *            the study instance id
	 * @param peer
	 *            name of host if passed from parent to avoid a loop
	 * @param files
	 *            file collection to delete
	 * @param isObsolete
	 *            indicates that either obsoleted or nuked, if true first try to
	 *            obsolete users files
	 * @return true if everything was okay
	 */
	public static boolean removeFiles(Session session, IMScriptContext taskContext, String study, String peer,
			String user, Collection<String> files, boolean isObsolete) {
		if (taskContext == null)
			taskContext = new IMScriptContext(
					new IMScriptContext.JobInfo(user, "Deleting study objects"));
		StudyRemover sr = new StudyRemover(taskContext, study, null, user);
		return sr.removeFiles(session, peer, files, isObsolete, null);
	}

	/*
	 * Invalidate all given objects and do the rest needed like DB changes &
	 * log. All files are supposed to exist; if not, stuff will fail. Note: this
	 * determines the timestamp to invalidate from its max stamp on objects
	 */
	private boolean invalidateObjects(Session session, Vector<String> files) {
		if (files == null || files.size() == 0) {
			Helper.DEBUG("StudyRemover::invalidateObjects " + m_study + " No objects specified");
			return true;
		}
		prepareLogEntry(session);
		try {
			// The invalidation stamp is the newest acquisition stamp among the given files, so
			// every listed file falls at or before it.
			String timestamp = getInvalidateTimestampObjects(files);
			int p = timestamp.indexOf('_');
			String invalidateDate = timestamp.substring(0, p);
			String invalidateTime = timestamp.substring(p + 1);
			// invalidate in Patients by Records
			Vector<String> obsCmd = new Vector<String>();
			obsCmd.add(IMEnvBase.getEnv("SR_HOME") + "/bin/obsolete");
			obsCmd.add("--study");
			obsCmd.add(m_study);
			obsCmd.add("--invalidateobjects");
			obsCmd.add(invalidateDate);
			obsCmd.add(invalidateTime);
			for (String file : files) {
				obsCmd.add(file);
			}
			Helper.DEBUG("StudyRemover::invalidateObjects command:" + Helper.toString(obsCmd));
			RunCommandResult cres = Helper.runCommandEx(obsCmd.toArray(new String[] {}), null);
			if (cres.getExitCode() != 0) {
				Helper.ERRORLOG(cres.getError());
				throw new Throwable("Adding obsolescence information to PbR file failed [" + cres.getError() + "]");
			}
			operationsAfterObsoleteWasCalled(session, null, "series remove request received from ", files, true);

		} catch (Throwable th) {
			Helper.ERRORLOG(LOG_IDENTIFICATION, "invalidateObjects() Exception: "
					+ Helper.throwable2String(th));
			return false;
		}

		return true;

	}

	/**
	 * Passes the call by RMI to the device which owns the study if this is a
	 * dbonly station, otherwise removes the files locally.
	 * 
	 * @param context
	 *            the execution context used for RMI
	 * @param study
	 *            the study instance id
	 * @param user
	 *            the user who is requesting the action
	 * @param files
	 *            the files to remove (parent's name space)
	 * @param logMessage
	 *            the source of the removal request to be used for logging
	 * @param isObsolete
	 * @param isInvalidate
	 * @return true if everything went OK
	 */
	public static Boolean rmiRemoveFiles(RMIContext context, String study, String user, Vector<String> files,
			String logMessage, Boolean isObsolete, Boolean isInvalidate) throws SQLException, IMException,
			IOException, ClassNotFoundException, RMIException {

		// Dbonly stations hold no files, so the call is forwarded to the owner recorded in
		// storestate.rec. A missing owner is an error.
		if (DotcomConfig.selfDevice().isDbOnly()) {
			// delegate to owner of the study
			StoreState storestate = new StoreState(study);
			storestate.load();
			String ownerDevice = storestate.getAttribute("OwnerDevice", "NULL");
			if ("NULL".equals(ownerDevice))
				throw new IMException("Ownerdevice could not be detected for study " + study);
			return (Boolean) RMISubstitute.invokeThere(context, ownerDevice, StudyRemover.class,
					"rmiRemoveFiles", new Object[] { study, user, files,
							logMessage, isObsolete, isInvalidate });

		}// dbonly
		else {
			IMScriptContext taskContext = new IMScriptContext(
					new IMScriptContext.JobInfo(user, "Deleting user selected object(s)"));
			StudyRemover sr = new StudyRemover(taskContext, study, null, user);
			if (isInvalidate)
				return sr.invalidateObjects(context.getSession(), files);
			else
				return sr.removeFiles(context.getSession(), null, files, isObsolete, logMessage);

		}// !dbonly
	}

	/**
	 * Nukes the object and series which doesn't fit to the rules passed. Note:
	 * only STUDYDB approved study can be checked (the call will made against
	 * the source study)
	 * 
	 * @param session
	 *            the session object
	 * @param taskContext
	 *            the context of the executing job (might be null)
	 * @param study
	 *            the study instance identifier
	 * @param user
	 *            the user who has initiated this
	 * @param rules
	 *            the series that must not be nuked
	 * @return true if everything was OK
	 */
	public static boolean partialDelete(Session session, IMScriptContext taskContext, String study, String user,
			Collection<String> rules) throws SQLException, IMException {
		String sourceStudy = StudyToolbox.getSourceStudyDB(study);
		// Only source studies are split. A link study returns false without changes.
		if (!study.equals(sourceStudy))
			return false;

		if (taskContext == null)
			taskContext = new IMScriptContext(
					new IMScriptContext.JobInfo(user, "Partial Delete study"));

		TreeSet<String> deleteObjs = new TreeSet<String>();
		TreeSet<String> keepObjs = new TreeSet<String>();
		if (!StudyToolbox.collectObjectsByRules(study, rules, deleteObjs, keepObjs))
			return false;
		StudyRemover sr = new StudyRemover(taskContext, study, null, user);
		// If no object would remain, the call turns into a full, unforced delete, so the
		// non-deletable check applies.
		if (keepObjs.isEmpty()) {
			genLogger.syslog(6, "No object would remain after partial delete; turn to regular delete for "
					+ study);
			/* remove complete study */
			sr.setNotificatonEvent(new StudyDeletedEvent(study, DeleteMode.LOCAL,
						false, null));
			return sr.remove(session, false);
		}

		sr.setNotificatonEvent(new StudyDeletedEvent(study, DeleteMode.LOCAL,
				true, null));
		// first log all deleted items
		String ruleMessage = StudyToolbox.rules2log(rules);
		// Only removed items are logged, under the rule text, and no PbR entry is written
		// (isObsolete false).
		boolean result = sr.removeFiles(session, null, deleteObjs, false, ruleMessage);
		// remaining objects are not logged
		return result;
	}

	/**
	 * Actually this determines if physical removal is possible or not. Is valid
	 * only on service site servers, is not meaningful in never-study-owner
	 * stations!
	 * 
	 * @param study
	 *            the study to be checked
	 * @param isFullCheck
	 *            deep analysis of objects or not
	 * @return one of the DELETABLE_* constants
	 */
	public static int isStudyRemovable(String study, boolean isFullCheck) {
		Vector<String> cmd = new Vector<String>();
		cmd.add(IMEnvBase.getEnv("CASES_HOME") + "/isStudyDeletable.sh");
		if (isFullCheck)
			cmd.add("-f");
		cmd.add("-s");
		cmd.add(study);
		RunCommandResult res = Helper.runCommandEx(cmd.toArray(new String[] {}));
		// Full check: exit 0 plus the output word gives the category, and unknown words give
		// DELETABLE_ERROR. Quick check: exit 0 means NONE and exit 1 means ARCHIVEFWD; anything
		// else is ERROR.
		if (isFullCheck) {
			if (res.getExitCode() != 0) {
				return DELETABLE_ERROR;
			} else {
				// output is: None, Directory, ArchiveFwd or Objects
				String output = res.getOutput();
				if ("None".equals(output))
					return DELETABLE_NONE;
				if ("Directory".equals(output))
					return DELETABLE_DIRECTORY;
				if ("ArchiveFwd".equals(output))
					return DELETABLE_ARCHIVEFWD;
				if ("Objects".equals(output))
					return DELETABLE_OBJECTS;
			}
		} else {
			// only special cases should be checked!
			if (res.getExitCode() == 0)
				return DELETABLE_NONE;
			else if (res.getExitCode() == 1)
				return DELETABLE_ARCHIVEFWD;
		}
		// shouldn't be reached
		return DELETABLE_ERROR;
	}

	/**
	 * Checks the removability of the given studies.
	 * 
	 * @param session
	 *            the session with which we'll make rmi calls to the other set
	 *            of parent/child
	 * @param studies
	 *            the studies to be checked
	 * @return the studies found not freely removable (a subset of the given
	 *         ones)
	 */
	public static TreeSet<String> checkRemovable(Session session, String studies[])
			throws IOException, SQLException, IMException {
		TreeSet<String> studySet = new TreeSet<String>();
		if (studies == null)
			return studySet;

		// if we are not a dbonly station do it locally
		if (!DotcomConfig.selfDevice().isDbOnly()) {
			for (int i = 0; i < studies.length; ++i) {
				if (isStudyRemovable(studies[i], false) != DELETABLE_NONE)
					studySet.add(studies[i]);
			}// for
			return studySet;
		}// !dbonly

		else { // dbonly station should check remote sides
			List<String> studyList = new Vector<String>();
			for (String study : studies) {
				if (StudyToolbox.isOrder(study)
						&& DotcomConfig.selfDevice().propagateOrdersToThisServer(null))
				{
					if (isStudyRemovable(study, false) != DELETABLE_NONE)
						studySet.add(study);
				} else {
					studyList.add(study);
				}
			}
			try {
				studySet.addAll(BatchStudyCaller.makeCallCombined(
						RMISubstitute.createContext(session),
						studyList.toArray(new String[studyList.size()]),
						new StudyDeletableExecutable()));
				return studySet;
			} catch (Exception e) {
				Helper.defaultCatch(e);
				throw new IMException(Helper.toString(e));
			}
		}// dbonly
	}

	/**
	 * Handles the case when the number of objects for last study goes to ZERO
	 * 
	 * @param session
	 *            current session object
	 * @param taskContext
	 *            the context of the executing job
	 * @param study
	 *            the study name
	 */
	private static void handleStudyGone(Session session, IMScriptContext taskContext, String study)
			throws SQLException {
		// Counts the study's objects that are not yet obsolete. Obsolete ones are removed first.
		// STUDYDB "database" is released only when no objects and no reports remain.
		ResultSet rsNumObj = null;
		ResultSet rsNumRep = null;

		String idPrefix = "StudyRemover::handleStudyGone( " + study + " ) ";
		String queryNumObj = "select FNAME from "
				+ IMEnvBase.getEnv("OBJECTTBL")
				+ " where STYIUID=?";
		String queryNumRep = "select count(*) from "
				+ IMEnvBase.getEnv("REPORTTBL")
				+ " where SRCSTUDY=?";
		LinkedList<String> lateDelObjects = new LinkedList<String>();
		// get directory where dicom files are located
		String studyDir = RepositoryHandler.getLocation(Repository.DICOM, study);
		try {
			PreparedStatement psNumObj = IMEnv.getDB().prepareStatement(queryNumObj);
			psNumObj.setString(1, study);
			rsNumObj = psNumObj.executeQuery();
			/*
			 * Identify late deletable objects; these are removed by
			 * removeFiles. If neither objects nor reports remain, the
			 * 'database' reference is removed from STUDYDB.
			 */
			int numReaminingObj = 0;
			if (rsNumObj.next()) {
				do {
					// filename
					String fileName = rsNumObj.getString(1);
					if (ObsolescenceInfo.isDicomFileObsolete(
							study, studyDir + "/" + fileName)) {
						lateDelObjects.add(fileName);
					} else {
						++numReaminingObj;
					}
				} while (rsNumObj.next() != false);
			}
			Helper.DEBUG(idPrefix + "late objects: " + lateDelObjects.size());

			// Late objects are removed with isObsolete false, so they get no PbR entry and no
			// archive obsolescence job.
			if (!lateDelObjects.isEmpty()) {
				removeFiles(session, taskContext, study, null, null, lateDelObjects, false);
			}// idx

			// consider the above removeFiles we shouldn't check objects again
			if (numReaminingObj > 0) {
				Helper.DEBUG(idPrefix + "objects exist: " + numReaminingObj);
				return;
			}

			// check reports
			PreparedStatement psNumRep = IMEnv.getDB().prepareStatement(queryNumRep);
			psNumRep.setString(1, study);
			rsNumRep = psNumRep.executeQuery();
			if (rsNumRep.next() && rsNumRep.getInt(1) > 0) {
				Helper.DEBUG(idPrefix + "reports exist: " + rsNumRep.getInt(1));
				return;
			}

			// all removed
			Helper.DEBUG(idPrefix + "all objects in " + study
					+ " was gone - removing 'database' from STUDYDB");
			ReferenceCounter.removeReference("STUDYDB", study, "database");
		} catch (IOException ex) {
			// I/O and interrupt errors are dropped, and the reference is then left in place.
			;
		} catch (InterruptedException ex) {
			;
		} finally {
			if (rsNumObj != null)
				rsNumObj.close();
			if (rsNumRep != null)
				rsNumRep.close();
		}
	}

	/**
	 * Handles the obsolescences sent/not sent cases and constructs the obs
	 * information for the bin/obsolete call. Handles series and object change
	 * and parameter changes of the image server in the meantime.
	 * 
	 * @param session
	 *            the session object
	 * @param taskContext
	 *            the context of the executing job
	 * 
	 * @param study
	 *            the study to manage
	 */
	public static void postObsolete(IMScriptContext taskContext, Session session, String study) throws SQLException {
		ObsolescenceInfo obsInfo = ObsolescenceInfo.getObsInfoForStudy(study);
		// no obsolescence information for this study
		if (!obsInfo.hasObsoleteInfo())
			return;

		// the whole study is obsolete: remove it completely
		if (ObsolescenceInfo.isStudyObsolete(study)) {
			String user = null;
			try {
				user = session.getUser().getUserId();
			} catch (Throwable th)
			{
				;
			}
			if (taskContext == null) {
				taskContext = new IMScriptContext(
						new IMScriptContext.JobInfo(user, "Post-obsolete study"));
			}
			StudyRemover sr = new StudyRemover(taskContext, study, null, user);
			sr.setNotificatonEvent(new StudyDeletedEvent(study, DeleteMode.PERMANENT, false, null));
			sr.remove(session, true);
			return;
		}

		boolean hasRemovedFiles = false;
		// gather files arrived before series invalidation and before global
		// invalidation
		Collection<String> obsObjects = obsInfo.getObsoleteObjects();
		if (obsObjects != null) {
			removeFiles(session, null, study, null, null, obsObjects, false);
			hasRemovedFiles = true;
		}

		Vector<String> invObjects = null;
		// remove series, if any
		List<String> seriesInfoStringList = obsInfo.getSeriesInfoStringList();
		if (seriesInfoStringList != null && !seriesInfoStringList.isEmpty()) {
			// collect objects that are passed before the series invalidation
			// did occur
			String sqlSeriesQuery = "SELECT FNAME FROM " + IMEnvBase.getEnv("OBJECTTBL") + " "
					+ "WHERE STYIUID= ? AND SERIUID= ? AND ( PBACQDATE < ? OR ( PBACQDATE = ? AND PBACQTIME <= ? ) )";

			try (PreparedStatement prepSeriesQueryStat = IMEnv.getDB().prepareStatement(sqlSeriesQuery)) {
				for (String seriesInfoString : seriesInfoStringList) {
					// Each entry must have exactly three whitespace-separated parts: series uid,
					// date and time. Other entries are skipped.
					String[] seriesInfoPartsArray = seriesInfoString.split("\\s");
					if (seriesInfoPartsArray.length != 3)
						continue;
					String strSeries = seriesInfoPartsArray[0];
					String strInvalidateDate = seriesInfoPartsArray[1];
					String strInvalidateTime = seriesInfoPartsArray[2];
					if (strSeries == null || strSeries.length() == 0 || strInvalidateDate == null
							|| strInvalidateDate.length() == 0
							|| strInvalidateTime == null || strInvalidateTime.length() == 0) {
						continue;
					}

					prepSeriesQueryStat.setString(1, study);
					prepSeriesQueryStat.setString(2, strSeries);
					prepSeriesQueryStat.setString(3, strInvalidateDate);
					prepSeriesQueryStat.setString(4, strInvalidateDate);
					prepSeriesQueryStat.setString(5, strInvalidateTime);

					try (ResultSet rs = prepSeriesQueryStat.executeQuery()) {
						while (rs.next()) {
							String fileName = rs.getString("FNAME");
							if (fileName != null) {
								if (invObjects == null)
									invObjects = new Vector<String>();
								invObjects.add(fileName);
							}
						}// fname
					}// rs
				}
			}// ps
		}// series

		// gather files arrived before global invalidation
		String invDate = obsInfo.getInvalidationDate();
		String invTime = obsInfo.getInvalidationTime();
		if (invDate != null && invTime != null) {
			try (PreparedStatement prepInvQueryStat = IMEnv
					.getDB()
					.prepareStatement(
							"select FNAME from " + IMEnvBase.getEnv("OBJECTTBL") + " "
									+ "where STYIUID=? "
									+ "AND ( PBACQDATE < ? OR ( PBACQDATE = ? AND PBACQTIME <= ? ) )")) {
				prepInvQueryStat.setString(1, study);
				prepInvQueryStat.setString(2, invDate);
				prepInvQueryStat.setString(3, invDate);
				prepInvQueryStat.setString(4, invTime);
				try (ResultSet rs = prepInvQueryStat.executeQuery()) {
					while (rs.next()) {
						String fileName = rs.getString("FNAME");
						if (fileName == null)
							continue;
						// not yet in our collection
						if (invObjects == null || !invObjects.contains(fileName)) {
							if (invObjects == null) {
								invObjects = new Vector<>();
							}
							invObjects.add(fileName);
						}
					}// fname
				}// rs
			}// ps
		}

		if (invObjects != null && !invObjects.isEmpty()) {
			removeFiles(session, null, study, null, null, invObjects, false);
			hasRemovedFiles = true;
		}
		// handleStudyGone runs only when something was removed, to release the study once nothing
		// remains.
		if (hasRemovedFiles)
			handleStudyGone(session, taskContext, study);
	}

	/**
	 * Basic constructor, simply assigns context parameters locally.
	 * 
	 * @param taskContext
	 *            the context of the executing job (might be null)
	 * @param study
	 *            the study the actions will be done
	 * @param folder
	 *            folder name, if not set -> remove all
	 * @param user
	 *            the user that has initiated the study specific action (might
	 *            be null)
	 */
	private StudyRemover(IMScriptContext taskContext, String study, String folder, String user) {
		m_study = study;
		m_folder = folder;
		m_user = user;
		m_wasDeleteForced = false;
		m_studyLogInfo = null;
		m_taskContext = (taskContext == null) ? new IMScriptContext(
				new IMScriptContext.JobInfo(user, "Deleting study")) : taskContext;
		m_notificationEvent = null;
	}

	/**
	 * sets the event object to be sent at end of this interface's call
	 * 
	 * @param event - the event object with delete mode description
	 */
	void setNotificatonEvent(StudyDeletedEvent event) {
		m_notificationEvent = event;
	}

	/**
	 * Actually does the removal of a physical study and transmits the parent to
	 * child passing. Logs the action.
	 * 
	 * @return - true if successful
	 */
	boolean remove(Session session, boolean isForced) {
		StoreState storestate = new StoreState(m_study);
		DotcomDevice selfDevice = null;
		try {
			selfDevice = DotcomConfig.selfDevice();
		} catch (IMException imEx) {
			return false;
		}

		// get log information entry
		prepareLogEntry(session);
		// run final deletable test
		if (DELETABLE_NONE != isStudyRemovable(m_study, false)) {
			if (!isForced) {
				createStudyLogEvent(session, false, LOGACTION_DELETE,
						"The study is not deletable", null);
				return false;
			}
			// continue forcing the deletion if was forced
			m_wasDeleteForced = true;
		}

		boolean isOrder = StudyToolbox.isOrder(m_study);

		String lockId = null;
		boolean restoreStorestate = false;
		boolean isStorestateLocked = false;
		String errorMessage = null;
		try {
			String sourceStudy = StudyToolbox.getSourceStudyDB(m_study);
			boolean isLinkStudy = !m_study.equals(sourceStudy);

			// get lock on this study
			isStorestateLocked = storestate.lock();
			if (!isStorestateLocked) {
				IMEnv.debugLog("StudyRemover::remove() storestate.rec file of study "
						+ m_study + " cannot be locked");
				throw new IMException("Could not get lock for study " + m_study);
			}
			// A record that cannot be loaded counts as success with nothing to do. The early
			// return still passes through the finally block, so the lock taken above is released.
			if (!storestate.load()) {
				// Nothing to move (Perhaps the study is already moved to remote sites successfully)
				return true;
			}

			// The backup is taken only after a successful lock and load. restoreStorestate then
			// tells the finally block whether a rollback is still wanted.
			restoreStorestate = storestate.backup();

			// defines where to send the remove message
			String ownerDevice = storestate.getAttribute("OwnerDevice");
			String stagedDevices = storestate.getAttribute("StagedDevices");
			boolean isStudyOwner = "yes".equals(storestate.getAttribute("StudyOwner"));
			// An owner that is neither a child nor a parent of this device is not reachable under
			// the parent/child rules, so it is treated as if no owner were recorded.
			if (ownerDevice != null && !selfDevice.isChild(ownerDevice) && !selfDevice.isParent(ownerDevice))
				ownerDevice = null;
			// The operation is chosen as follows. A study owner with staged copies uses
			// "setstaged", and one without uses "removesender". A non-owner with no reachable
			// owner and no staged devices uses "removereference". Any other case gets no remote
			// operation.
			String removeOperation = null;
			if (isStudyOwner) {
				removeOperation = "removesender";
				if (stagedDevices != null)
					removeOperation = "setstaged";
			} else if (ownerDevice == null && stagedDevices == null) {
				removeOperation = "removereference";
			}

			String remoteDevice = null;
			if (removeOperation != null) {
				remoteDevice = storestate.getNextToStudyTop(selfDevice);
				// If no device leads toward the study top, "setstaged" falls back to "setowner".
				// Ownership then goes to the first staged device that is a child or parent and is
				// not dbonly. When no such device exists, no remote operation is started.
				if (remoteDevice == null && "setstaged".equals(removeOperation)) {
					String newOwner = null;
					StringTokenizer st = new StringTokenizer(stagedDevices);
					while (st.hasMoreTokens()) {
						newOwner = st.nextToken();
						if (!selfDevice.isChild(newOwner) && !selfDevice.isParent(newOwner)) {
							newOwner = null;
							continue;
						}
						if (!DotcomConfig.getConfig().getDevice(newOwner).isDbOnly()) {
							// first staged non-dbonly peer becomes the new owner
							break;
						}
						newOwner = null;
					}// while ownerlist

					if (newOwner == null)
						removeOperation = null;
					else {
						removeOperation = "setowner";
						remoteDevice = newOwner;
					}

				}// remoterref = null
			}

			// make the study locked
			lockId = createLockFile();

			// modify the storestate record
			Vector<String> modStorestate = new Vector<String>();
			// set processmode to "Deleted"
			modStorestate.add("--processmode");
			modStorestate.add("Deleted");
			// forcibly clear the stagestate
			modStorestate.add("--stagestate");
			modStorestate.add("");

			//  It don't need to setOwner when a study is propagated to dbonly systems
			if ("setowner".equals(removeOperation) || "setstaged".equals(removeOperation)) {
				if (!DotcomConfig.getConfig().getDevice(remoteDevice).isDbOnly()) {
					modStorestate.add("--setowner");
					modStorestate.add(remoteDevice);
				}
			}

			storestate.setMode(1);
			if (!storestate.modify(modStorestate)) {
				// Once modify() has failed the backup is no longer restored, so the finally block
				// leaves storestate.rec as it is after the failed edit.
				restoreStorestate = false; // Avoid to restore the violated
											// storestate.rec
				throw new IMException("Could not edit storestate.rec file");
			}

			// Update study table
			StringBuffer updQuery = new StringBuffer(256);
			updQuery.append("UPDATE ")
					.append(IMEnvBase.getEnv("STUDYTBL"))
					.append(" SET Dcstudy_D='yes' WHERE STYIUID=?");
			// limit to selected folder,if any
			if (m_folder != null)
				updQuery.append(" AND FOLDER=?");
			try (PreparedStatement updStat = IMEnv.getDB().prepareStatement(updQuery.toString())) {
				updStat.setString(1, m_study);
				if (m_folder != null)
					updStat.setString(2, m_folder);
				updStat.executeUpdate();
			}

			// deallocate space
			ReferenceCounter.removeReference("STUDYDB", m_study, "database");

			// The flag is cleared before unlock() so the finally block cannot unlock a second time
			// if a later step throws.
			isStorestateLocked = false;
			storestate.unlock();
			// From here on storestate.rec holds the intended "Deleted" state; a failure in the
			// remote or link steps below must not roll it back.
			restoreStorestate = false; // Avoid to restore the correct
										// storestate.rec

			// start SetStudyPrp on the remote device for the remove operation
			if (removeOperation != null && remoteDevice != null) {
				IMEnv.debugLog("start SetStudyPrp " + removeOperation + " for "
						+ m_study + " to host " + remoteDevice);
				String opTask = Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME"))
						+ ".SetStudyPrp -s \"" + m_study + "\" -o " + removeOperation
						+ " -H " + remoteDevice;
				// the lock is kept and released by the remote side, except for removereference
				if (!("removereference".equals(removeOperation))) {
					// Clearing lockId keeps the local lock file in place: the " -u" flag has the
					// remote SetStudyPrp task release it. Only "removereference" leaves the lock
					// to be removed locally at the end of this method.
					lockId = null; // don't remove our lock
					opTask += " -u"; // unlock
				}
				m_taskContext.createChildTask("SET_STUDY_PROPERTY", opTask);

			}

			// Special handling for external archived studies:
			// remove the commit references of the study files
			if (isForced && "external".equals(IMEnv.getConfigProperty(
					IMEnvBase.getEnv("ARCHIVE_VAR") + "/archive.cfg", "Archive"))) {
				String commitReference = "commit_dev_"
						+ IMEnv.getConfigProperty(IMEnvBase.getEnv("ARCHIVE_VAR") + "/archive.cfg",
								"ExternalStore", "");

				String[] filenames = Helper.getDirectoryContentAsStringArray(
						RepositoryHandler.getLocation(Repository.DICOM, m_study));
				if (filenames != null) {
					for (int i = 0; i < filenames.length; ++i) {
						if (!filenames[i].startsWith(".")) {
							ReferenceCounter.removeReference("OBJECTFILE", m_study + "/"
									+ filenames[i], commitReference);
						}
					}
				}
			}// External archive

			// A default LOCAL delete event is created only for a full delete of a source study
			// with no event already set. Link studies and single-folder deletes send no event
			// unless the caller supplied one.
			if (!isLinkStudy && m_folder == null && m_notificationEvent == null) {
				// default notification: local delete
				m_notificationEvent = new StudyDeletedEvent(
						m_study, DeleteMode.LOCAL, false, null);
			}
			// Removing a link study only drops its "link_" reference on the source study. Removing
			// a source study removes every link study that points at it, each through removeStudy
			// with the same force flag.
			if (isLinkStudy) {
				ReferenceCounter.removeReference("STUDYDB", sourceStudy,
						"link_" + m_study);
			} else {
				try (PreparedStatement linkStat = IMEnv.getDB().prepareStatement(
						"SELECT STYIUID FROM " + IMEnvBase.getEnv("STUDYTBL")
								+ " WHERE SRCSTUDY=? AND STYIUID != SRCSTUDY")) {
					linkStat.setString(1, m_study);
					try (ResultSet rs = linkStat.executeQuery()) {
						while (rs.next()) {
							// Delete link studies
							String study = rs.getString("STYIUID");
							StudyRemover.removeStudy(session, m_taskContext, study, null,
									m_user, m_wasDeleteForced);
						}
					}
				}
			}

			// send the messages all in one at end of study operations
			sendEvent(DotcomConfig.isParentDbOnly() && !isOrder);

			if (DotcomConfig.isParentDbOnly() && !isOrder)
				StudySynchronizer.startTask(m_taskContext, m_study, true);

		} catch (SQLException sqlEx) {
			Helper.ERRORLOG("SQL exception while removing study " + m_study + ":"
					+ Helper.throwable2String(sqlEx));
			errorMessage = "SQL Exception: " + sqlEx.getMessage();
		} catch (IMException imEx) {
			Helper.ERRORLOG("IM exception while removing study " + m_study + ":"
					+ Helper.throwable2String(imEx));
			errorMessage = imEx.getMessage();
		} catch (Throwable th) {
			Helper.ERRORLOG("An error occured removing study " + m_study + ":"
					+ Helper.throwable2String(th));
		} finally {
			if (restoreStorestate)
				storestate.restore();
			if (isStorestateLocked)
				storestate.unlock();
		}

		// The lock file is removed outside the try block, so it is also removed after a failure,
		// unless it was handed to the remote side.
		if (lockId != null)
			removeLockFile(lockId);
		// log that the operation has occurred
		boolean isSuccess = (errorMessage == null);
		String logMessage = null;
		if (!isSuccess)
			logMessage = errorMessage;
		else if (m_wasDeleteForced)
			logMessage = "Deleting non deletable study was forced";
		createStudyLogEvent(session, isSuccess, LOGACTION_DELETE, logMessage, null);

		// Errors caught as a generic Throwable leave errorMessage null, so the method returns true
		// and logs success for them.
		return (errorMessage == null);
	}

	/**
	 * creates a collection of hosts to be invoked with parent-child rules
	 * 
	 * @param exceptPeer
	 *            the peer to be left out, if any
	 * @param enableDbOnly
	 *            if true the dbonlys can be included, else skipped
	 * @return the peers to invoke
	 */
	HashSet<String> collectPeersToCall(String exceptPeer, boolean enableDbOnly) throws IMException {
		HashSet<String> peers = new HashSet<String>();
		DotcomDevice selfDevice = DotcomConfig.selfDevice();
		StoreState storestate = new StoreState(m_study);
		storestate.load();
		// regard acls in getting the lists of devices
		String ownerDevice = storestate.getAttribute("OwnerDevice");
		String stagedDevices = storestate.getAttribute("StagedDevices");
		// Peers are the owner (if reachable), staged devices that are children or parents (dbonly
		// ones only when allowed) and the next device toward the study top. exceptPeer is removed
		// last, so it is excluded even if it appears in several lists.
		if (ownerDevice != null && !selfDevice.isChild(ownerDevice)
				&& !selfDevice.isParent(ownerDevice))
			ownerDevice = null;
		if (ownerDevice != null)
			peers.add(ownerDevice);
		if (stagedDevices != null) {
			StringTokenizer st = new StringTokenizer(stagedDevices);
			while (st.hasMoreTokens()) {
				String dev = st.nextToken();
				if ((selfDevice.isChild(dev) || selfDevice.isParent(dev))
						&& // acls
						(enableDbOnly || !DotcomConfig.getConfig().getDevice(dev).isDbOnly()))
					peers.add(dev);
			}
		}
		String parent = storestate.getNextToStudyTop(selfDevice);
		if (parent != null)
			peers.add(parent);
		if (exceptPeer != null)
			peers.remove(exceptPeer);
		return peers;
	}

	/**
	 * Removes the files derived from the given objects (name, name_*,
	 * name.ima and name.desc) from the given directory.
	 * 
	 * @param deriveDir
	 *            directory to check
	 * @param objects
	 *            objects which are the base for derived objects
	 */
	static void removeDerivedFiles(File deriveDir, Collection<String> objects) {
		if (deriveDir == null || objects == null || !deriveDir.isDirectory())
			return;
		for (Iterator<String> iter = objects.iterator(); iter.hasNext();) {
			String fileName = iter.next();
			if (fileName == null)
				continue;
			// The glob "name*" also matches longer names such as "name2". The checks below keep
			// only the exact name, "name_*", "name.ima" and "name.desc".
			try (DirectoryStream<Path> ds = Helper.getDirectoryStream(deriveDir.toPath(), fileName + "*")) {
				if (ds == null)
					continue;
				for (Path path : ds) {
					Path fileNamePath = path.getFileName();
					if (fileNamePath == null) {
						continue;
					}
					String fname = fileNamePath.toString();
					if (fname.startsWith(fileName + "_")
							|| fileName.equals(fname)
							|| (fileName + ".ima").equals(fname)
							|| (fileName + ".desc").equals(fname)) {
						Helper.DEBUG("Deleting derived file " + path.toAbsolutePath().toString());
						Files.deleteIfExists(path);
					}
				}
			} catch (IOException ioe) {
				Helper.ERRORLOG("StudyRemover.removeDerivedFiles", "I/O error occurs: " + Helper.throwable2String(ioe));
			} catch (InvalidPathException ipe) {
				Helper.ERRORLOG("StudyRemover.removeDerivedFiles",
						"The Path object cannot be constructed: " + Helper.throwable2String(ipe));
			}
		}
	}

	/**
	 * Removes the files derived from the given objects from the processed and
	 * cache directories of the study.
	 *
	 * @param study study uid of some study. May be null
	 * @param objects objects which are the base for derived objects
	 */
	public static void removeDerivedFiles(String study, Collection<String> objects) {
		// Blob copies are removed first, then processed and cache files. A null directory location
		// skips that repository.
		if (Herpa.useBlob()) {
			Herpa.removeDerivedFilesFromBlob(study, objects);
		}

		String processedDirName = RepositoryHandler.getLocation(Repository.PROCESSED, study);
		if (processedDirName != null) {
			removeDerivedFiles(new File(processedDirName), objects);
		}

		String cacheDirName = RepositoryHandler.getLocation(Repository.CACHE, study);
		if (cacheDirName != null) {
			removeDerivedFiles(new File(cacheDirName), objects);
		}
	}

	/**
	 * Actually does the removal (or obsolescence) of a number of files.
	 * 
	 * @param session
	 *            the session object
	 * @param host
	 *            name of host if passed from parent to avoid a loop
	 * @param files
	 *            the collection of files to be removed (or obsoleted)
	 * @param isObsolete
	 *            indicates that either obsoleted or nuked
	 * @param ruleMessage
	 *            the rules description to be logged, if any
	 * @return - true if successful
	 */
	boolean removeFiles(Session session, String host, Collection<String> files,
			boolean isObsolete, String ruleMessage) {
		IMEnv.debugLog("StudyRemover::removeFiles() " + m_study + "; " + Helper.getTrace());
		if (files == null || files.isEmpty()) {
			IMEnv.debugLog("StudyRemover::removeFiles() " + m_study
					+ " No files specified");
			return true;
		}

		// get log information entry
		prepareLogEntry(session);

		String errorMessage = null;
		try {

			// just for ensurance
			StudyDirRefCountFileCountMismatch.fixFileReferences(m_study);

			// add obsolescence information for the files
			if (isObsolete && host == null) {
				Vector<String> obsCmd = new Vector<String>();
				obsCmd.add(IMEnvBase.getEnv("SR_HOME") + "/bin/obsolete");
				obsCmd.add("--study");
				obsCmd.add(m_study);
				obsCmd.add("--objects");
				for (Iterator<String> iter = files.iterator(); iter.hasNext();) {
					String fileName = iter.next();
					obsCmd.add(fileName);
				}
				RunCommandResult cres = Helper.runCommandEx(obsCmd.toArray(new String[] {}), null);
				if (cres.getExitCode() != 0) {
					throw new Throwable("Adding obsolescence information to PbR file failed ["
							+ cres.getError() + "]");
				}
			}
			operationsAfterObsoleteWasCalled(session, host, null, files, isObsolete);
		} catch (Throwable th) {
			Helper.ERRORLOG(LOG_IDENTIFICATION, "removeFiles() Exception: "
					+ Helper.throwable2String(th));
			errorMessage = "Exception: " + th.toString();
			// On failure the method returns before the log event, so errorMessage is never logged.
			// With ruleMessage null, success is not logged either.
			return false;
		}
		// log that the operation has occurred
		if (ruleMessage != null) {
			createStudyLogEvent(session, (errorMessage == null), LOGACTION_DELETE, errorMessage, ruleMessage);
		}
		return true;
	}

	/**
	 * Invalidate a series of a study.
	 * 
	 * @param session
	 *            the session object
	 * @param taskContext
	 *            the context of the executing job
	 * @param study
	 *            the study instance id
	 * @param peer
	 *            name of host if passed from parent to avoid a loop
	 * @param series
	 *            the series uid
	 * @return true if everything was okay
	 */
	public static boolean invalidateSeries(Session session, IMScriptContext taskContext, String study, String peer,
			String user, String series) {
		if (taskContext == null)
			taskContext = new IMScriptContext(
					new IMScriptContext.JobInfo(user, "Deleting study series"));
		StudyRemover sr = new StudyRemover(taskContext, study, null, user);
		return sr.invalidateSeries(session, peer, series, null);
	}

	/*
	 * Invalidate all objects of the series and do the rest needed like
	 * DB-status-changes & log. All files are supposed to exist; if not, stuff
	 * will fail. Note: this determines the timestamp to invalidate from the
	 * series!
	 */
	private boolean invalidateSeries(Session session, String host, String series, String ruleMessage) {
		IMEnv.debugLog("StudyRemover::invalidateSeries() " + m_study + "; " + Helper.getTrace());
		if (series == null || series.length() == 0) {
			IMEnv.debugLog("StudyRemover::invalidateSeries() " + m_study + " No series uid specified");
			return true;
		}
		prepareLogEntry(session);
		String errorMessage = null;
		try {
			// remember the objects for post operations
			List<String> filesList = getInvalidatedFilesInList(series);

			// next: invalidate in Patients by Records
			// only do the PbR's adding if the host is null
			if (host == null) {
				// The PbR invalidation is added only on the first, local call. The object list is
				// read beforehand so that the database rows can still be removed afterwards.
				String timestamp = getInvalidateTimestamp(series);
				int p = timestamp.indexOf('_');
				String invalidateDate = timestamp.substring(0, p);
				String invalidateTime = timestamp.substring(p + 1);

				Vector<String> obsCmd = new Vector<String>();
				obsCmd.add(IMEnvBase.getEnv("SR_HOME") + "/bin/obsolete");
				obsCmd.add("--study");
				obsCmd.add(m_study);
				obsCmd.add("--series");
				obsCmd.add(series);
				obsCmd.add("--invalidate");
				obsCmd.add(invalidateDate);
				obsCmd.add(invalidateTime);

				RunCommandResult cres = Helper.runCommandEx(obsCmd.toArray(new String[] {}), null);
				if (cres.getExitCode() != 0) {
					throw new Throwable("Adding obsolescence information to PbR file failed ["
							+ cres.getError() + "]");
				}
			}

			// next: delete files from db
			operationsAfterObsoleteWasCalled(session, host, "series remove request received from ", filesList, true);

		} catch (Throwable th) {
			Helper.ERRORLOG(LOG_IDENTIFICATION, "invalidateSeries() Exception: "
					+ Helper.throwable2String(th));
			errorMessage = "Exception: " + th.toString();
			return false;
		}
		// log that the operation has occurred
		if (ruleMessage != null)
			createStudyLogEvent(session, (errorMessage == null), LOGACTION_INVALIDATE,errorMessage, ruleMessage);

		return true;

	}

	/**
	 * Helper function to get the timestamp for an series invalidation.
	 * (maximum of all files in acording series)
	 * 
	 * @param series
	 *            the seriesinstanceuid, if null then the invalidationstamp for
	 *            a whole study will be respected
	 * @return the timestamp
	 */
	private String getInvalidateTimestamp(String series) throws SQLException {
		String resultTimestamp = null;
		// A null series means the newest stamp of the whole study is used.
		String strSeriesQueryPart = series == null ? "" : " AND SERIUID=?";
		String strQuery = "SELECT MAX( CONCAT(PBACQDATE, '_', PBACQTIME) ) AS PBDT FROM "
				+ IMEnvBase.getEnv("OBJECTTBL") + " WHERE STYIUID=?"
				+ strSeriesQueryPart;
		try (PreparedStatement ps = IMEnv.getDB().prepareStatement(strQuery)) {
			ps.setString(1, m_study);
			if (series != null)
				ps.setString(2, series);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next())
					resultTimestamp = TYPE_DA_TM.canonize(rs.getString("PBDT"));
			}
		}
		// precaution if the given series is not found in this environment
		if (resultTimestamp == null || resultTimestamp.length() == 0) {
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			resultTimestamp = String.format("%1$tY%1$tm%1$td_%1$tH%1$tM%1$tS", cal);
		}
		return resultTimestamp;
	}

	/*
	 * Helper function to get the timestamps for a list of objects inside a
	 * study.
	 */
	private String getInvalidateTimestampObjects(Vector<String> files) throws SQLException {
		// One "?" placeholder is built per file, after the study, so the bind order is the study
		// followed by the files in iteration order. Example: three files give " AND FNAME IN(
		// ?,?,? ) ".
		String resultTimestamp = null;
		StringBuffer fileQuery = new StringBuffer();
		fileQuery.append(" AND FNAME IN( ");
		boolean first = true;
		for (String file : files) {
			if (first) {
				first = false;
			} else {
				fileQuery.append(",");
			}
			fileQuery.append("?");
		}
		fileQuery.append(" ) ");
		String strQuery = "SELECT MAX( CONCAT(PBACQDATE, '_', PBACQTIME) ) AS PBDT FROM "
				+ IMEnvBase.getEnv("OBJECTTBL") + " WHERE STYIUID=?"
				+ fileQuery.toString();
		Helper.DEBUG("getInvalidateTimestamp query:" + strQuery);
		try (PreparedStatement ps = IMEnv.getDB().prepareStatement(strQuery)) {
			int idx = 1;
			ps.setString(idx++, m_study);
			for (String file : files) {
				ps.setString(idx++, file);
			}
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next())
					resultTimestamp = TYPE_DA_TM.canonize(rs.getString("PBDT"));
			}
		}
		// precaution if the given objects are not found in this environment
		if (resultTimestamp == null || resultTimestamp.length() == 0) {
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			resultTimestamp = String.format("%1$tY%1$tm%1$td_%1$tH%1$tM%1$tS", cal);
		}
		return resultTimestamp;
	}

	/*
	 * Helper function to get List of files under invalidation for an series.
	 */
	private List<String> getInvalidatedFilesInList(String series) throws SQLException {
		List<String> filesList = new LinkedList<String>();
		try (PreparedStatement ps = IMEnv.getDB().prepareStatement(
				"SELECT FNAME FROM " + IMEnvBase.getEnv("OBJECTTBL") + " WHERE STYIUID=? AND SERIUID=?")) {
			ps.setString(1, m_study);
			ps.setString(2, series);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String strFileName = rs.getString("FNAME");
					if (strFileName == null || strFileName.length() == 0)
						continue;
					filesList.add(strFileName);
				}
			}
		}
		return filesList;
	}

	/**
	 * Various operations after the obsolete was called.
	 * 
	 * @param session
	 * @param host
	 * @param logHostMsg
	 * @param files
	 * @param isObsolete
	 */
	private void operationsAfterObsoleteWasCalled(Session session, String host, String logHostMsg,
			Collection<String> files, boolean isObsolete) throws SQLException, IMException {
		StringBuilder fileArgs = new StringBuilder();
		// With a host set, logHostMsg defaults to the object-remove text when empty and otherwise
		// gets a trailing space. Example: "x from" plus host "h1" gives "x from h1". Without a
		// host, no host text is logged.
		if (host != null && (logHostMsg == null || logHostMsg.length() == 0)) {
			logHostMsg = "object remove request received from ";
		} else if (host != null && !logHostMsg.endsWith(" ")) {
			logHostMsg += " ";
		}
		String strLogHostMsg = host == null ? null : logHostMsg + host;

		// loop thru the files and delete all objects in the
		// database table
		boolean needUpdateReport = false;
		try (PreparedStatement prepObjectStat = IMEnv.getDB().prepareStatement(
				"DELETE FROM " + IMEnvBase.getEnv("OBJECTTBL") + " WHERE STYIUID= ? AND FNAME= ?");
				PreparedStatement prepReportStat = IMEnv.getDB().prepareStatement(
						"DELETE FROM " + IMEnvBase.getEnv("REPORTTBL") + " WHERE SRCSTUDY= ? AND SOPIUID= ?")) {
			prepObjectStat.setString(1, m_study);
			prepReportStat.setString(1, m_study);
			for (String fileName : files) {
				// update db
				ReferenceCounter.removeReference("OBJECTFILE", m_study + "/" + fileName, "database");
				fileArgs.append(" \"").append(fileName).append("\"");
				prepObjectStat.setString(2, fileName);
				prepObjectStat.executeUpdate();
				// A file named "SRt.<uid>" also stands for a report row keyed by <uid>. Example:
				// "SRt.1.2.3" deletes the report with SOPIUID "1.2.3", and the study's report data
				// is refreshed afterwards.
				if (fileName.startsWith("SRt.")) {
					prepReportStat.setString(2, fileName.substring(4));
					prepReportStat.executeUpdate();
					needUpdateReport = true;
				}
				createSeriesLogEvent(session, fileName, true, LOGACTION_DELETE, strLogHostMsg);
			}
		}
		RegisterDicomFile.updateStudyOnObjectTable(null, m_study);
		if (needUpdateReport)
			RegisterDicomFile.updateStudyOnReportTable(session, m_taskContext, m_study, m_user);
		// The archive obsolescence job is started only for obsoleting calls and only when
		// Archive=yes. fileArgs passes every processed file name in double quotes.
		if (isObsolete && "yes".equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("ARCHIVE_VAR") + "/archive.cfg", "Archive"))) {
			// invoke the Obs-job with the partial study obsolescence job
			String cmd = Helper.convertPathForJavaTask(IMEnvBase.getEnv("ARCHIVE_HOME"))
					+ ".Obs -s \"" + m_study + "\"" + fileArgs;
			m_taskContext.createChildTask("OBSOLETE_IN_ARCHIVE", cmd);

		}

		sendEvent(DotcomConfig.isParentDbOnly());
		// pass through child-to-parent
		if (DotcomConfig.isParentDbOnly())
			StudySynchronizer.startTask(m_taskContext, m_study, true);

		// Derived files are removed last, after the database rows and events, so a failure above
		// leaves them in place.
		removeDerivedFiles(m_study, files);
	}

	/**
	 * Actually does the nuke or invalidation or obsoleting of a study and
	 * transmits the parent to child and child to parent passing. Does the logs.
	 * 
	 * @param session
	 *            the session object
	 * @param host
	 *            name of host if passed from a peer to avoid a loop
	 * @param obsMode
	 *            INVALIDATE, OBSOLETE or NUKE
	 * @param timestamp
	 *            the time to invalidate in db YYYYMMDD_HHMMSS in time zone of
	 *            au LOCAL TIME (may be null OBSOLETE or NUKE)
	 * @param isCompleted
	 *            if was called via OM then sub-objects are already removed
	 * @return true if function was okay
	 */
	boolean nukeObsolete(Session session, String host, OBS_MODE obsMode, String timestamp,
			boolean isCompleted) {
		boolean isOrder = StudyToolbox.isOrder(m_study);
		boolean needRemoveAttachments = false;
		String invalidateDate = null;
		String invalidateTime = null;
		// check and keep the information for the print-out
		prepareLogEntry(session);
		Helper.DEBUG("nukeObsolete", "Nuke/Obsolete " + m_study + " isOrder: " + isOrder + " Obs Mode: " + obsMode.getOper() + "/" + obsMode.getLogAction());
		String errorMessage = null;
		try {
			Vector<String> obsCmd = new Vector<String>();

			// add obsolescence information for the study
			obsCmd.add(IMEnvBase.getEnv("SR_HOME") + "/bin/obsolete");
			obsCmd.add("--study");
			obsCmd.add(m_study);

			if (obsMode == OBS_MODE.INVALIDATE) {
				if (timestamp == null || timestamp.length() == 0) {
					// determine timestamp from the objects of the study
					timestamp = getInvalidateTimestamp(null);
				}
				// The timestamp must contain '_' as in "20111023_154103", which splits into
				// "20111023" and "154103". Without '_', indexOf returns -1 and substring throws,
				// and the failure is logged as an exception.
				int p = timestamp.indexOf('_');
				invalidateDate = timestamp.substring(0, p);
				invalidateTime = timestamp.substring(p + 1);

				// A non-null host means the call came from a peer. The PbR entry is then assumed
				// to exist already and is not added again; the local database steps still run.
				if (host == null) { // no call from any remote peer
					obsCmd.add("--invalidate");
					obsCmd.add(invalidateDate);
					obsCmd.add(invalidateTime);

					RunCommandResult cres = Helper.runCommandEx(obsCmd.toArray(new String[] {}), null);
					if (cres.getExitCode() != 0) {
						throw new IMException("Adding obsolescence information to PbR file failed ["
								+ cres.getError() + "]");
					}
				}
				NukedStudiesToolbox.createInvalidatedNukeFlagFile(session, m_study, m_user,invalidateDate,invalidateTime);

				// mark the study for resend
				File resendFile = new File(IMEnvBase.getEnv("TMP") + "/resend." + m_study);
				resendFile.createNewFile();
			} else if (obsMode == OBS_MODE.OBSOLETE) {
				if (host == null) { // no call from any remote peer
					obsCmd.add("--whole");

					RunCommandResult cres = Helper.runCommandEx(obsCmd.toArray(new String[] {}), null);
					if (cres.getExitCode() != 0) {
						throw new IMException("Adding obsolescence information to PbR file failed ["
								+ cres.getError() + "]");
					}
				}
				NukedStudiesToolbox.createDeletedNukeFlagFile(m_study, m_user,isOrder);
			} else if (obsMode == OBS_MODE.NUKE) {
				Helper.DEBUG("nukeObsolete", "Nuke " + m_study + " isOrder: " + isOrder + " isCompleted: " + isCompleted);
				if (isOrder && !isCompleted) { // if completed, order specific objects were already removed
					Helper.DEBUG("nukeObsolete", "Check " + m_study + " whether it's a scheduler order or not");
					needRemoveAttachments = true;
				}
				Helper.DEBUG("nukeObsolete", "Remove addendum of " + m_study + " : " + needRemoveAttachments);
				NukedStudiesToolbox.createDeletedNukeFlagFile(m_study, m_user,isOrder);
			}

			// parent-child passing (not for invalidation)
			if (obsMode != OBS_MODE.INVALIDATE) {
				Helper.DEBUG("nukeObsolete", "Check and call child/parent servers for " + m_study);
				// obsolete or nuke, N+N passing (parent/child)
				Set<String> servers = collectPeersToCall(host, isOrder);
				for (Iterator<String> i = servers.iterator(); i.hasNext();) {
					String remoteDev = i.next();
					// concat invalidate/obsolete/nuke studyDirectory call
					StringBuffer taskCmd = new StringBuffer(256);
					taskCmd.append(Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME")));
					taskCmd.append(".SetStudyPrp -s \"").append(m_study).append("\" -o ");
					taskCmd.append(obsMode.getOper()).append(" -H ").append(remoteDev);
					// This branch never runs here, because the loop is skipped for INVALIDATE.
					if (obsMode == OBS_MODE.INVALIDATE) {
						taskCmd.append(" -t ").append(timestamp);
					} else if (obsMode == OBS_MODE.NUKE && isCompleted) {
						taskCmd.append(" -c");
					}
					m_taskContext.createChildTask("SET_STUDY_PROPERTY", taskCmd.toString(),
							TaskType.JavaClass, new TimeType(TimeType.TimeMode.normal),
							TaskCollapseType.Normal, "DELTA_SET_STUDY_PROPERTY_NUKE_OBSOLETE");
				}
			}

			// Redirect possible external archived event to archive module
			// Copy directory for later removing into tmp/obsolete/
			String studyDir = RepositoryHandler.getLocation(Repository.DICOM, m_study);
			// Without a local DICOM directory, only OBSOLETE and INVALIDATE with Archive=yes are
			// handed to the archive and count as success. Every other case returns false without
			// sending the log event below.
			if (studyDir == null) {
				// there is no local copy of DICOM files
				if (obsMode != OBS_MODE.NUKE
						&& "yes".equals(IMEnv.getConfigProperty(
								IMEnvBase.getEnv("ARCHIVE_VAR") + "/archive.cfg", "Archive"))) {
					StringBuffer taskCmd = new StringBuffer(256);
					taskCmd.append(Helper.convertPathForJavaTask(IMEnvBase.getEnv("ARCHIVE_HOME")));
					taskCmd.append(".Obs -s \"").append(m_study).append("\"");
					if (obsMode == OBS_MODE.INVALIDATE) {
						taskCmd.append(" -t ").append(timestamp);
					}
					m_taskContext.createChildTask("OBSOLETE_IN_ARCHIVE", taskCmd.toString());
					return true;
				}

				return false;
			}

			// For obsolete or invalidate, the directory is copied under TMP/obsolete before the
			// folder references are dropped, so the files stay available for later removal.
			if (obsMode != OBS_MODE.NUKE) {
				// obsoleting or invalidation: copy the directory away and
				// remove the folder references
				String strObsoletedDir = IMEnvBase.getEnv("TMP") + "/obsolete";
				File obsoletedDir = new File(strObsoletedDir);
				obsoletedDir.mkdir();
				Helper.copyAdvanced(studyDir, strObsoletedDir + "/", true, "r");

				try (PreparedStatement folderStat = IMEnv.getDB().prepareStatement(
						"select FOLDER from "
								+ IMEnvBase.getEnv("STUDYTBL")
								+ " where STYIUID=?")) {
					folderStat.setString(1, m_study);
					try (ResultSet rs = folderStat.executeQuery()) {
						while (rs.next()) {
							String folder = rs.getString("FOLDER");
							ReferenceCounter.removeReference("STUDYDB", m_study, folder);
						}
					}
				}
			}

			boolean needSetDeleted = true;

			if (obsMode == OBS_MODE.INVALIDATE) {
				try (PreparedStatement maxStat = IMEnv.getDB().prepareStatement(
						"select MAX( concat(PBACQDATE, '_', PBACQTIME) ) as PBDT from "
								+ IMEnvBase.getEnv("OBJECTTBL") + " where STYIUID=?")) {
					maxStat.setString(1, m_study);
					try (ResultSet rs = maxStat.executeQuery()) {
						if (rs.next()) {
							String latest = TYPE_DA_TM.canonize(rs.getString("PBDT"));
							// if there are data still received after the
							// invalidestamp we want to keep the study
							if (timestamp.compareTo(latest) < 0) {
								needSetDeleted = false;
							}
						}
					}
				}
			}
			Helper.DEBUG("nukeObsolete", "Nuke/Obsolete " + m_study + " Need set deleted: " + needSetDeleted);

			// set dcstudy_d to yes if necessary
			if (needSetDeleted) {
				StoreState storestate = new StoreState(m_study);
				// set processmode to "Deleted"
				Vector<String> modStorestate = new Vector<String>();
				modStorestate.add("--processmode");
				modStorestate.add("Deleted");
				// forcibly clear the stagestate
				modStorestate.add("--stagestate");
				modStorestate.add("");
				storestate.setMode(1);
				// The result of modify() is ignored here, unlike in remove(); the database update
				// still follows.
				storestate.modify(modStorestate);

				try (PreparedStatement updStat = IMEnv.getDB().prepareStatement(
						"update "
								+ IMEnvBase.getEnv("STUDYTBL")
								+ " set Dcstudy_D='yes' where STYIUID=?")) {
					updStat.setString(1, m_study);
					updStat.executeUpdate();
				}

				// Delete all objects from db if invalidate applied
				if (obsMode == OBS_MODE.INVALIDATE) {
					try (PreparedStatement selStat = IMEnv.getDB().prepareStatement(
							"select FNAME from " + IMEnvBase.getEnv("OBJECTTBL")
									+ " where STYIUID=?")) {
						selStat.setString(1, m_study);
						try (ResultSet rs = selStat.executeQuery()) {
							while (rs.next()) {
								String fileName = rs.getString("FNAME");
								ReferenceCounter.removeReference("OBJECTFILE", m_study + "/" + fileName, "database");
							}
						}
					}
					try (PreparedStatement delObjStat = IMEnv.getDB().prepareStatement(
							"delete from " + IMEnvBase.getEnv("OBJECTTBL") + " where STYIUID=?")) {
						delObjStat.setString(1, m_study);
						delObjStat.executeUpdate();
					}
					try (PreparedStatement delRepStat = IMEnv.getDB().prepareStatement(
							"delete from " + IMEnvBase.getEnv("REPORTTBL") + " where SRCSTUDY=?")) {
						delRepStat.setString(1, m_study);
						delRepStat.executeUpdate();
					}
				}

				// deallocate the space
				ReferenceCounter.removeReference("STUDYDB", m_study, "database");
				RepositoryHandler.removeResource(Repository.CACHE, m_study);
				RepositoryHandler.removeResource(Repository.PROCESSED, m_study);

				Helper.removeDirectoryRecursively(IMEnvBase.getEnv("STUDY_DATA") + "/" + m_study);

				// remove the cached .ima file of the study
				RepositoryHandler.removeResource(Repository.CACHE, m_study + ".ima");

				File lockFile = new File(IMEnvBase.getEnv("LOCK_VAR") + "/r_" + m_study);
				lockFile.delete(); // remove the lockfile explicit
				// send notification to parent
				sendEvent(!isOrder && DotcomConfig.isParentDbOnly());
			} else {
				// invalidation only in objects and reports but not in the study record

				boolean needUpdateReport = false;
				// invalid all objects by their modification timestamp up to the
				// given
				try (PreparedStatement prepSelectStat = IMEnv.getDB().prepareStatement(
						"select FNAME from " + IMEnvBase.getEnv("OBJECTTBL") + " where STYIUID=? "
								+ "AND ( PBACQDATE < ? OR ( PBACQDATE = ? "
								+ "AND PBACQTIME <= ? ) )");
						PreparedStatement prepObjectStat = IMEnv.getDB().prepareStatement(
								"delete from " + IMEnvBase.getEnv("OBJECTTBL") + " where STYIUID=? "
										+ "and FNAME=?");
						PreparedStatement prepReportStat = IMEnv.getDB().prepareStatement(
								"delete from " + IMEnvBase.getEnv("REPORTTBL") + " where SRCSTUDY=? "
										+ "and SOPIUID=?")) {
					prepSelectStat.setString(1, m_study);
					prepSelectStat.setString(2, invalidateDate);
					prepSelectStat.setString(3, invalidateDate);
					prepSelectStat.setString(4, invalidateTime);
					prepObjectStat.setString(1, m_study);
					prepReportStat.setString(1, m_study);
					try (ResultSet rs = prepSelectStat.executeQuery()) {
						while (rs.next()) {
							// update db
							String fileName = rs.getString("FNAME");
							ReferenceCounter.removeReference("OBJECTFILE", m_study + "/" + fileName, "database");
							prepObjectStat.setString(2, fileName);
							prepObjectStat.executeUpdate();
							if (fileName.startsWith("SRt.")) {
								prepReportStat.setString(2, fileName.substring(4));
								prepReportStat.executeUpdate();
								needUpdateReport = true;
							}
							createSeriesLogEvent(session, fileName, true, LOGACTION_DELETE, "invalidate: " + timestamp);
						}
					}
				}
				// update study table in db
				RegisterDicomFile.updateStudyOnObjectTable(null, m_study);
				if (needUpdateReport)
					RegisterDicomFile.updateStudyOnReportTable(session, m_taskContext, m_study, m_user);
			}// invalidate

			if (obsMode != OBS_MODE.NUKE) {
				if ("yes".equals(IMEnv.getConfigProperty(
						IMEnvBase.getEnv("ARCHIVE_VAR") + "/archive.cfg", "Archive"))) {
					StringBuffer taskCmd = new StringBuffer(256);
					taskCmd.append(Helper.convertPathForJavaTask(IMEnvBase.getEnv("ARCHIVE_HOME")));
					taskCmd.append(".Obs -s \"").append(m_study).append("\"");
					if (obsMode == OBS_MODE.INVALIDATE) {
						taskCmd.append(" -t ").append(timestamp);
					}
					m_taskContext.createChildTask("OBSOLETE_IN_ARCHIVE", taskCmd.toString());
				}// Archive=yes
				else if ("external".equals(IMEnv.getConfigProperty(
						IMEnvBase.getEnv("ARCHIVE_VAR") + "/archive.cfg", "Archive"))) {
					String commitReference = "commit_dev_"
							+ IMEnv.getConfigProperty(IMEnvBase.getEnv("ARCHIVE_VAR") + "/archive.cfg",
									"ExternalStore", "");

					String[] filenames = Helper.getDirectoryContentAsStringArray(studyDir);

					if (filenames != null) {
						for (int i = 0; i < filenames.length; ++i) {
							if (!filenames[i].startsWith(".")) {
								ReferenceCounter.removeReference("OBJECTFILE", m_study + "/"
										+ filenames[i], commitReference);
							}
						}
					}
				}// Archive=external
			} else {
				// Orders are not erased here; for an uncompleted order nuke, only the attachments
				// are removed below.
				if (!isOrder) {
					// remove all references and remaining study directories
					removeAllReferences();
				}
			}

			if (!isOrder && DotcomConfig.isParentDbOnly()) {
				// pass through child-to-parent
				StudySynchronizer.startTask(m_taskContext, m_study, true);
			}
			if (needRemoveAttachments) {
				Helper.DEBUG("nukeObsolete", "Removing order attachments for " + m_study);
				AttachmentManager.deleteEmptyGenericID("order", m_study, true);
			}
		} catch (SQLException sqlEx) {
			Helper.DEBUG("nukeObsolete", "SQL Exception: " + Helper.throwable2String(sqlEx));
			errorMessage = "SQL Exception: " + sqlEx.getMessage();
		} catch (IMException imEx) {
			Helper.DEBUG("nukeObsolete", "IM Exception: " + Helper.throwable2String(imEx));
			errorMessage = imEx.getMessage();
		} catch (IOException ioEx) {
			Helper.DEBUG("nukeObsolete", "IO Exception: " + Helper.throwable2String(ioEx));
			errorMessage = "I/O Exception: " + ioEx.getMessage();
		} catch (Throwable th) {
			Helper.DEBUG("nukeObsolete", "Exception: " + Helper.throwable2String(th));
			errorMessage = "Exception: " + th.getMessage();
		}
		// log that the operation has occurred
		createStudyLogEvent(session, (errorMessage == null), obsMode.getLogAction(), errorMessage,
				obsMode == OBS_MODE.INVALIDATE ? "invalidate: " + timestamp : null);

		return (errorMessage == null);
	}

	/**
	 * prepares helpful information about studies for logging purposes
	 * 
	 * @param session
	 *            the session object
	 */
	void prepareLogEntry(Session session) {
		m_studyLogInfo = LogToolbox.loadStudyLogInfo(session, m_study);
	}

	/**
	 * creates log event for any study-based operation
	 * 
	 * @param session
	 *            the session object
	 * @param isSuccess
	 *            tells if the operation was successful
	 * @param oper
	 *            the operation name
	 * @param message
	 *            a message can be null
	 * @param partialInfo
	 *            this can be something like invalidation series uid or
	 *            timestamp, if any
	 */
	private void createStudyLogEvent(Session session, boolean isSuccess, String oper,
			String message, String partialInfo) {
		// if no user specified -> use system
		String logUser = (m_user == null) ? "system" : m_user;
		LogPriorities priority = isSuccess ? LogPriorities.INFO : LogPriorities.ERROR;

		StudyLogInfo studyInfo = m_studyLogInfo.createClone();
		studyInfo.setPartial(partialInfo);
		String sessionId = null;
		if (session != null)
			sessionId = session.getSessionId();

		switch (oper) {
		case LOGACTION_OBSOLETE:
			LogToolbox.sendEvent(StudyRemoveEvent.createStudyObsoleteEvent(
					LOG_IDENTIFICATION, priority, logUser, sessionId,
						message, studyInfo));
			break;
		case LOGACTION_INVALIDATE:
			LogToolbox.sendEvent(StudyRemoveEvent
					.createStudyInvalidateEvent(LOG_IDENTIFICATION, priority,
							logUser, sessionId, message, studyInfo));
			break;
		case LOGACTION_DELETE:
			LogToolbox.sendEvent(StudyRemoveEvent.createStudyDeleteEvent(
					LOG_IDENTIFICATION, priority, logUser, sessionId,
						message, studyInfo));
			break;
		default:
			Helper.ERRORLOG("Unkonwn oper " + oper
					+ "! Logged as study delete action.");
			LogToolbox.sendEvent(StudyRemoveEvent.createStudyDeleteEvent(
					LOG_IDENTIFICATION, priority, logUser, sessionId,
						message, studyInfo));
			break;
		}
	}

	/**
	 * logs a single object/series/image based operation (not that nuke or
	 * invalidate type)
	 * 
	 * @param session
	 *            the session object
	 * @param object
	 *            the object name
	 * @param isSuccess
	 *            tells if the operation was successful
	 * @param oper
	 *            the operation name
	 * @param message
	 *            a message can be null
	 */
	private void createSeriesLogEvent(Session session, String object, boolean isSuccess,
			String oper, String message) {
		// if no user specified -> use system
		String logUser = (m_user == null) ? "system" : m_user;
		LogPriorities priority = isSuccess ? LogPriorities.INFO : LogPriorities.ERROR;

		StudyLogInfo studyInfo = m_studyLogInfo.createClone();
		studyInfo.setFilename(object);

		switch (oper) {
		case LOGACTION_DELETE:
			LogToolbox.sendEvent(StudyRemoveEvent.createSeriesDeleteEvent(
					LOG_IDENTIFICATION, priority, logUser, session.getSessionId(),
						message, studyInfo));
			break;
		default:
			Helper.ERRORLOG("Unkonwn oper " + oper
					+ "! Logged as object / series delete action.");
			LogToolbox.sendEvent(StudyRemoveEvent.createSeriesDeleteEvent(
					LOG_IDENTIFICATION, priority, logUser, session.getSessionId(),
						message, studyInfo));
			break;
		}
	}

	/**
	 * Removes the lockfile of an acording study
	 * 
	 * @param lockId
	 *            myid of the lock
	 */
	private void removeLockFile(String lockId) {
		LockLocal lock = new LockLocal("r_" + m_study, "@system", lockId);
		lock.unlock(); // remove the lockfile or at least the entry for our mode
	}

	/**
	 * Helper function to determine passivly deletable objects without
	 * destroying the directory.
	 * 
	 * @param study
	 *            the studyinstanceuid
	 * @param rules
	 *            a collection of partial object identifier.
	 * @return set of study objects that must be nuked with modality exeptions
	 *         applied on given study
	 */
	public static Set<String> getDeletableFiles(String study, Collection<String> rules)
			throws SQLException, IMException {
		Set<String> result = new HashSet<String>();

		// partial delete only pertains to source studies
		String sourceStudy = StudyToolbox.getSourceStudyDB(study);
		if (!study.equals(sourceStudy))
			return result;

		// rule based data collection
		if (!StudyToolbox.collectObjectsByRules(study, rules, result, null)) {
			throw new IMException("Collecting objects by rules failed");
		}
		return result;
	}

	/**
	 * Creates a lockfile for an acording study
	 * 
	 * @return the id of the lock
	 */
	private String createLockFile() throws IMException {
		// preparing for ownership transfer: make the study locked;
		// the caller of this method is responsible for removal of lock
		LockLocal lock = new LockLocal("r_" + m_study, "@system");
		try {
			// breakLock() takes the lock even if another holder has it, so ownership transfer
			// cannot be blocked. Failure is reported as IMException.
			lock.breakLock();
		} catch (LockException le) {
			throw new IMException("Could not create study lock for passing study ownership");
		}
		return lock.getLockID();
	}

	/**
	 * Helps to execute a quick removal of all DB and Reference counter
	 * elements.
	 */
	void removeAllReferences() throws IOException, SQLException {
		(new Eraser(m_study)).quickDelete();
	}

	/**
	 * sends the event generated in this object
	 * 
	 * @param sync
	 *            true if the event is to be sent to parent/child too
	 */
	void sendEvent(boolean sync) {
		// Without an event set, nothing is sent or synchronised.
		if (m_notificationEvent == null)
			return;

		// Accno and patient id come from m_studyLogInfo, so prepareLogEntry must have run before
		// this.
		m_notificationEvent.setAccno(m_studyLogInfo.getAccno());
		m_notificationEvent
				.setPatientID(m_studyLogInfo.getPatientId());

		if (sync) {
			try {
				StudyEventList eventList = new StudyEventList(m_study,
						m_taskContext);
				eventList.add(m_notificationEvent);
				// A sync failure is only logged; the local event is still sent.
				eventList.sync(true, StudyEventList.SyncMode.CWL_NO_TASK);
			} catch (Exception e) {
				Helper.ERRORLOG("EXCEPTION caught: "
						+ Helper.throwable2String(e));
			}
		}

		// log:
		StringBuilder logMsg = new StringBuilder();
		logMsg.append("Sending ")
			.append(m_notificationEvent.getDeleteMode().name())
			.append(" event");
		if (m_notificationEvent.isKeepReports()) {
			// log additional information
			logMsg.append(" [with keepReports]");
		}
		logMsg.append(" for ")
			.append(m_notificationEvent.getStudy());
		logMsg.append("; stack:")
			.append(Helper.stack2String(2));
		Helper.INFOLOG(logMsg.toString());
		EventDispatcherFacade eventDispatcher = (EventDispatcherFacade) Connector
			.getInstance().get(EventDispatcherFacade.Caller);
		eventDispatcher.sendEvent(m_notificationEvent);
	}

	/**
	 * RMI call to delete reports of a study and create corresponding log entry
	 * with provided reason.
	 *
	 * @param context
	 * @param study
	 * @param reason this field will be logged
	 * @return true if the delete was successful else false
	 * @throws SQLException
	 * @throws IMException
	 * @throws IOException
	 * @throws ClassNotFoundException
	 * @throws InterruptedException
	 * @throws RMIException
	 */
	public static Boolean rmiDeleteReports(RMIContext context, String study, String reason, String user) throws SQLException, IMException, IOException, ClassNotFoundException, InterruptedException, RMIException {
		String proxyID = Dotcom.getProxyID(study, false);
		if (user == null) {
			user = "[unknown]";
		}

		// When the study has a proxy, the whole call, logging included, runs on the proxy instead
		// of here.
		if (proxyID != null) {
			return (Boolean) RMISubstitute.invokeThere(context, proxyID, StudyRemover.class, "rmiDeleteReports", new Object[]{study, reason, user});
		}

		String[] cmd = { IMEnvBase.getEnv("SR_HOME") + "/bin/purgeReports", "-s", study, "-C", "true" };


		RunCommandResult result = Helper.runCommandEx(cmd, null);
		String errorMessage = null;
		Boolean rValue = Boolean.TRUE;
		// Only a non-zero exit counts as failure; a missing error text is replaced by a localized
		// message so the log event always has one.
		if (result.getExitCode() != 0) {
			rValue = Boolean.FALSE;
			errorMessage = result.getError();
			if (errorMessage == null) {
				errorMessage = LocalizedMessage.getEnglishMessage("");
			}
		}

		Session session = context.getSession();
		StudyLogInfo studyLogInfo = LogToolbox.loadStudyLogInfo(session, study);

		LogToolbox.sendEvent(new StudyReportDeletedEvent("DeleteReports", user, session.getSessionId(), studyLogInfo, reason, errorMessage));

		return rValue;
	}
}
