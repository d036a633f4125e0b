/*
 * Deletes one study through StudyRemover, either in full or as a partial delete when -r is given.
 * parseArguments stores the study (-s), folder (-F) and user (-u), plus the flags forced (-f) and
 * keepReports (-r), each as the string "true". runCommand returns -3 when no study is given.
 * Otherwise it gets a task session and calls partialDelete with a single rule when keepReports is
 * set, or removeStudy with the folder and forced flag otherwise. Failures return 1 and success
 * returns 0.
 */
package cases;

import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dcprocessing.StudyRemover;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class RmStudy extends IMScript {
    /**
     * This logger is shared by all instances and is only used for the missing-study message.
     */
    static Syslog genLogger = new Syslog("RemoveStudy", 0, IMEnvBase.getEnv("LOG_FACILITY"));
    
    protected boolean parseArguments(String argv[], Properties prpArgs)
    {
        if (argv == null)
            return false;

        boolean bReturn = true;
        GetOpt go = null;

        try
        {
            // f and r are stored as flags without reading an argument, while s, u and F each read
            // a value.
            go = new GetOpt(argv, "frs:u:F:");
            String opt = null;
            while (null != (opt = go.getNextOption()))
            {
                if ("s".equals(opt))
                    prpArgs.setProperty("study", go.getArgument());
                else if ("f".equals(opt))
                    prpArgs.setProperty("forced", "true");
                else if ("r".equals(opt))
                    prpArgs.setProperty("keepReports", "true");
                else if ("F".equals(opt))
                    prpArgs.setProperty("folder", go.getArgument());
                else if ("u".equals(opt))
                    prpArgs.setProperty("user", go.getArgument());
                else
                    bReturn = false;
            }
            // A GetOpt error fails the parse even though earlier options are already stored.
            if (0 != go.getError())
            {
                bReturn = false;
            }
        }
        catch (Throwable th)
        {
            bReturn = false;
        }
        return bReturn;
    }
    
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context)
    {
        String study = prpArgs.getProperty("study");
        String folder = prpArgs.getProperty("folder");
        String user = prpArgs.getProperty("user");
        // Each flag is true only for the exact string "true", which is what parseArguments stores.
        boolean isForced = "true".equals(prpArgs.getProperty("forced"));
        boolean keepReports = "true".equals(prpArgs.getProperty("keepReports"));

        // Without a study nothing is attempted and -3 is returned.
        if (study == null) {
            genLogger.syslog(3, "Missing argument: Study Instance UID");
            return -3;
        }
        // An empty folder becomes null, so "-F ''" behaves the same as omitting -F.
        if ("".equals(folder))
        	folder = null;
        Session session;
        try {
            // A session failure is logged with the study and returns 1 before any deletion is
            // tried.
            session = getTaskdSession();
        } catch (InvalidKeyException | SessionException | KeyStoreException
                | NoSuchAlgorithmException | CertificateException
                | UnrecoverableEntryException | SignatureException
                | IOException e) {
            Helper.ERRORLOG("RmStudy", "Exception while getting session to delete " +
                    study + ": " + Helper.throwable2String(e));
            return 1;
        }
        // keepReports takes precedence: in this branch the folder and forced flag are not used.
        if(keepReports) {
        	Vector<String> rules = new Vector<String>();
        	// The rule list holds the single entry "!report" and is passed as is to partialDelete.
        	rules.add("!report");
        	try {
				return StudyRemover.partialDelete(session, context, study, user, rules) ? 0 : 1;
			} catch (SQLException | IMException e) {
				Helper.ERRORLOG("RmStudy", "Exception when partial deleting " +
						study + ": " + Helper.throwable2String(e));
				return 1;
			}
        } else
        	return StudyRemover.removeStudy(session, context, study, folder, user, isForced) ? 0 : 1;
    }
    
    protected String getDisplayName(Properties args) {
        return "Removes study from worklist or folder";
    }
    
    protected String getProperty(String property, Properties args) {
        // Only "1PST" is answered here, from the study; other keys go to the base class.
        if ("1PST".equals(property)) {
            return args.getProperty("study", "Unknown study");
        }
        return super.getProperty(property, args);
    }
    
    protected List<String> getResources(Properties args) {
        ArrayList<String> resources = new ArrayList<String>();
        // The task declares only the System.DB resource.
        resources.add("System.DB");
        return resources;
    }
}
