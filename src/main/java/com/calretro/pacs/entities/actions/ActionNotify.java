/*
 * Defines the notify action type: it builds the edit data a client sees, saves edited data back
 * into a new or existing action, and fills in e-mail details from the user manager.
 * saveActionEditData copies the common settings and then the e-mail into the spec part before
 * saving and logging. Both createEditData paths end in fillNotifyEmails, which either lists group
 * members without a usable address or supplies a default "Name" <address> string for a single
 * owner.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.internals.action.DcNotify;
import com.calretro.pacs.common.interfaces.action.DcAction;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionNotifyEditData;
import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.AutoActionEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ServiceContainer;

import mellevex.util.Helper;

import java.sql.SQLException;
import java.util.StringJoiner;

public class ActionNotify extends BaseAction<ActionNotifyEntity> {

	public ActionNotify() {
		super(ActionType.NOTIFY);
	}

	@Override
	public ActionNotifyEntity createNewSpecPart() {
		return new ActionNotifyEntity();
	}

	@Override
	public BaseAction<ActionNotifyEntity> duplicateSettings() {
		ActionNotify ret = new ActionNotify();
		ret.setCommonPart(getCommonPart().duplicateSettings());
		ret.setSpecPart(getSpecPart().duplicateSettings());
		return ret;
	}

	@Override
	public void appendChangedSpec(AutoActionEvent event, BaseAction<?> oldAction) {
		// Spec changes are compared only when the old action also carries a notify spec part;
		// otherwise nothing is appended.
		if (oldAction.getSpecPart() instanceof ActionNotifyEntity) {
			getSpecPart().appendChanged(event, (ActionNotifyEntity)oldAction.getSpecPart());
		}
	}

	@Override
	public DcAction getDcAction() {
		return new DcNotify();
	}

	@Override
	public void saveActionEditData(ActionEditData actionEditData, BaseAction<? extends ActionSpecPart> oldAction, BaseAction<? extends ActionSpecPart> oldActionForLog, Session session) throws EPException {
		ActionNotifyEditData editData = (ActionNotifyEditData)actionEditData;
		ActionNotify action;
		if (oldAction != null) {
			// An existing action is changed in place, and oldActionForLog is passed separately as
			// the earlier state for logging.
			action = (ActionNotify)oldAction;
		} else {
			action = new ActionNotify();
		}
		fillCommon(session, action, actionEditData);
		ActionNotifyEntity specPart = action.getSpecPart();
		specPart.setEmail(editData.getEmail());
		saveAndLogAction(action, actionEditData, oldActionForLog, session);
	}

	@Override
	public ActionEditData createEditData(String userName, String listName, Session session) {
		ActionNotifyEditData action = new ActionNotifyEditData(userName, listName);
		fillNotifyEmails(action, session);
		return action;
	}

	private static void fillNotifyEmails(ActionNotifyEditData data, Session session) {
		if (data.getListOwner().startsWith("#")) {
			StringJoiner strjoin = new StringJoiner(", ");
			try {
				for (BaseUser user : ServiceContainer.getUserManager().getBaseUsersInGroup(session.getEnvelope(), data.getListOwner().substring(1), false)) {
					String email = user.getEmail1();
					if (email == null) {
						strjoin.add(user.getUserId());
						continue;
					}
					if (email.indexOf("@") == -1) {
						strjoin.add(user.getUserId());
						continue;
					}
				}
			} catch (InsufficientRightsException | SessionException e) {
				strjoin.add(Helper.throwable2String(e));
			}
			data.setUsersNoEmail(strjoin.toString());
		} else {
			if (data.getEmail() != null) {
				return;
			}
			if (data.getListOwner().startsWith("@")) {
				data.setEmail("");
			} else {
				try {
					BaseUser user = ServiceContainer.getUserManager().getBaseUser(session.getEnvelope(), data.getListOwner(), true);
					data.setEmail("\"" + user.getDisplayName() + "\" <" + user.getEmail1() + ">");
				} catch (InsufficientRightsException | NotFoundException | SessionException e) {
					Helper.EXCEPTIONLOG(e);
					data.setEmail("");
				}
			}
		}
	}

	@Override
	public ActionEditData createEditData(ActionCommonEntity commonEntity, Session session) throws SQLException {
		ActionNotifyEditData action = new ActionNotifyEditData();
		setCommonActionEditPart(action, commonEntity);
		// The stored e-mail is set before fillNotifyEmails, so for a single owner it is kept
		// instead of the default looked up from the user manager.
		ActionNotifyEntity entity = notifyMan.getEntity(commonEntity.getId());
		action.setEmail(entity.getEmail());
		fillNotifyEmails(action, session);
		return action;
	}


}
