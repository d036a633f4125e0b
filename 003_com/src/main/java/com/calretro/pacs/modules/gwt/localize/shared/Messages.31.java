package com.calretro.pacs.modules.gwt.localize.shared;

public interface Messages extends com.google.gwt.i18n.client.Messages {
    /**
     *  Port
     */
    @DefaultMessage("Port")
    @Key("MELVILOR_DICOM_PORT")
    String MELVILOR_DICOM_PORT();

    /**
     *  DICOM printer config file
     */
    @DefaultMessage("DICOM printer config file")
    @Key("MELVILOR_DICOM_PRINTER_CONFIG")
    String MELVILOR_DICOM_PRINTER_CONFIG();

    /**
     *  Problem with delete
     */
    @DefaultMessage("Problem with delete")
    @Key("MELVILOR_DICOM_PROBLEM_DELETE")
    String MELVILOR_DICOM_PROBLEM_DELETE();

    /**
     *  Promiscuous mode
     */
    @DefaultMessage("Promiscuous mode")
    @Key("MELVILOR_DICOM_PROMISCUOUS_MODE")
    String MELVILOR_DICOM_PROMISCUOUS_MODE();

    /**
     *  Services enabled for unregistered devices
     */
    @DefaultMessage("Services enabled for unregistered devices")
    @Key("MELVILOR_DICOM_PROMISCUOUS_SERVICES")
    String MELVILOR_DICOM_PROMISCUOUS_SERVICES();

    /**
     *  Protocol
     */
    @DefaultMessage("Protocol")
    @Key("MELVILOR_DICOM_PROTOCOL")
    String MELVILOR_DICOM_PROTOCOL();

    /**
     *  Recollect Dotcom Info
     */
    @DefaultMessage("Recollect Dotcom Info")
    @Key("MELVILOR_DICOM_RECOLLECT_DOTCOM")
    String MELVILOR_DICOM_RECOLLECT_DOTCOM();

    /**
     *  Recollect Dotcom Info Succeeded
     */
    @DefaultMessage("Recollect Dotcom Info Succeeded")
    @Key("MELVILOR_DICOM_RECOLLECT_DOTCOM_SUCCEEDED")
    String MELVILOR_DICOM_RECOLLECT_DOTCOM_SUCCEEDED();

    /**
     *  Collecting Dotcom information from some devices failed, using a previous configuration for the affected devices. See the logs for details.
     */
    @DefaultMessage("Collecting Dotcom information from some devices failed, using a previous configuration for the affected devices. See the logs for details.")
    @Key("MELVILOR_DICOM_RECOLLECT_DOTCOM_WARNING")
    String MELVILOR_DICOM_RECOLLECT_DOTCOM_WARNING();

    /**
     *  Refresh IP Addresses
     */
    @DefaultMessage("Refresh IP Addresses")
    @Key("MELVILOR_DICOM_REFRESH_IP")
    String MELVILOR_DICOM_REFRESH_IP();

    /**
     *  Report Flow
     */
    @DefaultMessage("Report Flow")
    @Key("MELVILOR_DICOM_REPORT_FLOW")
    String MELVILOR_DICOM_REPORT_FLOW();

    /**
     *  Are you sure you want to save a new QR filter for the device {0} ?
     */
    @DefaultMessage("Are you sure you want to save a new QR filter for the device {0} ?")
    @Key("MELVILOR_DICOM_SAVE_QRFILTER_CONFIRMATION")
    String MELVILOR_DICOM_SAVE_QRFILTER_CONFIRMATION(String deviceName);

    /**
     *  DICOM Services
     */
    @DefaultMessage("DICOM Services")
    @Key("MELVILOR_DICOM_SERVICES")
    String MELVILOR_DICOM_SERVICES();

    /**
     *  General
     */
    @DefaultMessage("General")
    @Key("MELVILOR_DICOM_SERVICES_GENERAL")
    String MELVILOR_DICOM_SERVICES_GENERAL();

    /**
     *  from {0} days to {1} days
     */
    @DefaultMessage("from {0} days to {1} days")
    @Key("MELVILOR_DICOM_SERVICES_MW_CHECK_FORM")
    String MELVILOR_DICOM_SERVICES_MW_CHECK_FORM(String fromDays, String toDays);

    /**
     *  Modality worklist check
     */
    @DefaultMessage("Modality worklist check")
    @Key("MELVILOR_DICOM_SERVICES_MW_CHECK_LABEL")
    String MELVILOR_DICOM_SERVICES_MW_CHECK_LABEL();

    /**
     *  Set timeout
     */
    @DefaultMessage("Set timeout")
    @Key("MELVILOR_DICOM_SET_TIMEOUT")
    String MELVILOR_DICOM_SET_TIMEOUT();

    /**
     *  Set timeout for device {0}
     */
    @DefaultMessage("Set timeout for device {0}")
    @Key("MELVILOR_DICOM_SET_TIMEOUT_DEVICE")
    String MELVILOR_DICOM_SET_TIMEOUT_DEVICE(String deviceName);

    /**
     *  Show Dotcom Hierarchy
     */
    @DefaultMessage("Show Dotcom Hierarchy")
    @Key("MELVILOR_DICOM_SHOW_DOTCOM_HIERARCHY")
    String MELVILOR_DICOM_SHOW_DOTCOM_HIERARCHY();

    /**
     *  Show Full Site Structure
     */
    @DefaultMessage("Show Full Site Structure")
    @Key("MELVILOR_DICOM_SHOW_FULLSITE_STRUCTURE")
    String MELVILOR_DICOM_SHOW_FULLSITE_STRUCTURE();

    /**
     *  Sorter VMD
     */
    @DefaultMessage("Sorter VMD")
    @Key("MELVILOR_DICOM_SORTER_VMD")
    String MELVILOR_DICOM_SORTER_VMD();

    /**
     *  Type
     */
    @DefaultMessage("Type")
    @Key("MELVILOR_DICOM_TYPE")
    String MELVILOR_DICOM_TYPE();

    /**
     *  Validate Dotcom Devices
     */
    @DefaultMessage("Validate Dotcom Devices")
    @Key("MELVILOR_DICOM_VALIDATE_DOTCOM")
    String MELVILOR_DICOM_VALIDATE_DOTCOM();

    /**
     *  Validate Farm Servers
     */
    @DefaultMessage("Validate Farm Servers")
    @Key("MELVILOR_DICOM_VALIDATE_FARM")
    String MELVILOR_DICOM_VALIDATE_FARM();

    /**
     *  ECHO Result
     */
    @DefaultMessage("ECHO Result")
    @Key("MELVILOR_ECHO_ECHO_RESULT")
    String MELVILOR_ECHO_ECHO_RESULT();

    /**
     *  PING Result
     */
    @DefaultMessage("PING Result")
    @Key("MELVILOR_ECHO_PING_RESULT")
    String MELVILOR_ECHO_PING_RESULT();

    /**
     *  Send ECHO to {0}
     */
    @DefaultMessage("Send ECHO to {0}")
    @Key("MELVILOR_ECHO_SEND_ECHO_TO")
    String MELVILOR_ECHO_SEND_ECHO_TO(String deviceName);

    /**
     *  Send PING to {0}
     */
    @DefaultMessage("Send PING to {0}")
    @Key("MELVILOR_ECHO_SEND_PING_TO")
    String MELVILOR_ECHO_SEND_PING_TO(String deviceName);

    /**
     *  DICOM Devices
     */
    @DefaultMessage("DICOM Devices")
    @Key("MELVILOR_ECHO_TITLE")
    String MELVILOR_ECHO_TITLE();

    /**
     *  Edit {0}
     */
    @DefaultMessage("Edit {0}")
    @Key("MELVILOR_EDITDEVICE")
    String MELVILOR_EDITDEVICE(String deviceName);

    /**
     *  Access control
     */
    @DefaultMessage("Access control")
    @Key("MELVILOR_EDITDEVICE_ACCESS_CONTROL")
    String MELVILOR_EDITDEVICE_ACCESS_CONTROL();

    /**
     *  Acknowledgement
     */
    @DefaultMessage("Acknowledgement")
    @Key("MELVILOR_EDITDEVICE_ACKNOWLEDGEMENT")
    String MELVILOR_EDITDEVICE_ACKNOWLEDGEMENT();

    /**
     *  AE Title
     */
    @DefaultMessage("AE Title")
    @Key("MELVILOR_EDITDEVICE_AE")
    String MELVILOR_EDITDEVICE_AE();

    /**
     *  AutoFwd
     */
    @DefaultMessage("AutoFwd")
    @Key("MELVILOR_EDITDEVICE_AUTOFWD")
    String MELVILOR_EDITDEVICE_AUTOFWD();

    /**
     *  AutoGet
     */
    @DefaultMessage("AutoGet")
    @Key("MELVILOR_EDITDEVICE_AUTOGET")
    String MELVILOR_EDITDEVICE_AUTOGET();

    /**
     *  AutoRtv
     */
    @DefaultMessage("AutoRtv")
    @Key("MELVILOR_EDITDEVICE_AUTORTV")
    String MELVILOR_EDITDEVICE_AUTORTV();

    /**
     *  Commit
     */
    @DefaultMessage("Commit")
    @Key("MELVILOR_EDITDEVICE_COMMIT")
    String MELVILOR_EDITDEVICE_COMMIT();

    /**
     *  Task Limits
     */
    @DefaultMessage("Task Limits")
    @Key("MELVILOR_EDITDEVICE_CONNECTIONS")
    String MELVILOR_EDITDEVICE_CONNECTIONS();

    /**
     *  Dicom services/settings
     */
    @DefaultMessage("Dicom services/settings")
    @Key("MELVILOR_EDITDEVICE_DICOM_SERVICES_SETTINGS")
    String MELVILOR_EDITDEVICE_DICOM_SERVICES_SETTINGS();

    /**
     *  Editing {0}
     */
    @DefaultMessage("Editing {0}")
    @Key("MELVILOR_EDITDEVICE_EDITING")
    String MELVILOR_EDITDEVICE_EDITING(String deviceName);

    /**
     *  ID
     */
    @DefaultMessage("ID")
    @Key("MELVILOR_EDITDEVICE_ID")
    String MELVILOR_EDITDEVICE_ID();

    /**
     *  Inbound 
     */
    @DefaultMessage("Inbound ")
    @Key("MELVILOR_EDITDEVICE_INBOUND")
    String MELVILOR_EDITDEVICE_INBOUND();

    /**
     *  Invalid device ({0}) specified!
     */
    @DefaultMessage("Invalid device ({0}) specified!")
    @Key("MELVILOR_EDITDEVICE_INVALID_DEVICE")
    String MELVILOR_EDITDEVICE_INVALID_DEVICE(String deviceName);

    /**
     *  Maximum
     */
    @DefaultMessage("Maximum")
    @Key("MELVILOR_EDITDEVICE_MAX_CONNECTIONS")
    String MELVILOR_EDITDEVICE_MAX_CONNECTIONS();

    /**
     *  Registration
     */
    @DefaultMessage("Registration")
    @Key("MELVILOR_EDITDEVICE_MAX_CONNECTIONS_DBASEREG")
    String MELVILOR_EDITDEVICE_MAX_CONNECTIONS_DBASEREG();

    /**
     *  DICOM Out
     */
    @DefaultMessage("DICOM Out")
    @Key("MELVILOR_EDITDEVICE_MAX_CONNECTIONS_DICOM")
    String MELVILOR_EDITDEVICE_MAX_CONNECTIONS_DICOM();

    /**
     *  HTTP Out
     */
    @DefaultMessage("HTTP Out")
    @Key("MELVILOR_EDITDEVICE_MAX_CONNECTIONS_HTTP")
    String MELVILOR_EDITDEVICE_MAX_CONNECTIONS_HTTP();

    /**
     *  Store Data In
     */
    @DefaultMessage("Store Data In")
    @Key("MELVILOR_EDITDEVICE_MAX_CONNECTIONS_REG")
    String MELVILOR_EDITDEVICE_MAX_CONNECTIONS_REG();

    /**
     *  MPPS
     */
    @DefaultMessage("MPPS")
    @Key("MELVILOR_EDITDEVICE_MPPS")
    String MELVILOR_EDITDEVICE_MPPS();

    /**
     *  MWL
     */
    @DefaultMessage("MWL")
    @Key("MELVILOR_EDITDEVICE_MWL")
    String MELVILOR_EDITDEVICE_MWL();

    /**
     *  No device specified!
     */
    @DefaultMessage("No device specified!")
    @Key("MELVILOR_EDITDEVICE_NO_DEVICE_SPECIFIED")
    String MELVILOR_EDITDEVICE_NO_DEVICE_SPECIFIED();

    /**
     *  Outbound
     */
    @DefaultMessage("Outbound")
    @Key("MELVILOR_EDITDEVICE_OUTBOUND")
    String MELVILOR_EDITDEVICE_OUTBOUND();

    /**
     *  P
     */
    @DefaultMessage("P")
    @Key("MELVILOR_EDITDEVICE_P")
    String MELVILOR_EDITDEVICE_P();

    /**
     *  Q/R
     */
    @DefaultMessage("Q/R")
    @Key("MELVILOR_EDITDEVICE_Q_R")
    String MELVILOR_EDITDEVICE_Q_R();

    /**
     *  Task Relative Priority
     */
    @DefaultMessage("Task Relative Priority")
    @Key("MELVILOR_EDITDEVICE_RELATIVE_PRIORITY")
    String MELVILOR_EDITDEVICE_RELATIVE_PRIORITY();

    /**
     *  ResMan
     */
    @DefaultMessage("ResMan")
    @Key("MELVILOR_EDITDEVICE_RESMAN")
    String MELVILOR_EDITDEVICE_RESMAN();

    /**
     *  Store
     */
    @DefaultMessage("Store")
    @Key("MELVILOR_EDITDEVICE_STORE")
    String MELVILOR_EDITDEVICE_STORE();

    /**
     *  Sync
     */
    @DefaultMessage("Sync")
    @Key("MELVILOR_EDITDEVICE_SYNC")
    String MELVILOR_EDITDEVICE_SYNC();

    /**
     *  U
     */
    @DefaultMessage("U")
    @Key("MELVILOR_EDITDEVICE_U")
    String MELVILOR_EDITDEVICE_U();

    /**
     *  UnEdit
     */
    @DefaultMessage("UnEdit")
    @Key("MELVILOR_EDITDEVICE_UNEDIT")
    String MELVILOR_EDITDEVICE_UNEDIT();

    /**
     *  Url
     */
    @DefaultMessage("Url")
    @Key("MELVILOR_EDITDEVICE_URL")
    String MELVILOR_EDITDEVICE_URL();

    /**
     *  Viewer settings
     */
    @DefaultMessage("Viewer settings")
    @Key("MELVILOR_EDITDEVICE_VIEWER_SETTINGS")
    String MELVILOR_EDITDEVICE_VIEWER_SETTINGS();

    /**
     *  VMD Upload
     */
    @DefaultMessage("VMD Upload")
    @Key("MELVILOR_EDITDEVICE_VMD_UPLOAD")
    String MELVILOR_EDITDEVICE_VMD_UPLOAD();

    /**
     *  Workstation ID
     */
    @DefaultMessage("Workstation ID")
    @Key("MELVILOR_EDITDEVICE_WORKSTATION_ID")
    String MELVILOR_EDITDEVICE_WORKSTATION_ID();

    /**
     *  Workstation settings
     */
    @DefaultMessage("Workstation settings")
    @Key("MELVILOR_EDITDEVICE_WORKSTATION_SETTINGS")
    String MELVILOR_EDITDEVICE_WORKSTATION_SETTINGS();

    /**
     *  {0} XML editor page{1}
     */
    @DefaultMessage("{0} XML editor page{1}")
    @Key("MELVILOR_EDITREPORTXML_HTMLPAGE_TITLE")
    String MELVILOR_EDITREPORTXML_HTMLPAGE_TITLE(String title, String pageSuffix);

    /**
     *  Layout XML editor - Layout type: {0}
     */
    @DefaultMessage("Layout XML editor - Layout type: {0}")
    @Key("MELVILOR_EDITREPORTXML_LAYOUT_XML_EDITOR")
    String MELVILOR_EDITREPORTXML_LAYOUT_XML_EDITOR(String layoutType);

    /**
     *  External Application {0}
     */
    @DefaultMessage("External Application {0}")
    @Key("MELVILOR_EXTERNAL_APPLICATION")
    String MELVILOR_EXTERNAL_APPLICATION(String applicationName);

    /**
     *  Application Launch In
     */
    @DefaultMessage("Application Launch In")
    @Key("MELVILOR_EXTERNAL_APPLICATION_LAUNCH_IN")
    String MELVILOR_EXTERNAL_APPLICATION_LAUNCH_IN();

    /**
     *  Multiple Studies
     */
    @DefaultMessage("Multiple Studies")
    @Key("MELVILOR_EXTERNAL_APPLICATION_MULTIPLE_STUDIES")
    String MELVILOR_EXTERNAL_APPLICATION_MULTIPLE_STUDIES();

    /**
     *  Application Name
     */
    @DefaultMessage("Application Name")
    @Key("MELVILOR_EXTERNAL_APPLICATION_NAME")
    String MELVILOR_EXTERNAL_APPLICATION_NAME();

    /**
     *  External Applications
     */
    @DefaultMessage("External Applications")
    @Key("MELVILOR_EXTERNAL_APPLICATION_SETTING")
    String MELVILOR_EXTERNAL_APPLICATION_SETTING();

    /**
     *  Application Type
     */
    @DefaultMessage("Application Type")
    @Key("MELVILOR_EXTERNAL_APPLICATION_TYPE")
    String MELVILOR_EXTERNAL_APPLICATION_TYPE();

    /**
     *  Application URL
     */
    @DefaultMessage("Application URL")
    @Key("MELVILOR_EXTERNAL_APPLICATION_URL")
    String MELVILOR_EXTERNAL_APPLICATION_URL();

    /**
     *  If timeout is 0 or negative, farm server will be enabled.
     */
    @DefaultMessage("If timeout is 0 or negative, farm server will be enabled.")
    @Key("MELVILOR_FARM_MAXIMUM_TIMEOUT_MSG")
    String MELVILOR_FARM_MAXIMUM_TIMEOUT_MSG();

    /**
     *  Set farm server disable period
     */
    @DefaultMessage("Set farm server disable period")
    @Key("MELVILOR_FARM_SET_DISABLE_PERIOD")
    String MELVILOR_FARM_SET_DISABLE_PERIOD();

    /**
     *  Set timeout for farm server {0}
     */
    @DefaultMessage("Set timeout for farm server {0}")
    @Key("MELVILOR_FARM_SET_TIMEOUT_DEVICE")
    String MELVILOR_FARM_SET_TIMEOUT_DEVICE(String serverName);

    /**
     *  Configuration file editor
     */
    @DefaultMessage("Configuration file editor")
    @Key("MELVILOR_FER_CFG_EDITOR")
    String MELVILOR_FER_CFG_EDITOR();

    /**
     *  Headings
     */
    @DefaultMessage("Headings")
    @Key("MELVILOR_FER_CFG_HEADINGS")
    String MELVILOR_FER_CFG_HEADINGS();

    /**
     *  Formatting rules
     */
    @DefaultMessage("Formatting rules")
    @Key("MELVILOR_FER_CFG_RULES")
    String MELVILOR_FER_CFG_RULES();

    /**
     *  External report formatting rules can only be configured at hub servers.
     */
    @DefaultMessage("External report formatting rules can only be configured at hub servers.")
    @Key("MELVILOR_FER_CWL_MESSAGE")
    String MELVILOR_FER_CWL_MESSAGE();

    /**
     *  According to the formatting rules the report object shall not be displayed.
     */
    @DefaultMessage("According to the formatting rules the report object shall not be displayed.")
    @Key("MELVILOR_FER_HIDDEN_REPORT")
    String MELVILOR_FER_HIDDEN_REPORT();

    /**
     *  Hide formatting details
     */
    @DefaultMessage("Hide formatting details")
    @Key("MELVILOR_FER_HIDE_OUTPUT")
    String MELVILOR_FER_HIDE_OUTPUT();

    /**
     *  The study has no external report
     */
    @DefaultMessage("The study has no external report")
    @Key("MELVILOR_FER_NO_EXTERNAL_REPORT")
    String MELVILOR_FER_NO_EXTERNAL_REPORT();

    /**
     *  Preview
     */
    @DefaultMessage("Preview")
    @Key("MELVILOR_FER_PREVIEW")
    String MELVILOR_FER_PREVIEW();

    /**
     *  External reports in study
     */
    @DefaultMessage("External reports in study")
    @Key("MELVILOR_FER_REPORT_LIST")
    String MELVILOR_FER_REPORT_LIST();

    /**
     *  Report structure
     */
    @DefaultMessage("Report structure")
    @Key("MELVILOR_FER_REPORT_STRUCTURE")
    String MELVILOR_FER_REPORT_STRUCTURE();

    /**
     *  Select HUB to continue: {0}
     */
    @DefaultMessage("Select HUB to continue: {0}")
    @Key("MELVILOR_FER_SELECT_HUB")
    String MELVILOR_FER_SELECT_HUB(String hubName);

    /**
     *  Select study
     */
    @DefaultMessage("Select study")
    @Key("MELVILOR_FER_SELECT_STUDY")
    String MELVILOR_FER_SELECT_STUDY();

}
