package com.calretro.pacs.modules.gwt.localize.shared;

public interface Messages extends com.google.gwt.i18n.client.Messages {
    @DefaultMessage("View Referring Physician")
    @Key("VIEW_SCHEDULER_REFERRING_PHYSICIAN")
    String VIEW_SCHEDULER_REFERRING_PHYSICIAN();

    @DefaultMessage("View User Account")
    @Key("VIEW_USER")
    String VIEW_USER();

    /**
     * The text carries HTML line breaks, so it only displays as intended where it is inserted as
     * HTML rather than plain text. Translations must keep the <BR> tags and the {0} slot, which
     * receives otherDeviceId.
     */
    @DefaultMessage("Warning: Duplicate AETitle found (other device ID: {0}). <BR>The DICOM standard suggests and even requires AEs to have unique AE Titles. <BR>Side effects include the loss of existing coercion rules.<BR><BR>Click again to confirm action Save Device ")
    @Key("WARNING_DICOMTOOLBOX_AETITLE_EXISTS")
    String WARNING_DICOMTOOLBOX_AETITLE_EXISTS(String otherDeviceId);

    @DefaultMessage("[No default user selected]")
    @Key("WEBSERVICE_USERDROPDOWN_DEFAULT")
    String WEBSERVICE_USERDROPDOWN_DEFAULT();

    @DefaultMessage("Web Viewer Options")
    @Key("WEBVIEWER_OPTIONS")
    String WEBVIEWER_OPTIONS();

    @DefaultMessage("Double-click speed (msec)")
    @Key("WEBVIEWER_OPTION_DOUBLECLICK_SPEED")
    String WEBVIEWER_OPTION_DOUBLECLICK_SPEED();

    @DefaultMessage("Dynamic help")
    @Key("WEBVIEWER_OPTION_DYNAMIC_HELP")
    String WEBVIEWER_OPTION_DYNAMIC_HELP();

    @DefaultMessage("Use multiple monitors")
    @Key("WEBVIEWER_OPTION_ENABLE_WINDOW_OPEN")
    String WEBVIEWER_OPTION_ENABLE_WINDOW_OPEN();

    @DefaultMessage("Default size of the report area (%)")
    @Key("WEBVIEWER_OPTION_REPORTAREA_SIZE")
    String WEBVIEWER_OPTION_REPORTAREA_SIZE();

    @DefaultMessage("Show scanned documents")
    @Key("WEBVIEWER_OPTION_SHOW_SCANNED")
    String WEBVIEWER_OPTION_SHOW_SCANNED();

    @DefaultMessage("Diagnostic")
    @Key("WEBVIEWER_TYPE_DIAGNOSTIC")
    String WEBVIEWER_TYPE_DIAGNOSTIC();

    @DefaultMessage("Series view")
    @Key("WEBVIEWER_TYPE_SERIESVIEW")
    String WEBVIEWER_TYPE_SERIESVIEW();

    @DefaultMessage("Access control")
    @Key("WEB_SERVICE_ACCESS_CONTROL")
    String WEB_SERVICE_ACCESS_CONTROL();

    @DefaultMessage("Send all reports and addenda in report notifications")
    @Key("WEB_SERVICE_ALL_REPORT")
    String WEB_SERVICE_ALL_REPORT();

    @DefaultMessage("Default user (dedicated account that is not used for GUI login)")
    @Key("WEB_SERVICE_DEFAULT_USER")
    String WEB_SERVICE_DEFAULT_USER();

    @DefaultMessage("Notification messages on study delete")
    @Key("WEB_SERVICE_DELETE_NOTIFICATIONS")
    String WEB_SERVICE_DELETE_NOTIFICATIONS();

    @DefaultMessage("Prior/relevancy information")
    @Key("WEB_SERVICE_GROUP_PRIOR_RELEVANCY")
    String WEB_SERVICE_GROUP_PRIOR_RELEVANCY();

    @DefaultMessage("Report sending preference")
    @Key("WEB_SERVICE_GROUP_REPORT_PREFERENCE")
    String WEB_SERVICE_GROUP_REPORT_PREFERENCE();

    @DefaultMessage("IP range for dynamic IP or distributed devices")
    @Key("WEB_SERVICE_IP_RANGE")
    String WEB_SERVICE_IP_RANGE();

    @DefaultMessage("IP range")
    @Key("WEB_SERVICE_IP_RANGE_LOG")
    String WEB_SERVICE_IP_RANGE_LOG();

    @DefaultMessage("Order message triggers")
    @Key("WEB_SERVICE_ORDER_TRIGGERS")
    String WEB_SERVICE_ORDER_TRIGGERS();

    @DefaultMessage("Outbound messages")
    @Key("WEB_SERVICE_OUTBOUND_MESSAGES")
    String WEB_SERVICE_OUTBOUND_MESSAGES();

    @DefaultMessage("Device supports prior/relevancy queries")
    @Key("WEB_SERVICE_PRIOR_RELEVANCY")
    String WEB_SERVICE_PRIOR_RELEVANCY();

    @DefaultMessage("Report message triggers")
    @Key("WEB_SERVICE_REPORT_TRIGGERS")
    String WEB_SERVICE_REPORT_TRIGGERS();

    @DefaultMessage("Service user (dedicated account that is not used for GUI login)")
    @Key("WEB_SERVICE_SERVICE_USER")
    String WEB_SERVICE_SERVICE_USER();

    @DefaultMessage("Notification URL")
    @Key("WEB_SERVICE_URL")
    String WEB_SERVICE_URL();

    /**
     * {0} receives the hubs argument exactly as the caller formats it. This interface adds no
     * separators or quoting around it.
     */
    @DefaultMessage("Studies are located on multipe hubs: {0}. Move studies to the same server before merging.")
    @Key("WORKLIST_MERGE_MULTI_HUB_ERROR")
    String WORKLIST_MERGE_MULTI_HUB_ERROR(String hubs);

    @DefaultMessage("you")
    @Key("YOU")
    String YOU();

    /**
     * {0} is the action and {1} the item. A translation may reorder the placeholders, but each
     * index must keep its meaning.
     */
    @DefaultMessage("You are about to {0} {1}")
    @Key("YOU_ARE_ABOUT_TO")
    String YOU_ARE_ABOUT_TO(String action,
                            String item);

    /**
     * This is the same sentence as YOU_ARE_ABOUT_TO, with {2} added for the owner. Both keys need
     * translating together so the two variants stay consistent.
     */
    @DefaultMessage("You are about to {0} {1} owned by {2}")
    @Key("YOU_ARE_ABOUT_TO_WITH_USER")
    String YOU_ARE_ABOUT_TO_WITH_USER(String action,
                                      String item,
                                      String owner);

    @DefaultMessage("About Sample Medical Co.")
    @Key("tabAbouteRADInc")
    String tabAbouteRADInc();

    @DefaultMessage("Accounting")
    @Key("tabAccounting")
    String tabAccounting();

    @DefaultMessage("Admin")
    @Key("tabAdmin")
    String tabAdmin();

    @DefaultMessage("Administration")
    @Key("tabAdministration")
    String tabAdministration();

    @DefaultMessage("Archive")
    @Key("tabArchive")
    String tabArchive();

    /**
     * The key name and the English text differ. Translations follow the key, so the key has to
     * stay as it is even though the label says Customer Report. The &nbsp; keeps the two words on
     * one line, and like every &nbsp; label below it needs HTML rendering.
     */
    @DefaultMessage("Customer&nbsp;Report")
    @Key("tabBilling")
    String tabBilling();
    @DefaultMessage("Calendar")
    @Key("tabCalendar")
    String tabCalendar();

    @DefaultMessage("Contact Us")
    @Key("tabContactUs")
    String tabContactUs();

    @DefaultMessage("Corrections")
    @Key("tabCorrections")
    String tabCorrections();

    @DefaultMessage("DefaultList")
    @Key("tabDefaultList")
    String tabDefaultList();

    @DefaultMessage("Devices")
    @Key("tabDevices")
    String tabDevices();

    @DefaultMessage("Directions")
    @Key("tabDirections")
    String tabDirections();

    /**
     * The &nbsp; keeps this label from wrapping and needs HTML rendering, like tabBilling.
     */
    @DefaultMessage("Document&nbsp;Types")
    @Key("tabDoctypes")
    String tabDoctypes();

    @DefaultMessage("Documents")
    @Key("tabDocuments")
    String tabDocuments();

    @DefaultMessage("DownloadViewer")
    @Key("tabDownloadViewer")
    String tabDownloadViewer();

    @DefaultMessage("External")
    @Key("tabExternal")
    String tabExternal();

    @DefaultMessage("Folders")
    @Key("tabFolders")
    String tabFolders();

    @DefaultMessage("Group Orders")
    @Key("tabGroupOrders")
    String tabGroupOrders();

    @DefaultMessage("Help")
    @Key("tabHelp")
    String tabHelp();

    @DefaultMessage("Home")
    @Key("tabHome")
    String tabHome();

    @DefaultMessage("Info")
    @Key("tabInfo")
    String tabInfo();

    @DefaultMessage("Information")
    @Key("tabInformation")
    String tabInformation();

    /**
     * The &nbsp; keeps this label from wrapping and needs HTML rendering, like tabBilling.
     */
    @DefaultMessage("LDAP&nbsp;Configurations")
    @Key("tabLDAP")
    String tabLDAP();

    @DefaultMessage("Locations")
    @Key("tabLocation")
    String tabLocation();

    @DefaultMessage("Logs")
    @Key("tabLogs")
    String tabLogs();

    @DefaultMessage("Main")
    @Key("tabMain")
    String tabMain();

    @DefaultMessage("MediaCreation")
    @Key("tabMediaCreation")
    String tabMediaCreation();

    @DefaultMessage("MediaImport")
    @Key("tabMediaImport")
    String tabMediaImport();

    @DefaultMessage("Messages")
    @Key("tabMessages")
    String tabMessages();

    @DefaultMessage("Orders")
    @Key("tabOrders")
    String tabOrders();

    @DefaultMessage("OtherLists")
    @Key("tabOtherLists")
    String tabOtherLists();

    @DefaultMessage("Patients")
    @Key("tabPatients")
    String tabPatients();

    @DefaultMessage("Practices")
    @Key("tabPractice")
    String tabPractice();

    @DefaultMessage("Preferences")
    @Key("tabPreferences")
    String tabPreferences();

    @DefaultMessage("Reports")
    @Key("tabReports")
    String tabReports();

    @DefaultMessage("Rules")
    @Key("tabRules")
    String tabRules();

    @DefaultMessage("Scheduling")
    @Key("tabScheduling")
    String tabScheduling();

    @DefaultMessage("Settings")
    @Key("tabSettings")
    String tabSettings();

    @DefaultMessage("Sign Off")
    @Key("tabSignoff")
    String tabSignoff();

    @DefaultMessage("Studies")
    @Key("tabStudies")
    String tabStudies();

    @DefaultMessage("Tables")
    @Key("tabTables")
    String tabTables();

    @DefaultMessage("Tasks")
    @Key("tabTasks")
    String tabTasks();

    @DefaultMessage("UserAccounts")
    @Key("tabUserAccounts")
    String tabUserAccounts();

    @DefaultMessage("User Info")
    @Key("tabUserInfo")
    String tabUserInfo();

    @DefaultMessage("Work List")
    @Key("tabWorkList")
    String tabWorkList();

    @DefaultMessage("Workstation")
    @Key("tabWorkstation")
    String tabWorkstation();

    @DefaultMessage("Allow")
    @Key("termALLOW")
    String termALLOW();

    @DefaultMessage("Anything")
    @Key("termANYTHING")
    String termANYTHING();

    @DefaultMessage("Day")
    @Key("termDAY")
    String termDAY();

    @DefaultMessage("Days")
    @Key("termDAYS")
    String termDAYS();

    @DefaultMessage("Deny")
    @Key("termDENY")
    String termDENY();

    @DefaultMessage("Empty")
    @Key("termEMPTY")
    String termEMPTY();

    @DefaultMessage("Expression")
    @Key("termEXPRESSION")
    String termEXPRESSION();

    @DefaultMessage("Expressions")
    @Key("termEXPRESSIONS")
    String termEXPRESSIONS();

    @DefaultMessage("False")
    @Key("termFALSE")
    String termFALSE();

    @DefaultMessage("Filter")
    @Key("termFILTER")
    String termFILTER();

    @DefaultMessage("Frame")
    @Key("termFRAME")
    String termFRAME();

    /**
     * This is a separate key from termFRAME, so a locale can supply its own plural form. The same
     * holds for the other _PLURAL and singular/plural pairs here.
     */
    @DefaultMessage("Frames")
    @Key("termFRAME_PLURAL")
    String termFRAME_PLURAL();

    @DefaultMessage("Hide")
    @Key("termHIDE")
    String termHIDE();

    @DefaultMessage("hour")
    @Key("termHOUR")
    String termHOUR();

    @DefaultMessage("hours")
    @Key("termHOURS")
    String termHOURS();

    @DefaultMessage("Image")
    @Key("termIMAGE")
    String termIMAGE();

    @DefaultMessage("Images")
    @Key("termIMAGE_PLURAL")
    String termIMAGE_PLURAL();

    @DefaultMessage("minute")
    @Key("termMINUTE")
    String termMINUTE();

    @DefaultMessage("minutes")
    @Key("termMINUTES")
    String termMINUTES();

    @DefaultMessage("Month")
    @Key("termMONTH")
    String termMONTH();

    @DefaultMessage("Months")
    @Key("termMONTHS")
    String termMONTHS();

    @DefaultMessage("N/A")
    @Key("termNA")
    String termNA();

    @DefaultMessage("no")
    @Key("termNO")
    String termNO();

    @DefaultMessage("NonImage")
    @Key("termNONIMAGE")
    String termNONIMAGE();

    @DefaultMessage("NonImages")
    @Key("termNONIMAGE_PLURAL")
    String termNONIMAGE_PLURAL();

    @DefaultMessage("not")
    @Key("termNOT")
    String termNOT();

    /**
     * This is kept apart from termNO so that each casing can be translated separately.
     * termYESUPPER does the same for termYES.
     */
    @DefaultMessage("No")
    @Key("termNOUPPER")
    String termNOUPPER();

    @DefaultMessage("off")
    @Key("termOFF")
    String termOFF();

    @DefaultMessage("on")
    @Key("termON")
    String termON();

    /**
     * The English text is identical to termON. The separate key lets a locale use a different word
     * in the place where this one is used.
     */
    @DefaultMessage("on")
    @Key("termON2")
    String termON2();

    @DefaultMessage("or")
    @Key("termOR")
    String termOR();

    @DefaultMessage("second")
    @Key("termSECOND")
    String termSECOND();

    @DefaultMessage("seconds")
    @Key("termSECONDS")
    String termSECONDS();

    @DefaultMessage("Series")
    @Key("termSERIES")
    String termSERIES();

    /**
     * The English singular and plural are the same word. The key still exists so that locales
     * which inflect can differ.
     */
    @DefaultMessage("Series")
    @Key("termSERIES_PLURAL")
    String termSERIES_PLURAL();

    @DefaultMessage("Show")
    @Key("termSHOW")
    String termSHOW();

    @DefaultMessage("studies")
    @Key("termSTUDIES")
    String termSTUDIES();

    @DefaultMessage("study")
    @Key("termSTUDY")
    String termSTUDY();

    @DefaultMessage("Total")
    @Key("termTOTAL")
    String termTOTAL();

    /**
     * The lowercase default differs from termFALSE. Translations follow each key's own text, not
     * this pairing.
     */
    @DefaultMessage("true")
    @Key("termTRUE")
    String termTRUE();

    @DefaultMessage("Use Default")
    @Key("termUSEDEFAULT")
    String termUSEDEFAULT();

    @DefaultMessage("user")
    @Key("termUSER")
    String termUSER();

    @DefaultMessage("users")
    @Key("termUSERS")
    String termUSERS();

    @DefaultMessage("Year")
    @Key("termYEAR")
    String termYEAR();

    @DefaultMessage("Years")
    @Key("termYEARS")
    String termYEARS();

    @DefaultMessage("yes")
    @Key("termYES")
    String termYES();

    @DefaultMessage("Yes")
    @Key("termYESUPPER")
    String termYESUPPER();
}
