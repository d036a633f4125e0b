package mellevex.checkintegrity;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.dicom.DicomCache;
import mellevex.dicom.DicomFile;
import mellevex.dicom.DicomParser;
import mellevex.dicom.MultiFileDataExtractor;
import mellevex.dotcom.Device;
import mellevex.dotcom.Dotcom;
import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.DotcomDevice;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.util.Helper;
import mellevex.util.MultipartRequest;
import mellevex.util.RunCommandResult;
import mellevex.util.StoreState;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.Writer;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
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

/**
 * This class is used to check, whether individual files were really archived.
 * We create an ObjDiff dump of the local object and send that dump to the assumed
 * archive server, which checks whether it matches an object in its archive.
 * There are two variants of this process: The archive server may be the same server on which
 * the object currently resides or it may be another server.<p>
 *
 * In order to speed up the process, the list of archive servers is retrieved
 * only once and stored in static variables.
 */

@SuppressWarnings("StringConcatenationMissingWhitespace")
public class ArchiveChecker extends CIObject implements Serializable {

	/** The serial version UID */
	private static final long serialVersionUID = -3824777811929884452L;

	/**
	 * Filled once by init() and shared by every instance; null (not empty) means no device of that
	 * kind was found, and isArchived() tests for null.
	 */
	static HashSet<String> s_internalArchiveServers = null;
	static HashSet<String> s_externalArchiveServers = null;
	/**
	 * Device id of the first internal archive server on the route from the top-most device to this
	 * one; stays null if none lies on that route.
	 */
	static String s_legacyArchiveServer = null;
	/**
	 * Set only at the end of init(), so a failed init() is retried by the next constructor; init()
	 * is not synchronized, so concurrent first calls may both scan the devices.
	 */
	static boolean s_isInitialized = false;

	/**
	 * Only "assumeOK" is accepted as a valid value for the NoArchiveConfigured and ArchiveList.*
	 * settings.
	 */
	static HashSet<String> s_validSettingsNoArchive;

	static {
		s_validSettingsNoArchive = new HashSet<>();
		s_validSettingsNoArchive.add("assumeOK");
	}

	static HashSet<String> s_validSettingsIgnoreEditChanges;

	static {
		s_validSettingsIgnoreEditChanges = new HashSet<>();
		s_validSettingsIgnoreEditChanges.add("true");
	}

	/**
	 * Builds the static server lists once per class load; later calls return at once, so
	 * configuration changes after that are not seen.
	 */
	static void init() throws IMException {
		// step 1: read hierarchy, find out, which hosts
		// are configured as archive servers

		if (s_isInitialized)
			return;

		Map<String, Device> devices = DotcomConfig.getConfig().getDevices();
		Iterator<Device> i = devices.values().iterator();

		while (i.hasNext()) {
			Object o = i.next();

			// Only DotcomDevice carries archive settings; other Device kinds are skipped.
			if (!(o instanceof DotcomDevice))
				continue;

			DotcomDevice dev = (DotcomDevice) o;

			Properties archivePrp = dev.getArchiveSettings();

			if (archivePrp == null)
				continue;

			// Devices reached only through a DB-only server are ignored, so they never count as
			// archive servers.
			if (DotcomConfig.getConfig().isDbOnlyServerOnRouteTo(dev.getId()))
				continue;

			String archiveSetting = archivePrp.getProperty("Archive");

			// "yes" marks an internal archive, "external" an external one; any other value leaves
			// the device out of both lists.
			if ("yes".equals(archiveSetting)) {
				if (s_internalArchiveServers == null)
					s_internalArchiveServers = new HashSet<>();

				s_internalArchiveServers.add(dev.getId());
				continue;
			}

			if ("external".equals(archiveSetting)) {
				if (s_externalArchiveServers == null)
					s_externalArchiveServers = new HashSet<>();

				s_externalArchiveServers.add(dev.getId());
			}
		}

		// step 2: the first internal archive server on the route from the
		// top-most device to this device becomes the legacy archive server

		if (s_internalArchiveServers != null) {
			Stack<String> route = DotcomConfig.getConfig()
					.getRoute(DotcomConfig.getConfig().getTopMostDevice(), DotcomConfig.selfDevice());

			String devId;

			// The route stack yields devices in pop order; the first popped device found in the
			// internal set wins. If the stack runs empty, no legacy server is set but init still
			// counts as done.
			do {
				if (route.isEmpty()) {
					s_isInitialized = true;
					return;
				}

				devId = route.pop();
			}
			while (!s_internalArchiveServers.contains(devId));

			s_legacyArchiveServer = devId;
		}

		s_isInitialized = true;
	}

	/**
	 *  Determine, if a study is really an order. To do that, the PbR with
	 *  the status code has to be retrieved. If there are multiple PbRs,
	 *  the study is not treated as an order.
	 */

	public static boolean isOrder(String study) throws IMException {
		// A study counts as an order when a ".info/order" marker exists, or when there is exactly
		// one PbR file whose private status element (F215,1002) starts with "-". Zero or two and
		// more PbR files mean not an order.
		String studyDirName = RepositoryHandler.getLocation(Repository.DICOM, study);

		if ((new File(studyDirName + "/.info/order")).exists())
			return true;

		String files[] = Helper.getDirectoryContentAsStringArray(studyDirName);

		if (files == null)
			return false;

		String pbrName = null;

		for (int i = 0; i < files.length; i++) {
			if (files[i].startsWith(("."))) {
				continue;
			}

			if (!files[i].startsWith("PbR.")) {
				continue;
			}

			// A second PbR file ends the search: multiple PbRs are never treated as an order.
			if (pbrName != null)
				return false;

			pbrName = files[i];
		}

		if (pbrName == null)
			return false;

		try {
			DicomParser dicomParser = DicomCache.getDicomDump(studyDirName + "/" + pbrName);
			String status = dicomParser.getDataset().getElementValue(0xF215, 0x1002);

			return (status != null && status.startsWith("-"));
		}
        catch (InterruptedException iEx)
		{
			throw new IMException("Interrupted exception has been caught while parsing " + pbrName +": " +iEx.toString());
		} catch (IOException ioEx)
		{
			throw new IMException("IO exception has been caught while parsing " + pbrName +": " +ioEx.toString());
		}
    }

	/** Public constructor: It is only possible to check for individual objects.
	 *  Other than that, this class does not need to be instantiated (maybe it
	 *  should be a "static" class, anyhow).
	 *
	 *  @param errorList List collecting the errors found.
	 *  @param debugOut Dump debugging information into the stream provided.
	 *  @param study Study ID
	 *  @param object Object (file name)
	 */

	public ArchiveChecker(ErrorList errorList, Writer debugOut, String study, String object) throws IMException {
		super(debugOut);
		init();
		m_errorList = errorList;
		m_study = study;
		m_object = object;
	}

	ErrorList m_errorList;
	String m_study;
	String m_object;

	/** Prepare a canonized object (dump) for the file to be checked.The result
	 *  will be written into a file and the name of the file be returned.
	 *
	 *  @return The name of the file with the canonized object information,
	 *          or null if the dump could not be created.
	 */

	public String makeObjdiffDump() {
		// The dump path is derived from study and object, e.g. study "1.2" and object "CT.5" give
		// "$TMP/ci_objdiff.1.2_CT.5"; the same object checked twice at once writes to the same
		// file.
		String targetFile = IMEnvBase.getEnv("TMP") + "/ci_objdiff." + m_study + "_" + m_object;

		String cmd[] = new String[7];
		cmd[0] = IMEnvBase.getEnv("CHECKINTEGRITY_HOME") + "/compareobjinfo.sh";
		cmd[1] = "-t";
		cmd[2] = targetFile;
		cmd[3] = "-d";
		cmd[4] = RepositoryHandler.getLocation(Repository.DICOM, m_study);
		cmd[5] = "-o";
		cmd[6] = m_object;

		RunCommandResult res = Helper.runCommandEx(cmd, null);

		// Any non-zero exit code of the script counts as failure; its output is not examined.
		if (res.getExitCode() != 0) {
			return null;
		}

		return targetFile;
	}

	/** Executes the archive check for one object.
	 *
	 *  @return Has the object been archived correctly?
	 */

	public boolean isArchived() throws IOException, SQLException, IMException {
        /* if object is order then just check for the order existence and return */
		if (m_object != null) {
			// An order's PbR needs no archive comparison, so it counts as archived as soon as the
			// study is an order.
			if (m_object.startsWith("PbR.") && isOrder(m_study)) {
				return true;
			}
		}

		// step 1: if no archive server is configured at all, the
		// result depends on the configuration setting.
		// Note that we keep separate lists for internal and external
		// archive servers.

		if (s_internalArchiveServers == null && s_externalArchiveServers == null) {
			return handleNoArchiveConfigured();
		}

		// Repeats the route search of init() when it set no legacy server; unlike init(), it falls
		// back to external servers when there are no internal ones. A match is stored in the
		// static field and so is shared by all later checks.
		if (s_legacyArchiveServer == null) {
			DEBUG("No legacy Archive Server was found: START check code");

			if (s_internalArchiveServers != null) {
				DEBUG("There are internal Archive Servers configured in the hierarchy");
				DEBUG("Internal Archive Servers: " + s_internalArchiveServers.toString());
				Stack<String> route = DotcomConfig.getConfig()
						.getRoute(DotcomConfig.getConfig().getTopMostDevice(), DotcomConfig.selfDevice());

				DEBUG("Checking route");

				String devId;

				while (!route.isEmpty()) {
					devId = route.pop();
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
				Stack<String> route = DotcomConfig.getConfig()
						.getRoute(DotcomConfig.getConfig().getTopMostDevice(), DotcomConfig.selfDevice());

				DEBUG("Checking route");

				String devId;

				while (!route.isEmpty()) {
					devId = route.pop();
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

		// step 2: get "archive server" entry from storestate file;
		// "@TOP" stands for the legacy archive server

		StoreState storestate = new StoreState(m_study);
		storestate.load();
		String archiveServer = storestate.getArchiveServer();
		DEBUG("Archive Server is: " + archiveServer);

		// "@TOP" in the store state is replaced by the legacy server, which may still be null here
		// and then yields NO_ARCHIVE_DEVICE_SET.
		if ("@TOP".equals(archiveServer)) {
			archiveServer = s_legacyArchiveServer;
		}

		if (archiveServer == null) {
			m_errorList.add(new ArchiveError(m_study, m_object, "NO_ARCHIVE_DEVICE_SET"));
			return false;
		}

		// step 3: check the object on the archive server

		if (s_internalArchiveServers != null && s_internalArchiveServers.contains(archiveServer)) {
			// Internal and external archive servers both use the same HTTP check.
			return checkInInternalArchive(archiveServer);
		} else if (s_externalArchiveServers != null && s_externalArchiveServers.contains(archiveServer)) {
			return checkInInternalArchive(archiveServer);
		}
		// A server named in the store state but found in neither list is reported, not thrown.
		m_errorList.add(new ArchiveError(m_study, m_object, "UNRECOGNIZED_ARCHIVE_DEVICE"));
		return false;
	}

	boolean handleNoArchiveConfigured() throws IOException {
		// if there are no archive servers configured, the result
		// depends on the configuration setting

		if ("assumeOK".equals(m_errorList.getSetting("ArchiveChecker.NoArchiveConfigured",
				s_validSettingsNoArchive))) {
			DEBUG("Config setting for ArchiveChecker.NoArchiveConfigured is 'assumeOK'.");
			DEBUG("Treat " + m_object + " as if correctly archived");
			return true;

		}
		m_errorList.add(new ArchiveError(m_study, m_object, "NO_ARCHIVE_CONFIGURED"));
		return false;
	}

	/**
	 * Returns true when the archive confirms the object, false after adding an ArchiveError, and
	 * throws IMException when routing, the dump or the response fails.
	 */
	boolean checkInInternalArchive(String archiveServer) throws IOException, SQLException, IMException {
		// step 1: get route towards archive server, figure out which server we
		// should send the request to and whether it needs to run over the net

		// step 2: create the canonized object

		DEBUG("checkInInternalArchive started [" + archiveServer + "]");

		String peer = archiveServer;
		boolean isCurrent = false;

		if (!peer.equals(DotcomConfig.selfId())) {
			peer = DotcomConfig.getConfig().getServerNameTowards(archiveServer);
		} else {
			isCurrent = true;
		}

		DEBUG("Next device toward archive server is " + peer);

		if (peer == null) {
			throw new IMException("Finding route toward archive server [" + archiveServer + "] failed");
		}

		DEBUG("Create canonized object");

		String targetFile = makeObjdiffDump();

		if (targetFile == null) {
			DEBUG("An error occured while creating canonized object");
			throw new IMException("An error occurred while creating canonized object");
		}

		// step 3: create the transfer HTTP request

		String host = null;
		boolean useSecure = false;

		if (isCurrent) {
			host = "127.0.0.1";
		} else {
			// Host and protocol of the next hop come from the target table; "S" selects HTTPS.
			// Without a row, host stays null and the check throws.
			PreparedStatement ps = IMEnv.getDB()
					.prepareStatement("select HOST, PROTOCOL from " + IMEnvBase.getEnv("TARGETTBL") +
							" where ID=?");
			ps.setString(1, peer);
			ResultSet rs = ps.executeQuery();

			if (rs.next()) {
				host = rs.getString("HOST");
				useSecure = "S".equals(rs.getString("PROTOCOL"));
			}

			// Only the result set is closed here; the prepared statement is left open.
			rs.close();
		}

		if (host == null) {
			throw new IMException("Target table contains no information on " + peer);
		}

		MultipartRequest mr = new MultipartRequest();
		Properties requestHeaders = new Properties();
		requestHeaders.setProperty("Content-Type", mr.getContentType());

		mr.addParam("cStudy", m_study, 0);
		mr.addParam("cObject", m_object, 0);
		// The dump file is attached as a file part (type 1); the other parameters are plain values
		// (type 0).
		mr.addParam("cFile", targetFile, 1);

		if (m_debugOut != null) {
			mr.addParam("cDebug", "true", 0);
		}

		if ("true".equals(m_errorList.getSetting("ArchiveChecker.IgnoreEditChanges",
				s_validSettingsIgnoreEditChanges))) {
			mr.addParam("cIgnoreEditChanges", "true", 0);
		}

		// step 4: send the HTTP request

		String scheme = useSecure ? "https" : "http";
		// The port is taken from the local environment for both local and remote peers. If it is
		// missing or not a number, -1 is passed on to getMultipartURL.
		String strPort = useSecure ? IMEnvBase.getEnv("HTTPS_PORT") : IMEnvBase.getEnv("HTTP_PORT");

		int port = -1;

		try {
			port = Integer.parseInt(strPort);
		}
        catch (Throwable ignored) {
		}

		String response = Dotcom.getMultipartURL(scheme, host, port, "/checkintegrity/checkInArchive.jsp",
				mr.getMultipartBody(), requestHeaders, null);


		if (response == null) {
			throw new IMException("HTTP request for checking object in archive returned null");
		}

		// step 5: remove the object information dump, we do not need it
		// anymore

		Helper.writeTextFile(targetFile, null);

		// step 6: process HTTP response

		DEBUG("check in archive response: ");

		String result = null;
		String code = null;
		String message = null;

		BufferedReader br = new BufferedReader(new StringReader(response));
		String line = null;

		// The response is read line by line; only lines starting with "#RESULT: ", "#CODE: " and
		// "#MESSAGE: " count, and each may appear at most once. The substring offsets 9, 7 and 10
		// are the lengths of those prefixes.
		while (null != (line = br.readLine())) {
			DEBUG("RESPONSE: " + line);

			if (line.startsWith("#RESULT: ")) {
				if (result != null) {
					throw new IMException("Multiple #RESULT: in HTTP response");
				}

				result = line.substring(9);
			} else if (line.startsWith("#CODE: ")) {
				if (code != null) {
					throw new IMException("Multiple #CODE: in HTTP response");
				}

				code = line.substring(7);
			} else if (line.startsWith("#MESSAGE: ")) {
				if (message != null) {
					throw new IMException("Multiple #MESSAGE: in HTTP response");
				}

				message = line.substring(10);
			}
		}

		br.close();

		if (result == null) {
			throw new IMException("HTTP response contains no result");
		}

		String configName;

		// OK-FILTER means the object does not match the archive filters in the archive's local DB;
		// the UsingLocalDb setting decides whether that is acceptable.
		if ("OK-FILTER".equals(result)) {
			configName = "ArchiveChecker.ArchiveList.UsingLocalDb";

			// object matches not the filter conditions, but
			// if this matters depends on configuration settings

			if ("assumeOK".equals(m_errorList.getSetting(configName, s_validSettingsNoArchive))) {
				DEBUG("Config setting for " + configName + " is 'assumeOK'.");
				DEBUG("Treat " + m_study + "/" + m_object + " as if correctly archived");
				return true;
			} else {
				m_errorList.add(new ArchiveError(m_study, m_object, "LOCAL_DB_MISMATCH_ARCHIVE_FILTER"));
				return false;
			}
		} else if ("OK".equals(result)) {
			DEBUG("Object is archived correctly");
			return true;
		} else if ("ERROR".equals(result)) {
			throw new IMException("HTTP response returned error: " + message);
		} else if ("PENDING".equals(result)) {
			// the HTTP response signifies, that we have to
			// check the archive filters first

			return checkArchiveFiltersOnPeer(scheme, host, port, message);
		} else if ("FAILED".equals(result)) {
			if (code == null) {
				throw new IMException("HTTP response contains no code for FAILED response");
			}

			// p.s.: Can this code "NO_ARCHIVE_ON_SERVER" really
			// happen? Maybe it indicates a problem (when this
			// device really has an archive configured)

			if ("NO_ARCHIVE_ON_SERVER".equals(code)) {
				throw new IMException("Assumed archive server reported 'no archive configured'");
			}

			// Any other FAILED code is passed into the error list unchanged.
			m_errorList.add(new ArchiveError(m_study, m_object, code));
			return false;
		} else {
			throw new IMException("HTTP response returned invalid result: " + result);
		}
	}

	/**
	 * Ranks are PbD/SRt 10, PbR 20, SC 30 and any other prefix 40; a higher rank is preferred when
	 * the representative file is chosen.
	 */
	static int modalityToNum(String modality) {
		// rank modalities: PbD/SRt lowest, then PbR, then SC, all others highest

		if ("PbD".equals(modality) || "SRt".equals(modality))
			return 10;
		if ("PbR".equals(modality))
			return 20;
		if ("SC".equals(modality))
			return 30;

		return 40;
	}

	static DicomFile readDicomFile(String fileName) throws IOException {
		try {
			DicomParser parser = DicomCache.getDicomDump(fileName);
			return DicomFile.createDicomFile(parser);
		}
        catch (InterruptedException intEx) {
			throw new IOException("parsing DICOM file " + fileName + " interrupted");
		}
    }

	/** Read data from the DB for a list of fields specified by the
	 *  caller.
	 *
	 *  @param fields List of DB fields to be extracted.
	 *  @return Map object associating the field names with the field values,
	 *          or null if the study has no matching DB entry.
	 */

	static Map<String, String> getFieldValuesFromDb(String study, Set<String> fields)
            throws SQLException {
		// PBDT joins acquisition date and time with "_", so MIN picks the earliest acquisition;
		// e.g. "20200101_0930" and "20200102_0800" give "20200101_0930".
		StringBuffer selectFields = new StringBuffer(64);

		selectFields.append("MIN(concat(PBACQDATE,'_',PBACQTIME)) AS PBDT,STYDATE,STYTIME");

		Iterator<String> iter = fields.iterator();

		while (iter.hasNext()) {
			// The field names are added into the SQL text as they are; only the study UID is bound
			// as a parameter.
			selectFields.append(",").append(iter.next());
		}

		StringBuffer query = new StringBuffer(256);

		query.append("select ").append(selectFields).append(" from ").append(IMEnvBase.getEnv("STUDYTBL"));
		query.append(" natural left join ").append(IMEnvBase.getEnv("OBJECTTBL"));
		// Objects with an empty acquisition date are left out. A study with no such objects
		// returns no row, and the method then returns null.
		query.append(" WHERE STYIUID=? AND PBACQDATE<>''");
		//groupby required as pbacqdate, pbacqtime are in objecttbl
		query.append(" GROUP BY STYIUID");

		PreparedStatement ps = IMEnv.getDB().prepareStatement(query.toString());
		ps.setString(1, study);
		ResultSet rs = ps.executeQuery();

		if (!rs.next()) {
			rs.close();
			return null;
		}

		Map<String, String> fieldValues = new TreeMap<>();

		Iterator<String> fieldIter = fields.iterator();

		while (fieldIter.hasNext()) {
			String dbName = fieldIter.next();
			// Each requested field must be a column in the joined result, or getString throws
			// SQLException.
			String value = rs.getString(dbName);

			fieldValues.put(dbName, value);
		}

		// care for those fields, that are passed separated,
		// but retrieved in combined form

		String styDate = rs.getString("STYDATE");
		String styTime = rs.getString("STYTIME");
		String pbDateTime = rs.getString("PBDT");

		if (styDate != null) {
			fieldValues.put("STYDATE", styDate);
			if (styTime != null) fieldValues.put("STYTIME", styTime);
		}

		if (pbDateTime != null) {
			// PBDT is split at the first "_" back into PBACQDATE and PBACQTIME; this overwrites
			// any values of those names taken from the select list.
			int p = pbDateTime.indexOf('_');

			if (p != -1) {
				fieldValues.put("PBACQDATE", pbDateTime.substring(0, p));
				try {
					fieldValues.put("PBACQTIME", pbDateTime.substring(p + 1));
				}
                catch (Throwable ignored) {
				}
			}
		}

		rs.close();
		return fieldValues;
	}

	static Map<String, String> getFieldValuesFromFiles(String study, Set<String> fields)
			throws IMException, IOException {
		// Works on a copy, so the caller's set is not extended by the four date/time fields.
		HashSet<String> dbFields = new HashSet<>(fields);

		dbFields.add("STYDATE");
		dbFields.add("STYTIME");
		dbFields.add("PBACQDATE");
		dbFields.add("PBACQTIME");

		String minSopiFile = null;
		String minSopi = null;
		// minMody starts at 0, below every rank, so the first file read always becomes the
		// candidate and minSopi is set before any compareTo.
		int minMody = 0;
		String pbrFile = null;

		String studyDirectory = RepositoryHandler.getLocation(Repository.DICOM, study);
		Map<String, String> fieldValues = new TreeMap<>();

		// pick the first PbR and the file with the highest modality rank
		// (smallest SOP instance UID on ties)

		try (DirectoryStream<Path> ds = Helper.getDirectoryStream(studyDirectory)) {
			if (ds != null) {
				for (Path path : ds) {
					Path fileNamePath = path.getFileName();
					if (!Files.isRegularFile(path) ||
						Files.isHidden(path) || fileNamePath == null) {
						continue;
					}
					String fname = fileNamePath.toString();
					if (fname.startsWith("PbR.") && pbrFile == null) {
						pbrFile = fname;
					}

					// Expects names like "<modality>.<sopi>"; a regular file without a dot makes
					// indexOf return -1 and substring throw.
					int p = fname.indexOf('.');
					String mody = fname.substring(0, p);
					String sopi = fname.substring(p + 1);

					int nMody = modalityToNum(mody);

					if (nMody < minMody) {
						continue;
					} else if (nMody > minMody) {
						minSopiFile = fname;
						minSopi = sopi;
						minMody = nMody;
						continue;
					}
					// On equal rank, the lexically smaller SOP instance UID wins.
					if (sopi.compareTo(minSopi) >= 0)
						continue;

					minSopiFile = fname;
					minSopi = sopi;
					minMody = nMody;
				}
			}
		}

		Vector<DicomFile> v = new Vector<>();

		if (pbrFile != null) {
			v.add(readDicomFile(studyDirectory + "/" + pbrFile));
		}

		if (minSopiFile != null) {
			v.add(readDicomFile(studyDirectory + "/" + minSopiFile));
		}

		StoreState storestate = new StoreState(study);
		storestate.load();

		// Values come from at most two files: the first PbR found and the chosen representative.
		// With neither, the extractor gets an empty array.
		MultiFileDataExtractor mfde = new MultiFileDataExtractor(v.toArray(new DicomFile[0]), storestate);

		Iterator<String> iter = dbFields.iterator();
		while (iter.hasNext()) {
			String dbName = iter.next();
			String value = mfde.getValueForDbName(dbName, false);

			fieldValues.put(dbName, value);
		}

		return fieldValues;
	}

	/** Check whether an object is archived correclty by checking
	 *  the archive filters.
	 */

	boolean checkArchiveFiltersOnPeer(String scheme, String host, int port, String fieldList)
			throws IMException, SQLException, IOException {
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

		HashSet<String> dbFields = new HashSet<>();
		StringBuffer selectFields = new StringBuffer(128);

		// A PENDING response without a message means the archive has no DB entry for the study.
		if (fieldList == null) {
			m_errorList.add(new ArchiveError(m_study, m_object, "STUDY_NOT_IN_DB"));
			return false;
		}

        StringTokenizer st = new StringTokenizer(fieldList);

		while (st.hasMoreTokens()) {
			// map each field of the condition to its DB column names

			String fld = st.nextToken();
			// One filter field may map to several comma-separated DB columns, and each becomes its
			// own field.
			String dbField = tb.getDbName(fld);

			StringTokenizer st2 = new StringTokenizer(dbField, ",");

			while (st2.hasMoreTokens()) {
				String dbName = st2.nextToken();

				dbFields.add(dbName);
				selectFields.append(",").append(dbName);
			}
		}

		if (dbFields.isEmpty())
			throw new IMException("List of archive filter fields is missing or empty");

		Map<String, String> fieldValues = getFieldValuesFromDb(m_study, dbFields);

		boolean hasDBValues = true;

		// DB values are preferred; the DICOM files are read only when the DB has no matching row,
		// and hasDBValues then selects the Caller*Files setting and error code.
		if (fieldValues == null) {
			fieldValues = getFieldValuesFromFiles(m_study, dbFields);
			hasDBValues = false;
		}

		return checkArchiveFiltersOnPeer(scheme, host, port, fieldValues, hasDBValues);
	}

	/** Check whether study/object is archived correctly by sending the condition
	 *  values to the peer, which checks them against its archive filters.
	 */

	boolean checkArchiveFiltersOnPeer(String scheme, String host, int port, Map<String, String> fieldList, boolean hasDBValues)
			throws IMException, IOException {
		MultipartRequest mr = new MultipartRequest();
		Properties requestHeaders = new Properties();
		requestHeaders.setProperty("Content-Type", mr.getContentType());

		mr.addParam("cStudy", m_study, 0);
		// Fields are sent as numbered pairs cField_i/cValue_i, 0 to cFieldsNum-1, in the map's key
		// order.
		mr.addParam("cFieldsNum", "" + fieldList.size(), 0);

		int i = 0;

		Iterator<String> iter = fieldList.keySet().iterator();

		while (iter.hasNext()) {
			String fld = iter.next();
			String value = fieldList.get(fld);

			mr.addParam("cField_" + i, fld, 0);
			mr.addParam("cValue_" + i, value, 0);
			i++;
		}

		if (m_debugOut != null) {
			mr.addParam("cDebug", "true", 0);
		}

		// step 2: send the HTTP request

		String response = Dotcom.getMultipartURL(scheme, host, port, "/checkintegrity/checkInArchive.jsp",
				mr.getMultipartBody(), requestHeaders, null);

		if (response == null) {
			throw new IMException("HTTP request for checking archive filters in archive returned null");
		}

		// step 3: process HTTP response

		String result = null;
		String code = null;
		String message = null;

		BufferedReader br = new BufferedReader(new StringReader(response));
		String line = null;

		while (null != (line = br.readLine())) {
			DEBUG("RESPONSE: " + line);

			if (line.startsWith("#RESULT: ")) {
				if (result != null) {
					throw new IMException("Multiple #RESULT: in HTTP response");
				}
				result = line.substring(9);
			} else if (line.startsWith("#CODE: ")) {
				if (code != null) {
					throw new IMException("Multiple #CODE: in HTTP response");
				}
				code = line.substring(7);
			} else if (line.startsWith("#MESSAGE: ")) {
				if (message != null) {
					throw new IMException("Multiple #MESSAGE: in HTTP response");
				}
				message = line.substring(10);
			}
		}

		br.close();

		if (result == null) {
			throw new IMException("HTTP response contains no result");
		}

		String configName;

		if ("OK-FILTER".equals(result)) {
			// object matches not the filter conditions, but
			// if this matters depends on configuration settings

			configName = hasDBValues ? "ArchiveChecker.ArchiveList.UsingCallerDb"
					: "ArchiveChecker.ArchiveList.UsingCallerFiles";


			if ("assumeOK".equals(m_errorList.getSetting(configName, s_validSettingsNoArchive))) {
				DEBUG("Config setting for " + configName + " is 'assumeOK'.");
				DEBUG("Treat " + m_study + "/" + m_object + " as if correctly archived");
				return true;
			} else {
				m_errorList.add(new ArchiveError(m_study, m_object,
						hasDBValues ? "CALLER_DB_MISMATCH_ARCHIVE_FILTER"
								: "CALLER_FILES_MISMATCH_ARCHIVE_FILTER"));
				return false;
			}
		} else if ("ERROR".equals(result)) {
			throw new IMException("HTTP response returned error: " + message);
		} else {    // only FAILED is expected here
			if (code == null) {
				throw new IMException("HTTP response contains no code for FAILED response");
			}

			// p.s.: Can this code "NO_ARCHIVE_ON_SERVER" really
			// happen? Maybe it indicates a problem (when this
			// device really has an archive configured)

			if ("NO_ARCHIVE_ON_SERVER".equals(code)) {
				throw new IMException("Assumed archive server reported 'no archive configured'");
			}

			m_errorList.add(new ArchiveError(m_study, m_object, code));

			return false;
		}
	}
}
