/*
 * Decides which worklist toolbar buttons a session gets and turns them into list columns.
 * getAvailableActions checks each right in turn and adds a descriptor per granted action,
 * consulting the user manager, the forward targets, the external application config, the browser,
 * a licence and the device config on the way. getColIdList reuses that list, dropping batch and
 * hidden buttons, to build one ColIdElem per remaining action under the "wl" VR. Two private
 * helpers read the external application config for the three custom workstation slots.
 */
package com.calretro.pacs.common.actions;

import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ColIdElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction.ActionType;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar.ActionDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar.ButtonMode;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingExternalApplicationData;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeSharedWLWC;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.ExternalApplicationConfig;

import mellevex.dotcom.DotcomConfig;
import mellevex.filters.IMFilter;
import mellevex.http.tabs.TabBean;
import mellevex.jsputil.MelviLorToolbox;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class WorklistActionProvider extends ActionProvider {
	private static final String WORKLIST_BUTTON_COLID_VR = "wl";
	private static final String WORKLIST_BUTTON_TABLE = "TABLENAME_WORKLIST_BUTTONS";
	
	@Override
	public String getVR() {
		return WORKLIST_BUTTON_COLID_VR;
	}//getVr
	
	@Override
	public String getVirtualTableInternalName() {
		return WORKLIST_BUTTON_TABLE;
	}//getVirtualTableInternalName

	@Override
	public List<ActionDescriptor> getAvailableActions(Session session, HttpServletRequest request) {
		List<ActionDescriptor> actions = new ArrayList<ActionDescriptor>();
		UserManagerFacade umf;
		try {
			// Looks up the "InitiateRadar" right by name through the user manager. A
			// NotFoundException is swallowed and a SessionException only printed; either way the
			// radar button is skipped and the rest of the list is still built.
			umf = (UserManagerFacade)Connector.getInstance().get((Caller) UserManagerFacade.Caller);
			if (session.getRights().hasRight(umf.findRight(session.getEnvelope(), "InitiateRadar"))) {	
				actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.INITIATE_RADAR), ButtonMode.SINGLE, "WLIR"));
			} //if
		} 
		catch (NotFoundException e1) {} 
		catch (SessionException e) {e.printStackTrace();}
		
		
		if(session.getRights().hasRight(PacsRight.Delete)) {
			actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_DELETE), ButtonMode.ALWAYS, "WLDL"));
		}//if
		if(session.getRights().hasRight(PacsRight.ForwardExport) || session.getRights().hasRight(PacsRight.Copy)) {
			String user = session.getUser().getUserId();
			// A null user id or "@system" gets the forward button without a target lookup; any
			// other user needs at least one forward target.
			if (user == null || "@system".equals(user) || !MelviLorToolbox.getForwardTargets(user).isEmpty()) {
				actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_FORWARD), ButtonMode.ALWAYS, "WLFW"));
			}
		}//if
		if (session.getRights().hasRight(PacsRight.Edit)) {
			actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_EDIT), ButtonMode.ALWAYS, "WLED"));
			// Merge is BATCH, so getColIdList leaves it out of the columns even though it is still
			// an available action.
			actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_MERGE), ButtonMode.BATCH, "WLME"));
			actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_SPLIT), ButtonMode.SINGLE, "WLSP"));
		}//if
		if (session.getRights().hasRight(PacsRight.Open)) {
			actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_WEBVIEWER_OPEN), ButtonMode.ALWAYS, "WLWV"));
			actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_WORKSTATION_OPEN), ButtonMode.ALWAYS, "WLWO"));
			actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_WORKSTATION_GROUP_OPEN), ButtonMode.ALWAYS, "WLGO"));
			
			// A custom slot appears only when its configured application type is not NONE; its
			// mode comes from getButtonMode.
			if(isWorstationPresent("WLC1")) {
				actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_WORKSTATION_OPEN_CUSTOM1), getButtonMode("WLC1"), "WLC1"));
			}
			
			if(isWorstationPresent("WLC2")) {
				actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_WORKSTATION_OPEN_CUSTOM2), getButtonMode("WLC2"), "WLC2"));
			}
			
			if(isWorstationPresent("WLC3")) {
				actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_WORKSTATION_OPEN_CUSTOM3), getButtonMode("WLC3"), "WLC3"));
			}
		}//if
		
		if (session.getRights().hasRight(PacsRight.Scan)) {
			// Document scanning also needs a Windows browser and licence 64; upload needs only the
			// Scan right.
			if (new RequestInfo(request).getBrowserInfo().isWindows() && TabBean.hasLicense(64)) {
				actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_SCAN_DOCUMENT), ButtonMode.SINGLE, "WLSC"));
			}
			actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_UPLOAD_ATTACHMENT), ButtonMode.SINGLE, "WLUP"));
		}//if
		if(session.getRights().hasRight(PacsRight.Report)) {
			actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.APPROVE), ButtonMode.ALWAYS, "WLAP"));
		}//if
		
		// Details, like lock status below, is added for every session regardless of rights.
		actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.STUDY_DETAILS), ButtonMode.SINGLE, "WLDE"));
		

		boolean isTopMostCWL = false;
		try {
			// Top-most means this device is DB-only and has no parent. Any Throwable while reading
			// the config leaves the flag false, which hides the move-between-hubs button.
			isTopMostCWL = DotcomConfig.selfDevice().isDbOnly() && DotcomConfig.selfParent() == null;
		} catch (Throwable t) {}
		if (isTopMostCWL && session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support)) {
			actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.MOVE_BETWEEN_HUBS), ButtonMode.ALWAYS, "WLMH"));
		}
		
		actions.add(new ToolBar.ActionDescriptor(ListActionFactory.get(ActionType.LOCK_STATUS), ButtonMode.SINGLE, "WLBL"));

		return actions;
	}
	
	@Override
	public List<String> prependActions(ListType listType, List<String> fields) {
		
		// Returns the given list itself, unchanged; no worklist ids are prepended.
		return fields;
		
	}

	@Override
	public List<ColIdElem> getColIdList(Session session, HttpServletRequest request) {
		List<ColIdElem> result = new ArrayList<ColIdElem>();
		// Calls getAvailableActions again, so the columns follow the same rights, config and
		// browser checks as the toolbar.
		for (ActionDescriptor action : getAvailableActions(session, request)) {
			if (action.getMode() == ButtonMode.BATCH || action.getMode() == ButtonMode.HIDDEN) continue;
			EPTypeShared shared = new EPTypeShared();
			if("WLC1".equals(action.getColId()) || 
					"WLC2".equals(action.getColId()) || 
						"WLC3".equals(action.getColId())) {
				// Each custom slot column gets a shared object holding the open-in settings of all
				// three slots, not only its own.
				shared =  new EPTypeSharedWLWC (
						ExternalApplicationConfig.applicationOpenIn("WLC1"),
						ExternalApplicationConfig.applicationOpenIn("WLC2"),
						ExternalApplicationConfig.applicationOpenIn("WLC3"));
			}	
			// Every column uses this provider's VR, a false flag and the default search mode
			// IMFilter reports for the id.
			result.add(new ColIdElem(action.getColId(), action.getDisplayMessage(), getVR(), false, shared, IMFilter.getDefaultSearchMode(action.getColId())));
		}//for
		return result;
	}
	
	private static boolean isWorstationPresent(String colId) {
		// Compares the slot's configured application type with the config value of NONE; any other
		// value counts as present.
		if(ExternalApplicationConfig.getApplicationTypeByColId(colId).equals(SettingExternalApplicationData.ExternalApplications.NONE.getConfigValue())) {
			return false;
		}
		return true;
	}
	
	private static ButtonMode getButtonMode(String colId) {
		// Boolean.valueOf turns the multiple-studies setting into a boolean; true gives ALWAYS,
		// anything else SINGLE.
		if(Boolean.valueOf(ExternalApplicationConfig.isMultipleStudiesEnabled(colId))) {
			return ButtonMode.ALWAYS;
		}
		return ButtonMode.SINGLE;
	}
}
