/*
 * Models one automatic action bound to a saved study list, and its create, reactivate and modify
 * flows. Each instance has a common entity, a type-specific spec part created on first access, and
 * two lists of study-ID entries. getActionByType builds the concrete subclass for an ActionType.
 * On edit, fillCommon copies ActionEditData into the common part and rebuilds or trims the
 * study-ID lists. saveAndLogAction persists the action and sends an AutoActionEvent describing the
 * change. setCommonActionEditPart maps a stored common entity back into edit data.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.common.interfaces.list.StudyList;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.descriptors.action.EntityStatus;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ActionDbToolbox;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.dotcom.DotcomConfig;
import mellevex.util.Helper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class BaseAction <T extends ActionSpecPart>{
	/**
	 * Entity managers created once at class load and shared by every action instance and subclass;
	 * adding a manager here runs its constructor at the same point.
	 */
	protected static ActionCommonEntityManager commonMan = new ActionCommonEntityManager();
	protected static ActionCompressEntityManager compMan = new ActionCompressEntityManager();
	protected static ActionReheatEntityManager reheatMan = new ActionReheatEntityManager();
	protected static ActionCompressDataEntityManager compDataMan = new ActionCompressDataEntityManager();
	protected static ActionCopyEntityManager copyMan = new ActionCopyEntityManager();
	protected static ActionDeleteEntityManager deleteMan = new ActionDeleteEntityManager();
	protected static ActionEditEntityManager editMan = new ActionEditEntityManager();
	protected static ActionFilterEntityManager filterMan = new ActionFilterEntityManager();
	protected static ActionForwardEntityManager forwardMan = new ActionForwardEntityManager();
	protected static ActionNotifyEntityManager notifyMan = new ActionNotifyEntityManager();
	protected static ActionPrefetchEntityManager prefetchMan = new ActionPrefetchEntityManager();
	protected static ActionPrintRepEntityManager printRepMan = new ActionPrintRepEntityManager();
	protected static ActionRetrieveEntityManager retrieveMan = new ActionRetrieveEntityManager();
	protected static ActionStopSendingUpdatesEntityManager stopSendingUpdatesMan = new ActionStopSendingUpdatesEntityManager();
	protected static ActionStudyIdEntityManager studyIdMan = new ActionStudyIdEntityManager();
	protected static ActionAddStudyIdEntityManager addStudyIdMan = new ActionAddStudyIdEntityManager();

	/**
	 * Fields shared by all action types; created by the constructor, and replaceable wholesale
	 * through setCommonPart.
	 */
	protected ActionCommonEntity commonPart;
	/**
	 * Type-specific settings, left null until getSpecPart or a setter fills it.
	 */
	protected T specPart;

	/**
	 * Study entries with a processed flag. fillCommon fills these with the list's current studies
	 * when applyToCurrent is false.
	 */
	protected List<ActionStudyIdEntity> studyIds;
	/**
	 * Study entries without a processed flag. fillCommon fills these with the list's current
	 * studies when applyToCurrent is true.
	 */
	protected List<ActionAddStudyIdEntity> additionalStudyIds;

	/**
	 * Stamps the new common part with the given type and with this server's id from DotcomConfig.
	 * Any later setCommonPart call discards both values.
	 */
	public BaseAction(ActionType type) {
		commonPart = new ActionCommonEntity();
		commonPart.setType(type);
		commonPart.setServerId(DotcomConfig.selfId());
	}

	public ActionCommonEntity getCommonPart() {
		return commonPart;
	}

	public void setCommonPart(ActionCommonEntity commonPart) {
		this.commonPart = commonPart;
	}

	/**
	 * Lazily asks the subclass for a fresh spec part, so callers never see null unless
	 * createNewSpecPart itself returns null.
	 */
	public T getSpecPart() {
		if (specPart == null) {
			specPart = createNewSpecPart();
		}
		return specPart;
	}

	public void setSpecPart(T specPart) {
		this.specPart = specPart;
	}

	public abstract T createNewSpecPart();

	/**
	 * Like getSpecPart, creates the list on first call so callers can add to or clear it directly.
	 */
	public List<ActionStudyIdEntity> getStudyIds() {
		if (studyIds == null) {
			studyIds = new ArrayList<>();
		}
		return studyIds;
	}

	public void setStudyIds(List<ActionStudyIdEntity> studyIds) {
		this.studyIds = studyIds;
	}

	public List<ActionAddStudyIdEntity> getAdditionalStudyIds() {
		if (additionalStudyIds == null) {
			additionalStudyIds = new ArrayList<>();
		}
		return additionalStudyIds;
	}

	public void setAdditionalStudyIds(List<ActionAddStudyIdEntity> additionalStudyIds) {
		this.additionalStudyIds = additionalStudyIds;
	}

	/**
	 * Timestamps the entry with the current time. IDs are not checked for duplicates, so adding
	 * "S1" twice gives two entries.
	 */
	public void addStudyId(String studyId, boolean processed) {
		ActionStudyIdEntity entry = new ActionStudyIdEntity();
		entry.setStudyId(studyId);
		Date now = new Date();
		entry.setAddDate(now);
		entry.setProcessed(processed);
		getStudyIds().add(entry);
	}

	public void addAdditionalStudyId(String studyId) {
		ActionAddStudyIdEntity entry = new ActionAddStudyIdEntity();
		entry.setStudyId(studyId);
		Date now = new Date();
		entry.setAddDate(now);
		getAdditionalStudyIds().add(entry);
	}

	public String getListOwner() {
		return getCommonPart().getListOwner();
	}

	public String getListName() {
		return getCommonPart().getListName();
	}

	public String getActionName() {
		return getCommonPart().getType().getName();
	}

	/**
	 * Only ACTIVE counts as enabled; the PREPARING status set by fillCommon reads as disabled.
	 */
	public boolean isEnabled() {
		return EntityStatus.ACTIVE.equals(getCommonPart().getStatus());
	}

	public void clearSettings() {
		commonPart.clearSettings();
		// Going through getSpecPart creates a missing spec part first, so clearing may leave a
		// freshly created spec part in place rather than null.
		T specPart = getSpecPart();
		if (specPart != null) {
			specPart.clearSettings();
		}
	}

	public abstract BaseAction<T> duplicateSettings();

	/**
	 * Compares common fields against oldAction's common part first, then lets the subclass add
	 * spec-level differences to the same event.
	 */
	public void appendChanged(AutoActionEvent event, BaseAction<?> oldAction) {
		getCommonPart().appendChanged(event, oldAction.getCommonPart());
		appendChangedSpec(event, oldAction);
	}

	public abstract void appendChangedSpec(AutoActionEvent event, BaseAction<?> oldAction);

	public abstract DcAction getDcAction();

	/**
	 * Callers must handle null: UNKNOWN returns null silently, and any type without a case here is
	 * logged and also returns null.
	 */
	public static BaseAction<? extends ActionSpecPart> getActionByType(ActionType type) {
		switch (type) {
		case COMPRESS:
			return new ActionCompress();
		case COMPRESS_DATA:
			return new ActionCompressData();
		case COPY:
			return new ActionCopy();
		case DELETE:
			return new ActionDelete();
		case EDIT:
			return new ActionEdit();
		case FORWARD:
			return new ActionForward();
		case NOTIFY:
			return new ActionNotify();
		case PREFETCH:
			return new ActionPrefetch();
		case PRINT_REP:
			return new ActionPrintRep();
		case RETRIEVE:
			return new ActionRetrieve();
		case STOP_SENDING_UPDATES:
			return new ActionStopSendingUpdates();
		case UNKNOWN:
			return null;
		default:
			Helper.ERRORLOG("Unhandled action type: " + type);
			return null;
		}
	}

	public abstract void saveActionEditData(ActionEditData editData, BaseAction<? extends ActionSpecPart> action, BaseAction<? extends ActionSpecPart> oldAction, Session session) throws EPException;

	private static final String LOG_IDENTIFICATION = "BaseAction";
	/**
	 * Persists first; if the SQL save fails, the exception is logged and surfaced as a general
	 * EPException, so no event is sent. CREATE and REACTIVATE both produce an enable event, and
	 * MODIFY produces an edit event. The user and session ids come from the session, and the list
	 * and action names come from the saved action.
	 */
	protected static void saveAndLogAction(BaseAction<? extends ActionSpecPart> action, ActionEditData editData, BaseAction<? extends ActionSpecPart> oldAction, Session session) throws EPException {
		try {
			ActionDbToolbox.saveAction(action);
		} catch (SQLException e) {
			Helper.EXCEPTIONLOG(e);
			throw EPException.generalError();
		}

		AutoActionEvent event = null;
		switch (editData.getEditType()) {
		case CREATE:
		case REACTIVATE:
			event = AutoActionEvent.createEnableEvent(LOG_IDENTIFICATION, session.getUser().getUserId(), session.getSessionId(),
					action.getListOwner(), action.getListName(), action.getActionName(), editData.isApplyToCurrent(), editData.isDeleteQueue());
			break;
		case MODIFY:
			event = AutoActionEvent.createEditEvent(LOG_IDENTIFICATION, session.getUser().getUserId(), session.getSessionId(),
					action.getListOwner(), action.getListName(), action.getActionName(), editData.isApplyToCurrent(), editData.isDeleteQueue());
			break;
		}

		// Changed fields are only appended when a previous state exists to diff against.
		if (oldAction != null) {
			action.appendChanged(event, oldAction);
		}

		LogToolbox.sendEvent(event);
	}

	/**
	 * Copies the editable common fields, resets creation time to now and status to PREPARING on
	 * every call including MODIFY, then adjusts the study lists by edit type.
	 */
	protected static void fillCommon(Session session, BaseAction<? extends ActionSpecPart> action, ActionEditData actionEditData) throws EPException {
		ActionCommonEntity actionCommonEntity = action.getCommonPart();
		actionCommonEntity.setListOwner(actionEditData.getListOwner());
		actionCommonEntity.setListName(actionEditData.getListName());
		actionCommonEntity.setSchedule(actionEditData.getSchedule());
		actionCommonEntity.setScheduleHour(actionEditData.getScheduleHour());
		actionCommonEntity.setChunkSize(actionEditData.getChunkSize());
		actionCommonEntity.setPriors(actionEditData.getPriors());
		actionCommonEntity.setCreationTime(new Date());
		actionCommonEntity.setStatus(EntityStatus.PREPARING);

		StudyList studyList = null;
		switch (actionEditData.getEditType()) {
		case CREATE:
		case REACTIVATE:
			// Both lists are emptied before the current list state is loaded, so a reactivation
			// starts from the list's present contents only. A SQLException while loading becomes a
			// general EPException.
			action.getStudyIds().clear();
			action.getAdditionalStudyIds().clear();
			try {
				studyList = ActionDbToolbox.getCurrentState(session, action);
			} catch (SQLException e) {
				throw EPException.generalError();
			}
			// Example: the list currently holds studies A and B. With applyToCurrent true,
			// additionalStudyIds gets A and B. With it false, studyIds gets A and B, each marked
			// unprocessed.
			if (actionEditData.isApplyToCurrent()) {
				for (String studyId : studyList.getList()) {
					action.addAdditionalStudyId(studyId);
				}
			} else {
				for (String studyId : studyList.getList()) {
					action.addStudyId(studyId, false);
				}
			}
			break;
		// MODIFY keeps existing entries unless asked: deleteQueue empties the additional list, and
		// applyToCurrent empties the study-ID list. Both flags can apply together.
		case MODIFY:
			if (actionEditData.isDeleteQueue()) {
				action.getAdditionalStudyIds().clear();
			}
			if (actionEditData.isApplyToCurrent()) {
				action.getStudyIds().clear();
			}
		}
	}

	public abstract ActionEditData createEditData(String listOwner, String listName, Session session);
	public abstract ActionEditData createEditData(ActionCommonEntity commonEntity, Session session) throws SQLException;
	/**
	 * Maps stored common fields back into edit data for the editor. It throws SQLException because
	 * the added-study count is read from the database.
	 */
	protected void setCommonActionEditPart(ActionEditData data, ActionCommonEntity commonEntity) throws SQLException {
		data.setId(commonEntity.getId());
		data.setListOwner(commonEntity.getListOwner());
		data.setListName(commonEntity.getListName());
		data.setStatus(commonEntity.getStatus());
		data.setSchedule(commonEntity.getSchedule());
		data.setScheduleHour(commonEntity.getScheduleHour());
		data.setChunkSize(commonEntity.getChunkSize());
		data.setPriors(commonEntity.getPriors());
		// An ACTIVE action is offered for modification; any other status is offered for
		// reactivation.
		data.setEditType(EntityStatus.ACTIVE.equals(commonEntity.getStatus()) ? ActionEditData.EditType.MODIFY : ActionEditData.EditType.REACTIVATE);

		// Counts the rows in the added-study table whose action id equals this entity's id.
		data.setAddStudyCount(addStudyIdMan.getEntitiesCountByField(ActionAddStudyIdEntityEnum.actionid, commonEntity.getId()));
	}
}
