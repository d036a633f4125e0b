/*
 * Reindexes one study by listing its instances in the cloud DICOM store and spawning one
 * registration task per instance. Manual cooking is signalled for the study once, just before the
 * first instance is handled. Each instance then gets two reference counts, and a StorescpReg task
 * is started on a Registration-role server, or locally if that start reports false. If spawning
 * fails, the references for that instance are removed and the loop continues. The other overrides
 * supply the duplicate key, the display text, the DB resource and the argument merge for collapsed
 * tasks.
 */
package cases;

import com.calretro.cloud.pacs.CloudAccess;
import com.calretro.cloud.pacs.CloudDicomHelper;
import com.calretro.cloud.pacs.CloudDicomStore;
import com.calretro.pacs.intracom.cmds.AddTask;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.store.ActiveStudyMgr;
import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.imsession.IMEnvBase;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.LockMgr;
import mellevex.util.ReferenceCounter;
import mellevex.util.Syslog;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ReindexStudy  extends IMScript implements Collapsible {


    private static LockMgr LOCK_MGR = new LockMgr();
    private static Syslog m_genLogger = new Syslog("reindexstudy", 0, IMEnvBase.getEnv("LOG_FACILITY"));

    // -------------------------------------------------------------------------------------------

    @Override
    public TaskDuplicate getDuplicateID(Properties args) {
        // Tasks are keyed by study; if no study was parsed, string concatenation yields the key
        // "reindexstudy_null".
        String study = args.getProperty("study");
        return new TaskDuplicate("reindexstudy_" + study, 0);
    }

    // -------------------------------------------------------------------------------------------

    @Override
    protected boolean parseArguments(String[] argv, Properties prpArgs) {
        if (argv == null) {
            return false;
        }
        boolean bReturn = true;
        try {
            // In "s:" the option s takes a value. Any other option, a nonzero GetOpt error or any
            // thrown Throwable makes the parse return false, but a value already stored in prpArgs
            // stays there.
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

    // -------------------------------------------------------------------------------------------

    @Override
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
        int returnCode = 0;
        String parStudy = prpArgs.getProperty("study");
        // A missing study is rejected with -3 before any cloud access is made.
        if (parStudy == null) {
            m_genLogger.syslog(3, "ReindexStudy missing arguments: [study]");
            return -3;
        }
        try {
            CloudAccess cloud = new CloudAccess();
            CloudDicomStore dicomStore = cloud.getDicomStoreForStudy(parStudy);
            // If the study has no instances, nothing is signalled or spawned and the method
            // returns 0.
            List<String> studyInstances = CloudDicomHelper.getInstancesInStudy(dicomStore, parStudy);
            RegistrationDBConnector rdbc = RegistrationDBConnector.instance();
            boolean manualCookingSignalled = false;
            for (String instance : studyInstances) {
                String fileName = instance;
                // The flag makes signalManualCooking run once per run, and only when at least one
                // instance exists.
                if (!manualCookingSignalled) {
                    ActiveStudyMgr.signalManualCooking(parStudy, rdbc);
                    manualCookingSignalled = true;                    
                }
                // add references before spawning the registration task
                ReferenceCounter.addReference(rdbc.nativeDB(), "OBJECTFILE", parStudy + "/" + fileName, "storescp_reg");
                // Both references carry the owner tag "storescp_reg": one keys the object path
                // study/file and one keys the study. The catch below removes them in the opposite
                // order.
                ReferenceCounter.addReference(rdbc.nativeDB(), "STUDYDIR", parStudy, "storescp_reg");
                Helper.DEBUG("ReindexStudy spawning storescpreg task for " + fileName);
                try {
                    // For study 1.2 and file a.dcm this builds: cases.StorescpReg -r -s "1.2" -f
                    // "a.dcm". The -r token is what getCollapsedArguments looks for.
                    String cmd = "cases.StorescpReg -r " + "-s \"" + parStudy + "\" -f \"" + fileName + "\"";
                    AddTask st = new AddTask(context, "STORESCPREG", cmd, TaskType.JavaClass, new TimeType(), TaskCollapseType.Normal, "DELTA_STORESCP_REG_REINDEX");
                    // runAt's result is cast to Boolean. If it is false, a local child task runs
                    // the same command. An exception from either path falls to the catch, which
                    // undoes only this instance's references.
                    if (!((Boolean) st.runAt(Role.Registration))) {
                        Helper.INFOLOG("Starting cases.StorescpReg task via LB failed, starting locally");
                        context.createChildTask("STORESCPREG", cmd, TaskType.JavaClass, new TimeType(), TaskCollapseType.Normal, "DELTA_STORESCP_REG_REINDEX");
                    }
                } catch (Exception e) {
                    // on error remove references we added
                    ReferenceCounter.removeReference(rdbc.nativeDB(), "STUDYDIR", parStudy, "storescp_reg");
                    ReferenceCounter.removeReference(rdbc.nativeDB(), "OBJECTFILE", parStudy + "/" + fileName, "storescp_reg");
                }
            }
            // Returns 0 after the loop, even when some instances hit the inner catch.
            return returnCode;
        } catch (Exception e) {
            // A failure in the store lookup, the listing or the signalling lands here and the
            // method returns 1. References already added for earlier instances are not removed.
            Helper.defaultCatch(e);
        }
        return 1;
    }

    @Override
    protected String getDisplayName(Properties args) {
        return "Reindex study";
    }

    @Override
    protected String toPrintString(Properties args) {
        String study = args.getProperty("study", "UNKNOWN_STUDY");
        return "Reindex study " + study;
    }

    @Override
    protected List<String> getResources(Properties args) {
        // The task declares only the "System.DB" resource.
        ArrayList<String> resources = new ArrayList<String>();
        resources.add("System.DB");
        return resources;
    }

    @Override
    public String[] getCollapsedArguments(String[] argRemains, String[] argDies) {
        // When either array is null, the other is returned, so two nulls give null.
        if (argRemains == null) {
            return argDies;
        }
        if (argDies == null) {
            return argRemains;
        }
        // The bound length - 1 ignores a "-r" in the last slot. Example: remains {"-s","x"} and
        // dies {"-r","-s","x"} give dies; if neither has "-r", remains wins.
        for (int iFnameR = 0; iFnameR < argRemains.length - 1; iFnameR++) {
            if ("-r".equals(argRemains[iFnameR])) {
                Helper.DEBUG(new StringBuilder().append("collapsed arguments, result:").append(Helper.toString(argRemains)).toString());
                return argRemains;
            }

        }
        for (int iFnameD = 0; iFnameD < argDies.length - 1; iFnameD++) {
            if ("-r".equals(argDies[iFnameD])) {
                Helper.DEBUG(new StringBuilder().append("collapsed arguments, result:").append(Helper.toString(argDies)).toString());
                return argDies;
            }
        }
        Helper.DEBUG(new StringBuilder().append("collapsed arguments, result:").append(Helper.toString(argRemains)).toString());
        return argRemains;
    }

    @Override
    protected String getProperty(String property, Properties args) {
        // The "1PST" property maps to the study, with "Unknown study" when it is absent. Every
        // other property is left to the base class.
        if ("1PST".equals(property)) {
            return args.getProperty("study", "Unknown study");
        }
        return super.getProperty(property, args);
    }


}
