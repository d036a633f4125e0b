/*
 * Removes a study's files and database entries after its STUDYDIR reference counter is released.
 * runCommand validates the type, event and id arguments. It may stop early if the STUDYDIR counter
 * has referrers again. It then asks isDeletable whether a STUDYDB counter, or an OBJECTFILE
 * counter for any file in the DICOM study directory, still has referrers. If none does and the
 * DICOM location is unique, it queues a reference-removal child task for the parent device,
 * deletes the repository resources, study data, lock file and database rows, may start a study
 * sync, and queues a CleanupStudyCommand. It returns -3 for bad arguments, 0 when done or skipped,
 * and 1 on a caught exception.
 */
package cases;

import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;
import com.calretro.pacs.store.RegistrationDBConnector;
import com.calretro.pacs.wormhole.queue.CleanupStudyCommand;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.dotcom.StudySynchronizer;
import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.meta.Meta;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.DrWatson;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeoutException;

/**
 * Called when STUDYDIR reference counter is released. Tries cleanup of the study directory, including all the files. Condition: the STUDYDIR reference counter and any STUDYDB reference counter has not been recreated.
 */
public class OnStudydirReleased extends IMScript {
    /**
     * One logger shared by all instances, with its facility read from LOG_FACILITY.
     */
    static Syslog genLogger = new Syslog("OnStudydirReleased", 0, IMEnvBase.getEnv("LOG_FACILITY"));

    @Override
    protected boolean parseArguments(String[] argv, Properties prpArgs) {
        if (argv == null)
            return false;
        boolean bReturn = true;
        try {
            // Here any unrecognised option sets the result to false at once, and go.getError() is
            // checked once after the loop.
            GetOpt go = new GetOpt(argv, "t:e:i:x");
            String opt = null;
            while (null != (opt = go.getNextOption())) {
	            if ("t".equals(opt))
	                prpArgs.setProperty("type", go.getArgument());
                else if ("e".equals(opt))
                    prpArgs.setProperty("event", go.getArgument());
                else if ("i".equals(opt))
                    prpArgs.setProperty("id", go.getArgument());
                else if ("x".equals(opt)) {
                    prpArgs.setProperty("check_existence", "true");
                } else
                    bReturn = false;
            }
            if (0 != go.getError())
                bReturn = false;

        } catch( Throwable th) {
        	// Any exception during parsing rejects the arguments.
        	bReturn = false;
        }
        return bReturn;
    }

    /**
     * Returns false at the first counter that still has referrers, and true otherwise. A STUDYDB
     * referrer is checked first, then each regular file in the DICOM study directory, skipping
     * subdirectories. A null location, or an IOException while listing such as a missing
     * directory, counts as deletable.
     */
    private boolean isDeletable(String study) throws IMMultipleMountException {
        genLogger.syslog(7,"OnStudydirReleased.isDeletable( " + study + " )");
        {
            // The inner block limits rcDb to this check.
            ReferenceCounter rcDb = new ReferenceCounter("STUDYDB", study);
            if (rcDb.load() && rcDb.referrers().hasMoreElements()) {
                genLogger.syslog(3, "Releasing STUDYDIR reference counter for " + study + " canceled: STUDYDB reference counter exists");
                return false;
            }
            genLogger.syslog(7,"OnStudydirReleased.isDeletable( " + study + " ) - No STUDYDB");
        }
        String studyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
        if (studyDir == null) {
            // No directory? It's deletable.
            genLogger.syslog(7,"OnStudydirReleased.isDeletable( " + study + " ) - DELETABLE (No study directory)");
            return true;
        }
        Path dir = Paths.get(studyDir);
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
            for (Path obj : ds) {
                if (Files.isDirectory(obj)) {
                    genLogger.syslog(7,"OnStudydirReleased.isDeletable( " + study + " ) - skip " + obj.getFileName());
                    continue;
                }
                String objName = obj.getFileName().toString();
                genLogger.syslog(7,"OnStudydirReleased.isDeletable( " + study + " ) - Check OBJECTFILE " + objName);
                // Uses the same study + "/" + file-name key form that OnStudyDbReleased removes
                // the database reference from.
                ReferenceCounter rcObj = new ReferenceCounter("OBJECTFILE", study + "/" + obj.getFileName());
                if (rcObj.load() && rcObj.referrers().hasMoreElements()) {
                    genLogger.syslog(3, "Releasing STUDYDIR reference counter for " + study + " canceled: OBJECTFILE reference counter exists for " + objName);
                    return false;
                }
            }
        } catch (IOException ex) {
            // Missing directory? It's deletable.
        }
        genLogger.syslog(7,"OnStudydirReleased.isDeletable( " + study + " ) - DELETABLE ");
        return true;
    }
    
    /**
     * Possible arguments are:
     * <br>
     * <code>-t type -e event -i identifier [-x]</code>
     * <br>
     * Removes the study directory and all study related data, if nothing references it anymore.
     *
     * @param prpArgs Parsed task arguments
     * @param retry   Retry counter that holds the number of previous failed tries to run the command
     * @param context Script context
     * @return        Result code of executed task.
     */
    @Override
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
        String type = prpArgs.getProperty("type");
        String event = prpArgs.getProperty("event");
        String study = prpArgs.getProperty("id");
        boolean checkExistence = "true".equals(prpArgs.getProperty("check_existence"));

        // Accepts only type STUDYDIR, event RELEASED and a present id; anything else returns -3.
        if(!"STUDYDIR".equals(type) || !"RELEASED".equals(event) || study == null) {
            genLogger.syslog(3, "Invalid argument: Type: " + type + "; Event: " + event + "; Study: " + study
            );
            return -3;
        }
        
        if (checkExistence) {
            // Check if the STUDYDIR reference counter has not been recreated
            ReferenceCounter rc = new ReferenceCounter(type, study);
            // The same re-creation test as in OnStudyDbReleased: the counter must load and have at
            // least one referrer.
            if (rc.load() && rc.referrers().hasMoreElements()) {
                genLogger.syslog(6, "Reference counter late-release canceled: " + type + "/" + study + " has been re-created");
                return 0;
            } else {
                genLogger.syslog(6, "Reference counter late-release: " + type + "/" + study);
            }
        }

        try {
            // Release study directory and all study related data
            if (!isDeletable(study)) {
                // A study that is still referenced returns 0, so the task ends as done without
                // deleting anything.
                return 0;
            }
            //remove only if study directory is unique location (not any ghosts)
            try {
                // The returned location is discarded; the call serves only to raise
                // IMMultipleMountException when the study is mounted in more than one place.
                StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
            } catch (IMMultipleMountException ex) {
                Helper.defaultCatch(ex);
                // On multiple mounts the exception goes to Helper.defaultCatch and the task
                // returns 0 with nothing removed.
                return 0;
            }

            StoreState storestate = new StoreState(study);
            DotcomDevice selfDevice = DotcomConfig.selfDevice();
            // A missing self device throws IMException, which the outer catch turns into return
            // code 1.
            if(selfDevice == null)
                throw new IMException("Error getting device configuration from dotcom configuration");

            // The store state must be loaded before getNextToStudyTop can compute the parent.
            storestate.load();
            String parent = storestate.getNextToStudyTop(selfDevice);

            if(parent != null) {

                // For study "S1" and parent "P1", this builds the converted CASES_HOME path
                // followed by .SetStudyPrp -s "S1" -o removereference -H P1.
                String opTask 
                        =Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME"))+".SetStudyPrp"
                        +" -s \""
                        + study
                        +"\" -o removereference"
                        +" -H "
                        + parent;
        
                // The child task is only created here, before any local deletion starts.
                context.createChildTask("SET_STUDY_PROPERTY",opTask);
            }

            // Evaluated before the repository and database entries are removed; the result is used
            // afterwards to decide on the sync.
            boolean isOrder = StudyToolbox.isOrder(study);
            genLogger.syslog(7,"isOrder(" + study + "): " + isOrder);
            
            // Removes four resources: the DICOM study, the cache entries for the study and for
            // study + ".ima", and the processed data.
            StudyRepositoryWrapper.removeResource(Repository.DICOM, study);
            StudyRepositoryWrapper.removeResource(Repository.CACHE, study);
            StudyRepositoryWrapper.removeResource(Repository.CACHE,study+".ima");
            StudyRepositoryWrapper.removeResource(Repository.PROCESSED, study);
            Helper.removeDirectoryRecursively(IMEnvBase.getEnv("STUDY_DATA") + "/" + study);
            // Deletes the "r_" + study lock file under LOCK_VAR; the result of delete() is
            // ignored.
            new File(IMEnvBase.getEnv("LOCK_VAR") + "/r_" + study).delete();
            // Deletes the Meta data first, then the sDB, oDB, object cache and rDB entries; the
            // connector is closed afterwards.
            try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {
                // Remove Study 
                Meta.delete(rdbc.nativeDB(), study);
                rdbc.sDB().removeAllFromDB(study);
                rdbc.oDB().removeAllFromDB(study);
                rdbc.oDB().dropObjCacheEntry(study);
                rdbc.rDB().removeAllFromDB(study);
            } 

            // A sync starts only for studies that are not orders, and only when isParentDbOnly()
            // is true.
            if(!isOrder && DotcomConfig.isParentDbOnly()) {
                genLogger.syslog(7,"Start syncstudy for " + study);
                StudySynchronizer.startTask(context, study, true);
            }
        
            new CleanupStudyCommand(study).queueForAll();

            return 0;

        } catch (IMException | SQLException | TimeoutException | DeviceSettingException imEx) {
            // Only these four exception types give return code 1; any other exception leaves
            // runCommand uncaught.
            genLogger.syslog(3, "Excpetion caught while releasing " + type + " / " + study + " : " + Helper.throwable2String(imEx));
            return 1;
        }
    }

    @Override
    protected String toPrintString(Properties args) {
        // Arguments that were never set print as "-".
        String type = args.getProperty("type", "-");
        String event = args.getProperty("event", "-");
        String study = args.getProperty("id", "-");
        return "Handles 'study directory released' event: Type: " + type + "; Event: " + event + "; Study: " + study;
    }

    @Override
    protected DrWatson getWatsonMessage(Properties args, int retry, int returnCode) {
        String study = args.getProperty("id", "UNKNOWN_STUDY");
        String id = "onstudydirreleased." + study;
        String message = "handling study directory released event: " + study;

        // A return code of -1 yields a ".failed" message. A positive code yields a message only on
        // every tenth retry: for study "S1", retry 10 gives id "onstudydirreleased.S1.10", while
        // retry 5 gives null.
        return returnCode == -1 ? new DrWatson(id + ".failed", 1, 0, "FAILED: " + message) :
               returnCode > 0 && retry % 10 == 0 ? new DrWatson(id + "." + retry, 1, 0, "ERROR: " + message + " [Retry #" + retry + "]") :
               null;
    }


    @Override
    protected String getDisplayName(Properties args) {
        return "Releases Study directory";
    }

    @Override
    protected String getProperty(String property, Properties args) {
        // Reports the study id for "1PST", or "Unknown study" when none was parsed.
        if ("1PST".equals(property))
            return args.getProperty("id", "Unknown study");
        return super.getProperty(property, args);
    }


    @Override
    protected List<String> getResources(Properties args) {
        ArrayList<String> resources = new ArrayList<>();
        // Declares System.DISK as this task's only resource.
        resources.add("System.DISK");
        return resources;
    }

}
