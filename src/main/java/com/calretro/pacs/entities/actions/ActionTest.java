/*
 * Implements the TEST action type, whose only real behavior is its list fields and its test
 * handler. The three-argument constructor sets the owner, list name, an immediate schedule and a
 * chunk size. It has no spec part, and the methods for duplicating, saving and building editor
 * data do nothing or return null.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.internals.action.DcTest;
import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.services.usermanager.client.Session;

import java.sql.SQLException;

public class ActionTest extends BaseAction<ActionSpecPart> {

	public ActionTest() {
		super(ActionType.TEST);
	}

	public ActionTest(String userId, String listName, Integer chunk) {
		super(ActionType.TEST);
		this.getCommonPart().setListOwner(userId);
		this.getCommonPart().setListName(listName);
		this.getCommonPart().setSchedule("immediately");
		this.getCommonPart().setChunkSize(chunk);

	}

	/**
	 * Returning null means getSpecPart always gives null for this type, and clearSettings clears
	 * only the common part.
	 */
	@Override
	public ActionSpecPart createNewSpecPart() {
		return null;
	}

	@Override
	public BaseAction<ActionSpecPart> duplicateSettings() {
		return null;
	}

	@Override
	public void appendChangedSpec(AutoActionEvent event, BaseAction<?> oldAction) {
	}

	/**
	 * The only override here that gives a usable object.
	 */
	@Override
	public DcAction getDcAction() {
		return new DcTest();
	}

	@Override
	public void saveActionEditData(ActionEditData actionEditData, BaseAction<? extends ActionSpecPart> oldAction, BaseAction<? extends ActionSpecPart> oldActionForLog,
			Session session) throws EPException {
	}

	@Override
	public ActionEditData createEditData(String userName, String listName, Session session) {
		return null;
	}

	@Override
	public ActionEditData createEditData(ActionCommonEntity commonEntity, Session session) throws SQLException {
		return null;
	}
}
