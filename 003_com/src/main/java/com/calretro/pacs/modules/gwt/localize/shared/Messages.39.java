package com.calretro.pacs.modules.gwt.localize.shared;

public interface Messages extends com.google.gwt.i18n.client.Messages {

  @Key("IMTYPEQU_RUNNING")
  @DefaultMessage("Running")
  String IMTYPEQU_RUNNING();

  @Key("IMTYPEQU_SCHEDULED")
  @DefaultMessage("Scheduled")
  String IMTYPEQU_SCHEDULED();

  @Key("IMTYPEQU_SUSPENDED")
  @DefaultMessage("Suspended")
  String IMTYPEQU_SUSPENDED();

  @Key("IMTYPEQU_UNPROCESSED")
  @DefaultMessage("Unprocessed")
  String IMTYPEQU_UNPROCESSED();

  @Key("IMTYPERE_ALL")
  @DefaultMessage("All")
  String IMTYPERE_ALL();

  @Key("IMTYPEST_CHECKED_IN")
  @DefaultMessage("Checked In")
  String IMTYPEST_CHECKED_IN();

  @Key("IMTYPEST_COMPLETED")
  @DefaultMessage("Completed")
  String IMTYPEST_COMPLETED();

  @Key("IMTYPEST_DICTATED")
  @DefaultMessage("Dictated")
  String IMTYPEST_DICTATED();

  @Key("IMTYPEST_DICTATED_NOT_TRANSCRIBED")
  @DefaultMessage("Dictated, not transcribed (d)")
  String IMTYPEST_DICTATED_NOT_TRANSCRIBED();

  @Key("IMTYPEST_FINAL")
  @DefaultMessage("Final")
  String IMTYPEST_FINAL();

  @Key("IMTYPEST_IN_PROCESS")
  @DefaultMessage("In Process")
  String IMTYPEST_IN_PROCESS();

  @Key("IMTYPEST_NOT_VIEWED")
  @DefaultMessage("Not Viewed (NV)")
  String IMTYPEST_NOT_VIEWED();

  @Key("IMTYPEST_ORDERED")
  @DefaultMessage("Ordered")
  String IMTYPEST_ORDERED();

  @Key("IMTYPEST_PRELIM")
  @DefaultMessage("Preliminary")
  String IMTYPEST_PRELIM();

  @Key("IMTYPEST_READ")
  @DefaultMessage("Read")
  String IMTYPEST_READ();

  @Key("IMTYPEST_READ_AND_SIGNED_OFF_R")
  @DefaultMessage("Read and signed off (R)")
  String IMTYPEST_READ_AND_SIGNED_OFF_R();

  @Key("IMTYPEST_READ_NOT_DICTATED")
  @DefaultMessage("Read, not dictated (r)")
  String IMTYPEST_READ_NOT_DICTATED();

  @Key("IMTYPEST_SCHEDULED")
  @DefaultMessage("Scheduled")
  String IMTYPEST_SCHEDULED();

  @Key("IMTYPEST_TRANSCRIBED_D")
  @DefaultMessage("Transcribed (D)")
  String IMTYPEST_TRANSCRIBED_D();

  @Key("IMTYPEST_UNVIEWED")
  @DefaultMessage("Unviewed")
  String IMTYPEST_UNVIEWED();

  @Key("IMTYPEST_VIEWED")
  @DefaultMessage("Viewed")
  String IMTYPEST_VIEWED();

  @Key("IMTYPEST_VIEWED_V")
  @DefaultMessage("Viewed (V)")
  String IMTYPEST_VIEWED_V();

  @Key("INDEX_FORGOT_PASSWORD")
  @DefaultMessage("Forgot Password?")
  String INDEX_FORGOT_PASSWORD();

  @Key("INDEX_LOCATION_LABEL")
  @DefaultMessage("Location")
  String INDEX_LOCATION_LABEL();

  @Key("INDEX_LOCATION_NOTNEEDED")
  @DefaultMessage("Not needed")
  String INDEX_LOCATION_NOTNEEDED();

  @Key("INDEX_LOCATION_OTHER")
  @DefaultMessage("No Location")
  String INDEX_LOCATION_OTHER();

  @Key("INDEX_PASSWORD_LABEL")
  @DefaultMessage("Password")
  String INDEX_PASSWORD_LABEL();

  @Key("INDEX_RESTRICTED_MESSAGE")
  @DefaultMessage("Use of this system is restricted to authorized users only.")
  String INDEX_RESTRICTED_MESSAGE();

  @Key("INDEX_SIGN_ON_MESSAGE")
  @DefaultMessage("Sign on to")
  String INDEX_SIGN_ON_MESSAGE();

  @Key("INDEX_TITLE_MESSAGE")
  @DefaultMessage("{0} Server")
  String INDEX_TITLE_MESSAGE(String product);

  @Key("INDEX_USER_ID_LABEL")
  @DefaultMessage("User ID")
  String INDEX_USER_ID_LABEL();

  @Key("INFO_CONTACT_CHANGE_REQUEST_FORM")
  @DefaultMessage("Change request form")
  String INFO_CONTACT_CHANGE_REQUEST_FORM();

  @Key("INFO_CONTACT_CONTACT_US")
  @DefaultMessage("Contacting Us")
  String INFO_CONTACT_CONTACT_US();

  @Key("INFO_CONTACT_EUROPE")
  @DefaultMessage("Europe")
  String INFO_CONTACT_EUROPE();

  @Key("INFO_CONTACT_HTMLPAGE_TITLE")
  @DefaultMessage("Contact Examplesoft Ltd.")
  String INFO_CONTACT_HTMLPAGE_TITLE();

  @Key("INFO_CONTACT_MESSAGE_ID")
  @DefaultMessage("When calling support, please provide the following {0}: {1}.")
  String INFO_CONTACT_MESSAGE_ID(String itemName,
                                 String itemValue);

  @Key("INFO_CONTACT_MESSAGE_REPORT_BUG")
  @DefaultMessage("To submit a bug report or request a change to the product, fill out a {0} and FAX it to the number{1}printed on the form, or send email to {2}.")
  String INFO_CONTACT_MESSAGE_REPORT_BUG(String formName,
                                         String faxLabel,
                                         String emailAddress);

  @Key("INFO_CONTACT_SALES")
  @DefaultMessage("Examplesoft Ltd. Sales")
  String INFO_CONTACT_SALES();

  @Key("INFO_CONTACT_SUPPORT")
  @DefaultMessage("Examplesoft Ltd. Support")
  String INFO_CONTACT_SUPPORT();

  @Key("INFO_CONTACT_USA_CANADA")
  @DefaultMessage("United States/Canada")
  String INFO_CONTACT_USA_CANADA();

  @Key("INFO_DIRECTIONS")
  @DefaultMessage("has no information")
  String INFO_DIRECTIONS();

  @Key("INFO_DIRECTIONS_HTMLPAGE_TITLE")
  @DefaultMessage("Directions")
  String INFO_DIRECTIONS_HTMLPAGE_TITLE();

  @Key("INFO_DOCUMENTS_TITLE")
  @DefaultMessage("Download Generic Documents")
  String INFO_DOCUMENTS_TITLE();

  @Key("INFO_IM_GO_TO")
  @DefaultMessage("Go to <A HREF=\"http://www.examplesoft.example/\" TARGET=_blank><U>Examplesoft Ltd.</U></A> for information on the company.")
  String INFO_IM_GO_TO();

  @Key("INFO_IM_HTMLPAGE_TITLE")
  @DefaultMessage("About Examplesoft")
  String INFO_IM_HTMLPAGE_TITLE();

  @Key("INVALID_CHAR_IN_ID")
  @DefaultMessage("Invalid character in ID field {0}. Valid characters are letters, numbers and {1}")
  String INVALID_CHAR_IN_ID(String fieldName,
                            String allowedSymbols);
  
  @Key("INVALID_CHAR_IN_ID_HTML_BR")
  @DefaultMessage("Invalid character in ID field<BR/> {0}. Valid characters<BR/> are letters, numbers and {1}")
  String INVALID_CHAR_IN_ID_HTML_BR(String fieldName, String allowedSymbols);

  @Key("ITEMLIST_LAST")
  @DefaultMessage("{0} and {1}")
  String ITEMLIST_LAST(String first,
                       String second);

  @Key("ITEMLIST_MIDDLE")
  @DefaultMessage("{0}, {1}")
  String ITEMLIST_MIDDLE(String first,
                         String second);

  @Key("ITEMLIST_START")
  @DefaultMessage("{0}")
  String ITEMLIST_START(String item);

  @Key("JSPUTIL_DICOMTOOLBOX_ADDITIONAL_DICOM_SETTINGS")
  @DefaultMessage("Additional Dicom settings")
  String JSPUTIL_DICOMTOOLBOX_ADDITIONAL_DICOM_SETTINGS();

  @Key("JSPUTIL_DICOMTOOLBOX_ASSOCIATION_HEARTBEAT")
  @DefaultMessage("Association heartbeat")
  String JSPUTIL_DICOMTOOLBOX_ASSOCIATION_HEARTBEAT();

  @Key("JSPUTIL_DICOMTOOLBOX_CASE_SENSITIVE")
  @DefaultMessage("Case sensitive")
  String JSPUTIL_DICOMTOOLBOX_CASE_SENSITIVE();

  @Key("JSPUTIL_DICOMTOOLBOX_CD_WRITER")
  @DefaultMessage("CD writer")
  String JSPUTIL_DICOMTOOLBOX_CD_WRITER();

  @Key("JSPUTIL_DICOMTOOLBOX_CHANGE_COERCION")
  @DefaultMessage("Change Coercion")
  String JSPUTIL_DICOMTOOLBOX_CHANGE_COERCION();

  @Key("JSPUTIL_DICOMTOOLBOX_CONNECTION_TIMEOUT")
  @DefaultMessage("Connection timeout")
  String JSPUTIL_DICOMTOOLBOX_CONNECTION_TIMEOUT();

  @Key("JSPUTIL_DICOMTOOLBOX_CURRENT_VALUE")
  @DefaultMessage("CURRENT VALUE")
  String JSPUTIL_DICOMTOOLBOX_CURRENT_VALUE();

  @Key("JSPUTIL_DICOMTOOLBOX_DATA_COERCION_IN_RULES")
  @DefaultMessage("Inbound Data Coercion Rules")
  String JSPUTIL_DICOMTOOLBOX_DATA_COERCION_IN_RULES();

  @Key("JSPUTIL_DICOMTOOLBOX_DATA_COERCION_OUT_RULES")
  @DefaultMessage("Outbound Data Coercion Rules")
  String JSPUTIL_DICOMTOOLBOX_DATA_COERCION_OUT_RULES();

  @Key("JSPUTIL_DICOMTOOLBOX_DATA_COERCION_OUT_RULES_FOR")
  @DefaultMessage("Outbound Data Coercion Rules for {0}")
  String JSPUTIL_DICOMTOOLBOX_DATA_COERCION_OUT_RULES_FOR(String deviceName);

  @Key("JSPUTIL_DICOMTOOLBOX_DATA_COERCION_RULES")
  @DefaultMessage("Data Coercion Rules")
  String JSPUTIL_DICOMTOOLBOX_DATA_COERCION_RULES();

  @Key("JSPUTIL_DICOMTOOLBOX_DATA_COERCION_RULES_FOR")
  @DefaultMessage("Inbound Data Coercion Rules for {0}")
  String JSPUTIL_DICOMTOOLBOX_DATA_COERCION_RULES_FOR(String deviceName);

  @Key("JSPUTIL_DICOMTOOLBOX_DEFAULT_REDIRECTION_RULE")
  @DefaultMessage("Default redirection rule")
  String JSPUTIL_DICOMTOOLBOX_DEFAULT_REDIRECTION_RULE();

  @Key("JSPUTIL_DICOMTOOLBOX_EMPTY_MATCHING")
  @DefaultMessage("Empty matching")
  String JSPUTIL_DICOMTOOLBOX_EMPTY_MATCHING();

  @Key("JSPUTIL_DICOMTOOLBOX_FORMATS")
  @DefaultMessage("Formats")
  String JSPUTIL_DICOMTOOLBOX_FORMATS();

  @Key("JSPUTIL_DICOMTOOLBOX_GENERATE_FILE")
  @DefaultMessage("THIS IS A GENERATED FILE - DO NOT EDIT")
  String JSPUTIL_DICOMTOOLBOX_GENERATE_FILE();

  @Key("JSPUTIL_DICOMTOOLBOX_HARD_EDIT")
  @DefaultMessage("Hard edit")
  String JSPUTIL_DICOMTOOLBOX_HARD_EDIT();

  @Key("JSPUTIL_DICOMTOOLBOX_HARD_EDIT_AUTO")
  @DefaultMessage("Auto")
  String JSPUTIL_DICOMTOOLBOX_HARD_EDIT_AUTO();

  @Key("JSPUTIL_DICOMTOOLBOX_LAN_IP_CHILD")
  @DefaultMessage("LAN-accessible IP Addresses for child")
  String JSPUTIL_DICOMTOOLBOX_LAN_IP_CHILD();

  @Key("JSPUTIL_DICOMTOOLBOX_LIST_SOP_SUPPORTED")
  @DefaultMessage("List of Storage SOP classes supported by device {0}")
  String JSPUTIL_DICOMTOOLBOX_LIST_SOP_SUPPORTED(String deviceName);

  @Key("JSPUTIL_DICOMTOOLBOX_MEDIA_DEFAULT_COERCION_RULES")
  @DefaultMessage("Default Coercion Rules for Media Creation")
  String JSPUTIL_DICOMTOOLBOX_MEDIA_DEFAULT_COERCION_RULES();

  @Key("JSPUTIL_DICOMTOOLBOX_MIGRATION_MODE")
  @DefaultMessage("Migration process mode")
  String JSPUTIL_DICOMTOOLBOX_MIGRATION_MODE();

  @Key("JSPUTIL_DICOMTOOLBOX_ORDER_A")
  @DefaultMessage("Final")
  String JSPUTIL_DICOMTOOLBOX_ORDER_A();

  @Key("JSPUTIL_DICOMTOOLBOX_ORDER_C")
  @DefaultMessage("Cancel")
  String JSPUTIL_DICOMTOOLBOX_ORDER_C();

  @Key("JSPUTIL_DICOMTOOLBOX_ORDER_E")
  @DefaultMessage("Dictated")
  String JSPUTIL_DICOMTOOLBOX_ORDER_E();

  @Key("JSPUTIL_DICOMTOOLBOX_ORDER_H")
  @DefaultMessage("Checked in")
  String JSPUTIL_DICOMTOOLBOX_ORDER_H();

  @Key("JSPUTIL_DICOMTOOLBOX_ORDER_I")
  @DefaultMessage("In progress")
  String JSPUTIL_DICOMTOOLBOX_ORDER_I();

  @Key("JSPUTIL_DICOMTOOLBOX_ORDER_M")
  @DefaultMessage("Completed")
  String JSPUTIL_DICOMTOOLBOX_ORDER_M();

  @Key("JSPUTIL_DICOMTOOLBOX_ORDER_N")
  @DefaultMessage("Create")
  String JSPUTIL_DICOMTOOLBOX_ORDER_N();

  @Key("JSPUTIL_DICOMTOOLBOX_ORDER_R")
  @DefaultMessage("Read")
  String JSPUTIL_DICOMTOOLBOX_ORDER_R();

  @Key("JSPUTIL_DICOMTOOLBOX_ORDER_S")
  @DefaultMessage("Scheduled")
  String JSPUTIL_DICOMTOOLBOX_ORDER_S();

  @Key("JSPUTIL_DICOMTOOLBOX_ORDER_T")
  @DefaultMessage("Preliminary")
  String JSPUTIL_DICOMTOOLBOX_ORDER_T();

  @Key("JSPUTIL_DICOMTOOLBOX_ORDER_U")
  @DefaultMessage("Update")
  String JSPUTIL_DICOMTOOLBOX_ORDER_U();

  @Key("JSPUTIL_DICOMTOOLBOX_ORDER_V")
  @DefaultMessage("Viewed")
  String JSPUTIL_DICOMTOOLBOX_ORDER_V();

  @Key("JSPUTIL_DICOMTOOLBOX_ORDER_Y")
  @DefaultMessage("Study Update")
  String JSPUTIL_DICOMTOOLBOX_ORDER_Y();

  @Key("JSPUTIL_DICOMTOOLBOX_OUTPRECEDING_GLOBAL_DICOM_MAPPING")
  @DefaultMessage("Preceding Outbound Global DICOM mapping")
  String JSPUTIL_DICOMTOOLBOX_OUTPRECEDING_GLOBAL_DICOM_MAPPING();

  @Key("JSPUTIL_DICOMTOOLBOX_OUTTRAILING_GLOBAL_DICOM_MAPPING")
  @DefaultMessage("Trailing Outbound Global DICOM mapping")
  String JSPUTIL_DICOMTOOLBOX_OUTTRAILING_GLOBAL_DICOM_MAPPING();

  @Key("JSPUTIL_DICOMTOOLBOX_PASS_JOB_INFO")
  @DefaultMessage("Pass job info")
  String JSPUTIL_DICOMTOOLBOX_PASS_JOB_INFO();

  @Key("JSPUTIL_DICOMTOOLBOX_PRECEDING_GLOBAL_DATA_COERCION_RULES")
  @DefaultMessage("Preceding Inbound Global Data Coercion Rules")
  String JSPUTIL_DICOMTOOLBOX_PRECEDING_GLOBAL_DATA_COERCION_RULES();
}
