package com.calretro.pacs.modules.gwt.localize.shared;

public interface Messages extends com.google.gwt.i18n.client.Messages {

    @Key("MELVILOR_FER_SHOW_OUTPUT")
    @DefaultMessage("Show formatting details")
    String MELVILOR_FER_SHOW_OUTPUT();

    /**
     * The \n is a Java escape, so the message holds a real line break between the two sentences.
     */
    @Key("MELVILOR_FER_UNSAVED_CHANGES")
    @DefaultMessage("You have unsaved changes.\nClick on 'Stay on this page' to continue editing and save the changes.")
    String MELVILOR_FER_UNSAVED_CHANGES();

    /**
     * Messages without parameters always return the same text for a given locale.
     */
    @Key("MELVILOR_FORMAT_EXTERNAL_REPORTS_TITLE")
    @DefaultMessage("Format External Reports")
    String MELVILOR_FORMAT_EXTERNAL_REPORTS_TITLE();

    @Key("MELVILOR_GETDOTCOMCONFIG_COULD_NOT_COLLECT_DATA")
    @DefaultMessage("Could not collect Dotcom data!")
    String MELVILOR_GETDOTCOMCONFIG_COULD_NOT_COLLECT_DATA();

    @Key("MELVILOR_GETDOTCOMCONFIG_DATA_COLLECTED")
    @DefaultMessage("Dotcom Data collected")
    String MELVILOR_GETDOTCOMCONFIG_DATA_COLLECTED();

    @Key("MELVILOR_GETDOTCOMCONFIG_DATA_COLLECTED_MSG")
    @DefaultMessage("Dotcom Configuration has been successfully collected")
    String MELVILOR_GETDOTCOMCONFIG_DATA_COLLECTED_MSG();

    @Key("MELVILOR_GETDOTCOMCONFIG_HTLMPAGE_TITLE")
    @DefaultMessage("Collect Dotcom Configuration")
    String MELVILOR_GETDOTCOMCONFIG_HTLMPAGE_TITLE();


    @Key("MELVILOR_GROUPS")
    @DefaultMessage("Groups")
    String MELVILOR_GROUPS();
    /**
     * $$GRID$$ is plain text to GWT, not a {0}-style argument. The message is returned with the
     * token intact, and any replacement has to happen in the calling code.
     */
    @Key("MELVILOR_GROUPS_DELETE_DETAILS")
    @DefaultMessage("Delete $$GRID$$")
    String MELVILOR_GROUPS_DELETE_DETAILS();
    @Key("MELVILOR_GROUPS_EDIT_DETAILS")
    @DefaultMessage("Edit $$GRID$$")
    String MELVILOR_GROUPS_EDIT_DETAILS();
    @Key("MELVILOR_GROUPS_VIEW_DETAILS")
    @DefaultMessage("View details of $$GRID$$")
    String MELVILOR_GROUPS_VIEW_DETAILS();

    /**
     * The entities are literal characters in the returned string. They appear as angle brackets
     * only when the text is inserted as HTML, and as the raw &lt; and &gt; when set as plain text.
     */
    @Key("MELVILOR_HTML_TAG_WARNING")
    @DefaultMessage("Warning: the uploaded HTML fragment should NOT contain the opening &lt;HTML&gt; and &lt;BODY&gt; tags!")
    String MELVILOR_HTML_TAG_WARNING();


    @Key("MELVILOR_JOBS_DELETE_SELECTED_TASKS")
    @DefaultMessage("Delete selected tasks")
    String MELVILOR_JOBS_DELETE_SELECTED_TASKS();

    @Key("MELVILOR_JOBS_EDIT_SELECTED_TASKS")
    @DefaultMessage("Edit selected tasks")
    String MELVILOR_JOBS_EDIT_SELECTED_TASKS();

    @Key("MELVILOR_JOBS_HTMLPAGE_TITLE")
    @DefaultMessage("Taskd queues")
    String MELVILOR_JOBS_HTMLPAGE_TITLE();

    @Key("MELVILOR_JOBS_SCHEDULE_SELECTED_TASKS")
    @DefaultMessage("Schedule selected tasks")
    String MELVILOR_JOBS_SCHEDULE_SELECTED_TASKS();

    @Key("MELVILOR_JOBS_SUSPEND_SELECTED_TASKS")
    @DefaultMessage("Suspend selected tasks")
    String MELVILOR_JOBS_SUSPEND_SELECTED_TASKS();

    /**
     * This shares its default text with MELVILOR_LABELS_TABLE, but the two are separate keys and
     * are translated separately.
     */
    @Key("MELVILOR_JOBS_TABLE")
    @DefaultMessage("Table")
    String MELVILOR_JOBS_TABLE();

    @Key("MELVILOR_LABELS_ADD_NEW_CALCULATED_FIELDS")
    @DefaultMessage("Add New Calculated Field")
    String MELVILOR_LABELS_ADD_NEW_CALCULATED_FIELDS();
    @Key("MELVILOR_LABELS_ALT_DELETE")
    @DefaultMessage("Delete Calculated Field")
    String MELVILOR_LABELS_ALT_DELETE();
    @Key("MELVILOR_LABELS_ALT_RESET")
    @DefaultMessage("Delete Override Calculated Field")
    String MELVILOR_LABELS_ALT_RESET();
    @Key("MELVILOR_LABELS_CALCULATED_FIELDS")
    @DefaultMessage("Calculated Fields")
    String MELVILOR_LABELS_CALCULATED_FIELDS();
    /**
     * {0} is filled from the first parameter by position; the parameter's name plays no part. For
     * example, passing "Total" gives "You are about to delete the following calculated field:
     * Total ", including the trailing space.
     */
    @Key("MELVILOR_LABELS_DEL_CALCULATED")
    @DefaultMessage("You are about to delete the following calculated field: {0} ")
    String MELVILOR_LABELS_DEL_CALCULATED( String fieldName);
    /**
     * The argument comes first in the text. For example, passing "List" returns "List values "
     * with its trailing space, so callers that join strings should not add another space.
     */
    @Key("MELVILOR_LABELS_EDIT_VALUE_RANGE")
    @DefaultMessage("{0} values ")
    String MELVILOR_LABELS_EDIT_VALUE_RANGE( String range);
    /**
     * The trailing space belongs to the message and is returned as written.
     */
    @Key("MELVILOR_LABELS_ENFORCE_VALUE_RANGE")
    @DefaultMessage("Limit selection to List Values entries ")
    String MELVILOR_LABELS_ENFORCE_VALUE_RANGE();

    @Key("MELVILOR_LABELS_EPLS_TITLE")
    @DefaultMessage("Edit Page List Source")
    String MELVILOR_LABELS_EPLS_TITLE();
    @Key("MELVILOR_LABELS_HTMLPAGE_TITLE")
    @DefaultMessage("Label Setup")
    String MELVILOR_LABELS_HTMLPAGE_TITLE();
    @Key("MELVILOR_LABELS_ISE_TITLE")
    @DefaultMessage("Select filter source")
    String MELVILOR_LABELS_ISE_TITLE();
    @Key("MELVILOR_LABELS_IS_STRICT_ENUM")
    @DefaultMessage("Is Strict Enum")
    String MELVILOR_LABELS_IS_STRICT_ENUM();
    @Key("MELVILOR_LABELS_LABEL_PREFIX")
    @DefaultMessage("Label prefix")
    String MELVILOR_LABELS_LABEL_PREFIX();
    @Key("MELVILOR_LABELS_LIST_VALUES_TITLE")
    @DefaultMessage("List Values")
    String MELVILOR_LABELS_LIST_VALUES_TITLE();
    /**
     * This entry has the same default text as MELVILOR_LABELS_PREFIX_DOCTYPEUSER. The keys are kept
     * separate so each locale can word them differently, which is why they should not be merged
     * into one.
     */
    @Key("MELVILOR_LABELS_PREFIX_ACCESS")
    @DefaultMessage("User")
    String MELVILOR_LABELS_PREFIX_ACCESS();

    @Key("MELVILOR_LABELS_PREFIX_CALLBACKURL")
    @DefaultMessage("Callback")
    String MELVILOR_LABELS_PREFIX_CALLBACKURL();

    @Key("MELVILOR_LABELS_PREFIX_DOCTYPE")
    @DefaultMessage("Document Type")
    String MELVILOR_LABELS_PREFIX_DOCTYPE();
    /**
     * This shares its default text with MELVILOR_LABELS_PREFIX_GROUPS. Keeping two keys lets
     * translations differ by context.
     */
    @Key("MELVILOR_LABELS_PREFIX_DOCTYPEGROUP")
    @DefaultMessage("Group")
    String MELVILOR_LABELS_PREFIX_DOCTYPEGROUP();
    @Key("MELVILOR_LABELS_PREFIX_DOCTYPEUSER")
    @DefaultMessage("User")
    String MELVILOR_LABELS_PREFIX_DOCTYPEUSER();
    @Key("MELVILOR_LABELS_PREFIX_GROUPS")
    @DefaultMessage("Group")
    String MELVILOR_LABELS_PREFIX_GROUPS();
    @Key("MELVILOR_LABELS_PREFIX_LOCATION")
    @DefaultMessage("Location")
    String MELVILOR_LABELS_PREFIX_LOCATION();
    @Key("MELVILOR_LABELS_PREFIX_PRACTICE")
    @DefaultMessage("Practice")
    String MELVILOR_LABELS_PREFIX_PRACTICE();
    @Key("MELVILOR_LABELS_PREFIX_SCHEDULERDEVICE")
    @DefaultMessage("Device")
    String MELVILOR_LABELS_PREFIX_SCHEDULERDEVICE();
    @Key("MELVILOR_LABELS_PREFIX_SCHEDULERDEVICEPROCEDURE")
    @DefaultMessage("Device-Procedure")
    String MELVILOR_LABELS_PREFIX_SCHEDULERDEVICEPROCEDURE();
    @Key("MELVILOR_LABELS_PREFIX_SCHEDULERFACILITY")
    @DefaultMessage("Facility")
    String MELVILOR_LABELS_PREFIX_SCHEDULERFACILITY();
    @Key("MELVILOR_LABELS_PREFIX_SCHEDULERICD9")
    @DefaultMessage("ICD")
    String MELVILOR_LABELS_PREFIX_SCHEDULERICD9();
    @Key("MELVILOR_LABELS_PREFIX_SCHEDULERINSURER")
    @DefaultMessage("Ins. Prov.")
    String MELVILOR_LABELS_PREFIX_SCHEDULERINSURER();
    @Key("MELVILOR_LABELS_PREFIX_SCHEDULERORDER")
    @DefaultMessage("Order")
    String MELVILOR_LABELS_PREFIX_SCHEDULERORDER();
    /**
     * This shares its default text with MELVILOR_LABELS_PREFIX_SCHEDULERPATIENTINSURER. Each key is
     * translated on its own.
     */
    @Key("MELVILOR_LABELS_PREFIX_SCHEDULERORDERINSURER")
    @DefaultMessage("Insurance")
    String MELVILOR_LABELS_PREFIX_SCHEDULERORDERINSURER();
    @Key("MELVILOR_LABELS_PREFIX_SCHEDULERPATIENT")
    @DefaultMessage("Patient")
    String MELVILOR_LABELS_PREFIX_SCHEDULERPATIENT();
    @Key("MELVILOR_LABELS_PREFIX_SCHEDULERPATIENTINSURER")
    @DefaultMessage("Insurance")
    String MELVILOR_LABELS_PREFIX_SCHEDULERPATIENTINSURER();
    @Key("MELVILOR_LABELS_PREFIX_SCHEDULERPROCEDURE")
    @DefaultMessage("Procedure")
    String MELVILOR_LABELS_PREFIX_SCHEDULERPROCEDURE();
    @Key("MELVILOR_LABELS_PREFIX_SCHEDULERREFERRER")
    @DefaultMessage("Ref. Phys.")
    String MELVILOR_LABELS_PREFIX_SCHEDULERREFERRER();
    @Key("MELVILOR_LABELS_PREFIX_USERGROUP")
    @DefaultMessage("User-Group")
    String MELVILOR_LABELS_PREFIX_USERGROUP();
    @Key("MELVILOR_LABELS_PREFIX_USERLOCATION")
    @DefaultMessage("User-Location")
    String MELVILOR_LABELS_PREFIX_USERLOCATION();
    @Key("MELVILOR_LABELS_PREFIX_USERPRACTICE")
    @DefaultMessage("User-Practice")
    String MELVILOR_LABELS_PREFIX_USERPRACTICE();

    /**
     * For example, passing "Total" returns "Delete override calculated field Total to use factory
     * default preset". Translations must keep {0}, or the field name is dropped.
     */
    @Key("MELVILOR_LABELS_RESET_CALCULATED")
    @DefaultMessage("Delete override calculated field {0} to use factory default preset")
    String MELVILOR_LABELS_RESET_CALCULATED( String fieldName);

    @Key("MELVILOR_LABELS_SQL_NAME_TABLE")
    @DefaultMessage("SQL name of the table")
    String MELVILOR_LABELS_SQL_NAME_TABLE();

    @Key("MELVILOR_LABELS_TABLE")
    @DefaultMessage("Table")
    String MELVILOR_LABELS_TABLE();
    @Key("MELVILOR_LABELS_TABLENAME_ACCESS")
    @DefaultMessage("User Accounts")
    String MELVILOR_LABELS_TABLENAME_ACCESS();
    @Key("MELVILOR_LABELS_TABLENAME_ARCHIVE")
    @DefaultMessage("Archive table")
    String MELVILOR_LABELS_TABLENAME_ARCHIVE();

    @Key("MELVILOR_LABELS_TABLENAME_CACHESTATE")
    @DefaultMessage("Workstation cache state")
    String MELVILOR_LABELS_TABLENAME_CACHESTATE();

    @Key("MELVILOR_LABELS_TABLENAME_CALLBACKREGISTRY")
    @DefaultMessage("Callback Registry")
    String MELVILOR_LABELS_TABLENAME_CALLBACKREGISTRY();

    @Key("MELVILOR_LABELS_TABLENAME_CALLBACKURL")
    @DefaultMessage("Callback URL")
    String MELVILOR_LABELS_TABLENAME_CALLBACKURL();


    @Key("MELVILOR_LABELS_TABLENAME_DCOBJECT")
    @DefaultMessage("Object Information")
    String MELVILOR_LABELS_TABLENAME_DCOBJECT();
    @Key("MELVILOR_LABELS_TABLENAME_DCOBJECT_SERIE")
    @DefaultMessage("Series Information")
    String MELVILOR_LABELS_TABLENAME_DCOBJECT_SERIE();
    @Key("MELVILOR_LABELS_TABLENAME_DCREPORT")
    @DefaultMessage("Report Information")
    String MELVILOR_LABELS_TABLENAME_DCREPORT();
    @Key("MELVILOR_LABELS_TABLENAME_DCREPORT_MAIN")
    @DefaultMessage("Main Report Information")
    String MELVILOR_LABELS_TABLENAME_DCREPORT_MAIN();
    @Key("MELVILOR_LABELS_TABLENAME_DCSTUDY")
    @DefaultMessage("Study Information")
    String MELVILOR_LABELS_TABLENAME_DCSTUDY();
    @Key("MELVILOR_LABELS_TABLENAME_DEVICECAT")
    @DefaultMessage("Device Categories")
    String MELVILOR_LABELS_TABLENAME_DEVICECAT();
    @Key("MELVILOR_LABELS_TABLENAME_DOCTYPE")
    @DefaultMessage("Document Types")
    String MELVILOR_LABELS_TABLENAME_DOCTYPE();

    @Key("MELVILOR_LABELS_TABLENAME_DOCTYPEGROUP")
    @DefaultMessage("Document Type Group Rules")
    String MELVILOR_LABELS_TABLENAME_DOCTYPEGROUP();

    @Key("MELVILOR_LABELS_TABLENAME_DOCTYPEUSER")
    @DefaultMessage("Document Type User Rules")
    String MELVILOR_LABELS_TABLENAME_DOCTYPEUSER();

    @Key("MELVILOR_LABELS_TABLENAME_GROUPS")
    @DefaultMessage("Groups")
    String MELVILOR_LABELS_TABLENAME_GROUPS();

    @Key("MELVILOR_LABELS_TABLENAME_JOBS")
    @DefaultMessage("Jobs")
    String MELVILOR_LABELS_TABLENAME_JOBS();

    @Key("MELVILOR_LABELS_TABLENAME_JOBTRACKER")
    @DefaultMessage("Job Tracker")
    String MELVILOR_LABELS_TABLENAME_JOBTRACKER();

    @Key("MELVILOR_LABELS_TABLENAME_LOCATION")
    @DefaultMessage("Locations")
    String MELVILOR_LABELS_TABLENAME_LOCATION();

    @Key("MELVILOR_LABELS_TABLENAME_LOGS")
    @DefaultMessage("Log")
    String MELVILOR_LABELS_TABLENAME_LOGS();

    @Key("MELVILOR_LABELS_TABLENAME_MEDIA")
    @DefaultMessage("Media Import")
    String MELVILOR_LABELS_TABLENAME_MEDIA();

    @Key("MELVILOR_LABELS_TABLENAME_MPPS")
    @DefaultMessage("Procedure steps")
    String MELVILOR_LABELS_TABLENAME_MPPS();

    @Key("MELVILOR_LABELS_TABLENAME_ORDERS")
    @DefaultMessage("PACS - Orders")
    String MELVILOR_LABELS_TABLENAME_ORDERS();

    @Key("MELVILOR_LABELS_TABLENAME_PRACTICE")
    @DefaultMessage("Practices")
    String MELVILOR_LABELS_TABLENAME_PRACTICE();

    @Key("MELVILOR_LABELS_TABLENAME_QR")
    @DefaultMessage("External archive query information")
    String MELVILOR_LABELS_TABLENAME_QR();

    @Key("MELVILOR_LABELS_TABLENAME_SCHEDULERCOMBINEDPROCEDURE")
    @DefaultMessage("Scheduler Combined Procedure")
    String MELVILOR_LABELS_TABLENAME_SCHEDULERCOMBINEDPROCEDURE();
    @Key("MELVILOR_LABELS_TABLENAME_SCHEDULERDEVICE")
    @DefaultMessage("Scheduler Device")
    String MELVILOR_LABELS_TABLENAME_SCHEDULERDEVICE();
    @Key("MELVILOR_LABELS_TABLENAME_SCHEDULERDEVICEPROCEDURE")
    @DefaultMessage("Scheduler Device Procedure")
    String MELVILOR_LABELS_TABLENAME_SCHEDULERDEVICEPROCEDURE();
    @Key("MELVILOR_LABELS_TABLENAME_SCHEDULERFACILITY")
    @DefaultMessage("Scheduler Facility")
    String MELVILOR_LABELS_TABLENAME_SCHEDULERFACILITY();
    @Key("MELVILOR_LABELS_TABLENAME_SCHEDULERGENERATEDNUMBERS")
    @DefaultMessage("Scheduler Generated Numbers")
    String MELVILOR_LABELS_TABLENAME_SCHEDULERGENERATEDNUMBERS();

}
