/*
 * Restarts a named component by running its ctrl script with "stop" and then "start", either
 * locally or by sending a ComponentRestartRequest through the gRPC blocking stub. The local path
 * first rejects names that resolve outside $HOME/component. It then stops the component and waits:
 * for taskd it polls the status until it reads STOPPED, and for any other component it sleeps two
 * seconds. Only the exit code of the start run decides the result.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.generated.ComponentRestartRequest;
import com.calretro.pacs.intracom.generated.IntraComGrpc;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RestartComponent extends ICCommand<Boolean> {
	static Logger logger = LogManager.getLogger(RestartComponent.class);
	
	String component;
	
	public RestartComponent(String component) {
		this.component = component;
	}
	
	/**
	 * Runs the ctrl script with one argument, throws away its stdout and stderr, and blocks until
	 * the process exits; returns that exit code.
	 */
	int runCtrl(String ctrl, String cmd) throws IOException, InterruptedException {
		logger.info(String.format("%s component %s", cmd, component));
	
		Process pStop = new ProcessBuilder(ctrl, cmd)
				.redirectError(ProcessBuilder.Redirect.DISCARD)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.start();
	
		int exitCode = pStop.waitFor();
		pStop.destroy();
		
		return exitCode;
	}
	
	@Override
	public Boolean runLocal() throws Exception {
		logger.debug("runLocal for " + component);

		// Both paths are normalized before the prefix check, so a name such as "../x" gives
		// $HOME/x/ctrl, fails startsWith and is refused before any script runs.
		Path componentBase = Paths.get(IMEnvBase.getEnv("HOME") + "/component").normalize();
		Path ctrlPath = componentBase.resolve(component + "/ctrl").normalize();

		if (!ctrlPath.startsWith(componentBase)) {
			logger.error("invalid component name " + component);
			return false;
		}

		String ctrl = IMEnvBase.getEnv("HOME") + "/component/" + component + "/ctrl";

		// The exit code of stop is not checked; a failed stop still leads on to the wait and the
		// start.
		runCtrl(ctrl, "stop");
						
		if ("taskd".equals(component)) {
			Helper.DEBUG("restarting taskd, after stop");
	
			// poll the status until taskd reports it has stopped
			while (true) {
				RunCommandResult rc = Helper.runCommandEx(new String[] { ctrl, "status" });
	
				// Output is trimmed before it is compared, so a trailing newline still matches; a
				// null output just keeps the loop polling once per second.
				if (null != rc.getOutput() && "STOPPED".equals(rc.getOutput().trim())) {
					Helper.DEBUG("taskd starts now");
					break;
				}
	
				Helper.DEBUG("waiting for taskd to stop");
	
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		} else {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}		
		}
		
		// True only when the start script exits with 0.
		return 0 == runCtrl(ctrl, "start");
	}
	
	@Override
	protected Boolean runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception {
		logger.debug("runRemote for " + component);

		return blockingStub.componentRestart(ComponentRestartRequest.newBuilder().setComponent(component).build())
				.getResult();
	}
}
