/*
 * Coordinates preparing a multihub study for a move between hubs. runCommand, which sends its own
 * ID as target, does its work under a study resource lock. It loads multihub.info from the meta
 * directory, asks the source hub through PrepareMoveCall to prepare, records each reported late
 * object directory and shortcut, saves the file, and then schedules MHStoreObjectsTask.
 * rmiPrepareSource is the source side: it may system-lock the study, forwards the prepare to child
 * hubs, collects shortcut studies, creates a late object directory and reports itself. An
 * unfinished source preparation is undone by cancelPrepare, which rmiCancelPrepare also runs from
 * the stored info file.
 */
package mellevex.dotcom.multihub;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.call.multihub.CancelPrepareCall;
import com.calretro.rmisubstitute.call.multihub.PrepareMoveCall;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.meta.Meta;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskOption;
import mellevex.util.LockedResource;
import mellevex.util.StoreState;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Task that calls a source hub to prepare a multihub study for moving to a target hub
 */
public class MHPrepareSettleTask extends IMNetScript {
    static final String TASK_PRIORITY_ID = "MH_PREPARE_SETTLE";

    public enum Option implements TaskOption {
        STUDY("s",true),
        TARGET("t", true),
        SOURCE("h", true);
        String optChar;
        boolean argument;
        Option(String s, boolean argument) {
            this.optChar=s;
            this.argument=argument;
        }
        @Override
        public String getOpt() {
            return optChar;
        }
        @Override
        public boolean hasArg() {
            return argument;
        }
    }
    
    public static boolean createTask(IMScriptContext context, String study, String sourceHub) {
	logger.debug("Schedule task for "+study+"; "+sourceHub);
	StringBuilder sbCmd = new StringBuilder(256);
	sbCmd.append(MHPrepareSettleTask.class.getCanonicalName());
	TaskOption.appendTo(sbCmd, Option.STUDY, study);
	TaskOption.appendTo(sbCmd, Option.SOURCE, sourceHub);
	return context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString());
    }

    static Logger logger = LogManager.getLogger(MHPrepareSettleTask.class);
    protected String cmdOptionsString = TaskOption.getOptionsString(Option.class);

    @Override
    protected boolean parseArguments(String[] argv, Properties args) {
	return TaskOption.parseArguments(Option.class, cmdOptionsString, argv, args);
    }

    @Override
    protected String getPeer(Properties args) {
	// The peer is the source hub, so the network resource and log text name it.
	return args.getProperty(Option.SOURCE.name());
    }

    @Override
    protected String getDisplayName(Properties args) {
	return "Call source hub to prepare a multihub study for moving to a target hub";
    }

    @Override
    protected List<String> getResources(Properties args) {
	ArrayList<String> resources = new ArrayList<String>();
	resources.add("System.MULTIHUB.PrepareSettle");
	resources.add("System.NET." + getPeer(args));
	return resources;
    }

    @Override
    protected String toPrintString(Properties args) {
	String study = args.getProperty(Option.STUDY.name());
	return "Call "+getPeer(args)+" to prepare "+study+" for moving to a target hub";
    }

    @Override
    protected int runCommand(Properties args, int retry, IMScriptContext context) {
	String study = args.getProperty(Option.STUDY.toString());
	if (study==null) {
	    logger.error("Missing mandatory option "+Option.STUDY.toString()+" study");
	    return 0;
	}
	String sourceHub = args.getProperty(Option.SOURCE.toString());
	if (sourceHub==null) {
	    logger.error("Missing mandatory option "+Option.SOURCE.toString()+" source hubs");
	    return 0;
	}
	
	// check that the meta directory exists
	// no point in continuing without it
	Meta meta = Meta.getMeta(study, false);
	// A study without a meta directory ends with 0 before any lock or remote call is made.
	if (!meta.exists()) {
	    logger.error("Meta directory does not exist - study "+study+" cannot be settled");
	    return 0;
	}
	// the follow-up store task becomes a child of this one
	context.setChildID("MH_STORE_OBJECTS", 1);
	Path infoPath = Paths.get(meta.getLocation()).resolve("multihub.info");
	// the info file is updated while the study resource is locked
	MHInfo infoFile = new MHInfo(infoPath);
	// Try-with-resources releases the lock on every exit, including the returns of 1 and
	// exceptions. If the lock is not taken, the task returns 1 before the info file is loaded.
	try (LockedResource lock = MHUtils.lockResource(study,50L)) {
	    if (!lock.isLocked()) {
		logger.debug("Could not get lock for "+study+" ("+sourceHub+"); retry");
		return 1;
	    }
	    infoFile.load();
	    Session session = getTaskdSession();
	    // ask the source hub to prepare for moving the study
	    PrepareMoveCall.Result result = RMISubstitute.invoke(session, new PrepareMoveCall(study, DotcomConfig.selfId(), sourceHub));
	    if (!result.isSuccess()) {
		 // either an error or lock not taken - retry
	        logger.debug("Preparing move at "+sourceHub+" for "+study+" failed; retry");
		return 1;
	    }
	    
	    // record the late object directory of each device
	    for (PrepareMoveCall.DeviceInfo deviceInfo: result.getDevices()) {
		infoFile.addLateDir(deviceInfo.getDevice(), deviceInfo.getLateObjectDir());
		// The hub flag comes from the source side, and the source reports its own entry with
		// DotcomConfig.isParentDbOnly() as that flag. So its entry is marked stored here when that
		// returns false.
		if (!deviceInfo.isHub()) {
		    // not a hub - mark it as stored
		    infoFile.setStored(deviceInfo.getDevice(), true);
		}
	    }
	    // record the shortcuts reported by the source hub
	    for (Map.Entry<String, String> entry: result.getShortcuts().entrySet()) {
		// Each shortcut study is stored with its folder and with sourceHub as the hub that
		// reported it.
		infoFile.addShortcut(entry.getKey(), sourceHub, entry.getValue());
	    }
	    // Saving comes after both loops, so it is skipped when the call or either loop throws.
	    infoFile.save();
	} catch (Exception e) {
	    logger.catching(e);
	    return 1;
	}

	// do a task to store the late objects on the target
	MHStoreObjectsTask.createTask(context, study, sourceHub);
	
	return 0;
    }
    
    /**
     * Success is set only at the end of the try block. Any failure inside it, whether returned or
     * thrown, reaches cancelPrepare through finally, while a missing study location returns before
     * anything needs undoing.
     */
    public static PrepareMoveCall.Result rmiPrepareSource(Session session, String study, String target) throws IMException, IOException, ReflectiveOperationException, RMIException, SQLException {
	logger.debug("Invoked for "+study+" from "+target);
	PrepareMoveCall.Result result = new PrepareMoveCall.Result();
	// get location - the study may no longer exist
	String studyLocation = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
	if (studyLocation==null) {
	    logger.error("Study directory does not exist - study "+study);
	    return result;
	}
	Path studyDir = Paths.get(studyLocation);

	// an info file in the study location is not used; the work directory holds the info file
	Path oldMhInfo = studyDir.resolve(studyDir).resolve("multihub.info");
	if (Files.exists(oldMhInfo)) {
	}

	// The work directory is TMP/multihub.<study>, which holds the info file. Only the relative
	// late path is reported, for example multihub.S1/late for study S1.
	Path tempDir = Paths.get(IMEnvBase.getEnv("TMP"));
	Path workDirName = Paths.get("multihub." + study);
	Path relativeLateObjectDir = workDirName.resolve("late");
	Path mhWorkDir = tempDir.resolve(workDirName);
	Path lateObjectDir = tempDir.resolve(relativeLateObjectDir);
	MHInfo info = new MHInfo(mhWorkDir.resolve("multihub.info"));
	info.setTarget(target);
	try {
	    StoreState storeState = new StoreState(study);
	    storeState.load();
	    // lock the study - only done at the study owner
	    if (storeState.isStudyOwner()) {
		String lockId = MHUtils.systemLockStudy(study);
		if (lockId==null) {
		    logger.debug("Creating system lock for "+study+" failed");
		    return result;
		}
		logger.debug("Lock ID: "+lockId);
		info.setLockId(lockId);
	    }
	    // ask each child hub holding data to prepare as well
	    for (String dev: storeState.getDotcomDevices()) {
		// Only child devices of this hub are asked, each with the original target. A child is
		// recorded only after it succeeded, so a later cancel reaches just the children that
		// prepared.
		if (DotcomConfig.selfDevice().isChild(dev)) {
		    PrepareMoveCall.Result childResult = RMISubstitute.invoke(session, new PrepareMoveCall(study, target, dev));
		    if (!childResult.isSuccess()) {
			logger.error("Preparing study "+study+" for move at child "+dev+" failed" );
			return result;
		    }
		    info.addChild(dev);
		    for (PrepareMoveCall.DeviceInfo devInfo:  childResult.getDevices()) {
			result.addDevice(devInfo);	// pass the child's devices on to the caller
		    }
		}
	    }
	    // Shortcut rows are other studies whose SRCSTUDY is this study, and each STYIUID is
	    // reported with its FOLDER. The statement and the result set are both closed by
	    // try-with-resources.
	    try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams("select STYIUID, FOLDER from "+IMEnvBase.getEnv("STUDYTBL")+" where SRCSTUDY=? AND STYIUID!=SRCSTUDY", study);
		    ResultSet rsShortcuts = sps.executeQuery();) {
	    while (rsShortcuts.next()) {
		result.addShortcut(rsShortcuts.getString("STYIUID"), rsShortcuts.getString("FOLDER"));
	    }
	    }

	    // Files.createDirectories throws FileAlreadyExistsException only when the path exists as
	    // something other than a directory; an existing directory passes.
	    try {
		Files.createDirectories(lateObjectDir);
	    } catch (FileAlreadyExistsException e) {
		// ignore
	    }
	    // This hub lists itself after the child devices, using its own ID and the relative late
	    // path.
	    result.addDevice(new PrepareMoveCall.DeviceInfo(DotcomConfig.selfId(), relativeLateObjectDir.toString(), DotcomConfig.isParentDbOnly()));
	    // Saving comes before success is set, so a failed save still triggers cancelPrepare.
	    info.save();
	    result.setSuccess(true);
	    if (logger.isDebugEnabled()) {
		logger.debug("Result: "+result.isSuccess()+
			"|"+result.getDevices().stream().map(k -> k.getDevice()+":"+k.getLateObjectDir()+":"+k.isHub()).collect(Collectors.joining(", ", "{", "}"))+
			"|"+result.getShortcuts().keySet().stream().map(key -> key +"="+result.getShortcuts().get(key)).collect(Collectors.joining(", ", "{", "}")));
	    }
	} finally {
	    if (!result.isSuccess()) {
		cancelPrepare(session, study, info);
	    }
	}
	return result;
    }
    
    /**
     * Works from the in-memory info, so children and the lock ID are known even if the file was
     * never saved. The steps run in order: delete the file, cancel the children, unlock. Any
     * exception silently skips the steps that remain.
     */
    static void cancelPrepare(Session session, String study, MHInfo info) {
	logger.info("Cancel preparing  "+study+" for move");
	try {
	    // remove information
	    Path infoFile = MHUtils.getInfoFile(study);
	    Files.deleteIfExists(infoFile);
	    // clean up children
	    for (final String child: info.getChildren()) {
		// Each child is cancelled in its own thread that is never joined, so this method returns
		// without waiting and child failures go unseen.
		new Thread() {
		    @Override
		    public void run() {
			try {
			    RMISubstitute.invoke(session, new CancelPrepareCall(study, child));
			} catch (Exception e1) {
			    // ignore
			}
		    }
		}.start();
	    }
	    // release lock
	    if (info.getLockId()!=null) {
		MHUtils.systemUnlockStudy(study, info.getLockId());
	    }
	} catch (Exception e2) {
	    // ignore - nothing needs to be done on failure
	}	    
    }
    
    public static void rmiCancelPrepare(Session session, String study) {
	Path infoFile = MHUtils.getInfoFile(study);
	MHInfo info = new MHInfo(infoFile);
	try {
	    // If loading fails, the exception is swallowed before cancelPrepare runs, so no child is
	    // cancelled and no lock is released.
	    info.load();
	    cancelPrepare(session, study, info);
	} catch (Exception e2) {
	    // ignore - nothing needs to be done on failure
	}	    
    }
}
