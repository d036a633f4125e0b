/*
 * Builds ListAction objects while making sure their action type carries a hover text taken from
 * the localized Messages bundle. Every public overload funnels into the private get(String,
 * ActionType), which first localizes the type and then constructs the action, so the column ID is
 * optional but the type is always resolved before construction. The hover text is written onto the
 * ActionType enum constant itself, not onto the new ListAction, so it is state shared by every
 * action of that type and is overwritten on each factory call.
 */
package com.calretro.pacs.evo.client.list;

import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction.ActionType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;

/**
 * Factory class to instantiate list actions with their hovertext
 * set from localization
 */
public class ListActionFactory
{
	/** Construct list action without column ID and with undefined action type
	 * 
	 * @return created object
	 */
	public static ListAction get()
	{
		// With a null column ID and UNDEFINED, which has no case of its own in localize, the
		// action's type ends up with the generic "not defined" hover text.
		return get (null, ActionType.UNDEFINED);
	}

	/** Construct list action and lookup action type
	 * from the column ID
	 * 
	 * @param colid Column ID
	 * @return created object
	 */
	public static ListAction get(String colid)
	{
		// The type is derived from the column ID by ListAction.getActionType before localizing,
		// and the same colid is kept on the created action, so the action and its hover text stay
		// consistent with that column.
		return get (colid, ListAction.getActionType(colid));
	}
	
	/** Construct list action without column ID for the given action type
	 * 
	 * @param type Action type
	 * @return created object
	 */
	public static ListAction get(ActionType type)
	{
		// A null type is not guarded here: the switch in localize dereferences it and throws a
		// NullPointerException before any ListAction is built.
		return get (null, type);
	}

	
	/**
	 * Create new list action
	 * @param colid Member column ID.  May be null
	 * @param type Action type
	 * @return created object
	 */
	private static ListAction get(String colid, ActionType type)
	{
		// Localizing comes before construction so the type already holds its hover text when the
		// action is created; because the text sits on the shared enum constant, every call
		// rewrites it even when it was set before.
		localize (type);
		// The colid may still be null here for the no-column overloads, and the constructor
		// receives it unchanged.
		return new ListAction (colid, type);
	}

	
	
	/**
	 * Maps each action type to its message and stores it with setHoverText; no value is returned,
	 * the effect is only the mutation of the enum constant.
	 */
	private static void localize (ActionType type)
	{
		// Switching on an enum value means a null type fails here with a NullPointerException, and
		// each case ends in break so exactly one hover text is set per call.
		switch (type)
		{	
			// The cases are grouped loosely by area: general row actions, study actions,
			// configuration actions, user accounts, tasks, media labels and nuked studies.
			case INITIATE_RADAR:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_RADAR());
				break;
			
			case DELETE:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_DELETE());
				break;
			case RENAME:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_RENAME());
				break;
			case OVERRIDE:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_OVERRIDE());
				break;
			case EDIT:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_EDIT());
				break;
			case COPY:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_COPY());
				break;

			case STUDY_EDIT:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_STUDY_EDIT());
				break;
			case STUDY_WORKSTATION_OPEN:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_STUDY_WORKSTATION_OPEN());
				break;
			case STUDY_WEBVIEWER_OPEN:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_STUDY_WEBVIEWER_OPEN());
				break;
			case STUDY_WEBVIEWER_DIAG_OPEN:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_STUDY_WEBVIEWER_DIAG_OPEN());
				break;
			case STUDY_WEBVIEWER_DIAG_PRIORS_OPEN:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_STUDY_WEBVIEWER_DIAG_WITHPRIORS_OPEN());
				break;
			case STUDY_PREPARE:
				type.setHoverText("TODO LOCALIZE: prepare study cache");
				break;
			case STUDY_FORWARD:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_STUDY_FORWARD());
				break;
			case STUDY_DELETE:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_STUDY_DELETE());
				break;
			case STUDY_SPLIT:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_STUDY_SPLIT());
				break;
			case STUDY_MERGE:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_STUDY_MERGE());
				break;
			case STUDY_SCAN_DOCUMENT:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_STUDY_SCAN_DOCUMENT());
				break;
			case STUDY_UPLOAD_ATTACHMENT:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_STUDY_UPLOAD_ATTACHMENT());
				break;
			case STUDY_DETAILS:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_STUDY_DETAILS());
				break;
				
			case APPROVE:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_BATCH_APPROVE());
				break;
			case MOVE_BETWEEN_HUBS:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_MOVE_BETWEEN_HUBS());
				break;
			case LOCK_STATUS:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_LOCK_STATUS());
				break;
			case MULTIPLEMOUNT_STATUS:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_MULTIPLE_MOUNT());
				break;
			case FORWARD:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_FORWARD());
				break;				
			case OPEN_WEBVIEWER:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_OPEN_WEBVIEWER());
				break;
			case OPEN_WORKSTATION:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_OPEN_WORKSTATION());
				break;				
			case STUDY_WORKSTATION_GROUP_OPEN:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_GROUP_OPEN_WORKSTATION());
				break;
			case COMPOUND:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_COMPOUND());
				break;
			case VIEW_LIST:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_VIEW_LIST());
				break;				
			case CONF_NOTIFY:
				// Configuration actions take their text from the OPER_SENTENCE_CONFIGURE messages
				// instead of the EPSERV_LISTACTION family, except CONF_PREFETCH below.
				type.setHoverText(Messages.INSTANCE.OPER_SENTENCE_CONFIGURE_NOTIFY());
				break;
			case CONF_PURGE:
				type.setHoverText(Messages.INSTANCE.OPER_SENTENCE_CONFIGURE_PURGE());
				break;
			case CONF_PRINTREP:
				type.setHoverText(Messages.INSTANCE.OPER_SENTENCE_CONFIGURE_PRINT_REPORT());
				break;
			case CONF_FORWARD:
				type.setHoverText(Messages.INSTANCE.OPER_SENTENCE_CONFIGURE_FORWARD());
				break;
			case CONF_RETRIEVE:
				type.setHoverText(Messages.INSTANCE.OPER_SENTENCE_CONFIGURE_RETRIEVE());
				break;
			case CONF_REHEAT:
				type.setHoverText(Messages.INSTANCE.OPER_SENTENCE_CONFIGURE_REHEAT());
				break;
			case CONF_COMPRESSDATA:
				type.setHoverText(Messages.INSTANCE.OPER_SENTENCE_CONFIGURE_POST_COMPRESS());
				break;
			case CONF_COPY:
				type.setHoverText(Messages.INSTANCE.OPER_SENTENCE_CONFIGURE_COPY());
				break;
			case CONF_EDIT:
				type.setHoverText(Messages.INSTANCE.OPER_SENTENCE_CONFIGURE_EDIT());
				break;
			case CONF_PREFETCH:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_CONF_PREFETCH());
				break;
			case CONF_STOPSENDINGUPDATE:
				type.setHoverText(Messages.INSTANCE.OPER_SENTENCE_CONFIGURE_STOP_SENDING_UPDATES());
				break;
			case MERGE:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_MERGE());
				break;	
			case CREATE_ORDER:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_CREATE_ORDER());
				break;	
			case GROUP:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_GROUP());
				break;
			case UNGROUP:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_UNGROUP());
				break;
			case SHOW_ORDER:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_SHOW_ORDER());
				break;
			case OPEN_FOLDER:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_OPEN_FOLDER());
				break;
			case PROFILE_COPY:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_VIEWERPROFILE());
				break;
				
				
			//USERACCOUNT:
			case LOGIN_STATE:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_USER_LOGIN());
				break;
			case USER_LOCK:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_USER_UNLOCK());
				break;
			case USER_EDIT:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_USER_EDIT());
				break;
			case USER_DELETE:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_USER_DELETE());
				break;
				
			//TASKS:
			case GET:
				// Task actions reuse generic or button messages rather than list-action specific
				// ones, so changing those shared messages also changes these hover texts.
				type.setHoverText(Messages.INSTANCE.GENERIC_GET());
				break;
			case MOVE:
				type.setHoverText(Messages.INSTANCE.BUTTON_MOVE());
				break;
			case IMPORT:
				type.setHoverText(Messages.INSTANCE.GENERIC_IMPORT());
				break;
			case MEMBER_EDIT:
				type.setHoverText(Messages.INSTANCE.EPSERV_LISTACTION_GROUP_MEMBER_EDIT());
				break;
			case SUSPEND:
				type.setHoverText(Messages.INSTANCE.GENERIC_SUSPEND());
				break;				
			case SCHEDULE:
				type.setHoverText(Messages.INSTANCE.GENERIC_RESCHEDULE());
				break;
			case CHANGERELPRI:
				type.setHoverText(Messages.INSTANCE.TASKS_CHANGE_REL_PRI());
				break;
							
			//MediaLabel
			case MEDIA_DELETE:
				type.setHoverText(Messages.INSTANCE.MCS_BUTTON_DELETE());
				break;
			case MEDIA_DOWNLOAD:
				type.setHoverText(Messages.INSTANCE.MCS_BUTTON_DOWNLOAD());
				break;
			case MEDIA_LOG:
				type.setHoverText(Messages.INSTANCE.MCS_BUTTON_VIEW_LOG());
				break;			
			case MEDIA_ERROR_LOG:
				// MEDIA_ERROR_LOG uses the same message as MEDIA_LOG, so both buttons show
				// identical hover text.
				type.setHoverText(Messages.INSTANCE.MCS_BUTTON_VIEW_LOG());
				break;
				
			//NukedStudies
			case NUKEDSTUDIES_DELETE:
				type.setHoverText(Messages.INSTANCE.NUKEDSTUDIES_DELETE_BUTTON_HINT());
				break;
			
			// Any type without its own case, for example UNDEFINED or a constant added to
			// ActionType later, lands here, so a new action shows the generic "not defined" text
			// until a case is added for it.
			default:
				type.setHoverText(Messages.INSTANCE.GENERIC_NOT_DEFINED());
		}
	}
}
