/*
 * Runs one registration of a single DICOM object, given by study (-s) and file (-f), as a task
 * script: parseArguments turns the command line into Properties, runCommand builds a
 * RegisterDicomFile on a RegistrationDBConnector and maps its outcome to a return code, and
 * cleanup later releases the object's reference and the study's DCREG activity. The remaining
 * overrides describe the same Properties to the task framework: a print line, a report on failure
 * or repeated retry, resource names, a duplicate key, and a refusal to collapse.
 */
package cases;

import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.ActiveStudyMgr;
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
import mellevex.taskd.Taskd;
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

public class Dcreg extends IMScript implements Collapsible {

	/**
	 * Gives the context its two child IDs; runCommand calls this only after both required
	 * arguments are present and before RegisterDicomFile is built with the same context.
	 */
	static void setChildIDs( IMScriptContext context ) {
		context.setChildID("STUDY_SYNCHRONIZER", 1);
		context.setChildID("DCREG", 2);
	}


	// -s <study> -f <file> -H <hostid>


    @Override
    protected boolean parseArguments( String[] argv, Properties prpArgs ) {
        // A null argument vector is rejected outright, before GetOpt is built.
        if (argv == null)
            return false;

		boolean bReturn = true;
		try {
			// In the getopt-style spec, letters followed by ':' take a value (s, f, H, u, D, g),
			// while r, o and W are flags stored as the string "true".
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
				else if ("D".equals(opt))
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

			// A nonzero GetOpt error also fails parsing, even when every option seen was known;
			// any Throwable thrown while parsing is turned into false as well.
			if ( 0 != go.getError() )
				bReturn = false;
		}
		catch (Throwable th) { bReturn = false; }
		return bReturn;
	}


	/**
	 * Return codes: -3 for a missing study or file, the RegisterException's own code, 1 for any
	 * other Throwable, otherwise whatever registerDicomFile returns; getWatsonMessage reads these
	 * same codes.
	 */
	@Override
	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
		int returnCode = 0;
		Session session = null;
		try {
			// If the session cannot be obtained, the error goes to Helper.defaultCatch and session
			// stays null; the session-based event sends below sit inside their own try blocks.
			session = getTaskdSession();
		} catch (InvalidKeyException | SessionException | KeyStoreException | NoSuchAlgorithmException | CertificateException | UnrecoverableEntryException | SignatureException | IOException e) {
			Helper.defaultCatch(e);
		}

		RegisterDicomFile.m_genLogger.syslog( 7, "NEW Dcreg started");


		String parStudy = prpArgs.getProperty("study");
		String parFile = prpArgs.getProperty("file");
		String parHostID = prpArgs.getProperty("hostid");
		String parUser = prpArgs.getProperty("user");
		boolean bReindex = "true".equals( prpArgs.getProperty("reindex", "false") );
		boolean bFromObsolete = "true".equals( prpArgs.getProperty("isFromObsolete", "false") );
		boolean bWormhole = "true".equals( prpArgs.getProperty("wormhole", "false") );
		final String dicomStorePath = prpArgs.getProperty("gcppath");

		// Both study and file are required; without them nothing is registered, and the error is
		// written to syslog and also sent as a DCREGERROR event.
		if ( parStudy == null || parFile == null) {
			RegisterDicomFile.m_genLogger.syslog( 3, "Missing arguments: [" + parStudy + "/" + parFile + "]");
			try{
				final LogToFileEvent event = new LogToFileEvent("Dcreg", EventType.DCREGERROR,  session.getProfileUser().getUserId(), session.getSessionId());
				event.setInformation("Missing arguments: [" + parStudy + "/" + parFile + "]");
				LogToolbox.sendEvent(event);
			} catch (Throwable th){
				Helper.defaultCatch(th);
			}
			return -3;
		}

		setChildIDs(context);

		// The connector is closed by try-with-resources only after the finally block has run
		// rdf.cleanup.
		try ( RegistrationDBConnector rdbc = RegistrationDBConnector.instance() ) {
			RegisterDicomFile rdf = null;
			try {
				rdf = new RegisterDicomFile(rdbc, session, context, parStudy, parFile, parHostID, parUser, bReindex, bFromObsolete, dicomStorePath);
				rdf.setStudyDateFromDICOMString(prpArgs.getProperty("studydate"));
				rdf.setWormhole(bWormhole);
				// The McsNotifier is attached only when the license check passes; otherwise no
				// notifier is set.
				if ( TabBean.hasLicense(16384) )
					rdf.setDcregNotifier(new McsNotifier(context, parStudy));
				returnCode = rdf.registerDicomFile();
			}
			catch (RegisterException ex) {
				// A RegisterException supplies its own return code, and its two flags keep the
				// syslog line and the DCREGERROR event from being written a second time when the
				// thrower already logged them.
				returnCode = ex.getErrorCode();
				if ( !ex.wasErrorLogged() )
					RegisterDicomFile.m_genLogger.syslog( 3, "EXCEPTION in DicomRegister: " + Helper.throwable2String(ex));
				if ( !ex.wasOperErrorLogged() ) {
					try {
						final LogToFileEvent event = new LogToFileEvent("Dcreg", EventType.DCREGERROR, session.getProfileUser().getUserId(), session.getSessionId());
						event.setInformation("EXCEPTION in DicomRegister: " + Helper.throwable2String(ex));
						LogToolbox.sendEvent(event);
					} catch (Exception e) {
						Helper.defaultCatch(e);
					}
				}
			}
			catch (Throwable th) {
				// Any non-RegisterException failure maps to 1, a positive code that
				// getWatsonMessage reports on every tenth retry.
				returnCode = 1;	// retry
				RegisterDicomFile.m_genLogger.syslog( 3, "EXCEPTION in DicomRegister: " + Helper.throwable2String(th));
				try{
					final LogToFileEvent event = new LogToFileEvent("Dcreg", EventType.DCREGERROR,  session.getProfileUser().getUserId(), session.getSessionId());
					event.setInformation("EXCEPTION in DicomRegister: " + Helper.throwable2String(th));
					LogToolbox.sendEvent(event);
				} catch (Exception e) {
					Helper.defaultCatch(e);
				}
			}
			finally {
				// rdf is non-null only if the constructor succeeded, so cleanup runs only for a
				// built instance.
				if (rdf != null)
					rdf.cleanup();
			}

		}

		RegisterDicomFile.m_genLogger.syslog( 7, "NEW Dcreg finished");
		return returnCode;
	}


	/**
	 * Undoes what the task held: the "dcreg" reference on OBJECTFILE "study/file", the "obsinfo"
	 * STUDYDIR reference when isFromObsolete is set, and the DCREG activity for the study; with
	 * study or file missing it does nothing.
	 */
	@Override
	protected void cleanup(Properties args)
	{
		BenchTimer bt = new BenchTimer();
		String study = args.getProperty("study");
		String file = args.getProperty("file");
		if ( study == null || file == null)
			return;

		bt.benchTime(1);

		try ( RegistrationDBConnector rdbc = RegistrationDBConnector.instance() )
		{
			// The reference key joins study and file with '/', e.g. study "S" and file "F" give
			// "S/F".
			ReferenceCounter.removeReference( rdbc.nativeDB(), "OBJECTFILE", study+"/"+file, "dcreg" );
			if ("true".equals(args.getProperty("isFromObsolete", "false"))) {
				ReferenceCounter.removeReference(rdbc.nativeDB(), "STUDYDIR", study, "obsinfo");
			}
			bt.benchTime(2);

			// Any exception in these steps is only logged, so a failure here leaves the later
			// steps of the block undone without stopping the timing log.
			Taskd.activeStudies.removeActivity(study, ActiveStudyMgr.Activity.DCREG);
		}
		catch (Exception e) {
			Helper.ERRORLOG("EXCEPTION Dcreg cleanup: " + e.toString());
		}
		bt.benchTime(3);
		Helper.INFOLOG("Dcreg cleanup " + study + " " + file + " times(nanosec): ;" + bt.getNumbers());
	}

	/**
	 * Builds e.g. "Registering S/F [Reindex] [received from: H] [user: U]"; each bracketed part is
	 * left out when its property is empty or not set.
	 */
	@Override
	protected String toPrintString(Properties args)
	{
		String study = args.getProperty("study", "UNKNOWN_STUDY");
		String file = args.getProperty("file", "UNKNOWN_OBJECT");
		String receivedFrom = args.getProperty("hostid", "");
		if (!"".equals(receivedFrom))
			receivedFrom = " [received from: "+receivedFrom+"]";

		String reindex = "";
		if ( "true".equals(args.getProperty("reindex")) )
			reindex = " [Reindex]";

		String user = args.getProperty("user", "");
		if (! "".equals(user))
			user = " [user: " + user + "]";


		return "Registering "+study+"/"+file + reindex + receivedFrom + user;
	}


	/**
	 * Yields a report only for -1 or for a positive code on a retry count divisible by ten; e.g.
	 * code 1 on retry 20 gives id "Dcreg.S.F.20" with "[Retry #20]", while -3 or 0 give null.
	 */
	@Override
	protected DrWatson getWatsonMessage(Properties args, int retry, int returnCode)
	{
		String study = args.getProperty("study", "UNKNOWN_STUDY");
		String file = args.getProperty("file", "UNKNOWN_OBJECT");
		String receivedFrom = args.getProperty("hostid", "");
		if (!"".equals(receivedFrom))
			receivedFrom = " [received from: "+receivedFrom+"]";

		String reindex = "";
		if ( "true".equals(args.getProperty("reindex")) )
			reindex = " [Reindex]";

		String id = "Dcreg."+study+"."+file;
		String message = "Registering "+study+"/"+file + reindex + receivedFrom;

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
		return "Registers DICOM object to the database";
	}

    /**
     * Answers the "1PST" and "1PPE" keys from study and hostid with fixed fallbacks; every other
     * key goes to the superclass.
     */
    @Override
    protected String getProperty(String property, Properties args) {
        if ( "1PST".equals(property) )
            return args.getProperty("study", "Unknown study");
        else if ( "1PPE".equals(property) )
            return args.getProperty("hostid", "@UNKNOWN");
        else
            return super.getProperty(property, args);
    }


    @Override
    protected List<String> getResources(Properties args)
    {
        ArrayList<String> resources = new ArrayList<String>();
        resources.add("System.DB");
        resources.add("System.CPU");
        resources.add("System.DISK");
        String deviceResource = args.getProperty("hostid");
        if ( deviceResource == null)
            deviceResource = "@UNKNOWN";
        resources.add("System.DBASEREG.Process."+deviceResource);
        return resources;

    }


	/**
	 * The key is "dcreg_" plus study and file, so two tasks for the same object share it; the
	 * second argument is 0 for a reindex and 1 otherwise.
	 */
	@Override
	public TaskDuplicate getDuplicateID( Properties args )
	{
		final String study = args.getProperty("study");
		final String file = args.getProperty("file");
		final boolean isReindex =  "true".equals(args.getProperty("reindex", "false"));
		return new TaskDuplicate( "dcreg_"+study+"_"+file, isReindex ? 0 : 1 );
	}

	/**
	 * Returning null here means two single-object tasks are never merged into one argument list.
	 */
	@Override
	public String[] getCollapsedArguments( String[] argRemains, String[] argDies )
	{
		return null;
	}

}
