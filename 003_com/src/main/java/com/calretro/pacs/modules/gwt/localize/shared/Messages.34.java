package com.calretro.pacs.modules.gwt.localize.shared;

/**
 * Localized message accessors, among them those for the report XML administration
 * and server information screens.
 */
public interface Messages extends com.google.gwt.i18n.client.Messages {
  /**
   * Translated "Unsupported image extension. Supported extensions are:".
   * 
   * @return translated "Unsupported image extension. Supported extensions are:"
   */
  @DefaultMessage("Unsupported image extension. Supported extensions are:")
  @Key("MELVILOR_REPORTXML_DOCUMENT_INVALID_EXT")
  String MELVILOR_REPORTXML_DOCUMENT_INVALID_EXT();

  /**
   * Translated "Documents on server".
   * 
   * @return translated "Documents on server"
   */
  @DefaultMessage("Documents on server")
  @Key("MELVILOR_REPORTXML_DOCUMENT_SERVER")
  String MELVILOR_REPORTXML_DOCUMENT_SERVER();

  /**
   * Translated "Document types page ".
   * 
   * @return translated "Document types page "
   */
  @DefaultMessage("Document types page ")
  @Key("MELVILOR_REPORTXML_DOCUMENT_TYPES_PAGE")
  String MELVILOR_REPORTXML_DOCUMENT_TYPES_PAGE();

  /**
   * Translated "Existing XML files".
   * 
   * @return translated "Existing XML files"
   */
  @DefaultMessage("Existing XML files")
  @Key("MELVILOR_REPORTXML_EXISTING_XML")
  String MELVILOR_REPORTXML_EXISTING_XML();

  /**
   * Translated "Group".
   * 
   * @return translated "Group"
   */
  @DefaultMessage("Group")
  @Key("MELVILOR_REPORTXML_GROUP")
  String MELVILOR_REPORTXML_GROUP();

  /**
   * Translated "Groups page ".
   * 
   * @return translated "Groups page "
   */
  @DefaultMessage("Groups page ")
  @Key("MELVILOR_REPORTXML_GROUP_PAGE")
  String MELVILOR_REPORTXML_GROUP_PAGE();

  /**
   * Translated "Group's template".
   * 
   * @return translated "Group's template"
   */
  @DefaultMessage("Group's template")
  @Key("MELVILOR_REPORTXML_GROUP_TEMPLATE")
  String MELVILOR_REPORTXML_GROUP_TEMPLATE();

  /**
   * Translated "Set {0} XML page".
   * 
   * @return translated "Set {0} XML page"
   */
  @DefaultMessage("Set {0} XML page")
  @Key("MELVILOR_REPORTXML_HTMLPAGE_TITLE")
  String MELVILOR_REPORTXML_HTMLPAGE_TITLE(String arg0);

  /**
   * Translated "layout type".
   * 
   * @return translated "layout type"
   */
  @DefaultMessage("layout type")
  @Key("MELVILOR_REPORTXML_LAYOUT_TYPE")
  String MELVILOR_REPORTXML_LAYOUT_TYPE();

  /**
   * Translated "LDAP Configurations page".
   * 
   * @return translated "LDAP Configurations page"
   */
  @DefaultMessage("LDAP Configurations page")
  @Key("MELVILOR_REPORTXML_LDAP_CONFIG_PAGE")
  String MELVILOR_REPORTXML_LDAP_CONFIG_PAGE();

  /**
   * Translated "Locations page".
   * 
   * @return translated "Locations page"
   */
  @DefaultMessage("Locations page")
  @Key("MELVILOR_REPORTXML_LOCATION_PAGE")
  String MELVILOR_REPORTXML_LOCATION_PAGE();

  /**
   * Translated "Notification message".
   * 
   * @return translated "Notification message"
   */
  @DefaultMessage("Notification message")
  @Key("MELVILOR_REPORTXML_NOTIFICATION_MESSAGE")
  String MELVILOR_REPORTXML_NOTIFICATION_MESSAGE();

  /**
   * Translated "PACS order batch edit page".
   * 
   * @return translated "PACS order batch edit page"
   */
  @DefaultMessage("PACS order batch edit page")
  @Key("MELVILOR_REPORTXML_ORDER_BATCH_EDIT_PAGE")
  String MELVILOR_REPORTXML_ORDER_BATCH_EDIT_PAGE();

  /**
   * Translated "PACS order edit page ".
   * 
   * @return translated "PACS order edit page "
   */
  @DefaultMessage("PACS order edit page ")
  @Key("MELVILOR_REPORTXML_ORDER_EDIT_PAGE")
  String MELVILOR_REPORTXML_ORDER_EDIT_PAGE();

  /**
   * Translated "Patient folder main structure".
   * 
   * @return translated "Patient folder main structure"
   */
  @DefaultMessage("Patient folder main structure")
  @Key("MELVILOR_REPORTXML_PATIENT_FOLDER_MAIN_STRUCTURE")
  String MELVILOR_REPORTXML_PATIENT_FOLDER_MAIN_STRUCTURE();

  /**
   * Translated "Patient folder report view ".
   * 
   * @return translated "Patient folder report view "
   */
  @DefaultMessage("Patient folder report view ")
  @Key("MELVILOR_REPORTXML_PATIENT_FOLDER_REPORT_VIEW")
  String MELVILOR_REPORTXML_PATIENT_FOLDER_REPORT_VIEW();

  /**
   * Translated "Patient folder study details".
   * 
   * @return translated "Patient folder study details"
   */
  @DefaultMessage("Patient folder study details")
  @Key("MELVILOR_REPORTXML_PATIENT_FOLDER_STUDY_DETAILS")
  String MELVILOR_REPORTXML_PATIENT_FOLDER_STUDY_DETAILS();

  /**
   * Translated "Practices page".
   * 
   * @return translated "Practices page"
   */
  @DefaultMessage("Practices page")
  @Key("MELVILOR_REPORTXML_PRACTICE_PAGE")
  String MELVILOR_REPORTXML_PRACTICE_PAGE();

  /**
   * Translated "Radar CTRM panel".
   * 
   * @return translated "Radar CTRM panel"
   */
  @DefaultMessage("Radar CTRM panel")
  @Key("MELVILOR_REPORTXML_RADAR")
  String MELVILOR_REPORTXML_RADAR();

  /**
   * Translated "Report edit page".
   * 
   * @return translated "Report edit page"
   */
  @DefaultMessage("Report edit page")
  @Key("MELVILOR_REPORTXML_REPORT_EDIT_PAGE")
  String MELVILOR_REPORTXML_REPORT_EDIT_PAGE();

  /**
   * Translated "Report view page".
   * 
   * @return translated "Report view page"
   */
  @DefaultMessage("Report view page")
  @Key("MELVILOR_REPORTXML_REPORT_VIEW_PAGE")
  String MELVILOR_REPORTXML_REPORT_VIEW_PAGE();

  /**
   * Translated "Scheduler's device page ".
   * 
   * @return translated "Scheduler's device page "
   */
  @DefaultMessage("Scheduler's device page ")
  @Key("MELVILOR_REPORTXML_SCHEDULER_DEVICE_PAGE")
  String MELVILOR_REPORTXML_SCHEDULER_DEVICE_PAGE();

  /**
   * Translated "Scheduler's facility page ".
   * 
   * @return translated "Scheduler's facility page "
   */
  @DefaultMessage("Scheduler's facility page ")
  @Key("MELVILOR_REPORTXML_SCHEDULER_FACILITY_PAGE")
  String MELVILOR_REPORTXML_SCHEDULER_FACILITY_PAGE();

  /**
   * Translated "Scheduler's IDC9 page ".
   * 
   * @return translated "Scheduler's IDC9 page "
   */
  @DefaultMessage("Scheduler's IDC9 page ")
  @Key("MELVILOR_REPORTXML_SCHEDULER_IDC9_PAGE")
  String MELVILOR_REPORTXML_SCHEDULER_IDC9_PAGE();

  /**
   * Translated "Scheduler's insurance provider page ".
   * 
   * @return translated "Scheduler's insurance provider page "
   */
  @DefaultMessage("Scheduler's insurance provider page ")
  @Key("MELVILOR_REPORTXML_SCHEDULER_INSURANCE_PROVIDER_PAGE")
  String MELVILOR_REPORTXML_SCHEDULER_INSURANCE_PROVIDER_PAGE();

  /**
   * Translated "Log page ".
   * 
   * @return translated "Log page "
   */
  @DefaultMessage("Log page ")
  @Key("MELVILOR_REPORTXML_SCHEDULER_LOG_PAGE")
  String MELVILOR_REPORTXML_SCHEDULER_LOG_PAGE();

  /**
   * Translated "Scheduler's order cancel page ".
   * 
   * @return translated "Scheduler's order cancel page "
   */
  @DefaultMessage("Scheduler's order cancel page ")
  @Key("MELVILOR_REPORTXML_SCHEDULER_ORDER_CANCEL_PAGE")
  String MELVILOR_REPORTXML_SCHEDULER_ORDER_CANCEL_PAGE();

  /**
   * Translated "Scheduler's order check-in page ".
   * 
   * @return translated "Scheduler's order check-in page "
   */
  @DefaultMessage("Scheduler's order check-in page ")
  @Key("MELVILOR_REPORTXML_SCHEDULER_ORDER_CHECKIN_PAGE")
  String MELVILOR_REPORTXML_SCHEDULER_ORDER_CHECKIN_PAGE();

  /**
   * Translated "Scheduler's order check-out page ".
   * 
   * @return translated "Scheduler's order check-out page "
   */
  @DefaultMessage("Scheduler's order check-out page ")
  @Key("MELVILOR_REPORTXML_SCHEDULER_ORDER_CHECKOUT_PAGE")
  String MELVILOR_REPORTXML_SCHEDULER_ORDER_CHECKOUT_PAGE();

  /**
   * Translated "Scheduler's order information page ".
   * 
   * @return translated "Scheduler's order information page "
   */
  @DefaultMessage("Scheduler's order information page ")
  @Key("MELVILOR_REPORTXML_SCHEDULER_ORDER_INFORMATION_PAGE")
  String MELVILOR_REPORTXML_SCHEDULER_ORDER_INFORMATION_PAGE();

  /**
   * Translated "Scheduler's patient check-in page".
   * 
   * @return translated "Scheduler's patient check-in page"
   */
  @DefaultMessage("Scheduler's patient check-in page")
  @Key("MELVILOR_REPORTXML_SCHEDULER_PATIENT_CHECKIN_PAGE")
  String MELVILOR_REPORTXML_SCHEDULER_PATIENT_CHECKIN_PAGE();

  /**
   * Translated "Scheduler's patient information page".
   * 
   * @return translated "Scheduler's patient information page"
   */
  @DefaultMessage("Scheduler's patient information page")
  @Key("MELVILOR_REPORTXML_SCHEDULER_PATIENT_INFORMATION_PAGE")
  String MELVILOR_REPORTXML_SCHEDULER_PATIENT_INFORMATION_PAGE();

  /**
   * Translated "Scheduler's print layout ".
   * 
   * @return translated "Scheduler's print layout "
   */
  @DefaultMessage("Scheduler's print layout ")
  @Key("MELVILOR_REPORTXML_SCHEDULER_PRINT_LAYOUT")
  String MELVILOR_REPORTXML_SCHEDULER_PRINT_LAYOUT();

  /**
   * Translated "Scheduler's procedure page ".
   * 
   * @return translated "Scheduler's procedure page "
   */
  @DefaultMessage("Scheduler's procedure page ")
  @Key("MELVILOR_REPORTXML_SCHEDULER_PROCEDURE_PAGE")
  String MELVILOR_REPORTXML_SCHEDULER_PROCEDURE_PAGE();

  /**
   * Translated "Scheduler's referring physician page ".
   * 
   * @return translated "Scheduler's referring physician page "
   */
  @DefaultMessage("Scheduler's referring physician page ")
  @Key("MELVILOR_REPORTXML_SCHEDULER_REFERRING_PHYSICIAN_PAGE")
  String MELVILOR_REPORTXML_SCHEDULER_REFERRING_PHYSICIAN_PAGE();

  /**
   * Translated "PACS study batch edit page".
   * 
   * @return translated "PACS study batch edit page"
   */
  @DefaultMessage("PACS study batch edit page")
  @Key("MELVILOR_REPORTXML_STUDY_BATCH_EDIT_PAGE")
  String MELVILOR_REPORTXML_STUDY_BATCH_EDIT_PAGE();

  /**
   * Translated "PACS study edit page".
   * 
   * @return translated "PACS study edit page"
   */
  @DefaultMessage("PACS study edit page")
  @Key("MELVILOR_REPORTXML_STUDY_EDIT_PAGE")
  String MELVILOR_REPORTXML_STUDY_EDIT_PAGE();

  /**
   * Translated "System template".
   * 
   * @return translated "System template"
   */
  @DefaultMessage("System template")
  @Key("MELVILOR_REPORTXML_SYSTEM_TEMPLATE")
  String MELVILOR_REPORTXML_SYSTEM_TEMPLATE();

  /**
   * Translated "System validator".
   * 
   * @return translated "System validator"
   */
  @DefaultMessage("System validator")
  @Key("MELVILOR_REPORTXML_SYSTEM_VALIDATOR")
  String MELVILOR_REPORTXML_SYSTEM_VALIDATOR();

  /**
   * Translated "Tasks' jobs page ".
   * 
   * @return translated "Tasks' jobs page "
   */
  @DefaultMessage("Tasks' jobs page ")
  @Key("MELVILOR_REPORTXML_TASK_JOBS_PAGE")
  String MELVILOR_REPORTXML_TASK_JOBS_PAGE();

  /**
   * Translated "Tasks page ".
   * 
   * @return translated "Tasks page "
   */
  @DefaultMessage("Tasks page ")
  @Key("MELVILOR_REPORTXML_TASK_PAGE")
  String MELVILOR_REPORTXML_TASK_PAGE();

  /**
   * Translated "Tasks' sub-jobs page ".
   * 
   * @return translated "Tasks' sub-jobs page "
   */
  @DefaultMessage("Tasks' sub-jobs page ")
  @Key("MELVILOR_REPORTXML_TASK_SUBJOBS_PAGE")
  String MELVILOR_REPORTXML_TASK_SUBJOBS_PAGE();

  /**
   * Translated "Layout customization".
   * 
   * @return translated "Layout customization"
   */
  @DefaultMessage("Layout customization")
  @Key("MELVILOR_REPORTXML_TITLE")
  String MELVILOR_REPORTXML_TITLE();

  /**
   * Translated "Upload XML file".
   * 
   * @return translated "Upload XML file"
   */
  @DefaultMessage("Upload XML file")
  @Key("MELVILOR_REPORTXML_UPLOAD_XML")
  String MELVILOR_REPORTXML_UPLOAD_XML();

  /**
   * Translated "User".
   * 
   * @return translated "User"
   */
  @DefaultMessage("User")
  @Key("MELVILOR_REPORTXML_USER")
  String MELVILOR_REPORTXML_USER();

  /**
   * Translated "User accounts page ".
   * 
   * @return translated "User accounts page "
   */
  @DefaultMessage("User accounts page ")
  @Key("MELVILOR_REPORTXML_USER_PAGE")
  String MELVILOR_REPORTXML_USER_PAGE();

  /**
   * Translated "User's template".
   * 
   * @return translated "User's template"
   */
  @DefaultMessage("User's template")
  @Key("MELVILOR_REPORTXML_USER_TEMPLATE")
  String MELVILOR_REPORTXML_USER_TEMPLATE();

  /**
   * Translated "User's validator".
   * 
   * @return translated "User's validator"
   */
  @DefaultMessage("User's validator")
  @Key("MELVILOR_REPORTXML_USER_VALIDATOR")
  String MELVILOR_REPORTXML_USER_VALIDATOR();

  /**
   * Translated "Validators on server".
   * 
   * @return translated "Validators on server"
   */
  @DefaultMessage("Validators on server")
  @Key("MELVILOR_REPORTXML_VALIDATORS_SERVER")
  String MELVILOR_REPORTXML_VALIDATORS_SERVER();

  /**
   * Translated "Web viewer report view".
   * 
   * @return translated "Web viewer report view"
   */
  @DefaultMessage("Web viewer report view")
  @Key("MELVILOR_REPORTXML_WEB_VIEWER_REPORT_VIEW")
  String MELVILOR_REPORTXML_WEB_VIEWER_REPORT_VIEW();

  /**
   * Translated "Available Storage SOP Classes".
   * 
   * @return translated "Available Storage SOP Classes"
   */
  @DefaultMessage("Available Storage SOP Classes")
  @Key("MELVILOR_SELECTSOPCLASSES_AVAILABLE_STORAGE")
  String MELVILOR_SELECTSOPCLASSES_AVAILABLE_STORAGE();

  /**
   * Translated "Storage SOP Classes supported by {0}".
   * 
   * @return translated "Storage SOP Classes supported by {0}"
   */
  @DefaultMessage("Storage SOP Classes supported by {0}")
  @Key("MELVILOR_SELECTSOPCLASSES_STORAGE_SUPPORTED")
  String MELVILOR_SELECTSOPCLASSES_STORAGE_SUPPORTED(String arg0);

  /**
   * Translated "Set Contact Us Page".
   * 
   * @return translated "Set Contact Us Page"
   */
  @DefaultMessage("Set Contact Us Page")
  @Key("MELVILOR_SET_CONTACT_HTMLPAGE_TITLE")
  String MELVILOR_SET_CONTACT_HTMLPAGE_TITLE();

  /**
   * Translated "Customize Contact Us Page".
   * 
   * @return translated "Customize Contact Us Page"
   */
  @DefaultMessage("Customize Contact Us Page")
  @Key("MELVILOR_SET_CONTACT_TITLE")
  String MELVILOR_SET_CONTACT_TITLE();

  /**
   * Translated "Set Directions Page".
   * 
   * @return translated "Set Directions Page"
   */
  @DefaultMessage("Set Directions Page")
  @Key("MELVILOR_SET_DIRECTIONS_HTMLPAGE_TITLE")
  String MELVILOR_SET_DIRECTIONS_HTMLPAGE_TITLE();

  /**
   * Translated "Customize Directions Page".
   * 
   * @return translated "Customize Directions Page"
   */
  @DefaultMessage("Customize Directions Page")
  @Key("MELVILOR_SET_DIRECTIONS_TITLE")
  String MELVILOR_SET_DIRECTIONS_TITLE();

  /**
   * Translated "An admin user must license the server before granting access to users".
   * 
   * @return translated "An admin user must license the server before granting access to users"
   */
  @DefaultMessage("An admin user must license the server before granting access to users")
  @Key("MELVILOR_SRVINFO_ADMIN_NEEDED")
  String MELVILOR_SRVINFO_ADMIN_NEEDED();

  /**
   * Translated "Archived Data".
   * 
   * @return translated "Archived Data"
   */
  @DefaultMessage("Archived Data")
  @Key("MELVILOR_SRVINFO_ARCHIVED_DATA")
  String MELVILOR_SRVINFO_ARCHIVED_DATA();

  /**
   * Translated "Archive Disk Usage Information".
   * 
   * @return translated "Archive Disk Usage Information"
   */
  @DefaultMessage("Archive Disk Usage Information")
  @Key("MELVILOR_SRVINFO_ARCHIVE_DISK_USAGE")
  String MELVILOR_SRVINFO_ARCHIVE_DISK_USAGE();

  /**
   * Translated "Bind-address".
   * 
   * @return translated "Bind-address"
   */
  @DefaultMessage("Bind-address")
  @Key("MELVILOR_SRVINFO_BINDADDRESS")
  String MELVILOR_SRVINFO_BINDADDRESS();

  /**
   * Translated "Cache".
   * 
   * @return translated "Cache"
   */
  @DefaultMessage("Cache")
  @Key("MELVILOR_SRVINFO_CACHE")
  String MELVILOR_SRVINFO_CACHE();

  /**
   * Translated "Component Information".
   * 
   * @return translated "Component Information"
   */
  @DefaultMessage("Component Information")
  @Key("MELVILOR_SRVINFO_COMPONENT_INFO")
  String MELVILOR_SRVINFO_COMPONENT_INFO();

  /**
   * Translated "Data".
   * 
   * @return translated "Data"
   */
  @DefaultMessage("Data")
  @Key("MELVILOR_SRVINFO_DATA")
  String MELVILOR_SRVINFO_DATA();

  /**
   * Translated "{0} devices".
   * 
   * @return translated "{0} devices"
   */
  @DefaultMessage("{0} devices")
  @Key("MELVILOR_SRVINFO_DEVICES_NUMBER")
  String MELVILOR_SRVINFO_DEVICES_NUMBER(String arg0);

  /**
   * Translated "Dicom storage server".
   * 
   * @return translated "Dicom storage server"
   */
  @DefaultMessage("Dicom storage server")
  @Key("MELVILOR_SRVINFO_DICOM_STORAGE_SERVER")
  String MELVILOR_SRVINFO_DICOM_STORAGE_SERVER();

  /**
   * Translated "Disk".
   * 
   * @return translated "Disk"
   */
  @DefaultMessage("Disk")
  @Key("MELVILOR_SRVINFO_DISK")
  String MELVILOR_SRVINFO_DISK();

  /**
   * Translated "Last refresh time".
   * 
   * @return translated "Last refresh time"
   */
  @DefaultMessage("Last refresh time")
  @Key("MELVILOR_SRVINFO_DISKUSAGE_REFRESHTIME")
  String MELVILOR_SRVINFO_DISKUSAGE_REFRESHTIME();

  /**
   * Translated "Disk Usage".
   * 
   * @return translated "Disk Usage"
   */
  @DefaultMessage("Disk Usage")
  @Key("MELVILOR_SRVINFO_DISK_USAGE")
  String MELVILOR_SRVINFO_DISK_USAGE();

  /**
   * Translated "Expired {0} days ago".
   * 
   * @return translated "Expired {0} days ago"
   */
  @DefaultMessage("Expired {0} days ago")
  @Key("MELVILOR_SRVINFO_EXPIRED")
  String MELVILOR_SRVINFO_EXPIRED(String arg0);

  /**
   * Translated "Expires soon, valid only for {0} days".
   * 
   * @return translated "Expires soon, valid only for {0} days"
   */
  @DefaultMessage("Expires soon, valid only for {0} days")
  @Key("MELVILOR_SRVINFO_EXPIRES_SOON")
  String MELVILOR_SRVINFO_EXPIRES_SOON(String arg0);

  /**
   * Translated "{0} servers in the farm".
   * 
   * @return translated "{0} servers in the farm"
   */
  @DefaultMessage("{0} servers in the farm")
  @Key("MELVILOR_SRVINFO_FARMSERVERS_NUMBER")
  String MELVILOR_SRVINFO_FARMSERVERS_NUMBER(String arg0);

  /**
   * Translated "Free".
   * 
   * @return translated "Free"
   */
  @DefaultMessage("Free")
  @Key("MELVILOR_SRVINFO_FREE")
  String MELVILOR_SRVINFO_FREE();

  /**
   * Translated "Generate Change License Request Form ".
   * 
   * @return translated "Generate Change License Request Form "
   */
  @DefaultMessage("Generate Change License Request Form ")
  @Key("MELVILOR_SRVINFO_GET_CHANGE_LICENSE")
  String MELVILOR_SRVINFO_GET_CHANGE_LICENSE();

  /**
   * Translated "Generate Extension License Request Form ".
   * 
   * @return translated "Generate Extension License Request Form "
   */
  @DefaultMessage("Generate Extension License Request Form ")
  @Key("MELVILOR_SRVINFO_GET_EXT_LICENSE")
  String MELVILOR_SRVINFO_GET_EXT_LICENSE();

  /**
   * Translated "Generate License Request Form ".
   * 
   * @return translated "Generate License Request Form "
   */
  @DefaultMessage("Generate License Request Form ")
  @Key("MELVILOR_SRVINFO_GET_LICENSE")
  String MELVILOR_SRVINFO_GET_LICENSE();

  /**
   * Translated "HL7 message server".
   * 
   * @return translated "HL7 message server"
   */
  @DefaultMessage("HL7 message server")
  @Key("MELVILOR_SRVINFO_HL7_MESSAGE_SERVER")
  String MELVILOR_SRVINFO_HL7_MESSAGE_SERVER();

  /**
   * Translated "hostname".
   * 
   * @return translated "hostname"
   */
  @DefaultMessage("hostname")
  @Key("MELVILOR_SRVINFO_HOSTNAME")
  String MELVILOR_SRVINFO_HOSTNAME();

  /**
   * Translated "Server Info".
   * 
   * @return translated "Server Info"
   */
  @DefaultMessage("Server Info")
  @Key("MELVILOR_SRVINFO_HTMLPAGE_TITLE")
  String MELVILOR_SRVINFO_HTMLPAGE_TITLE();

  /**
   * Translated "Identifier of the siteman server".
   * 
   * @return translated "Identifier of the siteman server"
   */
  @DefaultMessage("Identifier of the siteman server")
  @Key("MELVILOR_SRVINFO_IDENTIFIER_SITEMAN")
  String MELVILOR_SRVINFO_IDENTIFIER_SITEMAN();

  /**
   * Translated "Invalid".
   * 
   * @return translated "Invalid"
   */
  @DefaultMessage("Invalid")
  @Key("MELVILOR_SRVINFO_INVALID")
  String MELVILOR_SRVINFO_INVALID();

  /**
   * Translated "The server is registered".
   * 
   * @return translated "The server is registered"
   */
  @DefaultMessage("The server is registered")
  @Key("MELVILOR_SRVINFO_ISREGISTERED")
  String MELVILOR_SRVINFO_ISREGISTERED();

  /**
   * Translated "Licensed components".
   * 
   * @return translated "Licensed components"
   */
  @DefaultMessage("Licensed components")
  @Key("MELVILOR_SRVINFO_LICENSED_COMPONENTES")
  String MELVILOR_SRVINFO_LICENSED_COMPONENTES();

  /**
   * Translated "Archive".
   * 
   * @return translated "Archive"
   */
  @DefaultMessage("Archive")
  @Key("MELVILOR_SRVINFO_LICENSE_ARCHIVE")
  String MELVILOR_SRVINFO_LICENSE_ARCHIVE();
}
