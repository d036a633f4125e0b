package com.calretro.pacs.modules.gwt.localize.shared;

/**
 * Interface to represent the messages contained in the localize resource bundle.
 */
public interface Messages extends com.google.gwt.i18n.client.Messages {
  
  /**
   * Translated "table".
   * 
   * @return translated "table"
   */
  @DefaultMessage("table")
  @Key("DASHLET_DISPLAY_TABLE")
  String DASHLET_DISPLAY_TABLE();

  /**
   * Translated "Active since (minutes)".
   * 
   * @return translated "Active since (minutes)"
   */
  @DefaultMessage("Active since (minutes)")
  @Key("DASH_SETTINGS_ACTIVESINCE")
  String DASH_SETTINGS_ACTIVESINCE();

  /**
   * Translated "Add Dashlet".
   * 
   * @return translated "Add Dashlet"
   */
  @DefaultMessage("Add Dashlet")
  @Key("DASH_SETTINGS_ADDDASHLET")
  String DASH_SETTINGS_ADDDASHLET();

  /**
   * Translated "Add Group".
   * 
   * @return translated "Add Group"
   */
  @DefaultMessage("Add Group")
  @Key("DASH_SETTINGS_ADDGROUP")
  String DASH_SETTINGS_ADDGROUP();

  /**
   * Translated "Will be reset after saving".
   * 
   * @return translated "Will be reset after saving"
   */
  @DefaultMessage("Will be reset after saving")
  @Key("DASH_SETTINGS_AFTERRESET")
  String DASH_SETTINGS_AFTERRESET();

  /**
   * Translated "Cancel".
   * 
   * @return translated "Cancel"
   */
  @DefaultMessage("Cancel")
  @Key("DASH_SETTINGS_CANCEL")
  String DASH_SETTINGS_CANCEL();

  /**
   * Translated "Caption".
   * 
   * @return translated "Caption"
   */
  @DefaultMessage("Caption")
  @Key("DASH_SETTINGS_CAPTION")
  String DASH_SETTINGS_CAPTION();

  /**
   * Translated "Create".
   * 
   * @return translated "Create"
   */
  @DefaultMessage("Create")
  @Key("DASH_SETTINGS_CREATE")
  String DASH_SETTINGS_CREATE();

  /**
   * Translated "Delete".
   * 
   * @return translated "Delete"
   */
  @DefaultMessage("Delete")
  @Key("DASH_SETTINGS_DELETE")
  String DASH_SETTINGS_DELETE();

  /**
   * Translated "Display type".
   * 
   * @return translated "Display type"
   */
  @DefaultMessage("Display type")
  @Key("DASH_SETTINGS_DISPLAY")
  String DASH_SETTINGS_DISPLAY();

  /**
   * Translated "Throughout dotcom".
   * 
   * @return translated "Throughout dotcom"
   */
  @DefaultMessage("Throughout dotcom")
  @Key("DASH_SETTINGS_DOTCOM")
  String DASH_SETTINGS_DOTCOM();

  /**
   * Translated "Expanded".
   * 
   * @return translated "Expanded"
   */
  @DefaultMessage("Expanded")
  @Key("DASH_SETTINGS_DOTCOM_EXP")
  String DASH_SETTINGS_DOTCOM_EXP();

  /**
   * Translated "Off".
   * 
   * @return translated "Off"
   */
  @DefaultMessage("Off")
  @Key("DASH_SETTINGS_DOTCOM_OFF")
  String DASH_SETTINGS_DOTCOM_OFF();

  /**
   * Translated "Selectable".
   * 
   * @return translated "Selectable"
   */
  @DefaultMessage("Selectable")
  @Key("DASH_SETTINGS_DOTCOM_SEL")
  String DASH_SETTINGS_DOTCOM_SEL();

  /**
   * Translated "Select server id".
   * 
   * @return translated "Select server id"
   */
  @DefaultMessage("Select server id")
  @Key("DASH_SETTINGS_DOTCOM_SEL_ID")
  String DASH_SETTINGS_DOTCOM_SEL_ID();

  /**
   * Translated "Message expiration (days)".
   * 
   * @return translated "Message expiration (days)"
   */
  @DefaultMessage("Message expiration (days)")
  @Key("DASH_SETTINGS_EXPIRATION")
  String DASH_SETTINGS_EXPIRATION();

  /**
   * Translated "History length".
   * 
   * @return translated "History length"
   */
  @DefaultMessage("History length")
  @Key("DASH_SETTINGS_HISTORY")
  String DASH_SETTINGS_HISTORY();

  /**
   * Translated "Move To".
   * 
   * @return translated "Move To"
   */
  @DefaultMessage("Move To")
  @Key("DASH_SETTINGS_MOVETO")
  String DASH_SETTINGS_MOVETO();

  /**
   * Translated "{0}. Page".
   * 
   * @return translated "{0}. Page"
   */
  @DefaultMessage("{0}. Page")
  @Key("DASH_SETTINGS_PAGE")
  String DASH_SETTINGS_PAGE(String pageNumber);

  /**
   * Translated "Query".
   * 
   * @return translated "Query"
   */
  @DefaultMessage("Query")
  @Key("DASH_SETTINGS_QUERY")
  String DASH_SETTINGS_QUERY();

  /**
   * Translated "Refresh time (s)".
   * 
   * @return translated "Refresh time (s)"
   */
  @DefaultMessage("Refresh time (s)")
  @Key("DASH_SETTINGS_REFRESH")
  String DASH_SETTINGS_REFRESH();

  /**
   * Translated "minimum {0}".
   * 
   * @return translated "minimum {0}"
   */
  @DefaultMessage("minimum {0}")
  @Key("DASH_SETTINGS_REFRESH_MINIMUM")
  String DASH_SETTINGS_REFRESH_MINIMUM(String minimum);

  /**
   * Translated "Reset size and position".
   * 
   * @return translated "Reset size and position"
   */
  @DefaultMessage("Reset size and position")
  @Key("DASH_SETTINGS_RESET")
  String DASH_SETTINGS_RESET();

  /**
   * Translated "Dashlet size".
   * 
   * @return translated "Dashlet size"
   */
  @DefaultMessage("Dashlet size")
  @Key("DASH_SETTINGS_SIZE")
  String DASH_SETTINGS_SIZE();

  /**
   * Translated "Stat type".
   * 
   * @return translated "Stat type"
   */
  @DefaultMessage("Stat type")
  @Key("DASH_SETTINGS_STATTYPE")
  String DASH_SETTINGS_STATTYPE();

  /**
   * Translated "Dashboard page index".
   * 
   * @return translated "Dashboard page index"
   */
  @DefaultMessage("Dashboard page index")
  @Key("DASH_SETTINGS_TAB")
  String DASH_SETTINGS_TAB();

  /**
   * Translated "Dashboard Settings".
   * 
   * @return translated "Dashboard Settings"
   */
  @DefaultMessage("Dashboard Settings")
  @Key("DASH_SETTINGS_TITLE")
  String DASH_SETTINGS_TITLE();

  /**
   * Translated "Twitter script code".
   * 
   * @return translated "Twitter script code"
   */
  @DefaultMessage("Twitter script code")
  @Key("DASH_SETTINGS_TWITTER")
  String DASH_SETTINGS_TWITTER();

  /**
   * Translated "Dashlet type".
   * 
   * @return translated "Dashlet type"
   */
  @DefaultMessage("Dashlet type")
  @Key("DASH_SETTINGS_TYPE")
  String DASH_SETTINGS_TYPE();

  /**
   * Translated "URL to display".
   * 
   * @return translated "URL to display"
   */
  @DefaultMessage("URL to display")
  @Key("DASH_SETTINGS_URL")
  String DASH_SETTINGS_URL();

  /**
   * Translated "Visible".
   * 
   * @return translated "Visible"
   */
  @DefaultMessage("Visible")
  @Key("DASH_SETTINGS_VISIBLE")
  String DASH_SETTINGS_VISIBLE();

  /**
   * Translated "Change filter on".
   * 
   * @return translated "Change filter on"
   */
  @DefaultMessage("Change filter on")
  @Key("DATAHEADER_CHANGE_FILTER_ON")
  String DATAHEADER_CHANGE_FILTER_ON();

  /**
   * Translated "Filter on".
   * 
   * @return translated "Filter on"
   */
  @DefaultMessage("Filter on")
  @Key("DATAHEADER_FILTER_ON")
  String DATAHEADER_FILTER_ON();

  /**
   * Translated "Order on".
   * 
   * @return translated "Order on"
   */
  @DefaultMessage("Order on")
  @Key("DATAHEADER_ORDER_ON")
  String DATAHEADER_ORDER_ON();

  /**
   * Translated "Reverse sort order".
   * 
   * @return translated "Reverse sort order"
   */
  @DefaultMessage("Reverse sort order")
  @Key("DATAHEADER_REVERSE_SORT_ORDER")
  String DATAHEADER_REVERSE_SORT_ORDER();

  /**
   * Translated "Dd".
   * 
   * @return translated "Dd"
   */
  @DefaultMessage("Dd")
  @Key("DATE_FORMAT_DAY")
  String DATE_FORMAT_DAY();

  /**
   * Translated "mm".
   * 
   * @return translated "mm"
   */
  @DefaultMessage("mm")
  @Key("DATE_FORMAT_MONTH_NUMBER")
  String DATE_FORMAT_MONTH_NUMBER();

  /**
   * Translated "MMM".
   * 
   * @return translated "MMM"
   */
  @DefaultMessage("MMM")
  @Key("DATE_FORMAT_MONTH_WRITTEN")
  String DATE_FORMAT_MONTH_WRITTEN();

  /**
   * Translated "YYYY".
   * 
   * @return translated "YYYY"
   */
  @DefaultMessage("YYYY")
  @Key("DATE_FORMAT_YEAR_LONG")
  String DATE_FORMAT_YEAR_LONG();

  /**
   * Translated "yy".
   * 
   * @return translated "yy"
   */
  @DefaultMessage("yy")
  @Key("DATE_FORMAT_YEAR_SHORT")
  String DATE_FORMAT_YEAR_SHORT();

  /**
   * Translated "{0}, and attachment not found: {1} ".
   * 
   * @return translated "{0}, and attachment not found: {1} "
   */
  @DefaultMessage("{0}, and attachment not found: {1} ")
  @Key("DBVALIDATOR_ATTACHMENT_NOT_FOUND")
  String DBVALIDATOR_ATTACHMENT_NOT_FOUND(String entity, String descrOfEntity);

  /**
   * Translated "Click here to edit this {0} instead".
   * 
   * @return translated "Click here to edit this {0} instead"
   */
  @DefaultMessage("Click here to edit this {0} instead")
  @Key("DBVALIDATOR_COLLIDING_EDIT_THIS_INSTEAD")
  String DBVALIDATOR_COLLIDING_EDIT_THIS_INSTEAD(String entity);

  /**
   * Translated "There is a {0} with the same {1}.".
   * 
   * @return translated "There is a {0} with the same {1}."
   */
  @DefaultMessage("There is a {0} with the same {1}.")
  @Key("DBVALIDATOR_COLLIDING_MSG")
  String DBVALIDATOR_COLLIDING_MSG(String entity, String field);

  /**
   * Translated "There are a few {0} with the same {1}.".
   * 
   * @return translated "There are a few {0} with the same {1}."
   */
  @DefaultMessage("There are a few {0} with the same {1}.")
  @Key("DBVALIDATOR_COLLIDING_MSG_PLURAL")
  String DBVALIDATOR_COLLIDING_MSG_PLURAL(String entity, String field);

  /**
   * Translated "Click here to see these {0} instead".
   * 
   * @return translated "Click here to see these {0} instead"
   */
  @DefaultMessage("Click here to see these {0} instead")
  @Key("DBVALIDATOR_COLLIDING_SEE_INSTEAD")
  String DBVALIDATOR_COLLIDING_SEE_INSTEAD(String items);

  /**
   * Translated "Combined procedures".
   * 
   * @return translated "Combined procedures"
   */
  @DefaultMessage("Combined procedures")
  @Key("DBVALIDATOR_COMBINED_PROCEDURE_PLURAL")
  String DBVALIDATOR_COMBINED_PROCEDURE_PLURAL();

  /**
   * Translated "Device".
   * 
   * @return translated "Device"
   */
  @DefaultMessage("Device")
  @Key("DBVALIDATOR_DEVICE")
  String DBVALIDATOR_DEVICE();

  /**
   * Translated "Devices".
   * 
   * @return translated "Devices"
   */
  @DefaultMessage("Devices")
  @Key("DBVALIDATOR_DEVICE_PLURAL")
  String DBVALIDATOR_DEVICE_PLURAL();

  /**
   * Translated "Document type".
   * 
   * @return translated "Document type"
   */
  @DefaultMessage("Document type")
  @Key("DBVALIDATOR_DOC_TYPE")
  String DBVALIDATOR_DOC_TYPE();

  /**
   * Translated "Document types".
   * 
   * @return translated "Document types"
   */
  @DefaultMessage("Document types")
  @Key("DBVALIDATOR_DOC_TYPE_PLURAL")
  String DBVALIDATOR_DOC_TYPE_PLURAL();

  /**
   * Translated "The field \"{0}\" should not be empty{1}.".
   * 
   * @return translated "The field \"{0}\" should not be empty{1}."
   */
  @DefaultMessage("The field \"{0}\" should not be empty{1}.")
  @Key("DBVALIDATOR_EMPTY_FIELD")
  String DBVALIDATOR_EMPTY_FIELD(String field, String postfix);

  /**
   * Translated "The field \"{0}\" must not be empty{1}.".
   * 
   * @return translated "The field \"{0}\" must not be empty{1}."
   */
  @DefaultMessage("The field \"{0}\" must not be empty{1}.")
  @Key("DBVALIDATOR_EMPTY_FIELD_MUST")
  String DBVALIDATOR_EMPTY_FIELD_MUST(String field, String postfix);

  /**
   * Translated "Facility".
   * 
   * @return translated "Facility"
   */
  @DefaultMessage("Facility")
  @Key("DBVALIDATOR_FACILITY")
  String DBVALIDATOR_FACILITY();

  /**
   * Translated "Facilities".
   * 
   * @return translated "Facilities"
   */
  @DefaultMessage("Facilities")
  @Key("DBVALIDATOR_FACILITY_PLURAL")
  String DBVALIDATOR_FACILITY_PLURAL();

  /**
   * Translated "ICD code".
   * 
   * @return translated "ICD code"
   */
  @DefaultMessage("ICD code")
  @Key("DBVALIDATOR_ICD9_CODE")
  String DBVALIDATOR_ICD9_CODE();

  /**
   * Translated "ICD codes".
   * 
   * @return translated "ICD codes"
   */
  @DefaultMessage("ICD codes")
  @Key("DBVALIDATOR_ICD9_CODE_PLURAL")
  String DBVALIDATOR_ICD9_CODE_PLURAL();

  /**
   * Translated "insurance provider".
   * 
   * @return translated "insurance provider"
   */
  @DefaultMessage("insurance provider")
  @Key("DBVALIDATOR_INS_PROV")
  String DBVALIDATOR_INS_PROV();

  /**
   * Translated "insurance providers".
   * 
   * @return translated "insurance providers"
   */
  @DefaultMessage("insurance providers")
  @Key("DBVALIDATOR_INS_PROV_PLURAL")
  String DBVALIDATOR_INS_PROV_PLURAL();

  /**
   * Translated "LDAP configuration".
   * 
   * @return translated "LDAP configuration"
   */
  @DefaultMessage("LDAP configuration")
  @Key("DBVALIDATOR_LDAPCONF")
  String DBVALIDATOR_LDAPCONF();

  /**
   * Translated "location".
   * 
   * @return translated "location"
   */
  @DefaultMessage("location")
  @Key("DBVALIDATOR_LOCATION")
  String DBVALIDATOR_LOCATION();

  /**
   * Translated "locations".
   * 
   * @return translated "locations"
   */
  @DefaultMessage("locations")
  @Key("DBVALIDATOR_LOCATION_PLURAL")
  String DBVALIDATOR_LOCATION_PLURAL();

  /**
   * Translated "order".
   * 
   * @return translated "order"
   */
  @DefaultMessage("order")
  @Key("DBVALIDATOR_ORDER")
  String DBVALIDATOR_ORDER();

  /**
   * Translated "orders".
   * 
   * @return translated "orders"
   */
  @DefaultMessage("orders")
  @Key("DBVALIDATOR_ORDER_PLURAL")
  String DBVALIDATOR_ORDER_PLURAL();

  /**
   * Translated "patient".
   * 
   * @return translated "patient"
   */
  @DefaultMessage("patient")
  @Key("DBVALIDATOR_PATIENT")
  String DBVALIDATOR_PATIENT();

  /**
   * Translated "patients".
   * 
   * @return translated "patients"
   */
  @DefaultMessage("patients")
  @Key("DBVALIDATOR_PATIENT_PLURAL")
  String DBVALIDATOR_PATIENT_PLURAL();

  /**
   * Translated "practice".
   * 
   * @return translated "practice"
   */
  @DefaultMessage("practice")
  @Key("DBVALIDATOR_PRACTICE")
  String DBVALIDATOR_PRACTICE();

  /**
   * Translated "practices".
   * 
   * @return translated "practices"
   */
  @DefaultMessage("practices")
  @Key("DBVALIDATOR_PRACTICE_PLURAL")
  String DBVALIDATOR_PRACTICE_PLURAL();

  /**
   * Translated "procedure".
   * 
   * @return translated "procedure"
   */
  @DefaultMessage("procedure")
  @Key("DBVALIDATOR_PROCEDURE")
  String DBVALIDATOR_PROCEDURE();

  /**
   * Translated "procedures".
   * 
   * @return translated "procedures"
   */
  @DefaultMessage("procedures")
  @Key("DBVALIDATOR_PROCEDURE_PLURAL")
  String DBVALIDATOR_PROCEDURE_PLURAL();

  /**
   * Translated "Referring records found in {0} table. <A HREF='{1}{2}'>See these instead of deleting </A>".
   * 
   * @return translated "Referring records found in {0} table. <A HREF='{1}{2}'>See these instead of deleting </A>"
   */
  @DefaultMessage("Referring records found in {0} table. <A HREF='{1}{2}'>See these instead of deleting </A>")
  @Key("DBVALIDATOR_REFERRING_RECORDS_FOUND")
  String DBVALIDATOR_REFERRING_RECORDS_FOUND(String entity, String baseURL, String filter);

  /**
   * Translated "referring physician".
   * 
   * @return translated "referring physician"
   */
  @DefaultMessage("referring physician")
  @Key("DBVALIDATOR_REF_PHYS")
  String DBVALIDATOR_REF_PHYS();

  /**
   * Translated "referring physicians".
   * 
   * @return translated "referring physicians"
   */
  @DefaultMessage("referring physicians")
  @Key("DBVALIDATOR_REF_PHYS_PLURAL")
  String DBVALIDATOR_REF_PHYS_PLURAL();

  /**
   * Translated "Related Orders are found.".
   * 
   * @return translated "Related Orders are found."
   */
  @DefaultMessage("Related Orders are found.")
  @Key("DBVALIDATOR_RELATED_ORDERS_FOUND")
  String DBVALIDATOR_RELATED_ORDERS_FOUND();

  /**
   * Translated "A related Order is found.".
   * 
   * @return translated "A related Order is found."
   */
  @DefaultMessage("A related Order is found.")
  @Key("DBVALIDATOR_RELATED_ORDER_FOUND")
  String DBVALIDATOR_RELATED_ORDER_FOUND();

  /**
   * Translated "related procedures".
   * 
   * @return translated "related procedures"
   */
  @DefaultMessage("related procedures")
  @Key("DBVALIDATOR_RELATED_PROCEDURE_PLURAL")
  String DBVALIDATOR_RELATED_PROCEDURE_PLURAL();

  /**
   * Translated "user".
   * 
   * @return translated "user"
   */
  @DefaultMessage("user")
  @Key("DBVALIDATOR_USER")
  String DBVALIDATOR_USER();

  /**
   * Translated "users".
   * 
   * @return translated "users"
   */
  @DefaultMessage("users")
  @Key("DBVALIDATOR_USER_PLURAL")
  String DBVALIDATOR_USER_PLURAL();

  /**
   * Translated "The {0} field '{1}' you are editing is used by {2}.<BR>Press Continue to apply these changes to this {0} record and {2}.<BR>Press Edit to make additional changes to the {0} information.<BR>Press Cancel to make no changes to this {0} record or {2}.<BR>".
   * 
   * @return translated "The {0} field '{1}' you are editing is used by {2}.<BR>Press Continue to apply these changes to this {0} record and {2}.<BR>Press Edit to make additional changes to the {0} information.<BR>Press Cancel to make no changes to this {0} record or {2}.<BR>"
   */
  @DefaultMessage("The {0} field '{1}' you are editing is used by {2}.<BR>Press Continue to apply these changes to this {0} record and {2}.<BR>Press Edit to make additional changes to the {0} information.<BR>Press Cancel to make no changes to this {0} record or {2}.<BR>")
  @Key("DBVALIDATOR_WARNINGS")
  String DBVALIDATOR_WARNINGS(String entity, String field, String record);

  /**
   * Translated "Apply to current content".
   * 
   * @return translated "Apply to current content"
   */
  @DefaultMessage("Apply to current content")
  @Key("DCACTION_APPLY_CURRENT")
  String DCACTION_APPLY_CURRENT();

  /**
   * Translated "At".
   * 
   * @return translated "At"
   */
  @DefaultMessage("At")
  @Key("DCACTION_AT")
  String DCACTION_AT();

  /**
   * Translated "Batch size".
   * 
   * @return translated "Batch size"
   */
  @DefaultMessage("Batch size")
  @Key("DCACTION_CHUNK_SIZE")
  String DCACTION_CHUNK_SIZE();

  /**
   * Translated "Current content".
   * 
   * @return translated "Current content"
   */
  @DefaultMessage("Current content")
  @Key("DCACTION_CURRENT_CONTENT")
  String DCACTION_CURRENT_CONTENT();

  /**
   * Translated "Daily".
   * 
   * @return translated "Daily"
   */
  @DefaultMessage("Daily")
  @Key("DCACTION_DAILY")
  String DCACTION_DAILY();

  /**
   * Translated "Enable".
   * 
   * @return translated "Enable"
   */
  @DefaultMessage("Enable")
  @Key("DCACTION_ENABLE")
  String DCACTION_ENABLE();

  /**
   * Translated "Process currents/priors".
   * 
   * @return translated "Process currents/priors"
   */
  @DefaultMessage("Process currents/priors")
  @Key("DCACTION_EXP2")
  String DCACTION_EXP2();

  /**
   * Translated "Currents without priors".
   * 
   * @return translated "Currents without priors"
   */
  @DefaultMessage("Currents without priors")
  @Key("DCACTION_EXP_NONE2")
  String DCACTION_EXP_NONE2();

  /**
   * Translated "Currents and all priors".
   * 
   * @return translated "Currents and all priors"
   */
  @DefaultMessage("Currents and all priors")
  @Key("DCACTION_EXP_PRIOR2")
  String DCACTION_EXP_PRIOR2();

  /**
   * Translated "All priors without currents".
   * 
   * @return translated "All priors without currents"
   */
  @DefaultMessage("All priors without currents")
  @Key("DCACTION_EXP_PRIOR_ONLY")
  String DCACTION_EXP_PRIOR_ONLY();

  /**
   * Translated "Currents and relevant priors".
   * 
   * @return translated "Currents and relevant priors"
   */
  @DefaultMessage("Currents and relevant priors")
  @Key("DCACTION_EXP_RELEV2")
  String DCACTION_EXP_RELEV2();

  /**
   * Translated "Relevant priors without currents".
   * 
   * @return translated "Relevant priors without currents"
   */
  @DefaultMessage("Relevant priors without currents")
  @Key("DCACTION_EXP_RELEV_ONLY")
  String DCACTION_EXP_RELEV_ONLY();

  /**
   * Translated "immediately".
   * 
   * @return translated "immediately"
   */
  @DefaultMessage("immediately")
  @Key("DCACTION_IMMEDIATELY")
  String DCACTION_IMMEDIATELY();

  /**
   * Translated "disable".
   * 
   * @return translated "disable"
   */
  @DefaultMessage("disable")
  @Key("DCACTION_OP_DISABLE")
  String DCACTION_OP_DISABLE();

  /**
   * Translated "modify".
   * 
   * @return translated "modify"
   */
  @DefaultMessage("modify")
  @Key("DCACTION_OP_MODIFY")
  String DCACTION_OP_MODIFY();

  /**
   * Translated "Process current content".
   * 
   * @return translated "Process current content"
   */
  @DefaultMessage("Process current content")
  @Key("DCACTION_PROCESS_CURRENT_CONTENT")
  String DCACTION_PROCESS_CURRENT_CONTENT();

  /**
   * Translated "Process queued studies".
   * 
   * @return translated "Process queued studies"
   */
  @DefaultMessage("Process queued studies")
  @Key("DCACTION_PROCESS_QUEUED_STUDIES")
  String DCACTION_PROCESS_QUEUED_STUDIES();

  /**
   * Translated "Processing dropped studies".
   * 
   * @return translated "Processing dropped studies"
   */
  @DefaultMessage("Processing dropped studies")
  @Key("DCACTION_PRODESS_DROPPED")
  String DCACTION_PRODESS_DROPPED();

  /**
   * Translated "Process first, before studies on current list".
   * 
   * @return translated "Process first, before studies on current list"
   */
  @DefaultMessage("Process first, before studies on current list")
  @Key("DCACTION_PRODESS_DROPPED_FIRST")
  String DCACTION_PRODESS_DROPPED_FIRST();

  /**
   * Translated "Process last, after studies on current list".
   * 
   * @return translated "Process last, after studies on current list"
   */
  @DefaultMessage("Process last, after studies on current list")
  @Key("DCACTION_PRODESS_DROPPED_LAST")
  String DCACTION_PRODESS_DROPPED_LAST();

  /**
   * Translated "Do not process".
   * 
   * @return translated "Do not process"
   */
  @DefaultMessage("Do not process")
  @Key("DCACTION_PRODESS_DROPPED_REMOVE")
  String DCACTION_PRODESS_DROPPED_REMOVE();

  /**
   * Translated "Queued studies".
   * 
   * @return translated "Queued studies"
   */
  @DefaultMessage("Queued studies")
  @Key("DCACTION_QUEUED_STUDIES")
  String DCACTION_QUEUED_STUDIES();
}
