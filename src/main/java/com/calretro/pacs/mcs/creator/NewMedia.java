/*
 * Concrete creator that builds media under a freshly generated id. It gives the job its own task
 * context, labelled with the session user. The base progress row is extended with DICOMDIR and
 * media-file steps. After the base class commits, it starts the InitMedia task.
 */
package com.calretro.pacs.mcs.creator;

import com.calretro.pacs.mcs.task.InitMedia;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dotcom.DotcomConfig;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LDSRecord;
import mellevex.taskd.IMScriptContext;
import mellevex.util.Helper;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates new media with a generated media ID
 */
public class NewMedia extends MediaCreator
{
	private static final long serialVersionUID = 1L;

	public NewMedia(Session session, ContentList mediaContent)
	{
		// The id is generated once, before the base constructor runs, and then fixed for this
		// object.
		super(session, NewMedia.generateId(), mediaContent);
		IMScriptContext.JobInfo jobInfo = new IMScriptContext.JobInfo(
			session.getUser().getUserId(),
			"Creating DICOM media"
		);
		// Sets the context that the base class reads for job id and priority when logging and
		// filling DB fields.
		this.taskContext = new IMScriptContext(jobInfo);
	}

	// Generate unique string of at most 64 characters
	static String generateId()
	{
		String id = DotcomConfig.selfId().replaceAll("[^\\p{Alnum}]", "_")+"."
						+System.currentTimeMillis()+"."+Helper.getCounter();
		if (id.length() > 64) {
			id = id.substring(id.length() - 64);
		}
		return id;
	}

	private void addMkDicomDirStep(DBLDSEntry entry)
	{
		// Create MCS_PROGRESS record
		LDSRecord progressRecord= entry.addRecord(EntryLayoutFactory.mcsProgressTable, entry.getRootRecord());
		Map<String, String> progressParams = new HashMap<>();
		progressParams.put("MCPN",Step.CREATE_DICOMDIR.name());
		progressParams.put("MCPP", "dicomdir"); // "Creating DICOMDIR"
		progressParams.put("MCPS", Status.PENDING.name());
		progressParams.put("MCPA", "0");
		// Maximum score 15, against 1 for the base preparation row.
		progressParams.put("MCPX", "15");
		progressRecord.initFromMap(progressParams);
	}

	private void addMediaFileStep(DBLDSEntry entry)
	{
		// Create MCS_PROGRESS record
		LDSRecord progressRecord = entry.addRecord(EntryLayoutFactory.mcsProgressTable, entry.getRootRecord());
		Map<String, String> progressParams = new HashMap<>();
		// The step follows the media type's format: CD maps to ISO and CREATE_ISO, while USB maps
		// to ZIP and CREATE_ZIP. type must be non-null, which check() ensures before this runs.
		progressParams.put("MCPN", this.type.getMediaFormat().getStep().name());
		progressParams.put("MCPP", "media"); // "Creating MEDIA file"
		progressParams.put("MCPS", Status.PENDING.name());
		progressParams.put("MCPA", "0");
		progressParams.put("MCPX", "20");
		progressRecord.initFromMap(progressParams);
	}

	@Override
	protected void addProgressRecords(DBLDSEntry entry)
	{
		// Row order is preparation first, then DICOMDIR, then the media file.
		super.addProgressRecords(entry);
		addMkDicomDirStep(entry);
		addMediaFileStep(entry);
	}

	@Override
	protected void startTasks(IMScriptContext taskContext) throws MCSException
	{
		logger.debug("Start tasks : MCSInit");
		// Uses mediaId, which holds the committed row id by the time create() calls this.
		InitMedia.startTask(this.session, taskContext, this.mediaId);
	}
}
