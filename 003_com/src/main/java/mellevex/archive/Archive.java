/*
 * Archives one DICOM object of a study into an expiry-dated directory tree, or into a temporary
 * holding directory, and keeps one archive table row per study in step with it. The entry point is
 * put. It locks the study and skips retrieved studies and orders. It may compress the object with
 * an external tool and apply edits found in PbR. files, then copies the prepared file through
 * putFileToArchive, which calls addStudy to pick or reuse the expiry directory and write the table
 * row and an insert.sql replay file. Afterwards put moves any files parked in the holding
 * directory, checks the stored copy byte for byte and may queue a commitment child task. Every
 * instance shares the archive.cfg settings (reloaded lazily by checkCfg), the per-study lock
 * manager and the cached archive column set.
 */
package mellevex.archive;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.list.UserList;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dicom.DataExtractor;
import mellevex.dicom.DicomCache;
import mellevex.dicom.DicomElement;
import mellevex.dicom.DicomFile;
import mellevex.dicom.DicomItem;
import mellevex.dicom.DicomParser;
import mellevex.dicom.DicomSequence;
import mellevex.dicom.SingleFileDataExtractor;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.taskd.IMScriptContext;
import mellevex.types.date.TimeStamp;
import mellevex.util.Helper;
import mellevex.util.IMPropsConfigReader;
import mellevex.util.IMPropsConfiguration;
import mellevex.util.LockMgr;
import mellevex.util.OperLogEntry;
import mellevex.util.RunCommandResult;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * One instance handles one object file of one study. Its instance fields carry the parsed content,
 * the temporary files and the log entry between the steps of put, so an instance is meant for a
 * single put call.
 */
public class Archive
{
    /**
     * Per-study lock shared by all instances. put takes it on the study UID before touching files
     * or tables and releases it in its finally block, so two puts of the same study do not run
     * their archive steps at the same time.
     */
    public static final LockMgr PUT_LOCKS = new LockMgr();

    private static final Syslog OPER_LOGGER = new Syslog ("archive", 0, IMEnvBase.getEnv ("LOG_OPER_FACILITY"));
    /**
     * Root of the archive tree. Expiry directories are resolved under it. putFileToArchive and
     * putFileToNoArchive refuse to run when it is null, and readArchiveTags also uses it as its
     * lock monitor.
     */
    private final static String ARCHIVE_DIR = IMEnvBase.getEnv ("ARCHIVE_DIR");

    /**
     * Stays null until checkCfg first loads archive.cfg, and is then the MountPoint setting or an
     * empty string. addStudy prefixes it to newly computed expiry paths only when it is non-null.
     */
    private static String ms_cfgMountPoint = null;
    private static HashSet<String> ms_archiveTags = null;
    /**
     * Holding directory for objects of studies that do not go to the archive path yet. It starts
     * from the environment and is replaced by the ArchiveTempDir setting when that setting is
     * present and non-empty.
     */
    private static String ms_cfgNoArchive = IMEnvBase.getEnv ("ARCHIVE_TEMPDIR");
    /**
     * Year counts are stored multiplied by 10000 so that adding them to a date read as a yyyymmdd
     * integer changes only the year: 18 years is 180000, and 19900315 + 180000 = 20080315.
     */
    private static int ms_cfgRulesAgeYears = 18 * 10000;
    private static int ms_cfgRulesKeepYears = 7 * 10000;
    /**
     * Error code compared with SQLException.getErrorCode in insertStudyFromFile. There it means
     * the row already exists, and the caller turns that into an update instead of failing.
     */
    static final int ER_DUP_ENTRY = 1062;
    private static final UserList ARCHIVE_FILTER;

    static
    {
        try
        {
            TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
            ARCHIVE_FILTER = tb.getUserList();
        } catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
        ARCHIVE_FILTER.setUser("@system");
        ARCHIVE_FILTER.setList(".archive");
    }
    /**
     * Reader for archive.cfg in ARCHIVE_VAR. checkCfg polls it, so edits to the file are picked up
     * without a restart.
     */
    static final IMPropsConfigReader ARCHIVE_CONFIG_READER = new IMPropsConfigReader(
            IMEnvBase.getEnv ("ARCHIVE_VAR") + "/archive.cfg");
    /**
     * Written both by checkCfg on reload and by every constructor. compressFile and put read
     * compression and conformance options from it.
     */
    static Properties ms_archiveConfig = null;
    String m_study;
    String m_file;
    String m_host;
    String m_studyDirectory;
    String m_compressedFile;
    String m_hardeditedFile;
    /**
     * The file that is actually copied into the archive: the repository original, the compressed
     * temporary file or the hard-edited temporary file. put sets it before putFileToArchive and
     * addStudy read it.
     */
    String m_preparedFile;
    IMScriptContext m_context;
    /**
     * Lazily parsed content of the repository original. It is filled by parseDicomFile and reused
     * by getDataExtractor when that method is asked for the same path.
     */
    DicomFile m_fileContent;
    OperLogEntry m_logEntry;
    /**
     * Null until put builds it for the resolved study directory. getArchiveStatus,
     * updateNumObjsField and the PbR step in put all depend on it having been set.
     */
    ObsInfo m_obsInfo;
    Session m_session;

    /**
     * Synchronized, so concurrent callers do not interleave a reload. The cached settings are
     * refreshed only when checkAndLoad returns 1; any other result keeps the values from the
     * previous load, or the static defaults before the first load.
     */
    private static synchronized void checkCfg()
    {
        int n = ARCHIVE_CONFIG_READER.checkAndLoad();
        if (n == 1)
        {
            ms_archiveConfig = ((IMPropsConfiguration) ARCHIVE_CONFIG_READER.getConfiguration()).getProperties();
            ms_cfgMountPoint = ms_archiveConfig.getProperty("MountPoint","");
            ms_cfgNoArchive = ms_archiveConfig.getProperty("ArchiveTempDir");
            if (ms_cfgNoArchive == null || "".equals(ms_cfgNoArchive))
                ms_cfgNoArchive = IMEnvBase.getEnv ("ARCHIVE_TEMPDIR");
            // Defaults are restored before parsing, so a malformed Age or KeepYears falls back to
            // 18 or 7 years rather than keeping the value from an earlier load.
            ms_cfgRulesAgeYears = 180000;
            ms_cfgRulesKeepYears = 70000;
            try
            {
                ms_cfgRulesAgeYears = Integer.parseInt(ms_archiveConfig.getProperty("Age","18")) * 10000;
            }
            catch (NumberFormatException nfe){};
            try
            {
                ms_cfgRulesKeepYears = Integer.parseInt(ms_archiveConfig.getProperty("KeepYears","7")) * 10000;
            }
            catch (NumberFormatException nfe){};
        }
    }

    /**
     * The result of mkdirs is not used. The isDirectory check decides, so a failed creation, or a
     * plain file already sitting at the path, is logged and reported as false.
     */
    private static boolean checkAndCreateDirectory(File dir)
    {
        if (!dir.exists())
            dir.mkdirs();
        if (!dir.isDirectory())
        {
            Helper.ERRORLOG("ArchivePut","Archive dir " + dir.getPath() + " could not be ctreated");
            return false;
        }
        return true;
    }

    /**
     * Marks the row as obsolete with -100 when the study-level ObsInfo check says so, and
     * otherwise uses 10. m_obsInfo must already have been set by put.
     */
    private int getArchiveStatus(String expireDir) {
        return m_obsInfo.isStudyObsolete() ? -100 : 10;
    }

    /**
     * Copies into a hidden ".<name>.bak" file in the target directory and renames it only after
     * the whole copy is written, so the final name never holds a partial file. For example,
     * copying to dir as a.dcm writes dir/.a.dcm.bak and then renames it to dir/a.dcm. Returns the
     * source length read before copying. On an IOException the temporary file is deleted, the
     * error is logged and the exception is rethrown.
     */
    private static long copyFile(String srcFileName, File destDir, String destFileName) throws IOException
    {
        long nFileSize = 0;
        File fileSrc = new File(srcFileName);
        File fileDest = new File(destDir, "." + destFileName + ".bak");
        File realDest = new File(destDir, destFileName);
        try (
            FileInputStream isSrc = new FileInputStream(fileSrc);
            FileOutputStream osDest = new FileOutputStream(fileDest);)
        {
            nFileSize = fileSrc.length();
            byte[] buffer = new byte [4096];
            for (int nRead = 0; 0 < (nRead = isSrc.read(buffer)); )
                osDest.write(buffer, 0, nRead);

            Helper.renameTo(fileDest,realDest);
            return (nFileSize);
        }
        catch (IOException ioEx)
        {
            fileDest.delete();
            Helper.ERRORLOG("ArchivePut","Error when copying " + destFileName + " to " + destDir.getPath() + ": " + ioEx.getMessage());
            throw ioEx;
        }
    }

    /**
     * Parses m_studyDirectory/m_file through DicomCache once and caches the result; later calls
     * return true at once. Errors are logged and rethrown, so callers get either true or an
     * exception. It always parses the repository original, not m_preparedFile.
     */
    private boolean parseDicomFile() throws IOException, InterruptedException
    {
        if (m_fileContent != null)
            return (true);
        try
        {
            DicomParser dParser = DicomCache.getDicomDump(m_studyDirectory + "/" + m_file);
            m_fileContent = DicomFile.createDicomFile(dParser);
            return (true);
        }
        catch (IOException ioEx)
        {
            Helper.ERRORLOG("ArchivePut","Error parsing DICOM object " + m_studyDirectory + "/" + m_file + ": " + ioEx.getMessage());
            throw ioEx;
        }
        catch (InterruptedException intEx)
        {
            Helper.ERRORLOG("ArchivePut","Parsing DICOM object " + m_studyDirectory + "/" + m_file + " has been interrupted: " + intEx.getMessage());
            throw intEx;
        }
    }

    /**
     * Reuses the cached parse when the requested path names the same file as m_fileContent.
     * File.equals compares path strings, so a differently spelled path to the same file is parsed
     * again. A fresh parse is not stored in m_fileContent.
     */
    private SingleFileDataExtractor getDataExtractor(String filename) throws IOException, InterruptedException
    {
        if (m_fileContent != null)
        {
            File f1 = new File(m_fileContent.getDicomParser().getFileName());
            File f2 = new File(filename);
            if (f1.equals(f2))
            {
                return (new SingleFileDataExtractor(m_fileContent, null));
            }
        }
        try
        {
            DicomParser dParser = DicomCache.getDicomDump(filename);
            DicomFile dicomFile = DicomFile.createDicomFile(dParser);
            return (new SingleFileDataExtractor(dicomFile, null));
        }
        catch (IOException ioEx)
        {
            Helper.ERRORLOG("ArchivePut","Error parsing DICOM object " + m_studyDirectory + "/" + m_file + ": " + ioEx.getMessage());
            throw ioEx;
        }
        catch (InterruptedException intEx)
        {
            Helper.ERRORLOG("ArchivePut","Parsing DICOM object " + m_studyDirectory + "/" + m_file + " has been interrupted: " + intEx.getMessage());
            throw intEx;
        }
    }

    /**
     * Loads, once per process, the DBNAME values of study-table fields whose columns also belong
     * to the Archive table. The first null check is a fast path outside the lock. The set is built
     * in a local variable and published only when complete, so readers see either null or the full
     * set. Rows with a null DBNAME are skipped. If the query throws, the field stays null and the
     * next call tries again.
     */
    private static void readArchiveTags() throws SQLException
    {
        if (ms_archiveTags != null)
            return;
        synchronized (ARCHIVE_DIR)
        {
            try (ResultSet rsFields = IMEnv.getDB().prepareStatement(
                "SELECT DICOMTAG, DBNAME FROM Dcfields natural join Dctables where TABLENAME='Dcstudy' AND COLID in (select COLID from Dctables where TABLENAME='Archive') order by ID").
                executeQuery();)
            {
                HashSet<String> archiveTags = new HashSet<String>();
                while (rsFields.next())
                {
                    String dbname = rsFields.getString ("DBNAME");
                    if (dbname != null)
                        archiveTags.add (dbname);
                }
                ms_archiveTags = archiveTags;
            }
        }
    }

    /**
     * Copies the study's row from the worklist study table into the archive table using the cached
     * column set plus ARCHDIR and ARCHST. For tags {PNAME, PID}, expiry dir 201206/0 and status 10
     * it builds "REPLACE <archive> (PNAME,PID,ARCHDIR,ARCHST) SELECT PNAME,PID,'201206/0',10 FROM
     * <study> WHERE STYIUID='...'". It returns the affected row count, which is 0 when the
     * worklist has no row for the study.
     */
    private int replaceFromWorklist (String expireDir, int status) throws SQLException
    {
        String selectFields = "";
        String insertFields = "";
        for (Iterator<String> it = ms_archiveTags.iterator(); it.hasNext(); )
        {
            String dbname = it.next();
            insertFields = insertFields + "," + dbname;
            selectFields = selectFields + "," + dbname;
        }

        insertFields = insertFields + ",ARCHDIR,ARCHST";
        selectFields = selectFields + ",'" + expireDir + "'," + String.valueOf(status);

        // Both lists come from the same pass over the set, so their columns line up. substring(1)
        // drops the leading comma, and because ARCHDIR and ARCHST are always appended the lists
        // are never empty.
        String replaceQuery = "REPLACE " + IMEnvBase.getEnv ("ARCHIVETBL") + " (" + insertFields.substring(1) +
                ") SELECT " + selectFields.substring(1) + " FROM " + IMEnvBase.getEnv ("STUDYTBL") + " WHERE STYIUID='" + Helper.sqlEncode(m_study) + "'";
        IMEnv.debugLog("Archive::replaceFromWorklist() query: " + replaceQuery);
        int res = IMEnv.getDB().prepareStatement(replaceQuery).executeUpdate();
        IMEnv.debugLog("Archive::replaceStudyFromFile() query returns: " + res);
        return (res);
    }

    /**
     * Builds the archive row from the object file when the worklist has none. Tags with no value
     * are left out. MAINST is written unquoted when it parses as an integer and left out
     * otherwise. Every other value is quoted after sqlEncode. NUMOFOBJ comes from the caller's
     * count, not from the file.
     */
    private int insertStudyFromFile (DataExtractor dEx, String expireDir, int status, int numofobj) throws SQLException
    {
        String values = "";
        String fields = "";
        for (Iterator<String> it = ms_archiveTags.iterator(); it.hasNext(); )
        {
            String dbname = it.next();
            if ("NUMOFOBJ".equals(dbname))
                continue; // inserted separately
            String value = dEx.getValueForDbName (dbname, false);
            if (value != null)
            {
                if ("MAINST".equals(dbname))
                {
                    int intValue;
                    try
                    {
                        intValue = Integer.parseInt(value.trim());
                    }
                    catch (NumberFormatException nfe)
                    {
                        continue;
                    }
                    fields = fields + "," + dbname;
                    values = values + "," + intValue;
                }
                else
                {
                    fields = fields + "," + dbname;
                    values = values + ",'" + Helper.sqlEncode(value) + "'";
                }
            }
        }
        fields = fields + ",ARCHDIR,ARCHST,NUMOFOBJ";
        values = values + ",'" + expireDir + "'," + status + "," + numofobj;
        String insertQuery = "insert " + IMEnvBase.getEnv ("ARCHIVETBL") + " (" + fields.substring(1) +
                ") VALUES (" + values.substring(1) + ")";
        int res = 0;
        try
        {
            IMEnv.debugLog("Archive::insertStudyFromFile() query: " + insertQuery);
            res = IMEnv.getDB().prepareStatement(insertQuery).executeUpdate();
        }
        catch (SQLException sqlEx)
        {
            // A duplicate key means the row already exists. Returning 0 lets addStudy fall back to
            // updateStudyFromFile, while any other SQL error propagates.
            if (ER_DUP_ENTRY != sqlEx.getErrorCode())
                throw sqlEx;
            // else: duplicate key, nothing was inserted, return 0
            res = 0;
        }
        IMEnv.debugLog("Archive::insertStudyFromFile() query returns: " + res);
        return (res);
    }

    /**
     * Overwrites the existing archive row with the file's values. MAINST is set only when it
     * parses to a positive integer, so 0, a negative value or text leave the stored value
     * unchanged. Each assignment ends in a comma, which is valid because ARCHDIR, ARCHST and
     * NUMOFOBJ are always appended after them. Returns the number of rows matched on STYIUID.
     */
    private int updateStudyFromFile (DataExtractor dEx, String expireDir, int status, int numOfObj) throws SQLException
    {
        StringBuffer updateQuery = new StringBuffer("update " + IMEnvBase.getEnv ("ARCHIVETBL") + " SET ");
        for (Iterator<String> it = ms_archiveTags.iterator(); it.hasNext(); )
        {
            String dbname = it.next();
            if ("NUMOFOBJ".equals(dbname))
                continue; // updated separately
            String value = dEx.getValueForDbName (dbname, false);
            if (value != null)
            {
                if ("MAINST".equals(dbname))
                {
                    int intValue = 0;
                    try
                    {
                        intValue = Integer.parseInt(value);
                    }
                    catch (Throwable e)
                    {
                        // do nothing
                    }
                    if (intValue > 0)
                        updateQuery.append("MAINST=" + intValue + ",");
                }
                else
                    updateQuery.append(dbname + "='" + Helper.sqlEncode(value) + "',");
            }
        }
        updateQuery.append("ARCHDIR='" + expireDir + "', ARCHST=" + status + ", NUMOFOBJ=" + numOfObj + " where STYIUID='" + Helper.sqlEncode(m_study) + "'");
        IMEnv.debugLog("Archive::updateStudyFromFile() query: " + updateQuery.toString());
        int res = IMEnv.getDB().prepareStatement(updateQuery.toString()).executeUpdate();
        IMEnv.debugLog("Archive::updateStudyFromFile() query returns: " + res);
        return (res);
    }

    /**
     * Snapshots the study's archive row as a single "replace into" statement in
     * ARCHIVE_DIR/<ARCHDIR>/<study>/.info/insert.sql so the row can be restored from the archive
     * tree. Auto-increment columns are skipped, SQL NULLs are written as NULL, and a column type
     * other than CHAR, INTEGER or TIMESTAMP raises ArchiveException. Returns false when no ARCHDIR
     * value was read or the .info directory cannot be made. Returns true otherwise, even when
     * writing the file failed, because those errors are swallowed.
     */
    public static boolean createOrUpdateInsertSQLFile(String study, boolean overwrite) throws SQLException, ArchiveException
    {
        StringBuilder values = new StringBuilder(256);
        String fields = "";
        String archDir = "";
        String resultS = "";
        String query = "select * from " + IMEnvBase.getEnv ("ARCHIVETBL") + " where STYIUID='" + Helper.sqlEncode(study) + "'";
        ResultSet result = IMEnv.getDB().prepareStatement(query).executeQuery();
        ResultSetMetaData rsmd = result.getMetaData();
        int numberOfColumns = rsmd.getColumnCount();
        if( result.next())
        {
            for(int i = 1; i <= numberOfColumns; i++)
            {
                if(!rsmd.isAutoIncrement(i))
                {
                    fields = fields + "," + rsmd.getColumnName(i);

                    if(rsmd.getColumnType(i) == Types.CHAR)
                    {
                        resultS = result.getString(i);
                        if(result.wasNull())
                            values.append(", NULL");
                        else
                        {
                            values.append(",'").append(Helper.sqlEncode(resultS)).append("'");
                            // The ARCHDIR value is captured here because it is needed to locate
                            // the .info directory for this study.
                            if ("ARCHDIR".equals(rsmd.getColumnName(i)))
                                archDir = resultS;
                        }
                    }
                    else if(rsmd.getColumnType(i) == Types.INTEGER)
                    {
                        int resultI = result.getInt(i);
                        if (result.wasNull())
                            values.append(", NULL");
                        else
                            values.append(",").append(resultI);
                    }
                    else if(rsmd.getColumnType(i) == Types.TIMESTAMP)
                    {
                        resultS = result.getString(i);
                        if (result.wasNull())
                            values.append(", NULL");
                        else
                            values.append(",'").append(Helper.sqlEncode(resultS)).append("'");
                    }
                    else
                    {
                        throw new ArchiveException("Unhandled column type: " + rsmd.getColumnType(i));
                    }
                }
            }
        }

        String insertQuery = "replace into " + IMEnvBase.getEnv ("ARCHIVETBL") + " (" + fields.substring(1) +
                ") VALUES (" + values.substring(1) + ")";
        // archDir is still empty when ARCHDIR was NULL, so there is nowhere to put the file.
        if ("".equals(archDir))
            return(false);
        String path = IMEnvBase.getEnv ("ARCHIVE_DIR") + "/" + archDir + "/" + study + "/.info";
        try
        {
            File directory = new File(path);
            if (!checkAndCreateDirectory(directory))
                return (false);
            File newFile = new File(path + "/insert.sql");
            // The condition amounts to "the file is absent or overwrite was requested". With
            // overwrite false, an existing insert.sql is kept as it is.
            if ((newFile.exists() && overwrite) || !newFile.exists())
            {
                // Writing to a temporary name and renaming replaces an existing insert.sql only
                // with complete content.
                File tempFile = new File(path + "/insert.sql_temp");
                try (FileOutputStream out = new FileOutputStream(tempFile))
                {
                    out.write (insertQuery.getBytes("ISO-8859-1"));
                }
                Helper.renameToNotThrowsException(tempFile,newFile);
            }
        }
        catch (Throwable t1)
        {
            //do nothing
        }
        return(true);
    }

    /**
     * Computes the expiry directory name from the later of two dates: birth date plus the Age
     * setting, and study date plus the KeepYears setting. Dates must be exactly 8 digits. A bad
     * study date is replaced by today's date, built from characters 0-3, 5-6 and 8-9 of
     * Helper.getTimeDate(). A bad birth date is dropped.
     */
    private static String applyRules (String studyDate, String birthDate)
    {
        String sDate = studyDate == null ? "" : studyDate.trim();
        String bDate = birthDate == null ? "" : birthDate.trim();
        if (sDate.length() != 8 || !Helper.containsOnly(sDate,"0..9"))
        {
            String now = Helper.getTimeDate();
            sDate = now.substring(0,4) + now.substring(5,7) + now.substring(8,10);     // use current date
        }

        if (bDate.length() != 8 || !Helper.containsOnly(bDate,"0..9"))
            bDate = null;

        checkCfg();
        // Without a usable birth date the age term is 0, so the keep term always wins.
        int nExpireAge = (bDate == null) ? 0 : Integer.parseInt(bDate) + ms_cfgRulesAgeYears;
        int nExpireKeep = Integer.parseInt(sDate) + ms_cfgRulesKeepYears;
        String nExpires = String.valueOf(nExpireAge > nExpireKeep ? nExpireAge : nExpireKeep);
        // Takes the first six digits, a slash and the eighth digit. For birth 19900315 and study
        // 20050610 with defaults, the terms are 20080315 and 20120610; the larger, 20120610, gives
        // "201206/0".
        return (nExpires.substring(0,6) + "/" + nExpires.substring(7,8));
    }

    /**
     * Synchronized on the instance. Finds or creates the study's expiry directory and makes the
     * archive row and insert.sql match it. Returns the directory relative to ARCHIVE_DIR. Study
     * details come from the worklist row when one exists, and otherwise from the prepared file.
     * These details also fill the operation log entry.
     */
    private synchronized String addStudy (Session session) throws ArchiveException, SQLException, IOException, InterruptedException
    {
        String expireDir = null;
        boolean bExisting = false;
        SingleFileDataExtractor dataExtr = null;

        Connection db = IMEnv.getDB();
        readArchiveTags();
        try (ResultSet rsArchive = db.prepareStatement("select ARCHDIR from " + IMEnvBase.getEnv ("ARCHIVETBL") + " where STYIUID='" + Helper.sqlEncode(m_study) + "'").executeQuery();)
        {
            // An existing archive row fixes the expiry directory. It is reused as stored and never
            // recomputed.
            if (rsArchive.next())
            {
                expireDir = rsArchive.getString ("ARCHDIR");
                bExisting = true;
            }
        }

        String pbDate = null;
        String studyDateTime = null;
        String paid = null;
        String accno = null;
        String descr = null;
        int numObjs = -1;
        try (ResultSet rsStudy = db.prepareStatement("select * from " + IMEnvBase.getEnv ("STUDYTBL") +
                " where STYIUID='" + Helper.sqlEncode(m_study) + "'").executeQuery();)
        {
            m_logEntry.setField(OperLogEntry.FIELD.STUDY,m_study);
            m_logEntry.setField(OperLogEntry.FIELD.FNAME,m_file);

            // The worklist row is preferred, including its NUMOFOBJ. The file-based branch below
            // runs only for studies not in the worklist.
            if (rsStudy.next())
            {  // take all info from worklist
                studyDateTime = rsStudy.getString("STYDATETIME");
                pbDate = rsStudy.getString("PBDATE");
                m_logEntry.setField(OperLogEntry.FIELD.PNAME,rsStudy.getString("PNAME"));
                m_logEntry.setField(OperLogEntry.FIELD.MODALITY,rsStudy.getString("MODALITY"));
                paid = rsStudy.getString("PID");
                accno = rsStudy.getString("ACCNO");
                descr = rsStudy.getString("STYDESCR");
                numObjs = rsStudy.getInt("NUMOFOBJ");
            } else
            {
                dataExtr = getDataExtractor(m_preparedFile);
                studyDateTime = dataExtr.getValueForDbName("THEDATETIME", false);
                pbDate = dataExtr.getValueForDbName("PBDATE", false);
                m_logEntry.setField(OperLogEntry.FIELD.PNAME,dataExtr.getValueForDbName("PNAME",false));
                m_logEntry.setField(OperLogEntry.FIELD.MODALITY,dataExtr.getValueForDbName("MODALITY",false));
                paid = dataExtr.getValueForDbName("PID",false);
                accno = dataExtr.getValueForDbName("ACCNO", false);
                descr = dataExtr.getValueForDbName("STYDESCR", false);
                try
                {
                    // Throwing here jumps to the catch, so numObjs falls back to 1 when the study
                    // has no archive directory yet.
                    if (expireDir == null)
                        throw new Throwable();
                    // Counts this object plus every archived entry that has another name and does
                    // not start with a dot. For example, a.dcm, b.dcm and .info with this file
                    // named a.dcm give 1 + 1 = 2.
                    String [] files = Helper.getDirectoryContentAsStringArray(ARCHIVE_DIR + "/" + expireDir + "/" + m_study);
                    String fname = new File(m_preparedFile).getName();
                    numObjs = 1;
                    if (files != null)
                        for (int i=0; i<files.length; ++i)
                            if (!files[i].equals(fname) && !files[i].startsWith("."))
                                ++numObjs;
                }
                catch (Throwable th)
                {
                    numObjs = 1;
                }
                IMEnv.debugLog("parseDicomFile:: studyDate: " + studyDateTime + " accno " + accno + " descr: " + descr + " pbDate: " + pbDate + " #objs: " + numObjs);
            }
        }
        m_logEntry.setField(OperLogEntry.FIELD.PID,paid);
        m_logEntry.setField(OperLogEntry.FIELD.ACCNO,accno);
        m_logEntry.setField(OperLogEntry.FIELD.STUDYDESCR,descr);
        TimeStamp tsStudyDate = new TimeStamp(studyDateTime);
        m_logEntry.setField(OperLogEntry.FIELD.STUDYDATE,tsStudyDate.getDA_TM());

        // Only a study without an archive row gets a computed directory, placed under the mount
        // point once the configuration is loaded.
        if (!bExisting)
        {
            if (ms_cfgMountPoint == null)
                expireDir = applyRules(tsStudyDate.getDA(), pbDate);
            else
                expireDir = ms_cfgMountPoint + "/" + applyRules(tsStudyDate.getDA(), pbDate);
        }

        if (expireDir == null)
            throw new ArchiveException("Expire dir is null for study " + m_study);

        m_logEntry.setField(OperLogEntry.FIELD.MESSAGE , expireDir);
        // else: archive dir from archive table

        int archiveStatus = getArchiveStatus(expireDir);

        // Three attempts, in order. The worklist copy affects 0 rows when the worklist has no such
        // study, so the row is inserted from the file. The insert returns 0 on a duplicate key, so
        // the existing row is updated instead.
        if (0 == replaceFromWorklist(expireDir, archiveStatus))
        {
            if (dataExtr == null)
                dataExtr = getDataExtractor(m_preparedFile);
            if (0 == insertStudyFromFile (dataExtr, expireDir, archiveStatus, numObjs))
                updateStudyFromFile (dataExtr, expireDir, archiveStatus, numObjs);
        }
        // insert.sql is rewritten on every put so the snapshot includes the latest ARCHDIR, ARCHST
        // and NUMOFOBJ.
        if(!createOrUpdateInsertSQLFile(m_study, true))
            throw new ArchiveException("An error occurred while trying to create insert.sql file");

        // The study-level log line is written only when the study is new. putFileToArchive then
        // reuses the same entry for its object-level line.
        if (!bExisting)
            m_logEntry.log(session,OPER_LOGGER,6);
            
        return (expireDir);
    }

    /**
     * Copies m_preparedFile to ARCHIVE_DIR/<expiry dir>/<study>/<m_file> after addStudy has
     * settled the directory and the table row. Returns false when a directory cannot be created.
     * Throws ArchiveException when the mount point directory is missing or an argument is null.
     * Logs the copied size at object level.
     */
    public boolean putFileToArchive (Session session) throws ArchiveException, SQLException, IOException, InterruptedException
    {
        if (null != m_file && null != m_study && null != ARCHIVE_DIR) // check args
        {
            // check Archive
            checkCfg();

            // With an empty MountPoint this checks ARCHIVE_DIR itself.
            File arD = new File(ARCHIVE_DIR + "/" + ms_cfgMountPoint);
            if (!arD.exists() || !arD.isDirectory())
                throw new ArchiveException("Archive is not mounted or went wrong!");

            String subdirName = addStudy (session);
            
            File dirExpire = new File(ARCHIVE_DIR + "/" + subdirName);
            if (!checkAndCreateDirectory(dirExpire))
                return (false);

            File dirStudy = new File(dirExpire, m_study);
            // The shared static monitor makes the existence test and the move from the holding
            // directory one step. Only the put that finds the study directory missing calls
            // checkNoArchive, which can create that directory and move parked files into it.
            synchronized (MONITOR)
            {
                if (!dirStudy.exists())
                    checkNoArchive();
            }
            if (!checkAndCreateDirectory(dirStudy))
                return (false);
                
            // The destination keeps the repository file name, even when the prepared file is a
            // compressed or edited temporary file.
            long nFileSize = copyFile(m_preparedFile, dirStudy, m_file);
            m_logEntry.setLevel(OperLogEntry.LEVEL.OBJECT);
            m_logEntry.setField(OperLogEntry.FIELD.SIZE,""+nFileSize);
            m_logEntry.log(session,OPER_LOGGER,6);
        }
        else
            throw new ArchiveException("missing parameter or environment: " + m_file + " " + m_study + " " + ARCHIVE_DIR);

        return (true);
    }

    /**
     * Copies m_preparedFile into ms_cfgNoArchive/<study>/<m_file> without touching the archive
     * table. Any exception, including a missing argument or a failed copy, is turned into false.
     */
    public boolean putFileToNoArchive(Session session)
    {
        try
        {
            if(null == m_file || null == m_study || null == ARCHIVE_DIR)
                throw new ArchiveException("missing parameter or environment: " + m_file + " " + m_study + " " + ARCHIVE_DIR);

            checkCfg();
        
            File narD = new File(ms_cfgNoArchive);
            File dirStudy = new File(narD, m_study);
            if (!dirStudy.exists())
                dirStudy.mkdirs();
            if (!dirStudy.exists() || !dirStudy.isDirectory())
                throw new ArchiveException("NoArchive is messed up!");

            long nFileSize = copyFile(m_preparedFile, dirStudy, m_file);
            m_logEntry.setLevel(OperLogEntry.LEVEL.OBJECT);
            m_logEntry.setField(OperLogEntry.FIELD.SIZE,""+nFileSize);
            m_logEntry.setField(OperLogEntry.FIELD.MESSAGE, ms_cfgNoArchive);
            m_logEntry.log(session,OPER_LOGGER,6);
        } 
        catch (ArchiveException ae)
        {
            return (false);
        } 
        catch (Throwable th)
        {
            return (false);
        }
        
        return(true);
    }

    /**
     * Moves files parked in the holding directory for this study into its archive directory once
     * the archive table has an ARCHDIR for it. Returns true, leaving the files where they are,
     * when there is no row or the ARCHDIR is empty. Returns false when an archive directory cannot
     * be created.
     */
    boolean checkNoArchive() throws SQLException, ArchiveException, IOException
    {
        checkCfg();
        Path narD = Paths.get(ms_cfgNoArchive + "/" + m_study);
        if (Files.exists(narD) && Files.isDirectory(narD))
        {
            String expireDir = "";
            Connection db = IMEnv.getDB();
            readArchiveTags();
            ResultSet rsArchive = db.prepareStatement("select ARCHDIR from " + IMEnvBase.getEnv ("ARCHIVETBL") + " where STYIUID='" + Helper.sqlEncode(m_study) + "'").executeQuery();
            if (rsArchive.next())
                expireDir = rsArchive.getString ("ARCHDIR");
            else
                return (true); // no need to keep there
            if (expireDir == null || expireDir.length() == 0)
                return (true); // no need to keep there

            File dirExpire = new File(ARCHIVE_DIR + "/" + expireDir);
            if (!checkAndCreateDirectory(dirExpire))
                return (false);

            File dirStudy = new File(dirExpire, m_study);
            if (!checkAndCreateDirectory(dirStudy))
                return (false);

            if (!Files.isReadable(narD))
                narD = null;
                
            try(
                DirectoryStream<Path> path_list = Helper.getDirectoryStream(narD, null);)
            {
                if (path_list != null)
                    for (Path path : path_list)
                    {
                        // Only regular files are moved, each one copied and then deleted. If a
                        // copy fails, its exception propagates and the remaining files stay in the
                        // holding directory.
                        if (Files.isRegularFile(path))
                        {
                            String strSrcFile = path.toAbsolutePath().toString();
                            Path destFileNamePath = path.getFileName();
                            if (destFileNamePath == null)
                                continue;
                            copyFile(strSrcFile, dirStudy, destFileNamePath.toString());
                            Files.deleteIfExists(path);
                        }
                    }
            }
            // Files.deleteIfExists fails on a directory that still has entries, such as
            // subdirectories, which the loop does not move.
            Files.deleteIfExists(narD);
        }
        return (true);
    }

    /**
     * Recounts the archived objects of the study and stores the count in NUMOFOBJ. Nothing happens
     * when the study has no archive row. A listing error leaves the count at whatever was counted
     * before the error, and that number is still written.
     */
    void updateNumObjsField() throws SQLException
    {
        String styiuid = m_study;
        ResultSet rsArchive = IMEnv.getDB ().prepareStatement ("select ARCHDIR from " + IMEnvBase.getEnv ("ARCHIVETBL") + " where STYIUID='" + Helper.sqlEncode(m_study) + "'").executeQuery ();
        if (!rsArchive.next())
            return;
            
        String expireDir = rsArchive.getString("ARCHDIR");

        String archDir = IMEnvBase.getEnv ("ARCHIVE_DIR") + "/" + expireDir + "/" + styiuid;

        int numObjs = 0;
        try (DirectoryStream<Path> path_list = Helper.getDirectoryStream(archDir);)
        {
            if (path_list != null)
                for (Path path : path_list)
                {
                    if(path == null ) continue;
                    Path fileNamePath = path.getFileName();
                    // Defaults to obsolete, so a file whose check throws is not counted.
                    boolean isFileObsolete = true;
                    if(fileNamePath != null)
                        try
                        {
                            isFileObsolete = m_obsInfo.isFileObsolete(fileNamePath.toString());
                        }
                        catch (Exception e){}
                    if(Files.isRegularFile(path) && !isFileObsolete)
                        ++numObjs;
                }
        } catch (IOException e){}

        String updQ = "update " + IMEnvBase.getEnv ("ARCHIVETBL") + " set NUMOFOBJ=" + numObjs + " where STYIUID='" + Helper.sqlEncode(styiuid) + "'";
        IMEnv.getDB ().prepareStatement (updQ).executeUpdate ();
    }

    /**
     * Returns true unconditionally, so put always takes the putFileToArchive branch.
     */
    boolean is2BArchived() throws SQLException, IMException {
        return true;
    }

    /**
     * Resolves the study's repository directory and loads archive.cfg into the shared
     * ms_archiveConfig. A null context is replaced by a new IMScriptContext so child tasks can
     * still be created.
     */
    public Archive (IMScriptContext context, String study, String file, String host, Session session)
    {
        m_study = study;
        m_file = file;
        m_host = host;
        // This can be null for a study that is not in the repository; put checks it first and
        // returns 1.
        m_studyDirectory = RepositoryHandler.getLocation (Repository.DICOM,study);
        m_compressedFile = null;
        m_hardeditedFile = null;
        ms_archiveConfig = IMEnv.getConfigProperties (IMEnvBase.getEnv ("ARCHIVE_VAR") + "/archive.cfg");
        m_fileContent = null;
        m_context = context == null ? new IMScriptContext() : context;
        m_logEntry = new OperLogEntry(OperLogEntry.LEVEL.STUDY,"put_to_archive");
        m_obsInfo = null;
        m_session = session;
    }

    /**
     * Produces a compressed copy in TMP according to CompressionMode and records it in
     * m_compressedFile only after an external comparison has passed. Returns true without
     * compressing when the mode is none or the object has no pixel data (7fe0,0010). put ignores
     * the result and uses the original whenever m_compressedFile is still null.
     */
    boolean compressFile () throws IOException, InterruptedException
    {
        // check if compression on
        String compressionMode = ms_archiveConfig.getProperty ("CompressionMode", "none").toLowerCase ();
        if ("none".equals(compressionMode))
            return (true);

        // find if can be compressed
        if (!parseDicomFile())
            return (false);
        // has pixel data element ...
        if (null == m_fileContent.getValueForTag ("7fe0,0010"))
            return (true); // leave it uncompressed

        // setup temp file name for compressed object
        String tempFileName = IMEnvBase.getEnv ("TMP") + "/arch_" + m_study + "_" + m_file + "_" + Helper.getCounter ();

        // formulate command
        Vector<String> cmd = new Vector<String>();
        // The command is the convert tool, a mode flag, an override flag, an optional gain rate,
        // then input and output. For example, mode jpeglossless, rules archive and gain 30 give
        // "convert +tj +ra +gr 30 <original> <temp>".
        cmd.add (IMEnvBase.getEnv ("UTILS_HOME") + "/bin/convert");
        if ("jpeglossless".equals(compressionMode) || "jpeglosslesssv1".equals(compressionMode))
            cmd.add ("+tj");
        else if ("jpeg2000lossless".equals(compressionMode))      
            cmd.add ("+tl");
        else if ("jpeg2000lossy".equals(compressionMode))
            cmd.add ("+ty");
        else
        {
            Helper.ERRORLOG ("ArchivePut","Unrecognized compression mode is set: " + compressionMode);
            return (false);
        }
        // always maps to +rd, archive to +ra, and any other value, including the default, to +ru.
        String compressionProfile = ms_archiveConfig.getProperty ("CompressionOverrideRules", "uncompressed").toLowerCase ();
        if ("always".equals(compressionProfile))
            cmd.add ("+rd");
        else if ("archive".equals(compressionProfile))
            cmd.add ("+ra");
        else
            cmd.add ("+ru");

        int gainRate = 0;
        try
        {
            // A missing property makes parseInt(null) throw NumberFormatException, so gainRate
            // stays 0 and +gr is left out.
            gainRate = Integer.parseInt (ms_archiveConfig.getProperty ("CompressionGainRate"));
        }
        catch (Throwable th)
        {
            // do nothing
        }
        if (gainRate != 0)
        {
            cmd.add ("+gr");
            cmd.add (Integer.toString (gainRate));
        }
        cmd.add (m_studyDirectory + "/" + m_file);
        cmd.add (tempFileName);

        // run command. Check result & successful exit status
        RunCommandResult res = Helper.runCommandEx (cmd.toArray(new String[0]), null);
        // On a nonzero exit any partial output is removed and m_compressedFile stays null, so the
        // original object is archived.
        if (res.getExitCode() != 0)
        {
            Helper.ERRORLOG ("ArchivePut","Compression failed: " + cmd.toString ());
            File tempFile = new File (tempFileName);
            if (tempFile.exists ())
                tempFile.delete ();
            return (false);
        }

        // call objdiff. Check result & byte-by-byte for equal 
        cmd.clear ();
        // objdiff compares the original with the compressed file. Only on exit code 0 is the
        // temporary file adopted as m_compressedFile; otherwise it is deleted.
        cmd.add (IMEnvBase.getEnv ("UTILS_HOME") + "/bin/objdiff");
        cmd.add (m_studyDirectory + "/" + m_file);
        cmd.add (tempFileName);
        res = Helper.runCommandEx (cmd.toArray(new String[0]), null);
        if (res.getExitCode() != 0)
        {
            File tempFile = new File (tempFileName);
            if (tempFile.exists ())
                tempFile.delete ();
            return (false);
        }
        // compression done
        m_compressedFile = tempFileName;
        return (true);
    }

    /**
     * Called from put's finally block, so temporary files are removed on every return path. The
     * repository original is never named here.
     */
    void removeTempFiles()
    {
        if (m_compressedFile != null)
        {
            File compFile = new File (m_compressedFile);
            if (compFile.exists ())
                compFile.delete ();
        }
        if (m_hardeditedFile != null)
        {
            File editedFile = new File (m_hardeditedFile);
            if (editedFile.exists ())
                editedFile.delete ();
        }
    }

    /**
     * Returns the first item of the edit sequence. Returns null when the dataset is null or the
     * element is absent or not a sequence.
     */
    DicomItem getEditSequenceItem (DicomItem dataset)
    {
        if (dataset == null)
            return (null);

        // [F215,1062] edit information sequence
        DicomElement delem = dataset.getElement(0xF215,0x1062);
        if (delem != null && delem instanceof DicomSequence)
        {
            DicomSequence dseq = (DicomSequence) delem;
            return ((DicomItem)(dseq.getItems().firstElement()));
        }
        return (null);
    }

    /**
     * Decides whether this PbR carries edit information that differs from the copy already
     * archived at archivePbRName. Returns false when this PbR has no edit item or it is empty.
     * Returns true when there is no archived copy or it cannot be parsed, since a parse failure
     * leaves ds2 null.
     */
    boolean isEditSequenceModified (String archivePbRName) throws IOException, InterruptedException
    {
        // parse this PbR file and get [F215,1062]
        if (!parseDicomFile())
            return (false);
        DicomItem ds1 = getEditSequenceItem (m_fileContent.getDicomParser().getDataset());
        if (ds1 == null || ds1.isEmpty())
            return (false);
        DicomItem ds2 = null;
        // take the one from one in archive
        if (archivePbRName != null && (new File(archivePbRName)).exists())
        {
            try
            {
                DicomParser dParser = DicomCache.getDicomDump(archivePbRName);
                ds2 = getEditSequenceItem(dParser.getDataset());
            }
            catch (Exception e)
            {
                Helper.ERRORLOG("ArchivePut", Helper.throwable2String(e));
            }
        }

        if (ds2 == null)
            return (true);
            
        Iterator<DicomElement> i1 = ds1.iterator();
        Iterator<DicomElement> i2 = ds2.iterator();
        
        // Element pairs are compared in order, and any length difference counts as a change. For
        // example, 3 current elements against 2 archived: after two matching pairs i2 is
        // exhausted, so the result is true.
        while (i1.hasNext())
        {
            if (!i2.hasNext())
                return (true);
            DicomElement de1 = i1.next();
            DicomElement de2 = i2.next();
            if (!de1.equals(de2))
                return (true);
            String v1 = de1.getValue();
            String v2 = de2.getValue();
            if (v1 == null)
            {
                if (v2 == null)
                    continue;
                return (true);
            }
            if (!v1.equals(v2))
                return (true);
        }
        if (i2.hasNext())
            return (true);
        return (false);
    }

    /**
     * Runs applyChanges without the -t target option.
     */
    public static boolean applyChangesToFile (String objectFile, String pbrFile)
    {
        return (applyChangesToFile (objectFile, pbrFile, null));
    }

    /**
     * Runs "applyChanges -p <pbr> -o <object>", adding "-t <output>" when an output file is given.
     * Waits for the tool and returns true only on exit code 0.
     */
    static boolean applyChangesToFile (String objectFile, String pbrFile, String outputFile)
    {
        Vector<String> cmd = new Vector<String>();

        cmd.add (IMEnvBase.getEnv ("UTILS_HOME") + "/bin/applyChanges");
        cmd.add ("-p");
        cmd.add (pbrFile);
        cmd.add ("-o");
        cmd.add (objectFile);
        if (outputFile != null)
        {
            cmd.add ("-t");
            cmd.add (outputFile);
        }
        
        // run command. Check result & successful exit status
        return (Helper.runCommandEx (cmd.toArray(new String[0]), null).getExitCode() == 0);
    }

    /**
     * Runs "applyChanges -p <pbr> -d <directory>" and waits for it. Returns true only on exit code
     * 0.
     */
    public static boolean applyChangesToDirectory(String directory, String pbrFile)
    {
        Vector<String> cmd = new Vector<String>();
        cmd.add (IMEnvBase.getEnv ("UTILS_HOME") + "/bin/applyChanges");
        cmd.add ("-p");
        cmd.add (pbrFile);
        cmd.add ("-d");
        cmd.add (directory);
        return (Helper.runCommandEx (cmd.toArray(new String[0]), null).getExitCode() == 0);
    }

    /**
     * Queues an APPLY_CHANGES child task of type JavaClass instead of running the tool here, so
     * put does not wait for the whole directory to be rewritten. Study, directory and PbR path are
     * passed double-quoted.
     */
    void startApplyChangesToDirectory (String directory, String pbrFile)
    {
        StringBuffer cmd = new StringBuffer(256);
        cmd.append (Helper.convertPathForJavaTask(IMEnvBase.getEnv ("ARCHIVE_HOME")) + ".ApplyChanges");
        cmd.append (" -s \"").append(m_study).append("\"");
        cmd.append (" -d \"").append(directory).append("\"");
        cmd.append (" -p \"").append(pbrFile).append("\"");
        m_context.createChildTask("APPLY_CHANGES", cmd.toString(), TaskType.JavaClass);
    }

    /**
     * Returns 0 when the object was archived and verified, or deliberately skipped. Returns -1
     * when the object file is missing. Returns 1 for every other failure, including a study
     * missing from the repository or a study that cannot be locked.
     */
    public int put (Session session)
    {
        if (m_studyDirectory == null)
        {
            Helper.ERRORLOG("ArchivePut","Study was not found in dicom repository: " + m_study);
            return (1);
        }

        File objFile = new File (m_studyDirectory + "/" + m_file);
        if (!objFile.exists())
        {
            Helper.ERRORLOG("ArchivePut","Object was not found in dicom repository: " + objFile.getPath());
            return (-1);
        }

        // Nothing has been touched yet when locking fails, so the caller can simply try again
        // later.
        if (!PUT_LOCKS.lock(m_study,5))
        {
            Helper.DEBUG("ArchivePut",m_study + " could not be locked");
            return (1);
        }

        try
        {
            DotcomDevice selfDevice = DotcomConfig.selfDevice();

            StoreState storestate = new StoreState(m_study);
            storestate.load();
            boolean isRetrieved = "yes".equals(storestate.getAttribute("Retrieved"));
            String archiveDevice = storestate.getArchiveDevice();

            // A study belongs elsewhere when it was retrieved or carries an archive device, unless
            // that device is this device. @TOP is skipped only when this device has a parent that
            // is not database-only. A retrieved study with no archive device compares null with
            // the own id, so it is skipped as well.
            if(isRetrieved || archiveDevice != null)
                if ("@TOP".equals(archiveDevice))
                    if (null != selfDevice.getParent() && !DotcomConfig.isParentDbOnly())
                    {
                        Helper.DEBUG("ArchivePut",m_study + " is a retrieved (prior) study (archive device is @TOP and has a non dbonly parent: " + selfDevice.getParent());
                        return (0);
                    }
                    else
                    { }
                else if (! selfDevice.getId ().equals (archiveDevice))
                {
                    Helper.DEBUG("ArchivePut",m_study + " is a retrieved (prior) study (archive device is " + archiveDevice + ")");
                    return (0); /* not our baby */
                }

            // Objects whose file name starts with "PbR." are handled differently in the edit step
            // below.
            boolean isPbR = m_file.startsWith("PbR.");
            if(isPbR)
            {
                if (StudyToolbox.isOrder(m_study))
                {
                    Helper.INFOLOG ("ArchivePut:: " + m_study + " is an order");
                    return (0);
                }
                if (!parseDicomFile())
                {
                     Helper.ERRORLOG("archive.Put","PbR file could not be parsed: " + objFile.getPath());
                    return (1);
                }
                // A MAINST value beginning with a minus sign is logged as an order and skipped.
                if (m_fileContent.getValueForDbName("MAINST").startsWith("-"))
                {
                    Helper.INFOLOG ("archive.Put:: " + objFile.getPath() + " is an order");
                    return (0);
                }
            }

            String archDir = null;
            try(
                ResultSet rs = IMEnv.getDB().prepareStatement("select ARCHDIR from " + IMEnvBase.getEnv ("ARCHIVETBL") + " where STYIUID='" + Helper.sqlEncode(m_study) + "'").executeQuery();)
                {
                    if (rs.next())
                        archDir = rs.getString("ARCHDIR");
                }

            Properties archiveConfig = IMEnv.getConfigProperties (IMEnvBase.getEnv ("ARCHIVE_VAR") + "/archive.cfg");

            // A study without an archive row is looked up in the holding directory. The stop flag
            // for the current mount point blocks only such new studies. With an empty MountPoint
            // its name is "archive..StopArchive".
            if (archDir == null)
            {
                String mountPoint = archiveConfig.getProperty ("MountPoint", "");
                File stopFlag = new File (IMEnvBase.getEnv ("ARCHIVE_VAR") + "/archive." + mountPoint + ".StopArchive");
                if (stopFlag.exists ())
                {
                    Helper.ERRORLOG ("ArchivePut", "Object can not be archived because mount point (" + mountPoint + ") is full");
                    return (1);
                }
                archDir = IMEnvBase.getEnv ("ARCHIVE_TEMPDIR") + "/" + m_study;
            }
            else
                archDir = IMEnvBase.getEnv ("ARCHIVE_DIR") + "/" + archDir + "/" + m_study;

            // ObsInfo is bound to the resolved directory before compression and the PbR step, both
            // of which consult it.
            m_obsInfo = new ObsInfo (archDir);

            // The return value is not used; a null m_compressedFile means the original object file
            // is copied.
            compressFile ();
            m_preparedFile = m_compressedFile == null ? objFile.getPath() : m_compressedFile;

            // Only PbR.* entries of the study's directory are listed, and nothing in this block
            // runs when the current object is obsolete.
            try(
                DirectoryStream<Path> path_list = Helper.getDirectoryStream(archDir,"PbR.*");
                )
            {
                // step 0: apply file specific PbR
                if(path_list != null && ! m_obsInfo.isFileObsolete(m_file, m_preparedFile))
                {
                    if (!isPbR)
                    {
                        for (Path path : path_list)
                        {
                            Path fileNamePath = path.getFileName();

                            if (fileNamePath != null && !m_obsInfo.isFileObsolete(fileNamePath.toString()))
                            {
                                DicomFile pbrContent = null;
                                DicomItem editSeq = null;
                                try
                                {
                                    DicomParser dParser = DicomCache.getDicomDump(path.toString());
                                    pbrContent = DicomFile.createDicomFile(dParser);
                                    editSeq = getEditSequenceItem(pbrContent.getDicomParser().getDataset());
                                }
                                catch (Exception e)
                                {
                                    //ignore parsing exceptions
                                    IMEnv.debugLog(Helper.throwable2String(e));
                                    continue;
                                }
                                if (editSeq != null && !editSeq.isEmpty())
                                {
                                    // A hard-edit target file is used only when the object is not
                                    // compressed. For a compressed object the target is null,
                                    // applyChangesToFile runs without -t, and m_preparedFile stays
                                    // the compressed file.
                                    m_hardeditedFile = m_compressedFile == null ? IMEnvBase.getEnv("TMP") + "/arch_" + m_study + "_" + m_file + "_" + Helper.getCounter() : null;
                                    if (applyChangesToFile(m_preparedFile, path.toAbsolutePath().toString(), m_hardeditedFile))
                                        //don't change obj if it is compressed else address it instead of compressed
                                        if (m_hardeditedFile != null)
                                            m_preparedFile = m_hardeditedFile;
                                    // The loop stops after the first PbR with a non-empty edit
                                    // item, whether or not applying it succeeded.
                                    break;
                                }
                            }
                        }
                    } else
                    {
                        // step 1: apply changes from PbR to dir
                        Helper.DEBUG("ArchivePut", "Archiving PbR " + m_preparedFile);
                        boolean shouldApply = isEditSequenceModified(archDir + "/" + m_file);
                        // Any ForceDICOMConformance value other than "false" (default "true") lets
                        // a changed edit sequence be applied to the whole study directory in the
                        // background.
                        if (shouldApply && !"false".equals(ms_archiveConfig.getProperty ("ForceDICOMConformance", "true")))
                            startApplyChangesToDirectory(archDir, archDir + "/" + m_file);
                    }
                }

            }
            boolean toBeArchived = false;
            try
            {
                toBeArchived = is2BArchived();        // The study is to be archived
            } catch (IMException e)
            {
                // ignore
            }

            // putFileToNoArchive signals failure only by returning false, while putFileToArchive
            // may also throw; both outcomes end in 1 below.
            boolean isSuccessful = toBeArchived ? putFileToArchive (session) : putFileToNoArchive (session);
            if(isSuccessful)
            {
                // Now that the archive row exists, files parked in the holding directory can move
                // into the archive directory. The stored object count is then recomputed from the
                // directory.
                checkNoArchive();
                if (toBeArchived)
                    updateNumObjsField();
            }
            // DEBUG CHECK AFTER ARCHIVING
            if(isSuccessful)
            {
                // Locates the stored copy again from the table or the holding directory and
                // requires it to match m_preparedFile byte for byte before reporting success.
                File fArchFile = null;
                if(toBeArchived)
                {
                    try (ResultSet rs = IMEnv.getDB().prepareStatement("select ARCHDIR from " + IMEnvBase.getEnv ("ARCHIVETBL") + " where STYIUID='" + Helper.sqlEncode(m_study) + "'").executeQuery();)
                    {
                        if ( ! rs.next())
                        {
                            Helper.ERRORLOG("ArchivePut", "Error checking " + m_study + "/" + m_file + " in the archive: Study not found in Archive table");
                            return (1);
                        }
                        fArchFile =  new File (IMEnvBase.getEnv ("ARCHIVE_DIR") + "/" + rs.getString ("ARCHDIR") + "/" + m_study + "/" + m_file);
                    }
                }
                else
                    fArchFile = new File (ms_cfgNoArchive + "/" + m_study + "/" + m_file);

                if(!fArchFile.exists())
                {
                    Helper.ERRORLOG("ArchivePut", "Error checking " + m_study + "/" + m_file + " in the archive: File not found in archive");
                    return (1);
                }
                if( ! Helper.filesAreIdentical(fArchFile, new File(m_preparedFile)))
                {
                    Helper.ERRORLOG("ArchivePut", "Error checking " + m_study + "/" + m_file + " in the archive: "+fArchFile.getPath() + " and "+m_preparedFile + " are different");
                    return (1);
                }
                // When a host was given, a COMMITMENT_SENDER child task is queued with study,
                // object and host only after the copy has been verified.
                if (m_host != null)
                {
                    StringBuffer command = new StringBuffer(256);
                    command.append(Helper.convertPathForJavaTask(IMEnvBase.getEnv("CASES_HOME"))).append(".CommitmentSender");
                    command.append(" -f").append(" -s \"").append(m_study).append("\"");
                    command.append(" -o \"").append(m_file).append("\"");
                    command.append(" -H \"").append(m_host).append("\"");
                    m_context.createChildTask("COMMITMENT_SENDER", command.toString());
                }

                return (0);
            }
            return (1);
            
        } 
        catch(IMException e)
        {
            Helper.ERRORLOG("ArchivePut","IMException caught: " + Helper.throwable2String(e));
            return (1);
        } 
        catch(SQLException e)
        {
            Helper.ERRORLOG("ArchivePut","SQLException caught: " + Helper.throwable2String(e));
            return (1);
        } 
        catch(IOException e)
        {
            Helper.ERRORLOG("ArchivePut","IOException caught: " + Helper.throwable2String(e));
            return (1);
        } 
        catch(ArchiveException e)
        {
        } 
        catch(InterruptedException e)
        {
            Helper.ERRORLOG("ArchivePut","InterruptedException caught: " + Helper.throwable2String(e));
            return (1);
        }
        finally
        {
            // Runs on every return path inside the try, so the study lock is always released and
            // temporary files are always removed.
            PUT_LOCKS.release(m_study);
            removeTempFiles();
        }
        // Reached only when an ArchiveException was caught; it is not logged, and the put reports
        // 1.
        return (1);
    }
    /**
     * Static monitor shared by all instances; putFileToArchive holds it while checking for the
     * study directory and moving files from the holding directory.
     */
    private static Object MONITOR = new Object ();
}
