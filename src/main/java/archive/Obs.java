/*
 * Records parts of an archived study as obsolete in a per-study ".info/obsoleted.rec" properties
 * file. Arguments are a study UID plus either a -t invalidate timestamp, a list of object file
 * names, or neither. runCommand first reads the study's archive directory, patient name and
 * modality from the archive table, then takes one of three paths: store an invalidate date and
 * time, mark the whole study obsolete (and set ARCHST to -100), or merge the given files into the
 * stored FILES list. Each path writes to the operational log through operLogger; once WHOLE is
 * true, later calls return 0 without changing anything.
 */
package archive;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.OperLogEntry;
import mellevex.util.Syslog;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

public class Obs extends IMNetScript {
    /**
     * Static, so every task instance shares it; runCommand logs through it at level 6.
     */
    static Syslog operLogger = new Syslog("obsArchive", 0,IMEnvBase.getEnv("LOG_OPER_FACILITY"));

    /**
     * This script runs in Archive system
     */
    protected String getPeer(Properties args) {
        return "@Archive @Archive-PUT";
    }

    protected boolean parseArguments(String [] argv, Properties prpArgs) {
        if (argv == null) return false;
        boolean bReturn = true;
        try {
            // Both options take an argument; any other option makes the result false, but parsing
            // still runs to the end.
            GetOpt go = new GetOpt(argv, "s:t:");
            String opt = null;
            while (null != (opt = go.getNextOption())) {
                if ("s".equals(opt)) {//study UID
                    prpArgs.setProperty("study", go.getArgument());
                }
                else if ("t".equals(opt)) { // invalidate 
                    prpArgs.setProperty("timestamp", go.getArgument());
                }
                else bReturn = false;
            }
            if (0 != go.getError()) bReturn = false;
            
            StringBuffer objFiles = new StringBuffer(512);
            String param = null;
            // Non-option parameters are object file names, joined with single spaces: "a.dcm
            // b.dcm" builds " a.dcm b.dcm", and substring(1) drops the leading space. With no
            // parameters "files" stays unset, which selects the whole-study path in runCommand.
            while (null != (param = go.getNextParameter())) {//object files
                objFiles.append(" ").append(param);
            }

            if (objFiles.length() > 0) {
                prpArgs.setProperty("files", objFiles.substring(1));
            }
        }
        catch (Throwable th) { bReturn = false; }
        return bReturn;
    }

    protected int runCommand(Properties prpArgs, final int retry, final IMScriptContext context) {
        String study = prpArgs.getProperty("study");
        String timestamp = prpArgs.getProperty("timestamp");
        String files = prpArgs.getProperty("files");
        if (study == null) {
        	Helper.ERRORLOG("obsArchive", "No study UID was specified");
        	return -1;
        }
        // The timestamp and the file list exclude each other. Argument and lookup errors return
        // -1, while I/O and database failures return 1.
        if (timestamp != null && files != null) {
        	Helper.ERRORLOG("obsArchive", "Both timestamp and file list was specified");
        	return -1;
        }
        
        String archiveDir = null;
		OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.STUDY, "obsolete");
		logEntry.setField(OperLogEntry.FIELD.STUDY, study);

        try (SmartPreparedStatement sps =
                EPDBConnector.getCachedSps("select ARCHDIR, PNAME, MODALITY from " + IMEnvBase.getEnv("ARCHIVETBL") + " where STYIUID=?");) {
            sps.setStringArg(1, study);

            try (ResultSet rs = sps.executeQuery();) {
                // Only the first matching row is read; the study must already be known to the
                // archive table.
                if (!rs.next()) {
                	Helper.ERRORLOG("obsArchive", "Study (" + study + ") was not found in Archive database");
                	return -1;
                }
                
                archiveDir = rs.getString("ARCHDIR");
        		logEntry.setField(OperLogEntry.FIELD.PNAME, rs.getString("PNAME"));
    			logEntry.setField(OperLogEntry.FIELD.MODALITY, rs.getString("MODALITY"));
            }
        }
        catch (SQLException sqlEx) {
        	Helper.ERRORLOG("obsArchive", "SQL exception: " + Helper.throwable2String(sqlEx));
        	return 1;
        }

        String studyArchDir = IMEnvBase.getEnv("ARCHIVE_DIR") + "/" + archiveDir + "/" + study;
        if (!new File(studyArchDir).exists()) {
        	Helper.ERRORLOG("obsArchive", studyArchDir + " does not exist, Archive is probably umounted");
        	return 1;
        }

        File infoDir = new File(studyArchDir + "/.info");
        if(!infoDir.exists()) infoDir.mkdir();
        String obsRecFile = infoDir.getAbsolutePath() + "/obsoleted.rec";
        
        // Loading the existing record first means the new keys are written alongside those already
        // stored, not instead of them.
        IMProperties obsPrp = new IMProperties();
        obsPrp.recRead(obsRecFile);

        // nothing more to do if whole study is obsolete
        if ("true".equals(obsPrp.getProperty("WHOLE"))) {
            return 0;
        }

        if(timestamp != null) {//set invalidate date
            // Exactly 8 digits, an underscore and 6 digits: "12345678_123456" gives date
            // "12345678", and substring(9) skips the underscore to give time "123456".
            if(!timestamp.matches("[0-9]{8}_[0-9]{6}")) {
            	Helper.ERRORLOG("obsArchive", "Invalidate time stamp (" + timestamp + ") is invalid");
            	return -1;
            }
            String date = timestamp.substring(0, 8);
            String time = timestamp.substring(9);
            obsPrp.setProperty("INVALIDATE_DATE", date);
            obsPrp.setProperty("INVALIDATE_TIME", time);
            obsPrp.recWrite(obsRecFile);
            // log obsolete study in operational log
            logEntry.setField(OperLogEntry.FIELD.MESSAGE, "Invalidate: " + timestamp);
			logEntry.log(null, operLogger, 6);
            return 0;
        }
        else {
            // WHOLE is set only in memory until the database update succeeds; on an SQL error the
            // record file is left as it was and 1 is returned.
            if (files == null) {//set whole study obsolete
                // make note
                obsPrp.setProperty("WHOLE", "true");

                // set ARCHST to -100
				try (SmartPreparedStatement sps =
						EPDBConnector.getCachedSps("update " + IMEnvBase.getEnv("ARCHIVETBL") + " set ARCHST=-100 where STYIUID=?");) {
					sps.setStringArg(1, study);
					sps.executeUpdate();
				}
                catch (SQLException sqlEx) {
                	Helper.ERRORLOG("obsArchive", "SQL exception: " + Helper.throwable2String(sqlEx));
                	return 1;
                }
                // update record file
                obsPrp.recWrite(obsRecFile);
                
                // log obsolete study in operational log
                logEntry.log(null, operLogger, 6);
                return 0;
            }
            else {//set individual objects obsolete
                // find old list of obsoleted files
                TreeSet<String> allFiles = new TreeSet<>();
                String curFiles = obsPrp.getProperty("FILES");

                // add existing file list
                if (curFiles != null) {
					StringTokenizer st = new StringTokenizer(curFiles);
					while (st.hasMoreTokens()) {
						allFiles.add(st.nextToken());
					}
                }

                // add new files
    			StringTokenizer st = new StringTokenizer(files);
    			while (st.hasMoreTokens()) {
    				allFiles.add(st.nextToken());
    			}

                // reconstruct new list
                StringBuffer fileList = new StringBuffer(512);
                for (Iterator<String> iter = allFiles.iterator(); iter.hasNext(); ) {
                    fileList.append(" ").append(iter.next());
                }

                obsPrp.setProperty("FILES", fileList.substring(1));
                obsPrp.recWrite(obsRecFile);

                // log obsolete study's individual file objects in operational log
    			logEntry.setLevel(OperLogEntry.LEVEL.OBJECT);
    			StringTokenizer st2 = new StringTokenizer(files);
    			while (st2.hasMoreTokens()) {
    				logEntry.setField(OperLogEntry.FIELD.FNAME, st2.nextToken());
    				logEntry.log(null, operLogger, 6);
    			}
            }
        }
        return 0;
    }

    @Override
    protected String getProperty(String property,Properties args) {
    	// "1PST" resolves to the study UID; other properties fall back to the parent class.
    	if("1PST".equals(property))
    		return args.getProperty("study", "Unknown study");
    	else
    	    return super.getProperty(property,args);
    }
    protected String getDisplayName(Properties args) {
    	return "Sets study obsolete/Invalidates objects in EP archive";
    }

    protected List<String> getResources(Properties args) {
        List<String> resources = new Vector<>();
        resources.add("System.NET.@Archive.PUT");
        return resources;
    }

    protected String toPrintString(Properties args) {
        String study = args.getProperty("study");
        String timestamp = args.getProperty("timestamp");
        String files = args.getProperty("files");
        
        // The text follows the same order of checks as runCommand: timestamp first, then whole
        // study, then files.
        if(timestamp != null )
        	return("Invalidates objects in archive acquired before "+ timestamp + " for " +study);
        else if(files == null)
        	return("Sets study (" + study + ") obsolete in the archive");
        else
        	return("Sets file(s) obsolete in the archive for " + study);
    }
}
