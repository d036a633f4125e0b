/*
 * Runs as a task script that purges object-table cache entries for one study through the oDB
 * store. parseArguments maps -s to the "study" property and -t to "timeout", and runCommand then
 * chooses the purge: a negative timeout removes ghost entries, any other value removes entries
 * older than the timeout.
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

public class PurgeObjCache extends IMScript {

	static Syslog logger = new Syslog("purgeObjCache", 0, IMEnvBase.getEnv("LOG_FACILITY"));
    @Override
    protected boolean parseArguments(String[] argv, Properties prpArgs) {

        // Any unknown option, a GetOpt error or an exception while parsing makes the arguments
        // invalid.
        boolean bReturn = true;
        try {
                // Parse through the arguments using GetOpt
                GetOpt go = new GetOpt(argv, "s:t:");

                String opt = null;

                while (null != (opt = go.getNextOption())) {

                    if ("t".equals(opt)) {
                        prpArgs.setProperty("timeout", go.getArgument());
                    } else if ("s".equals(opt)) {
                        prpArgs.setProperty("study", go.getArgument());
                    } else {
                        bReturn = false;
                    }
                }
                if (0 != go.getError()) {
                    // Bad options specified
                    bReturn = false;
                }
            }
            catch (Throwable th) {
                bReturn = false;
            }

        return bReturn;
    }
    @Override
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {
        // Returns -1 when the study is missing or the timeout is absent or not an integer
        // (parseInt also throws on null), 1 when the purge throws, and 0 otherwise.
        int status=0;
        String study=prpArgs.getProperty("study");
        if(study==null) {
            return -1;
        }
        int timeout=0;
        try {
            timeout = Integer.parseInt(prpArgs.getProperty("timeout"));
        }catch (Throwable th) {
            return -1;
        }
        // The connector is closed by try-with-resources once the purge ends.
        try(RegistrationDBConnector rdbc=RegistrationDBConnector.instance();) {
            if (timeout < 0) { // if the timeout is specified as <0 second then we delete all ghost
                rdbc.oDB().purgeObjCacheGhost(study);

            }else{
                rdbc.oDB().purgeObjCacheOld(study, timeout);
            }
        }catch (Throwable th) {
            status=1;
        }
        return status;
    }
    @Override
    protected String getDisplayName(Properties args) {
        return "Purges old or ghost Object Table entries to META";
    }

    @Override
    protected String getProperty(String property, Properties args) {

        if( "1PST".equals(property) ) {
            return args.getProperty("study", "Unknown study");
        }
        return super.getProperty(property, args);
    }

    @Override
    protected List<String> getResources(Properties args) {

        ArrayList<String> resources = new ArrayList<>();
        // Declares the database as the one resource this script needs.
        resources.add("System.DB");
        return resources;
    }
}
