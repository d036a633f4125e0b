/*
 * Links the copy action type to its ActionCopyEntity settings and to the edit data shown to users.
 * saveActionEditData fills the common part first, then the coercion and target folder, into either
 * the passed-in action or a new one, and hands the result to saveAndLogAction. The two
 * createEditData methods build edit data for a new action or for a stored one read through
 * copyMan. Both end in fillCopyData, which adds the device tags and the list owner's folders.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.internals.action.DcCopy;
import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionCopyEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.services.settings.service.toolbox.DevicesToolbox;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.jsputil.FolderToolbox;

import java.sql.SQLException;
import java.util.List;

public class ActionCopy extends BaseAction<ActionCopyEntity> {

	public ActionCopy() {
		super(ActionType.COPY);
	}

	@Override
	public ActionCopyEntity createNewSpecPart() {
		return new ActionCopyEntity();
	}

	@Override
	public BaseAction<ActionCopyEntity> duplicateSettings() {
		ActionCopy ret = new ActionCopy();
		// The spec part comes back as a fresh ActionCopyEntity that has no actionId.
		ret.setCommonPart(getCommonPart().duplicateSettings());
		ret.setSpecPart(getSpecPart().duplicateSettings());
		return ret;
	}

	@Override
	public void appendChangedSpec(AutoActionEvent event,
			BaseAction<?> oldAction) {
		// Skips logging when the old action's spec part is of another type, because appendChanged
		// needs an ActionCopyEntity.
		if (oldAction.getSpecPart() instanceof ActionCopyEntity) {
			getSpecPart().appendChanged(event, (ActionCopyEntity)oldAction.getSpecPart());
		}
	}

	@Override
	public DcAction getDcAction() {
		return new DcCopy();
	}

	@Override
	public void saveActionEditData(ActionEditData actionEditData, BaseAction<? extends ActionSpecPart> oldAction,
			BaseAction<? extends ActionSpecPart> oldActionForLog, Session session)
			throws EPException {
		ActionCopyEditData editData = (ActionCopyEditData)actionEditData;
		ActionCopy action;
		// An existing action is updated in place. A non-null oldAction must be an ActionCopy, or
		// the cast throws ClassCastException.
		if (oldAction != null) {
    		action = (ActionCopy)oldAction;
    	} else {
    		action = new ActionCopy();
    	}
    	fillCommon(session, action, actionEditData);
    	ActionCopyEntity specPart = action.getSpecPart();
    	specPart.setCoercion(editData.getCoercion());
    	specPart.setTargetFolder(editData.getTargetFolder());
    	saveAndLogAction(action, actionEditData, oldActionForLog, session);
	}

	@Override
	public ActionEditData createEditData(String userName,
			String listName, Session session) {
		ActionCopyEditData action = new ActionCopyEditData(userName, listName);
		fillCopyData(action);
		return action; 
	}

	private void fillCopyData(ActionCopyEditData action) {
		action.setDcrTags(DevicesToolbox.getDcrTags());		
    	//folders
    	List<String> folders = FolderToolbox.getFolders(action.getListOwner());
    	// Null folder names are skipped, so only non-null entries are added to the user folder
    	// list.
    	for (int i = 0; i < folders.size(); i++) {
    		String folder = folders.get(i);
    		if (folder != null) {
    			action.getUserFolders().add(folder);
    		}
    	}
	}

	@Override
	public ActionEditData createEditData(ActionCommonEntity commonEntity,
			Session session) throws SQLException {
		ActionCopyEditData action = new ActionCopyEditData();
		setCommonActionEditPart(action, commonEntity);
		// The copy settings are looked up by the common entity's id, which is also the spec row's
		// action id.
		ActionCopyEntity entity =  copyMan.getEntityById(commonEntity.getId());
		action.setTargetFolder(entity.getTargetFolder());
		action.setShortcut(entity.isShortcut());
		action.setCoercion(entity.getCoercion());
		fillCopyData(action);
		return action;
	}
	
	

}
