/*
 * Builds the toolbar actions offered on the user accounts list from the session's rights, and
 * supplies the column ids that must lead that list's fields. getAvailableActions adds one
 * descriptor per permitted action, each tagged with a four-letter column id. prependActions
 * inserts those same ids at the front of a field list when they are absent. The "ua" value and the
 * table name returned by the two getters identify this provider to its ActionProvider base.
 */
package com.calretro.pacs.common.actions;

import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction.ActionType;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar.ActionDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar.ButtonMode;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar.SpecBehav;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class UserAccountsActionProvider extends ActionProvider {

	private static final String UAC_BUTTON_COLID_VR = "ua";
	private static final String UAC_BUTTON_TABLE = "TABLENAME_USERACCOUNTS_BUTTONS";

	@Override
	public String getVR() {
		return UAC_BUTTON_COLID_VR;
	}

	@Override
	public String getVirtualTableInternalName() {
		return UAC_BUTTON_TABLE;
	}

	@Override
	public List<ActionDescriptor> getAvailableActions(Session session,
			HttpServletRequest request) {
		List<ActionDescriptor> actions = new ArrayList<ActionDescriptor>();

		// Admin or Support gates every button here except plain copy, which also admits
		// SupportRightForSupportUser.
		if(session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
			actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.PROFILE_COPY), ButtonMode.SINGLE, "UAPC"));
		}//if
		if (session.getRights().hasRight(PacsRight.Admin) || session.getRights().hasRight(PacsRight.Support)) {
			actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.USER_DELETE), ButtonMode.ALWAYS, "UADL"));
		}//if
		if(session.getRights().hasRight(PacsRight.Admin) || session.getRights().hasRight(PacsRight.Support)) {
			actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.USER_EDIT), ButtonMode.ALWAYS, "UAED"));
		}//if
		if (session.getRights().hasRight(PacsRight.Admin) || session.getRights().hasRight(PacsRight.Support) ||
				session.getRights().hasRight(PacsRight.SupportRightForSupportUser)) {
			actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.COPY), ButtonMode.SINGLE, "UACP"));
		}//if
		
	
		
		if(session.getRights().hasRight(PacsRight.Admin) || session.getRights().hasRight(PacsRight.Support)) {
			actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.LOGIN_STATE), ButtonMode.SINGLE, "LOGN"));
			// Unlike the other buttons, the lock button also carries SpecBehav.NO_DIFF_VALUE and
			// the ULCK column id.
			actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.USER_LOCK), ButtonMode.ALWAYS, "ULCB", SpecBehav.NO_DIFF_VALUE, ColidEnum.ULCK.toString()));
		}
		
		
		return actions;
	}

	@Override
	public List<String> prependActions(ListType listType, List<String> fields) {
		// Works on a copy, so the caller's list is left as it was. Ids are added without checking
		// rights or listType, so every id appears even when its button was not granted.
		ArrayList<String> newFields = new ArrayList<String> (fields);
		if( !newFields.contains("LOGN")) {
			// Each insert goes to index 0, so later inserts end up first: from ["NAME"] the result
			// is ULCB, UAPC, UACP, UAED, UADL, LOGN, NAME. An id already present keeps its
			// position and is not duplicated.
			newFields.add(0, "LOGN");
		}//if
		
		if( !newFields.contains("UADL")) {
			newFields.add(0, "UADL");
		}//if
		if(!newFields.contains("UAED")) {
			newFields.add(0, "UAED");
		}//if
		
		
		if(!newFields.contains("UACP")) {
			newFields.add(0, "UACP");
		}//if
		if(!newFields.contains("UAPC")) {
			newFields.add(0, "UAPC");
		}//if
		if(!newFields.contains("ULCB")) {
			newFields.add(0, "ULCB");
		}
		
		return newFields;
	}

	
}
