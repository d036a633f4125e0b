/*
 * Compares stored study files across a device tree. Local MD5 digests of DICOM files are collected
 * into a shared `StudyMD5sMap`, while one `ChildChecker` thread runs for each child device listed
 * in the target table. `check` starts the child threads first, collects its own digests, runs
 * getstates.sh into a per-call temp directory and sets `isLocalReady` only if that script
 * succeeds. It then polls the shared counter until it is no longer positive and writes a report
 * that merges local errors, child errors and digest errors. `checkStudiesFromTop` forwards the
 * call to the parent device when one is configured, so the check runs from the top of the tree.
 */
package com.calretro.iface.link.autotest.checkstudy;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.Counter;
import mellevex.jsputil.SynchronizedProperties;
import mellevex.meta.Meta;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.RunCommandResult;
import mellevex.util.Syslog;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class CheckStudiesInDotcom
{
	/**
	 * Because this is a compile-time false constant, `debug` never logs.
	 */
	static final boolean DEBUG = false;

	protected void debug(String msg)
	{
		if (DEBUG)
		{
			m_logger.debug(msg);
		}
	}

	static Syslog m_logger = new Syslog("checkStudies", 0, IMEnvBase.getEnv("LOG_FACILITY"));

	PrintWriter out;
	String peerDevice, user;
	List<String> studies;
	boolean isDetailed;

	/**
	 * Skips null or empty text and puts a newline between entries only when the buffer does not
	 * already end with one: "a" plus "b" gives "a\nb", and "a\n" plus "b" also gives "a\nb".
	 */
	private void addError(StringBuilder errors, String error)
	{
		if (error == null || error.length() == 0)
		{
			return;
		}
		if (errors.length() > 0)
		{
			if (errors.charAt(errors.length() - 1) != '\n')
			{
				errors.append('\n');
			}
		}
		errors.append(error);
	}

	private void generateOutput(PrintWriter out, boolean detailed, StudyMD5sMap smd5sMap, SynchronizedProperties childErrors, StringBuilder errors, String tempDir)
			throws IOException
	{
		String resultTag = "OK";
		// A missing or unreadable error.log is treated as empty; otherwise its lines are indented
		// by one space under an "error.log:" heading.
		String error = Helper.readTextFile(tempDir + "/error.log");
		if (error == null)
		{
			error = "";
		}

		if (error.length() > 0)
		{
			addError(errors, "error.log:\n " + Helper.replace(error, "\n", "\n "));
		}

		if (!childErrors.isEmpty())
		{
			Enumeration<?> keys = childErrors.keys();
			while (keys.hasMoreElements())
			{
				String key = (String) keys.nextElement();
				addError(errors, "while comparing with " + key + ":");
				String childError = childErrors.getProperty(key);
				// The trailing newline is dropped first so the prefixing below adds no empty "* "
				// line: "x\ny\n" becomes "* x\n* y".
				if (childError.endsWith("\n"))
				{
					childError = childError.substring(0, childError.length() - 1);
				}
				addError(errors, "* " + Helper.replace(childError, "\n", "\n* "));
			}
		}

		String err = smd5sMap.getErrors();
		if (err.length() > 0)
		{
			addError(errors, err);
		}

		// An error from any source (error.log, a child, the digest map or the caller's buffer)
		// turns the result to FAILED.
		if (errors.length() > 0)
		{
			resultTag = "FAILED";
		}

		// Detailed output lists the errors, the self.ls file from the temp directory and all
		// digests; the short form gives only the user, the result tag and the errors.
		if (detailed)
		{
			if (errors.length() > 0)
			{
				out.println("#ERROR:\n" + errors);
			}
			out.println("#RESULT:");
			out.println(Helper.readTextFile(tempDir + "/self.ls"));

			out.println("#MD5s:");
			out.println(smd5sMap.getOutput());
		}
		else
		{
			out.println("#USERID: " + user);
			out.println("#RESULT: " + resultTag);
			if (errors.length() > 0)
			{
				out.println("#ERROR: \n" + errors);
			}
		}
	}

	/**
	 * Get the MD5 of all files of one study in the DICOM repository
	 */
	private String generateMD5s(String study, StudyMD5sMap smd5sMap) throws IOException
	{
		File studyDicomDir;
		try
		{
			studyDicomDir = new File(StudyRepositoryWrapper.getLocation(Repository.DICOM, study));
		}
		catch (IMMultipleMountException e)
		{
			Helper.INFOLOG("Cannot generateMD5s for study: " + study + " because it's on multiple locations");
			// A study mounted in more than one location produces no digests and no error text.
			return "";
		}

		IMProperties ssr = new IMProperties();

		Meta meta = Meta.getMeta(study, false);
		if (meta.exists())
		{
			ssr.recRead(meta.getLocation() + "/storestate.rec");
		}

		// A missing meta entry or missing ProcessMode defaults to "Deleted", so those studies are
		// skipped along with deleted ones.
		if (ssr.getProperty("ProcessMode", "Deleted").equals("Deleted"))
		{
			// deleted or unknown studies are skipped
			return "";
		}

		String result = "";
		String[] cmd = new String[3];
		cmd[0] = IMEnvBase.getEnv("DICOM_HOME") + "/bin/objdiff.sh";
		cmd[1] = "-m";

		String[] objectFiles = studyDicomDir.list();
		debug("objectfiles:" + Helper.array2String(objectFiles));
		StudyMD5s smd5s = smd5sMap.getStudyMD5s(study);
		for (int i = 0; i < objectFiles.length; i++)
		{
			if (objectFiles[i].startsWith("."))
			{
				continue;
			}
			File objFile = new File(studyDicomDir, objectFiles[i]);
			if (objFile.isFile())
			{
				cmd[2] = objFile.getAbsolutePath();
				// Each run gets an environment holding only HOME.
				String[] env = new String[1];
				env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
				RunCommandResult rcr = Helper.runCommandEx(cmd, env);
				if (rcr.getExitCode() != 0)
				{
					// Each failure is prefixed with "\n " and the first character is cut off at
					// the end, so two failures give " objdiff.sh failed for file A\n objdiff.sh
					// failed for file B".
					result += "\n objdiff.sh failed for file " + cmd[2];
					debug("objdiff.sh failed for file " + cmd[2]);
				}
				else
				{
					String md5 = rcr.getOutput().trim();
					debug("md5 of " + cmd[2] + " is " + md5);
					// Digests are keyed by file name and recorded with this server's SERVERNAME.
					smd5s.setProperty(objFile.getName(), md5, IMEnvBase.getEnv("SERVERNAME"));
				}
			}
		}
		if (result.length() > 0)
		{
			result = result.substring(1);
		}
		return result;
	}

	public static String checkStudiesMain(String device, String user, List<String> studies, Boolean detailed) throws IOException
	{
		// Detailed reports include the getstates listing and all digests; otherwise only a result
		// summary is written.
		return new CheckStudiesInDotcom(device, user, studies, detailed).check();
	}

	public static String checkStudiesFromTop(RMIContext context, String user, List<String> studies, Boolean detailed) throws IMException, ClassNotFoundException,
			SQLException, IOException, RMIException
	{
		String parent = DotcomConfig.selfParent();
		if (parent != null)
		{
			// With a parent configured, the same arguments are passed upward and the parent's
			// result is returned unchanged.
			return (String) RMISubstitute.redirectCall(context, parent, new Object[] { user, studies, detailed });
		}
		else
		{
			return checkStudiesMain(context.getPeer(), user, studies, detailed);
		}
	}

	CheckStudiesInDotcom(String peerDevice, String user, List<String> studies, boolean isDetailed)
	{
		this.peerDevice = peerDevice;
		this.user = user;
		this.studies = studies;
		this.isDetailed = isDetailed;
		out = new PrintWriter(new StringWriter());
	}

	String check() throws IOException
	{

		SynchronizedProperties childErrors = new SynchronizedProperties();
		Counter counter = new Counter();
		StudyMD5sMap smd5sMap = new StudyMD5sMap();
		// The counter suffix gives each call its own temp directory for getstates.sh output,
		// error.log and self.ls.
		String tempDir = IMEnvBase.getEnv("TMP") + "/getstates." + Helper.getCounter();
		AtomicBoolean isLocalReady = new AtomicBoolean(false);
		StringBuilder errors = new StringBuilder();
		Map<String, Thread> childCheckers = new HashMap<String, Thread>();

		try
		{
			try (SmartPreparedStatement sps = EPDBConnector.getCachedSps("select ID from " + IMEnvBase.getEnv("TARGETTBL") + " where TYPE='C'");
					ResultSet rs = sps.executeQuery();)
			{
				while (rs.next())
				{
					String childID = rs.getString("ID");
					debug("starting task for child " + childID);
					// Every thread shares the counter, the error store, the digest map, the ready
					// flag and the temp directory with this call.
					Thread t = new Thread(new ChildChecker(childID, studies, user, counter, childErrors, smd5sMap, isLocalReady, tempDir));
					childCheckers.put(childID, t);
					t.start();
				}
			}

			/*
			 * Get own states
			 */

			debug("counting local MD5s");

			// Local digests are computed while the child threads are already running.
			for (String study : studies)
			{
				addError(errors, generateMD5s(study, smd5sMap));
			}

			debug("calling getstates.sh");
			// The capacity covers up to five fixed arguments: the script, -o, the directory, -h
			// and the peer.
			Vector<String> cmd = new Vector<String>(studies.size() + 5);
			cmd.add(IMEnvBase.getEnv("TOOLS_HOME") + "/getstates.sh");
			cmd.add("-o");
			cmd.add(tempDir);
			// The -h pair is passed only when a peer device is known.
			if (null != peerDevice)
			{
				cmd.add("-h");
				cmd.add(peerDevice);
			}
			for (String study : studies)
			{
				cmd.add(study);
			}

			RunCommandResult rcr = Helper.runCommandEx(cmd.toArray(new String[cmd.size()]), null);

			if (rcr.getExitCode() != 0)
			{
				addError(errors, "getstates.sh failed: " + rcr.getError());

				// If the script fails, the report is written at once and the method returns
				// without setting `isLocalReady` or waiting for the child threads.
				generateOutput(out, isDetailed, smd5sMap, childErrors, errors, tempDir);
				return out.toString();
			}

			debug("setting isLocalReady");

			isLocalReady.set(true);

			// Polls every 100 ms until the counter is zero or below.
			while (counter.getValue() > 0)
			{
				Thread.sleep(100);
				debug("counter.getValue=" + counter.getValue());
			}
		}
		catch (SQLException | InterruptedException se)
		{
			// A database or interruption failure adds this message, and the report is still
			// written below.
			addError(errors, "Database failed during querying of children!");
		}

		debug("generating final output");
		generateOutput(out, isDetailed, smd5sMap, childErrors, errors, tempDir);
		return out.toString();
	}
}
