package mellevex.dcprocessing;

import mellevex.dotcom.PushAttachmentsTraversal;
import mellevex.exception.IMException;
import mellevex.jsputil.AttachmentManager;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.Syslog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Pushes the attachments scanned to an order to the specified device.
 * The result is evaluated, and each successfully pushed attachment is deleted from the order.
 */
@Deprecated
public class PushAttachments extends IMScript
{
	@Override
	protected boolean parseArguments(String[] argv, Properties prpArgs)
	{
		if ( argv == null )
			return false;

		boolean bReturn = true;

		try
		{
			GetOpt go = new GetOpt(argv, "s:o:d:");

			String opt = null;
			while ( null != (opt = go.getNextOption()))
			{
				if ("s".equals(opt))
				{
					prpArgs.setProperty("study", go.getArgument());
				}
				else if ("o".equals(opt))
				{
					prpArgs.setProperty("order", go.getArgument());
				}
				else if ("d".equals(opt))
				{
					prpArgs.setProperty("device", go.getArgument());
				}
				else
				{
					bReturn = false;
				}
			}

			// Unknown options or GetOpt errors reject the arguments. Missing -s, -o or -d options
			// are not checked here.
			if ( 0 != go.getError())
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

	@Override
	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context)
	{
		// Step 0: Get basic data from the script arguments
		String study = prpArgs.getProperty("study");
		String order = prpArgs.getProperty("order");
		String device = prpArgs.getProperty("device");

		//Get the list of the attachments for the order
		Vector<AttachmentManager.AttFile> attachments = AttachmentManager.toAttachmentFileList(AttachmentManager.listGenericAttachments(order, true));

		Syslog.debugLog("PushAttachments", "Study: " + study + "; Order: " + order + "; Device: " + device);
		// A null list means there are no attachments. The script succeeds without touching the
		// device or the order directory.
		if (attachments == null) {
			Syslog.debugLog("PushAttachments", "No attachments for the order - do nothing");
			return 0;
		}

		PushAttachmentsTraversal pa = new PushAttachmentsTraversal(study, order, device, attachments);
		String result = null;

		try
		{
			result = pa.doAndCall(null);
			if (result == null)
			{
				Helper.ERRORLOG("PushAttachments", "PushAttachmentsTraversal returned null");
				return 1;
			}
		}
		catch (Exception e)
		{
			Helper.ERRORLOG("PushAttachments", "Exception: " + Helper.throwable2String(e));
			return 1;
		}

		/*
		 * The expected result format is one line per attachment:
		 * RESULT:$code:$attachment_file_name
		 * where code = OK on success; a line DONE ends the result.
		 * The exit code is the number of invalid or failed lines.
		 */

		int exitCode = 0;
		// Now parse the result
		try {
			Syslog.debugLog("PushAttachments", "Result : [" + result + "]");
			BufferedReader br = new BufferedReader( new StringReader(result) );
			String line = null;

			while ( null != (line=br.readLine())) {
				Syslog.debugLog("PushAttachments", "Result line: '" + line + "'");
				if ( line.trim().equals("")) {
					Syslog.debugLog("PushAttachments", "Skipping empty line");
					continue;
				}
				else if ( "DONE".equals(line)) {
					break;
				}
				else if ( !line.startsWith("RESULT:")) {
					Helper.ERRORLOG("PushAttachments", "Invalid result line: '" + line + "'");
					exitCode++;
					continue;
				}
				
				try {
					// The tokenizer splits on every ':', so an attachment name that contains a
					// colon is cut at its first colon. A line with fewer than three fields lands
					// in the NoSuchElementException handler.
					StringTokenizer st = new StringTokenizer(line, ":");
					// remove the RESULT prefix
					st.nextToken();						
					String code = st.nextToken();
					String attName = st.nextToken();
							
					if ( "OK".equals(code)) {

						// Delete the attachment if it was pushed
						try {
							Syslog.debugLog("PushAttachments", "Delete attachment: " + order + "/" + attName);
							// A failed delete is only logged and does not count toward the exit
							// code. The push itself succeeded.
							AttachmentManager.deleteGeneric( "order", order, attName );
						}
						catch ( IMException e ) {
							Helper.ERRORLOG("PushAttachments", "Attachment '" + attName + "' cannot be deleted from order '" + order + "'"  );
						}
					}
					else {
						Helper.ERRORLOG("PushAttachments", "Pushing '" + attName  + "' to '" +  study + "' failed");
						exitCode++;
					}
				}
				catch ( NoSuchElementException nseEx ) {
					Helper.ERRORLOG("PushAttachments", "Invalid result line: '" + line + "'");
					exitCode++;
				}
			}
			br.close();

			// delete the order attachment directory if it's empty
			if ( !AttachmentManager.deleteEmptyGenericID( "order", order, false ) ) {
				Helper.ERRORLOG("PushAttachments", "Attachment directory for order '" + order + "' cannot be deleted");
			}
		}
		catch (IOException e) {
			Helper.ERRORLOG("PushAttachments", "Exception: " + Helper.throwable2String(e));
			return 1;
		}

		// Return the number of the failed items or 0 if all is well
		return exitCode;
	}

	@Override
	protected String getDisplayName(Properties args)
	{
		return "Move attachments from order to study";
	}

	@Override
	protected List<String> getResources(Properties args)
	{
		ArrayList<String> resources = new ArrayList<>();
		resources.add("System.NET");
		return resources;
	}

	@Override
	protected String toPrintString(Properties args)
	{
		String study = args.getProperty("study");
		String order = args.getProperty("order");
		String device = args.getProperty("device");

		return "Push attachments scanned for order '" + order + "' to " + device + " and re-attach to " + study;
	}
}
