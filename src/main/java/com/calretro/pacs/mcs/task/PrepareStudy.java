package com.calretro.pacs.mcs.task;

import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.mcs.creator.ContentItem;
import com.calretro.pacs.mcs.creator.ContentItemType;
import com.calretro.pacs.mcs.creator.LDSProgressItem;
import com.calretro.pacs.mcs.creator.MCSException;
import com.calretro.pacs.mcs.creator.Media;
import com.calretro.pacs.mcs.creator.MediaTree;
import com.calretro.pacs.mcs.creator.Status;
import com.calretro.pacs.mcs.creator.Step;
import com.calretro.pacs.mcs.creator.TriBool;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.MediaLogEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AttachmentManager;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScriptContext;
import mellevex.taskd.TaskOption;
import mellevex.types.enumeration.IMTypeps;
import mellevex.types.number.IMTypeATNM;
import mellevex.util.DcmObject;
import mellevex.util.DcmObjectList;
import mellevex.util.DcmObjectType;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

/**
 * Task that prepares study data for a medium. It forks individual
 * {@link PrepareObject} tasks for each object and {@link ConvertPS} tasks for
 * each presentation state so they can be converted in parallel. Attachments
 * the media users are not allowed to see are excluded.
 * <p>
 * <b>Viewer.</b> If viewer is selected, the task starts report PDF generation
 * when reports are included and builds an <i>.objlist</i> file -- a list of
 * objects that are included in the viewer -- if only a part of the study is
 * put to a media or attachments are excluded. It skips blue line if the study
 * is not cooked.
 *
 * @see Step#PREPARE_STUDY
 */
public class PrepareStudy extends TaskBase {
	static final String TASK_PRIORITY_ID = "MCS_PREPARE_STUDY";

	/**
	 * Creates and starts a task to prepare a study for a medium represented by
	 * <i>mediaId</i>.
	 *
	 * @param session
	 *            user's session
	 * @param context
	 *            task context
	 * @param mediaId
	 *            id of the medium for which the study should be prepared
	 * @param srcStudyId
	 *            study UID of study to put to a medium
	 * @throws MCSException
	 *             if task creation is failed
	 */
	public static void startTask(Session session, IMScriptContext context,
			String mediaId, String srcStudyId) throws MCSException {
		// MCSException passes through unchanged; every other Throwable is wrapped in one.
		try {
			String piId;
			{
				LDSProgressItem lpi = new LDSProgressItem(session);
				lpi.setMediaId(mediaId);
				lpi.setStep(Step.PREPARE_STUDY);
				lpi.setStepId(srcStudyId);
				lpi.setStatus(Status.SCHEDULED);
				// Max score here is 2, against 4 for an individual object.
				lpi.setMaxScore(2);
				lpi.commit();
				piId = lpi.getRecordId();
			}

			StringBuilder sbCmd = new StringBuilder(256);
			sbCmd.append(PrepareStudy.class.getCanonicalName());
			TaskOption.appendTo(sbCmd, MCSOption.MCSSTEP, piId);
			TaskOption.appendTo(sbCmd, MCSOption.MEDIA, mediaId);
			TaskOption.appendTo(sbCmd, MCSOption.STUDY, srcStudyId);
			context.createChildTask(TASK_PRIORITY_ID, sbCmd.toString());
		} catch (MCSException mcsEx) {
			throw mcsEx;
		} catch (Throwable th) {
			throw new MCSException("Creating PrepareStudy task failed", th);
		}
	}

	/**
	 * Calls external application to translate legacy reports.
	 *
	 * @param studyUid
	 *            UID of the study to translate reports for
	 * @return <b>true</b> if all reports are tranlsated succesfully;
	 *         <b>false</b> otherwise
	 */
	static boolean convertLegacyReports(String studyUid) {
		String[] cmd = new String[] { IMEnvBase.getEnv("SR_HOME")
				+ "/convertreport.sh", "-S", studyUid };
		RunCommandResult res = Helper.runCommandEx(cmd, null);
		return res.getExitCode() == 0;
	}


	public PrepareStudy() {
		super(Step.PREPARE_STUDY);
	}

	@Override
	void addOptions() {
		options.add(MCSOption.STUDY);
	}

	@Override
	void setChildIDs(IMScriptContext context) {
		context.setChildID("MCS_PREPARE_OBJECT", 1);
		context.setChildID("MCS_CONVERT_PS", 2);
		context.setChildID("MCS_REPORT_PDF", 3);
		context.setChildID("MCS_BLUE_LINE", 4);
	}

	/**
	 * Searches for restricted attachments to a list of the
	 * given <code>users</code>. The access to the document type of each
	 * attachment of the given <code>study</code> is checked for the given
	 * <code>users</code>. It returns a set of <b>file names</b> corresponding
	 * to attachments whose document type <b>is not permitted</b> for at least
	 * one of the given <code>users</code>, so they have to be excluded from
	 * the medium.
	 *
	 * @param study
	 *            study id
	 * @param users
	 *            collection of user ids to prepare the set of restricted
	 *            attachments for
	 * @return a set of file names of attachments, displaying of which is not
	 *         allowed for at least one of the given <code>users</code>. The
	 *         attachments listed in the returned set <b>should be excluded</b>
	 *         from medium when the study is prepare for creation of the
	 *         medium's content
	 * @throws SQLException
	 *             if getting of document types is failed
	 * @throws IOException
	 *             if getting of document type access is failed
	 */
	public HashSet<String> getRestrictedAttachments(String study,
			Collection<String> users) throws SQLException, IOException {
		HashSet<String> restrictedAttachments = new HashSet<String>();
		HashMap<String, AttachmentManager.ACCESS> docTypeMap = new HashMap<String, AttachmentManager.ACCESS>();
		String isAttachmentClause = IMTypeATNM.isAttachmentClause();
		ObjectDB.mapObjectTable(study);
		try (SmartPreparedStatement sps = EPDBConnector
				.getCachedSpsWithParams("SELECT DISTINCT FNAME, DOCTYPE from "
						+ ObjectDB.MAPPEDOBJTABLE + " WHERE STYIUID=? AND "
						+ isAttachmentClause, new Object[] { study });
				ResultSet rsAtt = sps.executeQuery();) {
			while (rsAtt.next()) {
				String fname = rsAtt.getString("FNAME");
				String docType = rsAtt.getString("DOCTYPE");
				// A null document type is treated as the empty string, so all such attachments
				// share one cache entry and one access check.
				if(docType == null)
					docType = "";
				// Access is cached per document type, so each type is checked against the users
				// once no matter how many attachments share it.
				AttachmentManager.ACCESS access = docTypeMap.get(docType);
				if (access == null) {
					// With a null or empty user list, access stays null and is cached as null, so
					// no attachment is restricted.
					if(users != null) {
						for (String user : users) {
							access = AttachmentManager.getAccess(docType, user,
									AttachmentManager.LOCATION.THUMBNAILPANEL);
							// The first user without access ends the loop; the cached value is NO
							// whenever any user lacks access, and otherwise is the last user's
							// result.
							if (access == AttachmentManager.ACCESS.NO) {
								String dispDocType = AttachmentManager.getDoctypeDisplayNameFromID(docType);
								// An unknown document type is logged under the display name for id
								// "0".
								if (dispDocType == null)
									dispDocType = AttachmentManager.
											getDoctypeDisplayNameFromID("0");
								logger.info("User '" + user + "' has no access to document type '" + dispDocType + "' (" + docType + ")");
								break;
							}
						}
					}
					docTypeMap.put(docType, access);
				}
				if (access == AttachmentManager.ACCESS.NO)
					restrictedAttachments.add(fname);
			}
		}
		for (String att : restrictedAttachments) {
			logger.info("No access to attachment file: " + att);
		}
		return restrictedAttachments;
	}

	/**
	 * Adds the PbR, PbD and SR objects of the study to the given list.
	 *
	 * @param objList
	 *            list of objects to add the reports to
	 * @param study
	 *            media source study id
	 * @throws SQLException
	 *             if getting of items is failed
	 */
	void collectReports(DcmObjectList objList, String study)
			throws SQLException {
		ObjectDB.mapObjectTable(study);

		// The study UID is escaped with Helper.sqlEncode because it is concatenated into the query
		// text.
		String qReports = "SELECT FNAME, SOPCLUID FROM " + ObjectDB.MAPPEDOBJTABLE
				+ " WHERE STYIUID='" + Helper.sqlEncode(study) + "'"
				+ " AND ( SOPCLUID IN ('" + Media.PBR_SOP_CLASS_UID + "','"
				+ Media.PBD_SOP_CLASS_UID + "' ) OR FNAME like 'SR%' )";

		try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(qReports);
				ResultSet rs = sps.executeQuery();) {
			while (rs.next()) {
				objList.add(new DcmObject(study, rs.getString("FNAME"), rs
						.getString("SOPCLUID")));
			}
		}
	}

	@Override
	Media getMedia(Session session, String mediaId) throws MCSException {
		return MediaTree.get(session, mediaId);
	}

	@Override
	int performStep(TaskAttributes attr) {
		String study = attr.getArg(MCSOption.STUDY.name());
		String mediaId = attr.getMediaId();
		Session session = attr.getSession();
		IMScriptContext context = attr.getContext();
		try {
			MediaTree media = (MediaTree) attr.getMedia();
			String studyLocation = StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
			logger.debug("Study Directory: " + studyLocation);
			// Without a study directory nothing can be converted, so the step fails before any
			// child task is created.
			if (studyLocation == null) {
				logger.error("Study directory could not be found for " + study);
				return -1;
			}
			
			// Both the effective and the profile user are checked, so an attachment is excluded if
			// either one may not see it.
			List<String> users = new LinkedList<String>();
			if(media.getEffectiveUser() != null)
				users.add(media.getEffectiveUser());
			if(media.getProfileUser() != null)
				users.add(media.getProfileUser());			
			Collection<String> excludedAttachments = getRestrictedAttachments(study, users);

			// Legacy reports must be translated before objects are collected; if this fails, the
			// whole study step fails.
			if (!convertLegacyReports(study)) {
				logger.error("Converting legacy reports for " + study
						+ " failed");
				return -1;
			}
			boolean entireStudy = false;
			// Only an explicit FALSE excludes reports; any other TriBool value, including the
			// undecided one, includes them.
			DcmObjectType srType = media.isAddReport()==TriBool.FALSE
					? DcmObjectType.REPORT_EXCLUDE
					: DcmObjectType.REPORT_INCLUDE;
			DcmObjectList objList = new DcmObjectList(excludedAttachments,
					srType);

			String studyDirId = null;
			List<ContentItem> ciList = new LinkedList<ContentItem>();
			// Only content items for this study are used; studyDirId keeps the last matching
			// item's value, and stays null if none match.
			for (ContentItem ci : media.getMediaContent()) {
				if (!study.equals(ci.getStudy()))
					continue;

				ciList.add(ci);
				studyDirId = ci.getDirId();

				objList.addAll(ci.getObjectList(session));

				// One FULL item marks the whole study as included, which suppresses separate
				// report collection and the object list file.
				if (ci.getType() == ContentItemType.FULL)
					entireStudy = true;
			}
			if (objList.getPbr() == null) {
				logger.info("Has no PbR file");
			} else {
				logger.info("PbR: " + objList.getPbr());
			}

			// Reports are added separately only when the study is partial and reports are
			// explicitly requested, since a full study already contains them.
			if (!entireStudy && media.isAddReport()==TriBool.TRUE)
				collectReports(objList, study);

			for (DcmObject obj : objList.getList()) {
				logger.debug("Start PrepareObject task for "
						+ obj.getFileName());
				// Every object receives the same PbR file from the list, which may be null.
				PrepareObject.startTask(session, context, mediaId, obj,
						objList.getPbr(), studyDirId);
			}
			if(!objList.getPsList().isEmpty()) {
				for(DcmObject ps : objList.getPsList()) {
					logger.debug("Start ConvertPS task for " + ps.getFileName());
					ConvertPS.startTask(session, context, mediaId, ps, objList.getPbr(), studyDirId);
				}
			}

			String studyTable = TableEnum.STUDYTBL.getTableSQLName();
			DBLayoutDataSource studyDs = new DBLayoutDataSource(session, null,
					studyTable, "SYUI", study);

			if (media.isAddViewer()) {
				// The report PDF is generated unless reports are explicitly excluded, and only
				// when the list holds an SR.
				if (media.isAddReport()!=TriBool.FALSE && objList.hasSR()) {
					logger.debug("Start GenerateReportPdf task");
					GenerateReportPdf
							.startTask(session, context, mediaId, study, studyDirId);
				}

				// The .objlist file is written only when the viewer must not show the whole study,
				// because it is partial or attachments were removed.
				if (!entireStudy || !excludedAttachments.isEmpty()) {
					Path blueLineList = media.getMediaDir().resolve(
							studyDirId + ".objlist");
					try (Writer w = new FileWriter(blueLineList.toFile())) {
						objList.writeTo(w);
					}
				}
				String dbPrepSt = studyDs.getValue(new FieldPointer(studyTable, "CPST"));
				IMTypeps.PsValue prepSt = IMTypeps.PsValue.forDbValue(dbPrepSt);
				// The blue line is generated only for studies whose CPST value maps to COOKED; any
				// other state, including an unrecognized one, skips it.
				if (prepSt == IMTypeps.PsValue.COOKED) {
					logger.debug("Start GenerateBlueLine task");
					GenerateBlueLine.startTask(session, context, mediaId, study,
							studyDirId);
				} else {
					logger.debug("Study is not Cooked (" + dbPrepSt + ": " + prepSt + ") skip GenerateBlueLine task");
				}
			}

			StudyLogInfo studyInfo = LogToolbox.loadStudyLogInfo(session, study,
					studyDs);

			// One MEDIA_PREPARE event is sent per matching content item; partial items first set
			// partial info on the shared studyInfo, so later events keep the last partial value.
			ciList.forEach(ci -> {

				if (ci.getType() != null && ci.getType() != ContentItemType.FULL)
					studyInfo.setPartial(ci.getType().toString() + ": " + ci.getSubItemId());

				MediaLogEvent logEvent = new MediaLogEvent("Media", EventType.MEDIA_PREPARE,
						LogPriorities.INFO, session.getUser().getUserId(), session.getSessionId(), studyInfo);
				logEvent.setInformation(mediaId);
				LogToolbox.sendEvent(logEvent);
			});

			// Returning 0 means the child tasks were created, not that conversion has finished;
			// WaitForPrepare is started in complete.
			return 0;
		} catch (Throwable th) {
			logger.error("Start preparing study " + study + " error:");
			logger.catching(th);
			// Exceptions return 1, unlike the -1 for a missing directory or a failed report
			// conversion.
			return 1;
		}
	}

	@Override
	void complete(TaskAttributes attr) throws Exception {
		super.complete(attr);
		WaitForPrepare.startTask(attr.getSession(), attr.getContext(),
				attr.getMediaId());
	}

	protected String getDisplayName(Properties args) {
		return "Prepares study for a DICOM media";
	}

	protected List<String> getResources(Properties args) {
		ArrayList<String> resources = new ArrayList<String>();
		resources.add("System.MCS.PrepareStudy");
		return resources;
	}
}
