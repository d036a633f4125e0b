package mellevex.jsputil;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.modules.gwt.exception.LockException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.call.singlestudy.NukeCall;

import mellevex.dcprocessing.StudyRemover;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScriptContext;
import mellevex.util.Helper;
import mellevex.util.IMLock;
import mellevex.util.LockMgr;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class ChangeStudyPrp {

    private static Syslog logger = new Syslog("changestudyprp", 0, IMEnvBase.getEnv("LOG_FACILITY"));

    /** Per-study lock manager */
    private static LockMgr m_lockManager = new LockMgr();

    /** db table name */
    private static String REFCOUNTTBL = IMEnvBase.getEnv("REFCOUNTTBL");

    /**
     * Create System Lock
     * 
     * @param sess Open session
     * @param study Study id
     * 
     * @return lock id (null on error)
     * 
     * @throws LockException
     */
    private static String createSystemLock(Session sess, String study) throws LockException {
        // Create 'local' lock (full control over lock object)
        IMLock lock = IMLock.createLocalStudyLock(sess, study);
        return lock.lock(100L);
    }

    /**
     * Remove system lock
     * 
     * @param sess Open session
     * @param study Study id
     * @param lockID Lock id to remove
     * 
     * @throws LockException
     */
    private static void removeSystemLock(Session sess, String study, String lockID) throws LockException {
        // Create 'local' lock (full control over lock object)
        IMLock lock = IMLock.createLocalStudyLock(sess, study, lockID);
        lock.unlock();
    }

    /**
     * Returns a value for use inside a quoted task command argument
     * 
     * @param value Argument value
     * 
     * @return the value
     * 
     * @throws IllegalArgumentException if the value contains quoting characters
     */
    private static String taskArg(String value) {
        // Study ids and timestamps are placed inside double quotes in task command lines, so a
        // quote or backslash would end or escape the argument early; such values are rejected
        // instead of being escaped. A null passes through unchanged.
        if (value != null && (value.indexOf('"') >= 0 || value.indexOf('\\') >= 0)) {
            throw new IllegalArgumentException("Invalid task argument: " + value);
        }
        return value;
    }

    /**
     * Run retry task
     * 
     * @param context Script context
     * @param study Study id
     * @param oper Operation id
     * @param device Dotcom device id
     * @param bUnlock Pass the unlock flag to the task
     */
    static void runRetryTask(IMScriptContext context, String study, String oper, String device, boolean bUnlock) {
        // Builds a command such as "<cases path>.SetStudyPrp -u -s "<study>" -o setowner -H
        // <device>"; only the study id is quoted and checked, so oper and device are used as
        // given.
        StringBuffer cmd = new StringBuffer(256);

        // Retry task
        cmd.append(Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME"))).append(".SetStudyPrp");
        if (bUnlock) {
            cmd.append(" -u");
        }
        cmd.append(" -s \"").append(taskArg(study)).append("\" -o ").append(oper).append(" -H ").append(device);

        context.createChildTask("SET_STUDY_PROPERTY", cmd.toString());

    }

    /**
     * Set new owner for Parent
     * 
     * @param sess Open session
     * @param context Script context
     * @param study Study id
     * @param storestate VC store state
     * @param lockID Lock ID (already set)
     * 
     * @throws Throwable
     */
    static void setChildOwner(Session sess, IMScriptContext context, String study, StoreState storestate, String lockID)
            throws Throwable {
        // Get indirect locals
        Set<String> stagedDevs = storestate.getStagedDevices();

        // Search for a device that is not database-only
        String newOwnerDevice = null;
        // The first staged device that is not database-only becomes the new owner; the iteration
        // order of the set decides which one when several qualify.
        Iterator<String> i = stagedDevs.iterator();
        while (i.hasNext()) {
            String dev = i.next();
            if (!DotcomConfig.getConfig().getDevice(dev).isDbOnly()) {
                newOwnerDevice = dev;
                break;
            }
        }
        // With no usable staged device the study goes back to the owned state and the system lock
        // is released here; on the other branch the lock stays held.
        if (newOwnerDevice == null) {
            // There are no staged devices left, restore owned state
            Vector<String> modStorestate = new Vector<String>();
            modStorestate.add("--owner");
            modStorestate.add("yes");
            storestate.modify(modStorestate);
            removeSystemLock(sess, study, lockID);
        } else {
            // Try to re-set owner state to staged device
            Vector<String> modStorestate = new Vector<String>();
            modStorestate.add("--setowner");
            modStorestate.add(newOwnerDevice);

            // Inform next other device about new owner device
            runRetryTask(context, study, "setowner", newOwnerDevice, true);

            // The retry task is queued before the store state is changed, so a failing modify
            // still leaves the child task behind.
            storestate.modify(modStorestate);
        }
    }

    /**
     * Inherit ownership for issuing Dicom device
     * 
     * @param sess Open session
     * @param context Script context
     * @param study Study id
     * @param storestate VC store state
     * @param lockID Lock ID (already set)
     * 
     * @throws Throwable
     */
    static void inheritOwnership(Session sess, IMScriptContext context, String study, StoreState storestate, String lockID)
            throws Throwable {
        // Get indirect locals
        String processMode = storestate.getAttribute("ProcessMode");

        String[] dotcomDevices = storestate.getDotcomDevices();
        String stagedDevices = storestate.getAttribute("StagedDevices");
        // An empty string and the literal "NULL" both count as no staged devices, so the final
        // branch releases the lock instead of choosing a new owner.
        if ("".equals(stagedDevices) || "NULL".equals(stagedDevices)) {
            stagedDevices = null;
        }
        // Only studies in "Database" or "Deleted" process mode hand ownership on; in any other
        // mode the lock is simply released.
        if ("Database".equals(processMode) || "Deleted".equals(processMode)) {
            DotcomDevice selfDevice = DotcomConfig.selfDevice();
            // Search for next Dotcom device to study top
            String parentDevice = storestate.getNextToStudyTop(selfDevice);
            // When a device exists toward the study top, the work is passed on as a retry task and
            // the system lock is not released here.
            if (parentDevice != null) {
                // Check for other devices
                boolean hasOtherStagedDevices = false;
                for (int i = 0; i < dotcomDevices.length; i++) {
                    if (!parentDevice.equals(dotcomDevices[i])) {
                        hasOtherStagedDevices = true;
                        break;
                    }
                }
                // Complete others devices first
                runRetryTask(context, study, hasOtherStagedDevices ? "setstaged" : "removesender", parentDevice, true);
            } else {
                if (null == stagedDevices) {
                    removeSystemLock(sess, study, lockID);
                } else {
                    setChildOwner(sess, context, study, storestate, lockID);
				}
			}
		} else {
			removeSystemLock(sess, study, lockID);
		}
	}

	/**
	 * Returns client properties from RMIContext
	 * 
	 * @param rmiContext RMI context of the request
	 * @param type accepted client types
	 * 
	 * @return properties (description of client)
	 * 
	 * @throws Throwable on any error
	 */
	private static Properties checkClient(RMIContext rmiContext, String type) throws Throwable {
		// Check client by its remote address
		return DotcomToolbox.checkClient(null, rmiContext.getRequest().getRemoteAddr(), type, false);
	}

	/**
	 * Take study ownership from parent device
	 * <ul>
	 * <li>Does nothing if the study is owned by another device than the request sender device</li>
	 * </ul>
	 * 
	 * @return true if successful, otherwise (false) some error
	 */
	public static Boolean takeOwnershipFromParent(RMIContext context, String study, IMScriptContext isc)
			throws SQLException {

		Session session = context.getSession();
		String callerDevice = context.getCallerDevice();
		DeviceType dt = DicomToolbox.getType(callerDevice);
		if (!EnumSet.of(DeviceType.PARENT, DeviceType.CHILD).contains(dt)) {
			logger.syslog(3, "Rejecting unexpected '" + "take study ownership from parent" + "' request "
					+ "received from " + callerDevice + " for " + study);
			// Requests from devices that are neither parent nor child are logged and answered with
			// TRUE, so the caller does not retry them.
			return Boolean.TRUE;
		}
		// The in-process study lock serializes all requests for the same study in this JVM; every
		// path below releases it in the finally block.
		m_lockManager.lock(study);
		String lockID = null;
		try {
			StoreState storestate = new StoreState(study);
			storestate.load();
			String ownerDevice = storestate.getAttribute("OwnerDevice", "NULL");
			// Only the current owner device may give ownership back; any other caller gets TRUE
			// and nothing changes. A missing owner reads as "NULL" and never matches a real device
			// id.
			if (!ownerDevice.equals(callerDevice)) {
				return Boolean.TRUE;
			}
			lockID = createSystemLock(session, study);
			// A null lock id means the system lock could not be taken, for example while another
			// holder has the study.
			if (lockID == null) {
				throw new IMException("The study " + study + " is locked");
			}
			Vector<String> modStorestate = new Vector<String>();
			// Check for deleted store-state
			String processMode = storestate.getAttribute("ProcessMode", "Deleted");
			if ("Deleted".equals(processMode) || "Database".equals(processMode)) {
				// setChildOwner either releases the lock or leaves it for the queued retry task,
				// yet lockID is kept here, so a later failure in this call still releases it in
				// the catch block.
				setChildOwner(session, isc, study, storestate, lockID);
			} else {
				// Restore staged state
				storestate.setMode(1);
				modStorestate.add("--owner");
				modStorestate.add("yes");
				modStorestate.add("--setstaged");
				modStorestate.add(ownerDevice);
				storestate.modify(modStorestate);
				// Remove lock
				removeSystemLock(session, study, lockID);
				// Clearing the id stops the catch block from releasing a lock that is already
				// gone.
				lockID = null;
			}
		} catch (Throwable th) {
			logger.syslog(3, "Exception caught while serving '" + "take study ownership from parent"
					+ "' request from " + callerDevice + " for " + study + ": " + Helper.throwable2String(th));
			// Lock release on failure is best effort; a LockException here is dropped so the FALSE
			// result is still returned.
			if (lockID != null) {
				try {
					removeSystemLock(session, study, lockID);
				} catch (LockException e) {
				}
			}
			return Boolean.FALSE;
		} finally {
			m_lockManager.release(study);
		}
		return Boolean.TRUE;
	}

	/**
	 * Take study ownership from child device
	 * <ul>
	 * <li>Does nothing if the study is owned by another device than the request sender device</li>
	 * </ul>
	 * 
	 * @return true if successful, otherwise (false) some error
	 */
	public static Boolean takeOwnershipFromChild(RMIContext context, String study, IMScriptContext isc)
			throws SQLException {

		Session session = context.getSession();
		String callerDevice = context.getCallerDevice();
		DeviceType dt = DicomToolbox.getType(callerDevice);
		if (!EnumSet.of(DeviceType.PARENT, DeviceType.CHILD).contains(dt)) {
			logger.syslog(3, "Rejecting unexpected '" + "take study ownership from child" + "' request "
					+ "received from " + callerDevice + " for " + study);
			return Boolean.TRUE;
		}
		m_lockManager.lock(study);
		String lockID = null;
		try {
			StoreState storestate = new StoreState(study);
			storestate.load();
			String ownerDevice = storestate.getAttribute("OwnerDevice", "NULL");
			if (!ownerDevice.equals(callerDevice)) {
				return Boolean.TRUE;
			}
			lockID = createSystemLock(session, study);
			if (lockID == null) {
				throw new IMException("The study " + study + " is locked");
			}
			// Set new staged device
			Vector<String> modStorestate = new Vector<String>();
			modStorestate.add("--setstaged");
			modStorestate.add(ownerDevice);
			modStorestate.add("--owner");
			modStorestate.add("yes");
			// The caller becomes a staged device and this device becomes owner again before
			// inheritOwnership decides whether the ownership must move on.
			storestate.setMode(1);
			storestate.modify(modStorestate);
			inheritOwnership(session, isc, study, storestate, lockID);
			// From here on inheritOwnership owns the lock: it has released it or passed it to a
			// retry task.
			lockID = null;
		} catch (Throwable th) {
			logger.syslog(3, "Exception caught while serving '" + "take study ownership from child"
					+ "' request from " + callerDevice + " for " + study + ": " + Helper.throwable2String(th));
			if (lockID != null) {
				try {
					removeSystemLock(session, study, lockID);
				} catch (LockException e) {
				}
			}
			return Boolean.FALSE;
		} finally {
			m_lockManager.release(study);
		}
		return Boolean.TRUE;
	}

	/**
	 * Remove staged relationship
	 * 
	 * @return true if successful, otherwise (false) some error
	 */
	public static Boolean removeStaged(RMIContext context, String study) throws SQLException {
		String callerDevice = context.getCallerDevice();
		DeviceType dt = DicomToolbox.getType(callerDevice);
		if (!EnumSet.of(DeviceType.PARENT, DeviceType.CHILD).contains(dt)) {
			logger.syslog(3, "Rejecting unexpected '" + "remove staged" + "' request " + "received from "
					+ callerDevice + " for " + study);
			return Boolean.TRUE;
		}

		// remove sender from staged and remove reference
		m_lockManager.lock(study);
		try {
			/* Remove staged device state / reference */
			StoreState storestate = new StoreState(study);
			storestate.load();

			Vector<String> modStorestate = new Vector<String>();
			modStorestate.add("--removedevice");
			modStorestate.add(callerDevice);
			storestate.setMode(1);
			storestate.modify(modStorestate);
			// The reference name "child_" plus the caller id has to match the one used when the
			// staged copy was registered.
			ReferenceCounter.removeReference("STUDYDIR", study, "child_" + callerDevice);
		} catch (Throwable th) {
			logger.syslog(3, "Exception caught while serving '" + "remove staged" + "' request from "
					+ callerDevice + " for " + study + ": " + Helper.throwable2String(th));
			return Boolean.FALSE;

		} finally {
			m_lockManager.release(study);
		}
		return Boolean.TRUE;

	}

	/**
	 * Remove owner
	 * 
	 * @return true if successful, otherwise (false) some error
	 */
	public static Boolean removeOwner(RMIContext context, String study, IMScriptContext isc) throws SQLException {
		Session session = context.getSession();
		String callerDevice = context.getCallerDevice();
		DeviceType dt = DicomToolbox.getType(callerDevice);
		if (!EnumSet.of(DeviceType.PARENT, DeviceType.CHILD).contains(dt)) {
			logger.syslog(3, "Rejecting unexpected '" + "remove owner" + "' request " + "received from "
					+ callerDevice + " for " + study);
			return Boolean.TRUE;

		}

		m_lockManager.lock(study);
		String lockID = null;
		try {
			/* Remove owner state / reference */
			StoreState storestate = new StoreState(study);
			storestate.load();
			String ownerDevice = storestate.getAttribute("OwnerDevice");
			// A study without an owner device is treated as already done and returns TRUE.
			if (ownerDevice == null) {
				return Boolean.TRUE;
			}
			if (!ownerDevice.equals(callerDevice)) {
				return Boolean.TRUE;
			}
			Vector<String> modStorestate = new Vector<String>();
			modStorestate.add("--removedevice");
			modStorestate.add(ownerDevice);
			modStorestate.add("--owner");
			modStorestate.add("yes");
			// The lock is taken after the modify list is built but before anything is written, so
			// a busy study changes nothing.
			lockID = createSystemLock(session, study);
			if (lockID == null) {
				throw new IMException("The study " + study + " is locked");
			}
			storestate.setMode(1);
			storestate.modify(modStorestate);
			// The caller is dropped both as a device and as a study-directory reference before
			// ownership is handed on.
			ReferenceCounter.removeReference("STUDYDIR", study, "child_" + callerDevice);
			inheritOwnership(session, isc, study, storestate, lockID);
			lockID = null;
		} catch (Throwable th) {
			logger.syslog(3, "Exception caught while serving '" + "remove owner" + "' request from "
					+ callerDevice + " for " + study + ": " + Helper.throwable2String(th));
			if (lockID != null) {
				try {
					removeSystemLock(session, study, lockID);
				} catch (LockException e) {
				}
			}
			return Boolean.FALSE;

		} finally {
			m_lockManager.release(study);
		}
		return Boolean.TRUE;

	}

	/**
	 * Pass study ownership
	 * 
	 * @return true if successful, otherwise (false) some error
	 */
	public static Boolean passOwnership(RMIContext context, String study, IMScriptContext isc) throws SQLException {
		Session session = context.getSession();
		String callerDevice = context.getCallerDevice();
		DeviceType dt = DicomToolbox.getType(callerDevice);
		if (!EnumSet.of(DeviceType.PARENT, DeviceType.CHILD).contains(dt)) {
			logger.syslog(3, "Rejecting unexpected '" + "pass study ownership" + "' request "
					+ "received from " + callerDevice + " for " + study);
			return Boolean.TRUE;
		}

		m_lockManager.lock(study);
		String lockID = null;
		try {
			// Get store state
			StoreState storestate = new StoreState(study);
			storestate.load();
			// Get location for safety check
			String studyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);

			String referrer = "forward_" + callerDevice;
			/*
			 * There might still be objects being forwarded to the new owner
			 */
			String query = "select * from " + REFCOUNTTBL + " where ID like ? AND REFERRER in (?, 'autofwd')";
			try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, study + "%", referrer);
					ResultSet rs = sps.executeQuery()) {
				if (rs.next()) {
					throw new IMException("Study ownership cannot be passed, there are objects still "
							+ "being forwarded to " + callerDevice + " for " + study);
				}
			} catch (SQLException e) {
				Helper.ERRORLOG("The following query falied to exeute: " + query);
				Helper.defaultCatch(e);
				throw new IMException("Error occurred during checking reference autoforward and forward on study: "
						+ study);
			}

			// Without a DICOM location nothing changes and the call reports TRUE.
			if (studyDir != null) {
				// Get owner state
				String studyOwner = storestate.getAttribute("StudyOwner");
				// Check for study owner
				if ("yes".equals(studyOwner)) {
					lockID = createSystemLock(session, study);
					if (lockID == null) {
						throw new IMException("The study " + study + " is locked");
					}
					// Change ownership
					Vector<String> modStorestate = new Vector<String>();
					// The previous owner device, if any, is dropped in the same modify call that
					// sets the caller as owner.
					if (!"NULL".equals(storestate.getAttribute("OwnerDevice", "NULL"))) {
						modStorestate.add("--removedevice");
						modStorestate.add(storestate.getAttribute("OwnerDevice"));
					}
					modStorestate.add("--setowner");
					modStorestate.add(callerDevice);
					storestate.modify(modStorestate);
					removeSystemLock(session, study, lockID);
					lockID = null;
				} else {
					// Verify own ownership
					String ownerDevice = storestate.getAttribute("OwnerDevice");
					// Check for caller as owner or parent/child ownership
					if (!callerDevice.equals(ownerDevice)) {
						DotcomDevice selfDevice = DotcomConfig.selfDevice();
						if (selfDevice.isParent(ownerDevice) || selfDevice.isChild(ownerDevice)) {
							String taskcmd = Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME"))
									+ ".StealOwnership -s \"" + taskArg(study) + "\"";
							isc.createChildTask("STEAL_STUDY_OWNERSHIP", taskcmd, TaskType.JavaClass, new TimeType(
									TimeType.TimeMode.normal), TaskCollapseType.Normal, "DELTA_STEAL_STUDY_OWNERSHIP_PROXY");
						}
						logger.syslog(7, "passOwnership to " + callerDevice + ": Stealing ownership from "
								+ ownerDevice);
						// Returning FALSE tells the caller the hand-over has not happened yet even
						// when a steal task was queued.
						return Boolean.FALSE;
					}
				}
			}
		} catch (Throwable th) {
			logger.syslog(3, "Exception caught while serving '" + "pass ownership" + "' request from "
					+ callerDevice + " for " + study + ": " + Helper.throwable2String(th));
			if (lockID != null) {
				try {
					removeSystemLock(session, study, lockID);
				} catch (LockException e) {
				}
			}
			return Boolean.FALSE;
		} finally {
			m_lockManager.release(study);
		}
		return Boolean.TRUE;
	}

	/**
	 * Prepare staged
	 * <ul>
	 * <li>Only accepted from child devices</li>
	 * </ul>
	 * 
	 * @return true if successful, otherwise (false) some error
	 */
	public static Boolean prepareStaged(RMIContext context, String study, IMScriptContext isc) throws SQLException {
		Session session = context.getSession();
		String callerDevice = context.getCallerDevice();
		DeviceType dt = DicomToolbox.getType(callerDevice);
		// Only a child device may send this; any other type is logged and gets TRUE.
		if (DeviceType.CHILD != dt) {
			logger.syslog(3, "Rejecting unexpected '" + "prepare staged" + "' request " + "received from "
					+ callerDevice + " for " + study);
			return Boolean.TRUE;
		}

		m_lockManager.lock(study);
		try {
			// Change process mode and owner
			StoreState storestate = new StoreState(study);
			// The store state is changed without load(); the process mode comes from self.rec,
			// with "Process" as default, and the caller becomes owner.
			storestate.setMode(0);
			Vector<String> modStorestate = new Vector<String>();
			modStorestate.add("--processmode");
			modStorestate.add(IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec", "ProcessMode", "Process"));
			modStorestate.add("--setowner");
			modStorestate.add(callerDevice);
			storestate.modify(modStorestate);
			// Inform child or parent devices
			DotcomToolbox.setParentStaged(session, isc, study);

		} catch (Throwable th) {
			logger.syslog(3, "Exception caught while serving '" + "prepare staged" + "' request from "
					+ callerDevice + " for " + study + ": " + Helper.throwable2String(th));
			return Boolean.FALSE;

		} finally {
			m_lockManager.release(study);
		}
		return Boolean.TRUE;
	}

	/**
	 * Nuke study from local archive.
	 * 
	 * @param context RMI context of the request
	 * @param study the study id
	 * @param completed remove completed
	 * @param isc Script context
	 * 
	 * @return OK if successful, NO_SUCH_STUDY if the study does not exist, otherwise ERROR
	 */
	public static NukeCall.Result nuke(RMIContext context, String study, boolean completed, IMScriptContext isc)
			throws SQLException {
		Session session = context.getSession();
		String callerDevice = context.getCallerDevice();

		DeviceType dt = DicomToolbox.getType(callerDevice);
		if (!EnumSet.of(DeviceType.PARENT, DeviceType.CHILD).contains(dt)) {
			logger.syslog(3, "Rejecting unexpected '" + "nuke" + "' request " + "received from "
					+ callerDevice + "for " + study);
			return NukeCall.Result.OK;
		}

		m_lockManager.lock(study);
		try {
			// Allow nuke of remotes only if they exist
			if (!StudyToolbox.checkStudyExists(study, null)) {
				logger.syslog(6, "Nuke study " + study + " [study did not exist]");
				return NukeCall.Result.NO_SUCH_STUDY;
			}
			
			// Try to nuke immediately
			if (!StudyRemover.nukeStudy(session, isc, study, callerDevice, null, completed)) {
				// Create task
				StringBuilder cmd = new StringBuilder(256);
				cmd.append(Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME"))).append(".NukeStudy -s \"")
						.append(taskArg(study)).append("\" -H \"").append(callerDevice).append("\"");
				if (completed) {
					cmd.append(" -c");
				}
				isc.createChildTask("NUKE_STUDY", cmd.toString());
			}
			logger.syslog(6, "Nuke study " + study);
		} catch (Throwable th) {
			logger.syslog(3, "Exception caught while serving '" + "nuke" + "' request from "
					+ callerDevice + " for " + study + ": " + Helper.throwable2String(th));
			return NukeCall.Result.ERROR;
		} finally {
			m_lockManager.release(study);
		}
		return NukeCall.Result.OK;
	}

	/**
	 * Obsolete study from local archive
	 * 
	 * @return true if successful, otherwise (false) some error
	 */
	public static Boolean obsolete(RMIContext context, String study, IMScriptContext isc) throws SQLException {
		Session session = context.getSession();
		String callerDevice = context.getCallerDevice();

		DeviceType dt = DicomToolbox.getType(callerDevice);
		if (!EnumSet.of(DeviceType.PARENT, DeviceType.CHILD).contains(dt)) {
			logger.syslog(3, "Rejecting unexpected '" + "obsolete" + "' request " + "received from "
					+ callerDevice + " for " + study);
			return Boolean.TRUE;
		}

		m_lockManager.lock(study);
		try {
			// Try to obsolete study immediately
			if (!StudyRemover.obsoleteStudy(session, isc, study, callerDevice, null)) {
				String cmd = Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME")) + ".ObsoleteStudy -s \""
						+ taskArg(study) + "\" -H \"" + callerDevice + "\"";
				// Create task
				isc.createChildTask("OBSOLETE_STUDY", cmd);
			}
			logger.syslog(6, "Obsolete study " + study);
		} catch (Throwable th) {
			logger.syslog(3, "Exception caught while serving '" + "obsolete" + "' request from "
					+ callerDevice + " for " + study + ": " + Helper.throwable2String(th));
			return Boolean.FALSE;
		} finally {
			m_lockManager.release(study);
		}
		return Boolean.TRUE;
	}

	/**
	 * Invalidate meta data (single DICOM object or study)
	 * 
	 * @return true if successful, otherwise (false) some error
	 */
	public static Boolean invalidate(RMIContext context, String study, String timestamp, IMScriptContext isc)
			throws SQLException {
		Session session = context.getSession();
		String callerDevice = context.getCallerDevice();

		DeviceType dt = DicomToolbox.getType(callerDevice);
		if (!EnumSet.of(DeviceType.PARENT, DeviceType.CHILD).contains(dt)) {
			logger.syslog(3, "Rejecting unexpected '" + "invalidate" + "' request " + "received from "
					+ callerDevice + " for " + study);
			return Boolean.TRUE;
		}

		m_lockManager.lock(study);
		try {
			// Try to invalidate immediately
			if (!StudyRemover.invalidate(session, isc, study, timestamp, callerDevice, null)) {
				// Create task
				String cmd = Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME")) + ".ObsoleteStudy -s \""
						+ taskArg(study) + "\" -H \"" + callerDevice + "\"" + " -t \"" + taskArg(timestamp) + "\"";
				isc.createChildTask("OBSOLETE_STUDY", cmd);
			}
			logger.syslog(6, "Invalidate study " + study + " [" + timestamp + "]");
		} catch (Throwable th) {
			logger.syslog(3, "Exception caught while serving '" + "invalidate" + "' request from "
					+ callerDevice + " for " + study + ": " + Helper.throwable2String(th));
			return Boolean.FALSE;
		} finally {
			m_lockManager.release(study);
		}
		return Boolean.TRUE;
	}

	/*
	 * Returns "true" on success, "nosuchstudy" for a nuke of a missing study, otherwise "false"
	 */
	@Deprecated
	public static String callMe(RMIContext rmiContext, Properties params, IMScriptContext.JobContext jobContext)
			throws Throwable {

		// Get request context
		IMScriptContext scriptContext = IMScriptContext.readJobContextFrom(jobContext);
		Session session = rmiContext.getSession();

		String errMsg = null;
		// Get parameters
		String parStudy = params.getProperty("study");
		String parOper = params.getProperty("oper");
		// Only "setparentstaged" is limited to client type "C"; every other operation accepts
		// "CP".
		Properties remotePrp = checkClient(rmiContext, "setparentstaged".equals(parOper) ? "C" : "CP");

		// Without both study and oper nothing is locked or changed and the answer is "false".
		if ((parStudy != null) && (parOper != null)) {
			logger.syslog(7, parOper + " " + parStudy);
			String lockID = null;
			m_lockManager.lock(parStudy);
			try {
				StoreState storestate = new StoreState(parStudy);
				storestate.load();

				// Note: Be sure to use local study lock
				if ("setowner".equals(parOper)) {
					// Set new owner if the caller is the current owner
					String ownerDevice = storestate.getAttribute("OwnerDevice", "NULL");
					// remotePrp holds the checked client description; its "ID" is compared with
					// the owner device the same way as callerDevice in the RMI methods.
					if (ownerDevice.equals(remotePrp.getProperty("ID"))) {
						lockID = createSystemLock(session, parStudy);
						if (lockID == null) {
							throw new IMException("The study " + parStudy + " is locked");
						}
						Vector<String> modStorestate = new Vector<String>();
						// Check for deleted study
						String processMode = storestate.getAttribute("ProcessMode", "Deleted");
						if ("Deleted".equals(processMode) || "Database".equals(processMode)) {
							setChildOwner(session, scriptContext, parStudy, storestate, lockID);
						} else {
							// Restore staged state
							storestate.setMode(1);
							modStorestate.add("--owner");
							modStorestate.add("yes");
							modStorestate.add("--setstaged");
							modStorestate.add(ownerDevice);
							storestate.modify(modStorestate);
							// Remove lock
							removeSystemLock(session, parStudy, lockID);
							lockID = null;
						}
					}
				} else if ("setstaged".equals(parOper)) {
					// Only restore owner for allowed clients
					String ownerDevice = storestate.getAttribute("OwnerDevice", "NULL");
					if (ownerDevice.equals(remotePrp.getProperty("ID"))) {
						lockID = createSystemLock(session, parStudy);
						if (lockID == null) {
							throw new IMException("The study " + parStudy + " is locked");
						}
						// Set new staged device
						Vector<String> modStorestate = new Vector<String>();
						modStorestate.add("--setstaged");
						modStorestate.add(ownerDevice);
						modStorestate.add("--owner");
						modStorestate.add("yes");
						storestate.setMode(1);
						storestate.modify(modStorestate);
						inheritOwnership(session, scriptContext, parStudy, storestate, lockID);
						lockID = null;
					}
				} else if ("removereference".equals(parOper)) {
					// Removed staged device from device list & remove reference
					String remoteDevice = remotePrp.getProperty("ID", "NULL");
					Vector<String> modStorestate = new Vector<String>();
					modStorestate.add("--removedevice");
					modStorestate.add(remoteDevice);
					storestate.setMode(1);
					storestate.modify(modStorestate);
					ReferenceCounter.removeReference("STUDYDIR", parStudy, "child_" + remoteDevice);
				} else if ("removesender".equals(parOper) || "removeowner".equals(parOper)) {
					// Remove staged relationship and switch ownership
					String remoteDevice = remotePrp.getProperty("ID", "NULL");
					String ownerDevice = storestate.getAttribute("OwnerDevice");
					if ((ownerDevice != null) && ownerDevice.equals(remoteDevice)) {
						Vector<String> modStorestate = new Vector<String>();
						modStorestate.add("--removedevice");
						modStorestate.add(ownerDevice);
						modStorestate.add("--owner");
						modStorestate.add("yes");
						lockID = createSystemLock(session, parStudy);
						if (lockID == null) {
							throw new IMException("The study " + parStudy + " is locked");
						}
						storestate.setMode(1);
						storestate.modify(modStorestate);
						ReferenceCounter.removeReference("STUDYDIR", parStudy, "child_" + remoteDevice);
						inheritOwnership(session, scriptContext, parStudy, storestate, lockID);
						lockID = null;
					}

				} else if ("nuke".equals(parOper)) {
					// Nuke study from repository
					String remoteDevice = remotePrp.getProperty("ID");
					boolean isCompleted = "true".equals(params.getProperty("completed"));

					// Allow nuke of remotes only if they exist
					if (!StudyToolbox.checkStudyExists(parStudy, null)) {
						logger.syslog(6, "Nuke study " + parStudy + " [study did not exist]");
						// Returning from inside the try still runs the finally block, so the study
						// lock is released.
						return "nosuchstudy";
					}


					// Try to nuke immediately
					if (!StudyRemover.nukeStudy(session, scriptContext, parStudy, remoteDevice, null, isCompleted)) {
						StringBuilder cmd = new StringBuilder(256);
						cmd.append(Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME"))).append(
								".NukeStudy -s \"").append(taskArg(parStudy)).append("\" -H \"").append(remoteDevice).append(
								"\"");
						if (isCompleted) {
							cmd.append(" -c");
						}
						// Create task
						scriptContext.createChildTask("NUKE_STUDY", cmd.toString());
					}
					logger.syslog(6, "Nuke study " + parStudy);
				} else if ("passownership".equals(parOper)) {
					// Pass ownership to the calling peer
					String peerId = remotePrp.getProperty("ID");
					if (peerId == null) {
						throw new IMException("Peer ID is null");
					}
					
					// Get location for safety checks
					String studyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, parStudy);

					/*
					 * There might still be objects being forwarded to the new
					 * owner
					 */
					String referrer = "forward_" + peerId;
					// Same check as in passOwnership: any matching row under this study id prefix,
					// for "forward_" plus the peer id or 'autofwd', stops the hand-over before
					// ownership changes.
					String query = "select * from " + REFCOUNTTBL + " where ID like ? AND REFERRER in (?, 'autofwd')";
					try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, parStudy + "%",
							referrer);
							ResultSet rs = sps.executeQuery()) {
						if (rs.next()) {
							throw new IMException("Study ownership cannot be passed, there are objects still "
									+ "being forwarded to " + peerId + " for " + parStudy);
						}
					} catch (SQLException e) {
						Helper.ERRORLOG("The following query falied to exeute: " + query);
						Helper.defaultCatch(e);
						throw new IMException("Error occured during checking reference autoforward and forward on study: "
								+ parStudy);
					}

					if (studyDir != null) {
						// Get owner state
						String studyOwner = storestate.getAttribute("StudyOwner");

						// Check for study owner
						if ("yes".equals(studyOwner)) {
							lockID = createSystemLock(session, parStudy);
							if (lockID == null) {
								throw new IMException("The study " + parStudy + " is locked");
							}
							// Change ownership
							Vector<String> modStorestate = new Vector<String>();
							if (!"NULL".equals(storestate.getAttribute("OwnerDevice", "NULL"))) {
								modStorestate.add("--removedevice");
								modStorestate.add(storestate.getAttribute("OwnerDevice"));
							}
							modStorestate.add("--setowner");
							modStorestate.add(peerId);
							storestate.modify(modStorestate);
							removeSystemLock(session, parStudy, lockID);
							lockID = null;
						} else {
							// Verify own ownership
							String ownerDevice = storestate.getAttribute("OwnerDevice");
							// Check for peer as owner or parent/child ownership
							if (!peerId.equals(ownerDevice)) {
								DotcomDevice selfDevice = DotcomConfig.selfDevice();
								if (selfDevice.isParent(ownerDevice) || selfDevice.isChild(ownerDevice)) {
									String taskcmd = Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME"))
											+ ".StealOwnership -s \"" + taskArg(parStudy) + "\"";
									scriptContext.createChildTask("STEAL_STUDY_OWNERSHIP", taskcmd, TaskType.JavaClass,
											new TimeType(TimeType.TimeMode.normal), TaskCollapseType.Normal,
											"DELTA_STEAL_STUDY_OWNERSHIP_PROXY");
								}
								// Setting errMsg makes the call answer "false" while the steal
								// task runs.
								errMsg = "changestudyprp.jsp : Stealing ownership from " + ownerDevice;
								logger.syslog(7, errMsg);
							}
						}
					}
				} else if ("obsolete".equals(parOper)) {
					// Obsolete study from repository
					String remoteDevice = remotePrp.getProperty("ID", "NULL");
					// Try to obsolete study immediately
					if (!StudyRemover.obsoleteStudy(session, scriptContext, parStudy, remoteDevice, null)) {
						String cmd = Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME"))
								+ ".ObsoleteStudy -s \"" + taskArg(parStudy) + "\" -H \"" + remoteDevice + "\"";

						// Create task
						scriptContext.createChildTask("OBSOLETE_STUDY", cmd);
					}
					logger.syslog(6, "Obsolete study " + parStudy);
				} else if ("invalidate".equals(parOper)) {
					// Invalidate meta data (single DICOM object or study) 
					String remoteDevice = remotePrp.getProperty("ID", "NULL");
					String parTimeStamp = params.getProperty("timestamp");
					
					// Try to invalidate immediately
					if (!StudyRemover.invalidate(session, scriptContext, parStudy, parTimeStamp, remoteDevice, null)) {
						String cmd = Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME"))
								+ ".ObsoleteStudy -s \"" + taskArg(parStudy) + "\" -H \"" + remoteDevice + "\"" + " -t \""
								+ taskArg(parTimeStamp) + "\"";
						// Create task
						scriptContext.createChildTask("OBSOLETE_STUDY", cmd);
					}
					logger.syslog(6, "Invalidate study " + parStudy + " [" + parTimeStamp + "]");
				} else if ("setparentstaged".equals(parOper)) {
					// Prepare to continue processing if parent staged
					storestate.setMode(0);
					Vector<String> modStorestate = new Vector<String>();
					modStorestate.add("--processmode");
					modStorestate.add(IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec", "ProcessMode",
							"Process"));
					modStorestate.add("--setowner");
					modStorestate.add(remotePrp.getProperty("ID"));
					storestate.modify(modStorestate);
					DotcomToolbox.setParentStaged(session, scriptContext, parStudy);
				} else {
					// Error
					throw new Throwable("Invalid operation");
				}

			} catch (Throwable th) {
				// Error
				errMsg = (th.getMessage() == null) ? "EXCEPTION: " + Helper.toString(th) : th.getMessage();
				logger.syslog(3, errMsg);
				if (lockID != null) {
					// Unlike the RMI methods, a LockException from this release is not caught and
					// leaves the method, while the finally block still releases the study lock.
					removeSystemLock(session, parStudy, lockID);
				}
			} finally {
				m_lockManager.release(parStudy);
			}
			// Any recorded error, including the stealing case, turns the reply into "false".
			return (errMsg == null) ? "true" : "false";
		} else {
			// Error
			return "false";
		}
	}
}
