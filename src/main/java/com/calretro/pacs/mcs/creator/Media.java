/*
 * Represents one media-creation job stored as a row of the MCS media table, with its working
 * directory in the MEDIA repository. get builds an instance and fills its fields from that row
 * through load and init; the path helpers then resolve content, remote content, coercion and media
 * files under that directory. fail, done and setDownloaded update the row with guarded SQL
 * updates, move the temporary session log into the media directory and send one audit event per
 * content item. Static helpers hand out per-media counters, report a media's queue position and
 * limit how often "repository full" is logged, using a timestamp shared by all callers.
 */
package com.calretro.pacs.mcs.creator;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.result.SQLResult;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.mcs.task.NotifyMaster;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CoercionMapping;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.MediaLogEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.exception.IMMultipleMountException;
import mellevex.filters.IMFilterStringPart;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DicomToolbox;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.DBLDSRecord;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LDSRecord;
import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;
import mellevex.repohandler.RepositoryStatus;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskToolbox;
import mellevex.types.date.TimeStamp;
import mellevex.util.Helper;

import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;

public class Media implements Serializable {

	public static String CLIENT = "mcs-client-string";
	public static String SERVER = "mcs-server-string";

	/**
	 * Both SOP class UIDs are read from the environment once, when the class is loaded.
	 */
	public static final String PBR_SOP_CLASS_UID = IMEnvBase.getEnv("PBREPORT_SOPCLASS");
	public static final String PBD_SOP_CLASS_UID = IMEnvBase.getEnv("PBDICTATION_SOPCLASS");

	public static String CONTENT_PATH = "content";

	public static String LOG_FILE = "session.log";

	protected static String COERCION_PATH = "coercion";

	protected static String REMOTE_CONTENT_PATH = "remote";

	/**
	 * Time in milliseconds of the last "repository full" error, or 0 when the repository is not
	 * currently reported as full; static, so it is shared by every caller of checkRepository.
	 */
	private static long REPOSITORY_FULL_LOGGED_TIME = 0;

	private static final long serialVersionUID = 1L;

	String mediaId = null;
	String label = null;
	MediaType type = null;
	Compression compression = null;
	boolean addViewer = false;
	TriBool addReport = TriBool.AUTO;
	String receivedFrom = null;
	String profileUser = null;
	String effectiveUser = null;
	Date startTime = null;
	Date endTime = null;
	Date downloadTime = null;
	boolean coercion = false;

	/**
	 * Set only by init from the repository location; it stays null when the lookup fails or
	 * returns null.
	 */
	Path mediaDir;

	/**
	 * When not null, fail starts a NotifyMaster task for this id.
	 */
	String master = null;

	Status status = Status.STARTED;

	String jobId = null;

	/**
	 * Copied from the MCJP column by init; it is 0 when the value is missing or not a number.
	 */
	int relPriority = 0;

	public static Media get(Session session, String mediaId) throws MCSException {
		Media media = new Media(mediaId);
		media.load(session);
		return media;
	}

	public static int getCounter(String mediaId) throws MCSException {
		// LAST_INSERT_ID(expr) stores the incremented value so the generated-keys result can
		// return it, which increments and reads the counter in one statement; for example, COUNTER
		// 4 becomes 5 and 5 is returned.
		String query = "UPDATE " + TableEnum.MCSMEDIATBL.getTableSQLName() + " SET COUNTER = LAST_INSERT_ID(COUNTER + 1) WHERE MCSMEDIAID=?";
		try (SmartPreparedStatement sps = EPDBConnector.getCachedGeneratedKeysReturningSps(query)) {
			sps.setStringArg(1, mediaId);
			try (ResultSet rs = sps.executeUpdateAndReturnGeneratedKeys()) {
				if (rs.next())
					return rs.getInt(1);
			}
		} catch (SQLException sqlEx) {
			throw new MCSException("Incrementing counter failed", sqlEx);
		}
		// Reached when the update returned no key, meaning no row has this media id.
		throw new MCSException("Incrementing counter failed: media not found");
	}

	private static void logRepositoryFull(Logger logger) {
		long now = System.currentTimeMillis();
		// Logs at most once per 60000 ms: after an error logged at t=1000, further calls before
		// t=61000 return silently.
		if (REPOSITORY_FULL_LOGGED_TIME > 0 && now < REPOSITORY_FULL_LOGGED_TIME + 60000)
			return;
		REPOSITORY_FULL_LOGGED_TIME = now;
		logger.error("Media repository is FULL");
	}

	/**
	 * Returns false while the FULL flag is set for the MEDIA repository. The first check after it
	 * clears logs READY once and resets the timestamp, so the next full condition is logged at
	 * once.
	 */
	public static boolean checkRepository(Logger logger) {
		if (RepositoryStatus.FULL.isSetIn(RepositoryHandler.getRepositoryStatus(Repository.MEDIA))) {
			logRepositoryFull(logger);
			return false;
		}
		if (REPOSITORY_FULL_LOGGED_TIME != 0) {
			logger.info("Media repository is READY");
			REPOSITORY_FULL_LOGGED_TIME = 0;
		}
		return true;
	}

	public Media() {
	}

	/**
	 * Used by get; mediaId must be set before load, which uses it as the row key.
	 */
	private Media(String mediaId) {
		this();
		this.mediaId = mediaId;
	}

	/**
	 * Fills the fields from the record by column id. addViewer is true only for the value "1",
	 * compared without regard to case.
	 */
	protected void init(LDSRecord record) {
		label = record.getCurrentValue("MCLB", null);
		type = MediaType.fromString(record.getCurrentValue("MCTY", null));
		compression = Compression.fromString(record.getCurrentValue("MCCM", null));
		addViewer = "1".equalsIgnoreCase(record.getCurrentValue("MCVW", null));
		addReport = TriBool.fromString(record.getCurrentValue("MCRP", null));
		receivedFrom = record.getCurrentValue("MCRF", null);
		profileUser = record.getCurrentValue("MCPU", null);
		effectiveUser = record.getCurrentValue("MCEU", null);
		startTime = getDbDate(record, "MCST");
		endTime = getDbDate(record, "MCET");
		downloadTime = getDbDate(record, "MCDT");
		master = record.getCurrentValue("MCMM", null);
		status = Status.fromString(record.getCurrentValue("MCMS", null));
		jobId = record.getCurrentValue("MCJI", null);

		// Reset first so that a null or non-numeric MCJP value, which makes parseInt throw, leaves
		// the priority at 0.
		relPriority = 0;
		try {
			relPriority = Integer.parseInt(record.getCurrentValue("MCJP", null));
		} catch (Throwable th) {
			// nothing
		}

		String location;
		// A multiple-mount exception is logged and handled like a missing location, so mediaDir
		// keeps its previous value.
		try {
			location = StudyRepositoryWrapper.getLocation(Repository.MEDIA, mediaId);
		} catch (IMMultipleMountException e) {
			Helper.defaultCatch(e);
			location = null;
		}
		if (location != null) {
			mediaDir = Paths.get(location);
		}
	}

	/**
	 * createDirectories does nothing when the directory already exists, so repeated calls are
	 * harmless.
	 */
	public Path getContentDir() throws IOException {
		Path contentPath = mediaDir.resolve(CONTENT_PATH);
		Files.createDirectories(contentPath);
		return contentPath;
	}

	/**
	 * dcmObject may contain subdirectories: "study/obj" resolves to mediaDir/content/study/obj,
	 * and only mediaDir/content/study is created, not the file itself.
	 */
	public Path getContentPath(String dcmObject) throws IOException {
		Path objectPath = mediaDir.resolve(CONTENT_PATH).resolve(dcmObject);

		Path studyDir = objectPath.getParent();
		Files.createDirectories(studyDir);

		return objectPath;
	}

	/**
	 * Same scheme as getContentPath, but under the remote subdirectory; only the parent
	 * directories are created.
	 */
	public Path getRemoteContentPath(String relativePath) throws IOException {
		Path remoteContentPath = mediaDir.resolve(REMOTE_CONTENT_PATH).resolve(relativePath);

		Path parentDir = remoteContentPath.getParent();
		Files.createDirectories(parentDir);

		return remoteContentPath;
	}

	public Path getMediaDir() {
		return mediaDir;
	}

	public Path getMediaFile() {
		// The file name is "media." followed by the extension of the type's media format.
		return mediaDir.resolve("media." + type.getMediaFormat().getExtension());
	}

	/**
	 * Returns null whenever no regular file exists. The coercion flag selects between the system's
	 * default media coercion file, where any error while resolving it also gives null, and a file
	 * named "coercion" in the media directory.
	 */
	public Path getCoercionRules() {
		if (!coercion) {// default coercion
			try {
				Path coercionPath = Paths.get(DicomToolbox.getCoercionFile(CoercionMapping.Media));
				return Files.isRegularFile(coercionPath) ? coercionPath : null;
			} catch (Throwable th) {
				return null;
			}
		}
		// custom coercion
		Path coercionPath = mediaDir.resolve(COERCION_PATH);
		return Files.isRegularFile(coercionPath) ? coercionPath : null;
	}

	public Compression getCompression() {
		return compression;
	}

	/**
	 * Parses the column's timestamp string with TimeStamp; a null column value gives null.
	 */
	protected Date getDbDate(LDSRecord record, String colid) {
		String dbTime = record.getCurrentValue(colid, null);
		if (dbTime == null)
			return null;
		return new TimeStamp(dbTime).getCalendar().getTime();
	}

	public Date getDownloadTime() {
		return downloadTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public String getLabel() {
		return label;
	}

	public String getReceivedFrom() {
		return receivedFrom;
	}

	public String getEffectiveUser() {
		return effectiveUser;
	}

	public String getProfileUser() {
		return profileUser;
	}

	public String getMediaId() {
		return mediaId;
	}

	public Date getStartTime() {
		return startTime;
	}

	public MediaType getType() {
		return type;
	}

	public TriBool isAddReport() {
		return addReport;
	}

	public boolean isAddViewer() {
		return addViewer;
	}

	public String getMaster() {
		return master;
	}

	public Status getStatus() {
		return status;
	}

	/**
	 * Reads the single row whose key is mediaId. Any failure, including one inside init, is
	 * wrapped in an MCSException that names the media.
	 */
	private void load(Session session) throws MCSException {
		try {
			List<String> rowId = new LinkedList<String>();
			rowId.add(mediaId);
			DBLayoutDataSource dblds = new DBLayoutDataSource(session, null, EntryLayoutFactory.mcsMediaTable, null, null);
			DBLDSEntry entry = new DBLDSEntry(dblds);
			DBLDSRecord rec = new DBLDSRecord(EntryLayoutFactory.mcsMediaTable, entry);
			rec.initFromDB(rowId);
			init(rec);
		} catch (Throwable th) {
			throw new MCSException("Loading media " + mediaId + " failed", th);
		}
	}

	/**
	 * The mcsnolog entry is set only while the move runs and is removed in finally, so it cannot
	 * stay on the thread after an exception.
	 */
	public void moveLog(Logger logger) {
		ThreadContext.put("mcsnolog", "1");
		try {
			logger.debug("Move Log for " + mediaId);
			Path tmpLog = Paths.get(IMEnvBase.getEnv("TMP") + "/mcslogs/" + mediaId + ".log");
			// Only a regular file is moved; NOFOLLOW_LINKS means a symbolic link at that path is
			// not followed and is left in place.
			if (Files.isRegularFile(tmpLog, LinkOption.NOFOLLOW_LINKS)) {
				Path realLog = getMediaDir().resolve(Media.LOG_FILE);
				try {
					logger.debug("Move " + tmpLog + " to " + realLog);
					// Without options Files.move fails if session.log already exists; that
					// IOException is logged and the temporary log stays where it is.
					Files.move(tmpLog, realLog);
				} catch (IOException e) {
					logger.catching(e);
				}
			}
		} finally {
			ThreadContext.remove("mcsnolog");
		}
	}

	public void fail(Session session, Logger logger) {
		status = Status.ERROR;
		// The STATUS!=ERROR guard means only the first call changes the row, logs the error and
		// notifies the master; repeated calls change no rows, but still move the log and send the
		// audit event.
		try (SmartPreparedStatement ps = EPDBConnector.getCachedSpsWithParams("UPDATE " + TableEnum.MCSMEDIATBL.getTableSQLName() + " SET STATUS=?, ENDTIME=NOW() WHERE MCSMEDIAID=? AND STATUS!=?", new Object[] { status.toString(), mediaId, status.toString() })) {
			logger.trace(ps.toString());
			if (ps.executeUpdate() > 0) {
				logger.error("Media creation failed");
				if (master != null) {
					// notify the master
					NotifyMaster.startTask(session, new IMScriptContext(), mediaId, master);
				}
			}
		} catch (SQLException sqlEx) {
			logger.error("Setting media to failed exception:");
			logger.catching(sqlEx);
		} catch (MCSException e) {
			logger.error("Creating task to notifying the masterfailed");
			logger.catching(e);
		}
		moveLog(logger);
		operLog(session, EventType.MEDIA_COMPLETE, LogPriorities.ERROR, mediaId + "; Media creation failed");
	}

	public void done(Session session, Logger logger) {
		status = Status.DONE;
		// This guard keeps a row already set to ERROR from being marked DONE. A row already DONE
		// still matches, so calling done again sets ENDTIME anew.
		try (SmartPreparedStatement ps = EPDBConnector.getCachedSpsWithParams("UPDATE " + TableEnum.MCSMEDIATBL.getTableSQLName() + " SET STATUS=?, ENDTIME=NOW() WHERE MCSMEDIAID=? AND STATUS!=?", new Object[] { status.toString(), mediaId, Status.ERROR.toString() })) {
			logger.trace(ps.toString());
			if (ps.executeUpdate() > 0) {
				logger.info("Media creation completed");
			}
		} catch (SQLException sqlEx) {
			logger.error("Setting media to completed exception:");
			logger.catching(sqlEx);
		}
		moveLog(logger);
		operLog(session, EventType.MEDIA_COMPLETE, LogPriorities.INFO, mediaId);
	}

	public void setDownloaded(Session session, String clientIp, Logger logger) {
		// The IS NULL guard keeps the first download time. Later downloads change no rows but
		// still send a download event with the client IP.
		try (SmartPreparedStatement ps = EPDBConnector.getCachedSpsWithParams("UPDATE " + TableEnum.MCSMEDIATBL.getTableSQLName() + " SET DOWNLOADTIME=NOW() WHERE MCSMEDIAID=? AND DOWNLOADTIME IS NULL", new Object[] { mediaId })) {
			logger.trace(ps.toString());
			if (ps.executeUpdate() > 0) {
				logger.info("Media download time was set");
			}
		} catch (SQLException sqlEx) {
			logger.error("Setting media to completed exception:");
			logger.catching(sqlEx);
		}
		operLog(session, EventType.MEDIA_DOWNLOAD, LogPriorities.INFO, mediaId + "; Client IP: " + clientIp);
	}

	/**
	 * taskd is asked first, and the table is updated only if taskd accepted the change, so the
	 * stored priority never differs from a value taskd rejected. All errors are logged rather than
	 * thrown.
	 */
	void changeRelPriority(int newPriority, Logger logger) {
		logger.debug("Request to change media job " + jobId + " priority to " + newPriority);
		try {
			if (jobId == null) {
				logger.info("Changing media job with jobId == null is not possible");
				return;
			}
			if (!TaskToolbox.changeRelPriority(newPriority, jobId, null, null)) {
				logger.info("Changing media job " + jobId + " relative priority to '" + newPriority + "' in taskd failed");
				return;
			}
			try (SmartPreparedStatement ps = EPDBConnector.getCachedSpsWithParams("UPDATE " + TableEnum.MCSMEDIATBL.getTableSQLName() + " SET MEDIAPRIORITY=? WHERE MCSMEDIAID=?", new Object[] { newPriority, mediaId })) {
				logger.trace(ps.toString());
				if (ps.executeUpdate() > 0) {
					logger.info("Media job relative priority was changed to " + newPriority);
				}
			} catch (SQLException sqlEx) {
				logger.error("Changing relative priority for media failed due to exception:");
				logger.catching(sqlEx);
			}
		} catch (Throwable th) {
			logger.error("Changing relative priority for media failed due to exception:");
			logger.catching(th);
		}
	}

	/**
	 * Puts mcsid in the thread context for the duration of the call so its log lines can be tied
	 * to this media, and removes it in finally.
	 */
	public void changeRelPriority(int newPriority) {
		ThreadContext.put("mcsid", mediaId);
		try {
			changeRelPriority(newPriority, LogManager.getLogger(getClass()));
		} finally {
			ThreadContext.remove("mcsid");
		}
	}

	/**
	 * A row whose part mode is null or FULL becomes a whole-study item; other rows also carry
	 * their part UID. On a database error the items read so far are returned and the error is
	 * logged.
	 */
	protected List<ContentItem> getLogContentList() {
		List<ContentItem> ciList = new LinkedList<ContentItem>();
		StringBuilder sb = new StringBuilder(256);
		sb.append("SELECT STYIUID, MCSPARTMODE, MCSPARTUID from ").append(TableEnum.MCSCONTENTTBL.getTableSQLName()).append(" WHERE MCSMEDIAID=?");
		try (SmartPreparedStatement pst = EPDBConnector.getCachedSpsWithParams(sb.toString(), new Object[] { mediaId }); ResultSet rs = pst.executeQuery()) {
			while (rs.next()) {
				String study = rs.getString(1);
				ContentItemType ciType = ContentItemType.fromString(rs.getString(2));// partmode
				if ((ciType == null) || (ciType == ContentItemType.FULL)) {
					ciList.add(new ContentItem(study));
				} else {
					ciList.add(new ContentItem(study, ciType, rs.getString(3))); // partUID
				}
			}
		} catch (SQLException | MCSException ex) {
			Helper.ERRORLOG("Getting media content for " + mediaId + " failed due to " + Helper.throwable2String(ex));
		}
		return ciList;
	}

	protected void addCustomLogInfo(StudyLogInfo studyInfo) {
		// no custom log info for normal media
	}

	/**
	 * Sends one event per content item, so media with no content rows produce no event. Partial
	 * items are marked as "TYPE: subItemId" in the study info.
	 */
	protected void operLog(Session session, EventType event, LogPriorities priority, String message) {
		for (ContentItem ci : getLogContentList()) {
			String study = ci.getStudy();
			StudyLogInfo studyInfo = LogToolbox.loadStudyLogInfo(session, study);
			if (ci.getType() != null && ci.getType() != ContentItemType.FULL) {
				studyInfo.setPartial(ci.getType().toString() + ": " + ci.getSubItemId());
			}
			MediaLogEvent logEvent = new MediaLogEvent("Media", // facility
					event, // event
					priority, // LogPriority
					session.getUser().getUserId(), // userId
					session.getSessionId(), // sessionId
					studyInfo); // LoggInfo
			if (message != null) {
				logEvent.setInformation(message);
			}
			LogToolbox.sendEvent(logEvent);
		}
	}

	/**
	 * position is the 1-based place of a media among the queue rows, or -1 when it is not among
	 * them; count is the number of rows read.
	 */
	public static class QueueInfo {

		int position;
		int count;

		QueueInfo(int position, int count) {
			this.position = position;
			this.count = count;
		}

		public int getPosition() {
			return position;
		}

		public int getCount() {
			return count;
		}
	}

	public static QueueInfo getQueueInfo(Session session, String mediaId) {
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		TableDescriptor desc = tb.getTableDescriptor();
		String[] SQLtables = new String[] { TableEnum.MCSMEDIATBL.getTableSQLName() };
		FieldManager fm = tb.getIMSQLFieldManager(IMBaseFieldManagerImpl.FIELDS_TBL, IMBaseFieldManagerImpl.TYPES_TBL, SQLtables);
		desc.setFieldManager(fm);

		Properties filters = new Properties();
		// Builds an exact-match filter on the MCMS status column over the ERROR and DONE names,
		// passing true as the filter's flag.
		filters.setProperty("MCMS", IMFilterStringPart.mkExactMatchingFilter(Arrays.asList(new String[] { Status.ERROR.name(), Status.DONE.name() }), true));

		TableParams tparams = tb.getTableParams();
		tparams.setDefaultFields(new String[] { "MCID" });
		tparams.setDefaultFilters(filters);
		tparams.setDefaultPageSize(-1);
		// Rows are ordered by job priority (MCJP) first and start time (MCST) second, which sets
		// the positions counted below.
		tparams.setDefaultSort(new String[] { "a_MCJP", "a_MCST", });
		desc.setTableParams(tparams);

		int count = 0;
		int position = -1;
		SQLResult result = tb.getSQLResult(desc);
		// Every row is counted, and position records the running count at the row whose MCID
		// matches: for rows A, B, C with mediaId B the result is position 2, count 3.
		while (result.next(session)) {
			count++;
			if (result.getFieldValue(session, "MCID", "").equals(mediaId)) {
				position = count;
			}
		}
		result.close();

		return new QueueInfo(position, count);
	}

}
