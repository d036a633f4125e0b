/*
 * Retrieves a set of studies, given as study ID mapped to device, by grouping each under the
 * neighbouring device it is reached through. Each group is then fetched either from the local
 * archive or with one remote ArchiveGetCall to that neighbour. Per-study work is done by
 * StudyRetriever objects, which are all prepared before any group is fetched. m_devStudies holds
 * them from retrieveStudies until logAndCleanup, which getStudies runs on its failure path to
 * write one operator log entry per study and clean up. rmiGetFromOwner is a static entry point
 * that asks a study's owner device, through the same method invoked there, to send the study on,
 * or makes the owner re-send it to its parent.
 */
package mellevex.archive;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;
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
 * The ArchiveRetrieve class supervises study retrieving.
 *
 */
public class ArchiveRetrieve {
	/**
	 * Shared by every instance and written only through log(), at level 6 for success entries and
	 * 3 for error entries.
	 */
	private static Syslog m_operLogger = new Syslog("archive_get",
			              0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));
	
	Session 		 m_session;
	String           m_user;                    // Requesting user name
	/**
	 * When non-null, log entries use the action qr_move, and the value is handed to every
	 * StudyRetriever and to the remote call.
	 */
	String           m_target;                  // Target for QR/MOVE Operations 
	/**
	 * Recorded as the HOST field of each operator log entry and passed to the per-study peer and
	 * forwarding steps.
	 */
	String           callerDevice;
	/**
	 * Never null after construction, because a null argument becomes ForceMode.NONE.
	 */
	ForceMode        forceMode;
	IMScriptContext  m_scriptContext;           // taskD context
						  
	/**
	 * Maps a next-hop device name (selfId for local studies) to the retrievers routed through it.
	 * retrieveStudies fills it, and logAndCleanup reads it, so cleanup covers only studies reached
	 * before a failure.
	 */
	Hashtable<String, Vector<StudyRetriever>> m_devStudies;

	/**
	 * Object constructor
	 */
	public ArchiveRetrieve(Session session, IMScriptContext context, String callerDevice, ForceMode forceMode, String target) {
		m_session	    = session;
		// A null context is replaced with a fresh one, so later calls can pass m_scriptContext
		// without checking it.
		m_scriptContext = (context == null ? new IMScriptContext() : context);
		// The session must have a user, whose ID is captured once and used for every log entry
		// this object writes.
		m_user          = session.getUser().getUserId(); 
		this.callerDevice = callerDevice;
		m_devStudies = new Hashtable<String, Vector<StudyRetriever>>();
		this.forceMode = (forceMode == null ? ForceMode.NONE : forceMode);
		m_target       = target;
	}
	
	/**
	 * Object constructor
	 */
	public ArchiveRetrieve(Session session, IMScriptContext context, String callerDevice, ForceMode forceMode) {
		// No target, so requests are logged as archive_get or qr_get rather than qr_move.
		this(session,context,callerDevice,forceMode,null);
	}	
	
	/**
	 *
	 * Retrieve studies and return the error message, or null on success.
	 *
	 */
	public String getStudies(Session session, Properties studies) {
		// Stays null when retrieveStudies returns normally; logAndCleanup is not called on that
		// path.
		String errMsg = null;

		try {
			retrieveStudies(session, studies);

		} catch (IMException imEx) {
			errMsg = imEx.getMessage();
			// A missing or empty message falls back to the generic localized key, and that text is
			// also logged.
			if (errMsg == null || "".equals(errMsg)) {
				errMsg = LocalizedMessage.getSimpleMessage("ARCHIVE_GET_ERROR_RETRIEVE");
				logAndCleanup(session, errMsg);
			} else {
				// For localized exceptions the message is a key: the English text is logged while
				// the caller receives the localized text. Compound keys are filled from the
				// exception's parameters, with a Format array of the same length whose elements
				// are all null.
				if (imEx.isLocalized()) {
					if (imEx.isCompound()) {
						logAndCleanup(session, LocalizedMessage.getEnglishCompoundMessage(errMsg,
								new Format[imEx.getMessageParams().length], imEx.getMessageParams(), false));
						errMsg = LocalizedMessage.getCompoundMessage(errMsg, new Format[imEx.getMessageParams().length],
								imEx.getMessageParams(), false);
					} else {
						logAndCleanup(session, LocalizedMessage.getEnglishMessage(errMsg));
						errMsg = LocalizedMessage.getSimpleMessage(errMsg);
					}
				} else {
					// A non-localized message is used unchanged both for logging and as the
					// returned text.
					logAndCleanup(session, errMsg);
				}
			}
		}

		return errMsg;
	}
	
	/**
	 *
	 * Distribute studies to the neighbouring devices and retrieve them
	 *
	 */
	void retrieveStudies(Session session, Properties studies) throws IMException {

		IMEnv.debugLog("retrieveStudies(); force mode: " + forceMode);

		//
		// Distribute (study,device) to the neighbouring devices
		//
		String selfId = DotcomConfig.selfId();

		IMEnv.debugLog("retrieveStudies:: Iterate through studies to be retrieved:");
		Enumeration<?> e = studies.propertyNames();
		while(e.hasMoreElements()) {
			String study = (String)e.nextElement();
			// Staged-archive studies are skipped unless the force mode forces them, so they get no
			// retriever and are neither fetched, logged nor cleaned up.
			if ( !forceMode.isStagedForced() && PriorToolbox.isStagedArchive(study) ) continue;
			
			String device = studies.getProperty(study);
			IMEnv.debugLog("retrieveStudies:: Study: " + study + " Device: " + device);

			// The text after the first "@" names the dotcom server, so "QR1@siteB" gives siteB,
			// while "siteA" with no "@" is used whole.
			int pos = device.indexOf("@");
			String dotcomServer = (pos == -1 ? device : device.substring(pos+1));
			boolean isLocal = selfId.equals(dotcomServer);

			// Remote studies are grouped by the neighbour on the configured route. A null route
			// aborts the whole call, and groups built so far remain for cleanup.
			String nextDevice = (isLocal ? selfId : DotcomConfig.getConfig().getServerNameTowards(dotcomServer));
			if ( nextDevice == null)
				throw new IMException("EXCEPTION_COULD_NOT_DET_ROUTE_TWD", new String[] {device});

			IMEnv.debugLog("retrieveStudies:: Neighbour Device: " + nextDevice);

			Vector<StudyRetriever> v = m_devStudies.get(nextDevice);
			if ( v == null ) {
				v = new Vector<StudyRetriever>();
				m_devStudies.put(nextDevice, v);
			}

			// The retriever is added to its group before the checks below, so if one of them
			// throws, logAndCleanup still logs and cleans this study.
			StudyRetriever studyRetriever = new StudyRetriever(study, device, m_target, m_user);
			v.add(studyRetriever);
			
			//
			// Check if good by database and file system
			//
			studyRetriever.initRetrieve();
			
			//
			// Special handling of QR-device and Mail Archive 
			//
			studyRetriever.peerDependentSettings(callerDevice);

			// A null next device marks a local study for the store-state and owner-device steps.
			// Completion state held after these steps decides which studies the fetch loops below
			// skip.
			studyRetriever.createOrUpdateStoreState(isLocal ? null : nextDevice, forceMode);
			studyRetriever.reindexAndForwardExistingObjects(session, m_scriptContext, callerDevice, forceMode);
			// Script context is passed because of getFromOwnerDevice
			studyRetriever.checkGetFromOwnerDevice(session, m_scriptContext, isLocal ? null : nextDevice);
		}

		Vector<StudyRetriever> vs;
		// Second pass: each neighbour group is fetched in Hashtable key order, which is not
		// defined.
		Enumeration<String> e1 = m_devStudies.keys();
		while(e1.hasMoreElements()) {
			String device = e1.nextElement();
			vs = m_devStudies.get(device);

			IMEnv.debugLog("retrieveStudies:: Start retrieving studies from " + device);

			if ( selfId.equals(device) ) {
				retrieveFromLocalArchive(vs);
				continue;
			}

			retrieveFromRemoteArchive(session, device, vs);
		}
	}
	
	/**
	 *
	 * Restore study files from local archive if study is not completed
	 *
	 */
	void retrieveFromLocalArchive(Vector<StudyRetriever> studies) throws IMException {
		// Retrievers already completed are skipped; the others are restored one by one, and the
		// first exception stops the loop.
		for (int i = 0; i < studies.size(); i++) {
			StudyRetriever studyRetriever = studies.elementAt(i);
			if (studyRetriever.isCompleted()) continue;
			studyRetriever.getFromLocalArchive(m_scriptContext);
		}
	}

	/**
	 *
	 * Restore study files from remote archive if study is not completed,
	 * then mark all studies as completed.
	 *
	 */
	void retrieveFromRemoteArchive(Session session, String device, Vector<StudyRetriever> studies) throws IMException {

		IMEnv.debugLog("ArchiveRetrieve::retrieveFromRemoteArchive()");

		try {
			// Only incomplete studies are sent; if all are complete the remote call is still made,
			// with an empty set.
			Properties studiesToSend = new Properties();

			for (int i = 0; i < studies.size(); i++) {
				StudyRetriever studyRetriever = studies.elementAt(i);
				if (studyRetriever.isCompleted()) continue;

				IMEnv.debugLog("retrieveFromRemoteArchive Study: " + studyRetriever.getStudy()
					                                               + " Device: " + studyRetriever.getDevice());

				studiesToSend.setProperty(studyRetriever.getStudy(), studyRetriever.getDevice());
			}

			try {
				// One call per neighbour carries the script context, target and force mode; the
				// neighbour then routes the studies further.
				RMIContext rmictx = RMISubstitute.createContext(session);			
				RMIRetrieveResult res = RMISubstitute.invokeThere(rmictx,
						device, new ArchiveGetCall(m_scriptContext.toRmiSC(), studiesToSend, m_target, forceMode));
				// The result's message lists are only written to the debug log and decide nothing
				// here.
				if ( !res.getSuccessMessages().isEmpty() ) {
					Helper.DEBUG("new archiveget success:" + String.join(";", res.getSuccessMessages()));
				}
				if ( !res.getSkippedMessages().isEmpty() ) {
					Helper.DEBUG("new archiveget skipped:" + String.join(";", res.getSkippedMessages()));
				}
			} catch (ClassNotFoundException e) {
				Helper.defaultCatch(e);
			} catch (RMIException e) {
				Helper.defaultCatch(e);
			}
			// Every retriever in the group is marked completed, including ones skipped above, so
			// logAndCleanup will not report them as failed.
			for (int i = 0; i < studies.size(); i++) {
				StudyRetriever studyRetriever = studies.elementAt(i);
				studyRetriever.setCompleted(true);
			}

		} catch (IMException imEx) {
			// Rethrown unchanged so its message key and parameters reach getStudies; any other
			// Throwable is wrapped below with its message as the parameter.
			throw imEx;
		} catch (Throwable th) {

			IMEnv.debugLog("ArchiveRetrieve::retrieveFromRemoteArchive() An error occurred while connecting to the archive server ("
					+th.getMessage()+").");
            throw new IMException("EXCEPTION_CONNECTING_TO_ARCHIVE", new String[] {th.getMessage()});
			
		}
	}
	
	/**
	 *
	 * Log the result for each study and clean up
	 *
	 */
	void logAndCleanup(Session session, String errorMessage) {

		IMEnv.debugLog("ArchiveRetrieve::logAndCleanup(" + errorMessage + ")");

		Enumeration<String> e = m_devStudies.keys();
		while (e.hasMoreElements()) {
 			String device = e.nextElement();
			Vector<StudyRetriever> studies = m_devStudies.get(device);

			IMEnv.debugLog("ArchiveRetrieve::logAndCleanup() device: " + device);

			// Defensive check; every key in the map has a group created with it.
			if ( studies == null) continue;
			
			// Only a null message counts as success, and the result applies to every study in
			// every group.
			boolean isSucceeded = errorMessage == null; 
			
			for (int i = 0; i < studies.size(); i++) {
			    StudyRetriever studyRetriever = studies.elementAt(i);
                String study = studyRetriever.getStudy();

    			IMEnv.debugLog("ArchiveRetrieve::logAndCleanup() device: " 
						+ studyRetriever.getDevice() + " study " + study);

     			// On failure, only studies not yet completed get the error; completed ones are
     			// logged as successes.
     			if (!isSucceeded && !studyRetriever.isCompleted()) {
     				log(session, m_user, study, callerDevice, errorMessage, studyRetriever.getDevice(), m_target);
     			} else {
          	  		log(session, m_user, study, callerDevice, null, studyRetriever.getDevice(), m_target);
     			}
     			
     			// true tells the retriever the overall retrieval failed.
     			studyRetriever.cleanup(!isSucceeded);
			}
		}
	}
	
	/**
	 * A device containing "@" marks a transit study: its success is not logged, and its error gets
	 * the device appended, as in "msg[QR1@siteB]".
	 */
	private static void log(Session session, String user, String study, String peer, String error, String device, String target) {
   		int pos = device.indexOf("@");
               if (pos != -1) {
                   if( error == null ) return; // Do not log successful messages for transit studies
                   error += "[" + device+"]";
          		}
		
        int level = (error == null ? 6 : 3);
        
        String  pname = null;
        String  pid = null;
        String  accno = null;
        String  thedate = null;
        String  modality = null;
        String  desc = null;
        // archive_get for a plain device, qr_get for an "@" device, both replaced by qr_move when
        // a move target is set.
        String  action = (pos == -1 ? "archive_get" : "qr_get");
        String  targetLog = "";
        
        if ( target != null ) {
            action = "qr_move";
            targetLog = "targetDevice:" + target;
        }

        // Study details come from the archive table keyed by STYIUID. With no row or an
        // SQLException they stay null, and the entry is still written.
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSps("select PNAME, PID, ACCNO, THEDATETIME, MODALITY,"
                + " STYDESCR from " + IMEnvBase.getEnv("ARCHIVETBL") + " where STYIUID=?")){

            sps.setStringArg(1, study);
            try(ResultSet rs = sps.executeQuery()){
                if (rs.next()){
                    pname = rs.getString("PNAME");
                    pid = rs.getString("PID");
                    accno  = rs.getString("ACCNO");
                    thedate   = rs.getString("THEDATETIME");
                    modality = rs.getString("MODALITY");
                    desc = rs.getString("STYDESCR");
                }
            }
        } catch ( SQLException sqlEx ) {
                Helper.defaultCatch(sqlEx);
        }

        // A null or empty user is logged as "system".
        String logUser = (user != null && !"".equals(user) ? user : "system");
        // The stored date-time is reformatted for the STUDYDATE field.
        String logDate = new TimeStamp(thedate).getDA_TM();
        OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.STUDY, action); 
		logEntry.setField(OperLogEntry.FIELD.USER,       logUser);
		logEntry.setField(OperLogEntry.FIELD.STUDY,      study);
		logEntry.setField(OperLogEntry.FIELD.PNAME,      pname);
		logEntry.setField(OperLogEntry.FIELD.MODALITY,   modality);
		logEntry.setField(OperLogEntry.FIELD.HOST,       peer);
		logEntry.setField(OperLogEntry.FIELD.MESSAGE,    error);
		logEntry.setField(OperLogEntry.FIELD.PID,        pid);
		logEntry.setField(OperLogEntry.FIELD.ACCNO,      accno);
 		logEntry.setField(OperLogEntry.FIELD.STUDYDATE,  logDate);
 		logEntry.setField(OperLogEntry.FIELD.STUDYDESCR, desc);
 		logEntry.setField(OperLogEntry.FIELD.MOVETARGET, targetLog);
 		logEntry.log(session, m_operLogger, level);
	}
    
    /**
     * Runs on the requesting device and again, invoked remotely, on the owner device. The result
     * is true when the owner path completed its re-send, or when the owner reported success.
     */
    public static Boolean rmiGetFromOwner( RMIContext context, String study )
            throws SQLException, IMException,
            IOException, ClassNotFoundException, RMIException {
        StoreState storestate = new StoreState(study);
        storestate.load();
        // Only a device whose store state marks it as StudyOwner handles the request itself; any
        // other device relays it to the OwnerDevice.
        if(!"yes".equals(storestate.getAttribute("StudyOwner"))) {
            // Find out the owner device
            String ownerDevice = storestate.getAttribute("OwnerDevice", "NULL");
            // "NULL" is the default supplied for a missing attribute, so it detects an absent
            // OwnerDevice.
            if("NULL".equals(ownerDevice)) // No owner device found!
                throw new IMException("Ownerdevice could not be detected for study " + study);

            // Check for Deleted flag that could prevent study from being downloaded
            boolean restoreOnFailure = false;
            // A Deleted process mode is replaced before asking the owner, with the value from
            // self.rec or "Process" by default. restoreOnFailure records that it must be set back
            // if the owner returns false.
            if ( "Deleted".equals( storestate.getAttribute("ProcessMode") )) {
                String processMode = IMEnv.getConfigProperty( IMEnvBase.getEnv("CONF") + "/self.rec", 
                        "ProcessMode", "Process" );
                Helper.INFOLOG( "ArchiveRetrieve.getFromOwner: Set ProcessMode to " 
                        + processMode + " in storestate.rec for study " + study);
                Vector<String> modStorestate = new Vector<String>();
                modStorestate.add( "--processmode" );
                modStorestate.add( processMode );
                storestate.setMode(1);
                storestate.modify( modStorestate );
                restoreOnFailure = true;
            }

            // Get from owner
            Boolean result = (Boolean) RMISubstitute.invokeThere(context,
                    ownerDevice, ArchiveRetrieve.class, "rmiGetFromOwner", new Object[] {study});
            // On success, reindexStudy.sh runs with -b -m for this study so objects already on
            // this device are indexed again.
            if ( result ) {
                // Re-index objects that may still exist on this device
                Helper.INFOLOG( "ArchiveRetrieve.getFromOwner: Re-index existing objects in study " + study );
                Vector<String> cmd = new Vector<String>();
                cmd.add(IMEnvBase.getEnv("CASES_HOME") + "/reindexStudy.sh");
                cmd.add("-b");
                cmd.add("-m");
                cmd.add(study);
                Helper.runCommand(cmd.toArray(new String[cmd.size()]), null);
            } else if ( restoreOnFailure ) {
                Helper.INFOLOG( "ArchiveRetrieve.getFromOwner: Getting study from owner failed; restoring Deleted "
                		+ "flag in storestate.rec for study " + study );
                Vector<String> modStorestate = new Vector<String>();
                modStorestate.add( "--processmode" );
                modStorestate.add( "Deleted" );
                storestate.setMode(1);
                storestate.modify( modStorestate );
            }
            return result;

        } else {
            // The owner returns false for a study marked Deleted, which makes a requesting device
            // restore its own Deleted flag.
            if ( "Deleted".equals( storestate.getAttribute("ProcessMode") )) {
                // If study is deleted it should not be forwarded.
                return false;
            }

            // Study is owned by this device.
            String parent = DotcomConfig.selfParent();
            // An owner without a parent cannot re-send, so the request fails.
            if ( parent == null ) throw new IMException("Parent device was expected");
            // A database-only parent gets its study record re-synchronized; any other parent
            // receives a full forward of the study.
            if (DotcomConfig.isParentDbOnly()) {
                // Re-sync parent
                Helper.INFOLOG( "ArchiveRetrieve.getFromOwner: Re-synchronizing " 
                        + study + " to " + parent );
                StudySynchronizer.startTask(null, study, true);
            } else {
                // Re-forward parent
                Helper.INFOLOG( "ArchiveRetrieve.getFromOwner: Re-forwarding " 
                        + study + " to " + parent );
                StudyForwarder.forwardStudy(null,null,study,parent,null,false,null,true);
            }
        }

        // Reached only on the owner path, after the re-sync or forward call returns without
        // throwing.
        return true;
    }
}
