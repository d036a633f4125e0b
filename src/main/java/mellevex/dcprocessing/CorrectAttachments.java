/*
 * Turns attachments scanned for an order into DICOM objects of a study and then removes the
 * originals. When the recording device is remote, runCommand first fetches the order's attachment
 * repository from it. Each file is passed to an external attach tool, with one series per
 * attachment name. Originals whose conversion succeeded are deleted either locally or through a
 * remote call routed toward the device. A fetched local copy is removed at the end on every path.
 */
package mellevex.dcprocessing;

import com.calretro.pacs.serverrole.ServerRole;
import com.calretro.rmisubstitute.RmiFileTransfer;
import com.calretro.rmisubstitute.call.singlestudy.DeleteAttachmentsCall;
import com.calretro.rmisubstitute.param.FileResource;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AttachmentManager;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;
import mellevex.util.Syslog;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class CorrectAttachments extends IMScript implements Serializable {
	private static final long serialVersionUID = 7524322122240536760L;

	/**
	 * Reads -s study, -o order and -d device. A null argv, an unknown option or a GetOpt error
	 * gives false; missing options are caught later in runCommand.
	 */
	@Override
	protected boolean parseArguments(String[] argv, Properties prpArgs) {
		if (argv == null) {
			return false;
		}
		boolean bReturn = true;
		try {
			GetOpt go = new GetOpt(argv, "s:o:d:");
			String opt = null;
			while (null != (opt = go.getNextOption())) {
				if ("s".equals(opt)) {
					prpArgs.setProperty("study", go.getArgument());
				} else if ("o".equals(opt)) {
					prpArgs.setProperty("order", go.getArgument());
				} else if ("d".equals(opt)) {
					prpArgs.setProperty("device", go.getArgument());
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

	/**
	 * A device is local when it is this node's own id or a host known to the server-role config;
	 * only a non-local device needs a fetch and a remote delete.
	 */
	public boolean isLocal(String device) {
		if (DotcomConfig.selfId().equals(device)) {
	        Syslog.debugLog("CorrectAttachments", "Device " + device + " is the self device");
			return true;
		} else {
			return null != ServerRole.getServerRoleConfig().getHost(device);
		}		
	}

    @Override
    protected int runCommand(Properties prpArgs, int retry,
            IMScriptContext context) {
    	String study = prpArgs.getProperty("study");
    	String order = prpArgs.getProperty("order");
    	String device = prpArgs.getProperty("device");
        Syslog.debugLog("CorrectAttachments", "Study: " + study + "; Order: " + order + "; Device: " + device);
        
        // Distinct negative codes tell which argument is missing: -1 for study, -2 for order, -3
        // for device.
        if (study == null) {
            Helper.ERRORLOG("CorrectAttachments", "Missing argument: Study Instance UID");
        	return -1;
        }
        if (order == null) {
            Helper.ERRORLOG("CorrectAttachments", "Missing argument: order identifier");
        	return -2;
        }
        if (device == null) {
            Helper.ERRORLOG("CorrectAttachments", "Missing argument: attachment storage device");
        	return -3;
        }
        boolean local = isLocal(device);
        if (!local) {
	        try {
		        Syslog.debugLog("CorrectAttachments", "Fetch attachments from " + device);
	        	FileResource.RepositoryFileResource repoRes = new FileResource.RepositoryFileResource(Repository.ATTACHMENT.getEnvName(), order);
	        	repoRes.setSourceDeviceResolver(new FileResource.DeviceIdResolver(device));
        		// Copies the order's attachment repository from the device into the local
        		// repository. A FileNotFoundException is read as "no attachments there" and ends
        		// with success.
        		RmiFileTransfer.fetchResource(repoRes, true);
	        } catch (FileNotFoundException ex) {
	        	return 0;
	        } catch (Throwable th) {
	            Helper.ERRORLOG("CorrectAttachments", "Fetching attachments failed: " + Helper.throwable2String(th));
	        	return 1;
	        }
        } else {
            Syslog.debugLog("CorrectAttachments", "Local order");
        }
        boolean success = true;
        try {
        	// Listing happens only after the fetch, so for a remote device it sees the fetched
        	// copy. A null list returns 0, and the finally block still removes that copy.
        	Vector<AttachmentManager.AttFile> attachments = AttachmentManager.toAttachmentFileList(AttachmentManager.listGenericAttachments(order, true));
        	if (attachments == null) {
	            Syslog.debugLog("CorrectAttachments", "No attachments for the order - do nothing");
	            return 0; // nothing to do
        	}
        	// DICOMize attachments
	        // each attachment name gets its own series with a consecutive series number
        	TreeMap<String, AttachmentManager.AttachmentSeries> series = new TreeMap<>();
	        // -1 marks that no series has been made yet in this run. The first name gets a series
	        // from genAttachmentSeries; each later name gets a fresh UID and the previous number
	        // plus one. For example, if the first series is number 5, the next names get 6 and 7.
	        int lastSerNum = -1; 
	        Set<String> storedAttachments = new HashSet<>();
	        Vector<String> cmd = new Vector<>(16);
	        for (AttachmentManager.AttFile info : attachments) {
	        	cmd.clear();
		        String attachmentName = info.getName();
		        Syslog.debugLog("CorrectAttachments", "DICOMize attachment: " + attachmentName + " [" + info.getFrameNum() + 
		        		"/" + info.getFrameName() + "] " + info.getType());
		        // Files that share a name, such as several frames of one attachment, are looked up
		        // by that name and go into the same series.
		        AttachmentManager.AttachmentSeries ser =  series.get(attachmentName);
	        	if (ser == null) {
		        	try {
		            	if (lastSerNum == -1) {
		            		ser = AttachmentManager.genAttachmentSeries(study, info.getDocType());
		            		lastSerNum = ser.getNumber();
		            	} else {
		            			ser = new AttachmentManager.AttachmentSeries(AttachmentManager.genSeriesUID(), ++lastSerNum);
		            	}
		            	series.put(attachmentName, ser);
		        	} catch (Exception ex) {
			            Helper.ERRORLOG("CorrectAttachments", "Series UID or Number could not be generated");
		        		// If no series can be made, the file is skipped and stays in place;
		        		// success is not changed.
		        		continue;
		        	}
	        	}
		        // PDFs go to attachPdf and all other types to attachSC, each under SR_HOME/bin;
		        // the remaining arguments are the same for both tools.
		        if (info.getType() == AttachmentManager.TYPE.PDF) {
			        cmd.add(IMEnvBase.getEnv("SR_HOME") + "/bin/attachPdf");
			        cmd.add("+t");
			        cmd.add("ScannedPDF");
		        } else {
			        cmd.add(IMEnvBase.getEnv("SR_HOME") + "/bin/attachSC");
			        cmd.add("+d");
			        cmd.add("ScannedJPEGImage");
		        }
			    cmd.add("-s");
			    cmd.add(study);
			    cmd.add("-e");
			    cmd.add(ser.getUID());
			    cmd.add("-n");
			    cmd.add("" + ser.getNumber());
	        	if (info.getDocType() != null) {
			    	cmd.add("-t");
			    	cmd.add(info.getDocType());
	        	}
			    cmd.add(info.getAbsFileName());
	            Syslog.debugLog("CorrectAttachments", "Command: " + cmd.toString());
			    RunCommandResult res = Helper.runCommandEx(cmd.toArray(new String[0]), null);
			    // A failed run marks the job as failed, and the name is not recorded, so that
			    // attachment is not deleted at the device.
			    if (res.getExitCode() != 0) {
			    	success = false;
		            Helper.ERRORLOG("CorrectAttachments", "Command '" + cmd.toString() + "' failed. Error message: " + res.getError());
		            continue;
			    }
		        storedAttachments.add(attachmentName);
	        }        
            Syslog.debugLog("CorrectAttachments", "Remove attachments at " + device + ": " + Helper.toString(storedAttachments));
        	// remove attachments from the device where attachment were recorded
	        try {
	        	// Only the recorded names are removed. A failed delete is logged but does not
	        	// change the return code.
	        	if (local) {
	        		deleteLocalAttachments(order, storedAttachments);
	            } else {
	                // The remote call goes to the next server on the route toward the device, and
	                // the device id travels inside the call.
	                String dev = DotcomConfig.getConfig().getServerNameTowards(device);
	                if (dev == null) {
	                    throw new IMException("Route could not be detected to " + device);
	                }
	                RMISubstitute.invokeThere(RMISubstitute.createContext(getTaskdSession()), dev, new DeleteAttachmentsCall(order, device, storedAttachments));
	        	}
	        } catch (Exception e) {
	            Helper.ERRORLOG("CorrectAttachments", "Deleting attachments at " + device + " failed: " + Helper.throwable2String(e));
	        }
        } finally {
        	// Runs even on the early return. A local device has no copy to remove; a mount error
        	// here turns the result into a failure.
        	if (!local) {
        		// remove local copy
                Helper.DEBUG("CorrectAttachments", "Remove local copy");
                try {
					StudyRepositoryWrapper.removeResource(Repository.ATTACHMENT, order);
				} catch (IMMultipleMountException e) {
					Helper.defaultCatch(e);
					success = false;
				}
        	}	
        }
        return success ? 0 : 1;
    }

    /**
     * Deletes each named attachment of the order, then tries to remove the order's attachment
     * directory if it is empty. Failing to remove it is only logged, so TRUE is returned unless a
     * delete throws.
     */
    public static Boolean deleteLocalAttachments(String order, Collection<String> attachments) throws IMException {
    	for (String attName : attachments) {
            Syslog.debugLog("CorrectAttachments", "Delete attachment: " + order + "/" + attName);
            AttachmentManager.deleteGeneric("order", order, attName);
    	}
        if (!AttachmentManager.deleteEmptyGenericID("order", order, false)) {
            Helper.ERRORLOG("CorrectAttachments", "Attachment directory for order '" + order + "' cannot be deleted");
    	}
        return Boolean.TRUE;
    }

    @Override
    protected String getDisplayName(Properties args) {
        return "Correct attachments scanned for order";
    }

	@Override
	protected List<String>getResources(Properties args) {
	    // Declares the single named resource this task needs while it runs.
	    ArrayList<String> resources = new ArrayList<String>();
	    resources.add("System.NET");
	    return resources;
	}
    @Override
    protected String toPrintString(Properties args) {
    	String study = args.getProperty("study");
    	String order = args.getProperty("order");
    	String device = args.getProperty("device");
        return "Get attachments scanned for order '" + order + "' from " + device + " and re-attach to " + study;
    }
}
