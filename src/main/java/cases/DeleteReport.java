/*
 * Deletes the report of one study by calling StudyRemover through an RMI context created from the
 * task session. The study (-s) and the reason (-r) are required, while the user (-u) is optional
 * and is passed as null when absent.
 */
package cases;

import com.calretro.rmisubstitute.RMIContext;

import mellevex.dcprocessing.StudyRemover;
import mellevex.http.rmi.RMISubstitute;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 *	@brief Deletes the report of a study
 */
public class DeleteReport extends mellevex.taskd.IMScript
{
    static Syslog genLogger = new Syslog("DeleteReport", 0, mellevex.imsession.IMEnvBase.getEnv("LOG_FACILITY"));

    protected boolean parseArguments(String[] argv, Properties prpArgs)
    {
        if (null == argv)
        {
            return false;
        }

        boolean bReturn = true;
        
        try
        {
            // All three options take values; here -r carries the deletion reason rather than
            // acting as a flag.
            GetOpt go = new GetOpt(argv, "r:s:u:");
            String opt = null;
            while (null != (opt = go.getNextOption()))
            {
                // Study
                if ("s".equals(opt)) 
                {
                    prpArgs.setProperty("study",go.getArgument());
                    continue;
                }
                
                // Reason
                if ("r".equals(opt))
                {
                    prpArgs.setProperty("reason", go.getArgument());
                    continue;
                }
                
                // User
                if ("u".equals(opt))
                {
                    prpArgs.setProperty("user", go.getArgument());
                    continue;
                }
                
                bReturn = false;
            }
            if (0 != go.getError())
            {
                bReturn = false;
            }
        } catch (Throwable th)
        {
            bReturn = false;
        }
        return bReturn;
    }    
    
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context)
    {
        // Get arguments
        String study = prpArgs.getProperty("study");
        String reason = prpArgs.getProperty("reason");
        String user = prpArgs.getProperty("user");
        
        // Check arguments
        if (study == null)
        {
            genLogger.syslog(3, "Missing argument: Study Instance UID");
            return -1;
        }
        if (reason == null)
        {
            genLogger.syslog(3, "Missing argument: Reason to delete report");
            return -1;
        }
        
        try
        {
            RMIContext rmiContext = RMISubstitute.createContext(getTaskdSession());
            // Returns 0 when rmiDeleteReports reports true and 1 when it reports false. Any
            // Throwable, including one thrown while creating the context, is logged and falls
            // through to return 1.
            return StudyRemover.rmiDeleteReports(rmiContext, study, reason, user) ? 0 : 1;
        } catch (Throwable th)
        {
            Helper.ERRORLOG("DeleteReport", "Exception when deleting report of " + study + ": " 
                    + Helper.throwable2String(th));
        }
        return 1;
    }
    
    protected String getDisplayName(Properties args)
    {
        return "Deletes the report of a study";
    }
    
    protected String getProperty(String property, Properties args)
    {
        if ("1PST".equals(property))
        {
            return args.getProperty("study", "Unknown study");
        }
        else
        {
            return super.getProperty(property, args);
        }
    }
    
    /**
     * Only the database resource is declared for this task.
     */
    protected List<String> getResources(Properties args)
    {
        ArrayList<String> resources = new ArrayList<String>();
        resources.add("System.DB");
        return resources;
    }
}
