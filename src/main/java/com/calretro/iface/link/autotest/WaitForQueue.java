/*
 * Servlet link that starts a WAIT_FOR_QUEUE task once and reports its progress through three
 * marker files in TMP. The first call writes the run file, queues waitForQueueTask.sh and answers
 * WAIT. Later calls answer WAIT while only the run file exists, and OK or FAILED once the end or
 * error file exists. In those two cases all three files are removed, so the next call starts a new
 * task. Only callers with the Admin right get past initAutotestLink.
 */
package com.calretro.iface.link.autotest;

import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.imsession.IMEnvBase;
import mellevex.util.CreateTaskFile;
import mellevex.util.Helper;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WaitForQueue extends AutoTestLink {
	static String runFile = IMEnvBase.getEnv("TMP") + "/waitForTaksQueue.run";
	static String errFile = IMEnvBase.getEnv("TMP") + "/waitForTaksQueue.err";
	static String endFile = IMEnvBase.getEnv("TMP") + "/waitForTaksQueue.end";

	static void removeFile(String fname)
	{
		File f = new File(fname);
		if (f.exists())
			f.delete();
	}
	static void removeFiles()
	{
		removeFile(runFile);
		removeFile(errFile);
		removeFile(endFile);
	}

	@Override
    protected void initAutotestLink(HttpServletRequest request,HttpServletResponse response) throws SessionException, IOException, InsufficientRightsException {
    	super.initAutotestLink(request,response);
        if (!session.getRights().hasRight(PacsRight.Admin)) {throw new InsufficientRightsException();}
    }

    @Override
	public void process() throws Exception
	{
		// cMaxRetry becomes the -R retry count of the task; a missing value defaults to 10.
		String parRetry = request.getParameter("cMaxRetry");
		if (parRetry == null)
			parRetry = "10";
		else if (!parRetry.matches("\\d+"))
			parRetry = "10"; // only a plain number may reach the shell command
		
		// The end file is checked before the error file, so if both exist the answer is OK.
		if (new File(endFile).exists())
		{
			removeFiles();
			out.print("OK");
			return;
		}
		if (new File(errFile).exists())
		{
			removeFiles();
			out.print("FAILED");
			return;
		}
		if (new File(runFile).exists())
		{
			out.print("WAIT");
			return;
		}
		Helper.writeTextFile(runFile, "Running");
		
		
		String taskCmd =
				IMEnvBase.getEnv("TOOLS_HOME")+"/waitForQueueTask.sh"
				+" -o touch"
				+" -O \""+endFile+"\""
				+" -f touch"
				+" -F \""+errFile+"\""
				+" -R "+parRetry
				;
		CreateTaskFile.createTask("WAIT_FOR_QUEUE", taskCmd,TaskType.JavaClass);

		out.print("WAIT");
	}
}
