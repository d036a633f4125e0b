package com.calretro.pacs.mcs.creator;

import com.calretro.pacs.mcs.task.DeleteFromHub;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dotcom.DotcomConfig;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LDSRecord;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScriptContext;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;

/**
 * Class to access a media instance without accessing the MCS server
 * This is not a full implementation, just what is need for local
 * job scripts (including MelleVex jscripts) to process media
 */

/**
 * MediaTree with no MCS Server required
 */
public class MediaTree extends Media
{
	private static final long serialVersionUID = 1L;
	List<ContentItem> mediaContent;
	List<ProgressItem> progressInfo;

	/**
	 * Delete media content
	 *
	 * @param session User session
	 * @param mediaId MCS ID
	 * @throws MCSException
	 */
	public static void delete(Session session, String mediaId) throws MCSException{
		new MediaTree(mediaId).deleteMedia(session, null);
	}

	/**
	 * Delete media content of Child media
	 * *
	 * @param session User session
	 * @param mediaId MCS ID
	 * @param master Container master system name
	 * @throws MCSException
	 */
	public static void deleteChild(Session session, String mediaId, String master) throws MCSException{
		new MediaTree(mediaId).deleteMedia(session, master);
	}

	/**
	 * Static Factory constructor
	 * @param session
	 * @param mediaId
	 * @return
	 * @throws MCSException
	 */
	public static MediaTree get(Session session, String mediaId) throws MCSException{
		MediaTree media = new MediaTree(mediaId);
		media.load(session);
		return media;
	}

	/**
	 * Constructor
	 * @param mediaId
	 */
	private MediaTree(String mediaId) {
		this.mediaId = mediaId;
		this.mediaContent = new LinkedList<ContentItem>();
		this.progressInfo = new LinkedList<ProgressItem>();
	}

	/**
	 * Delete media content.
	 *
	 * @param session
	 * @param master
	 * @throws MCSException if the media cannot be deleted here or deletion fails
	 */
	private void deleteMedia(Session session, String master) throws MCSException
	{
		// mcsnolog is set for the duration of the delete and cleared in finally together with
		// mcsid.
		ThreadContext.put("mcsid", mediaId);
		ThreadContext.put("mcsnolog", "1");
		try {
			// Log deletion attempt
			operLog(session, EventType.MEDIA_DELETE, LogPriorities.INFO, mediaId);
			Logger logger = LogManager.getLogger(this.getClass());
			DBLayoutDataSource elds = EntryLayoutFactory.getDefaultDBLDS("mcs", session);
			DBLDSEntry entry = new DBLDSEntry(elds);
			elds.setEntry(entry);
			entry.initFromExisting(mediaId);
			LDSRecord record = entry.getRootRecord();
			String recMaster = record.getCurrentValue("MCMM", null);
			// A null master means a delete on this system. It is refused when the record names a
			// master, so a child media cannot be removed away from its master.
			if (master == null) {
				if (recMaster != null && !recMaster.isEmpty()) {
					logger.error("Media "+mediaId+" can only be deleted at master " + recMaster);
					throw new MCSException("Media can only be deleted at master " + recMaster);
				}
				logger.info("Delete media "+mediaId);
				// Delete from all hubs
				List<LDSRecord> studyRecords = record.getChildList(EntryLayoutFactory.mcsStudyTable);
				// The set collapses hubs shared by several studies, so each hub gets one
				// DeleteFromHub task. Hubs with no configured device are skipped.
				HashSet<String> hubs = new HashSet<>();
				if (studyRecords != null) {
					for (LDSRecord studyRecord : studyRecords) {
						String hub = studyRecord.getCurrentValue("MCSR", null);
						if (hub != null && !hub.isEmpty()) {
							hubs.add(hub);
						}
					}
				}
				IMScriptContext context = new IMScriptContext();
				for (String hub : hubs) {
					// Start DELETE tasks for each specific hub
					if (null != DotcomConfig.getConfig().getDevice(hub)) {
						DeleteFromHub.startTask(context, mediaId, hub);
					}
				}
			}
			else {
				logger.info("Delete child media "+mediaId+" (master: "+master+")");
				// For a child delete the masters must match, unless the record is already marked
				// deleted; that exception allows detached entries to be cleaned up.
				if (!master.equals(recMaster) && !record.isDeleted()) {
					// If the recorded master differs from the given one, delete is only allowed if
					// current instance is marked deleted, thus allowing cleanup of
					// otherwise detached entries.
					logger.error("Child media cannot be deleted, master mismatches: '"+master+"' vs "+recMaster);
					throw new MCSMasterException("Child media cannot be deleted, master mismatches: '"+master+"' vs "+recMaster);
				}
			}
			// The row is marked deleted and committed before the repository directory is removed.
			// Any failure along the way, including the master checks, is rethrown wrapped in
			// MCSException.
			record.setDeleted();
			entry.commit();
			// Delete repository directory and contents.
			StudyRepositoryWrapper.removeResource(Repository.MEDIA, mediaId);
			return;
		}
		catch (Throwable th) {
			throw new MCSException("Deleting media "+mediaId+ " failed", th);
		}
		finally {
			ThreadContext.remove("mcsid");
			ThreadContext.remove("mcsnolog");
		}
	}

	/**
	 * Content accessor.
	 *
	 * @return list of ContentItem
	 */
	public List<ContentItem> getMediaContent()
	{
		return this.mediaContent;
	}

	/**
	 * Progress accessor.
	 *
	 * @return list of ProgressItem
	 */
	public List<ProgressItem> getProgressInfo()
	{
		return this.progressInfo;
	}

	@Override
	protected List<ContentItem> getLogContentList()
	{
		// Falls back to the base list when nothing was loaded from the DB.
		if (this.mediaContent.isEmpty()) {
			return super.getLogContentList();
		}
		else {
			return this.mediaContent;
		}
	}

	// Load DB records from our mediaId
	private void load(Session session) throws MCSException{
		try {
			DBLayoutDataSource elds = EntryLayoutFactory.getDefaultDBLDS("mcs", session);
			DBLDSEntry entry = new DBLDSEntry(elds);
			elds.setEntry(entry);
			entry.initFromExisting(this.mediaId);
			LDSRecord record = entry.getRootRecord();
			// init reads the root media fields before the study and progress child lists are
			// collected; child lists may be null and are then skipped.
			init(entry.getRootRecord());
			List<LDSRecord> studyRecords = record.getChildList(EntryLayoutFactory.mcsStudyTable);
			if (studyRecords != null) {
				for (LDSRecord studyRecord : studyRecords) {
					this.mediaContent.add(new ContentItem(studyRecord));
				}
			}
			List<LDSRecord> progressRecords = record.getChildList(EntryLayoutFactory.mcsProgressTable);
			if (progressRecords != null) {
				for (LDSRecord progressRecord : progressRecords) {
					this.progressInfo.add(new ProgressItem(progressRecord));
				}
			}
		}
		catch (Throwable th) {
			throw new MCSException("Loading media "+mediaId+" failed", th);
		}
		return;
	}
}
