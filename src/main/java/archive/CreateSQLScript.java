/*
 * Writes or refreshes the SQL insert file for archived studies by passing each STYIUID in the
 * archive table to Archive.createOrUpdateInsertSQLFile. With -s only that study's row is selected;
 * without it, every row in the table is processed. The -o flag is passed through as the overwrite
 * argument, and any throwable ends the run with status 1.
 */
package archive;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.archive.Archive;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Syslog;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class CreateSQLScript extends IMScript
{
    static Syslog logger = new Syslog("createSQLScript", 0, IMEnvBase.getEnv("LOG_FACILITY"));

    @Override
    protected boolean parseArguments(String argv[], Properties prpArgs)
    {
	boolean bReturn = true;
	try {
	    // -o is a bare flag and -s takes the study UID.
	    GetOpt go = new GetOpt(argv, "os:");
	    String opt = null;
	    while (null != (opt = go.getNextOption())) {
		if ("o".equals(opt)) {
		    prpArgs.setProperty("overwrite", "true");
		}
		else if ("s".equals(opt)) {
		    prpArgs.setProperty("study", go.getArgument());
		}
		else
		    bReturn = false;
	    }

	    if (0 != go.getError()) {
		bReturn = false;
	    }
	}
	catch (Throwable th) {
	    bReturn = false;
	}

	return bReturn;
    }

    @Override
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context)
    {
	int status = 0;

	String study = prpArgs.getProperty("study");
	boolean overwrite = "true".equals(prpArgs.getProperty("overwrite"));

	// The placeholder is added only when a study is given, so it is bound only in that case.
	String query = "SELECT STYIUID FROM " + IMEnvBase.getEnv("ARCHIVETBL");

	if (study != null)
	    query += " WHERE STYIUID=?";
	
	try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query)) {

	    if (study != null)
		sps.setStringArg(1, study);

	    try (ResultSet result = sps.executeQuery()) {
		while (result.next()) {
		    // A failure for one study throws out of the loop, so later studies are not processed
		    // in this run.
		    Archive.createOrUpdateInsertSQLFile(result.getString(1), overwrite);
		}
	    }
	}
	catch (Throwable th) {
	    // The exception is not logged; the only sign of failure is status 1.
	    status = 1;
	}

	return status;
    }

    @Override
    protected String getDisplayName(Properties args)
    {
	return "Creates an sql INSERT query for a study in the classic archive";
    }

    @Override
    protected String getProperty(String property, Properties args)
    {
	if ("1PST".equals(property)) {
            return args.getProperty("study", "Unknown study");
        }
        return super.getProperty(property, args);
    }

    @Override
    protected List<String> getResources(Properties args)
    {	
        List<String> resources = new ArrayList<>();
	// Uses the same put resource as the ApplyChanges task.
	resources.add("System.NET.@Archive.PUT");
        
        return resources;
    }
}
