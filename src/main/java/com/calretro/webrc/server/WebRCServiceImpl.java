/*
 * Server side of the RPC service: it lists components under a fixed directory, runs their ctrl
 * scripts, tails log files and reports the module layout from a config file. Status and control
 * calls share the static threadMap, which holds one CtrlThread slot per component. A status poll
 * starts a STATUS thread on one call and reads its output on a later one, and ctrlCall starts an
 * action only when the slot is free.
 */
package com.calretro.webrc.server;

import com.calretro.pacs.connector.config.ConnectorConfigException;
import com.calretro.pacs.connector.config.HostConfig;
import com.calretro.pacs.connector.config.MachineConfig;
import com.calretro.pacs.connector.config.ModuleConfig;
import com.calretro.pacs.connector.config.SystemConfig;
import com.calretro.webrc.shared.CtrlAction;
import com.calretro.webrc.shared.LogContent;
import com.calretro.webrc.shared.Status;
import com.calretro.webrc.shared.WebRCService;
import com.calretro.webrc.shared.modules.Host;
import com.calretro.webrc.shared.modules.Machine;
import com.calretro.webrc.shared.modules.Module;
import com.calretro.webrc.shared.modules.Topology;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * The server side implementation of the RPC service.
 */
public class WebRCServiceImpl extends RemoteServiceServlet implements
		WebRCService
{
	private final String COMPONENT_HOME = "/home/medsrv/component";

	public String getGreeting()
	{
		return "Hello from the server!";
	}

	/**
	 * A null or missing value means no thread is pending; status polls also parse the output of
	 * threads started by ctrlCall.
	 */
	public static Map<String, CtrlThread> threadMap = new HashMap<String, CtrlThread>();

	// grab components names
	@Override
	public List<String> getAllComponentNames()
	{
		File f = new File(COMPONENT_HOME);
		// Keeps directories only, minus names ending in .orig or .lcomp_orig; the loop then keeps
		// those that have an executable ctrl file.
		File[] directories = f.listFiles(new FilenameFilter()
		{

			@Override
			public boolean accept(File current, String name)
			{
				return new File(current, name).isDirectory()
						&& !name.endsWith(".orig")
						&& !name.endsWith(".lcomp_orig");
			}

		});

		List<String> result = new ArrayList<String>();
		for (File dir : directories)
		{
			String ctrlPath = COMPONENT_HOME + "/" + dir.getName() + "/ctrl";
			File ctrl = new File(ctrlPath);
			if (ctrl.canExecute())
			{
				result.add(dir.getName());
			}
		}

		return result;
	}

	@Override
	public Map<String, Status> getComponentStatuses(List<String> componentNames)
	{

		Map<String, Status> result = new HashMap<String, Status>();

		for (String componentName : componentNames)
		{

			CtrlThread prevThread = threadMap.get(componentName);

			// A poll that starts a thread, or finds the thread still alive, puts no entry for this
			// name in the result.
			if (prevThread == null)
			{
				CtrlThread thread = new CtrlThread(componentName,
						CtrlAction.STATUS);
				threadMap.put(componentName, thread);
				thread.start();
			}
			else
			{
				if (!prevThread.isAlive())
				{
					String output = prevThread.getOutput().toString();
					Status status;
					// The first match wins, so output such as ERROR: not OK maps to OK; the text
					// null from a non-executable script maps to UNDEFINED.
					if (output.contains("OK"))
					{
						status = Status.OK;
					}
					else if (output.contains("ERROR"))
					{
						status = Status.ERROR;
					}
					else if (output.contains("UNIMPLEMENTED"))
					{
						status = Status.UNIMPLEMENTED;
					}
					else if (output.contains("STOPPED"))
					{
						status = Status.STOPPED;
					}
					else if (output.contains("DISABLED"))
					{
						status = Status.DISABLED;
					}
					else
					{
						status = Status.UNDEFINED;
					}
					// Empties the slot so the next poll starts a fresh status run.
					threadMap.put(componentName, null);
					result.put(componentName, status);
				}
			}
		}

		return result;
	}

	@Override
	public void ctrlCall(String component, CtrlAction action) throws IOException
	{
		CtrlThread prevThread = threadMap.get(component);
		// A request made while this component's thread is alive is dropped silently.
		if (prevThread == null || !prevThread.isAlive())
		{
			CtrlThread thread = new CtrlThread(component, action);
			threadMap.put(component, thread);
			thread.start();
		}
	}

	@Override
	public LogContent getLogTail(String fileName, long fromLine)
			throws IOException
	{
		final StringBuilder output = new StringBuilder();
		long count = 0;
		// The first pass only counts lines for the returned last line; failures here are not
		// caught.
		try (Stream<String> stringStream = Files.lines(Paths.get(fileName)))
		{
			count = stringStream.count();
		}
		try (Stream<String> stringStream = Files.lines(Paths.get(fileName)))
		{
			stringStream.skip(fromLine).forEachOrdered(
					new Consumer<String>()
					{
						@Override
						public void accept(String t)
						{
							output.append(t).append("\n");
						}
					});
		} catch (Exception ex)
		{
			// A read failure puts the exception message in the payload in place of lines.
			output.append(ex.getMessage());
			ex.printStackTrace();
		}
		LogContent result = new LogContent();
		result.setPayload(output.toString());
		result.setLastLine(count);
		return result;
	}

	@Override
	public Topology getModuleTopology()
	{
		Topology result = new Topology();
		try
		{
			// On a config error the stack trace is printed and whatever was built before it is
			// returned.
			SystemConfig config = SystemConfig.load("/home/medsrv/var/conf/modules.xml", true);
			for (MachineConfig mc : config.getMachines())
			{
				Machine machine = new Machine(mc.getId(), mc.getHostname(), mc.getRmiRegistryPort());
				for (HostConfig hc : mc.getHosts())
				{
					Host host = new Host(hc.getName());
					for (ModuleConfig moc : hc.getModules())
					{
						Module module = new Module(moc.getName().toString());
						host.addModule(module);
					}
					machine.addHost(host);
				}
				result.addMachine(machine);
			}
		} catch (ConnectorConfigException e)
		{
			e.printStackTrace();
		}
		return result;
	}

}
