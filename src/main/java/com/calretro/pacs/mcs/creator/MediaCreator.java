/*
 * Builds and registers a new media job in the "mcs" database and then starts its first task.
 * Callers set options through the setters, then call create(). create() validates them in check(),
 * logs them, and builds one entry. That entry holds a root media row, one study row per
 * consolidated content item, and progress rows that subclasses can extend. It commits the entry,
 * reads back the committed row id as mediaId, creates the media directory, writes any coercion
 * rules, and calls the subclass's startTasks. A non-null mediaId marks the media as created, and
 * every setter then refuses changes. Subclasses must assign taskContext before create(), because
 * logging, DB fields and log info all read it.
 */
package com.calretro.pacs.mcs.creator;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.jsputil.CDBurnToolbox;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LDSRecord;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScriptContext;
import mellevex.types.date.TimeStamp;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;

/**
 * Base functions for all MediaCreator classes. Including
 * param checking, etc.
 */
abstract class MediaCreator extends Media
{
	private static final long serialVersionUID = 1L;
	Session session;
	/**
	 * Null means no coercion rules. Otherwise the text is flagged as "1" in MCCR and written as a
	 * file into the media directory.
	 */
	String coercionRules = null;
	/**
	 * Row id and MCID value of the new root record; mediaId itself stays null until the commit
	 * succeeds.
	 */
	String newMediaId;
	ContentList mediaContent;
	Logger logger;
	/**
	 * Consolidated form of mediaContent, filled by check(); null until check() has run.
	 */
	List<ContentItem> contentList;
	/**
	 * Left null by this constructor; a subclass must set it, since logParams, setDbFields and
	 * addCustomLogInfo call methods on it.
	 */
	protected IMScriptContext taskContext;

	public MediaCreator(Session session, String newMediaId, ContentList mediaContent)
	{
		this.newMediaId = newMediaId;
		this.session = session;
		this.mediaContent = mediaContent;
		this.logger = LogManager.getLogger(getClass());
		this.taskContext = null;
	}

	/**
	 * Throws on the first failing condition in this order. Only the label gets a default; every
	 * other missing option is an error.
	 */
	protected void check() throws MCSException{
		if (!Media.checkRepository(logger)) {
			throw new MCSException("Media repository is full");
		}
		// mediaId is only set after a successful commit, so this stops a second create() on the
		// same object.
		if (mediaId != null) {
			throw new MCSException("Media ID is already set");
		}
		if (label == null) {
			label = CDBurnToolbox.genMediaID();
		}
		if (type == null) {
			throw new MCSException("Media type is null");
		}
		if (compression == null) {
			throw new MCSException("Compression is null");
		}
		if (addReport == null) {
			throw new MCSException("addReport is null");
		}
		if (mediaContent == null) {
			throw new MCSException("Media content is null");
		}
		// contentList is stored even when empty, so it is non-null after this point whether or not
		// the next test throws.
		contentList = mediaContent.getConsolidatedList();
		if (contentList.isEmpty()) {
			throw new MCSException("Media content is empty");
		}
	}

	/**
	 * Dereferences type, compression, addReport and taskContext, so it relies on check() having
	 * passed and on the subclass having set the context.
	 */
	protected void logParams() {
		logger.info("Label: "+label);
		logger.info("Type: "+type.name());
		logger.info("Compression: "+compression.name());
		logger.info("Add Viewer: "+Boolean.toString(addViewer));
		logger.info("Add Report: "+addReport.name());
		logger.info("Coercion Rules: "+Boolean.toString(coercionRules != null));
		logger.info("Received From: "+receivedFrom);
		logger.info("Profile User: "+profileUser);
		// With no effective user the session user's id is shown, the same fallback that
		// setDbFields stores in MCEU.
		logger.info("User: "+(effectiveUser==null ? session.getUser().getUserId() : effectiveUser));
		logger.info("Job ID: "+taskContext.getJobId());
	}

	/**
	 * Fills the root media row. Booleans become "1"/"0", and the status always starts as STARTED.
	 * Profile user and received-from columns are left out when null rather than stored empty.
	 */
	protected void setDbFields(Map<String, String> dbMap)
	{
		dbMap.put("MCID", newMediaId);
		dbMap.put("MCLB", label);
		dbMap.put("MCTY", type.toString());
		dbMap.put("MCCM", compression.toString());
		dbMap.put("MCVW", addViewer ? "1" : "0");
		dbMap.put("MCRP", addReport.toString());
		dbMap.put("MCCR", (coercionRules != null ? "1" : "0"));
		dbMap.put("MCEU", (effectiveUser == null ? session.getUser().getUserId() : effectiveUser));
		dbMap.put("MCMS", Status.STARTED.toString());
		if (profileUser != null) {
			dbMap.put("MCPU", profileUser);
		}
		if (receivedFrom != null) {
			dbMap.put("MCRF", receivedFrom);
		}
		// Start time is the current local time in the TimeStamp canonical string form.
		dbMap.put("MCST", new TimeStamp(Calendar.getInstance(), false).getCanonic(false));
		dbMap.put("MCJI", taskContext.getJobId());
		dbMap.put("MCJP", String.valueOf(taskContext.getRelativePriority()));
	}

	/**
	 * Adds a single PENDING WAIT_FOR_PREPARE row under the root with actual score 0 out of a
	 * maximum of 1. Overrides call this first so it stays the first progress row.
	 */
	protected void addProgressRecords(DBLDSEntry entry)
	{
		// Create MCS_PROGRESS records
		LDSRecord progressRecord= entry.addRecord(EntryLayoutFactory.mcsProgressTable, entry.getRootRecord());
		Map<String, String> progressParams = new HashMap<>();
		progressParams.put("MCPN",Step.WAIT_FOR_PREPARE.name());
		progressParams.put("MCPP", "content");  //"Preparing media content"
		progressParams.put("MCPS", Status.PENDING.name());
		progressParams.put("MCPA", "0");
		progressParams.put("MCPX", "1");
		progressRecord.initFromMap(progressParams);
	}

	/**
	 * Called only after the commit and the directory creation; any exception it throws is wrapped
	 * by create() as a start failure.
	 */
	protected abstract void startTasks(IMScriptContext taskContext) throws MCSException;

	/**
	 * Builds a one-line summary and sends it as a MEDIA_START event. A non-null error adds an
	 * "Error" part and raises the priority from INFO to ERROR. Example: no master, no error, no
	 * profile user or sender gives "<id>; Label: <label>; <TYPE>/<COMPRESSION>; viewer: false;
	 * report: <REPORT>; coercion: false".
	 */
	protected void operLog(String error)
	{
		StringBuilder mediaInfo = new StringBuilder(256);
		LogPriorities priority = LogPriorities.INFO;
		mediaInfo.append(newMediaId);
		if (master != null) {
			mediaInfo.append("; Child media for ").append(master).append(";");
		}
		if (error != null) {
			mediaInfo.append("; Error ").append(error).append(";");
			priority = LogPriorities.ERROR;
		}
		mediaInfo.append("; Label: ").append(label)
			.append("; ").append(type.name()).append("/").append(compression.name())
			.append("; viewer: ").append(addViewer);
		if (profileUser != null) {
			mediaInfo.append("(").append(profileUser).append(")");
		}
		mediaInfo.append("; report: ").append(addReport.name())
			.append("; coercion: ").append(coercionRules != null);
		if (receivedFrom != null) {
			mediaInfo.append("; from ").append(receivedFrom);
		}
		operLog(session, EventType.MEDIA_START, priority, mediaInfo.toString());
	}

	@Override
	protected List<ContentItem> getLogContentList()
	{
		// Returns the list consolidated by check(), so it is null if check() never ran.
		return contentList;
	}

	@Override
	protected void addCustomLogInfo(StudyLogInfo studyInfo)
	{
		studyInfo.setJobid(taskContext.getJobId());
	}

	// Create new MCS, store entries in DB
	public void create() throws MCSException
	{
		ThreadContext.put("mcsid", newMediaId);
		try {
			check();
			logParams();

			List<String> rowId = new LinkedList<String>();
			rowId.add(newMediaId);

			// First store static data in the DB
			DBLayoutDataSource dblds = EntryLayoutFactory.getDefaultDBLDS("mcs", session);
			DBLDSEntry entry = new DBLDSEntry(dblds);
			dblds.setEntry(entry);
			// The media row has no parent; study and progress rows are then attached as children
			// of this root record.
			LDSRecord record = entry.addRecord(EntryLayoutFactory.mcsMediaTable, null);
			record.setID(rowId);
			Map<String, String> sessionParams = new HashMap<>();
			setDbFields(sessionParams);
			record.initFromMap(sessionParams);
			// Create MediaContent records
			for (ContentItem ci : contentList) {
				LDSRecord studyRecord = entry.addRecord(EntryLayoutFactory.mcsStudyTable, entry.getRootRecord());
				Map<String, String> studyParams = new HashMap<>();
				studyParams.put("SYUI", ci.getStudy());
				studyParams.put("MCSM", ci.getType().name());
				// Every study row gets this fixed MCSR value. MediaTree.deleteMedia later reads
				// MCSR as a hub name and only starts a hub delete for names DotcomConfig knows as
				// a device.
				studyParams.put("MCSR", "==WORKLIST==");
				// MCSU is written only for items that carry a sub-item id.
				if (ci.getSubItemId() != null) {
					studyParams.put("MCSU", ci.getSubItemId());
				}
				studyParams.put("MCFS", ci.getDirId());
				studyRecord.initFromMap(studyParams);
			}
			addProgressRecords(entry);
			// Any Throwable from the commit, directory creation, file write or task start is
			// turned into an MCSException, which the outer catch then handles too.
			try {
				entry.commit();
				// The committed root row's first id element becomes mediaId. From here on every
				// setter rejects changes.
				this.mediaId = (String)entry.getRootRecord().m_rowID.get(0);
				// Create Media directory
				String mediaDir = StudyRepositoryWrapper.createDirectory(Repository.MEDIA, this.mediaId, true);
				// Store coercion rules in media dir
				if (this.coercionRules != null) {
					// Rules land at Media.COERCION_PATH inside the new media directory, written
					// with the platform default charset.
					Path coercionPath = Paths.get(mediaDir).resolve(Media.COERCION_PATH);
					Files.write(coercionPath, this.coercionRules.getBytes());
				}
				// Start first task
				startTasks(this.taskContext);
			}
			catch (Throwable th) {
				operLog("Starting media creation failed");
				throw new MCSException("Starting media creation failed", th);
			}
			// Log media start event
			operLog(null);
		}
		catch (MCSException e) {
			// Log failed media start event
			operLog("Starting media creation failed");
			logger.catching(e);
			throw e;
		}
		finally {
			ThreadContext.remove("mcsid");
		}
		return;
	}

	/**
	 * Like every setter here, this refuses changes once create() has committed. Unlike the type
	 * and compression setters, it also rejects null at once rather than leaving that to check().
	 */
	public void setAddReport(TriBool addReport) throws MCSException
	{
		if (this.mediaId != null) {
			throw new MCSException("MCS Session ID already set");
		}
		if (addReport == null) {
			throw new MCSException("addReport() cannot be null");
		}
		this.addReport = addReport;
		return;
	}

	public void setAddViewer(boolean addViewer) throws MCSException
	{
		if (this.mediaId != null) {
			throw new MCSException("MCS Session ID already set");
		}
		this.addViewer = addViewer;
		return;
	}

	public void setCoercionRules(String coercionRules) throws MCSException
	{
		if (this.mediaId != null) {
			throw new MCSException("MCS Session ID already set");
		}
		this.coercionRules = coercionRules;
		return;
	}

	/**
	 * Null is accepted here but makes check() throw later in create().
	 */
	public void setCompression(Compression compression) throws MCSException
	{
		if (this.mediaId != null) {
			throw new MCSException("MCS Session ID already set");
		}
		this.compression = compression;
		return;
	}

	public void setLabel(String label) throws MCSException
	{
		if (this.mediaId != null) {
			throw new MCSException("MCS Session ID already set");
		}
		this.label = label;
		return;
	}

	public void setReceivedFrom(String receivedFrom) throws MCSException
	{
		if (this.mediaId != null) {
			throw new MCSException("MCS Session ID already set");
		}
		this.receivedFrom = receivedFrom;
		return;
	}

	public void setEffectiveUser(String effectiveUser) throws MCSException
	{
		if (this.mediaId != null) {
			throw new MCSException("MCS Session ID already set");
		}
		this.effectiveUser = effectiveUser;
	}

	public void setProfileUser(String profileUser) throws MCSException
	{
		if (this.mediaId != null) {
			throw new MCSException("MCS Session ID already set");
		}
		this.profileUser = profileUser;
	}

	public void setType(MediaType type) throws MCSException
	{
		if (this.mediaId != null) {
			throw new MCSException("MCS Session ID already set");
		}
		this.type = type;
		return;
	}
}
