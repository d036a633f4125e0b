/*
 * Auto-retrieves the prior studies of one study, whose ID is passed with the -s option and kept
 * under the "study" property. parseArguments fills that property, and runCommand then uses it to
 * check whether retrieval is still needed, log in, query the prior result list and hand it to
 * PriorToolbox.doRetrieve. The remaining methods read the same property to build the duplicate
 * key, the status text, the "1PST" answer and the cleanup step.
 */
package prior;

import com.calretro.pacs.app.broker.table.internals.lists.ListDescriptorImpl;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.RelevantResult;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.LoginServiceToolbox;

import mellevex.jsputil.PriorToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.ObsolescenceInfo;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class AutoRetrieve extends IMScript implements Collapsible {

    /**
     * Called from runCommand after the early exits and before any retrieval starts, so that each
     * of the three child task names has its fixed ID.
     */
    static void setChildIDs(IMScriptContext context) {
        context.setChildID("ARCHIVE_GET_STUDY", 3);
        context.setChildID("QR_RETRIEVE", 1);
        context.setChildID("FORWARD_OBJECT", 2);
    }

    /**
     * Only -s with an argument is accepted. Any other option, a GetOpt error or any thrown
     * Throwable makes this return false. If -s is given twice, setProperty keeps the last value.
     */
    protected boolean parseArguments(String[] argv, Properties prpArgs) {
        if (argv == null)
            return false;

        boolean bReturn = true;
        try {
            GetOpt go = new GetOpt(argv, "s:");
            String opt = null;
            while (null != (opt = go.getNextOption())) {
                if ("s".equals(opt)) {
                    prpArgs.setProperty("study", go.getArgument());
                    continue;
                }
                bReturn = false;
            }
            if (0 != go.getError())
                bReturn = false;
        } catch (Throwable th) {
            bReturn = false;
        }
        return bReturn;
    }

    /*return 0 for success, 1 for failure*/
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
        // A missing study returns -1, which is neither of the two values named above.
        String study = prpArgs.getProperty("study");
        if (study == null) {
            Helper.ERRORLOG("AutoRetrieve", "Missing Argument");
            return -1;
        }
        if (ObsolescenceInfo.isStudyObsolete(study)) {
            Helper.ERRORLOG("AutoRetrieve", "The study " + study + " is nuked/obsolete");
            return 0; // nothing to see here, give up
        }

        setChildIDs(context);

        try {
            // With NOT_IN_DB, the saved store state decides between giving up (0) and trying again
            // (1). NO_AUTORETRIEVE returns 0, and any other status goes on to the retrieval below.
            PriorToolbox.AutoRetrieveStatus status = PriorToolbox.checkStudyStatus(study);
            if (status == PriorToolbox.AutoRetrieveStatus.NOT_IN_DB) {
                StoreState storestate = new StoreState(study);
                // With no saved state, the study is dropped only when it cannot be found on the
                // server. Otherwise 1 is returned so the task runs again.
                if (!storestate.load()) {
                    if (!StudyToolbox.checkStudyExists(study, null)) {
                        Helper.INFOLOG("AutoRetrieve: The study " + study + " was not found in the GCP, assuming the study has been deleted from the server");
                        return 0; // give up
                    } else {
                        return 1;
                    }
                } else {
                    // A store state whose ProcessMode is "Deleted" ends the task with 0. Any other
                    // mode returns 1.
                    if ("Deleted".equals(storestate.getAttribute("ProcessMode"))) {
                        Helper.ERRORLOG("AutoRetrieve", "The study " + study + " is deleted from the server");
                        return 0;
                    }
                    // there is a chance storestate is available on the source
                    return 1;
                }
            } else if (status == PriorToolbox.AutoRetrieveStatus.NO_AUTORETRIEVE) {
                // autoretrieve disabled for the study
                return 0;
            }
            // all good, continue
        } catch (Exception ex) {
            // Any exception while checking the status returns 1, the same as the retry cases
            // above.
            Helper.ERRORLOG("AutoRetrieve", "An error occurred while checking study " + study + " for auto retrieve [" + Helper.throwable2String(ex) + "]");
            return 1;
        }
        int resultMode = 2;

        UserManagerFacade userManager = (UserManagerFacade)Connector.getInstance().get(UserManagerFacade.Caller);
        Session session = null;
        // If login fails, the stack trace is printed and session stays null, and it is then passed
        // to the calls below as it is.
        try {
            Envelope envelope = LoginServiceToolbox.loginService(userManager, new AutoretrieverKeystoreParam(), null);
            session = userManager.sessionSignatureCheck(envelope);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ListDescriptor listDescriptor = new ListDescriptorImpl();
        TableParams tparams = PriorToolbox.createTableParams(listDescriptor);
        // The prior query result for the study goes to doRetrieve, and the integer value of
        // doRetrieve's status becomes this method's return code.
        RelevantResult result = PriorToolbox.getPriorResult(session, listDescriptor, study, tparams, resultMode, new String[]{"NIMG", "SSUI"}, false);

        return PriorToolbox.doRetrieve(session, context, study, result, false).getIntVal();
    }

    /**
     * The key depends only on the study, so two tasks for the same study get the same key. A
     * missing study gives "AutoRetrieve_null".
     */
    public TaskDuplicate getDuplicateID(Properties args) {
        String study = args.getProperty("study");
        return new TaskDuplicate("AutoRetrieve_" + study, 0);
    }

    /**
     * Releases this task's "autoretrieve" reference on the study in STUDYDB. Nothing is released
     * when no study was set.
     */
    protected void cleanup(Properties prpArgs) {
        String study = prpArgs.getProperty("study");
        if (study != null)
            ReferenceCounter.removeReference("STUDYDB", study, "autoretrieve");
    }

    protected String getDisplayName(Properties args) {
        return "Auto-retrieving prior studies";
    }

    @Override
    protected String getProperty(String property, Properties args) {
        String study = args.getProperty("study");
        // "1PST" is answered with the study ID itself, while every other property, or a missing
        // study, is passed to the superclass.
        if ("1PST".equals(property) && study != null)
            return study;
        return super.getProperty(property, args);
    }

    protected List<String> getResources(Properties args) {
        // Declares network and CPU as the resources this task uses.
        List<String> resources = new ArrayList<String>(1);
        resources.add("System.NET");
        resources.add("System.CPU");
        return resources;
    }

    protected String toPrintString(Properties args) {
        String study = args.getProperty("study");
        // A missing study prints as "null".
        return "Autoretrieving prior studies for " + study;
    }
}
