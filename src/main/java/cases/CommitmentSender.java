/*
 * Decides, for one received object, whether this server must send storage commitment, and then
 * sends it. Unless forced with -f, runCommand returns quietly in three cases: another device is
 * next to archive in the study's store state, this server is itself the archive server, or no
 * archive server is recorded and archive.cfg enables archiving. It then runs the local
 * commitObject.sh when haveComU reports true. For a hostid with no adapter part that is registered
 * as a child, it queues a CommitChild task. Missing arguments return 125 and lookup errors return
 * 1.
 */
package cases;

import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.DrWatson;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This job checks if storage commitment must be sent and starts sending it
 */
public class CommitmentSender extends IMScript
{
    /**
     * One logger, created when the class loads, is shared by every instance of the job.
     */
    static Syslog genLogger = new Syslog("sendCommitment", 0, IMEnvBase.getEnv("LOG_FACILITY"));

    @Override
    protected boolean parseArguments(String[] argv, Properties prpArgs)
    {
        // f takes no value and only sets isForced to "true"; s, o and H take values. A null argv,
        // an unknown option, a GetOpt error or any Throwable makes the result false.
        if(argv == null) return(false);
        boolean bReturn = true;
        try 
        {
            GetOpt go = new GetOpt(argv, "fs:o:H:");
            String opt = null;
            while(null != (opt = go.getNextOption()))
            {
                if("f".equals(opt))
                {
                    prpArgs.setProperty("isForced", "true");
                }
                else if("s".equals(opt))
                {
                    prpArgs.setProperty("study", go.getArgument());
                }
                else if("o".equals(opt))
                {
                    prpArgs.setProperty("file", go.getArgument());
                }
                else if("H".equals(opt))
                {
                    prpArgs.setProperty("hostid", go.getArgument());
                }
                else
                {
                    bReturn = false;
                }
            }
            if(0 != go.getError())
            {
                bReturn = false;
            }
        }
        catch(Throwable th)
        {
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

        // Only the exact string "true", which parseArguments stores for -f, counts; an absent
        // property means not forced.
        boolean isForced = "true".equals( prpArgs.getProperty("isForced"));

        if(study != null && file != null && hostid != null)
        {
            if(!isForced)
            {
                try
                {
                    DotcomDevice selfDevice = DotcomConfig.selfDevice();
                    // A missing self device is turned into an IMException, so it is logged and
                    // returned as 1 like other lookup errors.
                    if(selfDevice == null)
                    {
                        throw new IMException("Dotcom configuration does not contain information on current device");
                    }
                    StoreState storestate = new StoreState(study);
                    storestate.load();
                    String parent = storestate.getNextToArchiveDevice(selfDevice);
                    if(parent != null)
                    {
                        return(0); // exit quietly, this server is not study owner server
                    }
                    
                    // With no archive server recorded, the Archive value in archive.cfg under
                    // ARCHIVE_VAR decides: yes or external ends the job with 0, and any other
                    // value, including none, goes on to sending. With an archive server recorded,
                    // the job stops only if that server is this device.
                    String archiveServer = storestate.getArchiveServer();
                    if (archiveServer == null) 
                    {
                        String archSetting = IMEnv.getConfigProperty(IMEnvBase.getEnv("ARCHIVE_VAR")+ "/archive.cfg", "Archive");
                        if ("yes".equals(archSetting) || "external".equals(archSetting)) 
                        {
                            return(0);
                        }
                    }
                    else if(archiveServer.equals(selfDevice.getId())) 
                    {
                        return(0);
                    }
                }
                catch(IMException imEx)
                {
                    genLogger.syslog(3, "Exception caught in CommitmentSender for study " + study + "[" + imEx.getMessage() + "]");
                    return(1);
                }
            }

            boolean isChild = false;
            // The connector stays open for both database checks and is closed before any child
            // task is queued.
            try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance())
            {
                // first try to check if this server wants storage commitment and
                // if so, send it locally using commitObject.sh
                try
                {
                    if(rdbc.cDB().haveComU())
                    {
                        // The arguments are the script path under COMMIT_HOME, then -o with the
                        // object's full path in the study's DICOM repository directory, then -s.
                        Helper.runCommand( new String[] { 
                                IMEnvBase.getEnv("COMMIT_HOME") + "/bin/commitObject.sh", 
                                "-o", 
                                StudyRepositoryWrapper.getLocation(Repository.DICOM, study) + "/" + file, 
                                "-s"
                            });
                    }
                }
                catch (IMMultipleMountException e)
                {
                    genLogger.syslog(3,
                            "CommitmentSender: repository error for " + study + ": " + e.getMessage());
                    return 1;
                }
                catch(IMException e)
                {
                    genLogger.syslog(3, "MySQL error occurred while checking Storage Commitment devices in "+
                                                                            IMEnvBase.getEnv("DEVSERVTBL"));
                    return(1);
                }
            
                // second, check if hostid is really a device and starts a commitment
                // sending per device
                StringTokenizer tokens = new StringTokenizer(hostid, ":");
                // device is the part before the adapter (that is delimited by a
                // colon ':')
                if(tokens.countTokens() <= 1)
                {
                    try
                    {
                        // A hostid that is not a child ends the job with 0, and try-with-resources
                        // still closes the connector.
                        if(!rdbc.cDB().isChild(hostid)) return(0);
                        isChild = true;
                    }
                    catch(IMException e)
                    {
                        genLogger.syslog(3, "MySQL error occurred while checking " + hostid + " in " + IMEnvBase.getEnv("TARGETTBL"));
                        return(1);
                    }
                }
            }

            if(isChild)
            {
                // the child server is authorized for 
                // storage commitment sending
                try
                {
                    // startCommitChild makes a new transaction id on every call, so each run
                    // queues its own COMMIT_CHILD task.
                    CommitChild.startCommitChild(context, study, file, hostid);
                }
                catch(SQLException e)
                {
                    genLogger.syslog(3, "MySQL error occurred while starting commit child task ["+study + "/" + file + "/" + hostid+"]");
                    return(1);
                }
            }
        }
        else
        {
            genLogger.syslog(3, "Missing arguments: [" + study + "/" + file + "/" + hostid + "]");
            // 125 marks missing arguments; the other failures in this method use 1.
            return (125);
        }
        return(0);
    }

    @Override
    protected String getDisplayName(Properties args)
    {
        return("Checks if storage commitments need to be sent and start sending");
    }

    @Override
    protected String getProperty(String property, Properties args)
    {
        if("1PST".equals(property))
        {
            return(args.getProperty("study", "Unknown study"));
        }
        return(super.getProperty(property, args));
    }
    
    /* resources needed by this job */
    @Override
    protected List<String> getResources(Properties args)
    {
        // Only the CPU resource is declared; no device resource is held for hostid.
        ArrayList<String> resources = new ArrayList<String>();
        resources.add("System.CPU");
        return(resources);
    }
    
    /**
     * The alert id is keyed by study alone, e.g. autofwd.S1.40 at retry 40, so every object of one
     * study shares these ids. Return code -1 yields FAILED, and positive codes alert at retries
     * that are multiples of 10; otherwise null. The hostid suffix is added only when hostid is
     * set.
     */
    @Override
    public DrWatson getWatsonMessage(Properties args, int retry, int returnCode)
    {
        String study = args.getProperty("study", "UNKNOWN_STUDY");
        String file = args.getProperty("file", "UNKNOWN_OBJECT");
        String receivedFrom = args.getProperty("hostid", ""); 
        if(!"".equals(receivedFrom)) receivedFrom = " to " + receivedFrom + "]"; 
        String id = "autofwd." + study;
        String message = "Sending commitment about reception of " 
                            + study 
                            + "/"
                            + file
                            + receivedFrom;

        if (returnCode == -1)
        {
            return (new DrWatson(id+".failed", 1, 0, "FAILED: " + message ));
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
        // Uses the same placeholders as the alert text when study or file is absent.
        String study = args.getProperty("study", "UNKNOWN_STUDY");
        String file = args.getProperty("file", "UNKNOWN_OBJECT");
        String receivedFrom = args.getProperty("hostid", ""); 
        if(!"".equals(receivedFrom)) receivedFrom = " to " + receivedFrom + "]"; 
        return("Sending commitment about reception of  " 
                        + study 
                        + "/" 
                        + file
                        + receivedFrom);
    }
}
