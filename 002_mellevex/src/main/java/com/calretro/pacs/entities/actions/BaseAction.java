/*
 * Defines the common base for list actions: a shared common part plus one type-specific spec part,
 * and two lists of study entries, with both lists and the spec part created on first access.
 * getActionByType builds a concrete action from its type. Subclasses implement saveActionEditData,
 * which calls fillCommon to copy the edit data and rebuild the study lists, fills their spec part,
 * and then calls saveAndLogAction. That method stores the action and sends a log event listing the
 * changed settings. createEditData works the other way, building editor data from stored records
 * through setCommonActionEditPart.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.common.interfaces.action.DcAction;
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
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

public abstract class BaseAction<T extends ActionSpecPart> {
	/**
	 * Entity managers are static, so one instance of each is shared by every action object;
	 * setCommonActionEditPart uses addStudyIdMan to count stored additional study ids.
	 */
	protected static ActionCommonEntityManager commonMan = new ActionCommonEntityManager();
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

	protected ActionCommonEntity commonPart = new ActionCommonEntity();
	protected T specPart;

	protected List<ActionStudyIdEntity> studyIds;
	protected List<ActionAddStudyIdEntity> additionalStudyIds;

	private final static String LOG_IDENTIFICATION = "BaseAction";

	/**
	 * Every action starts with its type and the id of the running server already set on its common
	 * part.
	 */
	public BaseAction(ActionType type) {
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
	 * The spec part is created the first time it is read; if createNewSpecPart returns null, as
	 * ActionTest's does, a new attempt is made on every call and null is returned.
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
	 * Both study lists are created empty on first read, so callers can add to or clear them
	 * without a null check; a setter given null brings this back.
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
	 * Each entry is stamped with the current instant; fillCommon passes processed as false for
	 * every study it adds here.
	 */
	public void addStudyId(String studyId, boolean processed) {
		ActionStudyIdEntity entry = new ActionStudyIdEntity();
		entry.setStudyId(studyId);
		entry.setAddDate(Instant.now());
		entry.setProcessed(processed);

		getStudyIds().add(entry);
	}

	public void addAdditionalStudyId(String studyId) {
		ActionAddStudyIdEntity entry = new ActionAddStudyIdEntity();
		entry.setStudyId(studyId);
		entry.setAddDate(Instant.now());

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
	 * Only ACTIVE counts as enabled; any other status, including PREPARING set by fillCommon,
	 * gives false.
	 */
	public boolean isEnabled() {
		return EntityStatus.ACTIVE.equals(getCommonPart().getStatus());
	}

	public void clearSettings() {
		commonPart.clearSettings();

		T specPart = getSpecPart();

		// The check matters for subclasses whose createNewSpecPart returns null; with no spec part
		// only the common settings are cleared.
		if (specPart != null) {
			specPart.clearSettings();
		}
	}

	public abstract BaseAction<T> duplicateSettings();

	/**
	 * Adds differences to the event for the common part first and then for the spec part, each
	 * comparing oldAction's values with this action's.
	 */
	public void appendChanged(AutoActionEvent event, BaseAction<?> oldAction) {
		getCommonPart().appendChanged(event, oldAction.getCommonPart());
		appendChangedSpec(event, oldAction);
	}

	public abstract void appendChangedSpec(AutoActionEvent event, BaseAction<?> oldAction);

	public abstract DcAction getDcAction();

	/**
	 * Types without a case here, TEST among them, reach the default branch, which logs an error;
	 * UNKNOWN gives null without a log entry.
	 */
	public static BaseAction<? extends ActionSpecPart> getActionByType(ActionType type) {
		switch (type) {
			case REHEAT:
				return new ActionReheat();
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
		}
		return null;
	}

	public abstract void saveActionEditData(ActionEditData actionEditData, BaseAction<? extends ActionSpecPart> oldAction, BaseAction<? extends ActionSpecPart> oldActionForLog,
			Session session) throws EPException;

	protected static void saveAndLogAction(BaseAction<? extends ActionSpecPart> action, ActionEditData editData, BaseAction<? extends ActionSpecPart> oldAction, Session session)
			throws EPException {
		// The action is saved before any event is built, so a failed save is logged, rethrown as
		// EPException, and sends no event.
		try {
			ActionDbToolbox.saveAction(action);
		} catch (SQLException e) {
			Helper.EXCEPTIONLOG(e);
			throw new EPException(e);
		}

		AutoActionEvent event = null;
		// CREATE and REACTIVATE produce an enable event, MODIFY an edit event; both record the
		// acting user, the session, the action's list and name, and the apply-to-current and
		// delete-queue flags.
		switch (editData.getEditType()) {
			case CREATE:
			case REACTIVATE:
				event = AutoActionEvent.createEnableEvent(LOG_IDENTIFICATION, session.getUser().getUserId(), session.getSessionId(), action.getListOwner(),
						action.getListName(), action.getActionName(), editData.isApplyToCurrent(), editData.isDeleteQueue());
				break;
			case MODIFY:
				event = AutoActionEvent.createEditEvent(LOG_IDENTIFICATION, session.getUser().getUserId(), session.getSessionId(), action.getListOwner(), action.getListName(),
						action.getActionName(), editData.isApplyToCurrent(), editData.isDeleteQueue());
				break;
		}

		// oldAction must be a separate copy holding the earlier settings; if it were the same
		// object as action, every comparison would find equal values and no change would be
		// listed.
		if (oldAction != null) {
			action.appendChanged(event, oldAction);
		}

		LogToolbox.sendEvent(event);
	}

	/**
	 * Copies the editor's common fields onto the action and, on every call including MODIFY, sets
	 * a new creation time and PREPARING status.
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
		actionCommonEntity.setProcessDroppedStudies(actionEditData.getProcessingDroppedStudies());

		switch (actionEditData.getEditType()) {
			case CREATE:
			case REACTIVATE:
				// A new or reactivated action starts from empty lists and is then filled from the
				// list's current studies, in the order the set returns them. If the current state
				// holds A and B and apply-to-current is set, the additional list becomes A, B and
				// the study list stays empty; otherwise the study list gets A, B marked
				// unprocessed.
				action.getStudyIds().clear();
				action.getAdditionalStudyIds().clear();

				LinkedHashSet<String> studyList;
				try {
					studyList = ActionDbToolbox.getCurrentState(session, action);
				} catch (SQLException e) {
					throw new EPException(e);
				}
				if (actionEditData.isApplyToCurrent()) {
					for (String studyId : studyList) {
						action.addAdditionalStudyId(studyId);
					}
				} else {
					for (String studyId : studyList) {
						action.addStudyId(studyId, false);
					}
				}
				break;
			case MODIFY:
				// On MODIFY nothing is reloaded: delete-queue empties the additional list and
				// apply-to-current empties the study list, and the two flags act independently.
				if (actionEditData.isDeleteQueue()) {
					action.getAdditionalStudyIds().clear();
				}
				if (actionEditData.isApplyToCurrent()) {
					action.getStudyIds().clear();
				}
				break;
		}
	}

	public abstract ActionEditData createEditData(String userName, String listName, Session session);

	public abstract ActionEditData createEditData(ActionCommonEntity commonEntity, Session session) throws SQLException;

	/**
	 * Fills the common editor fields from a stored entity; an ACTIVE entity opens as MODIFY and
	 * any other status as REACTIVATE.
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
		data.setProcessingDroppedStudies(commonEntity.getProcessDroppedStudies());
		data.setEditType(EntityStatus.ACTIVE.equals(commonEntity.getStatus()) ? ActionEditData.EditType.MODIFY : ActionEditData.EditType.REACTIVATE);
		data.setAddStudyCount(addStudyIdMan.getEntitiesCountByField(ActionAddStudyIdEntityEnum.actionid, commonEntity.getId()));
	}
}
