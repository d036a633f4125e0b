/*
 * Defines the prefetch action type, whose only spec setting is the prefetchlite flag. Edit data
 * for the client is built from a stored common entity plus its prefetch row. Saved edit data is
 * copied onto a new or existing action, common settings first and then the flag, before
 * saveAndLogAction stores and logs it.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.internals.action.DcPrefetchImpl;
import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionPrefetchEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.services.usermanager.client.Session;

import java.sql.SQLException;

public class ActionPrefetch extends BaseAction<ActionPrefetchEntity> {

	public ActionPrefetch() {
		super(ActionType.PREFETCH);
	}

	@Override
	public ActionPrefetchEntity createNewSpecPart() {
		return new ActionPrefetchEntity();
	}

	@Override
	public BaseAction<ActionPrefetchEntity> duplicateSettings() {
		ActionPrefetch ret = new ActionPrefetch();
		ret.setCommonPart(getCommonPart().duplicateSettings());
		ret.setSpecPart(getSpecPart().duplicateSettings());
		return ret;
	}

	@Override
	public void appendChangedSpec(AutoActionEvent event, BaseAction<?> oldAction) {
		// Only an old action with a prefetch spec part is compared; a different spec type appends
		// no spec changes.
		if (oldAction.getSpecPart() instanceof ActionPrefetchEntity) {
			getSpecPart().appendChanged(event, (ActionPrefetchEntity)oldAction.getSpecPart());
		}
	}

	@Override
	public DcAction getDcAction() {
		return new DcPrefetchImpl();
	}

	@Override
	public void saveActionEditData(ActionEditData actionEditData, BaseAction<? extends ActionSpecPart> oldAction, BaseAction<? extends ActionSpecPart> oldActionForLog, Session session) throws EPException {
		// The cast throws ClassCastException if the edit data is not prefetch edit data.
		ActionPrefetchEditData editData = (ActionPrefetchEditData)actionEditData;
		ActionPrefetch action;
		if (oldAction != null) {
			action = (ActionPrefetch)oldAction;
		} else {
			action = new ActionPrefetch();
		}
		fillCommon(session, action, actionEditData);
		ActionPrefetchEntity specPart = action.getSpecPart();
		specPart.setPrefetchlite(editData.isPrefetchlite());
		saveAndLogAction(action, actionEditData, oldActionForLog, session);
	}

	@Override
	public ActionEditData createEditData(String userName, String listName, Session session) {
		// Unlike the stored path, no prefetch row is read, so prefetchlite is not set here.
		ActionPrefetchEditData action = new ActionPrefetchEditData(userName, listName);
		return action;
	}

	@Override
	public ActionEditData createEditData(ActionCommonEntity commonEntity, Session session) throws SQLException {
		ActionPrefetchEditData action = new ActionPrefetchEditData();
		setCommonActionEditPart(action, commonEntity);
		// The prefetch row is looked up by the common entity's id, after the common part has been
		// copied.
		ActionPrefetchEntity entity = prefetchMan.getEntityById(commonEntity.getId());
		action.setPrefetchlite(entity.isPrefetchlite());
		return action;
	}

}
