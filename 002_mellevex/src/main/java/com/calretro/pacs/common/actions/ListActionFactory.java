/*
 * Builds ListAction objects and, just before building each one, sets the hover text of its action
 * type. The text comes from a localized message key or, for the three custom workstation types,
 * from ExternalApplicationConfig. The three public get overloads all pass into the private
 * two-argument get, which calls localize and then the ListAction constructor, so every returned
 * action has had its type's hover text refreshed. ActionType is switched on as an enum, so the
 * text is stored on the shared enum constant, and each call overwrites it for every holder of that
 * constant.
 */
package com.calretro.pacs.common.actions;

import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction.ActionType;
import com.calretro.pacs.toolbox.ExternalApplicationConfig;

import mellevex.util.LocalizedMessage;

/** A factory for creating ListActions  
 */
public class ListActionFactory {
		
	/**
	 * Produces an action with no colid and type UNDEFINED. UNDEFINED has no case of its own in
	 * localize, so its hover text comes from the default GENERIC_NOT_DEFINED key.
	 */
	public static ListAction get() {
		return get(null, ActionType.UNDEFINED);
	}
	
	/** 
	 * @param 	colid 	The colid of the object this action is associated with
	 * @return	A list action
	 */	
	public static ListAction get(String colid) {
		// The type is looked up from the colid itself via ListAction.getActionType, and the same
		// colid is kept on the action. If that lookup yields null, the switch in localize throws
		// NullPointerException before any action is built.
		return get(colid, ListAction.getActionType(colid));
	}
	
	/** 
	 * @param	actionType 	The action image type
	 * @return	A list action
	 */	
	public static ListAction get(ActionType actionType) {
		// Used when only the action image type matters: the resulting action carries a null colid.
		return get(null, actionType);
	}
	
	/**
     * @param   colid     The colid that this action is associated with
     * @param   actionType     The action image type
     * @return A List Action
     */
	private static ListAction get(String colid, ActionType actionType) {
		// Runs before the constructor so the type's hover text is current when the action is
		// created. The text reflects whatever LocalizedMessage or ExternalApplicationConfig
		// returns at this call, not at class load.
		localize(actionType);
		// The colid may be null here; the constructor receives it unchanged along with the type.
		return new ListAction(colid,actionType);
	}
	
	/** 
	 * Set the tooltip hover text for each image
	 * @param actionType The action image type
	 */
	private static void localize(ActionType actionType) {
		// Each case maps one constant to one text source and ends with break. A constant with no
		// case, including UNDEFINED, lands on default. Keys do not always mirror the constant
		// name: STUDY_PREPARE reads a TABLEROW reheat key, USER_LOCK an unlock key, LOGIN_STATE a
		// login key and SCHEDULE a reschedule key. When adding or renaming a constant, check the
		// key text rather than copying the neighbouring pattern.
		switch(actionType) {
			case PROFILE_COPY:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_VIEWERPROFILE"));			
				break;
			case INITIATE_RADAR:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_RADAR"));			
				break;
			case DELETE:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_DELETE"));			
				break;
			case RENAME:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_RENAME"));			
				break;
			case OVERRIDE:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_OVERRIDE"));			
				break;
			case EDIT:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_EDIT"));			
				break;
			case COPY:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_COPY"));			
				break;				
			case STUDY_EDIT:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_STUDY_EDIT"));			
				break;				
			case STUDY_WORKSTATION_OPEN:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_STUDY_WORKSTATION_OPEN"));			
				break;				
			case STUDY_WEBVIEWER_OPEN:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_STUDY_WEBVIEWER_OPEN"));			
				break;				
			case STUDY_WORKSTATION_OPEN_CUSTOM1:
				// The three custom workstation types take their text from
				// ExternalApplicationConfig.applicationOpenIn, each with its own fixed identifier,
				// rather than from a message key, so their tooltip follows that configuration.
				actionType.setHoverText(ExternalApplicationConfig.applicationOpenIn("WLWC1"));
			break; 	
			case STUDY_WORKSTATION_OPEN_CUSTOM2:
				actionType.setHoverText(ExternalApplicationConfig.applicationOpenIn("WLWC2"));
			break; 	
			case STUDY_WORKSTATION_OPEN_CUSTOM3:
				actionType.setHoverText(ExternalApplicationConfig.applicationOpenIn("WLWC3"));
			break;							
			case STUDY_WEBVIEWER_DIAG_OPEN:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_STUDY_WEBVIEWER_DIAG_OPEN"));			
				break;				
			case STUDY_WEBVIEWER_DIAG_PRIORS_OPEN:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_STUDY_WEBVIEWER_DIAG_WITHPRIORS_OPEN"));			
				break;				
			case STUDY_PREPARE:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_TABLEROW_REHEAT_STUDY"));			
				break;				
			case STUDY_FORWARD:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_STUDY_FORWARD"));			
				break;				
			case STUDY_DELETE:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_STUDY_DELETE"));			
				break;				
			case STUDY_SPLIT:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_STUDY_SPLIT"));			
				break;				
			case STUDY_MERGE:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_STUDY_MERGE"));			
				break;				
			case STUDY_SCAN_DOCUMENT:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_STUDY_SCAN_DOCUMENT"));			
				break;	
			case STUDY_UPLOAD_ATTACHMENT:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_STUDY_UPLOAD_ATTACHMENT"));			
				break;			
			case STUDY_DETAILS:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_STUDY_DETAILS"));			
				break;				
			case APPROVE:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_BATCH_APPROVE"));			
				break;				
			case MOVE_BETWEEN_HUBS:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_MOVE_BETWEEN_HUBS"));			
				break;				
			case LOCK_STATUS:	
			// The indentation differs here, but the break still ends the case; there is no
			// fall-through into MULTIPLEMOUNT_STATUS.
			actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_LOCK_STATUS"));
			break;
			case MULTIPLEMOUNT_STATUS:
			actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_MULTIPLE_MOUNT"));
			break;	
			case FORWARD:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_FORWARD"));			
				break;				
			case OPEN_WEBVIEWER:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_OPEN_WEBVIEWER"));			
				break;				
			case OPEN_WORKSTATION:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_OPEN_WORKSTATION"));			
				break;				
            case STUDY_WORKSTATION_GROUP_OPEN:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_GROUP_OPEN_WORKSTATION"));			
                break;              				
			case COMPOUND:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_COMPOUND"));			
				break;				
			case VIEW_LIST:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_VIEW_LIST"));			
				break;				
			case CONF_NOTIFY:
				// The CONF_ cases read OPER_SENTENCE keys instead of the EPSERV_LISTACTION keys
				// used above.
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("OPER_SENTENCE_CONFIGURE_NOTIFY"));			
				break;				
			case CONF_PURGE:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("OPER_SENTENCE_CONFIGURE_PURGE"));
				break;				
			case CONF_PRINTREP:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("OPER_SENTENCE_CONFIGURE_PRINT_REPORT"));
				break;				
			case CONF_FORWARD: 
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("OPER_SENTENCE_CONFIGURE_FORWARD"));
				break;				
			case CONF_RETRIEVE: 
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("OPER_SENTENCE_CONFIGURE_RETRIEVE"));
				break;				
			case CONF_REHEAT: 
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("OPER_SENTENCE_CONFIGURE_REHEAT"));
				break;				
			case CONF_COMPRESSDATA: 
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("OPER_SENTENCE_CONFIGURE_POST_COMPRESS"));
				break;				
			case CONF_COPY: 
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("OPER_SENTENCE_CONFIGURE_COPY"));
				break;				
			case CONF_EDIT: 
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("OPER_SENTENCE_CONFIGURE_EDIT"));
				break;				
			case CONF_PREFETCH: 
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("OPER_SENTENCE_CONFIGURE_PREFETCH"));
				break;					
			case CONF_STOPSENDINGUPDATE: 
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("OPER_SENTENCE_CONFIGURE_STOP_SENDING_UPDATES"));
				break;					
			case MERGE:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_MERGE"));			
				break;				
			case CREATE_ORDER:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_CREATE_ORDER"));			
				break;				
			case GROUP:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_GROUP"));			
				break;				
			case UNGROUP:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_UNGROUP"));			
				break;				
			case SHOW_ORDER:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_SHOW_ORDER"));			
				break;				
			case OPEN_FOLDER:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_OPEN_FOLDER"));			
				break;				
			case LOGIN_STATE:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_USER_LOGIN"));			
				break;				
			case USER_LOCK:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_USER_UNLOCK"));			
				break;				
			case USER_EDIT:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_USER_EDIT"));			
				break;				
			case USER_DELETE:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_USER_DELETE"));			
				break;				
			case GET:
				// From here on the keys come from the generic, task and media message families
				// rather than the list-action family.
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("GENERIC_GET"));			
				break;
			case MOVE:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("BUTTON_MOVE"));			
				break;
			case IMPORT:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("GENERIC_IMPORT"));						
				break;
			case MEMBER_EDIT:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_GROUP_MEMBER_EDIT"));			
				break;
			case SUSPEND:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("GENERIC_SUSPEND"));			
				break;
			case SCHEDULE:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("GENERIC_RESCHEDULE"));			
				break;
			case CHANGERELPRI:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("TASKS_CHANGE_REL_PRI"));			
				break;
			case MEDIA_DOWNLOAD:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("MCS_BUTTON_DOWNLOAD"));			
				break;
			case MEDIA_DELETE:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("MCS_BUTTON_DELETE"));
				break;
			case MEDIA_LOG:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("MCS_BUTTON_VIEW_LOG"));
				break;
			case NUKEDSTUDIES_DELETE:
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("NUKEDSTUDIES_DELETE_BUTTON_HINT"));
				break;
			default:
				// Fallback for every constant without a case, so a newly added ActionType shows
				// the not-defined text until a case is written for it here.
				actionType.setHoverText(LocalizedMessage.getSimpleMessage("GENERIC_NOT_DEFINED"));			
				break;
		}
	}
}
