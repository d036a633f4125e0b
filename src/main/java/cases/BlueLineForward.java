/*
 * Forwards one object file of a study to a peer device and records each outcome through
 * createLogEntry. parseArguments fills the shared Properties from the command-line options.
 * runCommand reads them back, finds the object under the study's meta directory and an optional
 * companion file under the study's DICOM repository directory, and hands both paths to the
 * inherited send manager. cleanup reads the same Properties afterwards to drop the companion
 * file's reference, and toPrintString and getDisplayName describe the job.
 */
package cases;

import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.dcprocessing.SendMan;
import mellevex.exception.IMMultipleMountException;
import mellevex.meta.Meta;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.ReferenceCounter;

import java.io.File;
import java.util.Properties;

/** 
 * IMScript to forward Study Open Information objects to peers 
 */
public class BlueLineForward extends ObjectForward
{
// Implement ObjectForward's abtract methods

    @Override
    protected boolean parseArguments(String[] argv, Properties prpArgs)
    {
        // A null argv fails outright. Otherwise every option must be s, o, H, r or u, and each
        // takes a value, as the colons in the option string declare. An unknown option, a GetOpt
        // error or any Throwable makes the result false, but properties already set stay in
        // prpArgs.
        if(argv == null) return(false);
        boolean bReturn = true;
        try
        {
            GetOpt go = new GetOpt(argv, "s:o:H:u:r:");
            String opt = null;
            while(null != (opt = go.getNextOption()))
            {
                if("s".equals(opt))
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
                else if("r".equals(opt))
                {
                    prpArgs.setProperty("pbrFile", go.getArgument());
                }
                else if("u".equals(opt))
                {
                    prpArgs.setProperty("user", go.getArgument());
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

    /**
     * Returns 0 whenever there is nothing left to send: a missing study, file or hostid argument,
     * a missing meta directory, a missing object file, a missing study directory or an unknown
     * device. Only a repository mount error (1) and a failed send (the result code's exit code)
     * give a nonzero value.
     */
    @Override
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context)
    {
        genLogger.syslog(6, "BlueLineForward RUNS");
        String study = prpArgs.getProperty("study");
        String file = prpArgs.getProperty("file");
        String hostid = prpArgs.getProperty("hostid");
        String pbrFile = prpArgs.getProperty("pbrFile");
        String user = prpArgs.getProperty("user");
        
        if(study != null && file != null && hostid != null)
        {
            Meta meta = Meta.getMeta(study, false);
            if(!meta.exists())
            {
                createLogEntry(study, file, hostid, user, false, "Meta directory does not exist");
                // this is a success
                return(0); 
            }
            
            // The object is resolved against the meta location, e.g. meta location /m/S1 and file
            // o.dcm give /m/S1/o.dcm. The PbR file below is resolved against the DICOM repository
            // directory instead.
            String objectFile = meta.getLocation() + "/" + file;
            
            File dicomFile = new File(objectFile);
            if(!dicomFile.exists()) 
            {
                createLogEntry(study, file, hostid, user, false, "Study Open Information file does not exist");
                return(0); // this is a success
            }
            
            String studyDir;
            try
            {
                studyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
                if (studyDir == null)
                {
                    createLogEntry(study, file, hostid, user, false, "Study directory does not exist");
                    return(0); // this is a success
                }
            }
            catch (IMMultipleMountException e)
            {
                genLogger.syslog(3, "BlueLineForward: repository error for " + study + ": " + e.getMessage());
                return(1);
            }
            // Stays null when no -r option was given, so sendObject then receives null as the
            // companion path.
            String fullPbRPath = null;
            if (pbrFile != null) 
            {
                fullPbRPath = studyDir + "/" + pbrFile;
            }

// send the object
            String procId = String.valueOf(Thread.currentThread().getId());
            // The current thread's id, as a string, identifies this sender to sendObject.
            SendMan.SendResult result = s_sendManager.sendObject(procId, objectFile, fullPbRPath, null, false, null);

            if(!result.isGood())
            {
                // An unknown device is logged as unsuccessful but still ends the job with 0,
                // unlike other send failures.
                if(result.getCode() == SendMan.ResultCode.SEND_NODEVICE)
                {
                    createLogEntry(study, file, hostid, user, false, "Device was not found in the devices table");
                    // success
                    return(0);
                }
                // failure
                createLogEntry(study, file, hostid, user, false, result.getMessage());
                return(result.getCode().getExitCode());
            }
// successful send
            String logMessage = null;
            // SEND_OK_SOPLIST counts as a good result, so the entry is logged as successful with a
            // note that the object was skipped. Other good results log a null message.
            if(result.getCode() == SendMan.ResultCode.SEND_OK_SOPLIST)
            {
                logMessage = "Not sent due to object is not in the SOP class list";
            }
            createLogEntry(study, file, hostid, user, true, logMessage);
        }
        else
        {
            genLogger.syslog(3, "Missing arguments: [" + study + "/" + file + "/" + hostid + "]");
        }
        return(0);
    }

    /**
     * Works only from the properties parseArguments stored, and does nothing unless both study and
     * hostid are present.
     */
    @Override
    protected void cleanup(Properties args)
    {
        String study = args.getProperty("study");
        String file = args.getProperty("file");
        String hostid = args.getProperty("hostid");
        String pbrFile = args.getProperty("pbrFile");
        
        if(null != study && hostid != null) 
        {
            Meta meta = Meta.getMeta(study, false);
            if(!meta.exists())
            {
                String objectFile = meta.getLocation() + "/" + file;
                
                File dicomFile = new File(objectFile);
                if(dicomFile.exists()) 
                {
                    dicomFile.delete();
                }
            }
            
            // remove PbR references
            if (pbrFile != null) 
            {
                // The connector is opened and closed by try-with-resources around the removal.
                // Example: study S1, pbrFile p.dcm and file o.dcm remove referrer blueline_o.dcm
                // from OBJECTFILE key S1/p.dcm.
                try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) 
                {
                    ReferenceCounter.removeReference("OBJECTFILE", study + "/" + pbrFile, "blueline_" + file);
                }
            }
        }
    }

    /**
     * Example: study S1, file o.dcm, hostid H2, user u1 and pbrFile p.dcm give "Forward Study Open
     * Information object S1/o.dcm to H2 [user: u1] [PbR: p.dcm]". An absent user prints as null.
     */
    @Override
    protected String toPrintString(Properties args)
    {
        String study = args.getProperty("study");
        String file = args.getProperty("file");
        String hostid = args.getProperty("hostid");
        String pbrFile = args.getProperty("pbrFile");
        String user = args.getProperty("user");
        StringBuffer printString = new StringBuffer("Forward Study Open Information object " + study + "/" + file + " to " + hostid
            + " [user: " + user + "]");
        if (pbrFile != null) 
        {
            printString.append(" [PbR: " + pbrFile + "]");
        }
        return(printString.toString());
    }
    
    @Override
    protected String getDisplayName(Properties args) 
    {
        return("Forwards Study Open Information object to peer");
    }
}
