/*
 * Decides whether a study, or one object of it, is held in the archive that its store state names,
 * recording failures in a shared ErrorList. The static init runs once per process and caches the
 * ids of devices configured with an internal or external archive, plus a legacy server found on
 * the route between the top-most device and self. isArchived resolves the study's archive server,
 * then checkInInternalArchive dumps the object with a script and posts it to checkInArchive.jsp on
 * the next device towards that server. It parses the reply's #RESULT, #CODE and #MESSAGE lines,
 * and a PENDING result leads to a second post of archive filter field values, read from the local
 * database or else from the study's DICOM files. Mismatches become ArchiveError codes with a false
 * result, while configuration or protocol problems are thrown as IMException.
 */
package mellevex.checkintegrity;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.dicom.DicomCache;
import mellevex.dicom.DicomFile;
import mellevex.dicom.DicomParser;
import mellevex.dicom.MultiFileDataExtractor;
import mellevex.dotcom.Device;
import mellevex.dotcom.Dotcom;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.util.Helper;
import mellevex.util.MultipartRequest;
import mellevex.util.RunCommandResult;
import mellevex.util.StoreState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.Writer;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

public class ArchiveChecker extends CIObject implements Serializable {
    private static final long serialVersionUID = -3824777811929884452L;
    static HashSet<String> s_internalArchiveServers = null; /** ids of devices with an internal archive, null if none are found */
    static HashSet<String> s_externalArchiveServers = null; /** ids of devices with an external archive, null if none are found */
    static String s_legacyArchiveServer = null; /** device id of the legacy archive server, null if not found */
    /**
     * Set to true only after init has finished scanning, so an exception during the scan makes the
     * next constructor call scan again; the HashSets absorb any ids added twice.
     */
    static boolean s_isInitialized = false;
    /**
     * Allowed values passed to ErrorList.getSetting for the NoArchiveConfigured and all
     * ArchiveList.* settings; only "assumeOK" turns a missing archive or a filter mismatch into
     * success.
     */
    static HashSet<String> s_validSettingsNoArchive = new HashSet<>();
    static {
        s_validSettingsNoArchive.add("assumeOK");
    }
    /**
     * Allowed values for the ArchiveChecker.IgnoreEditChanges setting; only "true" adds
     * cIgnoreEditChanges to the check request.
     */
    static HashSet<String> s_validSettingsIgnoreEditChanges;
    static {
        s_validSettingsIgnoreEditChanges = new HashSet<>();
        s_validSettingsIgnoreEditChanges.add("true");
    }
    /**
     * Study instance UID; it is used for the repository location, the store state and the database
     * WHERE clause.
     */
    String m_study;
    String m_object; // null if object to check is study
    ErrorList m_errorList;

    /**
     * Fills the static archive sets from the device configuration and must run before any check,
     * which the constructor ensures. A set stays null when no device qualifies, and isArchived
     * relies on both being null to detect that no archive is configured.
     */
    static void init() throws IMException {
        if (s_isInitialized)
            return;
        final Map<String, Device> devices = DotcomConfig.getConfig().getDevices();
        for (Device o : devices.values()) {
            if (!(o instanceof DotcomDevice))
                continue;
            final DotcomDevice dev = (DotcomDevice) o;
            final Properties archivePrp = dev.getArchiveSettings();
            if (archivePrp == null)
                continue; // no archive settings configured for device
            if (DotcomConfig.getConfig().isDbOnlyServerOnRouteTo(dev.getId()))
                continue; // cannot be true archive
            final String archiveSetting = archivePrp.getProperty("Archive");
            // Only the exact values "yes" and "external" count; any other Archive value leaves the
            // device in neither set.
            if ("yes".equals(archiveSetting)) {
                if (s_internalArchiveServers == null)
                    s_internalArchiveServers = new HashSet<>();
                s_internalArchiveServers.add(dev.getId());
            } else if ("external".equals(archiveSetting)) {
                if (s_externalArchiveServers == null)
                    s_externalArchiveServers = new HashSet<>();
                s_externalArchiveServers.add(dev.getId());
            }
        }
        // The legacy server is searched for here only among internal archives; isArchived may
        // later search the external set when none was found.
        if (s_internalArchiveServers != null) {
            // find legacy archive server from self up
            final Stack<String> route = DotcomConfig.getConfig().getRoute(DotcomConfig.getConfig().getTopMostDevice(),
                    DotcomConfig.selfDevice());
            for (;;) {
                if (route.isEmpty())
                    break;
                final String devId = route.pop();
                if (s_internalArchiveServers.contains(devId)) {
                    // first device with an internal archive on the route to self
                    s_legacyArchiveServer = devId;
                    break;
                }
            }
        }
        s_isInitialized = true;
    }

    /** returns true if study is an order, false otherwise */
    public static boolean isOrder(String study) throws IMException {
        // Computed before the StudyToolbox check but only needed for the file scan that follows.
        final String studyDirName = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
        if (StudyToolbox.isOrder(study))
            return true;
        // A missing or unreadable study directory yields null, which counts as not an order.
        final String[] files = Helper.getDirectoryContentAsStringArray(studyDirName);
        if (files == null)
            return false;
        String pbrName = null;
        // Hidden files are skipped, and a second PbR file ends the scan with false, so only a
        // study holding exactly one visible PbR file is parsed.
        for (int i = 0; i < files.length; ++i) {
            if (files[i].startsWith("."))
                continue;
            if (files[i].startsWith("PbR.")) {
                if (pbrName != null)
                    return false; // only one PbR permitted for old orders
                pbrName = files[i];
            }
        }
        if (pbrName == null)
            return false;
        // only one PbR present -> parse PbR and check its status element
        try {
            DicomParser dicomParser = DicomCache.getDicomDump(studyDirName + "/" + pbrName);
            String status = dicomParser.getDataset().getElementValue(0xF215, 0x1002);
            // The status is read as a string from the PbR dataset; for example "-1" marks an
            // order, while "0", "5" or a missing element do not.
            return (status != null && status.startsWith("-")); // negative status -> is order
        } catch (InterruptedException iEx) {
            throw new IMException(
                    "Interrupted exception has been caught while parsing " + pbrName + ": " + iEx.toString());
        } catch (IOException ioEx) {
            throw new IMException("IO exception has been caught while parsing " + pbrName + ": " + ioEx.toString());
        }
    }

    public ArchiveChecker(ErrorList errorList, Writer debugOut, String study, String object) throws IMException {
        super(debugOut);
        init();
        m_errorList = errorList;
        m_study = study;
        m_object = object;
    }

    /**
     * Runs compareobjinfo.sh from CHECKINTEGRITY_HOME with the study's DICOM directory and the
     * object name, for example writing $TMP/ci_objdiff.S_O for study S and object O. It returns
     * that path on exit code 0 and null on any other exit code, which checkInInternalArchive turns
     * into an IMException.
     */
    public String makeObjdiffDump() throws IMMultipleMountException {
        // create canonized objdiffdump for object
        final String targetFile = IMEnvBase.getEnv("TMP") + "/ci_objdiff." + m_study + "_" + m_object;
        String[] cmd = new String[7];
        cmd[0] = IMEnvBase.getEnv("CHECKINTEGRITY_HOME") + "/compareobjinfo.sh";
        cmd[1] = "-t";
        cmd[2] = targetFile;
        cmd[3] = "-d";
        cmd[4] = StudyRepositoryWrapper.getLocation(Repository.DICOM, m_study);
        cmd[5] = "-o";
        cmd[6] = m_object;
        // create objdiff file
        final RunCommandResult res = Helper.runCommandEx(cmd, null);
        if (res.getExitCode() != 0)
            return null; // error in file dumping
        return targetFile;
    }

    /**
     * Returns true when the object is found correctly archived; otherwise it adds an ArchiveError
     * and returns false, or throws on configuration and transport errors. The PbR order shortcut
     * is tested before the archive configuration, so it succeeds even where no archive exists.
     */
    public boolean isArchived() throws IOException, SQLException, IMException {
        if (m_object != null && m_object.startsWith("PbR.") && isOrder(m_study)) {
            // PbR objects of orders are treated as archived
            return true;
        }
        if (s_internalArchiveServers == null && s_externalArchiveServers == null)
            return handleNoArchiveConfigured();
        // When init found no internal legacy server, the route is walked again at call time. With
        // only external archives configured, the first external device popped is kept as the
        // legacy server. The value is stored in the static field, so it also applies to every
        // later checker in the process.
        if (s_legacyArchiveServer == null) {
            DEBUG("No legacy Archive Server was found: START check code");
            if (s_internalArchiveServers != null) {
                DEBUG("There are internal Archive Servers configured in the hierarchy");
                DEBUG("Internal Archive Servers: " + s_internalArchiveServers.toString());
                // look for an internal archive on the route from the top-most device to self
                final Stack<String> route = DotcomConfig.getConfig()
                        .getRoute(DotcomConfig.getConfig().getTopMostDevice(), DotcomConfig.selfDevice());
                DEBUG("Checking route");
                for (;;) {
                    if (route.isEmpty()) {
                        break;
                    }
                    final String devId = route.pop();
                    DEBUG("Next device on route: " + devId);
                    if (s_internalArchiveServers.contains(devId)) {
                        DEBUG(devId + " has an internal archive");
                        s_legacyArchiveServer = devId;
                        break;
                    }
                }
                DEBUG("End route");
            } else if (s_externalArchiveServers != null) {
                DEBUG("There are external Archive Servers configured in the hierarchy");
                DEBUG("External Archive Servers: " + s_externalArchiveServers.toString());
                // look for an external archive on the route from the top-most device to self
                final Stack<String> route = DotcomConfig.getConfig()
                        .getRoute(DotcomConfig.getConfig().getTopMostDevice(), DotcomConfig.selfDevice());
                DEBUG("Checking route");
                for (;;) {
                    if (route.isEmpty()) {
                        break;
                    }
                    final String devId = route.pop();
                    DEBUG("Next device on route: " + devId);
                    if (s_externalArchiveServers.contains(devId)) {
                        DEBUG(devId + " has an external archive");
                        s_legacyArchiveServer = devId;
                        break;
                    }
                }
                DEBUG("End route");
            } else {
                DEBUG("Neither internal nor external archive servers configured");
            }
            DEBUG("No legacy Archive Server was found: END check code");
        }
        // The archive server comes from the study's stored state rather than from the
        // configuration; the configuration only decides whether that id is recognised.
        final StoreState storestate = new StoreState(m_study);
        storestate.load();
        String archiveServer = storestate.getArchiveServer();
        DEBUG("Archive Server is: " + archiveServer);
        // For example, a stored "@TOP" with no legacy server found becomes null, and the study is
        // reported as NO_ARCHIVE_DEVICE_SET.
        if ("@TOP".equals(archiveServer)) {
            // translate '@TOP' archive server to 'legacy' archive server
            archiveServer = s_legacyArchiveServer;
        }
        if (archiveServer == null) {
            m_errorList.add(new ArchiveError(m_study, m_object, "NO_ARCHIVE_DEVICE_SET"));
            return false;
        }
        if (s_internalArchiveServers != null && s_internalArchiveServers.contains(archiveServer)) {
            return checkInInternalArchive(archiveServer);
        }
        // An external archive device is checked through the same request path as an internal one.
        if (s_externalArchiveServers != null && s_externalArchiveServers.contains(archiveServer)) {
            return checkInInternalArchive(archiveServer);
        }
        m_errorList.add(new ArchiveError(m_study, m_object, "UNRECOGNIZED_ARCHIVE_DEVICE"));
        return false;
    }

    /**
     * Called only when neither archive set exists. It returns true when the
     * ArchiveChecker.NoArchiveConfigured setting is "assumeOK"; otherwise it records
     * NO_ARCHIVE_CONFIGURED and returns false.
     */
    boolean handleNoArchiveConfigured() throws IOException {
        if ("assumeOK".equals(
                m_errorList.getSetting("ArchiveChecker.NoArchiveConfigured", s_validSettingsNoArchive))) {
            DEBUG("Config setting for ArchiveChecker.NoArchiveConfigured is 'assumeOK'.");
            DEBUG("Treat " + m_object + " as if correctly archived");
            return true;
        }
        m_errorList.add(new ArchiveError(m_study, m_object, "NO_ARCHIVE_CONFIGURED"));
        return false;
    }

    /**
     * Chooses the peer, builds the object dump, looks up the peer's host and protocol, sends the
     * multipart request and maps the reply to a boolean, an ArchiveError or an exception. The dump
     * must exist before the request because its path is sent as the cFile parameter.
     */
    boolean checkInInternalArchive(String archiveServer) throws IOException, SQLException, IMException {
        DEBUG("checkInInternalArchive started [" + archiveServer + "]");
        // perform http request on checkInArchive.jsp of the next device towards the archive server
        // POST method with multipart file upload and parameterized (Study, Object) parameters
        // output is parsed for errors and results
        String peer = archiveServer;
        boolean isCurrent = false;
        if (!peer.equals(DotcomConfig.selfId())) {
            peer = DotcomConfig.getConfig().getServerNameTowards(archiveServer);
        } else {
            // self is the archive server
            isCurrent = true;
        }
        DEBUG("Next device toward archive server is " + peer);
        if (peer == null) // no route towards the archive server
            throw new IMException("Finding route toward archive server [" + archiveServer + "] failed");
        // create canonized binary dump for object
        DEBUG("Create canonized object");
        final String targetFile = makeObjdiffDump();
        if (targetFile == null) {
            DEBUG("An error occured while creating canonized object");
            throw new IMException("An error occurred while creating canonized object");
        }

        // get the host
        String host = null;
        boolean useSecure = false;
        if (isCurrent) {
            host = "127.0.0.1";
        } else {
            // The peer row in TARGETTBL supplies the host, and a PROTOCOL of "S" selects https
            // together with HTTPS_PORT.
            try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(
                    "select HOST, PROTOCOL from " + IMEnvBase.getEnv("TARGETTBL") + " where ID=?")) {
                sps.setStringArg(1, peer);
                try (ResultSet rs = sps.executeQuery()) {
                    if (rs.next()) {
                        host = rs.getString("HOST");
                        useSecure = "S".equals(rs.getString("PROTOCOL"));
                    }
                }
            }
        }
        if (host == null)
            throw new IMException("Target table contains no information on " + peer);

        // get the port and scheme
        final String scheme = useSecure ? "https" : "http";
        final String strPort = useSecure ? IMEnvBase.getEnv("HTTPS_PORT") : IMEnvBase.getEnv("HTTP_PORT");
        // An unset or non-numeric port variable leaves -1, which is passed on unchanged to
        // Dotcom.getMultipartURL.
        int port = -1;
        try {
            port = Integer.parseInt(strPort);
        } catch (final Throwable ignored) {
            // port stays -1
        }

        // Send the multipart request
        String response = null;
        try (MultipartRequest mr = new MultipartRequest()) {
            final Properties requestHeaders = new Properties();
            requestHeaders.setProperty("Content-Type", mr.getContentType());
            mr.addParam("cStudy", m_study, 0);
            mr.addParam("cObject", m_object, 0);
            // Unlike the text parameters, which are added with flag 0, the dump path is added with
            // flag 1.
            mr.addParam("cFile", targetFile, 1);
            if (m_debugOut != null)
                mr.addParam("cDebug", "true", 0);
            // Edit changes are ignored on the peer only if this caller's ErrorList setting asks
            // for it; the flag is forwarded and not evaluated here.
            if ("true".equals(
                    m_errorList.getSetting("ArchiveChecker.IgnoreEditChanges", s_validSettingsIgnoreEditChanges))) {
                mr.addParam("cIgnoreEditChanges", "true", 0);
            }
            response = Dotcom.getMultipartURL(scheme, host, port, "/checkintegrity/checkInArchive.jsp",
                    mr.getMultipartBody(), requestHeaders, null);
        }
        if (response == null)
            throw new IMException("HTTP request for checking object in archive returned null");

        // Runs on the dump file once a non-null response has arrived, before the reply is parsed.
        Helper.writeTextFile(targetFile, null);
        DEBUG("check in archive response: ");
        String result = null;
        String code = null;
        String message = null;
        final BufferedReader br = new BufferedReader(new StringReader(response));
        String line = null;
        // Only lines starting with the three tags are kept, and each tag may appear at most once;
        // other lines are just logged. For example "#RESULT: FAILED" and "#CODE: C" record C as
        // the error and return false.
        while (null != (line = br.readLine())) {
            DEBUG("RESPONSE: " + line);
            if (line.startsWith("#RESULT: ")) {
                if (result != null)
                    throw new IMException("Multiple #RESULT: in HTTP response");
                result = line.substring("#RESULT: ".length());
            } else if (line.startsWith("#CODE: ")) {
                if (code != null)
                    throw new IMException("Multiple #CODE: in HTTP response");
                code = line.substring("#CODE: ".length());
            } else if (line.startsWith("#MESSAGE: ")) {
                if (message != null)
                    throw new IMException("Multiple #MESSAGE: in HTTP response");
                message = line.substring("#MESSAGE: ".length());
            }
        }
        br.close();
        if (result == null)
            throw new IMException("HTTP response contains no result");
        // OK-FILTER is accepted only through the UsingLocalDb setting; without "assumeOK" it is
        // recorded as LOCAL_DB_MISMATCH_ARCHIVE_FILTER.
        if ("OK-FILTER".equals(result)) {
            final String configName = "ArchiveChecker.ArchiveList.UsingLocalDb";
            if ("assumeOK".equals(m_errorList.getSetting(configName, s_validSettingsNoArchive))) {
                DEBUG("Config setting for " + configName + " is 'assumeOK'.");
                DEBUG("Treat " + m_study + "/" + m_object + " as if correctly archived");
                return true;
            }
            m_errorList.add(new ArchiveError(m_study, m_object, "LOCAL_DB_MISMATCH_ARCHIVE_FILTER"));
            return false; // archive filter mismatch
        }
        if ("OK".equals(result)) {
            DEBUG("Object is archived correctly");
            return true; // object is archived
        }
        if ("ERROR".equals(result)) {
            throw new IMException("HTTP response returned error: " + message);
        }
        // For PENDING, the #MESSAGE line carries the space-separated list of archive filter
        // fields, which the filter check then needs; a missing message becomes STUDY_NOT_IN_DB
        // there.
        if ("PENDING".equals(result)) {
            return checkArchiveFiltersOnPeer(scheme, host, port, message);
        }
        // FAILED is the only result left that may produce an ArchiveError; any other unknown
        // result is thrown.
        if (!"FAILED".equals(result)) {
            throw new IMException("HTTP response returned invalid result: " + result);
        }
        if (code == null)
            throw new IMException("HTTP response contains no code for FAILED response");
        if ("NO_ARCHIVE_ON_SERVER".equals(code)) {
            // probably empty archive settings
            throw new IMException("Assumed archive server reported 'no archive configured'");
        }
        m_errorList.add(new ArchiveError(m_study, m_object, code));
        return false;
    }

    /**
     * Ranks a file-name prefix: PbD and SRt give 10, PbR 20, SC 30, and everything else, including
     * an unknown prefix, 40.
     */
    static int modalityToNum(String modality) {
        // the smaller is the return value - the higher is modality importance
        if ("PbD".equals(modality) || "SRt".equals(modality))
            return 10;
        if ("PbR".equals(modality))
            return 20;
        if ("SC".equals(modality))
            return 30;
        return 40;
    }

    /**
     * Parses through DicomCache and wraps an interruption as IOException, so callers handle a
     * single exception type for unreadable or interrupted files.
     */
    static DicomFile readDicomFile(String fileName) throws IOException {
        // NOTE: throws exception if file is corrupted
        try {
            DicomParser parser = DicomCache.getDicomDump(fileName);
            return DicomFile.createDicomFile(parser);
        } catch (final InterruptedException intEx) {
            throw new IOException("parsing DICOM file " + fileName + " interrupted");
        }
    }

    /**
     * Builds one query joining the study table with the study's mapped object table.
     * mapObjectTable must run first because MAPPEDOBJTABLE is read right after it. Returns null
     * when no row matches, which callers use to fall back to the DICOM files.
     */
    static Map<String, String> getFieldValuesFromDb(String study, Set<String> fields) throws SQLException {
        final StringBuffer selectFields = new StringBuffer(64);
        // PBDT is the smallest "date_time" string over the study's objects, so date and time come
        // from the same object. Rows with an empty PBACQDATE are excluded by the WHERE clause.
        selectFields.append("MIN(concat(PBACQDATE,'_',PBACQTIME)) AS PBDT,STYDATE,STYTIME");
        for (final Iterator<String> iter = fields.iterator(); iter.hasNext();) {
            selectFields.append(",").append(iter.next());
        }
        ObjectDB.mapObjectTable(study);
        final StringBuffer query = new StringBuffer(256);
        query.append("select ").append(selectFields).append(" from ").append(IMEnvBase.getEnv("STUDYTBL"));
        query.append(" natural left join ").append(ObjectDB.MAPPEDOBJTABLE);
        // Grouping by STYIUID yields at most one row for the single study bound to the parameter.
        query.append(" WHERE STYIUID=? AND PBACQDATE<>'' GROUP BY STYIUID");
        final Map<String, String> fieldValues = new TreeMap<>();
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query.toString())) {
            sps.setStringArg(1, study);
            try (ResultSet rs = sps.executeQuery()) {
                if (!rs.next())
                    return null; // no matching study row in database
                // Every requested field gets an entry, and a null column value is stored as null.
                for (Iterator<String> iter = fields.iterator(); iter.hasNext();) {
                    final String dbName = iter.next();
                    final String value = rs.getString(dbName);
                    fieldValues.put(dbName, value);
                }
                final String styDate = rs.getString("STYDATE");
                final String styTime = rs.getString("STYTIME");
                final String pbDateTime = rs.getString("PBDT");
                // STYTIME is stored only alongside a non-null STYDATE.
                if (styDate != null) {
                    fieldValues.put("STYDATE", styDate);
                    if (styTime != null)
                        fieldValues.put("STYTIME", styTime);
                }
                if (pbDateTime != null) {
                    // Split at the first underscore; for example "D_T" gives PBACQDATE "D" and
                    // PBACQTIME "T", while a value without an underscore adds neither key.
                    int p = pbDateTime.indexOf('_');
                    if (p != -1) {
                        fieldValues.put("PBACQDATE", pbDateTime.substring(0, p));
                        try {
                            fieldValues.put("PBACQTIME", pbDateTime.substring(p + 1));
                        } catch (Throwable t) {
                            // ignored
                        }
                    }
                }
            }
            return fieldValues;
        }
    }

    /**
     * Extracts the requested fields, plus study and acquisition date and time, from at most two
     * files of the study: the first PbR file met and one file chosen by prefix rank. The store
     * state is passed to the extractor as well.
     */
    static Map<String, String> getFieldValuesFromFiles(String study, Set<String> fields) throws IMException, IOException {
        final HashSet<String> dbFields = new HashSet<>(fields);
        dbFields.add("STYDATE");
        dbFields.add("STYTIME");
        dbFields.add("PBACQDATE");
        dbFields.add("PBACQTIME");
        String minSopiFile = null;
        String minSopi = null;
        int minMody = 0;
        String pbrFile = null;
        final String studyDirectory = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
        final Map<String, String> fieldValues = new TreeMap<>();
        // A null stream, such as a missing directory, leaves both file choices null, and the
        // extractor then receives no files.
        try (DirectoryStream<Path> ds = Helper.getDirectoryStream(studyDirectory)) {
            if (ds != null) {
                for (Path path: ds) {
                    final Path fileNamePath = path.getFileName();
                    if (!Files.isRegularFile(path) || Files.isHidden(path) || fileNamePath == null)
                        continue;
                    final String fname = fileNamePath.toString();
                    if (fname.startsWith("PbR.") && pbrFile == null)
                        pbrFile = fname;
                    final int p = fname.indexOf('.');
                    final String mody = fname.substring(0, p);
                    final String sopi = fname.substring(p + 1);
                    final int nMody = modalityToNum(mody);
                    // The file kept is the one with the largest modalityToNum value, with ties
                    // broken by the lexicographically smallest text after the first dot. For
                    // example, scanning PbR.9, CT.5 and CT.3 in that order keeps PbR.9 (20), then
                    // CT.5 (40), then CT.3, since "3" sorts before "5".
                    if (nMody < minMody)
                        continue;
                    if (nMody > minMody) {
                        minSopiFile = fname;
                        minSopi = sopi;
                        minMody = nMody;
                        continue;
                    }
                    if (sopi.compareTo(minSopi) < 0) {
                        minSopiFile = fname;
                        minSopi = sopi;
                        minMody = nMody;
                    }
                }
            }
        }
        final Vector<DicomFile> v = new Vector<>();
        // The PbR file is read first, so it comes first in the array handed to the extractor.
        if (pbrFile != null)
            v.add(readDicomFile(studyDirectory + "/" + pbrFile));
        if (minSopiFile != null)
            v.add(readDicomFile(studyDirectory + "/" + minSopiFile));
        final StoreState storestate = new StoreState(study);
        storestate.load();
        final MultiFileDataExtractor mfde = new MultiFileDataExtractor(v.toArray(new DicomFile[0]), storestate);
        for (Iterator<String> iter = dbFields.iterator(); iter.hasNext();) {
            final String dbName = iter.next();
            // The same false flag is passed for every field, and each result, null or not, is
            // stored under its database name.
            final String value = mfde.getValueForDbName(dbName, false);
            fieldValues.put(dbName, value);
        }
        return fieldValues;
    }

    /**
     * Turns the peer's field list into database column names, collects their values locally and
     * posts them back for a filter check. For example, tokens "A B" where A maps to "X,Y" and B to
     * "Z" give the columns X, Y and Z.
     */
    boolean checkArchiveFiltersOnPeer(String scheme, String host, int port, String fieldList)
            throws IMException, SQLException, IOException {
        final TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        final HashSet<String> dbFields = new HashSet<>();
        final StringBuffer selectFields = new StringBuffer(128);
        // A null list, meaning no #MESSAGE line, is recorded as STUDY_NOT_IN_DB before any lookup
        // is tried.
        if (fieldList == null) {
            m_errorList.add(new ArchiveError(m_study, m_object, "STUDY_NOT_IN_DB"));
            return false; // study is no longer in database
        }
        for (final StringTokenizer st = new StringTokenizer(fieldList); st.hasMoreTokens();) {
            String fld = st.nextToken();
            String dbField = tb.getDbName(fld);
            for (final StringTokenizer st2 = new StringTokenizer(dbField, ","); st2.hasMoreTokens();) {
                String dbName = st2.nextToken();
                dbFields.add(dbName);
                selectFields.append(",").append(dbName);
            }
        }
        if (dbFields.isEmpty()) {
            throw new IMException("List of archive filter fields is missing or empty");
        }
        // get field values from local database
        Map<String, String> fieldValues = getFieldValuesFromDb(m_study, dbFields);
        boolean hasDBValues = true;
        if (fieldValues == null) {
            // get field values from DICOM files (either pbdt or sop) on this peer
            fieldValues = getFieldValuesFromFiles(m_study, dbFields);
            hasDBValues = false;
        }
        return checkArchiveFiltersOnPeer(scheme, host, port, fieldValues, hasDBValues);
    }

    /**
     * Posts the study and its numbered field and value pairs to checkInArchive.jsp on the same
     * host, sending no cObject or cFile. For example, a map holding STYDATE and X gives cFieldsNum
     * 2, with cField_0 and cValue_0 filled in map iteration order.
     */
    boolean checkArchiveFiltersOnPeer(String scheme, String host, int port, Map<String, String> fieldList,
            boolean hasDBValues) throws IMException, IOException {
        // Send the multipart request
        String response = null;
        try (MultipartRequest mr = new MultipartRequest()) {
            final Properties requestHeaders = new Properties();
            requestHeaders.setProperty("Content-Type", mr.getContentType());
            mr.addParam("cStudy", m_study, 0);
            // add archive filters
            mr.addParam("cFieldsNum", "" + fieldList.size(), 0);
            int i = 0;
            for (Iterator<String> iter = fieldList.keySet().iterator(); iter.hasNext(); ++i) {
                final String fld = iter.next();
                final String value = fieldList.get(fld);
                mr.addParam("cField_" + i, fld, 0);
                mr.addParam("cValue_" + i, value, 0);
            }
            // Only debug output and the filter values are forwarded here; the IgnoreEditChanges
            // setting is not sent with this request.
            if (m_debugOut != null)
                mr.addParam("cDebug", "true", 0);
            response = Dotcom.getMultipartURL(scheme, host, port, "/checkintegrity/checkInArchive.jsp",
                    mr.getMultipartBody(), requestHeaders, null);
        }
        if (response == null)
            throw new IMException("HTTP request for checking archive filters in archive returned null");

        String result = null;
        String code = null;
        String message = null;
        final BufferedReader br = new BufferedReader(new StringReader(response));
        String line = null;
        while (null != (line = br.readLine())) {
            DEBUG("RESPONSE: " + line);
            if (line.startsWith("#RESULT: ")) {
                if (result != null)
                    throw new IMException("Multiple #RESULT: in HTTP response");
                result = line.substring("#RESULT: ".length());
            } else if (line.startsWith("#CODE: ")) {
                if (code != null)
                    throw new IMException("Multiple #CODE: in HTTP response");
                code = line.substring("#CODE: ".length());
            } else if (line.startsWith("#MESSAGE: ")) {
                if (message != null)
                    throw new IMException("Multiple #MESSAGE: in HTTP response");
                message = line.substring("#MESSAGE: ".length());
            }
        }
        br.close();
        if (result == null) {
            throw new IMException("HTTP response contains no result");
        }
        // The settings name and error code follow the value source: UsingCallerDb with
        // CALLER_DB_MISMATCH_ARCHIVE_FILTER, or UsingCallerFiles with
        // CALLER_FILES_MISMATCH_ARCHIVE_FILTER.
        if ("OK-FILTER".equals(result)) {
            final String configName = hasDBValues ? "ArchiveChecker.ArchiveList.UsingCallerDb"
                    : "ArchiveChecker.ArchiveList.UsingCallerFiles";
            if ("assumeOK".equals(m_errorList.getSetting(configName, s_validSettingsNoArchive))) {
                DEBUG("Config setting for " + configName + " is 'assumeOK'.");
                DEBUG("Treat " + m_study + "/" + m_object + " as if correctly archived");
                return true;
            }
            m_errorList.add(new ArchiveError(m_study, m_object,
                    hasDBValues ? "CALLER_DB_MISMATCH_ARCHIVE_FILTER" : "CALLER_FILES_MISMATCH_ARCHIVE_FILTER"));
            return false; // archive filter mismatch
        }
        if ("ERROR".equals(result)) {
            throw new IMException("HTTP response returned error: " + message);
        }
        if (code == null) {
            throw new IMException("HTTP response contains no code for FAILED response");
        }
        // A peer reporting no archive is a configuration error and is thrown; any other code is
        // recorded as the object's ArchiveError and gives false.
        if ("NO_ARCHIVE_ON_SERVER".equals(code)) {
            // probably empty archive settings
            throw new IMException("Assumed archive server reported 'no archive configured'");
        }
        m_errorList.add(new ArchiveError(m_study, m_object, code));
        return false;
    }
}
