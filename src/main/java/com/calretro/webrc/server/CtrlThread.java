/*
 * Runs a component's ctrl executable on a background thread and gathers its standard output into a
 * buffer that is read after the thread ends. The action name, lowercased, is the script's only
 * argument, and a restart runs stop and then start.
 */
package com.calretro.webrc.server;

import com.calretro.webrc.shared.CtrlAction;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CtrlThread extends Thread
{
	private final String COMPONENT_HOME = "/home/medsrv/component";
	private String ctrlPath;
	private String component;
	private CtrlAction action;

	//yields output in multiple lines
	private StringBuffer output = new StringBuffer();

	//component running set
	private static Set<String> runningSet = new HashSet<String>();

	/**
	 * Prepends path to params, which changes the caller's list, and runs it only if the file is
	 * executable; otherwise it returns null, which append writes as the text null.
	 */
	private static StringBuffer execute(String path, ArrayList<String> params) throws IOException, InterruptedException
	{
		StringBuffer sb = null;
		params.add(0, path);
		File f = new File(path);
		if (f.canExecute())
		{
			ProcessBuilder pb = new ProcessBuilder(params);
			Process proc = pb.start();
			BufferedReader br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			proc.waitFor();
			sb = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null)
			{
				sb.append(line).append("\n");
			}
		}
		return sb;
	}

	public CtrlThread(String component, CtrlAction action)
	{
		this.action = action;
		this.component = component;
		this.ctrlPath = COMPONENT_HOME + "/" + component + "/ctrl";
	}

	public void run()
	{
		// A thread whose component is already in the static set returns at once with empty output.
		if (runningSet.contains(component))
		{
			return;
		}
		else
		{
			runningSet.add(component);
		}
		try
		{
			if (action.equals(CtrlAction.RESTART))
			{
				getOutput().append(
						execute(ctrlPath,
								new ArrayList<String>(Arrays.asList(CtrlAction.STOP.toString().toLowerCase()))));
				// Waits three seconds between stop and start; an interrupt here skips start.
				sleep(3000);
				getOutput().append(
						execute(ctrlPath, new ArrayList<String>(Arrays.asList(CtrlAction.START.toString()
								.toLowerCase()))));
			}
			else
			{
				getOutput().append(
						execute(ctrlPath,
								new ArrayList<String>(Arrays.asList(action.toString().toLowerCase()))));
			}
		} catch (InterruptedException | IOException e)
		{
			getOutput().append(e.getStackTrace());
		}
		// Frees the component after success or after a caught exception.
		runningSet.remove(component);
	}

	public StringBuffer getOutput()
	{
		return output;
	}

}
