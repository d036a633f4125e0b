/*
 * Runs as a task script that turns the scanned attachments stored for an order into DICOM objects
 * attached to a study, then removes the originals that were converted. parseArguments stores the
 * study, order and device given by the -s, -o and -d options, and runCommand reads them back. When
 * the device is not this node, runCommand first fetches the order's attachment repository from
 * that device. It then runs an external converter for each attachment file and deletes only the
 * attachments whose command exited with 0, either locally or through a remote
 * DeleteAttachmentsCall.
 */
package mellevex.dcprocessing;

import com.calretro.rmisubstitute.RmiFileTransfer;
import com.calretro.rmisubstitute.call.singlestudy.DeleteAttachmentsCall;
import com.calretro.rmisubstitute.param.FileResource;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AttachmentManager;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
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

public class CorrectAttachments extends IMScript implements Serializable
{
	private static final long serialVersionUID = 7524322122240536760L;

	@Override
	protected boolean parseArguments(String[] argv, Properties prpArgs) 
	{
		if (argv == null)
			return false;
		
		boolean bReturn = true;
		
		try
		{
			// Each of the three options takes an argument. An unknown option or a parser error
			// makes the result false, but values already stored in prpArgs stay set.
			GetOpt go = new GetOpt(argv, "s:o:d:");
			String opt = null;
			while ( null != (opt = go.getNextOption()) )
			{
				if ("s".equals(opt))
					prpArgs.setProperty("study", go.getArgument());
				else if ("o".equals(opt))
					prpArgs.setProperty("order", go.getArgument());
				else if ("d".equals(opt))
					prpArgs.setProperty("device", go.getArgument());
				else
					bReturn = false;
			}
			
			if (0 != go.getError())
				bReturn = false;
		}
		catch (Throwable th)
		{
			bReturn = false;
		}
		
		return bReturn;
	}

	@Override
	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) 
	{
		String study = prpArgs.getProperty("study");
		String order = prpArgs.getProperty("order");
		String device = prpArgs.getProperty("device");
		
		Syslog.debugLog("CorrectAttachments", "Study: " + study + "; Order: " + order + "; Device: " + device);
		
		// The missing arguments are checked in this order, and each has its own code: -1 for
		// study, -2 for order, -3 for device.
		if (study == null)
		{
			Helper.ERRORLOG("CorrectAttachments", "Missing argument: Study Instance UID");
			return -1;
		}
		
		if (order == null)
		{
			Helper.ERRORLOG("CorrectAttachments", "Missing argument: order identifier");
			return -2;
		}
		
		if (device == null)
		{
			Helper.ERRORLOG("CorrectAttachments", "Missing argument: attachment storage device");
			return -3;
		}
		
		
		// This flag decides both whether the repository is fetched here and whether the finally
		// block later removes the fetched copy.
		boolean local = DotcomConfig.selfId().equals(device);
		
		// Attachments dir
		if (!local)
		{
			try
			{
				Syslog.debugLog("CorrectAttachments", "Fetch attachments from " + device);
				
				FileResource.RepositoryFileResource repoRes = 
					new FileResource.RepositoryFileResource(Repository.ATTACHMENT.getEnvName(), order);
				repoRes.setSourceDeviceResolver(new FileResource.DeviceIdResolver(device));
				
				// If the repository is not found on the device, the order has nothing to correct,
				// so the task returns 0 without converting anything.
				RmiFileTransfer.fetchResource(repoRes, (boolean)true);
			}
			catch (FileNotFoundException ex)
			{
				// nothing else to do
				return 0;
			}
			catch (Throwable th)
			{
				Helper.ERRORLOG("CorrectAttachments", "Fetching attachments failed: " + Helper.throwable2String(th));
				return 1;
			}
		}
		else
			Syslog.debugLog("CorrectAttachments", "Local order");
		
		
		boolean			success = true;

		
		try
		{
			Vector<AttachmentManager.AttFile> attachments = 
				AttachmentManager.toAttachmentFileList(AttachmentManager.listGenericAttachments(order, true));
			if (attachments == null)
			{
				Syslog.debugLog("CorrectAttachments", "No attachments for the order - do nothing");
				return 0;
			}
			
			TreeMap<String, AttachmentManager.AttachmentSeries> series = new TreeMap<String, AttachmentManager.AttachmentSeries>();
			
			// -1 marks that no series exists yet. The first new attachment name gets a series from
			// genAttachmentSeries, and later names are numbered on from it: if the first is 3, the
			// next two names get 4 and 5. Files that share a name, such as frames, reuse the same
			// series through the map.
			int lastSerNum = -1;
			Set<String> storedAttachments = new HashSet<String>();
			Vector<String> cmd = new Vector<String>(16);
			
			for (AttachmentManager.AttFile info: attachments)
			{
				cmd.clear();
				
				String attachmentName = info.getName();
				
				Syslog.debugLog("CorrectAttachments", "DICOMize attachment: " 
						+ attachmentName + " [" + info.getFrameNum() + "/" + info.getFrameName() + "] " + info.getType());
				
				AttachmentManager.AttachmentSeries ser = series.get(attachmentName);
				if (ser == null)
				{
					// Generate unique series UID and number
					try
					{
						if (lastSerNum == -1)
						{
							ser = AttachmentManager.genAttachmentSeries(study, info.getDocType());
							lastSerNum = ser.getNumber();
						}
						else
						{
							++lastSerNum;
							ser = new AttachmentManager.AttachmentSeries(AttachmentManager.genSeriesUID(), lastSerNum);
						}
						
						series.put(attachmentName, ser);
					}
					catch (Exception ex)
					{
						Helper.ERRORLOG("CorrectAttachments", "Series UID or Number could not be generated");
						// If no series can be made, this file is skipped without converting it,
						// and success is not cleared.
						continue;
					}
				}
				
				// Generate DICOM object
	
				if (info.getType() == AttachmentManager.TYPE.PDF) 
				{
					cmd.add(IMEnvBase.getEnv("SR_HOME") + "/bin/attachPdf");
					cmd.add("+t");
					cmd.add("ScannedPDF");
				}
				else // Assume JPEG type 
				{
					cmd.add(IMEnvBase.getEnv("SR_HOME") + "/bin/attachSC");
					cmd.add("+d");
					cmd.add("ScannedJPEGImage");
				}
	
				cmd.add("-s"); cmd.add(study);
				cmd.add("-e"); cmd.add(ser.getUID());
				cmd.add("-n"); cmd.add(ser.getNumber() + "");
				if (info.getDocType() != null)
				{
					cmd.add("-t"); cmd.add(info.getDocType());
				}
				cmd.add(info.getAbsFileName());
				Syslog.debugLog("CorrectAttachments", "Command: " + cmd.toString());
				
				// A non-zero exit marks the whole task as failed but does not stop the loop. The
				// name is then left out of storedAttachments, so that attachment is not deleted.
				RunCommandResult runResult = Helper.runCommandEx(cmd.toArray(new String[0]), null);
				if (runResult.getExitCode() != 0)
				{
					success = false;
					Helper.ERRORLOG("CorrectAttachments", 
							"Command '" + cmd.toString() + "' failed. " + 
							"Error message: " + runResult.getError());
				}
				else
					storedAttachments.add(attachmentName);
			}
			
			Syslog.debugLog("CorrectAttachments", "Remove attachments at "
					+ device + ": " + Helper.toString(storedAttachments));
			
			try
			{
				if (DotcomConfig.selfId().equals(device))
				{
					deleteLocalAttachments(order, storedAttachments);
				}
				else
				{
					// A remote device is reached through the server name routed towards it. If
					// there is no route, an IMException is thrown, caught below and logged, and
					// success stays unchanged.
					String dev = DotcomConfig.getConfig().getServerNameTowards(device);
					if (dev == null)
					{
						throw new IMException("Route could not be detected to " + device);
					}
					
					RMISubstitute.invokeThere(
							RMISubstitute.createContext(getTaskdSession()), dev, new DeleteAttachmentsCall(order, device, storedAttachments));
				}
			}
			catch (Exception e)
			{
				Helper.ERRORLOG("CorrectAttachments", "Deleting attachments at " + device + " failed: "
						+ Helper.throwable2String(e));
			}
		}
		finally
		{ 
			// The finally block removes the fetched repository copy even when conversion or
			// deletion threw.
			if (!local)
			{
				// Remove repository entry if fetched
				Helper.DEBUG("CorrectAttachments", "Remove local copy");
				RepositoryHandler.removeResource(Repository.ATTACHMENT, order);
			}
		}
		
		// The task returns 0 only if every converter command that ran exited with 0, and 1
		// otherwise.
		return success ? 0 : 1;
	}
	
	/**
	 * Deletes each named attachment of the order, then tries to remove the order's attachment
	 * directory if it is now empty. A failure to remove the directory is only logged, so the
	 * method returns true unless a deletion throws.
	 */
	public static Boolean deleteLocalAttachments(final String order, final Collection<String> attachments) throws IMException
	{
		for (String attName: attachments)
		{
			Syslog.debugLog("CorrectAttachments", "Delete attachment: " + order + "/" + attName);
			AttachmentManager.deleteGeneric("order", order, attName);
		}
		
		if (!AttachmentManager.deleteEmptyGenericID("order", order, false))
			Helper.ERRORLOG("CorrectAttachments", "Attachment directory for order '" + order + "' cannot be deleted");
			
		return (Boolean)true;
	}
	
	@Override
	protected String getDisplayName(Properties args) 
	{
		return "Correct attachments scanned for order";
	}
	
	@Override
	protected List<String> getResources(Properties args)
	{
		ArrayList<String> resources = new ArrayList<String>();
		
		resources.add("System.NET");
		
		return resources;
	}
	
	@Override
	protected String toPrintString(Properties args)
	{
		String study = args.getProperty("study");
		String order = args.getProperty("order");
		String device = args.getProperty("device");
		
		return "Get attachments scanned for order '" + order + "' from " + device + " and re-attach to " + study;
	}
}
