/*
 * Touches the registration database's object cache entries for one study. parseArguments stores
 * the -s argument as the "study" property, which runCommand and getProperty then read.
 */
package com.calretro.pacs.store;

import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Syslog;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Touch data base cache entries
 */
public class TouchObjCache extends IMScript {
	/** logger */
	static Syslog logger = new Syslog("purgeObjCache", 0, IMEnvBase.getEnv("LOG_FACILITY"));

	@Override
	protected boolean parseArguments(String[] argv, Properties prpArgs) {
		boolean bReturn = true;
		try {
			GetOpt go = new GetOpt(argv, "s:");
			String opt = null;
			// Any option other than s fails the parse, though the remaining options are still
			// read.
			while(null!=(opt=go.getNextOption())) {
				if("s".equals(opt)) {
					prpArgs.setProperty("study", go.getArgument());
				} else {
					bReturn = false;
				}
			}
			// A nonzero GetOpt error also fails the parse.
			if(0!=go.getError()) {
				bReturn = false;
			}
		} catch(Throwable th) {
			bReturn = false;
		}
		return bReturn;
	}

	@Override
	protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
		int status = 0;
		String study = prpArgs.getProperty("study");
		// Without a study, -1 is returned before any connection is opened.
		if(study==null) {
			return -1;
		}
		// try-with-resources closes the connector either way, and any throwable becomes status 1.
		try (RegistrationDBConnector rdbc = RegistrationDBConnector.instance()) {
			rdbc.oDB().touchObjCache(study);
		} catch(Throwable th) {
			status = 1;
		}
		return status;
	}

	@Override
	protected String getDisplayName(Properties args) {
		return "Cache Object Table entries from META";
	}

	@Override
	protected String getProperty(String property, Properties args) {
		if("1PST".equals(property)) {
			// Reports the parsed study, or "Unknown study" if none was set.
			return args.getProperty("study", "Unknown study");
		} else {
			return super.getProperty(property, args);
		}
	}

	@Override
	protected List<String> getResources(Properties args) {
		ArrayList<String> resources = new ArrayList<String>();
		resources.add("System.DB");
		return resources;
	}
}
