/*
 * Enumerates the kinds of dispatched events, each optionally tagged with a level, a log priority,
 * an action name and a log destination. Constants declared without arguments get null metadata and
 * the WEEKLY destination, so isLogged reports false for them. Constants with three arguments
 * default to the DATABASE destination, and four-argument ones name their destination explicitly. A
 * static initializer runs once after every constant is built and fills two shared sets: the
 * constants bound for DATABASE, and the action names of STUDY-level constants. Both sets are
 * exposed through static getters.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors;

import java.util.HashSet;
import java.util.Set;

public enum EventType
{
    /**
     * Uses the no-argument constructor, so level, priority and action name are null, the
     * destination is WEEKLY, and isLogged() returns false.
     */
    ALL,
    /**
     * The four-argument form replaces the DATABASE default; WEEKLY here keeps this constant out of
     * dbValues.
     */
    LOG_TO_FILE(LEVEL.OTHER, LogPriorities.INFO, "logtofile", LogDestination.WEEKLY),
    EXCEPTION(LEVEL.OTHER, LogPriorities.ERROR, "exception", LogDestination.WEEKLY),
    INSUFFICIENT_RIGHT(LEVEL.OTHER, LogPriorities.ALERT, "insufficientright", LogDestination.WEEKLY),
    
    //Logged User Actions
    LOGIN_CONFIRM(LEVEL.USER, LogPriorities.INFO, "loginconfirm"),
    /**
     * A three-argument constant like this one gets LogDestination.DATABASE and so ends up in
     * dbValues after the static initializer runs.
     */
    LOGIN_SUCCESS(LEVEL.USER, LogPriorities.INFO, "loginsuccessful"),
    LOGIN_FAILURE(LEVEL.USER, LogPriorities.ERROR, "loginfailed"),
    LOGOFF(LEVEL.USER, LogPriorities.INFO, "logoff"),
    LOCKED(LEVEL.USER, LogPriorities.INFO, "locked"),
    LOCKEDLOGIN(LEVEL.USER, LogPriorities.INFO, "lockedlogin"),
    
    //User Configuration
    ADD_USER(LEVEL.ADMIN, LogPriorities.INFO, "useradd"),
    EDIT_USER(LEVEL.ADMIN, LogPriorities.INFO, "useredit"),
    EDIT_USER_PREFS(LEVEL.ADMIN, LogPriorities.INFO, "userprefedit"),
    CHANGE_USER_PW(LEVEL.ADMIN, LogPriorities.INFO, "userchangepassword"),
    DELETE_USER(LEVEL.ADMIN, LogPriorities.INFO, "userdelete"),
    DELETE_USERWORKSTATION(LEVEL.ADMIN, LogPriorities.INFO, "userworkstationdelete"),
    UNLOCK_USER(LEVEL.ADMIN, LogPriorities.INFO, "userunlock"),
    LOCK_USER(LEVEL.ADMIN, LogPriorities.INFO, "userlock"),
    CONV_USER_PREF(LEVEL.ADMIN, LogPriorities.INFO, "convertinvalidpreference"),
    
    ADD_GROUP(LEVEL.ADMIN, LogPriorities.INFO, "groupadd"),
    EDIT_GROUP(LEVEL.ADMIN, LogPriorities.INFO, "groupedit"),
    EDIT_GROUP_PREFS(LEVEL.ADMIN, LogPriorities.INFO, "groupprefedit"),
    DELETE_GROUP(LEVEL.ADMIN, LogPriorities.INFO, "groupdelete"),
    
    FILE_UPLOAD(LEVEL.USER, LogPriorities.INFO, "fileupload"),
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
     * Five coercion constants share the action name "devicecoercion", so an action name cannot be
     * mapped back to a single constant.
     */
    MODIFY_COERCION_TRAIL(LEVEL.ADMIN, LogPriorities.INFO, "devicecoercion"),
    MODIFY_COERCION_VIEW(LEVEL.ADMIN, LogPriorities.INFO, "devicecoercion"),
    MODIFY_COERCION_PRECOUT(LEVEL.ADMIN, LogPriorities.INFO, "devicecoercion"),
    MODIFY_COERCION_TRAILOUT(LEVEL.ADMIN, LogPriorities.INFO, "devicecoercion"),
    PLUGIN_UPLOAD(LEVEL.ADMIN, LogPriorities.INFO, "pluginupload"),
    
    
    //Logic Actions
    STUDY_ACQUISITION,
    /**
     * These constants, like STUDY_ACQUISITION above, use the no-argument constructor, so despite
     * their names they are not logged and add nothing to studyActionSet.
     */
    STUDY_CORRECTED,
    STUDY_STATUS,
    STUDY_UPDATE,
    STUDY_DELETED,
    REPORT_ACQUISITION,
    /**
     * From here on, each STUDY-level constant's action name is copied into studyActionSet, and
     * each one goes to DATABASE unless it names another destination.
     */
    STUDY_REPORT_DELETED(LEVEL.STUDY, LogPriorities.INFO, "deleteReport"),
    STUDY_MERGE(LEVEL.STUDY, LogPriorities.INFO, "merge"),
    STUDY_EDIT(LEVEL.STUDY, LogPriorities.INFO, "edit"),
    STUDY_QUICKVIEW(LEVEL.STUDY, LogPriorities.INFO, "quickview"),
    STUDY_WEBVIEWER(LEVEL.STUDY, LogPriorities.INFO, "webviewer"),
    STUDY_REPORT(LEVEL.STUDY, LogPriorities.INFO, "report"),
    STUDY_INVALIDATE(LEVEL.STUDY, LogPriorities.INFO, "invalidate"),
    STUDY_OBSOLETE(LEVEL.STUDY, LogPriorities.INFO, "obsolete"),
    STUDY_DELETE(LEVEL.STUDY, LogPriorities.INFO, "delete"),
    /**
     * Shares "delete" with STUDY_DELETE but is OBJECT level with FOREVER, so it is in neither set;
     * "delete" still reaches studyActionSet once, through STUDY_DELETE.
     */
    STUDY_SERIES_DELETE(LEVEL.OBJECT, LogPriorities.INFO, "delete", LogDestination.FOREVER),
    STUDY_FORWARD(LEVEL.STUDY, LogPriorities.INFO, "fwd"),
    STUDY_UNFINAL(LEVEL.STUDY, LogPriorities.INFO, "unfinal"),
    ORDER_ATTACHMENT_DELETE(LEVEL.STUDY, LogPriorities.INFO, "deleteAttachment"),
    STUDY_REHEAT(LEVEL.STUDY, LogPriorities.INFO, "reheat"),
    /**
     * Same name as STUDY_REHEAT but OBJECT level, so only the STUDY constant contributes "reheat"
     * to studyActionSet.
     */
    STUDY_REHEAT_OBJECT(LEVEL.OBJECT, LogPriorities.INFO, "reheat", LogDestination.FOREVER),
    STUDY_REHEAT_OBJECT_FAILED(LEVEL.OBJECT, LogPriorities.ERROR, "reheat", LogDestination.FOREVER),
    STUDY_FULL_REPROCESS(LEVEL.STUDY, LogPriorities.INFO, "fullreprocess"),
    STUDY_CLEAR_CACHE(LEVEL.STUDY, LogPriorities.INFO, "clearcache"),
    STUDY_EXTERNAL_APPLICATION(LEVEL.STUDY, LogPriorities.INFO, "externalapplication"),
    STUDY_ACTION_RUNNING(LEVEL.STUDY, LogPriorities.INFO, "actionRunning"),
    STUDY_SEARCHOUTSIDESCOPE(LEVEL.STUDY, LogPriorities.INFO, "searchoutsidescope"),
    
    NUKEDSTUDY_CLEANUP(LEVEL.ADMIN, LogPriorities.INFO, "nukedstudycleanup"),
    NUKEDSTUDY_ACK_CLEANUP_WARNING(LEVEL.ADMIN, LogPriorities.INFO, "ackstudycleanupwarning"),
    ERASE(LEVEL.ADMIN, LogPriorities.INFO, "erase"),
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
    MODIFY_NAMEFILTER_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "serverusepersonnamefilter"),
    MODIFY_SCAN_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "serverscansettings"),
    /**
     * Shares "serverscansettings" with MODIFY_SCAN_SETTINGS, so the two are told apart only by the
     * constant itself.
     */
    MODIFY_SCAN_DEMOGRAPHICS_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "serverscansettings"),
    MODIFY_SERVERLOG_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "serverlogsettings"),
    MODIFY_USERACTIONS_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "serveruseractionsettings"),
    MODIFY_CUSTOMFIELDS_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "customfieldssettings"),
    MODIFY_COMPREHENSIVE_SR_SETTINGS(LEVEL.ADMIN, LogPriorities.INFO, "comprehensivesrsettings"),
    
    ADD_LDAP_CONFIGURATION(LEVEL.ADMIN, LogPriorities.INFO, "addldapconfiguration"),
    EDIT_LDAP_CONFIGURATION(LEVEL.ADMIN, LogPriorities.INFO, "editldapconfiguration"),
    DELETE_LDAP_CONFIGURATION(LEVEL.ADMIN, LogPriorities.INFO, "deleteldapconfiguration"),
    CHANGE_CUSTOMLAYOUT(LEVEL.ADMIN, LogPriorities.INFO, "layoutchange"),
    /**
     * Logs under the same "layoutchange" name as CHANGE_CUSTOMLAYOUT.
     */
    DELETE_CUSTOMLAYOUT(LEVEL.ADMIN, LogPriorities.INFO, "layoutchange"),
    
    MERGE_SOURCES(LEVEL.ADMIN, LogPriorities.INFO, "mergesources"),
    MERGE_AUTOCORR(LEVEL.ADMIN, LogPriorities.INFO, "mergeautocorrectionchanged"),
    MERGE_CORRECTION(LEVEL.ADMIN, LogPriorities.INFO, "mergecorrectionchanged"),
    MERGE_PATIENT(LEVEL.ADMIN, LogPriorities.INFO, "mergepatient"),
    
    MODIFY_TABLE_PREFIX(LEVEL.ADMIN, LogPriorities.INFO, "tableprefix"),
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
    RENAME_OTHERLIST_FAILED(LEVEL.ADMIN, LogPriorities.ERROR, "otherlistrenamefailed"),
    DELETE_OTHERLIST_FAILED(LEVEL.ADMIN, LogPriorities.ERROR, "otherlistdeletefailed"),
    SYSTEMBROADCAST(LEVEL.ADMIN, LogPriorities.INFO, "systembroadcast"),
    IMPORTANT_MESSAGE_SENT(LEVEL.USER, LogPriorities.INFO, "importantmessagesent"),
    IMPORTANT_MESSAGE_SEEN(LEVEL.USER, LogPriorities.INFO, "importantmessageseen"),
    BROADCAST_MESSAGE_SEEN(LEVEL.USER, LogPriorities.INFO, "broadcastmessageseen"),
    MODIFY_OTHERLIST(LEVEL.ADMIN, LogPriorities.INFO, "otherlistmodify"),
    
    RECOLLECT_DOTCOM_INFO(LEVEL.ADMIN, LogPriorities.INFO, "recollectdotcominfo"),
    
    RESTART_COMPONENT(LEVEL.ADMIN, LogPriorities.INFO, "componentrestart"),
    /**
     * Unlike SYS_IMP_MSG_SENT and SYS_IMP_MSG_SEEN below, which default to DATABASE, this and
     * USER_MSG_SENT go to WEEKLY and are left out of dbValues.
     */
    SYS_MSG_SENT(LEVEL.ADMIN, LogPriorities.INFO, "broadcastmsgsent", LogDestination.WEEKLY),
    SYS_IMP_MSG_SENT(LEVEL.ADMIN, LogPriorities.INFO, "broadcastimpmsgsent"),
    SYS_IMP_MSG_SEEN(LEVEL.ADMIN, LogPriorities.INFO, "broadcastimpmsgseen"),
    USER_MSG_SENT(LEVEL.ADMIN, LogPriorities.INFO, "usermsgsent", LogDestination.WEEKLY),
    USER_IMP_MSG_SENT(LEVEL.ADMIN, LogPriorities.INFO, "importantmsgsent"),
    
    USER_IMP_MSG_SEEN(LEVEL.ADMIN, LogPriorities.INFO, "importantmsgseen"),
       
    /**
     * No-argument constants: not logged, WEEKLY destination, null action name.
     */
    DOMAIN_CHANGED,
    RELOAD_DOMAIN,
    USER_SESSION_CHANGED,

    STUDY_ATTACHMENT_UPLOAD(LEVEL.USER, LogPriorities.INFO, "attachmentupload"),
    
    CDBURN_ENDSESSION(LEVEL.OTHER, LogPriorities.INFO, "endcdsession"),
    
    SHOW_NOTIFY,
    SHOW_NOTIFY_SSLUPLOAD,
    
    BANNER_UPLOAD(LEVEL.ADMIN, LogPriorities.INFO, "bannerupload"),
    
    CONFIGCACHE_REMOVE(LEVEL.OTHER, LogPriorities.INFO, "configcacheremove", LogDestination.WEEKLY),
    
    /**
     * Three-argument form, so unlike CONFIGCACHE_REMOVE above this one goes to DATABASE.
     */
    CONFIGCACHE_WARNING(LEVEL.OTHER, LogPriorities.WARNING, "configcachewarning"),
    
    DCREGERROR(LEVEL.OBJECT, LogPriorities.ERROR, "dcregerror", LogDestination.FOREVER),
    
    MEDIA_START(LEVEL.MEDIA, LogPriorities.INFO, "mcscreate"),
    MEDIA_PREPARE(LEVEL.MEDIA, LogPriorities.INFO, "mcsprepare"),
    MEDIA_COMPLETE(LEVEL.MEDIA, LogPriorities.INFO, "mcscomplete"),
    MEDIA_DOWNLOAD(LEVEL.MEDIA, LogPriorities.INFO, "mcsdownload"),
    MEDIA_DELETE(LEVEL.MEDIA, LogPriorities.INFO, "mcsdelete"),
    
    /**
     * Each study/object pair shares an action name; the STUDY half goes to DATABASE and
     * studyActionSet, the OBJECT half to FOREVER only.
     */
    MULTIHUB_MOVE_STUDY(LEVEL.STUDY, LogPriorities.INFO, "cmhmove"),
    MULTIHUB_MOVE_OBJECT(LEVEL.OBJECT, LogPriorities.INFO, "cmhmove", LogDestination.FOREVER),
    MULTIHUB_STORE_STUDY(LEVEL.STUDY, LogPriorities.INFO, "cmhimport"),
    MULTIHUB_STORE_OBJECT(LEVEL.OBJECT, LogPriorities.INFO, "cmhimport", LogDestination.FOREVER),
    MULTIHUB_DELETE_STUDY(LEVEL.STUDY, LogPriorities.INFO, "cmhdelete"),
    MULTIHUB_CLEANUP_ALL(LEVEL.OTHER, LogPriorities.INFO, "cmhcleanupall"),
    
    MULTIHUB_START_STUDY(LEVEL.STUDY, LogPriorities.INFO, "cmhstart"),
    MULTIHUB_END_STUDY(LEVEL.STUDY, LogPriorities.INFO, "cmhcomplete"),

    ADD_DOCTYPE(LEVEL.ADMIN, LogPriorities.INFO, "doctypeadd"),
    EDIT_DOCTYPE(LEVEL.ADMIN, LogPriorities.INFO, "doctypeedit"),
    DELETE_DOCTYPE(LEVEL.ADMIN, LogPriorities.INFO, "doctypedelete"),

    LICENSE_UPLOAD(LEVEL.ADMIN, LogPriorities.INFO, "uploadlicense"),
    SSLCERT_UPLOAD(LEVEL.ADMIN, LogPriorities.INFO, "uploadsslcert"),
    
    MAKESPACETASK_CHECK(LEVEL.OTHER, LogPriorities.INFO, "makespacetaskcheck"),
    MAKESPACETASK_CHECKRESULT(LEVEL.OTHER, LogPriorities.INFO, "makespacetaskcheckresult"),
    MAKESPACETASK_DELETE(LEVEL.OTHER, LogPriorities.INFO, "makespacetaskdelete"),
    SAVE_GENTABLE_DASHLET(LEVEL.OTHER, LogPriorities.INFO, "savegentabledashlet"),
    
    COPY_VIEWER_PROFILE(LEVEL.ADMIN, LogPriorities.INFO, "copyviewerprofile"),
    VIEWER_PROFILE_BACKUP(LEVEL.ADMIN, LogPriorities.INFO, "viewerprofilebackup"),
    
    /**
     * CALLBACK-level names "edit" and "delete" match STUDY-level names, so the level is what
     * separates them; these constants go to DATABASE but add nothing to studyActionSet.
     */
    CREATE_CALLBACK(LEVEL.CALLBACK, LogPriorities.INFO, "create"),
    EDIT_CALLBACK(LEVEL.CALLBACK, LogPriorities.INFO, "edit"),
    /**
     * The semicolon ends the constant list and is required before the fields and constructors that
     * follow.
     */
    DELETE_CALLBACK(LEVEL.CALLBACK, LogPriorities.INFO, "delete");
    
    /**
     * Null for constants built with the no-argument constructor.
     */
    private final LEVEL level;
    private final LogPriorities priority;
    private final String actionName;
    /**
     * Never null with the constructors shown: WEEKLY, DATABASE or an explicit value is always
     * passed.
     */
    private final LogDestination logDestination;
    
    /**
     * Filled once by the static initializer; getDbValues returns this same mutable set, so a
     * change made by one caller is seen by all.
     */
    private static final Set<EventType> dbValues = new HashSet<EventType>();
    /**
     * Holds each STUDY-level action name once, however many constants share it.
     */
    private static final Set<String> studyActionSet = new HashSet<String>();
    
    static{
        // The collection happens here rather than in the constructors because an enum constructor
        // may not touch non-constant static fields, and values() is complete only once every
        // constant exists.
        for(EventType value: EventType.values()){
            // Calling equals on the constant side never fails on a null argument.
            if(LogDestination.DATABASE.equals(value.getLogDestination())){
                dbValues.add(value);
            }
            // For no-argument constants the level is null, so this check is false and they are
            // skipped.
            if(LEVEL.STUDY.equals(value.getLevel())){
               // Adding a duplicate such as "reheat" leaves the set unchanged.
               studyActionSet.add(value.getActionName());
            }
        }
    }
    
    /**
     * Fills in nulls and WEEKLY so that isLogged() is false for unannotated events.
     */
    EventType() {
        this(null, null, null, LogDestination.WEEKLY);
    }
    
    /**
     * Delegates with DATABASE, which is the destination most constants get.
     */
    EventType(LEVEL level, LogPriorities priority, String actionName){
        this(level, priority, actionName, LogDestination.DATABASE);
    }
    
    /**
     * Every other constructor ends here; fields are assigned exactly once and are final.
     */
    EventType(LEVEL level, LogPriorities priority, String actionName, LogDestination logDestination){
        this.level = level;
        this.priority = priority;
        this.actionName = actionName;
        this.logDestination = logDestination;
    }
    
    /**
     * With the shown constructors, level and priority are either both set or both null, e.g. ALL
     * gives false and LOGIN_SUCCESS gives true.
     */
    public boolean isLogged(){
        return priority != null && level != null; 
    }
    
    /**
     * Returns null for constants that are not logged.
     */
    public LEVEL getLevel(){
        return level;
    }
    
    public LogPriorities getPriority(){
        return priority;
    }
    
    /**
     * May be null, and is not unique across constants, e.g. "delete" belongs to STUDY_DELETE,
     * STUDY_SERIES_DELETE and DELETE_CALLBACK.
     */
    public String getActionName(){
        return actionName;
    }
    
    public LogDestination getLogDestination(){
        return logDestination;
    }
    
    /**
     * Returns the shared set itself, holding only the constants whose destination is DATABASE.
     */
    public static Set<EventType> getDbValues(){
        return dbValues;
    }
    
    /**
     * Contains names from STUDY-level constants only, though some of them, like "delete" or
     * "edit", are also used at other levels.
     */
    public static Set<String> getStudyActions(){
        return studyActionSet;
    }
}
