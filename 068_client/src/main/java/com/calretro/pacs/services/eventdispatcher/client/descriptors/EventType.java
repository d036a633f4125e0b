/*
 * Describes every kind of event the dispatcher client knows and, for events that are logged,
 * carries the level, log priority, action name and log destination that an event logger can read
 * off the constant. Constants declared with no arguments get only a weekly destination, with null
 * level, priority and action name, so isLogged reports false for them. Constants declared with
 * three arguments default to the database destination, while those with four name their
 * destination explicitly. A static block runs once after all constants exist and gathers the
 * database-bound ones into the set that getDbValues returns. Action names are not unique, so a
 * name alone cannot identify a constant.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors;

import java.util.HashSet;
import java.util.Set;

/**
 * Declaration order fixes ordinal() and the order that values() returns, so inserting a constant
 * shifts the ordinal of every constant after it.
 */
public enum EventType {
  /**
   * Built by the no-argument constructor, so it has no level, priority or action name, is not
   * logged and is not in the database set.
   */
  ALL,

  //not associated with actions
  LOG_TO_FILE(LEVEL.OTHER, LogPriorities.INFO, "logtofile", LogDestination.WEEKLY),
  /**
   * The four-argument form sends these to the weekly destination instead of the database, so they
   * are logged (isLogged is true) yet left out of getDbValues.
   */
  EXCEPTION(LEVEL.OTHER, LogPriorities.ERROR, "exception", LogDestination.WEEKLY),
  INSUFFICIENT_RIGHT(LEVEL.OTHER, LogPriorities.ALERT, "insufficientright", LogDestination.WEEKLY),

  //user action events
  LOGIN_CONFIRM(LEVEL.USER, LogPriorities.INFO, "loginconfirm"),
  LOGIN_SUCCESS(LEVEL.USER, LogPriorities.INFO, "loginsuccessful"),
  LOGIN_FAILURE(LEVEL.USER, LogPriorities.ERROR, "loginfailed"),
  LOGOFF(LEVEL.USER, LogPriorities.INFO, "logoff"),
  LOCKED(LEVEL.USER, LogPriorities.INFO, "locked"),
  LOCKEDLOGIN(LEVEL.USER, LogPriorities.INFO, "lockedlogin"),

  //admin action events 
  ADD_USER(LEVEL.ADMIN, LogPriorities.INFO, "useradd"),
  EDIT_USER(LEVEL.ADMIN, LogPriorities.INFO, "useredit"),
  CHANGE_USER_PW(LEVEL.ADMIN, LogPriorities.INFO, "userchangepassword"),
  DELETE_USER(LEVEL.ADMIN, LogPriorities.INFO, "userdelete"),
  DELETE_USERWORKSTATION(LEVEL.ADMIN, LogPriorities.INFO, "userworkstationdelete"),
  UNLOCK_USER(LEVEL.ADMIN, LogPriorities.INFO, "userunlock"),
  LOCK_USER(LEVEL.ADMIN, LogPriorities.INFO, "userlock"),
  ADD_GROUP(LEVEL.ADMIN, LogPriorities.INFO, "groupadd"),
  EDIT_GROUP(LEVEL.ADMIN, LogPriorities.INFO, "groupedit"),
  DELETE_GROUP(LEVEL.ADMIN, LogPriorities.INFO, "groupdelete"),
  /**
   * Listed among the admin entries but classified at the user level; the grouping comments do not
   * decide a constant's level, only its first argument does.
   */
  FILE_UPLOAD(LEVEL.USER, LogPriorities.INFO, "fileupload"),

  //devices 
  ADD_DEVICE(LEVEL.ADMIN, LogPriorities.INFO, "deviceadd"),
  EDIT_DEVICE(LEVEL.ADMIN, LogPriorities.INFO, "deviceedit"),
  DELETE_DEVICE(LEVEL.ADMIN, LogPriorities.INFO, "devicedelete"),
  ENABLE_DEVICE(LEVEL.ADMIN, LogPriorities.INFO, "deviceenable"),
  DISABLE_DEVICE(LEVEL.ADMIN, LogPriorities.INFO, "devicedisable"),
  DEVICE_LICENSE_EXCEEDED(LEVEL.ADMIN, LogPriorities.INFO, "devicelicenseexceeded"),

  ADD_DEVICECATEGORY(LEVEL.ADMIN, LogPriorities.INFO, "devicecategorycreate"),
  EDIT_DEVICECATEGORY(LEVEL.ADMIN, LogPriorities.INFO, "devicecategoryedit"),
  DELETE_DEVICECATEGORY(LEVEL.ADMIN, LogPriorities.INFO, "devicecategorydelete"),

  MODIFY_DICOM_SERVICES(LEVEL.ADMIN, LogPriorities.INFO, "deviceservices"),
  MODIFY_DICOM_PRINTCFG(LEVEL.ADMIN, LogPriorities.INFO, "deviceprintercfg"),
  MODIFY_COERCION_PREC(LEVEL.ADMIN, LogPriorities.INFO, "devicecoercion"),
  /**
   * Three coercion constants share one action name, as do CHANGE_CUSTOMLAYOUT and
   * DELETE_CUSTOMLAYOUT and the two scan settings entries, so mapping an action name back to a
   * constant can give more than one match.
   */
  MODIFY_COERCION_TRAIL(LEVEL.ADMIN, LogPriorities.INFO, "devicecoercion"),
  MODIFY_COERCION_VIEW(LEVEL.ADMIN, LogPriorities.INFO, "devicecoercion"),
  PLUGIN_UPLOAD(LEVEL.ADMIN, LogPriorities.INFO, "pluginupload"),

  //study service events
  STUDY_ACQUISITION,
  STUDY_CORRECTED,
  STUDY_STATUS,
  STUDY_UPDATE,
  STUDY_DELETED,
  REPORT_ACQUISITION,

  //queue back end operations
  STUDY_REPORT_DELETED(LEVEL.STUDY, LogPriorities.INFO, "deleteReport"),
  //advanced queries
  STUDY_MERGE(LEVEL.STUDY, LogPriorities.INFO, "merge"),
  STUDY_EDIT(LEVEL.STUDY, LogPriorities.INFO, "edit"),
  STUDY_QUICKVIEW(LEVEL.STUDY, LogPriorities.INFO, "quickview"),
  STUDY_WEBVIEWER(LEVEL.STUDY, LogPriorities.INFO, "webviewer"),
  STUDY_REPORT(LEVEL.STUDY, LogPriorities.INFO, "report"),
  STUDY_INVALIDATE(LEVEL.STUDY, LogPriorities.INFO, "invalidate"),
  STUDY_OBSOLETE(LEVEL.STUDY, LogPriorities.INFO, "obsolete"),
  STUDY_DELETE(LEVEL.STUDY, LogPriorities.INFO, "delete"), //Study object Level
  /**
   * Shares the "delete" action name with STUDY_DELETE; only the level, object rather than study,
   * tells the two apart.
   */
  STUDY_SERIES_DELETE(LEVEL.OBJECT, LogPriorities.INFO, "delete"), //Series object Level
  STUDY_FORWARD(LEVEL.STUDY, LogPriorities.INFO, "fwd"),
  STUDY_UNFINAL(LEVEL.STUDY, LogPriorities.INFO, "unfinal"),
  ORDER_ATTACHMENT_DELETE(LEVEL.STUDY, LogPriorities.INFO, "deleteAttachment"),

  //study search outside the scope of temporal study selection
  STUDY_SEARCHOUTSIDESCOPE(LEVEL.STUDY, LogPriorities.INFO, "searchoutsidescope"),

  //system mgt settings
  MODIFY_WEBSERVER_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "webserversettings"),
  MODIFY_SYSTEM_SITEID(LEVEL.ADMIN, LogPriorities.INFO, "serversitesettings"),
  MODIFY_SYSTEM_PRODUCTTYPE(LEVEL.ADMIN, LogPriorities.INFO, "serverproductsettings"),
  MODIFY_SYSTEM(LEVEL.ADMIN, LogPriorities.INFO, "systemsettings"),
  MODIFY_DICOMSERVER_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "serverdicomsettings"),
  MODIFY_DISKLIMIT_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "serverdisksettings"),
  MODIFY_NORMALITY_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "servernormalitysettings"),
  MODIFY_REPORT_DELIMITER_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "serverreportdelimitersettings"),
  MODIFY_PRIOR_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "serverpriorsettings"),
  MODIFY_REGULAR_TASKS_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "serverregularsettings"),
  MODIFY_INSTITUTION_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "serverinstitutionsettings"),
  MODIFY_SECURITY_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "serversecuritysettings"),
  MODIFY_TIMEOUTS_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "servertimersettings"),
  MODIFY_LOCALIP_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "serverlocalipsettings"),
  MODIFY_STUDYOPER_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "serverstudyopsettings"),
  MODIFY_MEDIA_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "servermediasettings"),
  MODIFY_MULTIHUB_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "servermultihubsettings"),
  MODIFY_DATAFORMAT_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "serverdataformatsettings"),
  MODIFY_CURRENCYFORMAT_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "servercurrencyformatsettings"),
  MODIFY_NAMEFORMAT_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "servernameformatsettings"),
  MODIFY_SCAN_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "serverscansettings"),
  MODIFY_SCAN_DEMOGRAPHICS_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "serverscansettings"),
  MODIFY_SERVERLOG_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "serverlogsettings"),
  MODIFY_USERACTIONS_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "serveruseractionsettings"),
  MODIFY_CUSTOMFIELDS_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "customfieldssettings"),
  MODIFY_COMPREHENSIVE_SR_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "comprehensivesrsettings"),

  //LDAP configuration
  ADD_LDAP_CONFIGURATION(LEVEL.ADMIN, LogPriorities.INFO, "addldapconfiguration"),
  EDIT_LDAP_CONFIGURATION(LEVEL.ADMIN, LogPriorities.INFO, "editldapconfiguration"),
  DELETE_LDAP_CONFIGURATION(LEVEL.ADMIN, LogPriorities.INFO, "deleteldapconfiguration"),

  //custom layouts
  CHANGE_CUSTOMLAYOUT(LEVEL.ADMIN, LogPriorities.INFO, "layoutchange"),
  DELETE_CUSTOMLAYOUT(LEVEL.ADMIN, LogPriorities.INFO, "layoutchange"),

  //merge sources
  MERGE_SOURCES(LEVEL.ADMIN, LogPriorities.INFO, "mergesources"),
  MERGE_AUTOCORR(LEVEL.ADMIN, LogPriorities.INFO, "mergeautocorrectionchanged"),
  MERGE_CORRECTION(LEVEL.ADMIN, LogPriorities.INFO, "mergecorrectionchanged"),

  //MergePatients
  MERGE_PATIENT(LEVEL.ADMIN, LogPriorities.INFO, "mergepatient"),

  //fields 
  MODIFY_FIELD_LABEL(LEVEL.ADMIN, LogPriorities.INFO, "fieldlabel"),
  MODIFY_DICOM_FIELD(LEVEL.ADMIN, LogPriorities.INFO, "editdicomfield"),
  ADD_CALC_FIELD(LEVEL.ADMIN, LogPriorities.INFO, "addcalcfield"),
  MODIFY_CALC_FIELD(LEVEL.ADMIN, LogPriorities.INFO, "editcalcfield"),
  DELETE_CALC_FIELD(LEVEL.ADMIN, LogPriorities.INFO, "deletecalcfield"),
  ENABLE_ACTION(LEVEL.ADMIN, LogPriorities.INFO, "actionenable"),
  DISABLE_ACTION(LEVEL.ADMIN, LogPriorities.INFO, "actiondisable"),
  EDIT_ACTION(LEVEL.ADMIN, LogPriorities.INFO, "actionedit"),
  DELETE_ACTION(LEVEL.ADMIN, LogPriorities.INFO, "actiondelete"),
  UPDATE_ACTION(LEVEL.ADMIN, LogPriorities.INFO, "actionupdate"),
  NEW_OTHERLIST(LEVEL.ADMIN, LogPriorities.INFO, "otherlistcreate"),
  RENAME_OTHERLIST(LEVEL.ADMIN, LogPriorities.INFO, "otherlistrename"),
  DELETE_OTHERLIST(LEVEL.ADMIN, LogPriorities.INFO, "otherlistdelete"),
  MODIFY_OTHERLIST(LEVEL.ADMIN, LogPriorities.INFO, "otherlistmodify"),
  RECOLLECT_DOTCOM_INFO(LEVEL.ADMIN, LogPriorities.INFO, "recollectdotcominfo"),
  RESTART_COMPONENT(LEVEL.ADMIN, LogPriorities.INFO, "componentrestart"),

  //system messages
  SYS_MSG_SENT(LEVEL.ADMIN, LogPriorities.INFO, "broadcastmsgsent", LogDestination.WEEKLY),
  SYS_IMP_MSG_SENT(LEVEL.ADMIN, LogPriorities.INFO, "broadcastimpmsgsent"),
  SYS_IMP_MSG_SEEN(LEVEL.ADMIN, LogPriorities.INFO, "broadcastimpmsgseen"),

  //user messages
  USER_MSG_SENT(LEVEL.ADMIN, LogPriorities.INFO, "usermsgsent", LogDestination.WEEKLY),
  USER_IMP_MSG_SENT(LEVEL.ADMIN, LogPriorities.INFO, "importantmsgsent"),
  USER_IMP_MSG_SEEN(LEVEL.ADMIN, LogPriorities.INFO, "importantmsgseen"),

  //events not associated with actions
  DOMAIN_CHANGED,
  RELOAD_DOMAIN,
  USER_SESSION_CHANGED,
  STUDY_ATTACHMENT_UPLOAD(LEVEL.USER, LogPriorities.INFO, "attachmentupload"),
  CDBURN_ENDSESSION(LEVEL.OTHER, LogPriorities.INFO, "endcdsession"),
  SHOW_NOTIFY,
  BANNER_UPLOAD(LEVEL.ADMIN, LogPriorities.INFO, "bannerupload"),

  //config cache
  CONFIGCACHE_REMOVE(LEVEL.OTHER, LogPriorities.INFO, "configcacheremove", LogDestination.WEEKLY),
  CONFIGCACHE_WARNING(LEVEL.OTHER, LogPriorities.WARNING, "configcachewarning"),
  /**
   * Uses the forever destination, like the object-level multi-hub move and store entries below, so
   * it is logged but not in the database set.
   */
  DCREGERROR(LEVEL.OBJECT, LogPriorities.ERROR, "dcregerror", LogDestination.FOREVER),

  //media creation server
  MEDIA_START(LEVEL.MEDIA, LogPriorities.INFO, "mcscreate"),
  MEDIA_PREPARE(LEVEL.MEDIA, LogPriorities.INFO, "mcsprepare"),
  MEDIA_COMPLETE(LEVEL.MEDIA, LogPriorities.INFO, "mcscomplete"),
  MEDIA_DOWNLOAD(LEVEL.MEDIA, LogPriorities.INFO, "mcsdownload"),
  MEDIA_DELETE(LEVEL.MEDIA, LogPriorities.INFO, "mcsdelete"),

  //Multi Hub  
  MULTIHUB_MOVE_STUDY(LEVEL.STUDY, LogPriorities.INFO, "cmhmove"),
  /**
   * Shares "cmhmove" with the study-level entry above but differs in both level and destination,
   * forever rather than database.
   */
  MULTIHUB_MOVE_OBJECT(LEVEL.OBJECT, LogPriorities.INFO, "cmhmove", LogDestination.FOREVER),
  MULTIHUB_STORE_STUDY(LEVEL.STUDY, LogPriorities.INFO, "cmhimport"),
  MULTIHUB_STORE_OBJECT(LEVEL.OBJECT, LogPriorities.INFO, "cmhimport", LogDestination.FOREVER),
  MULTIHUB_DELETE_STUDY(LEVEL.STUDY, LogPriorities.INFO, "cmhdelete"),
  MULTIHUB_CLEANUP_ALL(LEVEL.OTHER, LogPriorities.INFO, "cmhcleanupall"),
  MULTIHUB_START_STUDY(LEVEL.STUDY, LogPriorities.INFO, "cmhstart"),
  MULTIHUB_END_STUDY(LEVEL.STUDY, LogPriorities.INFO, "cmhcomplete"),

  //Document Type
  ADD_DOCTYPE(LEVEL.ADMIN, LogPriorities.INFO, "doctypeadd"),
  EDIT_DOCTYPE(LEVEL.ADMIN, LogPriorities.INFO, "doctypeedit"),
  DELETE_DOCTYPE(LEVEL.ADMIN, LogPriorities.INFO, "doctypedelete"),

  //license upload
  LICENSE_UPLOAD(LEVEL.ADMIN, LogPriorities.INFO, "uploadlicense"),

  //auto-archive task and servlets
  MAKESPACETASK_CHECK(LEVEL.OTHER, LogPriorities.INFO, "makespacetaskcheck"),
  MAKESPACETASK_CHECKRESULT(LEVEL.OTHER, LogPriorities.INFO, "makespacetaskcheckresult"),
  MAKESPACETASK_DELETE(LEVEL.OTHER, LogPriorities.INFO, "makespacetaskdelete"),

  //modify gen table dashlet
  SAVE_GENTABLE_DASHLET(LEVEL.OTHER, LogPriorities.INFO, "savegentabledashlet"),
  COPY_VIEWER_PROFILE(LEVEL.ADMIN, LogPriorities.INFO, "copyviewerprofile"),
  /**
   * The semicolon closes the constant list; the trailing comma before it is allowed, so a new
   * constant can go directly above this line.
   */
  ;

  //fields
  private final LEVEL level;
  private final LogPriorities priority;
  /**
   * The action name may repeat across constants and is null for constants that are not logged.
   */
  private final String actionName;
  private final LogDestination logDestination;

  /**
   * Filled in the static block rather than in the constructors because an enum constructor cannot
   * read a non-constant static field, and the constants are built before any later static
   * initializer runs.
   */
  private final static Set<EventType> dbValues;

  //initialize dbValues out of enum populated entries
  static {
    dbValues = new HashSet<EventType>();

    // values() already holds every constant here because this block runs after they are created;
    // for example, ADD_USER (three arguments, database) is added, while LOG_TO_FILE (weekly) and
    // STUDY_STATUS (no arguments, weekly) are skipped.
    for (EventType eventType : EventType.values()) {
      // Calling equals on the DATABASE constant means a null destination would simply be skipped
      // rather than throw.
      if (LogDestination.DATABASE.equals(eventType.getLogDestination())) {
        dbValues.add(eventType);
      }
    }
  }

  //event that is not logged, weekly destination
  EventType() {
    // Delegates to the four-argument constructor with nulls, so getLevel, getPriority and
    // getActionName return null for these constants; callers should check isLogged or test for
    // null before using those values.
    this(null, null, null, LogDestination.WEEKLY);
  }

  //logged event with database destination
  EventType(LEVEL level, LogPriorities priority, String actionName) {
    // Chained to the four-argument form, so any constant that omits its destination ends up in
    // getDbValues.
    this(level, priority, actionName, LogDestination.DATABASE);
  }

  /**
   * Every other constructor ends here; it only stores the four values and checks none of them.
   */
  EventType(LEVEL level, LogPriorities priority, String actionName, LogDestination logDestination) {
    this.level = level;
    this.priority = priority;
    this.actionName = actionName;
    this.logDestination = logDestination;
  }

  //an event is logged only when both priority and level are set
  public boolean isLogged() {
    // The action name is not tested, but each constant has either all three values set or none of
    // them, so this is true exactly for constants declared with arguments.
    return (priority != null) && (level != null);
  }

  //getters
  public LEVEL getLevel() {
    return level;
  }

  public LogPriorities getPriority() {
    return priority;
  }

  public String getActionName() {
    return actionName;
  }

  public LogDestination getLogDestination() {
    return logDestination;
  }

  //event types logged to the database
  public static Set<EventType> getDbValues() {
    // Returns the one set built at class load, not a copy, so every caller sees the same instance.
    return dbValues;
  }

}
