/*
 * Builds ListAction objects for toolbar buttons and, before each one is built, sets the hover text
 * of its action type from a localized message or, for three custom workstation types, from
 * external application configuration. All public entry points funnel into one private get, which
 * always calls localize first and then the ListAction constructor, so every returned action has
 * had its type's hover text set during the same call. The text is set on the enum constant, which
 * Java shares, rather than on the new ListAction.
 */
package com.calretro.pacs.common.actions;

import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.toolbox.ExternalApplicationConfig;

import mellevex.util.LocalizedMessage;

/**
 * Holds only static methods and no state of its own; the only shared object touched is the
 * action-type constant passed to setHoverText.
 */
public class ListActionFactory {
    /**
     * No-argument form: no column id and the UNDEFINED type, which has no case of its own in
     * localize and so gets the GENERIC_NOT_DEFINED text.
     */
    public static ListAction get() {
        return get(null, ListAction.ActionType.UNDEFINED);
    }

    /**
     * Derives the action type from the column id via ListAction.getActionType and keeps the id on
     * the result; whatever type comes back is localized the same way as in the explicit forms.
     */
    public static ListAction get(String colid) {
        return get(colid, ListAction.getActionType(colid));
    }

    /**
     * Form used by every provider here: the result carries a null column id, and the column id
     * each button uses is passed separately to ToolBar.ActionDescriptor.
     */
    public static ListAction get(ListAction.ActionType actionType) {
        return get(null, actionType);
    }

    /**
     * Single funnel for all public forms, so localizing cannot be skipped by any caller.
     */
    private static ListAction get(String colid, ListAction.ActionType actionType) {
        // Localizing comes before construction so the text is in place on the type before the
        // ListAction holding it is returned; a null actionType would throw NullPointerException at
        // the switch inside localize.
        localize(actionType);
        return new ListAction(colid, actionType);
    }

    /**
     * Maps each action type to its hover text; each case sets the text once and breaks, so no case
     * falls through to the next.
     */
    private static void localize(ListAction.ActionType actionType) {

        // Many keys follow EPSERV_LISTACTION_ plus the type name, but several differ, so a new
        // constant needs its key checked in the message source rather than inferred from its name.
        switch(actionType){

        	// PROFILE_COPY's key does not follow the type name; the group list requests this type
        	// for its UAPC button.
        	case PROFILE_COPY:
        		actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_VIEWERPROFILE"));
        		break;
            case INITIATE_RADAR:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_RADAR"));
                break;

            // DELETE is requested by the group, nuked-studies, other-lists and task-list
            // providers, so changing this key changes the hover text on all four toolbars.
            case DELETE:
           	 	actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_DELETE"));
                break;

            case  RENAME:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_RENAME"));
                break;
            case  OVERRIDE:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_OVERRIDE"));
                break;
            case  EDIT:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_EDIT"));
                break;

            case  COPY:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_COPY"));
                break;

            case  STUDY_EDIT:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_STUDY_EDIT"));
                break;

            case  STUDY_WORKSTATION_OPEN:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_STUDY_WORKSTATION_OPEN"));
                break;

            case  STUDY_WEBVIEWER_OPEN:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_STUDY_WEBVIEWER_OPEN"));
                break;

            // The three custom workstation types take their text from
            // ExternalApplicationConfig.applicationOpenIn with the codes WLC1, WLC2 and WLC3, not
            // from a message key, so the text follows that configuration.
            case  STUDY_WORKSTATION_OPEN_CUSTOM1:
                actionType.setHoverText(ExternalApplicationConfig.applicationOpenIn("WLC1"));
                break;

            case  STUDY_WORKSTATION_OPEN_CUSTOM2:
                actionType.setHoverText(ExternalApplicationConfig.applicationOpenIn("WLC2"));
                break;

            case  STUDY_WORKSTATION_OPEN_CUSTOM3:
                actionType.setHoverText(ExternalApplicationConfig.applicationOpenIn("WLC3"));
                break;

            case  STUDY_FORWARD:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_STUDY_FORWARD"));
                break;

            case  STUDY_DELETE:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_STUDY_DELETE"));
                break;

            case  STUDY_SPLIT:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_STUDY_SPLIT"));
                break;

            case  STUDY_MERGE:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_STUDY_MERGE"));
                break;

            case  STUDY_SCAN_DOCUMENT:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_STUDY_SCAN_DOCUMENT"));
                break;

            case  STUDY_UPLOAD_ATTACHMENT:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_STUDY_UPLOAD_ATTACHMENT"));
                break;

            case  STUDY_DETAILS:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_STUDY_DETAILS"));
                break;

            // APPROVE reads a BATCH_APPROVE key, one of several cases where key and constant names
            // differ.
            case APPROVE:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_BATCH_APPROVE"));
                break;

            case  MOVE_BETWEEN_HUBS:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_MOVE_BETWEEN_HUBS"));
                break;

            case  LOCK_STATUS:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_LOCK_STATUS"));
                break;

            case  FORWARD:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_FORWARD"));
                break;

            // OPEN_WEBVIEWER and OPEN_WORKSTATION are separate types from STUDY_WEBVIEWER_OPEN and
            // STUDY_WORKSTATION_OPEN and read their own keys.
            case OPEN_WEBVIEWER:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_OPEN_WEBVIEWER"));
               break;
            case OPEN_WORKSTATION:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_OPEN_WORKSTATION"));
                break;
            case STUDY_WORKSTATION_GROUP_OPEN:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_GROUP_OPEN_WORKSTATION"));
                break;

            case  COMPOUND:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_COMPOUND"));
                break;
            // VIEW_LIST and COMPOUND are requested by the other-lists provider, only for the
            // worklist type.
            case  VIEW_LIST:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_VIEW_LIST"));
                break;
            // The CONF_ types use OPER_SENTENCE_ keys; CONF_COMPRESSDATA maps to the POST_COMPRESS
            // key, not to one named after the type.
            case CONF_NOTIFY:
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
            case CONF_COMPRESSDATA:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("OPER_SENTENCE_CONFIGURE_POST_COMPRESS"));
                break;
            case CONF_COMPRESS:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("OPER_SENTENCE_CONFIGURE_COMPRESS"));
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

            case  GET:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("GENERIC_GET"));
                break;
            case  MOVE:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("BUTTON_MOVE"));
                break;
            case  IMPORT:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("GENERIC_IMPORT"));
                break;
            // MEMBER_EDIT backs the group list's GRME button.
            case MEMBER_EDIT:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_GROUP_MEMBER_EDIT"));
                break;
            // SUSPEND, SCHEDULE and CHANGERELPRI back task list buttons; SCHEDULE reads the
            // GENERIC_RESCHEDULE key, and CHANGERELPRI is also requested by the media list.
            case SUSPEND:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("GENERIC_SUSPEND"));
                break;
            case SCHEDULE:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("GENERIC_RESCHEDULE"));
                break;
            case CHANGERELPRI:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("TASKS_CHANGE_REL_PRI"));
                break;
            // The media list provider requests MEDIA_DOWNLOAD, MEDIA_DELETE and MEDIA_LOG;
            // MEDIA_DOWNLOAD_WARNING has a key of its own.
            case MEDIA_DOWNLOAD:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("MCS_BUTTON_DOWNLOAD"));
                break;
                case MEDIA_DOWNLOAD_WARNING:
                    actionType.setHoverText(LocalizedMessage.getSimpleMessage("MCS_BUTTON_DOWNLOAD_WARNING"));
                    break;
            case MEDIA_DELETE:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("MCS_BUTTON_DELETE"));
                break;
            case MEDIA_LOG:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("MCS_BUTTON_VIEW_LOG"));
            break;
            // NUKEDSTUDIES_DELETE has its own hint key, separate from the plain DELETE text that
            // the nuked-studies provider requests.
            case NUKEDSTUDIES_DELETE:
                actionType.setHoverText(LocalizedMessage.getSimpleMessage("NUKEDSTUDIES_DELETE_BUTTON_HINT"));
            break;
            // Any type without a case, UNDEFINED included, falls here and is given the
            // GENERIC_NOT_DEFINED text.
            default:
            	actionType.setHoverText(LocalizedMessage.getSimpleMessage("GENERIC_NOT_DEFINED"));
        }
    }
}
