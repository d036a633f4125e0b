/*
 * Asks a child server, through a remote call, to perform storage commitment for one object of a
 * study. Other jobs start it through startCommitChild, which queues a COMMIT_CHILD task whose
 * command line carries the study, file, host and a fresh transaction id. parseArguments turns that
 * line back into properties for runCommand. runCommand returns 0 on success, 1 when the child call
 * fails or throws, and -3 when arguments are missing, and getWatsonMessage turns these codes into
 * alerts. The peer named by hostid is the job's only declared resource.
 */
package cases;

import com.calretro.pacs.transactions.TransactionManager;
import com.calretro.rmisubstitute.call.singlestudy.CommitChildCall;

import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.DrWatson;
import mellevex.util.GetOpt;
import mellevex.util.Helper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Sends storage commitment to a child server
 */
public class CommitChild extends IMNetScript
{
    /**
     * Example: study S1, file f1 and host H2 produce .CommitChild -f "f1" -s "S1" -H "H2" -t
     * followed by the quoted new transaction id, all after the cases path.
     */
    public static void startCommitChild(IMScriptContext context, String study, String file, String hostid) throws SQLException
    {
        String transID = TransactionManager.generateTransactionID();
        String command = Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME")) + ".CommitChild " + "-f \"" + file + "\" -s \""
                + study + "\" -H \"" + hostid + "\" -t \"" + transID + "\"";
        context.createChildTask("COMMIT_CHILD", command);
    }

    @Override
    protected String getPeer(Properties args)
    {
        return args.getProperty("hostid");
    }
    
    @Override
    protected boolean parseArguments(String[] argv, Properties prpArgs)
    {
        // A null argv fails parsing. A GetOpt error is logged with the full argument list, and any
        // Throwable goes to Helper.defaultCatch before the result becomes false.
        if(argv == null) return(false);
        boolean bReturn = true;
        try 
        {
            GetOpt go = new GetOpt(argv, "s:f:H:t:");
            String opt = null;
            while(null != (opt = go.getNextOption()))
            {
                if("s".equals(opt))
                {
                    prpArgs.setProperty("study", go.getArgument());
                }
                else if("f".equals(opt))
                {
                    prpArgs.setProperty("file", go.getArgument());
                }
                else if("H".equals(opt))
                {
                    prpArgs.setProperty("hostid", go.getArgument());
                }
                else if("t".equals(opt))
                {
                    prpArgs.setProperty("transid", go.getArgument());
                }
                else
                {
                    bReturn = false;
                }
            }
            if(0 != go.getError())
            {
                Helper.ERRORLOG("go.getError("+Helper.toString(argv)+") = "+go.getError());
                bReturn = false;
            }
        }
        catch(Throwable th)
        {
            Helper.defaultCatch(th);
            bReturn = false;
        }
        
        return(bReturn);
    }

    @Override
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context)
    {
        String study = prpArgs.getProperty("study");
        String file = prpArgs.getProperty("file");
        String hostid = prpArgs.getProperty("hostid");
        String transid = prpArgs.getProperty("transid");

        if (study != null && file != null && hostid != null)
        {
            Properties requestHeaders = null;
            if(context != null)
            {
                // if this CommitChild runs as a taskd job, it has at least two headers
                // that describe the user which requested it send commitment
                requestHeaders = new Properties();
                context.addJobContextTo(requestHeaders);
            }
            boolean result = false;
            try
            {
                // The remote return value is cast to Boolean. A null value, whose unboxing throws,
                // or any other exception is caught and leaves result false, which returns 1.
                result = (Boolean) RMISubstitute.invokeThere( RMISubstitute.createContext(getTaskdSession()),
                                          hostid, new CommitChildCall(study, file, transid));
            }
            catch(Exception e)
            {
                Helper.defaultCatch(e);
            }

            if(!result)
            {
                Helper.ERRORLOG("CommitChild", "Error committing on child (" + study + "/" + file + " " + hostid + ")");
                return (1); // retry
            }
            return (0);
        }
        else
        {
            Helper.ERRORLOG("CommitChild", "Missing arguments: [" + study + "/" + file + "/" + hostid + "]");
            // -3 sets missing arguments apart from the failure code 1.
            return (-3);
        }
    }

    /**
     * The properties drWatsonId and drWatsonMessage override the default alert id and text. Return
     * code -1 yields a FAILED alert. A positive code raises an ERROR alert only when retry is a
     * multiple of 10, e.g. retry 20 with file f1 and host H2 gives id commit.f1.H2.20, while
     * retries 1 to 9 give null.
     */
    @Override
    protected DrWatson getWatsonMessage(Properties args, int retry, int returnCode)
    {
        String study = args.getProperty("study");
        String file = args.getProperty("file");
        String hostid = args.getProperty("hostid");
        String id = args.getProperty("drWatsonId", "commit." + file + "." + hostid);
        String message = args.getProperty("drWatsonMessage", "Committing on " + hostid + " (" + study + "/" + file + ")");

        if (returnCode == -1)
        {
            return (new DrWatson(id+".failed", 1, 0, "FAILED: " + message));
        }
        else if (returnCode > 0 && retry % 10 == 0)
        {
            return (new DrWatson(id+"."+retry, 1, 0, "ERROR: " + message + " [Retry #" + retry + "]"));
        }
        return (null);
    }

    @Override
    protected String toPrintString(Properties args)
    {
        String study = args.getProperty("study");
        String file = args.getProperty("file");
        String hostid = args.getProperty("hostid");

        return ("Committing object " + study + "/" + file + " at child " + hostid);
    }

    @Override
    protected String getDisplayName(Properties args)
    {
        return("Send storage commitment to child server");
    }
    
    /**
     * For the 1PST property it returns the study, or "Unknown study" when absent; every other
     * property goes to the superclass.
     */
    @Override
    protected String getProperty(String property, Properties args)
    {
        if("1PST".equals(property))
        {
            return(args.getProperty("study", "Unknown study"));
        }
        return(super.getProperty(property, args));
    }
    
    /**
     * Declares the peer's HTTP device resource, e.g. System.NET.Devices:H2.HTTP for hostid H2.
     */
    @Override
    protected List<String> getResources(Properties args)
    {
        ArrayList<String> resources = new ArrayList<String>();
        String device = getPeer(args);
        resources.add("System.NET.Devices:" + device + ".HTTP");
        return(resources);
    }
}
