/*
 * Pushes attachment files into a study on one target device by running a command under SR_HOME/bin
 * for each file. It is marked deprecated. getChildren follows the configured route toward the
 * target, and amILeaf is true only on the target itself. There doJob gives each distinct
 * attachment name a series and runs attachPdf for PDFs and attachSC for other types. It returns
 * one RESULT:OK or RESULT:ERROR line per attachment, followed by DONE.
 */
package mellevex.dotcom;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AttachmentManager;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.io.IOException;
import java.util.TreeMap;
import java.util.Vector;

@Deprecated
public class PushAttachmentsTraversal extends DotcomTraversal
{
	String m_study, m_orderid, m_targetDevice;
	/**
	 * Processed in order; entries with the same name share one series.
	 */
	Vector<AttachmentManager.AttFile> m_attachments;

	protected PushAttachmentsTraversal()
	{
		// default c'tor, to be used internally.
	}

	public PushAttachmentsTraversal(String study, String orderid, String targetDevice,
			Vector<AttachmentManager.AttFile> attachments)
	{
		m_study = study;
		m_orderid = orderid;
		m_targetDevice = targetDevice;
		m_attachments = attachments;
	}

	protected boolean amILeaf()
	{
		return DotcomConfig.selfId().equals(m_targetDevice);
	}

	@Override
	protected String doJob(Session session, boolean isLeaf, boolean isRoot)
	{
		if (!isLeaf)
		{
			// Non-leaf devices return null.
			return null;
		}

		StringBuffer result = new StringBuffer();
		TreeMap<String, AttachmentManager.AttachmentSeries> series = new TreeMap<String, AttachmentManager.AttachmentSeries>();

		/*
		 * Each attachment name gets its own series; the series numbers
		 * continue from the first generated one.
		 */
		int lastSerNum = -1;
		Vector<String> cmd = new Vector<String>();
		for (AttachmentManager.AttFile info : m_attachments)
		{
			cmd.clear();

			// Span the attachments list pushing each pdf/image one by one
			String attachmentName = info.getName();
			AttachmentManager.AttachmentSeries ser = series.get(attachmentName);
			if (ser == null)
			{
				try
				{
					// Example: names A, B, A with a generated first number N; A gets N, B gets N+1
					// with a new UID, and the second A reuses A's series.
					if (lastSerNum == -1)
					{
						// First series: new SeriesUID and SeriesNumber
						ser = AttachmentManager.genAttachmentSeries(m_study, info.getDocType());
						lastSerNum = ser.getNumber();
					}
					else
					{
						// Next SeriesNumber and a newly generated SeriesUID
						lastSerNum++;
						ser = new AttachmentManager.AttachmentSeries(AttachmentManager.genSeriesUID(), lastSerNum);
					}

					series.put(attachmentName, ser);
				}
				catch (Exception ex)
				{
					Helper.ERRORLOG("PushAttachments", "Series UID or Number could not be generated");
					result.append("RESULT:ERROR:" + attachmentName + "\n");
					// If the first generation fails, lastSerNum stays -1, so the next new name
					// tries genAttachmentSeries again.
					continue;
				}
			}

			if (info.getType() == AttachmentManager.TYPE.PDF)
			{
				cmd.add(IMEnvBase.getEnv("SR_HOME") + "/bin/attachPdf");
				cmd.add("+t");
				cmd.add("ScannedPDF");
			}
			else
			{
				cmd.add(IMEnvBase.getEnv("SR_HOME") + "/bin/attachSC");
				cmd.add("+d");
				cmd.add("ScannedJPEGImage");
			}
			cmd.add("-s");
			cmd.add(m_study);
			cmd.add("-e");
			cmd.add(ser.getUID());
			cmd.add("-n");
			cmd.add(ser.getNumber() + "");
			// The doc type is passed both when generating the first series and, if non-null, to
			// the command through -t.
			if (info.getDocType() != null)
			{
				cmd.add("-t");
				cmd.add(info.getDocType());
			}
			cmd.add(info.getAbsFileName());

			Helper.DEBUG("PushAttachments", "Command (PDF): " + cmd.toString());

			// A non-zero exit code marks only this attachment as failed; the loop goes on with the
			// next one.
			RunCommandResult runResult = Helper.runCommandEx(cmd.toArray(new String[0]), null);

			if (runResult.getExitCode() != 0)
			{
				Helper.ERRORLOG("Couldn't execute command: " + cmd.toString()
						+ ", Error message: " + runResult.getError());

				result.append("RESULT:ERROR:" + attachmentName + "\n");
				continue;
			}

			result.append("RESULT:OK:" + attachmentName + "\n");
		}

		result.append("DONE\n");

		return result.toString();
	}

	@Override
	protected String[] getChildren()
	{
		String dev = null;
		try
		{
			dev = DotcomConfig.getConfig().getServerNameTowards(m_targetDevice);
		}
		catch (IMException e)
		{
			Helper.ERRORLOG("PushAttachmentsTraversal", "Route not found toward " + m_targetDevice);
		}
		// Returns null when no route toward the target is found.
		return (dev == null) ? null : new String[]
		{ dev };
	}

	public void readParams(Session session) throws IOException
	{

	}

	protected void addParams(Session session)
	{

	}
}
