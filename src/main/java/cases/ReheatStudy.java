/*
 * Rebuilds the image cache of one study as a taskd job. Tasks with the same study count as
 * duplicates, and getCollapsedArguments picks which argument list survives a collapse. runCommand
 * first clears cache content according to the delete mode. Frozen studies whose object counts
 * disagree are handed to ReindexStudy. Otherwise it asks ActiveStudyMgr for the objects missing
 * from the blob and sends a reheat event. Then it offers each missing object to the Registration
 * role and spawns a local ReheatImage task only for objects not taken there. With no missing
 * objects, it schedules PrepStudy instead. cleanup removes the REHEATSTUDY activity of the study.
 */
package cases;

import com.calretro.pacs.intracom.cmds.ReheatImg;
import com.calretro.pacs.modules.gwt.descriptors.action.ReheatDeleteMode;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyReheatEvent;
import com.calretro.pacs.store.ActiveStudyMgr;
import com.calretro.pacs.store.RegistrationDBConnector;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.exception.IMMultipleMountException;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.ResourceTimePreserver;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.taskd.Taskd;
import mellevex.types.enumeration.IMTypeps;
import mellevex.util.BenchTimer;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

public class ReheatStudy extends IMScript implements Collapsible {

	/**
	 * This logger is used in this class only for the missing-study error.
	 */
	private static Syslog m_genLogger;

	static {
		m_genLogger = new Syslog("prepstudy", 0, IMEnvBase.getEnv("LOG_FACILITY"));
	}
	
	public ReheatStudy() {
	}
	
	/**
	 * The duplicate key depends on the study alone, so runs with other options but the same study
	 * share it. A missing study gives "reheatstudy_null".
	 */
	public TaskDuplicate getDuplicateID(Properties args) {
		String study = args.getProperty("study");
		return new TaskDuplicate("reheatstudy_" + study, 0);
	}
	
	protected boolean parseArguments(String[] argv, Properties prpArgs) {
		
		if(null==argv)
			return false;
		
		boolean bReturn = true;
		try {
			// The options -p, -u and -c are flags, while -s, -d and -U read a value. Any other
			// option or a GetOpt error returns false.
			GetOpt go = new GetOpt(argv, "s:pd:uU:c");
			String opt = null;
			while ( null != (opt=go.getNextOption())) {
				if ("s".equals(opt))
					prpArgs.setProperty("study", go.getArgument());
				else if ("p".equals(opt))
					prpArgs.setProperty("preserveTimes", "true");
				else if ("d".equals(opt))
					prpArgs.setProperty("deleteMode", go.getArgument());
				else if ("u".equals(opt))
					prpArgs.setProperty("updateMode","true");
				else if ("U".equals(opt))
					prpArgs.setProperty("user", go.getArgument());
				else if ("c".equals(opt))
					prpArgs.setProperty("coldMode","true");
				else
					bReturn = false;
			}
			if ( 0 != go.getError() )
				bReturn = false;
		}
		catch (Throwable th) {
			bReturn = false;
		}
		return bReturn;
	}

	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
		// Spawns a ReheatImage task for each object to reheat that is not handled at a Registration server
		int returnCode = 0;
		Helper.DEBUG("ReheatStudy started");
		
		String parStudy = prpArgs.getProperty("study");
		
		var preserveTimes = "true".equals(prpArgs.getProperty("preserveTimes"));
		var coldMode = "true".equals(prpArgs.getProperty("coldMode"));
		
		if(null==parStudy) {
			m_genLogger.syslog(3, "Missing arguments: [study]");
			return -3;
		}
		
		// The delete mode defaults to NONE. An unknown name is logged and also leaves NONE, so no
		// files are deleted.
		var dm = ReheatDeleteMode.NONE;
		var dmStr = prpArgs.getProperty("deleteMode");
		if(dmStr != null) 
			try {
				dm = ReheatDeleteMode.valueOf(dmStr);
			} catch(IllegalArgumentException iae) {
				Helper.ERRORLOG("Invalid DeleteMode parameter received: "+dmStr);
			}
		
		if(dm != ReheatDeleteMode.NONE) {
			// With -p, the cache location comes from a ResourceTimePreserver that
			// try-with-resources closes. Without -p the resource is null, which try-with-resources
			// skips on close.
			try (var rtp = preserveTimes ? new ResourceTimePreserver(Repository.CACHE, parStudy) : null) {
				var dirCache = rtp==null ? StudyRepositoryWrapper.getLocation(Repository.CACHE, parStudy) : rtp.getLocation();
				if(dirCache!=null) {
					Helper.DEBUG("dirCache exist: "+dirCache);
					Helper.DEBUG("deleteMode: "+dm.name());
					// FULL and REPROC remove the whole cache directory, and REPROC also removes
					// the PROCESSED directory in the same way.
					if(dm==ReheatDeleteMode.FULL || dm==ReheatDeleteMode.REPROC) {
						Helper.removeDirectoryRecursively(dirCache, true);
						if(dm == ReheatDeleteMode.REPROC) {
							try (var rtp2 = preserveTimes ? new ResourceTimePreserver(Repository.PROCESSED, parStudy) : null) {
								var dirProc = rtp2==null ? StudyRepositoryWrapper.getLocation(Repository.PROCESSED, parStudy) : rtp2.getLocation();
								if(dirProc!=null) {
									Helper.DEBUG("dirProc exist: "+dirProc);
									Helper.DEBUG("deleteMode: "+dm.name());
									Helper.removeDirectoryRecursively(dirProc, true);
								}
							}
						}
					} else {
						// BASIC removes only the matching files and keeps the rest of the cache.
						// The result of each delete is ignored.
						if(dm==ReheatDeleteMode.BASIC)
							// delete all files with the extension .erblb and all files named herpa-OBJECT.bin
							try {
								Files.walk(Paths.get(dirCache))
								.filter(p -> p.getFileName().toString().endsWith(".erblb") || p.getFileName().toString().equals("herpa-OBJECT.bin"))
								.map(Path::toFile).forEach(f -> {
									f.delete();
									Helper.DEBUG("deleted "+f.getAbsolutePath());
								});
							} catch (IOException e) {
								Helper.defaultCatch(e);
							}
						else
							Helper.ERRORLOG("unhandled DeleteMode "+dm);
					}
				}
			} catch (IMMultipleMountException e) {
				Helper.defaultCatch(e);
			}
		}
		
		try (var rdbc = RegistrationDBConnector.instance()) {
			rdbc.oDB().touchObjCache(parStudy);

			// obtain images to process
			if(rdbc.sDB().getPreparingStatus(parStudy).getDbValue() < IMTypeps.PsValue.COLD.getDbValue()) {
				var numObjectsInStudyDB = 0;
				var numObjectsInObjectDB = 0;
				
				numObjectsInStudyDB = rdbc.sDB().getNumberOfObjects(parStudy);
				if(numObjectsInStudyDB > 0) // check is needed if numObjectsInStudyDB <0, .e.g -1
					numObjectsInObjectDB = rdbc.oDB().countObjects(parStudy);
				
				if(numObjectsInStudyDB < 1 || numObjectsInStudyDB != numObjectsInObjectDB) {
					Helper.INFOLOG("ReheatStudy spawning ReindexStudy for frozen study (sdb:"+numObjectsInStudyDB+" odb:"+numObjectsInObjectDB+") "+parStudy);
					String cmd = "cases.ReindexStudy -s \"" + parStudy + "\"";
					context.createChildTask("STORESCPREG", cmd);
					return returnCode;
				}
			}
			
			var updateMode = "true".equals(prpArgs.getProperty("updateMode"));
			
			// Update mode passes null for both set arguments, and other modes pass new empty
			// TreeSets.
			var objectsToHeat = ActiveStudyMgr.objectsMissingFromBlob(
					parStudy, coldMode, rdbc, 
					updateMode ? null : new TreeSet<>(),
					updateMode ? null : new TreeSet<>() );
			
			ActiveStudyMgr.signalManualCooking(parStudy, rdbc);
			
			// With nothing to reheat, a PREPSTUDY activity is registered and PrepStudy is
			// scheduled as a child task. The child is timed future 2 and collapses Post, and it
			// receives -p when times are preserved.
			if(  objectsToHeat.isEmpty() ) {
				Helper.DEBUG("ReheatStudy spawning PrepStudy (no images to reheat)");
				Taskd.activeStudies.addActivity(parStudy, ActiveStudyMgr.Activity.PREPSTUDY);
				String cmd = "cases.PrepStudy -s \"" + parStudy + "\""+(preserveTimes?" -p":"");
				context.createChildTask("PREPSTUDY", cmd, TaskType.JavaClass, new TimeType(TimeType.TimeMode.future, 2), TaskCollapseType.Post);
				Helper.INFOLOG("ReheatStudy no images to reheat");
				return 0;
			}
			
			
			// The -U user wins. Without it, the user of the taskd session is the executor.
			var executorUserId = prpArgs.getProperty("user", getTaskdSession().getUser().getUserId());
			
			var studyLogInfo = LogToolbox.loadStudyLogInfo(getTaskdSession(), parStudy);
			
			LogToolbox.sendEvent(StudyReheatEvent.createStudyReheatLog("ReheatStudy", executorUserId,getTaskdSession().getSessionId(),studyLogInfo));
			
			for(var ioi : objectsToHeat) {
				
				// The tag joins acquisition date and time. The frame mode is -1, or -99 when
				// noofframes is negative. Both values go to ReheatImg and to the ReheatImage
				// command, the frame mode as -i.
				var tag = ioi.pbacqdate + ioi.pbacqtime;
				var frameMode = -1;
				
				if(ioi.noofframes < 0)
					frameMode = -99;
				
				var rimg = new ReheatImg(parStudy, ioi.fname, tag, frameMode, 
						preserveTimes, coldMode, context.getRelativePriority(),
						executorUserId, studyLogInfo.getModality(), studyLogInfo.getPatientName());
				
				rimg.setJobid(context.getJobId());
				rimg.setSubjobid(context.getSubJobID());
				rimg.setJobInfo(context.getJobInfo());

				// The Boolean from runAt tells whether a Registration server took the object. Only
				// false leads to a REHEATIMAGE activity and a local REHEAT child task.
				boolean foreign = (Boolean) rimg.runAt(Role.Registration, false);
				if (!foreign) {
					Taskd.activeStudies.addActivity(parStudy, ActiveStudyMgr.Activity.REHEATIMAGE);
					Helper.DEBUG("ReheatStudy spawning local ReheatImages for "+parStudy+"/"+ioi.fname);
					var cmd = "cases.ReheatImage -s \"" + parStudy + "\" -f \"" + ioi.fname + "\" -t \""+tag+"\"" +
							(preserveTimes?" -p":"") + 
							" -U \"" + executorUserId + "\" -m \"" + studyLogInfo.getModality() + "\" -n \"" + studyLogInfo.getPatientName() + "\"" + (coldMode ? " -c" : "") +
							" -i " + frameMode;
					context.createChildTask("REHEAT", cmd, TaskType.JavaClass);
				}
			}
		}
		 catch (Exception e) {
			// Any exception is logged and gives 1, and child tasks created before it remain
			// queued.
			Helper.defaultCatch(e);
			returnCode = 1;
		}
		return returnCode;
	}


	@Override
	protected void cleanup(Properties args) {
		BenchTimer bt = new BenchTimer();
		String study = args.getProperty("study");
		if(study==null)
			return;
		bt.benchTime(1);
		try {
			Taskd.activeStudies.removeActivity(study, ActiveStudyMgr.Activity.REHEATSTUDY);
		}
		catch (Exception e) {
			Helper.ERRORLOG("EXCEPTION ReheatStudy cleanup: "+e.toString());
		}
		bt.benchTime(2);
		Helper.INFOLOG("ReheatStudy cleanup " + study+
				" times(nanosec): ;" + bt.getNumbers() );
	}

	@Override
	protected String getDisplayName(Properties args) {
		return "Recreates image cache for study";
	}

	protected String toPrintString(Properties args) {
		String study = args.getProperty("study", "UNKNOWN_STUDY");
		return "Reheating study "+study;
	}

	/**
	 * For logging purpose.
	 * Available arguments: "1PST"
	 *
	 * @param property  "1PST" is replaced by the property of args "study", if available
	 *
	 */
	@Override
	protected String getProperty(String property, Properties args)
	{
		if("1PST".equals(property)) {
			String study = args.getProperty("study", "Unknown study");
			return study;
		}

		return super.getProperty( property, args);
	}
	
	@Override
    protected List<String> getResources(Properties args) {
        var resources = new ArrayList<String>();
        resources.add("System.DB");
        return resources;
	}
	
	@Override
	public String[] getCollapsedArguments(String[] argRemains, String[] argDies) {
		if(argRemains == null)
			return argDies;
		if(argDies == null)
			return argRemains;

		int iFnameR;
		for(iFnameR=0; iFnameR<argRemains.length-1; iFnameR++) {
			if ("-r".equals(argRemains[iFnameR])) {
				Helper.DEBUG("collapsed arguments, result:"+Helper.toString(argRemains));
				return argRemains;
			}
		}
		int iFnameD;
		for(iFnameD=0; iFnameD<argDies.length-1; iFnameD++) {
			if ("-r".equals(argDies[iFnameD])) {
				Helper.DEBUG("collapsed arguments, result:"+Helper.toString(argDies));
				return argDies;
			}
		}
		
		// neither argument list has "-r"
		Helper.DEBUG("collapsed arguments, result:"+Helper.toString(argRemains));
		return argRemains;
	}

}
