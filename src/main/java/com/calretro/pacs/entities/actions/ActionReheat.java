/*
 * Implements the REHEAT action on top of the base class, with ActionReheatEntity as its spec part.
 * saveActionEditData updates an existing action or creates a new one from editor data, fills the
 * common part and the four reheat settings, and then saves and logs it. The two createEditData
 * methods build editor data, one from defaults for a new list and one from the stored reheat
 * record that matches a common entity's id.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.internals.action.DcReheat;
import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionReheatEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.descriptors.action.ReheatDeleteMode;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.services.usermanager.client.Session;

import java.sql.SQLException;

public class ActionReheat extends BaseAction<ActionReheatEntity> {
	public ActionReheat() {
		super(ActionType.REHEAT);
	}

	@Override
	public ActionReheatEntity createNewSpecPart() {
		return new ActionReheatEntity();
	}

	/**
	 * Builds an independent action whose common and spec parts are fresh copies of this one's
	 * settings.
	 */
	public BaseAction<ActionReheatEntity> duplicateSettings() {
		ActionReheat ret = new ActionReheat();
		ret.setCommonPart(getCommonPart().duplicateSettings());
		ret.setSpecPart(getSpecPart().duplicateSettings());
		return ret;
	}

	public void appendChangedSpec(AutoActionEvent event, BaseAction<?> oldAction) {
		// If the old action's spec part is of another type, no reheat differences are appended.
		if (oldAction.getSpecPart() instanceof ActionReheatEntity) {
			getSpecPart().appendChanged(event, (ActionReheatEntity) oldAction.getSpecPart());
		}
	}

	public DcAction getDcAction() {
		return new DcReheat();
	}

	public void saveActionEditData(ActionEditData actionEditData, BaseAction<? extends ActionSpecPart> oldAction, BaseAction<? extends ActionSpecPart> oldActionForLog,
			Session session) throws EPException {
		// The cast requires the caller to pass reheat editor data; any other subclass fails here
		// with a ClassCastException.
		ActionReheatEditData editData = (ActionReheatEditData) actionEditData;

		ActionReheat action;
		// A given oldAction is changed in place, which is why logging compares against the
		// separate oldActionForLog.
		if (oldAction != null) {
			action = (ActionReheat) oldAction;
		} else {
			action = new ActionReheat();
		}

		fillCommon(session, action, actionEditData);

		ActionReheatEntity specPart = action.getSpecPart();
		specPart.setPreserveCache(editData.isPreserveCache());
		specPart.setRelPri(editData.getRelPri());
		specPart.setReheatDeleteMode(editData.getReheatDeleteMode());
		specPart.setColdOnly(editData.isColdOnly());

		saveAndLogAction(action, actionEditData, oldActionForLog, session);
	}

	public ActionEditData createEditData(String userName, String listName, Session session) {
		ActionReheatEditData action = new ActionReheatEditData(userName, listName);

		// set spec
		action.setPreserveCache(false);
		// Defaults for a new reheat action: cache not preserved, relative priority 0, delete mode
		// NONE, cold-only off.
		action.setRelPri(0);
		action.setReheatDeleteMode(ReheatDeleteMode.NONE);
		action.setColdOnly(false);

		return action;
	}

	public ActionEditData createEditData(ActionCommonEntity commonEntity, Session session) throws SQLException {
		ActionReheatEditData action = new ActionReheatEditData();
		setCommonActionEditPart(action, commonEntity);

		// set spec
		ActionReheatEntity entity = reheatMan.getEntity(commonEntity.getId());
		action.setPreserveCache(entity.isPreserveCache());
		action.setRelPri(entity.getRelPri());
		action.setReheatDeleteMode(entity.getReheatDeleteMode());
		action.setColdOnly(entity.isColdOnly());

		return action;
	}
}
