/*
 * Decides whether the DATA partitions hold enough free space and, if the purge setting allows it,
 * deletes the oldest eligible studies until the shortfall is covered. runCommand reads limits from
 * limit.conf and daily.rec, and space figures from the disk_info file through parseDiskInfo. It
 * walks the studies older than the purge limit in receive-date order, asks isStudyDeletable.sh
 * about each one, measures it with du and either deletes it or only counts it. A bit mask in
 * DryRunMode can turn real deletions into counting partway through. The run ends by setting the
 * DICOM repository to NONE, REMIND or WARN and, after real deletions, running checkspace.sh.
 */
package mellevex.util;

import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyRemoveEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.ServerSettingConst;

import mellevex.dcprocessing.StudyRemover;
import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AutoPurge;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

public class MakeSpaceTask extends IMScript {
    /**
     * Used as the source name of every LogToFileEvent sent here and as the identity given to the
     * Syslog instance.
     */
    private static final String LOG_IDENTIFICATION = "MakeSpaceTask";
    /**
     * Holds only the last path component of the REPOSITORY_DICOM_DATA directory; it is the
     * repository name passed to every IMMessageWrapper.handleState call. It is computed once, when
     * the class is loaded.
     */
    private static final String DICOM_REP = new File(IMEnvBase.getEnv("REPOSITORY_DICOM_DATA")).getName();
    /**
     * Keys of the map parseDiskInfo returns: CACHE, PROCESSED and DATA name sections, and TOTAL,
     * USED, MYUSED and FREE name per-filesystem properties.
     */
    public static final String CACHE = "CACHE";
    public static final String PROCESSED = "PROCESSED";
    public static final String DATA = "DATA";
    public static final String TOTAL = "TOTAL";
    public static final String USED = "USED";
    public static final String MYUSED = "MYUSED";
    public static final String FREE = "FREE";
    /**
     * Changed only through setKeepReports, which keeps this flag and m_reportRules in step;
     * m_reportRules is null whenever the flag is false.
     */
    boolean m_keepReports = false;
    Vector<String> m_reportRules = null;
    /**
     * Property keys set by parseArguments from the -n, -v and -d options; runCommand treats each
     * as on only when its value is exactly "true".
     */
    private static final String FROMCHECKSPACE = "FromCheckSpace";
    private static final String ISVERBOSE = "IsVerbose";
    private static final String ISDRYRUN = "IsDryRun";

    /**
     * Parses the disk_info file into section to filesystem to Properties. A valid file is a series
     * of section headers, each followed by FS= lines and their numeric key lines, and it must end
     * with the closing line. Any header other than the three known ones, a key line before a
     * header or FS= line, a non-numeric value or an unknown key throws IMException. Only keys that
     * actually appear are stored, so callers cannot assume every filesystem has all four
     * properties.
     */
    public static HashMap<String,HashMap<String, Properties>> parseDiskInfo() throws IMException {
        String diskInfo = IMEnvBase.getEnv("VAR") + "/disk_info";
        HashMap<String, HashMap<String, Properties>> partitionMaps = new HashMap<>();
        
        // A null result from reading the file is treated as the file being absent, and the whole
        // run fails.
        String diskInfoFile = Helper.readTextFile( diskInfo );
        
        if ( diskInfoFile == null )
        {
            throw new IMException("There is no " + diskInfo + " file");
        }
        
        
        // StringTokenizer merges consecutive newlines, so blank lines are skipped and are not
        // counted in linenum; line numbers in error messages therefore count only non-empty lines.
        StringTokenizer lines = new StringTokenizer( diskInfoFile, "\n" );

        String section = null;
        String fs = null;
        int linenum = 0;
        boolean finishLineFound = false;

        while ( lines.hasMoreTokens() )
        {
            String line = lines.nextToken();
            ++linenum;
            
            // The closing line must be the last non-empty line; any later line, even a valid one,
            // makes the file count as corrupted.
            if ( finishLineFound ) {
                throw new IMException("It seems that " + diskInfo + " contains corrupted data (line #" + linenum + " is after closing line)");
            }
            
            if ( "# -- Complete --".equals( line ) )
            {
                finishLineFound = true;
                continue;
            }
            
            // A line without '=' is a section header. Each header clears fs, so a new FS= line is
            // needed before any key under that header.
            if ( line.indexOf('=') == -1 )
            {
                // Section line
                if ( line.equals("CACHE:") ) {
                    fs = null;
                    section = CACHE;
                } else if ( line.equals("PROCESSED:") ) {
                    fs = null;
                    section = PROCESSED;
                } else if ( line.equals("DATA:") ) {
                    fs = null;
                    section = DATA;
                }
                else {
                    throw new IMException("It seems that " + diskInfo + " contains corrupted data (line #" + linenum + ")");
                }
                
                // A section that appears twice reuses its existing map, so filesystems from both
                // occurrences end up together.
                if ( !partitionMaps.containsKey( section ) ) {
                    partitionMaps.put( section, new HashMap<String, Properties>() );
                }
                
                continue;
            }
            
            if ( section == null )
            {
                throw new IMException("It seems that " + diskInfo + " contains corrupted data (line #" + linenum + ")");
            }
            
            Map<String, Properties> partitionMap = partitionMaps.get( section );
            
            // Switches the current filesystem; every following key line until the next FS= or
            // header is stored under it.
            if ( line.startsWith("FS=") )
            {
                fs = line.substring( 3 );
                continue;
            }
            
            if ( fs == null )
            {
                throw new IMException("It seems that " + diskInfo + " contains corrupted data (line #" + linenum + ")");
            }
            
            // The Properties object for a filesystem is created on the first key line that follows
            // its FS= line, so an FS= line with no keys after it creates no entry.
            if ( !partitionMap.containsKey( fs ) )
            {
                partitionMap.put( fs, new Properties() );
            }
            
            Properties fsprops = partitionMap.get( fs );
            
            if ( line.startsWith("TOTAL=") )
            {
                String total = line.substring( 6 );
                
                try
                {
                    // The value is parsed only to check that it is numeric; it is stored as the
                    // original string and parsed again by the callers.
                    Long.parseLong( total );
                }
                catch ( NumberFormatException nfe )
                {
                    throw new IMException("It seems that " + diskInfo + " contains corrupted data (line #" + linenum + ")");
                }
                
                fsprops.setProperty( TOTAL, total );
                continue;
            }
            
            if ( line.startsWith("USED=") )
            {
                String used = line.substring( 5 );
                
                try
                {
                    Long.parseLong( used );
                }
                catch ( NumberFormatException nfe )
                {
                    throw new IMException("It seems that " + diskInfo + " contains corrupted data (line #" + linenum + ")");
                }
                
                fsprops.setProperty( USED, used );
                continue;
            }
            
            // MYUSED values for the same filesystem are added up rather than replaced. For
            // example, MYUSED=10 followed later by MYUSED=5 stores 15. Once NA is stored it stays,
            // because later numeric lines are ignored.
            if ( line.startsWith("MYUSED=") )
            {
                String myUsed = line.substring( 7 );
                
                // Older disk_info, supporting compatibility.
                if ( "NA".equals( myUsed ) )
                {
                    fsprops.setProperty( MYUSED, myUsed );
                    continue;
                }
                
                if ( !"NA".equals( fsprops.getProperty( MYUSED ) ) )
                {
                    long myUsedLong = 0;
                    
                    try
                    {
                        myUsedLong = Long.parseLong( myUsed );
                    }
                    catch ( NumberFormatException nfe )
                    {
                        throw new IMException("It seems that " + diskInfo + " contains corrupted data (line #" + linenum + ")");
                    }
                    
                    if ( fsprops.containsKey( MYUSED ) )
                    {
                        // The stored value was written by this loop as a plain number, so parsing
                        // it again here cannot fail.
                        myUsedLong += Long.parseLong( fsprops.getProperty( MYUSED ) );
                    }
                    
                    fsprops.setProperty( MYUSED, "" + myUsedLong );
                }
                
                continue;
            }
            
            if ( line.startsWith("FREE=") )
            {
                String free = line.substring( 5 );
                
                try
                {
                    Long.parseLong( free );
                }
                catch ( NumberFormatException nfe )
                {
                    throw new IMException("It seems that " + diskInfo + " contains corrupted data (line #" + linenum + ")");
                }
                
                fsprops.setProperty( FREE, free );
                continue;
            }
            
            // A line with '=' that matches none of the known keys fails the whole parse rather
            // than being skipped.
            throw new IMException("Unknown property in " + diskInfo + " at line #" + linenum);
        }
        
        // Without the closing line the file is treated as incomplete, even if every line before it
        // parsed.
        if ( !finishLineFound ) {
            throw new IMException("It seems that " + diskInfo + " contains corrupted data (no finish line found)");
        }
        
        return partitionMaps;
    }

    /**
     * Returns the setting as an int, or defVal if the lookup or the parse fails for any reason.
     */
    private int getIntValue(Properties prp, ServerSetting ss, int defVal ) {
        int value = defVal;
        
        try
        {
            value = Integer.parseInt( DicomSrvToolbox.getServerSettingValue( ss, prp ) );
        }
        catch ( Throwable th ) { }
        
        return value;
    }

    /**
     * Like the int overload, but the fallback is itself a string; if that string is null or not a
     * number the result is 0. runCommand relies on this to take its defaults from environment
     * values.
     */
    private int getIntValue(Properties prp, ServerSetting ss, String defVal ) {
        int value = 0;
        
        try
        {
            value = Integer.parseInt( DicomSrvToolbox.getServerSettingValue( ss, prp ) );
        }
        catch ( Throwable th ) {
            try
            {
                value = Integer.parseInt( defVal );
            }
            catch ( Throwable th2 ) { }
            
            
            
        }
        
        return value;
    }
    
    /**
     * Measures a directory in KB with du, following symbolic links (-L) and summarizing to one
     * line (-s). A null or empty name gives 0 without running anything, and a missing result or
     * non-zero exit code throws IMException.
     */
    private static int getDirectorySize( String dirname ) throws IMException
    {
        if ( dirname == null || dirname.length() == 0 )
        {
            return 0;
        }

        int size = 0;
        
        String[] cmd = new String[3];
        cmd[0] = "du";
        cmd[1] = "-Lks";
        cmd[2] = dirname;

        RunCommandResult res = Helper.runCommandEx( cmd, null );

        if ( res == null || res.getExitCode() != 0 ) {
            throw new IMException("du command " + Helper.toString( cmd ) + " failed: " + res );
        }

        String out = res.getOutput();

        // du prints the size, a tab and the path, so the number is everything before the first
        // tab; for example "2048\t/some/dir" gives 2048.
        size = Integer.parseInt( out.substring(0, out.indexOf("\t") ) );
        
        return size;
    }
    
    /**
     * Reads the study's DICOM time properties before du runs and writes them back afterwards, so
     * the stored times after measuring match those before it.
     */
    private static int getStudyDataSize( String study, String studyDir ) throws IMException
    {
        long[] studyTimes = RepositoryHandler.getTimeProperties( Repository.DICOM, study );
        
        int res = getDirectorySize( studyDir );
        
        RepositoryHandler.setTimeProperties( Repository.DICOM, study, studyTimes );
        
        return res;
    }
    
    /**
     * Same save-and-restore of time properties as getStudyDataSize, but for the study's PROCESSED
     * location, which is looked up here instead of being passed in.
     */
    public static int getStudyProcessedSize( String study ) throws IMException
    {
        long[] studyTimes = RepositoryHandler.getTimeProperties( Repository.PROCESSED, study );
        
        int res = getDirectorySize( StudyRepositoryWrapper.getLocation( Repository.PROCESSED, study ) );
        
        RepositoryHandler.setTimeProperties( Repository.PROCESSED, study, studyTimes );
        
        return res;
    }
    
    /**
     * Adds up in KB the files in dirname that belong to the objects in objFiles and returns 0 when
     * nothing matches or anything fails. Hidden files and subdirectories are ignored. Strict mode
     * accepts only exact name matches, and non-strict mode also accepts derived names. The
     * matching paths are collected NUL-separated so that du can read them from a file.
     */
    private static int getObjectsSize( String dirname, Set<String> objFiles, boolean isStrict )
    {
        if ( dirname == null || dirname.length() == 0 )
        {
            return 0;
        }

        StringBuffer files = new StringBuffer( 1024 );
        String[] filesArray = Helper.getDirectoryContentAsStringArray( dirname );
        
        if ( filesArray == null ) {
            return 0;
        }
        
        for ( String fileName : filesArray )
        {
            // Only plain, non-hidden files at the top level of dirname are measured; nothing is
            // read from subdirectories.
            if ( fileName.startsWith(".") || (new File( dirname, fileName ) ).isDirectory() )
            {
                continue;
            }
            
            // An exact match is recorded and the prefix checks are skipped, so an exact name is
            // not also counted as a derived one.
            if ( objFiles.contains( fileName ) )
            {
                files.append(dirname + "/" + fileName).append('\0');
                continue;
            }
            
            if ( isStrict )
            {
                continue;
            }
            
            // A derived file must start with the object name followed directly by '.' or '_'. For
            // object "abc", the files "abc.x" and "abc_y" match but "abcd" does not.
            for ( String obj : objFiles )
            {
                if ( fileName.startsWith( obj ) )
                {
                    char next = fileName.charAt( obj.length() );
                    
                    if ( next == '.' || next == '_' )
                    {
                        files.append(dirname + "/" + fileName).append('\0');
                    }
                }
            }
        }
        
        if ( files.length() == 0 )
        {
            return 0;
        }
        
        File tmpDuFile = null;
        int size = 0;
        
        try
        {
            // The list goes into a temporary file under the TMP directory, because du's
            // --files0-from option reads NUL-terminated names from a file.
            tmpDuFile = File.createTempFile("duLst", ".dat", new File( IMEnvBase.getEnv("TMP") ) );
            Helper.writeTextFile( tmpDuFile.getAbsolutePath(), files.toString() );
        }
        catch ( IOException ioe )
        {
            // If the temporary file was created but writing failed, it is removed before the
            // method gives up with 0.
            if ( tmpDuFile != null )
            {
                tmpDuFile.delete();
            }

            return 0;
        }

        try
        {
            String[] cmd = new String[3];
            cmd[0] = "du";
            // -c makes du print a grand-total line after the per-file lines, and only that total
            // is used.
            cmd[1] = "-cLks";
            cmd[2] = "--files0-from=" + tmpDuFile.getAbsolutePath();
            
            RunCommandResult res = Helper.runCommandEx( cmd, null );
            
            String out = res.getOutput();
            
            // The last line holds the grand total
            int lastTab = out.lastIndexOf('\t');
            // The grand total is the number between the newline before the last tab and that tab.
            // For output "4\ta\n8\tb\n12\ttotal\n" this gives 12.
            int prevNL = out.lastIndexOf('\n', lastTab);
            
            size = Integer.parseInt( out.substring( prevNL, lastTab ).trim() ); 
        }
        catch ( Throwable th ) { }
        
        // The temporary list is deleted on both the success and the failure path of the du step.
        tmpDuFile.delete();
        
        return size;
    }
    
    /**
     * Measures only the given objects in the study's DICOM directory, using strict matching so
     * only exact file names count. Time properties are saved and restored as in getStudyDataSize.
     */
    private static int getObjectsDataSize( String study, Set<String> objs, String studyDir ) throws IMMultipleMountException
    {
        long[] studyTimes = RepositoryHandler.getTimeProperties( Repository.DICOM, study );
        
        int res = getObjectsSize( studyDir, objs, true );
        
        RepositoryHandler.setTimeProperties( Repository.DICOM, study, studyTimes );
        
        return res;
    }
    
    /**
     * Measures the given objects in the PROCESSED location with non-strict matching, so derived
     * files are included. A study spread over several mounts is logged through defaultCatch and
     * counts as 0.
     */
    private static int getObjectsProcessedSize( String study, Set<String> objs )
    {
        long[] studyTimes = RepositoryHandler.getTimeProperties( Repository.PROCESSED, study );
        
        int res = 0;
        try
        {
            res = getObjectsSize( StudyRepositoryWrapper.getLocation( Repository.PROCESSED, study ), objs, false );
        } catch ( IMMultipleMountException e )
        {
            Helper.defaultCatch( e );
        }
        
        RepositoryHandler.setTimeProperties( Repository.PROCESSED, study, studyTimes );
        
        return res;
    }

    /**
     * Setting this to true makes deleteStudy and the size calculation use the single rule
     * "!report"; setting it to false clears the rules and makes deleteStudy remove whole studies.
     */
    void setKeepReports(boolean keepReports) {
        m_keepReports = keepReports;
        if (m_keepReports) {
            Vector<String> rules = new Vector<>();
            rules.add("!report");
            m_reportRules = rules;
        } else {
            m_reportRules = null;
        }
    }

    /**
     * Picks between partial and full removal through m_keepReports. Returns true only when
     * StudyRemover reports success; any exception is logged and gives false, so the caller does
     * not add the study's size.
     */
    private boolean deleteStudy(Session session, IMScriptContext context, String study) {
        try {
            if (m_keepReports) {
                return StudyRemover.partialDelete(session, context, study, null, m_reportRules);
            } else {
                return StudyRemover.removeStudy(session, context, study, null, null, false);
            }
        } catch (Throwable th) {
            Helper.ERRORLOG("MakeSpace", "Exception when deleting " + study+" ["+m_keepReports+"]: "+Helper.throwable2String(th));
        }
        return false;
    }

    /**
     * Maps -n, -v and -d to the FromCheckSpace, IsVerbose and IsDryRun properties. Unknown options
     * are ignored, a parsing failure keeps whatever was set before it, and the method returns true
     * in every case.
     */
    @Override
    protected boolean parseArguments(String[] argv, Properties prpArgs) {

        if (argv == null) {
            return true;
        }

        try {
            GetOpt go = new GetOpt(argv, "nvd");
            String opt = null;

            while (null != (opt = go.getNextOption())) {
                if ("n".equals(opt)) {
                    prpArgs.setProperty(FROMCHECKSPACE, "true");
                } else
                if ("v".equals(opt)) {
                    prpArgs.setProperty(ISVERBOSE, "true");
                } else
                if ("d".equals(opt)) {
                    prpArgs.setProperty(ISDRYRUN, "true");
                }
            }
        } catch (Throwable th) {
        }
        return true;
    }

    /**
     * Sends the message as a LogToFileEvent of the given type unless this is a dry run requested
     * from the command line. Dry-run causes added later do not stop it. When verbose, the message
     * is also printed.
     */
    private static void logForever(boolean isVerbose, DryRunMode drm, EventType eventType, String information) {
        if (!drm.hasBit( DryRunCause.INITIALLY )) {
            LogToFileEvent logEvent = new LogToFileEvent(LOG_IDENTIFICATION, eventType, null, null);
            logEvent.setInformation(information);
            LogToolbox.sendEvent(logEvent);
        }
        if (isVerbose) {
            System.out.println(information);
        }
    }

    /**
     * Always writes to the debug log, whatever the dry-run state, and also prints to standard
     * output when verbose.
     */
    private static void DEBUG(boolean isVerbose, String msg) {
        Helper.DEBUG(msg);
        if (isVerbose) {
            System.out.println(msg);
        }
    }

    /**
     * Sends the message to syslog with level 3 unless the run started as a dry run; when verbose
     * it also prints it with an "ERROR: " prefix.
     */
    private static void ERROR(boolean isVerbose, DryRunMode drm, Syslog s, String msg) {
        if (!drm.hasBit( DryRunCause.INITIALLY )) {
            s.syslog(3, msg);
        }
        if (isVerbose) {
            System.out.println("ERROR: " + msg);
        }
    }

    /**
     * Runs df once per filesystem and adds up the free KB of all of them. The -P option asks for
     * the one-line-per-filesystem POSIX format. Any failed command or output that cannot be parsed
     * throws, and the caller ends the run with exit code 1.
     */
    private static long getFreeKBs(Set<String> filesystemSet) throws Exception {
        long res = 0;

        // The last slot is overwritten with each filesystem in turn, so one array is reused for
        // every df call.
        String[] cmd = new String[] { "df", "-P", "-k", "" };

        for (String fs : filesystemSet) {
            cmd[3] = fs;
            RunCommandResult rcr = Helper.runCommandEx(cmd);
            if (rcr == null || rcr.getExitCode() != 0) {
                throw new Exception("The executing command " + Helper.toString(cmd) + " returned " + rcr);
            } else {
                // Parse the output: the last line must not be blank,
                // and its 4th word is taken as the free space in KB.
                StringTokenizer stLine = new StringTokenizer(rcr.getOutput(), "\n");
                String line = null;
                while (stLine.hasMoreTokens()) {
                    line = stLine.nextToken();
                }

                // In POSIX df output the last line describes the filesystem, and its fourth field
                // is the available space in 1024-byte blocks because of -k.
                if (line != null && !line.isBlank()) {
                    StringTokenizer stWord = new StringTokenizer(line);
                    String word = null;
                    // All four words must be present; the value kept after the loop is the fourth
                    // one.
                    for (int i = 0; i < 4; ++i) {
                        if (stWord.hasMoreTokens()) {
                            word = stWord.nextToken();
                        } else {
                            throw new Exception("The executing command " + Helper.toString(cmd) + " returned " + rcr + ", couldn't find 4th word of last line \"" + line + "\".");
                        }
                    }
                    try {
                        res += Long.parseLong(word);
                    } catch (Throwable th) {
                        throw new Exception("The executing command " + Helper.toString(cmd) + " returned " + rcr + ", couldn't parseLong 4th word \"" + word + "\" of last line \"" + line + "\".");
                    }
                } else {
                    throw new Exception("The executing command " + Helper.toString(cmd) + " returned " + rcr + ", couldn't find proper last line.");
                }
            }
        }
        return res;
    }

    /**
     * Each cause has its own power-of-two value, so several causes can be combined in one int and
     * tested separately.
     */
    private enum DryRunCause {
        INITIALLY(1),
        BATCHSIZEREACHED(2),
        REMINDCHECKMODE(4),
        FREESPACECHECKMODE(8);

        private final int m_val;

        DryRunCause( int val )
        {
            m_val = val;
        }
    }

    /**
     * Any set cause makes the run dry, meaning studies are only counted and not deleted. INITIALLY
     * alone also stops event logging, syslog errors, the state change and the refresh at the end.
     */
    private class DryRunMode {
        private int m_value = 0;

        boolean isDry()
        {
            return m_value != 0;
        }

        boolean hasBit( DryRunCause bit )
        {
            return (m_value & bit.m_val) != 0;
        }

        void setBit( DryRunCause bit ) {
            m_value |= bit.m_val;
        }
    }

    /**
     * Returns 0 when nothing needs doing, the server is read-only, or the purge finished; it
     * returns 1 on bad limits, an unreadable disk_info, database errors, session failure or a df
     * failure. The order matters: limits are checked before disk_info is parsed, the early exits
     * come before any database work, and the link targets are collected before studies are
     * examined.
     */
    @Override
    protected int runCommand(Properties prpArgs, int retry, IMScriptContext context) {

        String sender = "The daily cleanup process";
        Syslog sl = new Syslog(LOG_IDENTIFICATION, 0, IMEnvBase.getEnv("LOG_FACILITY"));
        boolean isVerbose = "true".equals(prpArgs.getProperty(ISVERBOSE));
        DryRunMode dryMode = new DryRunMode();
        if ("true".equals(prpArgs.getProperty(ISDRYRUN))) {
            dryMode.setBit( DryRunCause.INITIALLY );
        }
        boolean isCalledFromCheckSpace = "true".equals(prpArgs.getProperty(FROMCHECKSPACE));
        DEBUG(isVerbose, "Called with isCalledFromCheckSpace=" + isCalledFromCheckSpace + ", isVerbose=" + isVerbose + ", isDryRun=" + dryMode.isDry());
        // Read in purge setting
        IMProperties prpLimit = new IMProperties();
        prpLimit.recRead(IMEnvBase.getEnv("CONF") + "/limit.conf");
        boolean readOnly = true;
        // Only TRUE and EXCLUDE_REPORT allow deletions; every other value leaves the server
        // read-only.
        AutoPurge ap = AutoPurge.stringToValue(prpLimit.getProperty(AutoPurge.code(),AutoPurge.defaultText()));
        DEBUG(isVerbose, "AutoPurge is: " + ap.name());
        switch (ap) {
        case TRUE:
        case EXCLUDE_REPORT:
            readOnly = false;
            break;
        case FALSE:
        default:
            readOnly = true;
        }
        // EXCLUDE_REPORT keeps reports and TRUE removes whole studies; for FALSE the report
        // setting is left as it was.
        switch (ap) {
        case TRUE:
            setKeepReports(false);
            break;
        case EXCLUDE_REPORT:
            setKeepReports(true);
            break;
        case FALSE:
        default:
        }
        DEBUG(isVerbose, "readOnly is: "+readOnly);
        DEBUG(isVerbose, "license flags: "+new TabBean().getFlags());
        // A read-only server normally stops here, but a command-line dry run continues so the
        // calculation can still be shown.
        if (readOnly) {
            if (!dryMode.hasBit( DryRunCause.INITIALLY )) {
                logForever(isVerbose, dryMode, EventType.MAKESPACETASK_CHECKRESULT, "Read-only server, nothing to do");
                return 0;
            } else {
                DEBUG(isVerbose, "readOnly server, nothing to do, we proceed only because we do a dry run");
            }
        }

        // Both values are percentages of the DATA total. Their defaults come from environment
        // values and become 0 if those are missing or not numeric, which for the free limit means
        // the run stops with 1.
        int percentFreeLimit = getIntValue(prpLimit, ServerSetting.SAFETY_FREE_LIMIT, IMEnvBase.getEnv(ServerSetting.SAFETY_FREE_LIMIT.name()));
        int percentMinimalCache = getIntValue(prpLimit, ServerSetting.MINIMAL_RESERVE_SIZE, IMEnvBase.getEnv("MINIMAL_CACHE_SIZE"));
        if (percentFreeLimit <= 0) {
            ERROR(isVerbose, dryMode, sl, "invalid SAFETY_FREE_LIMIT detected (" + percentFreeLimit + "), falling back to default.");
            return 1;
        }
        if (percentMinimalCache < 0) {
            ERROR(isVerbose, dryMode, sl, "invalid MINIMAL_RESERVE_SIZE detected (" + percentMinimalCache + "), falling back to default.");
            return 1;
        }

        // Without an explicit REMIND_FREE_LIMIT the remind threshold is five points above the
        // safety limit, for example 15 when the safety limit is 10.
        int percentRemindLimit = getIntValue(prpLimit, ServerSetting.REMIND_FREE_LIMIT, percentFreeLimit + 5);
        
        int purgeBatchSize = getIntValue( prpLimit, ServerSetting.PURGE_BATCH_SIZE, ServerSettingConst.PURGE_BATCH_SIZE.m_default.intValue() );
        // The purge limit is an age in days; studies received more recently are never selected.
        // daily.rec overrides the default, and an unreadable or non-numeric value keeps the
        // default.
        long purgeLimit = ServerSettingConst.KEEP_NEW_STUDIES.m_default.intValue();
        
        try
        {
            purgeLimit = Long.parseLong( IMProperties.readValueFromFile( IMEnvBase.getEnv("CONF") + "/daily.rec", "PurgeLimit" ) );
        }
        catch (Throwable th) { }

        // Get all available disk information.
        HashMap<String,HashMap<String,Properties>> partitionMaps = null;
        try
        {
            partitionMaps = parseDiskInfo();
        }
        catch ( IMException ime )
        {
            DEBUG( isVerbose, "parseDiskInfo threw " + Helper.toString( ime ) );
            ERROR(isVerbose, dryMode, sl, (ime).getMessage());
            return 1;
        }
        
        long data_total = 0;
        // Beware, data_free may contain the cache repository!!!
        long data_free = 0;
        // We need this for correct calculation.
        long cache_in_data = 0;
        
        // Only DATA filesystems count toward the totals; CACHE entries are used only where they
        // share a filesystem with DATA.
        Map<String,Properties> dataPartMap = partitionMaps.get( DATA );
        Map<String,Properties> cachePartMap = partitionMaps.get( CACHE );
        
        Properties partProps;

        Iterator<String> dataParts = dataPartMap.keySet().iterator();
        while ( dataParts.hasNext() )
        {
            String dataPartition = dataParts.next();
            partProps = dataPartMap.get( dataPartition );
            // These values were checked as numeric during parsing, but a DATA filesystem without
            // TOTAL or FREE lines has no entry for them here.
            data_total += Long.parseLong( partProps.getProperty(TOTAL) );
            data_free += Long.parseLong( partProps.getProperty(FREE) );
            
            // If DATA and CACHE resides on the same partition, we have to get the properties.
            if ( cachePartMap.containsKey( dataPartition ) )
            {
                partProps = cachePartMap.get( dataPartition );
                if ( !"NA".equals( partProps.getProperty( MYUSED ) ) )
                {
                    cache_in_data += Long.parseLong( partProps.getProperty( MYUSED ) );
                }
            }
            // Otherwise simply skip, because the FREE value was taken already and we must not calculate any CACHE/MYUSED.
        }

        // The percentage is applied to data_total / 100 in whole KB. Example: a total of 1,000,000
        // KB with limits 10 and 5 needs 10,000 × 15 = 150,000 KB; with 100,000 KB free and 20,000
        // KB of cache the shortfall is 30,000 KB.
        long neededCacheFreeKBytesTotal = (data_total / 100L) * (percentFreeLimit + percentMinimalCache);
        long neededCacheFreeKBytes = neededCacheFreeKBytesTotal - (cache_in_data + data_free);
        // Same calculation with the remind limit. With the numbers above and a remind limit of 15,
        // this gives 10,000 × 20 − 120,000 = 80,000 KB.
        long remindCacheFreeKBytes = (data_total / 100L) * (percentRemindLimit + percentMinimalCache);
        remindCacheFreeKBytes -= (cache_in_data + data_free);
        

        logForever(isVerbose, dryMode, EventType.MAKESPACETASK_CHECK, "TOTAL=" + data_total + "KB FREE=" + data_free + "KB CACHE=" + cache_in_data
                + "KB SAFETY_FREE_LIMIT=" + percentFreeLimit + " REMIND_FREE_LIMIT=" + percentRemindLimit + " MINIMAL_RESERVE_SIZE=" + percentMinimalCache + " PURGE_LIMIT="
                + purgeLimit + " PURGE_BATCH_SIZE=" + purgeBatchSize + " NEEDED_CACHE_FREE=" + neededCacheFreeKBytes + "KB REMIND_CACHE_FREE=" + remindCacheFreeKBytes + "KB READONLY=" + readOnly + " KEEP_REPORTS=" + m_keepReports);
        
        // A value of zero or less means the target is already met. Only when both targets are met
        // does the repository return to NONE.
        if ( neededCacheFreeKBytes <= 0 && remindCacheFreeKBytes <= 0 )
        {
            IMMessageWrapper.handleState("NONE", DICOM_REP, sender);
            logForever(isVerbose, dryMode, EventType.MAKESPACETASK_CHECKRESULT, "Nothing to do");
            return 0;
        }
        
        // A read-only server only reports its state: WARN if the safety target is missed,
        // otherwise REMIND, since at least one target is missed here.
        if ( readOnly ) {
            if ( neededCacheFreeKBytes > 0 ) {
                IMMessageWrapper.handleState( "WARN", DICOM_REP, sender );
                logForever(isVerbose, dryMode, EventType.MAKESPACETASK_CHECKRESULT, "Setting read-only server to WARN state");
            } else {
                IMMessageWrapper.handleState( "REMIND", DICOM_REP, sender );
                logForever(isVerbose, dryMode, EventType.MAKESPACETASK_CHECKRESULT, "Setting read-only server to REMIND state");
            }
            return 0;
        }

        // We start deleting now.

        int removedDataKBytes = 0;

        // Collects every study named as SRCSTUDY by a different study; such studies are skipped
        // below, so a study is never purged while another one refers to it.
        TreeSet<String> linkTargetSet = new TreeSet<String>();
        
        try ( SmartPreparedStatement sps = EPDBConnector.getCachedSps( "select distinct SRCSTUDY from " + IMEnvBase.getEnv("STUDYTBL") + " where SRCSTUDY!=STYIUID" );
                ResultSet rs = sps.executeQuery() ) {
            while (rs.next()) {
                linkTargetSet.add(rs.getString("SRCSTUDY"));
            }
        } catch (SQLException e) {
            Helper.defaultCatch(e);
            e.printStackTrace();
            return 1;
        }

        
        Session session;
        try {
            // The session is needed only for the deletions, but it is fetched before the study
            // query so that a failure ends the run before any study is examined.
            session = getTaskdSession();
        } catch (InvalidKeyException | SessionException | KeyStoreException | NoSuchAlgorithmException | CertificateException | UnrecoverableEntryException | SignatureException | IOException e1) {
            Helper.ERRORLOG("MakeSpaceTask", "Exception while getting session to make space: "+Helper.throwable2String(e1));
            return 1;
        }
        
        int purgedCount = 0;
        boolean shouldRefresh = false;
        
        // Selects studies with an empty FOLDER, a non-negative MAINST, and a receive time older
        // than purgeLimit days, oldest first. The loop keeps taking studies while either the
        // safety or the remind shortfall has not been covered, and stops early when the rows run
        // out.
        try ( SmartPreparedStatement sps  = EPDBConnector.getCachedSps(
                "select STYIUID,PNAME,ACCNO,RCVDATETIME from " + IMEnvBase.getEnv("STUDYTBL") + " where FOLDER='' and MAINST >= 0 AND RCVDATETIME<DATE_SUB( NOW(),INTERVAL " + purgeLimit + " DAY) order by RCVDATETIME" );
                ResultSet rsStudies = sps.executeQuery() ) {

            // Select all studies by receive date.
            while (( removedDataKBytes < neededCacheFreeKBytes || removedDataKBytes < remindCacheFreeKBytes ) && rsStudies.next() )
            {
                // The one-second pause applies only when the dry run was requested on the command
                // line, not when it started later.
                if (dryMode.hasBit( DryRunCause.INITIALLY ))
                {
                    // Pause between studies during a dry run
                    try
                    {
                        Thread.sleep( 1000 );
                    }
                    catch ( InterruptedException e )
                    {
                        e.printStackTrace();
                    }
                }
                
                // If we are in dry or limitless mode, then we cannot be sure that current space should be de-freed for each study.
                // Recalculate free space value and check if we may go into FREE_SPACE_CHECK mode.
                
                try
                {
                    // Free space is measured again from df before each study, because the figures
                    // from disk_info may be out of date. Once it exceeds the total needed space,
                    // FREESPACECHECKMODE turns the rest of the run into counting only.
                    long currentDataFree = getFreeKBs( dataPartMap.keySet() );
                    if (currentDataFree > neededCacheFreeKBytesTotal && !dryMode.hasBit(DryRunCause.FREESPACECHECKMODE))
                    {
                        if (dryMode.isDry()) {
                            DEBUG(isVerbose, "Current free space exceeds total needed cache+free, we would switch to dry-run hadn't we already been doing that.");
                        } else {
                            DEBUG(isVerbose, "Current free space exceeds total needed cache+free, switching to dry-run.");
                        }
                        dryMode.setBit(DryRunCause.FREESPACECHECKMODE);
                    }
                }
                catch ( Exception e1 )
                {
                    Helper.defaultCatch( e1 );
                    e1.printStackTrace();
                    return 1;
                }
                
                // A negative batch size disables this limit. Otherwise the loop stops once that
                // many studies have passed the deletable check, whether or not each one was then
                // deleted. The final state is still set after the break.
                if ( purgeBatchSize > -1 && purgedCount >= purgeBatchSize && !dryMode.hasBit( DryRunCause.BATCHSIZEREACHED ) && !dryMode.hasBit( DryRunCause.REMINDCHECKMODE ) )
                {
                    dryMode.setBit(DryRunCause.BATCHSIZEREACHED);
                    ERROR( isVerbose, dryMode, sl, "MakseSpaceTask has been halted due to PURGE_BATCH_SIZE (" + purgeBatchSize + ") has been reached. " );
                    break;
                }

                // Studies that still fit within the safety shortfall are really deleted. After it
                // is covered, the remaining studies only count toward the remind target and are
                // never deleted.
                boolean doActualDelete = removedDataKBytes < neededCacheFreeKBytes;

                String study = rsStudies.getString( "STYIUID" );

                // Skipped studies do not count toward purgedCount or removedDataKBytes.
                if (linkTargetSet.contains(study))
                {
                    DEBUG(isVerbose, "Skipping study having link(s) to it "+study);
                    continue;
                }
                
                // Check with isStudyDeletable.sh:
                // -f fast mode / no web
                // -s compact mode
                // An output of None/Directory means the study is deletable.

                String studyDir;
                try
                {
                    // A study whose DICOM data lies on several mounts cannot be given one
                    // directory, so it is skipped.
                    studyDir = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
                }
                catch ( IMMultipleMountException imme )
                {
                    Helper.INFOLOG( "Skipping study from delete, because it resides on multiple mounts" );
                    continue;
                }
                
                // The script gets only HOME in its environment, and exact output of "None" or
                // "Directory" with exit code 0 is taken to mean the study may be deleted.
                String[] cmd = new String[4];
                cmd[0] = IMEnvBase.getEnv("CASES_HOME") + "/isStudyDeletable.sh";
                cmd[1] = "-f";
                cmd[2] = "-s";
                cmd[3] = study;

                String[] env = new String[1];
                env[0] = "HOME=" + IMEnvBase.getEnv("HOME");

                RunCommandResult res = Helper.runCommandEx( cmd, env );

                DEBUG(isVerbose, "isStudyDeletable for study "+study+" returned "+res);
                
                // Any other output or a non-zero exit silently skips the study, without an error
                // or a debug line beyond the one above.
                if ( 0 == res.getExitCode() && ("None".equals( res.getOutput() ) || "Directory".equals( res.getOutput() ))) {

                    // Check deletable
                    purgedCount++;
                    // p and d hold the study's PROCESSED and DICOM sizes in KB. When reports are
                    // kept, only the files StudyRemover would delete are measured; otherwise the
                    // whole directories are measured.
                    int p = 0;
                    int d = 0;
                    if (m_keepReports) {
                        try {
                            Set<String> files = StudyRemover.getDeletableFiles(study, m_reportRules);
                            // An empty set means partial deletion would remove nothing, so the
                            // study is skipped before any size is measured.
                            if (files.size() > 0) {
                                d = getObjectsDataSize(study, files, studyDir);
                                p = getObjectsProcessedSize(study, files);
                            } else {
                                DEBUG(isVerbose, "No deletable files found for study "+study+", skipping");
                                continue;
                            }
                        } catch (Exception e) {
                            String msg = "Exception while calculating study size for " + study + " [" + Helper.throwable2String(e)+"]";
                            ERROR(isVerbose, dryMode, sl, msg);
                            continue;
                        }
                    } else {
                        
                        try
                        {
                            p = getStudyProcessedSize( study );
                            d = getStudyDataSize( study, studyDir );
                        }
                        catch ( IMException ime )
                        {
                            String msg = "Exception while calculating study size for " + study + " [" + Helper.throwable2String(ime)+"]";
                            ERROR(isVerbose, dryMode, sl, msg);
                            continue;
                        }
                    }


                    // A zero total means deleting the study would free nothing, so it is neither
                    // deleted nor counted.
                    if ((p < 0) || (d < 0)) {
                        DEBUG(isVerbose, "Calculated size for study " + study + " is invalid (p=" + p + ", d=" + d + "), skipping");
                        continue;
                    } else if ((p + d) == 0) {
                        DEBUG(isVerbose, "Calculated size for study "+study+" is zero, skipping");
                        continue;
                    } else if (doActualDelete) {
                        // In a dry run the size is added as if the study had been deleted, so the
                        // loop ends at the same point it would in a real run.
                        if (dryMode.isDry()) {
                            removedDataKBytes += (d + p);
                            DEBUG(isVerbose, "Study "+study+" would have been deleted, removedDataKBytes is now "+removedDataKBytes);
                            continue;
                        } else {
                            String pname = rsStudies.getString("PNAME");
                            String accno = rsStudies.getString("ACCNO");
                            StudyLogInfo logInfo = new StudyLogInfo();
                            logInfo.setStudyUid(study);
                            logInfo.setPatientName(pname);
                            logInfo.setAccno(accno);

                            // The delete event is sent before the deletion is tried, so it is
                            // logged even when deleteStudy then returns false; only a successful
                            // deletion adds to removedDataKBytes.
                            StudyRemoveEvent deleteLogEvent = StudyRemoveEvent.createMakeSpaceDeleteEvent(MakeSpaceTask.class.getSimpleName(), logInfo, d + p);
                            LogToolbox.sendEvent(deleteLogEvent);
                            if (deleteStudy(session, context, study)) {
                                removedDataKBytes += (d + p);
                                shouldRefresh = true;
                                DEBUG(isVerbose, "Study "+study+" has been deleted, removedDataKBytes is now "+removedDataKBytes);
                            } else {
                                DEBUG(isVerbose, "deleteStudy for study "+study+" has returned false been deleted, removedDataKBytes is now "+removedDataKBytes);
                            }
                        }
                    } else {
                        // Here the safety target is already met, so the study only counts toward
                        // the remind target, even outside a dry run.
                        DEBUG(isVerbose, "Study "+study+" seems to be deletable, removedDataKBytes is now "+removedDataKBytes);
                        removedDataKBytes += (d + p);
                        continue;
                    }
                }
            }
            
            // WARN means the oldest eligible studies did not cover the safety shortfall, and
            // REMIND means only the remind target was missed. In a real run the sizes counted
            // without deleting also count here.
            String repoState = "NONE";
            
            if (removedDataKBytes < neededCacheFreeKBytes) {
                // We run out of longterm objects to delete but we still need more space for the cache.
                repoState = "WARN";
            } else if (removedDataKBytes < remindCacheFreeKBytes) {
                repoState = "REMIND";
            }
            
            // Only a command-line dry run keeps the state unchanged; dry runs that began during
            // the loop still set it.
            if (!dryMode.hasBit( DryRunCause.INITIALLY )) {
                logForever(isVerbose, dryMode, EventType.MAKESPACETASK_CHECKRESULT, "Setting server to "+repoState+" state");
                IMMessageWrapper.handleState(repoState, DICOM_REP, sender);
            } else {
                DEBUG(isVerbose, "We would set the data repo to " + repoState + " state.");
            }
            
        } catch (SQLException e) {
            Helper.defaultCatch(e);
            e.printStackTrace();
            return 1;
        }

        // checkspace.sh runs only if at least one study was really deleted, and it gets -n when
        // this task was started with -n.
        if (shouldRefresh && !dryMode.hasBit(DryRunCause.INITIALLY))
        {
            DEBUG(isVerbose, "Calling checkspace to pick up changes.");
            Vector<String> cmd = new Vector<>();
            cmd.add(IMEnvBase.getEnv("CASES_HOME") + "/checkspace.sh");
            if (isCalledFromCheckSpace) {
                cmd.add("-n");
            }
            Helper.runCommand(cmd.toArray(new String[0]), null);
        }
        return 0;
    }

    @Override
    protected String getDisplayName(Properties args) {
        return "Deletes old studies to make space for new ones";
    }

    @Override
    protected List<String> getResources(Properties args) {
        // Declares System.DISK as the only resource this script uses.
        ArrayList<String> resources = new ArrayList<>();
        resources.add("System.DISK");
        return resources;
    }

}
