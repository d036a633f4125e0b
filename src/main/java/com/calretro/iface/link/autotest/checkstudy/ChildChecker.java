/*
 * Runnable that checks one child site against this site. run calls checkStudiesMain on the child
 * in detailed mode through RMISubstitute, waits until the parent has set isLocalReady, then splits
 * the reply into its error, listing and MD5 sections. diffstates.sh compares the child's listing
 * with the local one, and each non-empty difference file becomes a message, while the MD5s are
 * merged into the shared StudyMD5sMap. All messages go into the shared errorMessages under this
 * child's ID. The counter is raised at the start and lowered at the end so the parent knows when
 * every child is done.
 */
package com.calretro.iface.link.autotest.checkstudy;

import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.Counter;
import mellevex.jsputil.SynchronizedProperties;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

class ChildChecker implements Runnable
{
	private final String m_childID;
    private final String user;
	private final Counter counter;
	private final SynchronizedProperties errorMessages;
	private final List<String> studies;
	private final StudyMD5sMap sm5Map;
	private final AtomicBoolean isLocalReady;
	private final String tempDir;
	/**
	 * Chooses between the one-study wording and the list wording of the mismatch messages.
	 */
	private final boolean isSingleStudy;

	public ChildChecker (String childID,
			List<String> studies,
			String user,
			Counter counter,
			SynchronizedProperties errorMessages,
			StudyMD5sMap sm5Map,
			AtomicBoolean isLocalReady,
			String tempDir
			)
	{
		this.m_childID = childID;
		this.user=user;
		this.counter = counter;
		this.errorMessages = errorMessages;
		this.studies = studies;
		this.sm5Map = sm5Map;
		this.isLocalReady = isLocalReady;
		this.tempDir = tempDir;
		isSingleStudy = (studies.size() == 1);
	}

	/**
	 * Appends to this child's entry in the shared properties, separated by a newline; only this
	 * child's thread writes that key.
	 */
	private final void addError(String error)
	{
		String errMsg = errorMessages.getProperty(m_childID);
		if (errMsg == null)
			errMsg = "";
		else
		if (!errMsg.endsWith("\n"))
			errMsg = errMsg + "\n";
		errMsg = errMsg + error;
		errorMessages.setProperty(m_childID, errMsg);
	}

	/**
	 * Any exception becomes a reply starting "#ERROR: " with a space. run does not treat that as
	 * an error block, so it is reported as an invalid result.
	 */
	public String callChild()
	{
		try {
			return (String)
				RMISubstitute.invokeThere(
						null, m_childID,
						CheckStudiesInDotcom.class,
						"checkStudiesMain",
						new Object[]{
							user,
							studies,
							Boolean.TRUE});
		}
		catch (Exception ex)
		{
			return "#ERROR: Connection problem: "+ex.toString();
		}
	}

	@Override
	public void run ()
	{
		try
		{
			counter.increaseCounter();
	        String thisHost = IMEnvBase.getEnv("SERVERNAME");
	        String output = callChild();
	        // Spins until the parent's getstates.sh has succeeded and the flag is set.
	        while (!isLocalReady.get())
	        	Thread.yield();
			if (output.startsWith("#ERROR:\n"))
			{
				int p = output.indexOf("#RESULT:\n");
				if (p<0)
					p = output.length();
				// 8 is the length of "#ERROR:\n"; the message is everything up to the "#RESULT:\n"
				// marker, or up to the end if there is no marker.
				String errMsg = output.substring(8, p).trim();
				addError(errMsg);
				try
				{
					output = output.substring(p);
				}
				catch (IndexOutOfBoundsException ioobe)
				{
					output = "";
				}
			}
			if (output.startsWith("#RESULT:\n"))
			{
				// Cutting 8 characters leaves the marker's newline, which trim removes; "#MD5s:"
				// is 6 characters long, hence p+6 below.
				output = output.substring(8).trim();

				String md5s = "";
				int p = output.indexOf("#MD5s:");
				if (p>=0)
				{
					md5s = output.substring(p+6).trim();
					output = output.substring(0,p);
				}

				Helper.writeTextFile(tempDir+"/child."+m_childID+".far.ls", output);
				// diffstates.sh gets the local listing, the child's listing and the prefix from
				// which the .DIFFER, .onlyParent and .onlyChild files read below are named.
				String cmd[] = new String[4];
				cmd[0] = IMEnvBase.getEnv("TOOLS_HOME")+"/diffstates.sh";
				cmd[1] = tempDir+"/child."+m_childID+".ls";
				cmd[2] = tempDir+"/child."+m_childID+".far.ls";
				cmd[3] = tempDir+"/child."+m_childID;
				RunCommandResult rcr = Helper.runCommandEx(cmd, new String[0]);
				if (rcr.getExitCode() != 0)
				{
					addError("diffstates.sh failed! "+rcr.getError()+" | "+rcr.getOutput());
				}
				else
				{
					String differs = Helper.readTextFile(tempDir+"/child."+m_childID+".DIFFER");
					if (differs != null && differs.length() > 0)
					{
						if(isSingleStudy)
							addError("The study has ownership mismatch between "+thisHost+" (parent) and "+m_childID+" (child).");
						else
						{
							// determine if this will be 'Study' or 'Studies'
							String ending = (differs.trim().indexOf("\n")<0)?"y":"ies";
							addError("The following stud"+ending+" has ownership mismatch between "+thisHost+" (parent) and "+m_childID+" (child).\n"+differs);
						}
					}
					String parentOnly = Helper.readTextFile(tempDir+"/child."+m_childID+".onlyParent");
					if (parentOnly != null && parentOnly.length() > 0)
					{
						if(isSingleStudy)
							addError("The study has a reference on "+thisHost+" (parent) to "+m_childID+" (child), but doesn't exist there.");
						else
						{
							// determine if this will be 'Study' or 'Studies'
							String ending = (parentOnly.trim().indexOf("\n")<0)?"y":"ies";
							addError("The following stud"+ending+" have references on "+thisHost+" (parent) to "+m_childID+" (child), but don't exist there: \n"+parentOnly);
						}
					}
					String childOnly = Helper.readTextFile(tempDir+"/child."+m_childID+".onlyChild");
					if (childOnly != null && childOnly.length() > 0)
					{
						if(isSingleStudy)
							addError("The study exist on "+m_childID+" (child), but have no reference on "+thisHost+" (parent).");
						else
						{
							// determine if this will be 'Study' or 'Studies'
							String ending = (childOnly.trim().indexOf("\n")<0)?"y":"ies";
							addError("The following stud"+ending+" exist on "+m_childID+" (child), but have no reference on "+thisHost+" (parent): \n"+childOnly);
						}
					}
				}

				if (md5s.length() > 0)
				{
					String err =sm5Map.parseOutput(md5s, m_childID);
					if (err != null && err.length() > 0)
					{
						addError(err);
					}
				}
			}
			else
			{
				addError("Host did not return valid result: \n    "+
						Helper.replace(output,"\n","\n    "));
				output = "";
			}
		}
		catch (Throwable th)
		{
			addError("ChildCheck throwed: "+th.getClass()+": "+th.getMessage());
		}
		counter.decreaseCounter();
	}
}
