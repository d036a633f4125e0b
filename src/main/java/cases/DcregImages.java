/*
 * Registers a batch of DICOM files of one study, passed to -f as one ';'-separated list, using the
 * same option set as the single-file task. The first run sends the whole list through
 * RegisterDicomFile.batchRegisterDicomFiles; any later retry hands each file to
 * RegisterDicomFile.startDcreg one by one instead of retrying the batch, and getRetrySec makes
 * that first retry come after one second. getDuplicateID keys tasks by study alone, and
 * getCollapsedArguments merges a second task's file list into the first one's, which is how the
 * ';' lists grow. cleanup splits the same list to release each file's reference.
 */
package cases;

import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.RegistrationDBConnector;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.dicom.McsNotifier;
import mellevex.dicom.RegisterDicomFile;
import mellevex.dicom.RegisterException;
import mellevex.http.tabs.TabBean;
import mellevex.taskd.Collapsible;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskDuplicate;
import mellevex.util.BenchTimer;
import mellevex.util.DrWatson;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DcregImages extends IMScript implements Collapsible {

    final static int ER_DUP_ENTRY = 1062;

    /**
     * Same two child-ID slots as the single-file task, but with "DCREGIMGS" as the second name.
     */
    static void setChildIDs( IMScriptContext context ) {
        context.setChildID("STUDY_SYNCHRONIZER", 1);
        context.setChildID("DCREGIMGS", 2);
    }


    /**
     * The option spec matches the single-file task; here the -f value is the whole ';'-separated
     * file list.
     */
    @Override
    protected boolean parseArguments( String[] argv, Properties prpArgs ) {
        if (argv == null)
            return false;

        boolean bReturn = true;
        try {
            GetOpt go = new GetOpt( argv, "s:f:H:rou:D:Wg:" );
            String opt = null;
            while ( null != (opt = go.getNextOption()) ) {
                if ( "s".equals(opt) )
                    prpArgs.setProperty("study", go.getArgument());
                else if ( "f".equals(opt) )
                    prpArgs.setProperty("file", go.getArgument());
                else if ( "H".equals(opt) )
                    prpArgs.setProperty("hostid", go.getArgument());
                else if ( "u".equals(opt))
                    prpArgs.setProperty("user", go.getArgument());
                else if (  "D".equals(opt))
                    prpArgs.setProperty("studydate", go.getArgument());
                else if ( "r".equals(opt) )
                    prpArgs.setProperty("reindex", "true");
                else if ("o".equals(opt) )
                    prpArgs.setProperty("isFromObsolete", "true");
                else if ("W".equals(opt) )
                    prpArgs.setProperty("wormhole", "true");
                else if ("g".equals(opt) )
                    prpArgs.setProperty("gcppath", go.getArgument());

                else bReturn = false;
            }

            if ( 0 != go.getError() )
                bReturn = false;
        }
        catch (Throwable th) { bReturn = false; }
        return bReturn;
    }


    /**
     * Returns -3 for a missing argument, 0 after a retry has been handed out per file, otherwise
     * the batch result, a RegisterException's own code, or 1 for any other Throwable.
     */
    @Override
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
        Helper.INFOLOG("DcregImages started\n");

        Session session = null;
        try {
            session = getTaskdSession();
        } catch (InvalidKeyException | SessionException | KeyStoreException | NoSuchAlgorithmException | CertificateException | UnrecoverableEntryException | SignatureException | IOException e) {
            Helper.defaultCatch(e);
        }

        BenchTimer bt = new BenchTimer();
        int returnCode = 0;

        String parStudy = prpArgs.getProperty("study");
        String parFiles = prpArgs.getProperty("file");
        String parHostID = prpArgs.getProperty("hostid");
        String parUser = prpArgs.getProperty("user");
        boolean bReindex = "true".equals( prpArgs.getProperty("reindex", "false") );
        boolean bFromObsolete = "true".equals( prpArgs.getProperty("isFromObsolete", "false") );
        boolean bWormhole = "true".equals( prpArgs.getProperty("wormhole", "false") );
        final String dicomStorePath = prpArgs.getProperty("gcppath");

        // Unlike the single-file task, a missing argument is only written to the error log, with
        // no DCREGERROR event.
        if ( parStudy == null ) {
            Helper.ERRORLOG("Missing argument: study");
            return -3;
        }
        if ( parFiles == null ) {
            Helper.ERRORLOG("Missing argument: file list");
            return -3;
        }

        setChildIDs(context);

        // Splitting on ';' turns "a.dcm;b.dcm" into two names; a list without ';' gives a single
        // name.
        String[] fileNames = parFiles.split(";");

        // On any retry the batch is not attempted again: each file is passed to startDcreg with
        // this task's session, user, reindex, obsolete, study date, wormhole and store path, and 0
        // is returned at once whatever those calls lead to.
        if (retry > 0) {				// we already attempted once to run dcregImages

            for (int cFile = 0; cFile < fileNames.length; ++cFile)
                RegisterDicomFile.startDcreg(session, context, parStudy, fileNames[cFile], parUser, bReindex, parHostID, false, bFromObsolete, null, false, prpArgs.getProperty("studydate"), bWormhole, dicomStorePath);
            return 0;
        }

        try ( RegistrationDBConnector rdbc = RegistrationDBConnector.instance() )
        {
            RegisterDicomFile rdf = null;
            try {
                // The batch constructor takes the BenchTimer and the whole name array, unlike the
                // single-file constructor.
                rdf = new RegisterDicomFile(rdbc, bt, session, context, parStudy, fileNames, parHostID, parUser, bReindex, bFromObsolete, dicomStorePath);
                rdf.setStudyDateFromDICOMString(prpArgs.getProperty("studydate"));
                rdf.setWormhole(bWormhole);
                if ( TabBean.hasLicense(16384) )
                    rdf.setDcregNotifier(new McsNotifier(context, parStudy));
                returnCode = rdf.batchRegisterDicomFiles();
            }
            catch (RegisterException ex) {
                // The two logged-flags on the exception keep the syslog line and the event from
                // repeating what the thrower already logged.
                returnCode = ex.getErrorCode();
                if ( !ex.wasErrorLogged() )
                    RegisterDicomFile.m_genLogger.syslog( 3, "EXCEPTION in DicomRegister: " + Helper.throwable2String(ex));
                if ( !ex.wasOperErrorLogged() ) {
                    try {
                        final LogToFileEvent event = new LogToFileEvent("DcregImages", EventType.DCREGERROR, session.getProfileUser().getUserId(), session.getSessionId());
                        event.setInformation("EXCEPTION in DicomRegister: " + Helper.throwable2String(ex));
                        LogToolbox.sendEvent(event);
                    } catch (Exception e) {
                        Helper.defaultCatch(e);
                    }
                }
            }
            catch (Throwable th) {
                // A positive code here is what leads to a retry, and getRetrySec puts the first
                // one a second later, where the per-file path above takes over.
                returnCode = 1;	// retry
                RegisterDicomFile.m_genLogger.syslog( 3, "EXCEPTION in DicomRegister: " + Helper.throwable2String(th));
                try{
                    final LogToFileEvent event = new LogToFileEvent("DcregImages", EventType.DCREGERROR,  session.getProfileUser().getUserId(), session.getSessionId());
                    event.setInformation("EXCEPTION in DicomRegister: " + Helper.throwable2String(th));
                    LogToolbox.sendEvent(event);
                } catch (Exception e) {
                    Helper.defaultCatch(e);
                }
            }
            finally {
                // Runs only when the constructor returned, before the connector is closed.
                if (rdf != null)
                    rdf.cleanup();
            }
        }

        RegisterDicomFile.m_genLogger.syslog( 7, "NEW Dcreg finished");
        return returnCode;
    }

    /**
     * Only retry number 0 is special-cased to one second; every later retry uses the superclass
     * delay.
     */
    @Override
    public int getRetrySec(int retry) {
        // first retry after one second
        Helper.DEBUG("DcregImages.getRetrySec( " + retry + ")");
        if (retry == 0)
            return 1;
        else
            return super.getRetrySec(retry);
    }

    /**
     * Releases the "dcreg" OBJECTFILE reference for every name in the ';' list, e.g. "a.dcm;b.dcm"
     * in study S frees "S/a.dcm" and "S/b.dcm"; unlike the single-file cleanup it touches no
     * STUDYDIR reference or study activity.
     */
    @Override
    protected void cleanup(Properties args)
    {
        BenchTimer bt = new BenchTimer();
        String study = args.getProperty("study");
        String files = args.getProperty("file");
        if ( study == null || files == null)
            return;

        bt.benchTime(1);
        String[] fileNames = files.split(";");

        // There is no catch here, so an exception from the connector or a reference removal leaves
        // this method before the timing log.
        try ( RegistrationDBConnector rdbc = RegistrationDBConnector.instance() )
        {
            for (String file : fileNames )
                ReferenceCounter.removeReference( rdbc.nativeDB(), "OBJECTFILE", study+"/"+file, "dcreg" );
        }
        bt.benchTime(2);
        Helper.INFOLOG("DcregImages cleanup " + study + " ("+fileNames.length+") times(nanosec): ;" + bt.getNumbers());
    }

    /**
     * Names only the study, not the files, since the file list can keep growing through
     * collapsing.
     */
    @Override
    protected String toPrintString(Properties args)
    {
        String study = args.getProperty("study", "UNKNOWN_STUDY");
        String receivedFrom = args.getProperty("hostid", "");
        if (!"".equals(receivedFrom))
            receivedFrom = " [received from: "+receivedFrom+"]";

        String reindex = "";
        if ( "true".equals(args.getProperty("reindex")) )
            reindex = " [Reindex]";

        String user = args.getProperty("user", "");
        if (! "".equals(user))
            user = " [user: " + user + "]";


        return "Registering images "+study + reindex + receivedFrom + user;
    }


    /**
     * The report id is per study, e.g. "DcregImages.S.failed" for -1 or "DcregImages.S.10" for a
     * positive code on retry 10; other cases give null.
     */
    @Override
    protected DrWatson getWatsonMessage(Properties args, int retry, int returnCode)
    {
        String study = args.getProperty("study", "UNKNOWN_STUDY");
        String receivedFrom = args.getProperty("hostid", "");
        if (!"".equals(receivedFrom))
            receivedFrom = " [received from: "+receivedFrom+"]";

        String reindex = "";
        if ( "true".equals(args.getProperty("reindex")) )
            reindex = " [Reindex]";

        String id = "DcregImages."+study;
        String message = "Registering "+study + reindex + receivedFrom;

        if (returnCode == -1) {
            return new DrWatson( id+".failed", 1, 0, "FAILED: "+message);
        }
        else if (returnCode > 0 && 0 == (retry % 10)) {
            return new DrWatson( id+"."+retry, 1, 0, "ERROR: "+message+" [Retry #"+retry+"]");
        }

        return null;
    }

    @Override
    protected String getDisplayName(Properties args)
    {
        return "Registers DICOM images to the database";
    }

    @Override
    protected String getProperty(String property, Properties args) {
        if ( "1PST".equals(property) )
            return args.getProperty("study", "Unknown study");
        else if ( "1PPE".equals(property) )
            return args.getProperty("hostid", "@UNKNOWN");
        else
            return super.getProperty(property, args);
    }


    /**
     * Same as the single-file task except that no "System.DISK" resource is requested.
     */
    @Override
    protected List<String> getResources(Properties args)
    {
        ArrayList<String> resources = new ArrayList<String>();
        resources.add("System.DB");
        resources.add("System.CPU");
        String deviceResource = args.getProperty("hostid");
        if ( deviceResource == null)
            deviceResource = "@UNKNOWN";
        resources.add("System.DBASEREG.Process."+deviceResource);
        return resources;

    }


    /**
     * Keyed by study alone, so every batch task for the same study shares "dcregimages_" plus
     * study, which is what lets them be collapsed into one file list.
     */
    @Override
    public TaskDuplicate getDuplicateID( Properties args )
    {
        final String study = args.getProperty("study");
        final boolean isReindex =  "true".equals(args.getProperty("reindex", "false"));
        return new TaskDuplicate( "dcregimages_"+study, isReindex ? 0 : 1 );
    }

    /**
     * Merges the file list of the task that goes away into a copy of the surviving task's
     * arguments; if either side is null the other is returned unchanged.
     */
    @Override
    public String[] getCollapsedArguments( String[] argRemains, String[] argDies ) {

        if ( null == argRemains ) return argDies;
        if ( null == argDies ) return argRemains;

        // Each loop stops one short of the end and, on finding "-f", steps to the value after it;
        // e.g. {"-f","b.dcm","-s","S"} leaves the index at 1.
        int iFnameD;
        for ( iFnameD = 0; iFnameD < argDies.length - 1; ++iFnameD )
            if ( "-f".equals(argDies[iFnameD]) ) {
                ++iFnameD;
                break;
            }
        int iFnameR;
        for ( iFnameR = 0; iFnameR < argRemains.length - 1; ++iFnameR )
            if ( "-f".equals(argRemains[iFnameR]) ) {
                ++iFnameR;
                break;
            }

        // Collapsing is refused with null unless both indices fall before the last element of
        // their arrays.
        if (iFnameD >= argDies.length - 1 || iFnameR >= argRemains.length - 1) {
            Helper.DEBUG("collapse arguments error: one or both tasks are missing filename parameter");
            return null;				// failure
        }

        // The surviving arguments are copied so the caller's array is left as it was.
        String[] argRet = new String[argRemains.length];
        System.arraycopy( argRemains, 0, argRet, 0, argRemains.length );

        // With surviving value "a.dcm" and absorbed value "b.dcm" the result holds "a.dcm;b.dcm",
        // the same separator runCommand and cleanup split on.
        argRet[iFnameR] += ";" + argDies[iFnameD];
        Helper.DEBUG("collapsed arguments, result:" + Helper.toString(argRet));
        return argRet;
    }

    /**
     * Returns false for every argument set; the absorbed task's file names now live in the
     * surviving list, whose cleanup releases each of them.
     */
    @Override
    public boolean shouldCleanupOnCollapse(String[] arguments)
    {
        return false;
    }

}
