/*
 * Forwards one DICOM object stored under a study's meta directory to a peer host as a task.
 * parseArguments fills the Properties that runCommand, cleanup and toPrintString later read back
 * under the keys study, file, hostid, pbrFile and user. runCommand checks the meta directory, the
 * object file and the study in turn. It can then resolve a cloud path for a second object named by
 * pbrFile, hand both to the send manager and record the outcome with createLogEntry.
 */
package cases;

import com.calretro.cloud.pacs.CloudAccess;
import com.calretro.cloud.pacs.CloudDicomHelper;
import com.calretro.cloud.pacs.CloudDicomStore;
import com.calretro.pacs.store.RegistrationDBConnector;

import mellevex.dcprocessing.SendMan;
import mellevex.jsputil.StudyToolbox;
import mellevex.meta.Meta;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.ReferenceCounter;

import java.io.File;
import java.util.Properties;

public class BlueLineForward extends ObjectForward {

	@Override
	protected boolean parseArguments(String[] argv, Properties prpArgs) {

		if(argv == null) { return false; }

		boolean bReturn = true;
		try {

	    // Every option takes a value, and an unknown option, a parse error reported by getError or
	    // any Throwable during parsing makes the whole parse return false.
	    GetOpt go = new GetOpt(argv, "s:o:H:u:r:");
	    String opt = null;
	    while(null != (opt = go.getNextOption())) {

	      if("s".equals(opt)) {
	        prpArgs.setProperty("study", go.getArgument());
	      }
	      else if("o".equals(opt)) {
	        prpArgs.setProperty("file", go.getArgument());
	      }
	      else if("H".equals(opt)) {
	        prpArgs.setProperty("hostid", go.getArgument());
	      }
	      else if("r".equals(opt)) {
	      	prpArgs.setProperty("pbrFile", go.getArgument());
	      }
	      else if("u".equals(opt)) {
	      	prpArgs.setProperty("user", go.getArgument());
	      }
	      else {
	        bReturn = false;
	      }
	    }

	    if(0 != go.getError()) { bReturn = false; }

		}
		catch(Throwable th) {
			bReturn = false;
		}

		return(bReturn);

	}

	@Override
	protected int runCommand(
	  Properties prpArgs,
	  int retry,
	  IMScriptContext context)
	{

	  genLogger.syslog(6, "BlueLineForward RUNS");

	  String study = prpArgs.getProperty("study");
	  String file = prpArgs.getProperty("file");
	  String hostid = prpArgs.getProperty("hostid");
	  String pbrFile = prpArgs.getProperty("pbrFile");
	  String user = prpArgs.getProperty("user");

	  // Study, file and hostid are required, while user and pbrFile may be null; a missing
	  // required value is only written to syslog before returning 0.
	  if((study != null) && (file != null) && (hostid != null)) {

	  	// Each failed check below writes a failure log entry and returns 0 rather than an error
	  	// code.
	  	Meta meta = Meta.getMeta(study, false);
	  	if(!meta.exists()) {
	  		createLogEntry (study, file, hostid, user, false, "Meta directory does not exist");
	  		return (0);
	  	}

	  	String objectFile = meta.getLocation() + "/" + file;
	    File dicomFile = new File(objectFile);
	    if(!dicomFile.exists()) {
	    	createLogEntry (study, file, hostid, user, false, "Study Open Information file does not exist");
	      return (0);
	    }

	    if (!StudyToolbox.checkStudyExists(study, null)) {
	    	createLogEntry (study, file, hostid, user, false, "Study does not exist in GCP");
	    	return (0);
	    }

	    String fullPbRPath = null;
	    if (pbrFile != null) {
	    	try {
		    	// The instance UID is the text after the first dot: for PR.1.2.3 the index is 2
		    	// and the UID is 1.2.3, and a name without a dot gives index -1, so the whole name
		    	// is used.
		    	int pbrIndex = pbrFile.indexOf('.');
		    	String pbrInstance = pbrFile.substring(pbrIndex + 1);
		    	CloudAccess cloud = new CloudAccess();
		    	CloudDicomStore dicomStore = cloud.getDicomStoreForStudy(study); 
		    	String pbrSeries = CloudDicomHelper.getObjectSeriesUID(dicomStore, study, pbrInstance);
		    	// The path has the form study/series/pbrFile, with the series UID looked up in the
		    	// study's cloud DICOM store.
		    	fullPbRPath = study + "/" + pbrSeries + "/" + pbrFile;
	      
	    	} catch (Exception e) {
	    		// A lookup failure is the one path here that returns 1 without writing a log
	    		// entry.
	    		genLogger.syslog(3, "BlueLineForward: repository error for " + study + ": " + e.getMessage());
	    		return (1);
	    	}
	    }

	    String procId = String.valueOf(Thread.currentThread().getId());
	    SendMan.SendResult result = s_sendManager.sendObject (procId, null, objectFile, fullPbRPath, 
	    	null, false);

	    if (!result.isGood()) {
	    	// A missing device is logged and returns 0, while any other send failure returns the
	    	// exit code carried by its result code.
	    	if (result.getCode() == SendMan.ResultCode.SEND_NODEVICE) {
	    		createLogEntry (study, file, hostid, user, false, "Device was not found in the devices table");
	    		return (0);
	    	}	

	    	createLogEntry (study, file, hostid, user, false, result.getMessage());
	    	return (result.getCode().getExitCode());
	    }

	    String logMessage = null;
	    // SEND_OK_SOPLIST counts as success but is logged with a note that nothing was sent.
	    if (result.getCode() == SendMan.ResultCode.SEND_OK_SOPLIST)
	    	logMessage = "Not sent due to object is not in the SOP class list";
	    createLogEntry (study, file, hostid, user, true, logMessage);
	  }
	  else {
	    genLogger.syslog(3, "Missing arguments: [" + study + "/" + file + "/" + hostid + "]");
	  }

	  return(0);
	}

	@Override
	protected void cleanup(Properties args) {
		String study = args.getProperty("study");
		String file = args.getProperty("file");
		String hostid = args.getProperty("hostid");
		String pbrFile = args.getProperty("pbrFile");

		if((null != study && (null != hostid))) {
			Meta meta = Meta.getMeta(study, false);
			if (!meta.exists()) {
				String objectFile = meta.getLocation() + "/" + file;
				File dicomFile = new File(objectFile);
				if(dicomFile.exists())
					dicomFile.delete();
			}
			if (pbrFile != null) {
				// The reference released is keyed by study/pbrFile and the object file name
				// prefixed with blueline_, inside a registration DB connector that
				// try-with-resources closes afterwards.
				try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {
					ReferenceCounter.removeReference("OBJECTFILE", study + "/" + pbrFile, "blueline_" + file);
				}
			}
		}
		return;
	}

	@Override
	protected String toPrintString(Properties args) {
		String study = args.getProperty("study");
		String file = args.getProperty("file");
		String hostid = args.getProperty("hostid");
		String pbrFile = args.getProperty("pbrFile");
		String user = args.getProperty("user");

		StringBuffer printString = new StringBuffer(
			"Forward Study Open Information object " + study + "/" + file +
		  " to " + hostid + " [user: " + user + "]");
		if (pbrFile != null)
			printString.append(" [PbR: " + pbrFile + "]");
		return printString.toString();
	} 

	@Override
	protected String getDisplayName(Properties args) {
		return "Forwards Study Open Information object to peer";
	}


}
