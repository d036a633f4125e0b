/*
 * Marks archived studies obsolete for the @Archive peer, as a network script. parseArguments turns
 * -s (study UID), -t (timestamp) and any trailing file names into properties, and runCommand acts
 * on them. runCommand looks up the study's archive directory in the archive table, then reads and
 * rewrites an obsoleted.rec record in the study's .info directory. It takes one of three actions:
 * record an invalidate date and time, mark the whole study obsolete in both the record and the
 * table, or merge the given files into the record's FILES list. Each action writes an operator log
 * entry.
 */
package archive;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.OperLogEntry;
import mellevex.util.Syslog;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

public class Obs extends IMNetScript 
{
    /**
     * Shared by every instance; all operator log entries from runCommand go through this logger.
     */
    static Syslog operLogger = new Syslog("obsArchive", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY")); 

    protected String getPeer(java.util.Properties args)
    {
        // Both peer names are returned in one space-separated string.
        return "@Archive @Archive-PUT";
    }

    protected boolean parseArguments(String argv[], Properties prpArgs)
    {
        if (null == argv)
        {
            return false;
        }

        boolean bReturn = true;
        try
        {
            // The option string "s:t:" means both -s and -t take an argument; whatever follows the
            // options is read below as file parameters.
            GetOpt go = new GetOpt(argv, "s:t:");
            String opt = null;
            while (null != (opt = go.getNextOption()))
            {
                if ("s".equals(opt))
                {
                    prpArgs.setProperty("study", go.getArgument());
                }
                else if ("t".equals(opt))
                {
                    prpArgs.setProperty("timestamp", go.getArgument());
                }
                else
                {
                    // An unknown option makes parsing fail, but the loop continues, so the
                    // remaining options are still stored.
                    bReturn = false;
                }
            }

            if (0 != go.getError())
            {
                bReturn = false;
            }

            String param = null;
            StringBuffer objFiles = new StringBuffer(512);
            // Joins the parameters with single spaces, so a.dcm and b.dcm give " a.dcm b.dcm";
            // substring(1) then drops the leading space.
            while ( null != (param = go.getNextParameter()) )
            {
                objFiles.append(" ").append(param);
            }
            // When no parameters follow, the files property stays unset, and runCommand reads that
            // as a whole-study request.
            if (objFiles.length() > 0)
            {
                prpArgs.setProperty("files", objFiles.substring(1));
            }
        }
        catch (Throwable th)
        {
            // Any error from GetOpt, including runtime ones, is reported as a parse failure
            // instead of being thrown.
            bReturn = false;
        }

        return bReturn;
    }

    /**
     * Returns 0 on success. Returns -1 for a missing study argument, conflicting arguments, an
     * unknown study or a malformed timestamp. Returns 1 when the database query or update fails or
     * the archive directory is missing.
     */
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context)
    {
        String study = prpArgs.getProperty("study");
        String timestamp = prpArgs.getProperty("timestamp");
        String files = prpArgs.getProperty("files");

        if (null == study)
        {
            Helper.ERRORLOG("obsArchive", "No study UID was specified");
            return -1;
        }

        // Timestamp and files select different actions, so giving both is rejected; giving neither
        // means the whole study is made obsolete.
        if (null != timestamp && null != files)
        {
            Helper.ERRORLOG("obsArchive", "Both timestamp and file list was specified");
            return -1;
        }

        // Get archive directory
        String archiveDir = null;
        // The entry starts at study level; the per-file branch switches it to object level before
        // logging.
        OperLogEntry logEntry = new OperLogEntry(OperLogEntry.LEVEL.STUDY, "obsolete");
        logEntry.setField(OperLogEntry.FIELD.STUDY, study);
        try
        {
            PreparedStatement ps = IMEnv.getDB().prepareStatement("select ARCHDIR, PNAME, MODALITY from " + IMEnvBase.getEnv("ARCHIVETBL") +
                    " where STYIUID=?");
            ps.setString(1, study);
            ResultSet rs = ps.executeQuery();
            // Only the first matching row is read.
            if (!rs.next())
            {
                rs.close();
                Helper.ERRORLOG("obsArchive", "Study (" + study + ") was not found in Archive database");
                return -1;
            }
            archiveDir = rs.getString("ARCHDIR");
            logEntry.setField(OperLogEntry.FIELD.PNAME, rs.getString("PNAME"));
            logEntry.setField(OperLogEntry.FIELD.MODALITY, rs.getString("MODALITY"));
            rs.close();
        }
        catch (SQLException sqlEx)
        {
            Helper.ERRORLOG("obsArchive", "SQL exception: " + Helper.throwable2String(sqlEx));
            return 1;
        }

        // Builds ARCHIVE_DIR/ARCHDIR/study. If that path is absent, the method returns 1 rather
        // than -1, the same code as a database failure.
        String studyArchDir = IMEnvBase.getEnv("ARCHIVE_DIR") + "/" + archiveDir + "/" + study;
        if (!(new File(studyArchDir)).exists())
        {
            Helper.ERRORLOG("obsArchive", studyArchDir + " does not exist, Archive is probably umounted");
            return 1;
        }

        File infoDir = new File(studyArchDir + "/.info");
        if (!infoDir.exists())
        {
            // Created on demand so that the record file below has a directory to be written into.
            infoDir.mkdir();
        }

        String obsRecFile = infoDir.getAbsolutePath() + "/obsoleted.rec";
        IMProperties obsPrp = new IMProperties();
        // Reads any existing record, so new settings are merged with earlier ones instead of
        // replacing them.
        obsPrp.recRead(obsRecFile);

        // Once the whole study is obsolete, later requests of any kind return 0 without changing
        // anything.
        if ("true".equals(obsPrp.getProperty("WHOLE")))
        {
            return 0;
        }

        if (timestamp != null)
        {
            // Requires exactly 8 digits, an underscore and 6 digits.
            if (!timestamp.matches("[0-9]{8}_[0-9]{6}"))
            {
                Helper.ERRORLOG("obsArchive", "Invalidate time stamp (" + timestamp +") is invalid");
                return -1;
            }
            // For 12345678_123456, date becomes 12345678 and time becomes 123456, skipping the
            // underscore at index 8.
            String date = timestamp.substring(0, 8);
            String time = timestamp.substring(9);
            obsPrp.setProperty("INVALIDATE_DATE", date);
            obsPrp.setProperty("INVALIDATE_TIME", time);
            // This branch only records the invalidate date and time; it touches neither the
            // archive table nor FILES.
            obsPrp.recWrite(obsRecFile);
            logEntry.setField(OperLogEntry.FIELD.MESSAGE, "Invalidate: " + timestamp);
            logEntry.log(null, operLogger, 6);
            return 0;
        }

        if (files == null)
        {
            // Obsolete whole study
            obsPrp.setProperty("WHOLE", "true");
            try
            {
                // The table is updated before the record is written, so a failed update leaves
                // obsoleted.rec without WHOLE.
                String rUpdate = "update " + IMEnvBase.getEnv("ARCHIVETBL") + " set ARCHST=-100 where STYIUID=?";
                PreparedStatement ps = IMEnv.getDB().prepareStatement(rUpdate);
                ps.setString(1, study);
                ps.executeUpdate();
            }
            catch (SQLException sqlEx)
            {
                Helper.ERRORLOG("obsArchive", "SQL exception: " + Helper.throwable2String(sqlEx));
                return 1;
            }
            obsPrp.recWrite(obsRecFile);
            logEntry.log(null, operLogger, 6);
            return 0;
        }

        // Update only specific files by adding them to the FILES field in obsPrp
        TreeSet<String> allFiles = new TreeSet<>();

        String curFiles = obsPrp.getProperty("FILES");
        if (curFiles != null)
        {
            StringTokenizer st = new StringTokenizer(curFiles);
            while (st.hasMoreTokens())
            {
                allFiles.add(st.nextToken());
            }
        }
        StringTokenizer st = new StringTokenizer(files);
        while (st.hasMoreTokens())
        {
            allFiles.add(st.nextToken());
        }
        StringBuffer fileList = new StringBuffer(512);
        Iterator<String> iter = allFiles.iterator();
        while (iter.hasNext())
        {
            fileList.append(" ").append(iter.next());
        }
        obsPrp.setProperty("FILES", fileList.substring(1));
        obsPrp.recWrite(obsRecFile);

        // Logs one entry per requested file, setting FNAME each time; names that were already in
        // FILES from earlier runs are not logged again.
        logEntry.setLevel(OperLogEntry.LEVEL.OBJECT);
        StringTokenizer st2 = new StringTokenizer(files);
        while (st2.hasMoreTokens())
        {
            logEntry.setField(OperLogEntry.FIELD.FNAME, st2.nextToken());
            logEntry.log(null, operLogger, 6);
        }

        return 0;
    }

    @Override
    protected String getProperty(String property, Properties args)
    {
        // Supplies the study UID for property 1PST, or "Unknown study" when none was given; all
        // other properties go to the base class.
        if ("1PST".equals(property))
        {
            return args.getProperty("study", "Unknown study");
        }
        return super.getProperty(property, args);
    }

    protected String getDisplayName(Properties args)
    {
        return "Sets study obsolete/Invalidates objects in EP archive";
    }

    protected List<String> getResources(Properties args)
    {
        // Builds a new list on each call, holding the single PUT resource.
        List<String> resources = new Vector<>();
        resources.add("System.NET.@Archive.PUT");
        return resources;
    }

    protected String toPrintString(Properties args)
    {
        String study = args.getProperty("study");
        String timestamp = args.getProperty("timestamp");
        String files = args.getProperty("files");

        // Picks the description in runCommand's order: timestamp first, then the whole study when
        // no files were given.
        if (timestamp != null)
        {
            return "Invalidates objects in archive acquired before " + timestamp + " for " + study;
        }
        if (files == null)
        {
            return "Sets study (" + study + ") obsolete in the archive";
        }
        else
        {
            return "Sets file(s) obsolete in the archive for " + study;
        }
    }
}
