/*
 * Runs the first step of building a media item. startTask records a scheduled progress item and
 * queues a child task that names this class, the progress-item id and the media id. When that task
 * runs, performStep reads the media's studies from the content table left-joined to the study
 * table. It sorts them into three groups: studies with no study row, studies with no owner hub,
 * and studies owned by a hub. It then starts a follow-up task for each group and, if the media
 * asks for it, a viewer-files task.
 */
package com.calretro.pacs.mcs.task;

import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.mcs.creator.LDSProgressItem;
import com.calretro.pacs.mcs.creator.MCSException;
import com.calretro.pacs.mcs.creator.MCSPendingException;
import com.calretro.pacs.mcs.creator.Status;
import com.calretro.pacs.mcs.creator.Step;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnv;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskOption;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.logging.log4j.LogManager;

public class InitMedia extends TaskBase {
	public static final String SOURCE_WORKLIST ="==WORKLIST==";
	public static final String SOURCE_ARCHIVES = "==ARCHIVES==";

	static final String TASK_PRIORITY_ID = "MCS_INIT";

	/**
	 * One row from getStudyInfo: the study UID, its owner hub ("" when the column is null) and
	 * whether a matching study row exists.
	 */
	static class StudyInfo {
		String study;
		String hub;
		boolean existing;

		StudyInfo(String study, boolean exisitng, String hub) {
			this.study = study;
			this.existing = exisitng;
			this.hub = hub;
		}
	}

	/**
	 * Any MCSException is rethrown unchanged and any other Throwable is wrapped, so callers only
	 * ever see MCSException; the progress item is committed before the child task is queued so its
	 * record id can be passed as an option.
	 */
	public static void startTask(Session session, IMScriptContext context,
			String mediaId) throws MCSException {
		try {
			LDSProgressItem lpi = new LDSProgressItem(session);
			lpi.setMediaId(mediaId);
			lpi.setStep(Step.INIT);
			lpi.setStepId("init");
			lpi.setStatus(Status.SCHEDULED);
			lpi.setMaxScore(2);
			lpi.commit();
			String piId = lpi.getRecordId();

			StringBuilder sbCmd = new StringBuilder(256);
			sbCmd.append(InitMedia.class.getCanonicalName());
			TaskOption.appendTo(sbCmd, MCSOption.MCSSTEP, piId);
			TaskOption.appendTo(sbCmd, MCSOption.MEDIA, mediaId);
			LogManager.getLogger(InitMedia.class).debug("Schedule " + sbCmd.toString());
			context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString());
		} catch (MCSException mcsEx) {
			throw mcsEx;
		} catch (Throwable th) {
			throw new MCSException("Creating InitMedia task failed", th);
		}
	}

	public InitMedia() {
		super(Step.INIT);
	}

	@Override
	void addOptions() {
	}

	@Override
	void setChildIDs(IMScriptContext context) {
		context.setChildID("MCS_PREPARE_STUDY", 1);
		context.setChildID("MCS_GET_FROM_HUB", 2);
		context.setChildID("MCS_VIEWER_FILES", 3);
		context.setChildID("MCS_FIND_STUDY", 4);
	}

	/**
	 * The natural left join matches on columns named alike in both tables and keeps content rows
	 * with no study row. Their second column comes back null, which sets existing to false.
	 * Distinct collapses duplicate rows, and an unknown media id yields an empty list.
	 */
	List<StudyInfo> getStudyInfo(Connection dbConn, String mediaId) throws MCSException {
		StringBuilder sb = new StringBuilder(256);
		sb.append("select distinct ");
		sb.append(TableEnum.MCSCONTENTTBL.getTableSQLName()).append(".STYIUID,");
		sb.append(TableEnum.STUDYTBL.getTableSQLName()).append(".STYIUID, OWNERHUB ");
		sb.append("from ").append(TableEnum.MCSCONTENTTBL.getTableSQLName()).append(" natural left join ");
		sb.append(TableEnum.STUDYTBL.getTableSQLName()).append(" WHERE MCSMEDIAID=?");

		List<StudyInfo> result = new LinkedList<>();

		try (PreparedStatement pst = dbConn.prepareStatement(sb.toString())) {
			pst.setString(1, mediaId);
			logger.debug(pst.toString());
			try (ResultSet rs = pst.executeQuery()) {
				while (rs.next()) {
					String study = rs.getString(1);
					boolean exists = rs.getString(2) != null;
					String hub = rs.getString(3);
					if (hub == null)
						hub = "";
					result.add(new StudyInfo(study, exists, hub));
				}
			}
		} catch (SQLException sqlEx) {
			throw new MCSException("Getting study information for media studies failed", sqlEx);
		}

		return result;
	}

	@Override
	int performStep(TaskAttributes attr) throws MCSPendingException {

		String mediaId = attr.getMediaId();
		Session session = attr.getSession();
		IMScriptContext context = attr.getContext();
		PreparedStatement pstRemote = null;
		try {
			Connection dbConn = IMEnv.getDB();
			Map<String, List<String>> hubStudies = new HashMap<>();
			Set<String> missingStudies = new HashSet<>();
			Set<String> localStudies = new HashSet<>();

			List<StudyInfo> studies = getStudyInfo(dbConn, mediaId);
			for (StudyInfo info : studies) {
				if (!info.existing) {
					missingStudies.add(info.study);
				} else {
					if (info.hub == null || info.hub.isEmpty()) {
						localStudies.add(info.study);
					} else {
						hubStudies.computeIfAbsent(info.hub, k -> new LinkedList<>()).add(info.study);
					}
				}
			}

			// The fixup progress item and the update statement are created only when some study is
			// hub-owned. Otherwise pstRemote stays null, and the hub loop below has no keys, so it
			// is never used.
			if (!hubStudies.isEmpty()) {
				WaitForFixup.createProgressItem(session, mediaId);
				pstRemote = dbConn.prepareStatement("UPDATE "+TableEnum.MCSCONTENTTBL.getTableSQLName()
						+	" SET SOURCE=? WHERE MCSMEDIAID=? AND STYIUID=?");
			}

			// Each hub gets a single GetFromHub task after all its rows are updated. For example,
			// hub H with studies S1 and S2 runs two updates setting SOURCE to H, then starts one
			// task for H.
			for (String hub : hubStudies.keySet()) {
				for (String study : hubStudies.get(hub)) {
					pstRemote.setString(1, hub);
					pstRemote.setString(2, mediaId);
					pstRemote.setString(3, study);
					pstRemote.executeUpdate();
				}
				GetFromHub.startTask(session, context, mediaId , hub);
			}
			// Local and missing studies both start FindStudy, one task per study; only the log
			// text differs between the two loops.
			for (String study : localStudies) {
				logger.debug("MCSInit: Checking for updates and preparing "+study);
				FindStudy.startTask(session,  context, mediaId, study);
			}
			for (String study : missingStudies) {
				logger.debug("MCSInit: Start Find for "+study);
				FindStudy.startTask(session,  context, mediaId, study);
			}
			if (attr.getMedia().isAddViewer()) {
				logger.debug("MCSInit: Add viewer");
				PrepareViewerFiles.startTask(session, context, mediaId);
			}
			return 0;
		} catch (Throwable th) {
			logger.error("MCS Init error:");
			logger.catching(th);
			return 1;
		} finally {
			// The statement is closed here so it is released on both the success and the failure
			// path; a failure to close is ignored so it cannot replace the step's return value.
			if (pstRemote != null) {
				try {
					pstRemote.close();
				} catch (SQLException ignore) {
				}
			}
		}
	}

	protected String getDisplayName(Properties args) {
		return "Initializes DICOM media creation";
	}

	protected List<String> getResources(Properties args) {
		ArrayList<String> resources = new ArrayList<String>();

		resources.add("System.MCS.InitMedia");

		return resources;
	}

}
