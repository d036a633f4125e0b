/*
 * Defines the report-printing action type, whose spec part holds an image flag and a printers
 * string. Both createEditData paths attach the prioritized printer list from DcPrintRep so the
 * client can pick printers. The stored path also copies the saved settings from the row found by
 * the common entity's id. saveActionEditData writes the common settings, then the two spec values,
 * onto a new or existing action before saveAndLogAction.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.internals.action.DcPrintRep;
import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionPrintRepEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.services.usermanager.client.Session;

import java.sql.SQLException;

public class ActionPrintRep extends BaseAction<ActionPrintRepEntity> {

	public ActionPrintRep() {
		super(ActionType.PRINT_REP);
	}

	@Override
	public ActionPrintRepEntity createNewSpecPart() {
		return new ActionPrintRepEntity();
	}

	@Override
	public BaseAction<ActionPrintRepEntity> duplicateSettings() {
		ActionPrintRep ret = new ActionPrintRep();
		ret.setCommonPart(getCommonPart().duplicateSettings());
		ret.setSpecPart(getSpecPart().duplicateSettings());
		return ret;
	}

	@Override
	public void appendChangedSpec(AutoActionEvent event, BaseAction<?> oldAction) {
		// A spec part of another type yields no spec change entries.
		if (oldAction.getSpecPart() instanceof ActionPrintRepEntity) {
			getSpecPart().appendChanged(event, (ActionPrintRepEntity)oldAction.getSpecPart());
		}
	}

	@Override
	public DcAction getDcAction() {
		return new DcPrintRep();
	}

	@Override
	public void saveActionEditData(ActionEditData actionEditData, BaseAction<? extends ActionSpecPart> oldAction, BaseAction<? extends ActionSpecPart> oldActionForLog, Session session) throws EPException {
		ActionPrintRepEditData editData = (ActionPrintRepEditData)actionEditData;
		ActionPrintRep action;
		if (oldAction != null) {
			// A given old action is updated in place rather than copied; oldActionForLog is what
			// is passed as the earlier state for logging.
			action = (ActionPrintRep)oldAction;
		} else {
			action = new ActionPrintRep();
		}
		fillCommon(session, action, actionEditData);
		ActionPrintRepEntity specPart = action.getSpecPart();
		specPart.setPrintImages(editData.isPrintImages());
		specPart.setPrinters(editData.getPrinters());
		saveAndLogAction(action, actionEditData, oldActionForLog, session);
	}

	@Override
	public ActionEditData createEditData(String userName, String listName, Session session) {
		ActionPrintRepEditData action = new ActionPrintRepEditData(userName, listName);
		// The printer list is fetched anew each time edit data is built, in both creation paths.
		action.setPossiblePrinters(DcPrintRep.getPrintersPrioritized());
		return action;
	}

	@Override
	public ActionEditData createEditData(ActionCommonEntity commonEntity, Session session) throws SQLException {
		ActionPrintRepEditData action = new ActionPrintRepEditData();
		setCommonActionEditPart(action, commonEntity);
		// The stored row is read after the common part is set, and its printers and image flag are
		// copied unchanged.
		ActionPrintRepEntity entity = printRepMan.getEntityById(commonEntity.getId());
		action.setPrinters(entity.getPrinters());
		action.setPrintImages(entity.isPrintImages());
		action.setPossiblePrinters(DcPrintRep.getPrintersPrioritized());
		return action;
	}

}
