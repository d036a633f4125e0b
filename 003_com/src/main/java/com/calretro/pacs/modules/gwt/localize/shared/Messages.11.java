package com.calretro.pacs.modules.gwt.localize.shared;

/**
 * Localized UI messages.
 * The declarations here cover context items, correction tools, customize labels and dashboard texts.
 */
public interface Messages extends com.google.gwt.i18n.client.Messages {

    // context
    @DefaultMessage("Text color")
    @Key("CONTEXTITEM_COLOR")
    String CONTEXTITEM_COLOR();
    @DefaultMessage("Conditional row color")
    @Key("CONTEXTITEM_CONDITIONAL_BACKGROUND_COLOR")
    String CONTEXTITEM_CONDITIONAL_BACKGROUND_COLOR();
    @DefaultMessage("Date format")
    @Key("CONTEXTITEM_DATE_TYPE")
    String CONTEXTITEM_DATE_TYPE();
    @DefaultMessage("Icon color")
    @Key("CONTEXTITEM_ICON_COLOR")
    String CONTEXTITEM_ICON_COLOR();
    @DefaultMessage("Name format")
    @Key("CONTEXTITEM_NAME_TYPE")
    String CONTEXTITEM_NAME_TYPE();
    @DefaultMessage("Numeric type")
    @Key("CONTEXTITEM_NUMERIC_TYPE")
    String CONTEXTITEM_NUMERIC_TYPE();
    @DefaultMessage("Text style")
    @Key("CONTEXTITEM_TEXT_STYLE")
    String CONTEXTITEM_TEXT_STYLE();
    @DefaultMessage("Drop field here...")
    @Key("CONTEXT_DROP_FIELD_HERE")
    String CONTEXT_DROP_FIELD_HERE();
    @DefaultMessage("Sample")
    @Key("CONTEXT_SAMPLE_TEXT")
    String CONTEXT_SAMPLE_TEXT();
    @DefaultMessage("Bold")
    @Key("CONTEXT_TEXTSTYLE_BOLD")
    String CONTEXT_TEXTSTYLE_BOLD();
    @DefaultMessage("Italic")
    @Key("CONTEXT_TEXTSTYLE_ITALIC")
    String CONTEXT_TEXTSTYLE_ITALIC();
    @DefaultMessage("Line-through")
    @Key("CONTEXT_TEXTSTYLE_LINETHROUGH")
    String CONTEXT_TEXTSTYLE_LINETHROUGH();
    @DefaultMessage("Overline")
    @Key("CONTEXT_TEXTSTYLE_OVERLINE")
    String CONTEXT_TEXTSTYLE_OVERLINE();
    @DefaultMessage("Underline")
    @Key("CONTEXT_TEXTSTYLE_UNDERLINE")
    String CONTEXT_TEXTSTYLE_UNDERLINE();

    // correction tools
    @DefaultMessage("Correction Error")
    @Key("CORRECTION_ERROR_TITLE")
    String CORRECTION_ERROR_TITLE();
    @DefaultMessage("You don't have permission to manipulate orders in the scheduler")
    @Key("CORRECTION_NO_SCHEDULER_RIGHTS")
    String CORRECTION_NO_SCHEDULER_RIGHTS();
    /**
     * The source argument replaces {0}. A translation that leaves out the placeholder silently
     * drops the source from the message.
     */
    @DefaultMessage("Could not get objects from {0}.")
    @Key("CORRECTION_TOOL_GET_OBJECTS_ERROR_MSG")
    String CORRECTION_TOOL_GET_OBJECTS_ERROR_MSG(String source);
    @DefaultMessage("Get Objects Error")
    @Key("CORRECTION_TOOL_GET_OBJECTS_ERROR_TITLE")
    String CORRECTION_TOOL_GET_OBJECTS_ERROR_TITLE();
    /**
     * This variant names a single location through {0}, while CORRECTION_TOOL_LOCK_ERROR_MSG takes
     * no argument and refers to the HUB servers.
     */
    @DefaultMessage("Could not get system lock for the study at {0}.")
    @Key("CORRECTION_TOOL_LOCK_ERROR_DEVICE")
    String CORRECTION_TOOL_LOCK_ERROR_DEVICE(String source);
    @DefaultMessage("An error occurred while getting system lock for the study at HUB servers.")
    @Key("CORRECTION_TOOL_LOCK_ERROR_MSG")
    String CORRECTION_TOOL_LOCK_ERROR_MSG();
    @DefaultMessage("Lock Error")
    @Key("CORRECTION_TOOL_LOCK_ERROR_TITLE")
    String CORRECTION_TOOL_LOCK_ERROR_TITLE();
    @DefaultMessage("Could not set study obsolete.")
    @Key("CORRECTION_TOOL_OBSOLETE_ERROR_MSG")
    String CORRECTION_TOOL_OBSOLETE_ERROR_MSG();
    @DefaultMessage("Set Study Obsolete Error")
    @Key("CORRECTION_TOOL_OBSOLETE_ERROR_TITLE")
    String CORRECTION_TOOL_OBSOLETE_ERROR_TITLE();
    /**
     * Both placeholders are {0}, so the one destination argument appears twice in the output.
     * Translations may reorder either use but must keep index 0.
     */
    @DefaultMessage("Could not put objects to {0}, or processing at {0} failed.")
    @Key("CORRECTION_TOOL_PUT_OBJECTS_ERROR_MSG")
    String CORRECTION_TOOL_PUT_OBJECTS_ERROR_MSG(String destination);
    @DefaultMessage("Put Objects Error")
    @Key("CORRECTION_TOOL_PUT_OBJECTS_ERROR_TITLE")
    String CORRECTION_TOOL_PUT_OBJECTS_ERROR_TITLE();
    /**
     * The owner argument fills {0}. The dialog title for this error is
     * CORRECTION_TOOL_SET_OWNER_ERROR_TITLE.
     */
    @DefaultMessage("An error occurred while setting {0} to be the owner.")
    @Key("CORRECTION_TOOL_SET_OWNER_ERROR_MSG")
    String CORRECTION_TOOL_SET_OWNER_ERROR_MSG(String owner);
    @DefaultMessage("Setting Owner Device Error")
    @Key("CORRECTION_TOOL_SET_OWNER_ERROR_TITLE")
    String CORRECTION_TOOL_SET_OWNER_ERROR_TITLE();
    @DefaultMessage("Create Copy to")
    @Key("CREATE_COPY_TITLE")
    String CREATE_COPY_TITLE();
    @DefaultMessage("Create Order")
    @Key("CREATE_SCHEDULER_ORDER")
    String CREATE_SCHEDULER_ORDER();
    @DefaultMessage("Create Shortcut to")
    @Key("CREATE_SHORTCUT_TITLE")
    String CREATE_SHORTCUT_TITLE();

    // customize labels
    @DefaultMessage("Add Tag")
    @Key("CUST_LABELS_ADDTAG")
    String CUST_LABELS_ADDTAG();
    /**
     * The "_LABEL" texts for form fields end with a colon, while the "_TABLEHEADER" texts for the
     * same fields carry none. Keep that split when adding fields.
     */
    @DefaultMessage("Colid:")
    @Key("CUST_LABELS_COLID_LABEL")
    String CUST_LABELS_COLID_LABEL();
    @DefaultMessage("COLID")
    @Key("CUST_LABELS_COLID_TABLEHEADER")
    String CUST_LABELS_COLID_TABLEHEADER();
    @DefaultMessage("Dicom Fields")
    @Key("CUST_LABELS_DICOMFIELDS_HEADER")
    String CUST_LABELS_DICOMFIELDS_HEADER();
    @DefaultMessage("List item value is too long")
    @Key("CUST_LABELS_DICOMLISTVALUE_TOOLONG")
    String CUST_LABELS_DICOMLISTVALUE_TOOLONG();
    @DefaultMessage("Dicom Name")
    @Key("CUST_LABELS_DICOMNAME_TABLEHEADER")
    String CUST_LABELS_DICOMNAME_TABLEHEADER();
    @DefaultMessage("Dicom Tag")
    @Key("CUST_LABELS_DICOMTAG_TABLEHEADER")
    String CUST_LABELS_DICOMTAG_TABLEHEADER();
    @DefaultMessage("Maximum field length:")
    @Key("CUST_LABELS_DICOM_FIELD_LENGTH")
    String CUST_LABELS_DICOM_FIELD_LENGTH();
    @DefaultMessage("characters")
    @Key("CUST_LABELS_DICOM_UNIT_CHARS")
    String CUST_LABELS_DICOM_UNIT_CHARS();
    @DefaultMessage("Edit Calculated Field")
    @Key("CUST_LABELS_EDIT_CALC")
    String CUST_LABELS_EDIT_CALC();
    @DefaultMessage("Expression:")
    @Key("CUST_LABELS_EXPR_LABEL")
    String CUST_LABELS_EXPR_LABEL();
    @DefaultMessage("Expression")
    @Key("CUST_LABELS_EXPR_TABLEHEADER")
    String CUST_LABELS_EXPR_TABLEHEADER();
    @DefaultMessage("Fill List Values from Database")
    @Key("CUST_LABELS_FILLLIST_BUTTON_LABEL")
    String CUST_LABELS_FILLLIST_BUTTON_LABEL();
    /**
     * This is the counterpart of CUST_LABELS_FILLLIST_BUTTON_LABEL, and
     * CUST_LABELS_FILLLIST_UNAVAILABLE states the reason.
     */
    @DefaultMessage("Fill list values from database is unavailable.")
    @Key("CUST_LABELS_FILLLIST_NOBUTTON_LABEL")
    String CUST_LABELS_FILLLIST_NOBUTTON_LABEL();
    @DefaultMessage("This feature is unavailable for performance reasons.")
    @Key("CUST_LABELS_FILLLIST_UNAVAILABLE")
    String CUST_LABELS_FILLLIST_UNAVAILABLE();
    /**
     * An empty value is accepted here as well as an integer.
     */
    @DefaultMessage("Must be empty or an integer")
    @Key("CUST_LABELS_INT_EMPTY_INVALID")
    String CUST_LABELS_INT_EMPTY_INVALID();
    @DefaultMessage("Label:")
    @Key("CUST_LABELS_LABEL_LABEL")
    String CUST_LABELS_LABEL_LABEL();
    @DefaultMessage("Label")
    @Key("CUST_LABELS_LABEL_TABLEHEADER")
    String CUST_LABELS_LABEL_TABLEHEADER();
    @DefaultMessage("Failed to load Customize labels page")
    @Key("CUST_LABELS_LOAD_USERLAND_ERROR")
    String CUST_LABELS_LOAD_USERLAND_ERROR();
    /**
     * The text carries HTML markup, so this label has to be rendered as HTML; set as plain text,
     * the tags would show literally. It also gives the limit's special values: 0 means no list and
     * -1 means the full list.
     */
    @DefaultMessage("Limit of options in select box <BR/><FONT size=-1><I>(0=no list, -1=full list)</I></FONT>:")
    @Key("CUST_LABELS_NUMBER_OF_OPTIONS_SELECT_BR")
    String CUST_LABELS_NUMBER_OF_OPTIONS_SELECT_BR();
    @DefaultMessage("Save Changes")
    @Key("CUST_LABELS_SAVE")
    String CUST_LABELS_SAVE();
    @DefaultMessage("Error occurred during save")
    @Key("CUST_LABELS_SAVE_USERLAND_ERROR")
    String CUST_LABELS_SAVE_USERLAND_ERROR();
    @DefaultMessage("SQL Field Name")
    @Key("CUST_LABELS_SQLNAME_TABLEHEADER")
    String CUST_LABELS_SQLNAME_TABLEHEADER();
    @DefaultMessage("Unexpected error occurred during loading Customize labels page")
    @Key("CUST_LABELS_UNEXPECTED_ERROR_TOUSER")
    String CUST_LABELS_UNEXPECTED_ERROR_TOUSER();
    @DefaultMessage("VR")
    @Key("CUST_LABELS_VR_TABLEHEADER")
    String CUST_LABELS_VR_TABLEHEADER();

    // dashboard
    @DefaultMessage("Create Dashlet")
    @Key("DASHBOARD_CREATE_DASHLET")
    String DASHBOARD_CREATE_DASHLET();
    @DefaultMessage("MB")
    @Key("DASHBOARD_DISC_MB")
    String DASHBOARD_DISC_MB();
    /**
     * The unit is already part of this text, unlike DASHBOARD_DISC_MB, which holds the unit alone.
     */
    @DefaultMessage("Space (MB)")
    @Key("DASHBOARD_DISC_SPACE")
    String DASHBOARD_DISC_SPACE();
    @DefaultMessage("Storage")
    @Key("DASHBOARD_DISC_STORAGE")
    String DASHBOARD_DISC_STORAGE();
    @DefaultMessage("Modify Dashlet")
    @Key("DASHBOARD_MODIFY")
    String DASHBOARD_MODIFY();
    @DefaultMessage("Move")
    @Key("DASHBOARD_MOVE")
    String DASHBOARD_MOVE();
    @DefaultMessage("Move Dashlet")
    @Key("DASHBOARD_MOVE_DASHLET")
    String DASHBOARD_MOVE_DASHLET();
    @DefaultMessage("New Page")
    @Key("DASHBOARD_NEWPAGE")
    String DASHBOARD_NEWPAGE();
    @DefaultMessage("Save changes")
    @Key("DASHBOARD_SAVE")
    String DASHBOARD_SAVE();
    @DefaultMessage("Select dashlet type")
    @Key("DASHBOARD_SELECT_DASHLET")
    String DASHBOARD_SELECT_DASHLET();
    @DefaultMessage("Generic table")
    @Key("DASHBOARD_SELECT_DASHLET_GENTABLE")
    String DASHBOARD_SELECT_DASHLET_GENTABLE();
    @DefaultMessage("Messages")
    @Key("DASHBOARD_SELECT_DASHLET_MESSAGES")
    String DASHBOARD_SELECT_DASHLET_MESSAGES();
    @DefaultMessage("Statistics")
    @Key("DASHBOARD_SELECT_DASHLET_STAT")
    String DASHBOARD_SELECT_DASHLET_STAT();
    @DefaultMessage("Twitter")
    @Key("DASHBOARD_SELECT_DASHLET_TWITTER")
    String DASHBOARD_SELECT_DASHLET_TWITTER();
    @DefaultMessage("Webpage")
    @Key("DASHBOARD_SELECT_DASHLET_WEBPAGE")
    String DASHBOARD_SELECT_DASHLET_WEBPAGE();
    @DefaultMessage("Worklist")
    @Key("DASHBOARD_SELECT_DASHLET_WORKLIST")
    String DASHBOARD_SELECT_DASHLET_WORKLIST();
    @DefaultMessage("Select statistics type")
    @Key("DASHBOARD_SELECT_STAT")
    String DASHBOARD_SELECT_STAT();
    @DefaultMessage("CPU usage")
    @Key("DASHBOARD_SELECT_STAT_CPU")
    String DASHBOARD_SELECT_STAT_CPU();
    @DefaultMessage("Disk usage")
    @Key("DASHBOARD_SELECT_STAT_DISK")
    String DASHBOARD_SELECT_STAT_DISK();
    @DefaultMessage("Memory usage")
    @Key("DASHBOARD_SELECT_STAT_MEMORY")
    String DASHBOARD_SELECT_STAT_MEMORY();
    @DefaultMessage("Server status")
    @Key("DASHBOARD_SELECT_STAT_SERVERSTATUS")
    String DASHBOARD_SELECT_STAT_SERVERSTATUS();
    @DefaultMessage("Tasks info")
    @Key("DASHBOARD_SELECT_STAT_TASKS")
    String DASHBOARD_SELECT_STAT_TASKS();
    @DefaultMessage("Users")
    @Key("DASHBOARD_SELECT_STAT_USERS")
    String DASHBOARD_SELECT_STAT_USERS();
    @DefaultMessage("Component")
    @Key("DASHBOARD_SERVER_COMPONENT")
    String DASHBOARD_SERVER_COMPONENT();
    @DefaultMessage("Status")
    @Key("DASHBOARD_SERVER_STATUS")
    String DASHBOARD_SERVER_STATUS();
    /**
     * The server argument fills {0}. The trailing colon expects the start time to follow this
     * label.
     */
    @DefaultMessage("Server {0} up since:")
    @Key("DASHBOARD_SERVER_UPSINCE")
    String DASHBOARD_SERVER_UPSINCE(String server);
    @DefaultMessage("Uptime")
    @Key("DASHBOARD_SERVER_UPTIME")
    String DASHBOARD_SERVER_UPTIME();
    @DefaultMessage("Group")
    @Key("DASHBOARD_STAT_GROUP")
    String DASHBOARD_STAT_GROUP();
    @DefaultMessage("Completed")
    @Key("DASHBOARD_TASKS_COM")
    String DASHBOARD_TASKS_COM();
    @DefaultMessage("Count")
    @Key("DASHBOARD_TASKS_COUNT")
    String DASHBOARD_TASKS_COUNT();
    @DefaultMessage("Delayed")
    @Key("DASHBOARD_TASKS_DEL")
    String DASHBOARD_TASKS_DEL();
    @DefaultMessage("Failed")
    @Key("DASHBOARD_TASKS_FAI")
    String DASHBOARD_TASKS_FAI();
    @DefaultMessage("Qeue")
    @Key("DASHBOARD_TASKS_QEUE")
    String DASHBOARD_TASKS_QEUE();
    @DefaultMessage("Retry")
    @Key("DASHBOARD_TASKS_RET")
    String DASHBOARD_TASKS_RET();
    @DefaultMessage("Scheduled")
    @Key("DASHBOARD_TASKS_SCH")
    String DASHBOARD_TASKS_SCH();
    @DefaultMessage("Suspended")
    @Key("DASHBOARD_TASKS_SUS")
    String DASHBOARD_TASKS_SUS();
    @DefaultMessage("Free")
    @Key("DASHBOARD_USAGE_FREE")
    String DASHBOARD_USAGE_FREE();
    @DefaultMessage("Used")
    @Key("DASHBOARD_USAGE_USED")
    String DASHBOARD_USAGE_USED();
    /**
     * These display-mode names are lowercase, unlike the other dashboard texts.
     */
    @DefaultMessage("column")
    @Key("DASHLET_DISPLAY_COLUMN")
    String DASHLET_DISPLAY_COLUMN();
    @DefaultMessage("pie")
    @Key("DASHLET_DISPLAY_PIE")
    String DASHLET_DISPLAY_PIE();
    @DefaultMessage("progress")
    @Key("DASHLET_DISPLAY_PROGRESS")
    String DASHLET_DISPLAY_PROGRESS();
}
