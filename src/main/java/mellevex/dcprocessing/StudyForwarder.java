package mellevex.dcprocessing;

import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistTableParamsImpl;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.intracom.cmds.ForwardStudy;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyForwardEvent;
import com.calretro.pacs.services.settings.service.toolbox.DevicesToolbox;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.jsputil.JobTrackerToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.meta.Meta;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskToolbox;
import mellevex.util.DeviceConfig;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

/**
 * The Study Forwarder API for forwarding portions of
 * and entire studies.
 */
public class StudyForwarder
{
	String m_study;
	boolean m_keepSendingUpdates;
	String m_target;
	String m_user;
	Vector<String> m_rules;
	String m_studyDir;
	Meta meta;
	String m_error;
	String m_pid;
	Collection<String> m_objects;
	String m_pbrFile;

	IMScriptContext m_taskContext;
	
	private static final String LOG_IDENT = "StudyForwarder";
	int m_noOfObjectForwardTasks = 0;
	
	/**
	 * Guards a once-per-device marker so each target is logged only once per study. createNewFile
	 * is atomic, so it returns true only for the first caller that creates afwdlogged_<device>.
	 * Locking on the interned LOG_IDENT string also serializes callers in this JVM.
	 */
	public static boolean needLog(Meta studyMeta, String device) throws IOException {
		synchronized(LOG_IDENT) {
			// A null device would otherwise produce a marker file literally named afwdlogged_null
			// and mark every later null call as already logged.
			if (device == null) {
				Helper.ERRORLOG("device is null! for study:" + studyMeta.getLocation());
				return false;
			}
			File loggedFile = new File(studyMeta.getLocation() + "/afwdlogged_" + device);
			return loggedFile.createNewFile();
		}
	}
	
	protected StudyForwarder(IMScriptContext taskContext,
                             String study,
                             String target,
                             String user,
                             boolean keepSendingUpdates,
                             Collection<String> rules)
	{
		m_study = study;
		m_target = target;
		// A null user becomes "system" for the task command line and events. The default task
		// context below still receives the raw user value.
		m_user = (user == null) ? "system" : user;
		m_keepSendingUpdates = keepSendingUpdates;
        m_rules = null;
		m_studyDir = null;
		m_pbrFile = null;
		m_objects = null;
		m_error = null;
		// With no caller context, a context is built without a relative priority. forwardStudyIC
		// instead supplies one from getJobRelPriority.
		m_taskContext = taskContext == null ?
				        new IMScriptContext(new IMScriptContext.JobInfo(user, "Forwarding study to peer")) : taskContext; 

		if (rules != null && !rules.isEmpty()) {
			// Copy here in case the rules collection is immutable.
			m_rules = new Vector<String>(rules);
		}

		m_pid = null;
		m_noOfObjectForwardTasks = 0;
	}

	/**
	 * Order matters. m_studyDir and meta must be set before collectFiles and doForward use them.
	 * m_pid is assigned only after both checks pass, so cleanup() removes nothing when an early
	 * check fails.
	 */
	private boolean checkAndInit()
	{
		try {
			m_studyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, m_study);
		} catch (IMMultipleMountException e) {
			m_error = e.getMessage();
			return false;
		}

		// Check if the study directory exists
        if (m_studyDir == null || !(new File(m_studyDir).exists())) {
            m_error = "The study directory does not exist";
            return false;
        }

        // Check if Meta directory exists.
		meta = Meta.getMeta(m_study, false);
		if (!meta.exists()) {
			m_error = "The meta directory does not exist";
			return false;
		}

		// m_pid makes the reference name "forward_<pid>" unique per job. Concurrent forwards of
		// one study therefore hold separate references.
		m_pid = "" + Helper.getCounter();

		// Add a STUDYDB "forward_<pid>" reference to the study in the database for this job
		if (!ReferenceCounter.addReference("STUDYDB", m_study, "forward_"+m_pid, 2)) {
			m_error = "Reference Counter for the study study does not exist";
			return false;
        }

		return true;
	}

	/**
	 * Releases the STUDYDB reference taken in checkAndInit. It is a no-op when init failed before
	 * m_pid was set.
	 */
	public void cleanup() {
		if (m_pid == null) return;
        ReferenceCounter.removeReference("STUDYDB", m_study, "forward_"+m_pid);
	}

	/**
	 * Every forwarded file takes an OBJECTFILE reference named by target. When the file is not
	 * itself the PbR, the PbR also takes a reference keyed by file and target. This keeps the PbR
	 * alive while any sibling task still needs it via -r.
	 */
	protected void createObjectForwardTask(StringBuffer cmd, String fileName, String deltaPriority) {

		ReferenceCounter.addReference("OBJECTFILE", m_study+"/"+fileName, "forward_"+ m_target);
		String dPriority = deltaPriority;
		// The PbR file itself gets its own priority key and is not passed -r to itself.
		if (fileName.equals(m_pbrFile)) {
			dPriority = "DELTA_FORWARD_OBJECT_SF_PBR";
		} else if (m_pbrFile != null) {
			ReferenceCounter.addReference("OBJECTFILE", m_study+"/"+m_pbrFile, "fwd_"+fileName+"_"+m_target);
			cmd.append(" -r ").append(m_pbrFile);
		}

		m_taskContext.createChildTask("FORWARD_OBJECT", cmd.toString(), TaskType.JavaClass,
				new TimeType(TimeType.TimeMode.normal), TaskCollapseType.Normal,
				dPriority);
	}

	/**
	 * Fills m_objects (sorted, without duplicates) and picks m_pbrFile. It always returns true,
	 * even when the directory cannot be read.
	 */
	public boolean collectFiles() {
		m_objects = new TreeSet<String>();

		if (m_rules != null) {
            TreeSet<String> allObjs = new TreeSet<String>();
            StudyToolbox.collectObjectsByRules(m_study, m_rules, m_objects, null, allObjs, false);
            for (String fname : allObjs) {
            	// In the rules branch, allObjs is the full sorted set, so the PbR chosen is the
            	// alphabetically first "PbR." name. It may fall outside the objects selected by
            	// the rules.
            	if (fname.startsWith("PbR.")) {
            		m_pbrFile = fname;
                    Helper.DEBUG("PbR found:" + m_pbrFile);
            		break;
            	}
            }
			return true;
		}

		try {
			try (DirectoryStream<Path> ds = Helper.getDirectoryStream(m_studyDir)) {
				// A null stream yields an empty object list rather than an error.
				if (ds != null) {
					for (Path path : ds) {
						Path fileNamePath = path.getFileName();
						if (fileNamePath == null) continue;
						String fileName = fileNamePath.toString();
						// Always skip hidden files
						if (fileName.startsWith(".")) continue;
						if (fileName.startsWith("PbR.") && m_pbrFile == null) {
							// Directory order is unspecified, so with several PbR files the chosen
							// one is not deterministic.
							m_pbrFile = fileName;   // Get the first pbr in the bunch.
						}
						m_objects.add(fileName);
					}
				}
			}
		} catch(IOException e) { // Ignore IO exception
		}
		return true;
	}

    /**
     * The result is the sum of the high-priority study bonus and the device's outbound relative
     * priority. For example, with a bonus of 5 and a device value of 2 the result is 7. It is 0
     * when both inputs are null.
     */
    static int getJobRelPriority(String study, String device) {
        int pri = 0;

        if (study != null && isHighPriority(study)) {
            pri = TaskToolbox.getStatStudyRelPriority();
        }

        if (device != null) {
            pri += DevicesToolbox.getRelpriOutbound(device);
        }
        Helper.DEBUG("Relpri for the job: "+pri+" study: "+study+" device: "+device);
        return pri;
    }

    /**
     * The database row decides first. When a row exists, only PRIORITY 10 counts as high, and the
     * PbR files are never consulted. The dcmdump fallback runs only when there is no row or the
     * query fails.
     */
    static boolean isHighPriority(String study) {

	    try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams("select PRIORITY from " +
                IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=?", study);
			ResultSet rs = sps.executeQuery();
    	) {
            if (rs.next()) {
                int priority = rs.getInt("PRIORITY");
                return (priority == 10);
            }
        } catch (SQLException sqlEx) {
            Helper.defaultCatch(sqlEx);
        }

        String studyDir = null;

        try {
            studyDir =  StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
        } catch (IMMultipleMountException e) {
            // Ignore mount exceptions
        }

        if (studyDir != null  && (new File(studyDir).exists())) {
            try (DirectoryStream<Path> ds = Helper.getDirectoryStream(studyDir, "PbR.*");) {
                if (ds != null) {
                    String[] cmd = new String[4];
                    cmd[0] = (IMEnvBase.getEnv("DCMTK_HOME")+"/bin/dcmdump");
                    cmd[1] = "+P";
                    cmd[2] = "0032,000c";	// Priority
                    for (Path path: ds) {
                        cmd[3] = path.toString();
                        String res = Helper.runCommand(cmd, null);
                        // A plain substring test: any dump output that contains "HIGH" marks the
                        // study as high priority.
                        if (res != null && res.indexOf("HIGH") != -1) {
                            return true;
                        }
                    }
                }
            } catch (IOException ignore){
            }
        }

        return false;
	}
	
	/**
	 * Do the forwarding of whatever collectFiles() returns.
	 *
	 * @return true on success
	 */
	public boolean doForward() {
		// Initialization must succeed before collecting, because collectFiles reads m_studyDir. On
		// failure m_error is set for log().
		if (!checkAndInit()) return false;
		if (!collectFiles()) return false;
		String deltaPriority = "DELTA_FORWARD_OBJECT_SF";
		// 	Lets add the rules to the fwdrules for the forwarder, if the flag is set.
		if (m_keepSendingUpdates) {
			// First add this rule to ForwardDevices in the storestate.
			IMEnv.debugLog("Keep Sending Updates to " + m_target + " for " + m_study);
			try {
				StoreState storestate = new StoreState(m_study);
				storestate.load();
				String rulesFileName = meta.getLocation() + "/fwdrules."+m_target;
				boolean needAdd = true;
				String fwdDevices = storestate.getAttribute("ForwardDevices");
				if (fwdDevices != null) {
					StringTokenizer st = new StringTokenizer(fwdDevices);
					while (st.hasMoreTokens()) {
						if (m_target.equals(st.nextToken())) {
							needAdd = false;
						}
					}
				}
				// Only the first time a target is added does it trigger the needLog marker, so the
				// notification happens once.
				if (needAdd) {
					IMEnv.debugLog(m_target + " needs to be added to ForwardDevices for " + m_study);
					Vector<String> mod = new Vector<String>();
					mod.add("--fwddevice");
					mod.add(m_target);
					storestate.modify(mod);
					// Notify that an forward device has been added
					needLog(meta, m_target);					
				} else {
					IMEnv.debugLog("Check and create legacy rules file for device " + m_target + " for " + m_study);
					// For an already registered target with no rules file, an empty rules file is
					// created first. The addRulesToFile call below then adds m_rules.
					if (!new File(rulesFileName).exists())
					  StudyToolbox.addRulesToFile(rulesFileName, null);
				}
				// add rules file
				StudyToolbox.addRulesToFile(rulesFileName, m_rules);
			} catch (IMException imEx) {
				Helper.defaultCatch(imEx);
				return false;
			} catch (IOException ioEx) {
				Helper.defaultCatch(ioEx);
				return false;
			}
		}

		//	Create Blue Line SR file
		DeviceConfig devCfg = new DeviceConfig(m_target);
		File blueLineSR = null;
		
		// The Blue Line SR is generated only for devices flagged as CD writers. Its name includes
		// the target, a timestamp and a counter, which keeps repeated forwards from colliding.
		if (devCfg.getCDWriterFlag() == DeviceConfig.DcBool.TRUE) {
			blueLineSR = new File(meta.getLocation() + "/SRo." + m_target + "."
					+ Helper.longToDateTime(System.currentTimeMillis()) + "." + Helper.getCounter());
			try {
				File pbrFile = m_pbrFile == null ? null : new File(m_pbrFile); 
				StudyToolbox.generateBlueLineSRs(m_study, null, blueLineSR, pbrFile, null);
			} catch (Exception e) {
				Helper.ERRORLOG(LOG_IDENT, "Study Open Information SR object could not be created for study " +
								m_study + ": " + Helper.throwable2String(e));
				// A failed SR generation aborts before any object task is created. No partial
				// forward is queued.
				return false;
			}
		}

		String cmdPrefix = "cases.ObjectForward -H \"" + m_target + "\" -u \"" + m_user + "\" -s \""+m_study+"\"";
		
		Iterator<String> iter = m_objects.iterator();
		while (iter.hasNext()) {
			String fname = iter.next();
			StringBuffer cmd = new StringBuffer();
			cmd.append(cmdPrefix).append(" -o \"").append(fname).append("\"");
			createObjectForwardTask(cmd, fname, deltaPriority);
		}
		// The task count covers object tasks plus one if a Blue Line SR task is added below.
		// updateNoOfTasks writes it as JTNT.
		m_noOfObjectForwardTasks = (m_objects == null) ? 0 : m_objects.size();
		if (blueLineSR != null) {
			StringBuffer cmd = new StringBuffer();
			cmd.append(Helper.replace(cmdPrefix, "cases.ObjectForward", "cases.BlueLineForward")).
		    		append(" -o \"").append(blueLineSR.getName()).append("\"");
			String dPriority = deltaPriority;
			if (m_pbrFile != null) {
				// The SR task references the PbR under its own key, so the PbR outlives object
				// tasks that finish earlier.
				ReferenceCounter.addReference("OBJECTFILE", m_study + "/" + m_pbrFile, "blueline_" + blueLineSR.getName());
				cmd.append(" -r ").append(m_pbrFile);
			}
			m_taskContext.createChildTask("FORWARD_OBJECT", cmd.toString(), TaskType.JavaClass,
					new TimeType(TimeType.TimeMode.normal), TaskCollapseType.Normal, dPriority);
			m_noOfObjectForwardTasks++;
		}
		
		return true;
	}

	void updateNoOfTasks() {
		Properties fields = new Properties();
		fields.setProperty("JTNT", ""+m_noOfObjectForwardTasks);
		JobTrackerToolbox.updateFields(m_taskContext.getJobId(), fields);
	}

	void log(Session session) {
        StudyLogInfo studyInfo = LogToolbox.loadStudyLogInfo(session, m_study);
        
        StudyForwardEvent event = null;
        String partialInfo = StudyToolbox.rules2log(m_rules);

        if ("-".equals(partialInfo) == true) {
	        studyInfo.setPartial(partialInfo);	        	
        } else {
        	partialInfo =" " + partialInfo;
            // For partial column.
	        studyInfo.setPartial("partial");
        }

        // Extra field for the icon.
        studyInfo.setHost(m_target);
        
        studyInfo.setJobid(m_taskContext.getJobId());
        
        if (m_error == null) {
			event = StudyForwardEvent.createForwardOkEvent("StudyForwarder",
                    m_user,
                    session.getSessionId(),
                    studyInfo, ("-".equals(partialInfo) == true ? "" : partialInfo));
        } else {
	        event = StudyForwardEvent.createForwardErrorEvent("StudyForwarder",
                    m_user,
                    session.getSessionId(),
                    studyInfo, m_error, ("-".equals(partialInfo) == true ? "" : partialInfo));
        }
        
        LogToolbox.sendEvent(event);
	}
	
	/**
	 * Edge devices are detected by the presence of CONF/router.rec. Any error, such as a missing
	 * CONF, counts as not an edge device.
	 */
	public static boolean isEdgeDevice() {
		try
		{
			String filePath = IMEnvBase.getEnv("CONF") + "/router.rec";
			File routerRecFile = new File(filePath);
			if (!routerRecFile.exists()) {
				return false;
			}			
		}
		catch(Throwable e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Forwards a study according to the specified rules.
	 *
	 * @param session		The session of the one who is requesting the forward
	 * @param taskContext	The task context to be used for stating this task
	 * @param study			The study instance UID to be forwarded
	 * @param target		The target device to send the study to
	 * @param user			The user who sent the request
	 * @param keepSendingUpdate
	 * @param rules			The rules
	 * @param needLog       True if log forward done event
	 *
	 * @return true if the forward could be started suceessfully
	 */
	public static boolean forwardStudyIC(Session session,
			IMScriptContext taskContext,
			String study,
			String target,
			String user,
			boolean keepSendingUpdate,
			Collection<String> rules, 
			boolean needLog) 
	{			
		if (taskContext == null) {
			taskContext = new IMScriptContext(new IMScriptContext.JobInfo(user, "Forwarding study to peer"), getJobRelPriority(study, target));
		}

		StudyForwarder studyForwarder;
		// On edge devices the cloud subclass runs, with object lists taken from the web query.
		if (isEdgeDevice()) {
			studyForwarder = new StudyForwarderCloud(taskContext, study, target, user, keepSendingUpdate, rules);
		} else {
			studyForwarder = new StudyForwarder(taskContext, study, target, user, keepSendingUpdate, rules);
		}

		boolean result = studyForwarder.doForward();

        // Errors are always logged, even when the caller did not ask for a log.
        if (needLog || studyForwarder.m_error != null) {
        	studyForwarder.log(session);
        }        
        // The task count is recorded and references released whether or not the forward succeeded.
        studyForwarder.updateNoOfTasks();
        studyForwarder.cleanup();
        
        return result;
	}       
	
	/**
	 * Forwards a study according to the specified rules. This should be called on the
	 * Server host where the forward operation can take place. The role used for 
	 * running this operation is the Forward Role.
	 *
	 * @param session		The session of the one who is requesting the forward
	 * @param taskContext	The task context to be used for stating this task
	 * @param study			The study instance UID to be forwarded
	 * @param target		The target device to send the study to
	 * @param user			The user who sent the request
	 * @param keepSendingUpdate
	 * @param rules			The rules
	 * @param needLog       True if log forward done event
	 *
	 * @return true if the forward could be started suceessfully
	 */
	public static boolean forwardStudy(Session session,
			IMScriptContext taskContext,
			String study,
			String target,
			String user,
			boolean keepSendingUpdate,
			Collection<String> rules, 
			boolean needLog) 
	{
        try {
            // ForwardStudy needs a List. Other collections are copied, and null becomes an empty
            // list.
            List<String> ruleList = rules == null ? (new ArrayList<String>()) :
                    (rules instanceof List ? (List<String>) rules : new ArrayList<String>(rules));
            Boolean result = (Boolean) new ForwardStudy(session)
                    .setTaskContext(taskContext)
                    .setStudy(study)
                    .setTargetDevice(target)
                    .setUser(user)
                    .setKeepSendingUpdates(keepSendingUpdate)
                    .setRules(ruleList)
                    .setNeedLog(needLog)
                    .runAt(Role.Forward);
            // A null result from runAt would throw on unboxing. That exception is caught below and
            // reported as false.
            return result;
        } catch (Exception e) {
            Helper.defaultCatch(e);
            return false;
        }
    }
	
	/**
	 * Forward a list of studies.
	 *
	 * @param session		The session of the one who is requesting the forward
	 * @param taskContext	The task context to be used for stating this task
	 * @param studies		The collection of study instance UIDs to be forwarded
	 * @param target		The target device to send the study to
	 * @param user			The user who sent the request
	 * @param keepSendingUpdates
	 * @param reportOnly	If true, forward only reports
	 * @param needLog       True if log forward done event
	 *
	 * @return true if the forward could be started suceessfully
	 */
	public static boolean forwardStudies(Session session,
			IMScriptContext taskContext,
			Collection<String> studies,
			String target,
			String user,
			boolean keepSendingUpdates,			
			boolean reportOnly,
			boolean needLog
			) 
	{
		// Make rules
		Vector<String> rules = null;
		if (reportOnly) {
			rules = new Vector<String>();
			rules.add("report");
		}		
		Iterator<String> iter = studies.iterator();
		while (iter.hasNext()) {
			String study = iter.next();
			// Stops at the first study that fails. Studies earlier in the list stay queued.
			if (!forwardStudy(session, taskContext, study, target, user, keepSendingUpdates, rules, needLog)) return false;
		}
		return true;
	}

	/**
	 * Creates the forward task of each study (createForwardTaskIC) and returns the job ids of the
	 * tasks made; a study whose task could not be made is left out.
	 */
	public static List<String> createForwardTask(Session session,
												 IMScriptContext taskContext,
												 Collection<String> studies,
												 String target,
												 String user,
												 boolean keepSendingUpdates,
												 boolean reportOnly)
	{
		List<String> ids = new ArrayList<String>();
		for (String study : studies) {
			String id = createForwardTaskIC(session, taskContext, study, target, user, keepSendingUpdates, reportOnly, null, null);
			if (id != null)
				ids.add(id);
		}
		return ids;
	}

	/**
	 * Creates the task to forward a study, but only if the user has access to the study.
	 *
	 * @param session	The user session
	 * @param study		The study UID
	 * @param target	The target device
	 * @param user		The user name
	 * @param keepSendingUpdates
	 * @param reportOnly
	 * @param seriesUIDs
	 * @param objectFileNames
	 *
	 * @return the task id
	 */
	public static String createForwardTaskIC(Session session,
											 IMScriptContext taskContext,
											 String study, 
											 String target,
											 String user,
											 boolean keepSendingUpdates,
											 boolean reportOnly,
											 Collection<String> seriesUIDs,
											 Collection<String> objectFileNames)
	{
    	// First check if the user has access to the target device
		if (!MelviLorToolbox.isForwardTargetEnabled(user, target)) {
			Helper.ERRORLOG("Target device to forward: "+target+" is not accessible by user: "+session.getUser().getUserId());
			return null;
		}

		Vector<String> vRules = new Vector<String>();
		    
    	StringBuilder taskCmd = new StringBuilder(256);
		taskCmd.append(Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME"))); 
		taskCmd.append(".Forward");
		taskCmd.append(" -H \"").append(target).append("\"");
		taskCmd.append(" -u \"").append(user).append("\"");
        if (keepSendingUpdates) {
            taskCmd.append(" -k");
        }
        if (reportOnly) {
        	taskCmd.append(" -r report");
        }
        
        if (seriesUIDs != null) {
        	for (String serUID : seriesUIDs) {
        		taskCmd.append(" -r series:"+serUID);
        		vRules.add("series:"+serUID);
        	}
        }
        if (objectFileNames != null) {
        	for (String fileName : objectFileNames) {
        		taskCmd.append(" -r object:"+fileName);
        		vRules.add("object:"+fileName);
        	}
        }

        String cmdPrefix = taskCmd.toString();
        
        // First check if the user has access to the study
        TableDescriptorImpl tdesc = new TableDescriptorImpl();
        tdesc.setTableParams(new WorklistTableParamsImpl(session.getUser().getUserId()));
        // The worklist is closed by try-with-resources after the access check. On denial nothing
        // has been acquired yet.
        try (WorklistResult wlr = (WorklistResult)(new WorklistResultImpl(session, tdesc))) {
            if (!wlr.isInAccessList(study)) {
	            Helper.ERRORLOG("Study to be forwarded: "+study+" is not accessible by user: "+session.getUser().getUserId());
	            return null;
            }
        }
        // OK. User has access to the study to be forwared  
        IMScriptContext studyTaskContext = taskContext;
        if (taskContext == null) {
            studyTaskContext = new IMScriptContext(getJobRelPriority(study, target));
        }        
        // This reference is held for the child FORWARD_STUDY task. It is released here only if the
        // task cannot be created.
        if (!ReferenceCounter.addReference("STUDYDB", study, "forward_"+ target)) {
            return null;
        }

        StudyForwarder studyForwarder = new StudyForwarder(studyTaskContext, study, target, user, keepSendingUpdates, vRules);
        // The forward is logged when the task is queued, before any object is sent.
        studyForwarder.log(session);
		
		String cmd = cmdPrefix + " -s \"" + study + "\"";
        if (!studyTaskContext.createChildTask("FORWARD_STUDY", cmd)) {
	        ReferenceCounter.removeReference("STUDYDB", study, "forward_"+target);
        	return null;
        }
		return studyTaskContext.getJobId();
	}


}
