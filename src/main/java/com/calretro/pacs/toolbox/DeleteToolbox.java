/*
 * Builds the confirmation data for deleting a set of studies, then deletes them. getDeleteInfos
 * registers the hover messages, wraps the study ids in an Infos and runs checkStudies.
 * checkStudies sorts the studies into undeletable, multiple-mount, locked, order, shortcut and
 * having-shortcut sets, and requests a lock on each study. getStudiesTable reads those sets, so it
 * only works after checkStudies has filled them; it builds one row per study plus the title and
 * confirm texts. deleteStudies then takes the user's choices for each study, skips studies outside
 * the user's access list and deletes in up to three passes: immediate, keep-reports, then the
 * rest.
 */
package com.calretro.pacs.toolbox;

import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistTableParamsImpl;
import com.calretro.pacs.common.interfaces.AkacFacade;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.delete.DeleteStudyParams;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.delete.DeleteWidgetData;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.akac.Akac;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.rmisubstitute.param.RmiLockResult;
import com.calretro.rmisubstitute.param.StudyLockMode;

import mellevex.dcprocessing.StudyRemover;
import mellevex.exception.IMException;
import mellevex.exception.IMMultipleMountException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AutoPurge;
import mellevex.jsputil.Defs;
import mellevex.jsputil.FolderToolbox;
import mellevex.jsputil.OperToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.HoverTable;
import mellevex.util.IMLock;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ChoiceFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class DeleteToolbox {

	public static class Infos {

		/**
		 * Column ids shown for each row, in this order; getStudiesTable maps each to its database
		 * column through staticGetDbName, both in the query and when reading values.
		 */
		private static String[] m_TABLE_FIELDS = {"PANM","ACCN","PAID", "MODY","STAT","DATE"};

		/** messages */
		Collection<String> m_notConfirmedStudies; // not archived studies needing confirmation
		Collection<String> m_undeletableStudies; // undeletable studies (protected)
		Collection<String> m_shortcuts; // studies that are shortcuts of another study
		Collection<String> m_havingShortcuts; // studies that other studies link to
		Collection<String> m_orders; // order studies
		/**
		 * Maps each study whose lock request did not return OK to the HTML-encoded message naming
		 * the current locker; getStudiesTable shows it in that study's hover text.
		 */
		Hashtable<String, String> m_lockedStudies; // locked studies
		/**
		 * Lock id for each study that was locked, keyed by study uid and exposed through getLocks.
		 */
		Hashtable<String, String> m_locks;
		Collection<String> m_multipleMountStudies;

		/** for logging */
		String m_logPatientNames;
		String m_logModalities;

		HoverTable m_hoverTable;

		/**
		 * When null, checkStudies returns at once and every check set stays null.
		 */
		String[] m_studies;

		Infos(HoverTable hoverTable, String[] studies) {
			m_hoverTable = hoverTable;
			m_studies = studies;
			m_notConfirmedStudies= null;
			m_undeletableStudies= null;
			m_shortcuts= null;
			m_havingShortcuts= null;
			m_orders= null;
			m_lockedStudies= null;
			m_locks= null;
			m_logPatientNames= null;
			m_logModalities= null;
		}

		/**
		 * Fills every check set from m_studies, so it must run before getStudiesTable. Locks are
		 * requested for all studies, including undeletable ones.
		 */
		void checkStudies(Session session) throws SQLException, IOException, IMException {
			if (m_studies == null) return;
			
			/** not confirmed */
			m_notConfirmedStudies = StudyRemover.checkRemovable(session, m_studies);
			
			m_orders = new HashSet<String>();
			m_undeletableStudies = new HashSet<>();
			m_shortcuts = new HashSet<>();
			m_havingShortcuts = new HashSet<>();
			m_lockedStudies = new Hashtable<String, String>();
			m_locks = new Hashtable<String, String>();
			m_multipleMountStudies = new HashSet<>();
			
			String q = "select STYIUID, SRCSTUDY from "+IMEnvBase.getEnv("STUDYTBL")+" where STYIUID=? or SRCSTUDY=?";
			try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(q);) {
				Set<String> deletableStudies= new HashSet<String>();
				for (String study : m_studies) {
					// A study that fails canDeleteStudy skips the mount check; only deletable
					// studies are probed.
					if (!OperToolbox.canDeleteStudy(study))
						m_undeletableStudies.add(study);
					else {
						deletableStudies.add(study);
						try {
							// The returned location is discarded; the call only serves to raise
							// IMMultipleMountException for a study stored on more than one mount.
							StudyRepositoryWrapper.getLocation(Repository.DICOM, study);
						} catch (IMMultipleMountException e) {
							m_multipleMountStudies.add(study);
						}
					}
				}
				Map<String, RmiLockResult> lockResMap;
				try {
					// Any failure other than an IMException is rethrown as an IMException carrying
					// the original exception's text.
					lockResMap = AkacFacade.lockStudies(session, m_studies, StudyLockMode.LOCK);
				}
				catch(Exception e) {
					if(e instanceof IMException)
						throw (IMException)e;
					else
						throw new IMException(Helper.toString(e));
				}
				for (String study : m_studies) {
					String lockId= null;
					RmiLockResult lr = lockResMap.get(study);
					if(lr != null)
						lockId = lr.isOK() ? lr.m_lockID : null;
					// A study with no OK lock result goes into m_lockedStudies with its locker
					// message; otherwise its lock id goes into m_locks.
					if (null == lockId) {
						String lockMsg=Helper.htmlEncode(IMLock.getLockerMessage(session, Akac.fromRLD(lr.m_descriptor)));
						m_lockedStudies.put(study, lockMsg);
					}
					else
						m_locks.put(study, lockId);

					// Orders are recorded only after their lock result is stored, and the continue
					// skips the shortcut query for them.
					if (StudyToolbox.isOrder(study)) {
						m_orders.add(study);
						continue;
					}

					// The same uid fills both placeholders, so the rows are the study itself plus
					// every study whose SRCSTUDY points at it.
					sps.setStringArg(1, study);
					sps.setStringArg(2, study);
					try (ResultSet rs = sps.executeQuery()) {
						while (rs.next()) {
							String styiuid = rs.getString("STYIUID");
							String source = rs.getString("SRCSTUDY");
							// A row whose source equals its own uid links to nothing and is
							// ignored.
							if (styiuid.equals(source)) {
								continue;
							}
							// The study's own row names a different source, so the study is a
							// shortcut to another study.
							if (study.equals(styiuid)) {
								m_shortcuts.add(study);
								continue;
							}
							// Another row points at this study as its source, so this study has
							// shortcuts leading to it.
							if (study.equals(source)) {
								m_havingShortcuts.add(source);
							}
						}
					}
				}
			}
		}
		
		public Hashtable<String, String> getLocks() {
			return m_locks;
		}

		/**
		 * Reads one display field, joining several database columns when the field maps to a
		 * comma-separated list. For columns "A,B" holding "x" and "y" the result is "x_y". If B is
		 * null the result is "x", and if A is null it is null. A single column is read directly.
		 */
		public static String getDBValue(ResultSet rs, String field) throws SQLException {
			String dbName= IMBaseFieldManagerImpl.staticGetDbName(field);
			StringTokenizer st = new StringTokenizer(dbName, ",");
			if (st.countTokens() < 2)
				return rs.getString(dbName);

			StringBuffer value = new StringBuffer();
			while (st.hasMoreTokens()) {
				String v = rs.getString(st.nextToken());
				if (v == null) {
					return value.length() == 0? null : value.substring(1);
				}
				value.append("_").append(v);
			}
			return value.substring(1);
		}

		/**
		 * Relies on checkStudies having filled the check sets. A study whose row is not found
		 * still gets a record holding only its uid.
		 */
		public DeleteWidgetData getStudiesTable (Session session, String folder, boolean isExecute) throws IOException, SQLException, IMException{
			DeleteWidgetData wd= new DeleteWidgetData();
			// The error column is shown when any study is not archived, undeletable, linked to,
			// locked or on multiple mounts.
			boolean needErrorWarning = !m_notConfirmedStudies.isEmpty() || !m_undeletableStudies.isEmpty()||!m_havingShortcuts.isEmpty() || !m_lockedStudies.isEmpty()|| !m_multipleMountStudies.isEmpty();

			// Options are offered only if at least one study is not a shortcut and no study is
			// undeletable. For example, with 3 studies, 1 shortcut and no undeletable ones,
			// keep-reports is offered, and immediate deletion too when fewer than 2 are orders.
			boolean needKeepReports = m_studies.length > m_shortcuts.size() &&  m_undeletableStudies.isEmpty();
			boolean needInvalidate = needKeepReports && m_orders.size() < m_studies.length - m_shortcuts.size();

			// Both options are switched off when running for execution or for a folder.
			if (isExecute || folder != null) {
				needKeepReports = false;
				needInvalidate = false;
			}		
			
			StringBuffer logNames= new StringBuffer();
			StringBuffer logModalities= new StringBuffer();
			
			wd.setNeedErrorColumn(needErrorWarning);
			wd.setNeedImmediate(needInvalidate);
			wd.setNeedKeepReports(needKeepReports);
			
			String config  = IMEnvBase.getEnv("IFACE_VAR")+"/edit.cfg";
			// The immediate option is on by default only when DeleteMode in edit.cfg is exactly
			// "deleteImmediately".
			boolean invalidateDefault= "deleteImmediately".equals(IMEnv.getConfigProperty(config, "DeleteMode"));
			wd.setDefaultImmediate(invalidateDefault);
			wd.setColids(m_TABLE_FIELDS);
			
			if (m_studies != null) {
				StringBuffer qStudy = new StringBuffer();
				qStudy.append("SELECT PNAME,MODALITY");
				for (int i=0; i<m_TABLE_FIELDS.length; i++)
					qStudy.append(",").append(IMBaseFieldManagerImpl.staticGetDbName(m_TABLE_FIELDS[i]));
				qStudy.append(" FROM ").append(IMEnvBase.getEnv("STUDYTBL")).append(" WHERE STYIUID=?");
				try (SmartPreparedStatement stStudy= EPDBConnector.getCachedSps(qStudy.toString());) {

					for (int j=0; j< m_studies.length; j++) {
						DeleteWidgetData.RecordRow recordRow = new DeleteWidgetData.RecordRow();
						String study= m_studies[j];
						recordRow.setSyui(study);
	
						stStudy.setStringArg(1, study);
						try (ResultSet resultStudy = stStudy.executeQuery()) {
							if (resultStudy.next()) {
								List<String> messages = new ArrayList<String>();
								if (m_undeletableStudies.contains(study)) {
									messages.add(LocalizedMessage.getSimpleMessage("DELETE_ERROR_CANT_DELETE"));
									recordRow.setDeletable(DeleteWidgetData.RecordRow.Deletable.WARNING);
								}
								else {
									if(m_multipleMountStudies.contains(study)){
										Helper.DEBUG("found study on multiple mounts:"+study);
										messages.add(LocalizedMessage.getSimpleMessage("CASES_DELETE_MULTIPLE_MOUNTS"));
										recordRow.setDeletable(DeleteWidgetData.RecordRow.Deletable.MULTIPLEMOUNT);
									}
									
									// Per-study options and the lock, archive and link messages
									// are set only when no study in the whole batch is
									// undeletable.
									if (m_undeletableStudies.isEmpty()) {
										// Orders never get immediate deletion, and shortcuts never
										// get keep-reports.
										boolean immediate = needInvalidate && !m_orders.contains(study);
										boolean keepReports = needKeepReports && !m_shortcuts.contains(study);
										recordRow.setDeleteImmediate(immediate);
										recordRow.setKeepReports(keepReports);
										
										if (m_lockedStudies.containsKey(study)) {
											messages.add(m_lockedStudies.get(study));
											recordRow.setDeletable(DeleteWidgetData.RecordRow.Deletable.SEMILOCKED);
										}
										if (m_notConfirmedStudies.contains(study)) { // not archived
											messages.add(LocalizedMessage.getSimpleMessage("DELETE_CONFIRM_NOT_ARCHIVED"));
											recordRow.setDeletable(DeleteWidgetData.RecordRow.Deletable.WARNING);
										}
										if (!m_shortcuts.contains(study) && m_havingShortcuts.contains(study)) {
											messages.add(LocalizedMessage.getSimpleMessage("DELETE_WARNING_HAVE_LINKS"));
											// The link warning keeps any status already set by an
											// earlier check and only sets WARNING when none was
											// set.
											recordRow.setDeletable(recordRow.isDeletable()==null? DeleteWidgetData.RecordRow.Deletable.WARNING: recordRow.isDeletable());
										}
									}
								}
								recordRow.setHoverInfo(messages);
								
								String[] data= new String[m_TABLE_FIELDS.length];
								for (int i=0; i<m_TABLE_FIELDS.length; i++) {
									String fld= m_TABLE_FIELDS[i];
									String dbValue = getDBValue(resultStudy, fld);
									data[i] = dbValue;
								}
								recordRow.setData(data);
	
								String pn= IMType.getTypeFor("PN").displayText(session,resultStudy.getString("PNAME"));
								// Each value gets a leading backslash, so the joined list starts
								// with one that substring(1) strips before collapsing.
								logNames.append("\\").append(pn);
								logModalities.append("\\").append(resultStudy.getString("MODALITY"));
							}
							wd.addRecord(recordRow);
							resultStudy.close();
						}
						catch (Throwable t) {
							// errors for a single study are ignored
						}
					}
				}
			}
			String collapsedPN = "";
			String collapsedModalities = "";
			if (logNames.length() != 0) {
				collapsedPN = IMType.getTypeFor("PN").collapse(logNames.substring(1));
				// Backslash separators left after the collapse are shown as "; ".
				collapsedPN = Helper.replace(collapsedPN, "\\", "; ");
			}
			
			if (logModalities.length() != 0) {
				collapsedModalities = IMType.getTypeFor("MODY").collapse(logModalities.substring(1));
			}
			
			m_logModalities= collapsedModalities;
			m_logPatientNames= collapsedPN;
			
			String titleMessage=null;

			ChoiceFormat studyPlural = LocalizedMessage.getStudyPluralChoice();
			
			// With limits {1,2}, a count of 1 picks the singular text and 2 or more the plural
			// one; ChoiceFormat also uses the first text for counts below 1.
			ChoiceFormat toBeDeletedPlural = new ChoiceFormat(new double[]{1,2}, new String[]{
				LocalizedMessage.getSimpleMessage("CASES_DELETE_TO_BE_DELETED"),
				LocalizedMessage.getSimpleMessage("CASES_DELETE_TO_BE_DELETED_PLURAL")});
			
			if (folder == null) {
				titleMessage = LocalizedMessage.getCompoundMessage("CASES_DELETE_PAGE_TITLE", new Format[] {studyPlural, toBeDeletedPlural},new Object[]{m_studies.length, m_studies.length}, true);
			}
			else {
				// The folder's display name is the second part of the decomposed folder name.
				String f[] = FolderToolbox.decomposeFolderName(folder);
				String folderName = f[1];
				titleMessage = LocalizedMessage.getCompoundMessage("CASES_DELETE_PAGE_FOLDER_TITLE", new Format[] {studyPlural, toBeDeletedPlural,null},new Object[]{m_studies.length, m_studies.length, folderName}, true);
			}
			
			// Deletion is marked as unavailable unless the AutoPurge setting in limit.conf, with
			// its default text when absent, converts to AutoPurge.TRUE.
			boolean NO_DELETE = !AutoPurge.TRUE.equals(AutoPurge.stringToValue(IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF")+"/limit.conf",AutoPurge.code(),AutoPurge.defaultText())));
			
			
			List<String> confirmMessage = new ArrayList<String>();
			if (!m_notConfirmedStudies.isEmpty()) {
				if (m_notConfirmedStudies.size() > 1) {
					confirmMessage.add(LocalizedMessage.getSimpleMessage("CASES_DELETE_NOTARCHIVED_WARNING_PLURAL"));
				}
				else {
					confirmMessage.add(LocalizedMessage.getSimpleMessage("CASES_DELETE_NOTARCHIVED_WARNING"));
				}
			}
			// Folder deletions get no generic confirm text, only the not-archived warning if one
			// applies.
			if (folder == null) {
				if (m_studies.length > 1) {
					confirmMessage.add(LocalizedMessage.getSimpleMessage("CASES_DELETE_CONFIRM_PLURAL"));
				}
				else {
					confirmMessage.add(LocalizedMessage.getSimpleMessage("CASES_DELETE_CONFIRM"));
				}
			}
		
			wd.setNoDelete(NO_DELETE);
			wd.setConfirmMessages(confirmMessage);
			wd.setTitle(titleMessage);
			wd.setCancelButtonTitle(LocalizedMessage.getSimpleMessage("BUTTON_CANCEL"));
			wd.setConfirmButtonTitle(LocalizedMessage.getSimpleMessage("BUTTON_DELETE"));
			return wd;
		}

		void printHiddenLocks(Session session) throws IOException, SQLException, IMException {
			Helper.deprecationWarning();
		}

	}

	/**
	 * Returns true with the Delete right, with the Scheduling right when isDeletableOrders accepts
	 * the whole list, or whenever a folder is given.
	 */
	public static boolean canUserDelete(Session session, List<String> studyList, String folder) {
		boolean bDeleteRight = session.getRights().hasRight(PacsRight.Delete);
		boolean bOrderRight = session.getRights().hasRight(PacsRight.Scheduling);
		
		bDeleteRight = bDeleteRight || (bOrderRight && OperToolbox.isDeletableOrders(studyList.toArray(new String[0])));
		
		bDeleteRight = (bDeleteRight || (folder != null));
		return bDeleteRight;
	}

	public static Infos getDeleteInfos(Session session, List<String> studyList) throws SQLException, IOException, IMException {
		// The hover table carries messages keyed by the same ids getStudiesTable adds to a row's
		// hover info.
		HoverTable hoverTable = new HoverTable(
				"delHover",
				new HoverTable.Position(HoverTable.OffsetType.ABSOLUTE, 50, HoverTable.OffsetType.ELEMENT_BOTTOMRIGHT, 5)
		);
		hoverTable.add(new HoverTable.Message(
				"DELETE_ERROR_CANT_DELETE",
				"warning",
				"Error",
				LocalizedMessage.getSimpleMessage("CASES_DELETE_ERROR_CANT_DELETE")));
		hoverTable.add(new HoverTable.Message(
				"DELETE_CONFIRM_NOT_ARCHIVED",
				"warning",
				"Error",
				LocalizedMessage.getSimpleMessage("CASES_DELETE_CONFIRM_NOT_ARCHIVED")
				));
		hoverTable.add(new HoverTable.Message(
				"DELETE_WARNING_HAVE_LINKS",
				"warning",
				"Warning",
				LocalizedMessage.getSimpleMessage("CASES_DELETE_WARNING_HAVE_LINKS")
				));
		
		Infos infos = new Infos(hoverTable, studyList.toArray(new String[0]));
		infos.checkStudies(session);
		return infos;
	}

	/**
	 * Each accepted study is deleted in exactly one pass: immediate studies first, then
	 * keep-report studies with the "!report" rule, then the rest. A failing pass stops the method,
	 * so later passes do not run. The returned message is plural only when more than one study
	 * passed the access check.
	 */
	public String deleteStudies(Session session, DeleteStudyParams dsp) throws EPException {
		Defs casesDefs = new Defs(session);
		
		boolean isDeleteForced = dsp.isForceDelete();
		
		/** Get the delete options of each study */
		Map<String, DeleteStudyParams.Record> records = dsp.getStudies();
		
		List<String> studyList = new ArrayList<String>();
		List<String> studyKeepReportList = new ArrayList<String>();
		List<String> studyImmediateList = new ArrayList<String>();
		
		TableDescriptorImpl tdesc = new TableDescriptorImpl();
		tdesc.setTableParams(new WorklistTableParamsImpl(session.getUser().getUserId()));
		WorklistResult wlr = new WorklistResultImpl(session, tdesc);
		for(Map.Entry<String, DeleteStudyParams.Record> entry : records.entrySet()) {
			// Studies outside the user's access list are logged and left out of every pass and of
			// the count used for the result message.
			if(!wlr.isInAccessList(entry.getKey())) {
				Helper.ERRORLOG("Study to be deleted: "+entry.getKey()+" is not accessible by user: "+session.getUser().getUserId());
				continue;
			}
			studyList.add(entry.getKey());
			if(entry.getValue().immediate)
				studyImmediateList.add(entry.getKey());
			
			if(entry.getValue().keepReport)
				studyKeepReportList.add(entry.getKey());
		}
		
		String[] parKeepReports = studyKeepReportList.toArray(new String[0]);
		String[] parInvalidates = studyImmediateList.toArray(new String[0]);
		
		Vector<String> rules = null;
		
		Vector<String> studies = new Vector<String>(studyList);
		Vector<String> keepReportStudies = null;
		
		// The keep-report vector exists only when at least one study asked for it; later steps
		// treat null as no keep-report pass.
		if(parKeepReports != null && parKeepReports.length > 0)
			keepReportStudies = new Vector<String>(Arrays.asList(parKeepReports));
		
		// delete or mark deleted first:
		if(parInvalidates!=null && parInvalidates.length>0) {
			
			
			// Immediate studies are removed from the other lists so they are not deleted again. A
			// study marked both immediate and keep-report therefore goes through the immediate
			// pass only.
			for(int i=0; i < parInvalidates.length; i++) {
				studies.remove(parInvalidates[i]);
				if(keepReportStudies != null)
					keepReportStudies.remove(parInvalidates[i]);
			}
			
			try {
				// This pass passes the session user's id and true as its last flag, while the
				// later passes pass casesDefs.getUser() and false.
				StudyToolbox.deleteStudies(session, parInvalidates, session.getUser().getUserId(), isDeleteForced, null, true);
			} catch (IMException | SQLException e) {
				Helper.defaultCatch(e);
				e.printStackTrace();
				throw EPException.generalError();
			}
		}
		
		if(keepReportStudies != null && !keepReportStudies.isEmpty()) {
			rules = new Vector<String>();
			rules.add("!report");
			
			Iterator<String> iter = keepReportStudies.iterator();
			// Keep-report studies leave the remaining list so the last pass does not delete them
			// again without the rule.
			while(iter != null && iter.hasNext())
				studies.remove(iter.next());
			
			try {
				StudyToolbox.deleteStudies(session, keepReportStudies == null ? null : keepReportStudies.toArray(new String[keepReportStudies.size()]), casesDefs.getUser(), isDeleteForced, rules == null ? null : rules.toArray(new String[rules.size()]), false);
			} catch (IMException | SQLException e) {
				Helper.defaultCatch(e);
				e.printStackTrace();
				throw EPException.generalError();
			}
		}
		
		
		if(!studies.isEmpty()) {
			try {
				StudyToolbox.deleteStudies(session, studies.toArray(new String[0]), casesDefs.getUser(), isDeleteForced, null, false);
			} catch (IMException | SQLException e) {
				Helper.defaultCatch(e);
				e.printStackTrace();
				throw EPException.generalError();
			}
		}
		
		
		
		String message = null;
		String messageID = "CASES_DELETE_REMOVED_FROM_WL";
		// Zero or one accepted study gives the singular message id.
		if(studyList.size() > 1) messageID += "_PLURAL";
		message = LocalizedMessage.getSimpleMessage(messageID);
		
		return message;
	}
	
	
}
