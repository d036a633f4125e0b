package com.calretro.pacs.modules.gwt.localize.shared;

public interface Messages extends com.google.gwt.i18n.client.Messages {

    @DefaultMessage("Document Types List")
    @Key("GENERIC_USER_LIST_DOCTYPE_LIST")
    String GENERIC_USER_LIST_DOCTYPE_LIST();

    @DefaultMessage("Document Types Lists")
    @Key("GENERIC_USER_LIST_DOCTYPE_LIST_PLURAL")
    String GENERIC_USER_LIST_DOCTYPE_LIST_PLURAL();

    @DefaultMessage("Group List")
    @Key("GENERIC_USER_LIST_GROUP_LIST")
    String GENERIC_USER_LIST_GROUP_LIST();

    @DefaultMessage("Group Lists")
    @Key("GENERIC_USER_LIST_GROUP_LIST_PLURAL")
    String GENERIC_USER_LIST_GROUP_LIST_PLURAL();

    @DefaultMessage("Job List")
    @Key("GENERIC_USER_LIST_JOB_LIST")
    String GENERIC_USER_LIST_JOB_LIST();

    @DefaultMessage("Job Lists")
    @Key("GENERIC_USER_LIST_JOB_LIST_PLURAL")
    String GENERIC_USER_LIST_JOB_LIST_PLURAL();

    @DefaultMessage("LDAP Configuration List")
    @Key("GENERIC_USER_LIST_LDAP_CONFIG_LIST")
    String GENERIC_USER_LIST_LDAP_CONFIG_LIST();

    @DefaultMessage("LDAP Configuration Lists")
    @Key("GENERIC_USER_LIST_LDAP_CONFIG_LIST_PLURAL")
    String GENERIC_USER_LIST_LDAP_CONFIG_LIST_PLURAL();

    @DefaultMessage("Locations List")
    @Key("GENERIC_USER_LIST_LOCATION_LIST")
    String GENERIC_USER_LIST_LOCATION_LIST();

    @DefaultMessage("Locations Lists")
    @Key("GENERIC_USER_LIST_LOCATION_LIST_PLURAL")
    String GENERIC_USER_LIST_LOCATION_LIST_PLURAL();

    @DefaultMessage("Log List")
    @Key("GENERIC_USER_LIST_LOG_LIST")
    String GENERIC_USER_LIST_LOG_LIST();

    @DefaultMessage("Log Lists")
    @Key("GENERIC_USER_LIST_LOG_LIST_PLURAL")
    String GENERIC_USER_LIST_LOG_LIST_PLURAL();

    /**
     * The key and the shown text differ on purpose: the key stays fixed while the English wording
     * moves. This entry and the next have no _PLURAL partner, so a caller needing a plural form
     * has no key for it here.
     */
    @DefaultMessage("Media Export List")
    @Key("GENERIC_USER_LIST_MCS_LIST")
    String GENERIC_USER_LIST_MCS_LIST();

    @DefaultMessage("Study Cleanup List")
    @Key("GENERIC_USER_LIST_NUKEDSTUDIES_LIST")
    String GENERIC_USER_LIST_NUKEDSTUDIES_LIST();

    @DefaultMessage("Old PACS Log List")
    @Key("GENERIC_USER_LIST_OLD_PACS_LOG_LIST")
    String GENERIC_USER_LIST_OLD_PACS_LOG_LIST();

    @DefaultMessage("Old PACS Log Lists")
    @Key("GENERIC_USER_LIST_OLD_PACS_LOG_LIST_PLURAL")
    String GENERIC_USER_LIST_OLD_PACS_LOG_LIST_PLURAL();

    @DefaultMessage("Practice List")
    @Key("GENERIC_USER_LIST_PRACTICE_LIST")
    String GENERIC_USER_LIST_PRACTICE_LIST();

    @DefaultMessage("Practice Lists")
    @Key("GENERIC_USER_LIST_PRACTICE_LIST_PLURAL")
    String GENERIC_USER_LIST_PRACTICE_LIST_PLURAL();

    @DefaultMessage("Scheduler Device List")
    @Key("GENERIC_USER_LIST_SCHEDULER_DEVICE_LIST")
    String GENERIC_USER_LIST_SCHEDULER_DEVICE_LIST();

    @DefaultMessage("Scheduler Device Lists")
    @Key("GENERIC_USER_LIST_SCHEDULER_DEVICE_LIST_PLURAL")
    String GENERIC_USER_LIST_SCHEDULER_DEVICE_LIST_PLURAL();

    @DefaultMessage("Scheduler Facility List")
    @Key("GENERIC_USER_LIST_SCHEDULER_FACILITY_LIST")
    String GENERIC_USER_LIST_SCHEDULER_FACILITY_LIST();

    @DefaultMessage("Scheduler Facility Lists")
    @Key("GENERIC_USER_LIST_SCHEDULER_FACILITY_LIST_PLURAL")
    String GENERIC_USER_LIST_SCHEDULER_FACILITY_LIST_PLURAL();

    /**
     * The key still says ICD9 while the text just says ICD. Keep the key as it is so translations
     * keep matching.
     */
    @DefaultMessage("Scheduler ICD List")
    @Key("GENERIC_USER_LIST_SCHEDULER_ICD9_LIST")
    String GENERIC_USER_LIST_SCHEDULER_ICD9_LIST();

    @DefaultMessage("Scheduler ICD Lists")
    @Key("GENERIC_USER_LIST_SCHEDULER_ICD9_LIST_PLURAL")
    String GENERIC_USER_LIST_SCHEDULER_ICD9_LIST_PLURAL();

    @DefaultMessage("Scheduler Insurer List")
    @Key("GENERIC_USER_LIST_SCHEDULER_INSURER_LIST")
    String GENERIC_USER_LIST_SCHEDULER_INSURER_LIST();

    @DefaultMessage("Scheduler Insurer Lists")
    @Key("GENERIC_USER_LIST_SCHEDULER_INSURER_LIST_PLURAL")
    String GENERIC_USER_LIST_SCHEDULER_INSURER_LIST_PLURAL();

    @DefaultMessage("Scheduler Order List")
    @Key("GENERIC_USER_LIST_SCHEDULER_ORDER_LIST")
    String GENERIC_USER_LIST_SCHEDULER_ORDER_LIST();

    @DefaultMessage("Scheduler Order Lists")
    @Key("GENERIC_USER_LIST_SCHEDULER_ORDER_LIST_PLURAL")
    String GENERIC_USER_LIST_SCHEDULER_ORDER_LIST_PLURAL();

    @DefaultMessage("Scheduler Patient List")
    @Key("GENERIC_USER_LIST_SCHEDULER_PATIENT_LIST")
    String GENERIC_USER_LIST_SCHEDULER_PATIENT_LIST();

    @DefaultMessage("Scheduler Patient Lists")
    @Key("GENERIC_USER_LIST_SCHEDULER_PATIENT_LIST_PLURAL")
    String GENERIC_USER_LIST_SCHEDULER_PATIENT_LIST_PLURAL();

    @DefaultMessage("Scheduler Procedure List")
    @Key("GENERIC_USER_LIST_SCHEDULER_PROCEDURE_LIST")
    String GENERIC_USER_LIST_SCHEDULER_PROCEDURE_LIST();

    @DefaultMessage("Scheduler Procedure Lists")
    @Key("GENERIC_USER_LIST_SCHEDULER_PROCEDURE_LIST_PLURAL")
    String GENERIC_USER_LIST_SCHEDULER_PROCEDURE_LIST_PLURAL();

    @DefaultMessage("Scheduler Referrer List")
    @Key("GENERIC_USER_LIST_SCHEDULER_REFERRER_LIST")
    String GENERIC_USER_LIST_SCHEDULER_REFERRER_LIST();

    @DefaultMessage("Scheduler Referrer Lists")
    @Key("GENERIC_USER_LIST_SCHEDULER_REFERRER_LIST_PLURAL")
    String GENERIC_USER_LIST_SCHEDULER_REFERRER_LIST_PLURAL();

    @DefaultMessage("Sub-job List")
    @Key("GENERIC_USER_LIST_SUB_JOB_LIST")
    String GENERIC_USER_LIST_SUB_JOB_LIST();

    @DefaultMessage("Sub-job Lists")
    @Key("GENERIC_USER_LIST_SUB_JOB_LIST_PLURAL")
    String GENERIC_USER_LIST_SUB_JOB_LIST_PLURAL();

    @DefaultMessage("Task List")
    @Key("GENERIC_USER_LIST_TASK_LIST")
    String GENERIC_USER_LIST_TASK_LIST();

    @DefaultMessage("Task Lists")
    @Key("GENERIC_USER_LIST_TASK_LIST_PLURAL")
    String GENERIC_USER_LIST_TASK_LIST_PLURAL();

    @DefaultMessage("User list")
    @Key("GENERIC_USER_LIST_USER_LIST")
    String GENERIC_USER_LIST_USER_LIST();

    @DefaultMessage("User lists")
    @Key("GENERIC_USER_LIST_USER_LIST_PLURAL")
    String GENERIC_USER_LIST_USER_LIST_PLURAL();

    @DefaultMessage("Work list")
    @Key("GENERIC_USER_LIST_WORK_LIST")
    String GENERIC_USER_LIST_WORK_LIST();

    @DefaultMessage("Work lists")
    @Key("GENERIC_USER_LIST_WORK_LIST_PLURAL")
    String GENERIC_USER_LIST_WORK_LIST_PLURAL();

    @DefaultMessage("Value")
    @Key("GENERIC_VALUE")
    String GENERIC_VALUE();

    @DefaultMessage("Viewer")
    @Key("GENERIC_VIEWER")
    String GENERIC_VIEWER();

    @DefaultMessage("Attachment name will be")
    @Key("GETSCANNAME_ATTACHMENT_NAME_WILL_BE")
    String GETSCANNAME_ATTACHMENT_NAME_WILL_BE();

    @DefaultMessage("Display Settings Page")
    @Key("GETSCANNAME_DISPLAY_SETTINGS_PAGE")
    String GETSCANNAME_DISPLAY_SETTINGS_PAGE();

    @DefaultMessage("Get Scan Name")
    @Key("GETSCANNAME_HTMLPAGE_TITLE")
    String GETSCANNAME_HTMLPAGE_TITLE();

    @DefaultMessage("Scanning Attachments")
    @Key("GETSCANNAME_SCANNING_ATTACHMENT")
    String GETSCANNAME_SCANNING_ATTACHMENT();

    @DefaultMessage("Get Order")
    @Key("GET_SCHEDULER_ORDER")
    String GET_SCHEDULER_ORDER();

    /**
     * The <I> tags are part of the message. They show as italics only where the caller inserts the
     * result as HTML. The -1 and 0 meanings stated here are text for the user and do not check
     * anything. Keep them in step with what the auto-unlock field accepts.
     */
    @DefaultMessage("<I>(minutes, 0 for no auto-unlock, -1 for using system default)</I>")
    @Key("GROUPEDIT_AUTOUNLOCK_EXP")
    String GROUPEDIT_AUTOUNLOCK_EXP();

    @DefaultMessage("Basic Information")
    @Key("GROUPEDIT_BASIC_INFORMATION")
    String GROUPEDIT_BASIC_INFORMATION();

    @DefaultMessage("Basic rights")
    @Key("GROUPEDIT_BASIC_RIGHTS")
    String GROUPEDIT_BASIC_RIGHTS();

    /**
     * Same convention as the auto-unlock hint, but here 0 means unlimited failed logins, not
     * "off".
     */
    @DefaultMessage("<I>(0 for unlimited, -1 for using system default)</I>")
    @Key("GROUPEDIT_FAILEDLOGINS_EXP")
    String GROUPEDIT_FAILEDLOGINS_EXP();

    @DefaultMessage("Group ID")
    @Key("GROUPEDIT_GROUPID")
    String GROUPEDIT_GROUPID();

    @DefaultMessage("Locations")
    @Key("GROUPEDIT_LOCATIONS")
    String GROUPEDIT_LOCATIONS();

    @DefaultMessage("Location enabled")
    @Key("GROUPEDIT_LOCATION_ENABLED")
    String GROUPEDIT_LOCATION_ENABLED();

    @DefaultMessage("Edited group IDs")
    @Key("GROUPEDIT_MULTI_GROUPIDS")
    String GROUPEDIT_MULTI_GROUPIDS();

    @DefaultMessage("Edited user IDs")
    @Key("GROUPEDIT_MULTI_USERIDS")
    String GROUPEDIT_MULTI_USERIDS();

    @DefaultMessage("Other")
    @Key("GROUPEDIT_OTHER")
    String GROUPEDIT_OTHER();

    @DefaultMessage("Plugin rights")
    @Key("GROUPEDIT_PLUGIN_RIGHTS")
    String GROUPEDIT_PLUGIN_RIGHTS();

    @DefaultMessage("Rights")
    @Key("GROUPEDIT_RIGHTS")
    String GROUPEDIT_RIGHTS();

    @DefaultMessage("Default start page")
    @Key("GROUPEDIT_STARTPAGE")
    String GROUPEDIT_STARTPAGE();

    @DefaultMessage("Add new group")
    @Key("GROUPEDIT_TITLE_ADD")
    String GROUPEDIT_TITLE_ADD();

    @DefaultMessage("Batch editing groups")
    @Key("GROUPEDIT_TITLE_BATCHEDIT")
    String GROUPEDIT_TITLE_BATCHEDIT();

    /**
     * Arguments fill the numbered placeholders in order. Here groupName goes into {0}, so "Editing
     * group 'X'" is the intended result for group X. Translations must keep the {0} placeholder.
     */
    @DefaultMessage("Editing group '{0}'")
    @Key("GROUPEDIT_TITLE_EDIT")
    String GROUPEDIT_TITLE_EDIT(String groupName);

    @DefaultMessage("Version")
    @Key("GROUPEDIT_VERSION")
    String GROUPEDIT_VERSION();

    @DefaultMessage("Viewer version to use")
    @Key("GROUPEDIT_VIEWERVERSION")
    String GROUPEDIT_VIEWERVERSION();

    /**
     * {0} takes the group name at the start of the sentence, for example "Admin group can't be
     * batch edited!" for "Admin". The same pattern is used by the delete and member-edit messages
     * below.
     */
    @DefaultMessage("{0} group can't be batch edited!")
    @Key("GROUPLIST_CANNOT_BATCHEDIT")
    String GROUPLIST_CANNOT_BATCHEDIT(String groupName);

    @DefaultMessage("{0} group can't be deleted!")
    @Key("GROUPLIST_CANNOT_DELETE")
    String GROUPLIST_CANNOT_DELETE(String groupName);

    @DefaultMessage("Only empty groups can be deleted!")
    @Key("GROUPLIST_DELETE_EMPTY")
    String GROUPLIST_DELETE_EMPTY();

    @DefaultMessage("{0} group members can't be edited!")
    @Key("GROUPLIST_MEMBERS_CANNOT_EDIT")
    String GROUPLIST_MEMBERS_CANNOT_EDIT(String groupName);

    /**
     * Shown when an operation needs exactly one selected item that is also visible in the list.
     */
    @DefaultMessage("Select a single visible list item for the operation")
    @Key("GROUPLIST_SINGLE_TARGET_OP")
    String GROUPLIST_SINGLE_TARGET_OP();

    @DefaultMessage("Highlight selected group members to change primary group to this group")
    @Key("GROUPMEMBERS_HIGHLIGHT")
    String GROUPMEMBERS_HIGHLIGHT();

    @DefaultMessage("Members")
    @Key("GROUPMEMBERS_MEMBERS")
    String GROUPMEMBERS_MEMBERS();

    @DefaultMessage("Partial results")
    @Key("GROUPMEMBERS_PARTIALRESULT")
    String GROUPMEMBERS_PARTIALRESULT();

    @DefaultMessage("This is the primary group of the member")
    @Key("GROUPMEMBERS_PRIMARYGROUP")
    String GROUPMEMBERS_PRIMARYGROUP();

    @DefaultMessage("Undo highlight selected members")
    @Key("GROUPMEMBERS_UNDO_HIGHLIGHT")
    String GROUPMEMBERS_UNDO_HIGHLIGHT();

    @DefaultMessage("Unassigned members")
    @Key("GROUPMEMBERS_USERS")
    String GROUPMEMBERS_USERS();

    @DefaultMessage("Has no rights")
    @Key("HAS_NO_RIGHTS")
    String HAS_NO_RIGHTS();

    /**
     * The key says hidden attachments while the text says "Less attachments". Callers and
     * translations go by the key, so it stays unchanged.
     */
    @DefaultMessage("Less attachments")
    @Key("HIDE_HIDDEN_ATTACHMENTS")
    String HIDE_HIDDEN_ATTACHMENTS();

    @DefaultMessage("HL7 configuration has been saved")
    @Key("HL7_CONFIG_CHANGED_MSG")
    String HL7_CONFIG_CHANGED_MSG();

    @DefaultMessage("For the changes to take effect, a restart is required. Restart now?")
    @Key("HL7_CONFIG_CHANGED_RESTART")
    String HL7_CONFIG_CHANGED_RESTART();

    @DefaultMessage("HL7 configuration changed")
    @Key("HL7_CONFIG_CHANGED_TITLE")
    String HL7_CONFIG_CHANGED_TITLE();

    @DefaultMessage("Color")
    @Key("ICON_SCHEME_COLOR")
    String ICON_SCHEME_COLOR();

    @DefaultMessage("Monochrome")
    @Key("ICON_SCHEME_MONO")
    String ICON_SCHEME_MONO();

    /**
     * The trailing space is part of the returned text. Callers that append to this string get it
     * as is.
     */
    @DefaultMessage("Add new callback hook ")
    @Key("MELVILOR_CALLBACK_ADD")
    String MELVILOR_CALLBACK_ADD();

    @DefaultMessage("Select trigger actions")
    @Key("MELVILOR_CALLBACK_ALT_SELECT_ACTIONS")
    String MELVILOR_CALLBACK_ALT_SELECT_ACTIONS();

    @DefaultMessage("Select fields")
    @Key("MELVILOR_CALLBACK_ALT_SELECT_FIELDS")
    String MELVILOR_CALLBACK_ALT_SELECT_FIELDS();

    /**
     * {0} is the name of the field being checked. The allowed characters are listed only in this
     * message and enforce nothing by themselves.
     */
    @DefaultMessage("{0} should be filled and may contain only letters, numbers, dot('.'), dash('-') and underscore('_').")
    @Key("MELVILOR_CALLBACK_BAD_ID")
    String MELVILOR_CALLBACK_BAD_ID(String name);
}
