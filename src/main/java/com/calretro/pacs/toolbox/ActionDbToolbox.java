package com.calretro.pacs.toolbox;

import com.calretro.pacs.app.broker.table.internals.action.DcActionImpl;
import com.calretro.pacs.app.broker.table.internals.action.DcCompress;
import com.calretro.pacs.app.broker.table.internals.action.DcCompressData;
import com.calretro.pacs.app.broker.table.internals.action.DcCopy;
import com.calretro.pacs.app.broker.table.internals.action.DcDelete;
import com.calretro.pacs.app.broker.table.internals.action.DcEdit;
import com.calretro.pacs.app.broker.table.internals.action.DcForwardImpl;
import com.calretro.pacs.app.broker.table.internals.action.DcNotify;
import com.calretro.pacs.app.broker.table.internals.action.DcPrefetchImpl;
import com.calretro.pacs.app.broker.table.internals.action.DcPrintRep;
import com.calretro.pacs.app.broker.table.internals.action.DcRetrieve;
import com.calretro.pacs.app.broker.table.internals.action.DcStopSendingUpdates;
import com.calretro.pacs.app.broker.table.internals.action.StudyListImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.lists.ListDescriptorImpl;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.list.StudyList;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.result.SingleRowResult;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.entities.actions.ActionAddStudyIdEntity;
import com.calretro.pacs.entities.actions.ActionAddStudyIdEntityEnum;
import com.calretro.pacs.entities.actions.ActionAddStudyIdEntityManager;
import com.calretro.pacs.entities.actions.ActionCommonEntity;
import com.calretro.pacs.entities.actions.ActionCommonEntityManager;
import com.calretro.pacs.entities.actions.ActionCompress;
import com.calretro.pacs.entities.actions.ActionCompressData;
import com.calretro.pacs.entities.actions.ActionCompressDataEntity;
import com.calretro.pacs.entities.actions.ActionCompressDataEntityManager;
import com.calretro.pacs.entities.actions.ActionCompressEntity;
import com.calretro.pacs.entities.actions.ActionCompressEntityManager;
import com.calretro.pacs.entities.actions.ActionCopy;
import com.calretro.pacs.entities.actions.ActionCopyEntity;
import com.calretro.pacs.entities.actions.ActionCopyEntityManager;
import com.calretro.pacs.entities.actions.ActionDelete;
import com.calretro.pacs.entities.actions.ActionDeleteEntity;
import com.calretro.pacs.entities.actions.ActionDeleteEntityManager;
import com.calretro.pacs.entities.actions.ActionEdit;
import com.calretro.pacs.entities.actions.ActionEditEntity;
import com.calretro.pacs.entities.actions.ActionEditEntityManager;
import com.calretro.pacs.entities.actions.ActionFilterEntity;
import com.calretro.pacs.entities.actions.ActionFilterEntityEnum;
import com.calretro.pacs.entities.actions.ActionFilterEntityManager;
import com.calretro.pacs.entities.actions.ActionForward;
import com.calretro.pacs.entities.actions.ActionForwardEntity;
import com.calretro.pacs.entities.actions.ActionForwardEntityManager;
import com.calretro.pacs.entities.actions.ActionNotify;
import com.calretro.pacs.entities.actions.ActionNotifyEntity;
import com.calretro.pacs.entities.actions.ActionNotifyEntityManager;
import com.calretro.pacs.entities.actions.ActionPrefetch;
import com.calretro.pacs.entities.actions.ActionPrefetchEntity;
import com.calretro.pacs.entities.actions.ActionPrefetchEntityManager;
import com.calretro.pacs.entities.actions.ActionPrintRep;
import com.calretro.pacs.entities.actions.ActionPrintRepEntity;
import com.calretro.pacs.entities.actions.ActionPrintRepEntityManager;
import com.calretro.pacs.entities.actions.ActionRetrieve;
import com.calretro.pacs.entities.actions.ActionRetrieveEntity;
import com.calretro.pacs.entities.actions.ActionRetrieveEntityManager;
import com.calretro.pacs.entities.actions.ActionSpecPart;
import com.calretro.pacs.entities.actions.ActionStopSendingUpdates;
import com.calretro.pacs.entities.actions.ActionStopSendingUpdatesEntity;
import com.calretro.pacs.entities.actions.ActionStopSendingUpdatesEntityManager;
import com.calretro.pacs.entities.actions.ActionStudyIdEntity;
import com.calretro.pacs.entities.actions.ActionStudyIdEntityEnum;
import com.calretro.pacs.entities.actions.ActionStudyIdEntityManager;
import com.calretro.pacs.entities.actions.BaseAction;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.descriptors.action.EntityStatus;
import com.calretro.pacs.modules.gwt.descriptors.list.SavedList;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.call.datacollector.ListActionsCollector;

import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMListFileReadException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.WorklistToolbox;
import mellevex.users.UserDir;
import mellevex.util.EPRWLock;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.RWLockProvider.EPLocker;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ActionDbToolbox {
	private static ActionCommonEntityManager commonMan = new ActionCommonEntityManager();
	private static ActionCompressEntityManager compMan = new ActionCompressEntityManager();
	private static ActionCompressDataEntityManager compDataMan = new ActionCompressDataEntityManager();
	private static ActionCopyEntityManager copyMan = new ActionCopyEntityManager();
	private static ActionDeleteEntityManager deleteMan = new ActionDeleteEntityManager();
	private static ActionEditEntityManager editMan = new ActionEditEntityManager();
	private static ActionFilterEntityManager filterMan = new ActionFilterEntityManager();
	private static ActionForwardEntityManager forwardMan = new ActionForwardEntityManager();
	private static ActionNotifyEntityManager notifyMan = new ActionNotifyEntityManager();
	private static ActionPrefetchEntityManager prefetchMan = new ActionPrefetchEntityManager();
	private static ActionPrintRepEntityManager printRepMan = new ActionPrintRepEntityManager();
	private static ActionRetrieveEntityManager retrieveMan = new ActionRetrieveEntityManager();
	private static ActionStopSendingUpdatesEntityManager stopSendingUpdatesMan = new ActionStopSendingUpdatesEntityManager();
	private static ActionStudyIdEntityManager studyIdMan = new ActionStudyIdEntityManager();
	private static ActionAddStudyIdEntityManager addStudyIdMan = new ActionAddStudyIdEntityManager();
	private static final String LOG_IDENTIFICATION = ActionDbToolbox.class.getSimpleName();

	private static enum EXPIMP_KEY {
		VERSION, TYPE, SERVERID, LISTNAME;
	}

	private static final EPRWLock EPRWL = new EPRWLock();

	/**
	 * Saves an action to database. The parameters of the supplied action are
	 * saved into the DB as well as the previous (active) version becomes
	 * history.
	 * 
	 * @param action
	 *            The action to save.
	 * @throws SQLException
	 */
	public static void saveAction(BaseAction<? extends ActionSpecPart> action) throws SQLException {
		if (action == null)
			return;
		String actionId = UUID.randomUUID().toString();
		// Everything below runs under the class-wide write lock. Readers using loadAction or
		// getAllActiveActions never see the new common row before its study IDs and type-specific
		// part are stored.
		try (EPLocker epl = EPRWL.doWriteLock()) {
			// This must be read before the new common row is inserted. Otherwise getIdForLast
			// could return the new ID, and the freshly saved action would be demoted to HISTORY.
			String oldId = commonMan.getIdForLast(action.getCommonPart().getType().name(), action.getCommonPart().getListOwner(),
					action.getCommonPart().getListName());
			action.getCommonPart().setId(actionId);
			action.getCommonPart().setCreationTime(new Date());
			commonMan.persist(action.getCommonPart());
			for (ActionStudyIdEntity studyIdEntry : action.getStudyIds()) {
				studyIdEntry.setActionId(actionId);
				studyIdMan.persist(studyIdEntry);
			}
			for (ActionAddStudyIdEntity addStudyIdEntry : action.getAdditionalStudyIds()) {
				addStudyIdEntry.setActionId(actionId);
				addStudyIdMan.persist(addStudyIdEntry);
			}
			saveSpecPart(action, actionId);
			// This branch runs only when an earlier version of the same type, owner and list
			// existed. The first save of an action creates no history and prunes nothing.
			if (oldId != null) {
				// has history, must check backups
				Map<String, Date> histories = commonMan.getHistoryForDelete(action.getCommonPart().getType().name(), action.getCommonPart().getListOwner());
				// Old history versions chosen by BackupManagerToolbox are removed completely,
				// together with their study lists and type-specific rows. The newly demoted
				// version is not among the candidates, because it changes status only on the next
				// line.
				for (String historyActionId : BackupManagerToolbox.collectBackupsToDelete(histories))
					deleteActionForever(historyActionId, action.getCommonPart().getType());
				commonMan.changeStatus(oldId, EntityStatus.HISTORY); // history
			}
			// Converted actions arrive as PREPARING and are activated only after all their rows
			// are stored. An action that conversion marked DELETED keeps that status.
			if (EntityStatus.PREPARING.equals(action.getCommonPart().getStatus()))
				commonMan.changeStatus(actionId, EntityStatus.ACTIVE); // active
		}
	}

	/**
	 * Stores the type-specific row under the new action ID. An action without a spec part, such as
	 * a freshly created retrieve, stores nothing here. Every branch returns after its own type, so
	 * the order of the instanceof checks matters only where a branch does not return.
	 */
	private static void saveSpecPart(BaseAction<?> action, String actionId) throws SQLException {
		ActionSpecPart specPart = action.getSpecPart();
		if (specPart == null)
			return;
		specPart.setActionId(actionId);
		if (action instanceof ActionCompress) {
			compMan.persist((ActionCompressEntity) ((ActionCompress) action).getSpecPart());
			return;
		}
		if (action instanceof ActionCompressData) {
			compDataMan.persist((ActionCompressDataEntity) ((ActionCompressData) action).getSpecPart());
			return;
		}
		if (action instanceof ActionCopy) {
			copyMan.persist((ActionCopyEntity) ((ActionCopy) action).getSpecPart());
			return;
		}
		if (action instanceof ActionDelete) {
			deleteMan.persist((ActionDeleteEntity) ((ActionDelete) action).getSpecPart());
			// Delete filters are kept in a separate table, each row keyed by the action ID.
			// createAction and deleteActionForever read and remove them by the same key.
			for (ActionFilterEntity filterEntity : ((ActionDelete) action).getFilterEntities()) {
				filterEntity.setActionId(actionId);
				filterMan.persist(filterEntity);
			}
			return;
		}
		if (action instanceof ActionEdit) {
			editMan.persist((ActionEditEntity) ((ActionEdit) action).getSpecPart());
			return;
		}
		if (action instanceof ActionForward) {
			forwardMan.persist((ActionForwardEntity) ((ActionForward) action).getSpecPart());
			return;
		}
		if (action instanceof ActionNotify) {
			notifyMan.persist((ActionNotifyEntity) ((ActionNotify) action).getSpecPart());
			return;
		}
		if (action instanceof ActionPrefetch) {
			prefetchMan.persist((ActionPrefetchEntity) ((ActionPrefetch) action).getSpecPart());
			return;
		}
		if (action instanceof ActionPrintRep) {
			printRepMan.persist((ActionPrintRepEntity) ((ActionPrintRep) action).getSpecPart());
			return;
		}
		if (action instanceof ActionRetrieve) {
			retrieveMan.persist((ActionRetrieveEntity) ((ActionRetrieve) action).getSpecPart());
			// NO break!!!!
		}
		if (action instanceof ActionStopSendingUpdates) {
			stopSendingUpdatesMan.persist((ActionStopSendingUpdatesEntity) ((ActionStopSendingUpdates) action).getSpecPart());
			return;
		}
	}

	/**
	 * Reads old actions from the file system and imports them into the
	 * databases.
	 * 
	 * @param userId
	 *            The ID of the user the actions belong to.
	 * @return Returns true is there was something to import, false otherwise.
	 * @throws SQLException
	 * @throws EPException
	 */
	@SuppressWarnings("deprecation")
	public static boolean moveDataToDb(String userId) throws SQLException, EPException {
		UserDir userDir = new UserDir(userId);
		String dirName = DcActionImpl.getListFolder(userDir).toString();
		String[] cfgFileNames = Helper.getDirectoryContentAsStringArray(dirName, "*.cfg");
		if (cfgFileNames == null || cfgFileNames.length == 0)
			return false;
		Map<String, Boolean> actionConvConf = getActionConversionConfig();
		for (String confFileName : cfgFileNames) {
			String confFilePath = dirName + "/" + confFileName;
			IMProperties prop = new IMProperties();
			prop.recRead(confFilePath);
			String studyFileName = confFileName.substring(0, confFileName.lastIndexOf("."));
			String studyFilePath = dirName + "/" + studyFileName;
			// A missing list file leaves studyIds null rather than empty. fillCommonAndStudyId
			// treats null as a missing study list and then decides between PREPARING and DELETED.
			String str = Helper.readTextFile(studyFilePath);
			List<String> studyIds = null;
			if (str != null) {
				studyIds = new ArrayList<String>();
				// Blank lines are dropped. For example, "a\n\nb\n" yields [a, b].
				for (String studyId : str.split("\n")) {
					if (studyId != null && !studyId.trim().equals(""))
						studyIds.add(studyId);
				}
			}
			String coercion = Helper.readTextFile(studyFilePath + ".coercion");
			saveAction(convertPropToAction(confFileName, userId, prop, coercion, studyIds, actionConvConf));
		}
		return true;
	}

	/**
	 * Converts a legacy cfg. Files exported with VERSION 2.0 carry their type, list name and
	 * server ID inside the properties. Older files encode them in the file name instead, as
	 * listName.listIp.type.cfg.
	 */
	public static BaseAction<?> convertPropToAction(String confFileName, String userId, IMProperties prop, String coercion, List<String> studyIds,
			Map<String, Boolean> conversionConf) throws EPException {
		if (prop.getProperty(EXPIMP_KEY.VERSION.name(), "").equals("2.0"))
			return convertPropToAction(userId, prop, coercion, studyIds, conversionConf);
		String selfIp = IMEnvBase.getEnv("SERVERIP");
		String selfId = DotcomConfig.selfId();
		String listName = "";
		String listIp = "";
		String saveId = "";
		// The second-to-last part is the type. With fewer than 6 parts, the part before it is a
		// single-token host. For example, "my.list.srv.cmp.cfg" gives listIp "srv" and listName
		// "my.list".
		String[] parts = confFileName.split("\\.");
		int length = parts.length;
		String type = parts[length - 2];
		if (length < 6) {
			listIp = parts[length - 3];
			for (int i = length - 4; i >= 0; --i)
				listName = parts[i] + "." + listName;
			listName = listName.substring(0, listName.length() - 1);
		} else {
			for (int i = length - 3; i >= 0; --i) {
				if (i >= length - 6)
					listIp = parts[i] + "." + listIp;
				else
					listName = parts[i] + "." + listName;
			}
			listIp = listIp.substring(0, listIp.length() - 1);
			listName = listName.substring(0, listName.length() - 1);
		}
		// An action recorded against this server's own IP is saved under this server's ID. Any
		// other IP is kept as the server ID, and the conversion config can later map it.
		saveId = selfIp.equals(listIp) ? selfId : listIp;

		if (new DcCompress().getExtension().equals(type)) {
			ActionCompress action = new ActionCompress();
			fillCommonAndStudyId(action, userId, listName, saveId, prop, studyIds, conversionConf);

			// Filling fields
			ActionCompressEntity specPart = action.getSpecPart();
			specPart.setCompressMode(prop.getProperty("COMPRESSMODE"));
			return action;
		}
		if (new DcCompressData().getExtension().equals(type)) {
			ActionCompressData action = new ActionCompressData();
			fillCommonAndStudyId(action, userId, listName, saveId, prop, studyIds, conversionConf);

			// Filling fields
			ActionCompressDataEntity specPart = action.getSpecPart();
			specPart.setCompressionType(prop.getProperty("COMPRESSION_TYPE"));
			specPart.setGainRate(toInt(prop.getProperty("GAIN_RATE")));
			specPart.setOverrideRule(prop.getProperty("OVERRIDE_RULE"));
			return action;
		}
		if (new DcCopy().getExtension().equals(type)) {
			ActionCopy action = new ActionCopy();
			fillCommonAndStudyId(action, userId, listName, saveId, prop, studyIds, conversionConf);

			// Filling fields
			ActionCopyEntity specPart = action.getSpecPart();
			specPart.setCoercion(coercion);
			specPart.setShortcut("true".equals(prop.getProperty("SHORTCUT")));
			specPart.setTargetFolder(prop.getProperty("TARGETFOLDER"));

			return action;
		}
		if (new DcDelete().getExtension().equals(type)) {
			ActionDelete action = new ActionDelete();
			fillCommonAndStudyId(action, userId, listName, saveId, prop, studyIds, conversionConf);

			// Filling fields
			ActionDeleteEntity specPart = action.getSpecPart();
			specPart.setImmediate("true".equals(prop.getProperty("Immediate")));
			specPart.setKeepReport("true".equals(prop.getProperty("KeepReport")));
			specPart.setMarkOnly("true".equals(prop.getProperty("MarkOnly")));
			specPart.setPurgeObjects("true".equals(prop.getProperty("PurgeObjects")));

			// Only non-empty "Filter_<field>" properties for the known delete object fields become
			// filters. Unknown filter keys in the file are ignored.
			String[] sortedFields = IMBaseFieldManagerImpl.sortFieldsByUiName(DcDelete.getObjectFields());
			for (String fld : sortedFields) {
				String filterValue = prop.getProperty("Filter_" + fld);
				if (filterValue != null && !filterValue.equals(""))
					action.addFilter(fld, filterValue);
			}
			return action;
		}
		if (new DcEdit().getExtension().equals(type)) {
			ActionEdit action = new ActionEdit();
			fillCommonAndStudyId(action, userId, listName, saveId, prop, studyIds, conversionConf);

			// Filling fields
			ActionEditEntity specPart = action.getSpecPart();
			specPart.setCoercion(coercion);
			return action;
		}
		if (new DcForwardImpl().getExtension().equals(type)) {
			ActionForward action = new ActionForward();
			fillCommonAndStudyId(action, userId, listName, saveId, prop, studyIds, conversionConf);

			// Filling fields
			ActionForwardEntity specPart = action.getSpecPart();
			specPart.setNoupdates("yes".equals(prop.getProperty("NOUPDATES")));
			specPart.setPrefetchlite("yes".equals(prop.getProperty("PREFETCHLITE")));
			specPart.setReportonly("yes".equals(prop.getProperty("REPORTONLY")));
			specPart.setTargets(prop.getProperty("TARGET"));
			return action;
		}
		if (new DcNotify().getExtension().equals(type)) {
			ActionNotify action = new ActionNotify();
			fillCommonAndStudyId(action, userId, listName, saveId, prop, studyIds, conversionConf);

			// Filling fields
			ActionNotifyEntity specPart = action.getSpecPart();
			specPart.setEmail(prop.getProperty("EMAIL"));
			return action;
		}
		if (new DcPrefetchImpl().getExtension().equals(type)) {
			ActionPrefetch action = new ActionPrefetch();
			fillCommonAndStudyId(action, userId, listName, saveId, prop, studyIds, conversionConf);

			// Filling fields
			ActionPrefetchEntity specPart = action.getSpecPart();
			specPart.setPrefetchlite("yes".equals(prop.getProperty("PREFETCHLITE")));

			return action;
		}
		if (new DcPrintRep().getExtension().equals(type)) {
			ActionPrintRep action = new ActionPrintRep();
			fillCommonAndStudyId(action, userId, listName, saveId, prop, studyIds, conversionConf);

			// Filling fields
			ActionPrintRepEntity specPart = action.getSpecPart();
			specPart.setPrintImages(!"None".equals(prop.getProperty("IMGSIZE")));
			specPart.setPrinters(prop.getProperty("PRINTERS"));

			return action;
		}
		if (new DcRetrieve().getExtension().equals(type)) {
			ActionRetrieve action = new ActionRetrieve();
			fillCommonAndStudyId(action, userId, listName, saveId, prop, studyIds, conversionConf);
			return action;
		}
		if (new DcStopSendingUpdates().getExtension().equals(type)) {
			ActionStopSendingUpdates action = new ActionStopSendingUpdates();
			fillCommonAndStudyId(action, userId, listName, saveId, prop, studyIds, conversionConf);

			// Filling fields
			ActionStopSendingUpdatesEntity specPart = action.getSpecPart();
			specPart.setTargets(prop.getProperty("TARGETS"));
			return action;
		}
		// Fax actions have no database form, so they are dropped with an info log rather than an
		// error log.
		if ("fax".equals(type)) {
			Helper.INFOLOG("Fax action found during conversion (" + userId + "/" + listName + "). Skipping action.");
			return null;
		}
		Helper.ERRORLOG("Unknown action type (" + type + ") found during conversion (" + userId + "/" + listName + "). Skipping action.");
		return null;
	}

	/**
	 * Converts the old action properties to a BaseAction instance.
	 * 
	 * @param userId
	 *            The owner of the action.
	 * @param prop
	 *            The old action properties.
	 * @param coercion
	 *            The content of the coercion file of the action.
	 * @param studyIds
	 *            The list content of the action.
	 * @return Returns the action instance filled with all required data.
	 * @throws EPException
	 */
	private static BaseAction<?> convertPropToAction(String userId, IMProperties prop, String coercion, List<String> studyIds, Map<String, Boolean> conversionConf)
			throws EPException {
		ActionType type = ActionType.convert(prop.getProperty(EXPIMP_KEY.TYPE.name()));
		switch (type) {
		case COMPRESS:
			ActionCompress action = new ActionCompress();
			fillCommonAndStudyId(action, userId, prop, studyIds, conversionConf);

			// Filling fields
			ActionCompressEntity specPart = action.getSpecPart();
			specPart.setCompressMode(prop.getProperty("COMPRESSMODE"));
			return action;
		case COMPRESS_DATA:
			ActionCompressData action1 = new ActionCompressData();
			fillCommonAndStudyId(action1, userId, prop, studyIds, conversionConf);

			// Filling fields
			ActionCompressDataEntity specPart1 = action1.getSpecPart();
			specPart1.setCompressionType(prop.getProperty("COMPRESSION_TYPE"));
			specPart1.setGainRate(toInt(prop.getProperty("GAIN_RATE")));
			specPart1.setOverrideRule(prop.getProperty("OVERRIDE_RULE"));
			return action1;
		case COPY:
			ActionCopy action2 = new ActionCopy();
			fillCommonAndStudyId(action2, userId, prop, studyIds, conversionConf);

			// Filling fields
			ActionCopyEntity specPart2 = action2.getSpecPart();
			specPart2.setCoercion(coercion);
			specPart2.setShortcut("true".equals(prop.getProperty("SHORTCUT")));
			specPart2.setTargetFolder(prop.getProperty("TARGETFOLDER"));

			return action2;
		case DELETE:
			ActionDelete action3 = new ActionDelete();
			fillCommonAndStudyId(action3, userId, prop, studyIds, conversionConf);

			// Filling fields
			ActionDeleteEntity specPart3 = action3.getSpecPart();
			specPart3.setImmediate("true".equals(prop.getProperty("Immediate")));
			specPart3.setDeleteMode(prop.getProperty("DeleteMode"));
			specPart3.setKeepReport("true".equals(prop.getProperty("KeepReport")));
			specPart3.setMarkOnly("true".equals(prop.getProperty("MarkOnly")));
			specPart3.setPurgeObjects("true".equals(prop.getProperty("PurgeObjects")));

			String[] sortedFields = IMBaseFieldManagerImpl.sortFieldsByUiName(DcDelete.getObjectFields());
			for (String fld : sortedFields) {
				String filterValue = prop.getProperty("Filter_" + fld);
				if (filterValue != null && !filterValue.equals(""))
					action3.addFilter(fld, filterValue);
			}
			return action3;
		case EDIT:
			ActionEdit action4 = new ActionEdit();
			fillCommonAndStudyId(action4, userId, prop, studyIds, conversionConf);

			// Filling fields
			ActionEditEntity specPart4 = action4.getSpecPart();
			specPart4.setCoercion(coercion);
			return action4;
		case FORWARD:
			ActionForward action5 = new ActionForward();
			fillCommonAndStudyId(action5, userId, prop, studyIds, conversionConf);

			// Filling fields
			ActionForwardEntity specPart5 = action5.getSpecPart();
			specPart5.setNoupdates("yes".equals(prop.getProperty("NOUPDATES")));
			specPart5.setPrefetchlite("yes".equals(prop.getProperty("PREFETCHLITE")));
			specPart5.setReportonly("yes".equals(prop.getProperty("REPORTONLY")));
			specPart5.setTargets(prop.getProperty("TARGET"));
			return action5;
		case NOTIFY:
			ActionNotify action6 = new ActionNotify();
			fillCommonAndStudyId(action6, userId, prop, studyIds, conversionConf);

			// Filling fields
			ActionNotifyEntity specPart6 = action6.getSpecPart();
			specPart6.setEmail(prop.getProperty("EMAIL"));
			return action6;
		case PREFETCH:
			ActionPrefetch action7 = new ActionPrefetch();
			fillCommonAndStudyId(action7, userId, prop, studyIds, conversionConf);

			// Filling fields
			ActionPrefetchEntity specPart7 = action7.getSpecPart();
			specPart7.setPrefetchlite("yes".equals(prop.getProperty("PREFETCHLITE")));

			return action7;
		case PRINT_REP:
			ActionPrintRep action8 = new ActionPrintRep();
			fillCommonAndStudyId(action8, userId, prop, studyIds, conversionConf);

			// Filling fields
			ActionPrintRepEntity specPart8 = action8.getSpecPart();
			specPart8.setPrintImages(!"None".equals(prop.getProperty("IMGSIZE")));
			specPart8.setPrinters(prop.getProperty("PRINTERS"));

			return action8;
		case RETRIEVE:
			ActionRetrieve action9 = new ActionRetrieve();
			fillCommonAndStudyId(action9, userId, prop, studyIds, conversionConf);
			return action9;
		case STOP_SENDING_UPDATES:
			ActionStopSendingUpdates action10 = new ActionStopSendingUpdates();
			fillCommonAndStudyId(action10, userId, prop, studyIds, conversionConf);

			// Filling fields
			ActionStopSendingUpdatesEntity specPart10 = action10.getSpecPart();
			specPart10.setTargets(prop.getProperty("TARGETS"));
			return action10;
		default:
			throw new EPException("Unknown action type: " + type);
		}
	}

	/**
	 * Converts an action to a property file, which can be written to the disk
	 * (exported).
	 * 
	 * @param action
	 *            The action to convert.
	 * @return Returns the property file.
	 * @throws EPException
	 */
	public static IMProperties convertActionToProp(BaseAction<?> action) throws EPException {
		IMProperties prop = new IMProperties();
		if (action == null)
			return prop;
		setProperty(prop, EXPIMP_KEY.VERSION.name(), "2.0");
		setProperty(prop, EXPIMP_KEY.TYPE.name(), action.getCommonPart().getType().name());
		setProperty(prop, EXPIMP_KEY.LISTNAME.name(), action.getListName());
		setProperty(prop, EXPIMP_KEY.SERVERID.name(), action.getCommonPart().getServerId());
		fillCommonProp(prop, action.getCommonPart());
		switch (action.getCommonPart().getType()) {
		case COMPRESS:
			ActionCompressEntity specPart = (ActionCompressEntity) action.getSpecPart();
			setProperty(prop, "COMPRESSMODE", specPart.getCompressMode());
			break;
		case COMPRESS_DATA:
			ActionCompressDataEntity specPart1 = (ActionCompressDataEntity) action.getSpecPart();
			setProperty(prop, "COMPRESSION_TYPE", specPart1.getCompressionType());
			// A null gain rate is written as "", and toInt turns "" back into null on import.
			setProperty(prop, "GAIN_RATE", toString(specPart1.getGainRate()));
			setProperty(prop, "OVERRIDE_RULE", specPart1.getOverrideRule());
			break;
		case COPY:
			ActionCopyEntity specPart2 = (ActionCopyEntity) action.getSpecPart();
			setProperty(prop, "SHORTCUT", toTrueFalse(specPart2.isShortcut()));
			setProperty(prop, "TARGETFOLDER", specPart2.getTargetFolder());
			break;
		case DELETE:
			ActionDeleteEntity specPart3 = (ActionDeleteEntity) action.getSpecPart();
			setProperty(prop, "Immediate", toTrueFalse(specPart3.isImmediate()));
			setProperty(prop, "KeepReport", toTrueFalse(specPart3.isKeepReport()));
			setProperty(prop, "MarkOnly", toTrueFalse(specPart3.isMarkOnly()));
			setProperty(prop, "PurgeObjects", toTrueFalse(specPart3.isPurgeObjects()));
			if (specPart3.getDeleteMode() != null)
				setProperty(prop, "DeleteMode", specPart3.getDeleteMode());
			for (ActionFilterEntity filter : ((ActionDelete) action).getFilterEntities())
				prop.setProperty("Filter_" + filter.getFilterId(), filter.getFilterValue());
			break;
		case EDIT:
			break;
		case FORWARD:
			ActionForwardEntity specPart5 = (ActionForwardEntity) action.getSpecPart();
			setProperty(prop, "NOUPDATES", toYesNo(specPart5.isNoupdates()));
			setProperty(prop, "PREFETCHLITE", toYesNo(specPart5.isPrefetchlite()));
			setProperty(prop, "REPORTONLY", toYesNo(specPart5.isReportonly()));
			setProperty(prop, "TARGET", specPart5.getTargets());
			break;
		case NOTIFY:
			ActionNotifyEntity specPart6 = (ActionNotifyEntity) action.getSpecPart();
			setProperty(prop, "EMAIL", specPart6.getEmail());
			break;
		case PREFETCH:
			ActionPrefetchEntity specPart7 = (ActionPrefetchEntity) action.getSpecPart();
			setProperty(prop, "PREFETCHLITE", toYesNo(specPart7.isPrefetchlite()));
			break;
		case PRINT_REP:
			ActionPrintRepEntity specPart8 = (ActionPrintRepEntity) action.getSpecPart();
			// On import, any IMGSIZE other than "None", including "", means print images. That is
			// why true is written as "".
			setProperty(prop, "IMGSIZE", specPart8.isPrintImages() ? "" : "None");
			setProperty(prop, "PRINTERS", specPart8.getPrinters());
			break;
		case RETRIEVE:
			break;
		case STOP_SENDING_UPDATES:
			ActionStopSendingUpdatesEntity specPart10 = (ActionStopSendingUpdatesEntity) action.getSpecPart();
			setProperty(prop, "TARGETS", specPart10.getTargets());
			break;
		default:
			throw new EPException("Unhandled action type: " + action.getCommonPart().getType());
		}
		return prop;
	}

	/**
	 * Legacy variant. With a null study list, the action is kept PREPARING only if the conversion
	 * config lists this server ID as "enable". Otherwise it is saved as DELETED. When the ID is
	 * listed at all, the action is reassigned to this server's ID.
	 */
	private static void fillCommonAndStudyId(BaseAction<? extends ActionSpecPart> action, String userId, String listName, String selfId, IMProperties prop,
			List<String> studyIds, Map<String, Boolean> conversionConf) {
		ActionCommonEntity actionCommonEntity = action.getCommonPart();
		actionCommonEntity.setListOwner(userId);
		actionCommonEntity.setListName(listName);
		actionCommonEntity.setSchedule(prop.getProperty("SCHEDULE"));
		actionCommonEntity.setScheduleHour(toInt(prop.getProperty("SCHTIME")));
		actionCommonEntity.setChunkSize(toInt(prop.getProperty("CHUNKSIZE")));
		actionCommonEntity.setPriors(prop.getProperty("PRIORS"));
		actionCommonEntity.setCreationTime(new Date());
		actionCommonEntity.setStatus(EntityStatus.PREPARING);
		actionCommonEntity.setServerId(selfId);
		// A server ID that is present in the config but has a null value counts as disabled. The
		// conditional avoids unboxing null.
		boolean enabled = false;
		if (conversionConf != null && conversionConf.containsKey(selfId)) {
			actionCommonEntity.setServerId(DotcomConfig.selfId());
			enabled = conversionConf.get(selfId) == null ? false : conversionConf.get(selfId);
		}
		if (studyIds != null) {
			for (String studyId : studyIds) {
				if (studyId != null && !studyId.trim().equals(""))
					action.addStudyId(studyId, true);
			}
		} else
			actionCommonEntity.setStatus(enabled ? EntityStatus.PREPARING : EntityStatus.DELETED);// studylist
																									// file
																									// missing
	}

	/**
	 * Version 2.0 variant. Unlike the legacy one, an empty study list is treated like a missing
	 * one. The server-ID remapping happens only in that case, so actions with studies keep the
	 * exported server ID.
	 */
	private static void fillCommonAndStudyId(BaseAction<? extends ActionSpecPart> action, String userId, IMProperties prop, List<String> studyIds,
			Map<String, Boolean> conversionConf) {
		ActionCommonEntity actionCommonEntity = action.getCommonPart();
		actionCommonEntity.setListOwner(userId);
		actionCommonEntity.setListName(prop.getProperty(EXPIMP_KEY.LISTNAME.name()));
		actionCommonEntity.setSchedule(prop.getProperty("SCHEDULE"));
		actionCommonEntity.setScheduleHour(toInt(prop.getProperty("SCHTIME")));
		actionCommonEntity.setChunkSize(toInt(prop.getProperty("CHUNKSIZE")));
		actionCommonEntity.setPriors(prop.getProperty("PRIORS"));
		actionCommonEntity.setCreationTime(new Date());
		actionCommonEntity.setStatus(EntityStatus.PREPARING);
		String serverId = prop.getProperty(EXPIMP_KEY.SERVERID.name());
		actionCommonEntity.setServerId(serverId);
		if (studyIds == null || studyIds.size() == 0) {
			boolean enabled = false;
			if (conversionConf != null && conversionConf.containsKey(serverId)) {
				actionCommonEntity.setServerId(DotcomConfig.selfId());
				enabled = conversionConf.get(serverId) == null ? false : conversionConf.get(serverId);
			}
			// studylist file missing
			actionCommonEntity.setStatus(enabled ? EntityStatus.PREPARING : EntityStatus.DELETED);
		} else
			for (String studyId : studyIds) {
				if (studyId != null && !studyId.trim().equals(""))
					action.addStudyId(studyId, true);
			}
	}

	private static void fillCommonProp(IMProperties prop, ActionCommonEntity actionCommonEntity) {
		setProperty(prop, EXPIMP_KEY.LISTNAME.name(), actionCommonEntity.getListName());
		setProperty(prop, "SCHEDULE", actionCommonEntity.getSchedule());
		setProperty(prop, "SCHTIME", toString(actionCommonEntity.getScheduleHour()));
		setProperty(prop, "CHUNKSIZE", toString(actionCommonEntity.getChunkSize()));
		setProperty(prop, "PRIORS", actionCommonEntity.getPriors());
	}

	/**
	 * Returns null for a missing or non-numeric value, such as "" or "12a", instead of throwing.
	 * Callers store null as "not set".
	 */
	private static Integer toInt(String str) {
		if (str == null)
			return null;
		try {
			return Integer.valueOf(str);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String toTrueFalse(boolean b) {
		return b ? "true" : "false";
	}

	private static String toYesNo(boolean b) {
		return b ? "yes" : "no";
	}

	private static String toString(Integer i) {
		return i == null ? null : i.toString();
	}

	/**
	 * Loads an action.
	 * 
	 * @param type
	 *            The type of the action to load.
	 * @param user
	 *            The list owner's username.
	 * @param listName
	 *            The list's name.
	 * @return Returns the action instance; returns null if no action exists.
	 * @throws EPException
	 */
	@SuppressWarnings("unchecked")
	public static <A extends BaseAction<?>> A loadAction(ActionType type, String user, String listName) throws EPException {
		// The newest row for type, owner and list decides which action is loaded. createAction
		// returns null for UNKNOWN types. The caller names the action class it expects for type.
		try (EPLocker epl = EPRWL.doReadLock()) {
			String actionId = commonMan.getIdForLast(type.name(), user, listName);
			if (actionId == null)
				return null;
			return (A) createAction(commonMan.getEntity(actionId));
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			throw EPException.generalError();
		}
	}

	/**
	 * Loads an action using the action's ID.
	 * 
	 * @param actionId
	 *            The ID of the action.
	 * @return Returns the action instance.
	 * @throws EPException
	 */
	public static BaseAction<?> loadAction(String actionId) throws EPException {
		try (EPLocker epl = EPRWL.doReadLock()) {
			return createAction(commonMan.getEntity(actionId));
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			throw EPException.generalError();
		}
	}

	/**
	 * Marks the action as deleted.
	 * 
	 * @param actionId
	 *            The ID of the action.
	 * @param session
	 *            The session of the user who does the change (to create the
	 *            related eventDispatcher event).
	 * @throws EPException
	 */
	public static void deleteAction(String actionId, Session session) throws EPException {
		// The action is loaded before its status changes, so the disable event can still name its
		// owner, list and action name. The event is sent after the lock is released.
		BaseAction<? extends ActionSpecPart> action;
		try (EPLocker epl = EPRWL.doWriteLock()) {
			// The write lock is already held here, and loadAction takes the read lock on the same
			// EPRWLock inside it.
			action = loadAction(actionId);
			commonMan.changeStatus(actionId, EntityStatus.DELETED);
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			throw EPException.generalError();
		}
		AutoActionEvent event = AutoActionEvent.createDisableEvent(LOG_IDENTIFICATION, session.getUser().getUserId(), session.getSessionId(),
				action.getListOwner(), action.getListName(), action.getActionName());
		LogToolbox.sendEvent(event);
	}

	/**
	 * Updates the last schedule date of an action.
	 * 
	 * @param actionId
	 *            The ID of the action.
	 * @param lastScheduled
	 *            The new scheduled date.
	 * @throws EPException
	 */
	public static void updateActionSchedule(String actionId, Date lastScheduled) throws EPException {
		try (EPLocker epl = EPRWL.doWriteLock()) {
			commonMan.changeLastScheduled(actionId, lastScheduled);
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			throw EPException.generalError();
		}
	}

	/**
	 * Adds studies to the initial action's study list.
	 * 
	 * @param actionId
	 *            The ID of the action.
	 * @param studyIds
	 *            The IDs of the studies.
	 * @param processed
	 *            Marks whether the studies are already processed.
	 * @throws EPException
	 */
	public static void addStudyIds(String actionId, Collection<String> studyIds, boolean processed) throws EPException {
		for (String studyId : studyIds) {
			ActionStudyIdEntity entity = new ActionStudyIdEntity();
			entity.setActionId(actionId);
			entity.setStudyId(studyId);
			entity.setAddDate(new Date());
			entity.setProcessed(processed);
			addStudyId(entity);
		}
	}

	/**
	 * Adds a study to the initial action's study list.
	 * 
	 * @param studyEntity
	 *            Describes the study and the action.
	 * @throws EPException
	 */
	public static void addStudyId(ActionStudyIdEntity studyEntity) throws EPException {
		try (EPLocker epl = EPRWL.doWriteLock()) {
			studyIdMan.persist(studyEntity);
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			throw EPException.generalError();
		}
	}

	/**
	 * Adds a list of studies to the additional study list of an action.
	 * 
	 * @param actionId
	 *            The ID of the action.
	 * @param studyIds
	 *            The IDs of the added studies.
	 * @throws EPException
	 */
	public static void addAddStudyIds(String actionId, Collection<String> studyIds) throws EPException {
		// A study already present in the initial study list is skipped, so one ID is never held in
		// both lists. Duplicates within the additional list itself are not checked here.
		try (EPLocker epl = EPRWL.doWriteLock()) {
			for (String studyId : studyIds) {
				if (studyIdMan.exists(actionId, studyId))
					continue;
				ActionAddStudyIdEntity entity = new ActionAddStudyIdEntity();
				entity.setActionId(actionId);
				entity.setStudyId(studyId);
				entity.setAddDate(new Date());
				addStudyIdMan.persist(entity);
			}
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			throw EPException.generalError();
		}
	}

	/**
	 * Returns the list of actions (identified by the actions' ID) of the
	 * specified list for the specified type.
	 * 
	 * @param owner
	 *            The owner of the list.
	 * @param listName
	 *            The listName of the list.
	 * @param type
	 *            The type of the actions.
	 * @return Returns the list of action IDs that belong to the list and with
	 *         the given type and which are not deleted.
	 * @throws EPException
	 */
	public static List<String> getAllActiveActionIds(String owner, String listName, ActionType type) throws EPException {
		try (EPLocker epl = EPRWL.doReadLock()) {
			return commonMan.getAllActiveActionIds(owner, listName, type);
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			throw EPException.generalError();
		}
	}

	/**
	 * Returns all active actions of the specified user and types.
	 * 
	 * @param userId
	 *            The owner of the actions.
	 * @param actionTypes
	 *            The types of the actions.
	 * @return Returns the list of actions.
	 * @throws EPException
	 */
	public static List<BaseAction<?>> getAllActiveActions(String userId, ActionType... actionTypes) throws EPException {
		List<BaseAction<?>> ret = new ArrayList<BaseAction<?>>();
		try (EPLocker epl = EPRWL.doReadLock()) {
			for (ActionCommonEntity commonEntity : commonMan.getAllActiveAction(userId, actionTypes))
				ret.add(createAction(commonEntity));
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			throw EPException.generalError();
		}
		return ret;
	}

	/**
	 * Returns all actions of the specified user and types (active, history,
	 * backup).
	 * 
	 * @param userId
	 *            The owner of the actions.
	 * @param actionTypes
	 *            The types of the actions.
	 * @return Returns the list of actions.
	 * @throws EPException
	 */
	public static List<BaseAction<?>> getAllActions(String userId, ActionType... actionTypes) throws EPException {
		List<BaseAction<?>> ret = new ArrayList<BaseAction<?>>();
		try (EPLocker epl = EPRWL.doReadLock()) {
			for (ActionCommonEntity commonEntity : commonMan.getAllAction(userId, actionTypes))
				ret.add(createAction(commonEntity));
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			throw EPException.generalError();
		}
		return ret;
	}

	/**
	 * Rebuilds an action from its common row. Retrieve actions get no spec part loaded, matching
	 * the empty export for RETRIEVE. UNKNOWN and unlisted types yield null, which callers add to
	 * their lists as is.
	 */
	private static BaseAction<?> createAction(ActionCommonEntity commonEntity) throws SQLException {
		switch (commonEntity.getType()) {
		case COMPRESS:
			ActionCompress action = new ActionCompress();
			setCommonActionPart(action, commonEntity);
			action.setSpecPart(compMan.getEntityById(commonEntity.getId()));
			return action;
		case COMPRESS_DATA:
			ActionCompressData action1 = new ActionCompressData();
			setCommonActionPart(action1, commonEntity);
			action1.setSpecPart(compDataMan.getEntityById(commonEntity.getId()));
			return action1;
		case COPY:
			ActionCopy action2 = new ActionCopy();
			setCommonActionPart(action2, commonEntity);
			action2.setSpecPart(copyMan.getEntityById(commonEntity.getId()));
			return action2;
		case DELETE:
			ActionDelete action3 = new ActionDelete();
			setCommonActionPart(action3, commonEntity);
			action3.setSpecPart(deleteMan.getEntityById(commonEntity.getId()));
			action3.setFilterEntities(filterMan.getEntitiesByField(ActionFilterEntityEnum.actionid, commonEntity.getId()));
			return action3;
		case EDIT:
			ActionEdit action4 = new ActionEdit();
			setCommonActionPart(action4, commonEntity);
			action4.setSpecPart(editMan.getEntityById(commonEntity.getId()));
			return action4;
		case FORWARD:
			ActionForward action5 = new ActionForward();
			setCommonActionPart(action5, commonEntity);
			action5.setSpecPart(forwardMan.getEntityById(commonEntity.getId()));
			return action5;
		case NOTIFY:
			ActionNotify action6 = new ActionNotify();
			setCommonActionPart(action6, commonEntity);
			action6.setSpecPart(notifyMan.getEntity(commonEntity.getId()));
			return action6;
		case PREFETCH:
			ActionPrefetch action7 = new ActionPrefetch();
			setCommonActionPart(action7, commonEntity);
			action7.setSpecPart(prefetchMan.getEntityById(commonEntity.getId()));
			return action7;
		case PRINT_REP:
			ActionPrintRep action8 = new ActionPrintRep();
			setCommonActionPart(action8, commonEntity);
			action8.setSpecPart(printRepMan.getEntityById(commonEntity.getId()));
			return action8;
		case RETRIEVE:
			ActionRetrieve action9 = new ActionRetrieve();
			setCommonActionPart(action9, commonEntity);
			return action9;
		case STOP_SENDING_UPDATES:
			ActionStopSendingUpdates action10 = new ActionStopSendingUpdates();
			setCommonActionPart(action10, commonEntity);
			action10.setSpecPart(stopSendingUpdatesMan.getEntity(commonEntity.getId()));
			return action10;
		case UNKNOWN:
		default:
			return null;
		}
	}

	/**
	 * Checks whether the server has an action configuration in the DB.
	 * 
	 * @return Returns whether there is at least one action configuration in the
	 *         DB.
	 * @throws SQLException
	 */
	public static boolean hasConfig() throws SQLException {
		try (EPLocker epl = EPRWL.doReadLock()) {
			return commonMan.getEntitiesCount() > 0;
		}
	}

	/**
	 * Null values are stored as "", because the property set is always given a string.
	 */
	private static void setProperty(IMProperties prop, String key, String value) {
		if (value == null)
			prop.setProperty(key, "");
		else
			prop.setProperty(key, value);
	}

	private static void setCommonActionPart(BaseAction<?> action, ActionCommonEntity commonEntity) throws SQLException {
		action.setCommonPart(commonEntity);
		action.setStudyIds(studyIdMan.getStudyIdsByAction(commonEntity.getId()));
		action.setAdditionalStudyIds(addStudyIdMan.getStudyIdsByAction(commonEntity.getId()));
	}

	/**
	 * Child rows are removed before the common row, as the comment below states. Retrieve has no
	 * type-specific table, and delete also has its filter rows.
	 */
	private static void deleteActionForever(String historyActionId, ActionType actionType) throws SQLException {
		// delete the type specific part first, then study, addstudy and common
		switch (actionType) {
		case COMPRESS:
			compMan.deleteById(historyActionId);
			break;
		case COMPRESS_DATA:
			compDataMan.deleteById(historyActionId);
			break;
		case COPY:
			copyMan.deleteById(historyActionId);
			break;
		case DELETE:
			deleteMan.deleteById(historyActionId);
			filterMan.deleteEntitiesByField(ActionFilterEntityEnum.actionid, historyActionId);
			break;
		case EDIT:
			editMan.deleteById(historyActionId);
			break;
		case FORWARD:
			forwardMan.deleteById(historyActionId);
			break;
		case NOTIFY:
			notifyMan.deleteById(historyActionId);
			break;
		case PREFETCH:
			prefetchMan.deleteById(historyActionId);
			break;
		case PRINT_REP:
			printRepMan.deleteById(historyActionId);
			break;
		case STOP_SENDING_UPDATES:
			stopSendingUpdatesMan.deleteById(historyActionId);
			break;
		case RETRIEVE:
			break;
		default:
			break;
		}
		studyIdMan.deleteEntitiesByField(ActionStudyIdEntityEnum.actionid, historyActionId);
		addStudyIdMan.deleteEntitiesByField(ActionAddStudyIdEntityEnum.actionid, historyActionId);
		commonMan.deleteById(historyActionId);
	}

	public static void handleRenameWorklist(String user, String originalListName, String newName) throws SQLException {
		try (EPLocker epl = EPRWL.doWriteLock()) {
			commonMan.handleRenameWorklist(user, originalListName, newName);
		}
	}

	public static void handleDeleteWorklist(String user, String listName) throws SQLException {
		try (EPLocker epl = EPRWL.doWriteLock()) {
			commonMan.handleDeleteWorklist(user, listName);
		}
	}

	/**
	 * Removes the studies for a given action.
	 * 
	 * @param actionId
	 *            The ID of the action.
	 * @param removedList
	 *            The list of studies to remove.
	 * @throws SQLException
	 */
	public static void removeStudyIds(String actionId, List<String> removedList) throws SQLException {
		try (EPLocker epl = EPRWL.doWriteLock()) {
			studyIdMan.removeStudyIds(actionId, removedList);
		}
	}

	/**
	 * Loads an action for GWT UI editing.
	 * 
	 * @param actionType
	 *            The type of the action.
	 * @param userName
	 *            The user's name.
	 * @param listName
	 *            The list's name.
	 * @param session
	 *            The session of the user requesting the data.
	 * @return Returns the action edit data.
	 * @throws EPException
	 */
	public static ActionEditData getActionEditData(ActionType actionType, String userName, String listName, Session session) throws EPException {
		try (EPLocker epl = EPRWL.doReadLock()) {
			// When no saved action exists, edit data is built from a blank action of the requested
			// type for this owner and list.
			BaseAction<? extends ActionSpecPart> action = BaseAction.getActionByType(actionType);
			String actionId = commonMan.getIdForLast(actionType.name(), userName, listName);
			if (actionId == null)
				return action.createEditData(userName, listName, session);
			return action.createEditData(commonMan.getEntity(actionId), session);
		} catch (SQLException e) {
			Helper.defaultCatch(e);
			throw EPException.generalError();
		}
	}

	/**
	 * Saves an edited action. If the edit data refers to an existing action,
	 * that action is loaded and passed along with a copy of its settings.
	 * 
	 * @param session
	 *            The session of the user who is logged in.
	 * @param actionEditData
	 *            The edited action data.
	 * @throws EPException
	 */
	public static void saveActionEditData(Session session, ActionEditData actionEditData) throws EPException {
		// oldActionForLog is a copy of the settings taken before saving, so the previous values
		// stay available after oldAction changes.
		BaseAction<? extends ActionSpecPart> oldAction = null;
		BaseAction<? extends ActionSpecPart> oldActionForLog = null;
		if (actionEditData.getId() != null) {
			oldAction = loadAction(actionEditData.getId());
			oldActionForLog = oldAction.duplicateSettings();
		}
		BaseAction<? extends ActionSpecPart> action = BaseAction.getActionByType(actionEditData.getType());
		action.saveActionEditData(actionEditData, oldAction, oldActionForLog, session);
	}

	/**
	 * Collects all the study IDs of the worklist.
	 * 
	 * @param session
	 *            The user's session.
	 * @param action
	 *            The action to execute.
	 * @return The study list collected for the action for the list.
	 * @throws EPException
	 * 
	 */
	public static StudyList getCurrentState(Session session, BaseAction<? extends ActionSpecPart> action) throws EPException, SQLException {
		return getCurrentState(session, action, null);
	}

	/**
	 * Collects all the study IDs of the worklist.
	 * 
	 * @param session
	 *            The user's session.
	 * @param action
	 *            The action to execute.
	 * @return The study list collected for the action for the list.
	 * @throws EPException
	 * 
	 */
	public static StudyList getCurrentState(Session session, BaseAction<? extends ActionSpecPart> action, String listUUID) throws EPException, SQLException {
		// Collects the study UIDs currently matched by the list. The PRIORS setting of the action
		// chooses the expand mode, which decides whether related studies from expanded rows are
		// added too.
		WorklistResult wlResult = null;
		try {
			wlResult = WorklistToolbox.getListContentForAction(session, listUUID, action.getListOwner(), action.getListName());
		} catch (IMListFileReadException ex) {
			Helper.DEBUG("IMListFileReadException was caught");
			throw (ex);
		} catch (SQLException e) {
			throw new IMListFileReadException("SQLException occured while collecting list content.", e);
		}
		// A list filtering on fields the session cannot see would match a different set, so the
		// action refuses to run instead.
		Set<String> ignoredFilters = wlResult.getIgnoredFilters(session);
		if (ignoredFilters != null) {
			throw new DcActionImpl.IMListFilterException("The list " + action.getListOwner() + '/' + action.getListName()
					+ " contains filter(s) on fields that are not available (" + Helper.toString(ignoredFilters) + ").");
		}
		Result.ExpandMode m_expandMode = Result.ExpandMode.getExpandModeFor(action.getCommonPart().getPriors());
		wlResult.setExpMode(m_expandMode);
		boolean isExpanded = m_expandMode != com.calretro.pacs.common.interfaces.result.Result.ExpandMode.EXP_NONE;
		if (!wlResult.checkAndGenerateResult(session)) {
			throw new EPException("Worklist result can not be generated.");
		}
		// Without expansion, only the primary study UID of each row is collected.
		if (!isExpanded) {
			final StudyList studyList = new StudyListImpl(true);
			while (wlResult.next(session))
				studyList.add(wlResult.getPrefetchFieldValue("STYIUID"));
			return studyList;
		}
		final StudyList studyList = new StudyListImpl(false);
		final ListDescriptor listDescriptor = new ListDescriptorImpl(0, action.getListOwner(), action.getListName(), listUUID);
		listDescriptor.setExpandMode(m_expandMode);
		while (wlResult.next(session)) {
			String study = wlResult.getPrefetchFieldValue("STYIUID");
			studyList.add(study);
			if (isExpanded) {
				final SingleRowResult[] expRows = wlResult.expandRow(true, listDescriptor);
				for (int i = 0; i < expRows.length; i++) {
					final String syui = expRows[i].getValue(session, "SYUI");
					// Empty or missing related UIDs from expanded rows are skipped.
					if (syui != null && syui.length() > 0)
						studyList.add(syui);
				}
			}
		}
		wlResult.close();
		return studyList;
	}

	/**
	 * Moves studies from the additional study list to the initial study list.
	 * 
	 * @param actionId
	 *            The ID of the action.
	 * @param studyIds
	 *            The IDs of the studies.
	 */
	public static void moveAddStudyToStudyIds(String actionId, Collection<String> studyIds) throws SQLException {
		try (EPLocker epl = EPRWL.doWriteLock()) {
			for (String studyId : studyIds) {
				ActionStudyIdEntity entity = new ActionStudyIdEntity();
				entity.setActionId(actionId);
				entity.setStudyId(studyId);
				entity.setAddDate(new Date());
				entity.setProcessed(true);
				studyIdMan.persist(entity);
				ActionAddStudyIdEntity addEntity = new ActionAddStudyIdEntity();
				addEntity.setActionId(actionId);
				addEntity.setStudyId(studyId);
				addStudyIdMan.deleteEntity(addEntity);
			}
		}
	}

	/**
	 * Return all additional study IDs of an action.
	 * 
	 * @param actionId
	 *            The ID of the action.
	 * @return Returns the list of additional study IDs of the action.
	 * @throws SQLException
	 */
	public static List<ActionAddStudyIdEntity> getAddStudyIds(String actionId) throws SQLException {
		try (EPLocker epl = EPRWL.doReadLock()) {
			return addStudyIdMan.getStudyIdsByAction(actionId);
		}
	}

	/**
	 * Return all study IDs of an action.
	 * 
	 * @param actionId
	 *            The ID of the action.
	 * @return Returns the list of study IDs of the action.
	 * @throws SQLException
	 */
	public static List<ActionStudyIdEntity> getStudyIds(String actionId) throws SQLException {
		try (EPLocker epl = EPRWL.doReadLock()) {
			return studyIdMan.getStudyIdsByAction(actionId);
		}
	}

	/**
	 * Returns the list and all sub-lists (if a compound) in the form of a
	 * HashMap, where the keys are the string representations of the lists
	 * (format: "userId/listName") and values are the current action types of
	 * the lists.
	 * 
	 * @param userId
	 *            The user's ID.
	 * @param listName
	 *            The list's name.
	 * @return Returns the created map.
	 * @throws SQLException
	 * @throws EPException
	 */
	public static HashMap<String, HashSet<ActionType>> getAllActionTypesFor(String userId, String listName) throws SQLException, EPException {
		HashMap<String, HashSet<ActionType>> ret = new HashMap<String, HashSet<ActionType>>();
		try (EPLocker epl = EPRWL.doReadLock()) {
			// Map keys have the form "owner/listName". Compound list names are split at the first
			// "/", and entries with no "/" are skipped.
			ret.put(userId + "/" + listName, commonMan.getListActionTypes(userId, listName));
			List<String> compounds = ListDbToolbox.getActiveContainingCompoundLists(userId, listName);
			if (compounds != null)
				for (String comp : compounds) {
					int pos = comp.indexOf("/");
					if (pos != -1)
						ret.put(comp, commonMan.getListActionTypes(comp.substring(0, pos), comp.substring(pos + 1)));
				}
		}
		return ret;
	}

	/**
	 * Collects the related action types for each list.
	 * 
	 * @param session
	 *            The user's session.
	 * @param lists
	 *            Contains owner and listName strings for the lists.
	 * @return Returns the created map.
	 * @throws EPException
	 */
	public static Map<String, HashMap<SavedList, HashMap<String, HashSet<ActionType>>>> collectListsWithActions(Session session, List<SavedList> lists)
			throws EPException {
		try {
			return new ListActionsCollector(lists).run(RMISubstitute.createContext(session));
		} catch (Exception e) {
			Helper.defaultCatch(e);
			throw EPException.toEPorGeneral(e);
		}
	}

	/**
	 * Removes all additional studies from an action.
	 * 
	 * @param actionId
	 *            The ID of the action.
	 * @throws SQLException
	 */
	public static void removeAllAddStudyIds(String actionId) throws SQLException {
		try (EPLocker epl = EPRWL.doWriteLock()) {
			addStudyIdMan.deleteEntitiesByField(ActionAddStudyIdEntityEnum.actionid, actionId);
		}
	}

	/**
	 * Each non-comment line reads "<serverId> [enable|...]". A line with only an ID, or with a
	 * second word other than "enable" (in any case), maps to false. It returns null when the file
	 * is absent or any error occurs, and callers then treat every server as disabled.
	 */
	public static Map<String, Boolean> getActionConversionConfig() {
		try {
			String conversionFile = Helper.readTextFile(IMEnv.getEnv("CONF") + "/actionConvert.conf");
			if (conversionFile == null)
				return null;
			Map<String, Boolean> actionConversionConf = new HashMap<>();
			String[] lines = conversionFile.split("\n");
			for (String line : lines) {
				if (line.startsWith("#"))
					continue;
				// Extra words after the second are ignored. A blank line becomes the key "" mapped
				// to false.
				String[] conf = line.split(" ");
				if (conf.length < 2)
					actionConversionConf.put(conf[0], false);
				else
					actionConversionConf.put(conf[0], "enable".equalsIgnoreCase(conf[1]));
			}
			return actionConversionConf;
		} catch (Throwable th) {
			Helper.EXCEPTIONLOG(th);
			return null;
		}
	}

}
