/*
 * Drives the steps of copying a study's objects between hubs and reports each step's outcome as an
 * HTML message box. Each step method returns null on success or a MessageBox describing the
 * failure, so a caller can run the steps in order, stop at the first non-null result and pass it
 * to checkResult. getObjectsFrom downloads a tar archive from the source hub. putObjectsTo sends
 * objects to the target hub on a background thread and polls rmiCheckPutStatus, which is relayed
 * hub by hub until the target's done marker appears. setOwnerTo and obsoleteStudy run traversals,
 * and requests for a hub that is not a direct neighbour go to the next hop with the end device
 * added as cEndDevice.
 */
package mellevex.dotcom.multihub;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;

import mellevex.dotcom.Dotcom;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.ObsoleteStudyTraversal;
import mellevex.dotcom.SetOwnerTraversal;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Button;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.MessageBox;
import mellevex.util.MultipartRequest;
import mellevex.util.RunCommandResult;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.Format;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * Copy objects across multihubs.
 * 
 */
public class CorrectionTool {
	
	/**
	 * Put progress as reported by rmiCheckPutStatus; the poll in putObjectsTo keeps going only
	 * while the value is IN_PROGRESS.
	 */
	enum Status {
		IN_PROGRESS, COMPLETED, ERROR
	}
	
	/**
	 * Runs the multipart upload to putObjects.jsp off the calling thread, so putObjectsTo can poll
	 * for completion while the upload is still in flight. Exceptions from the upload are not
	 * passed back from this thread, so the outcome is learned only through the status poll.
	 */
	static class PutObjectsThread extends Thread {
		
		String m_device;
		
		MultipartRequest m_request;
		
		PutObjectsThread(String device, MultipartRequest request) {
			m_device = device;
			m_request = request;
		}
		
		public void run() {
			try {
				Dotcom.getMultipartHttpPage(m_device, "/dotcom/putObjects.jsp", m_request, null, null);
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Takes a writer and a script but only issues a deprecation warning; nextStep and checkResult
	 * pass their script snippets through it.
	 */
	public static void printJS(PrintWriter out , String jscript) throws IOException {
		Helper.deprecationWarning();
	}
	public static void nextStep(PrintWriter out , String cellId) throws IOException {
		printJS(out , "changeStyleColor('"+cellId+"', 'black');");
	}
	/**
	 * Returns true when the step produced no message box. Otherwise it adds a back button pointing
	 * at backURL, prints the box and closes the CENTER, BODY and HTML elements, so the caller
	 * should stop writing the page once this returns false.
	 */
	public static boolean checkResult(PrintWriter out , MessageBox mb , String backURL , String cellId) throws IOException {
		if (mb == null) {
			printJS(out, "writeTD('"+cellId+"','<span class=FontOK>OK</span>');");
			return true;
		}
		printJS(out, "writeTD('"+cellId+"','<font color=red>FAILED</font>');");
		mb.addButton(new Button(backURL, "BUTTON_BACK", "BUTTON_BACK_TITLE"));
		mb.print(out);
		out.println("</CENTER></BODY></HTML>");
		return false;
	}
	
	/**
	 * Tries to take the study lock in break mode for the session, and a true result returns null.
	 * A thrown error yields a generic lock-error box. A false result yields a box that lists the
	 * DEVICE property of each entry left in vLock, one per line.
	 */
	public static MessageBox systemLock(StudyComparator sc, Session session) {
		Vector<Properties> vLock = new Vector<Properties>();
		String lockErrorTitle = LocalizedMessage.getSimpleMessage("CORRECTION_TOOL_LOCK_ERROR_TITLE");
		try {
			if (sc.lock("Break", session.getSessionId(), true, session, vLock))
				return null;
		} catch (Throwable elockSubStudy) {
			MessageBox mb = new MessageBox(lockErrorTitle, "60%");
			mb.setMessage("<H2><BR>"+LocalizedMessage.getSimpleMessage("CORRECTION_TOOL_LOCK_ERROR_MSG")+"<BR><BR></H2>");
			return mb;
		}
		
		StringBuffer msg = new StringBuffer();
		msg.append("<H2>");
		Iterator<Properties> iter = vLock.iterator();
		while ( iter.hasNext() ) {
			Properties prpLock = iter.next();
			String device = prpLock.getProperty("DEVICE");
			msg.append("<BR>"+LocalizedMessage.getCompoundMessage("CORRECTION_TOOL_LOCK_ERROR_DEVICE" , new Format[]{null} , new Object[]{device} , false)+"<P>\n");
		}
		msg.append("</H2>");
		MessageBox mb = new MessageBox(lockErrorTitle, "60%");
		mb.setMessage(msg.toString());
		return mb;
	}
	
	/**
	 * Puts parameters into a POST message and sends to the
	 * getObjects.jsp to get the study objects.
	 *
	 * @param device The target device from which the objects are copied from.
	 *
	 */
	public static MessageBox getObjectsFrom(File dataFile, String study, String session, String device,
			boolean addImages, boolean addReports, Set<ObjectData> except, String user, String target) {
		// Builds a URL-encoded form body. For example, study 1.2, session s and reports only gives
		// cStudy=1.2&cSession=s&cShortcuts=true&cReport=true.
		String cStudy = Helper.URLEncodeUTF8(study);
		String cSession = Helper.URLEncodeUTF8(session);
		StringBuffer postData = new StringBuffer();
		postData.append("cStudy=").append(cStudy).append("&cSession=").append(cSession).append("&cShortcuts=true");
		if (addReports)
			postData.append("&cReport=true");
		if (addImages) {
			postData.append("&cImages=true");
			// Each excluded object name becomes its own cExcept parameter, and exclusions are sent
			// only when images are requested.
			if (except != null) {
				Iterator<ObjectData> iterObjs = except.iterator();
				while (iterObjs.hasNext()) {
					String obj = iterObjs.next().getName();
					postData.append("&cExcept=").append(Helper.URLEncodeUTF8(obj));
				}
			}
		}
		if (user != null) {
			postData.append("&cUser=").append(Helper.URLEncodeUTF8(user));
		}
		if (target != null) {
			postData.append("&cTarget=").append(Helper.URLEncodeUTF8(target));
		}
		try {
			Helper.DEBUG("CorrectionTool.getObjects runs, device: " + device);
			String neighbourDevice = DotcomConfig.getConfig().getServerNameTowards(device);
			Helper.DEBUG("CorrectionTool.getObjects runs, neighbourDevice: " + neighbourDevice);
			// When the next hop differs from the requested device, the request is relayed through
			// an intermediate hub, so the final destination travels along as cEndDevice.
			if (device.equals(neighbourDevice) == false) { // running through a
															// taskHub; save
															// original target
															// device first
				postData.append("&cEndDevice=").append(Helper.URLEncodeUTF8(device));
			}
			// The response body is written into dataFile, which the checks below then validate.
			Dotcom.getHttpPage(dataFile, neighbourDevice, "/dotcom/getObjects.jsp", postData.toString(), null, null);
			
			if (dataFile.exists() == false) {
				Helper.DEBUG("CorrectionTool.getObjects, data file not exists: " + dataFile);
				throw new IMException("Objects file does not exist");
			}
			// An empty download counts as success with nothing to copy.
			if (dataFile.length() == 0) {
				Helper.DEBUG("CorrectionTool.getObjects, data file is empty: " + dataFile);
				return null;
			}
			RunCommandResult res;
			// Listing the archive with tar tzf checks that it reads as a gzip-compressed tar; a
			// nonzero exit code becomes a failure.
			String cmd[] = new String[] {"tar", "tzf", dataFile.getAbsolutePath()};
			res = Helper.runCommandEx(cmd, null);
			if(res.getExitCode() != 0) {
				Helper.DEBUG("CorrectionTool.getObjects, data file is not a valid tar file: " + dataFile);
				throw new IMException(dataFile.getAbsolutePath()+" is not a valid tar file");
			}
			Helper.DEBUG("CorrectionTool.getObjects, data file is OK: " + dataFile);
			return null;
		} catch (Throwable th) {
			MessageBox mb = new MessageBox(LocalizedMessage.getSimpleMessage("CORRECTION_TOOL_GET_OBJECTS_ERROR_TITLE"), "60%");
			StringBuffer msg = new StringBuffer(512);
			msg.append("<H2><BR>");
			msg.append(LocalizedMessage.getCompoundMessage("CORRECTION_TOOL_GET_OBJECTS_ERROR_MSG", new Format[] {null}, new Object[] {device}, false));
			msg.append("<BR><BR></H2>\n<!-- \n");
			msg.append(Helper.throwable2String(th)).append("\n-->\n");
			mb.setMessage(msg.toString());
			return mb;
		}
	}
	
	/***
	 * Run SetOwnerTraversal on the device.
	 * 
	 * @param session session, for traversal
	 * @param device device to become the owner
	 * @param study syui of the study
	 * @return null on success or a message box to report the error.
	 */
	public static MessageBox setOwnerTo(Session session, String device, String study) {
		// A traversal error of any kind becomes a message box naming the device that was to become
		// the owner.
		try {
			SetOwnerTraversal tr = new SetOwnerTraversal(study, device);
			tr.doAndCall(session);
		} catch (Throwable th) {
			MessageBox mb = new MessageBox(LocalizedMessage.getSimpleMessage("CORRECTION_TOOL_SET_OWNER_ERROR_TITLE"), "60%");
			StringBuffer msg = new StringBuffer(512);
			msg.append("<H2><BR>");
			msg.append(LocalizedMessage.getCompoundMessage("CORRECTION_TOOL_SET_OWNER_ERROR_MSG", new Format[] {null}, new Object[] {device}, false));
			msg.append("<BR><BR></H2>\n<!-- \n");
			msg.append(Helper.throwable2String(th)).append("\n-->\n");
			mb.setMessage(msg.toString());
			return mb;
		}
		return null;
	}
	
	/***
	 * Put object parameters into a POST message and send to the target hub
	 * running putObjects.jsp.
	 *
	 * @param device The target device to which the objects are copied.
	 * @param mr The input object data in MultipartRequest form.
	 *
	 */
	public static MessageBox putObjectsTo(Session session, String device, MultipartRequest mr) {
		StringBuffer debugMsg = new StringBuffer();
		try {
			// Same relay rule as in getObjectsFrom, except that cEndDevice is added to the
			// multipart request instead of to a query string.
			String neighbourDevice = DotcomConfig.getConfig().getServerNameTowards(device);
			if (device.equals(neighbourDevice) == false) { // running through a
															// taskHub; save
															// original target
															// device first
				mr.addParam("cEndDevice", device, 0);
			}
			// The upload goes to the next hop, not directly to device.
			PutObjectsThread putter = new PutObjectsThread(neighbourDevice, mr);
			putter.start();
			
			// Poll the target hub until the put has finished
			int keepAlive = 60000;
			Status status = Status.IN_PROGRESS;
			// Every 200 ms the next hop is asked over RMI for this session's put status at the end
			// device. The loop ends only on COMPLETED, on ERROR or when the call throws.
			do {
				if (keepAlive <= 0)
					keepAlive = 60000;
				Thread.sleep(200);
				keepAlive -= 200;

				status = (Status) RMISubstitute.invokeThere(null, neighbourDevice, CorrectionTool.class, "rmiCheckPutStatus",
						new Object[] { device, session.getSessionId() });
			} while (status == Status.IN_PROGRESS);
			
			// ERROR is raised as an exception so that it shares the catch path and message box
			// with every other failure.
			if (status == Status.ERROR) {
				throw new IMException("Result failed");
			}
		} catch (Throwable th) {
			MessageBox mb = new MessageBox(LocalizedMessage.getSimpleMessage("CORRECTION_TOOL_PUT_OBJECTS_ERROR_TITLE"), "60%");
			StringBuffer msg = new StringBuffer(512);
			msg.append("<H2><BR>");
			msg.append(LocalizedMessage.getCompoundMessage("CORRECTION_TOOL_PUT_OBJECTS_ERROR_MSG", new Format[] {null}, new Object[] {device},
					false));
			msg.append("<BR><BR></H2>");
			msg.append(debugMsg);
			mb.setMessage(msg.toString());
			return mb;
		}
		return null;
	}
	
	/**
	 * Answers the put status of a session at targetHub. On any other hub it forwards the same call
	 * to the next hop toward targetHub, so a query from putObjectsTo travels hub by hub until it
	 * reaches the target.
	 */
	public static Status rmiCheckPutStatus(RMIContext context, String targetHub, String sessionID) throws IMException, ClassNotFoundException,
			SQLException, IOException, RMIException {
		if (targetHub.equals(DotcomConfig.selfId()) == false) { // not at target hub
			String neighbourDevice = DotcomConfig.getConfig().getServerNameTowards(targetHub);
			return (Status) RMISubstitute.invokeThere(null, neighbourDevice, CorrectionTool.class, "rmiCheckPutStatus", new Object[] { targetHub, sessionID });
		}
		// At the target, state is read from TMP/chmput.<sessionID>/done. A missing file means the
		// put is still in progress. Content that trims to DONE, such as DONE followed by a
		// newline, means completed, and any other content means error.
		File sessionDir = new File(IMEnvBase.getEnv("TMP") + "/chmput." + sessionID);
		File doneFile = new File(sessionDir, "done");
		if (doneFile.exists() == false)
			return Status.IN_PROGRESS;
		
		String doneFileContent = Helper.readTextFile(doneFile.getAbsolutePath()).trim();
		if ("DONE".equals(doneFileContent))
			return Status.COMPLETED;
		return Status.ERROR;
	}
	
	
	/***
	 * Run ObsoleteStudyTraversal for the study.
	 * 
	 * @param session session, for traversal
	 * @param study syui to obsolete
	 * @param sessionId session id
	 * @param keepHubs hubs not to make obsolete
	 * @return null on success or a message box to report the error.
	 */
	public static MessageBox obsoleteStudy(Session session, String study, String sessionId, Set<String> keepHubs, String user, String target) {
		// Declared outside the try so the raw traversal result can be shown in the error box; if
		// the traversal throws before returning, the box shows null.
		String obsRes = null;
		try {
			ObsoleteStudyTraversal tr = new ObsoleteStudyTraversal(study, sessionId, user, target, keepHubs);
			obsRes = tr.doAndCall(session);
			// A null result, or one containing #RESULT: ERROR, counts as a failure.
			if (obsRes == null || obsRes.indexOf("#RESULT: ERROR") != -1)
				throw new IMException("Result failed");
		} catch (Throwable th) {
			Helper.ERRORLOG("obsoleteStudy exception:" + Helper.throwable2String(th));
			MessageBox mb = new MessageBox(LocalizedMessage.getSimpleMessage("CORRECTION_TOOL_OBSOLETE_ERROR_TITLE"), "60%");
			StringBuffer msg = new StringBuffer(512);
			msg.append("<H2><BR>");
			msg.append(LocalizedMessage.getSimpleMessage("CORRECTION_TOOL_OBSOLETE_ERROR_MSG"));
			msg.append("<BR><BR></H2>\n<!-- \n").append(obsRes).append("\n-->\n");
			mb.setMessage(msg.toString());
			return mb;
		}
		return null;
	}
}
