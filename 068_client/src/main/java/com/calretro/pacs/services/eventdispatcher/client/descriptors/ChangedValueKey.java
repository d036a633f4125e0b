package com.calretro.pacs.services.eventdispatcher.client.descriptors;

/**
 * Each constant carries the text written to the change log, and that text, not the constant name,
 * is what appears in the log. The same text is shared across groups: "TransferSyntax", "Timezone",
 * "Name", "StartPage", "Language", "ViewerVersion" and several timeout keys occur more than once.
 * Looking a constant up by its log key is therefore ambiguous unless the group is known.
 */
public enum ChangedValueKey
{

/**
 * Device-level keys. "Id" and "Type" are short and generic, so the constant, not the string, tells
 * which record changed.
 */
DEVICE_AETITLE("AeTitle"),
DEVICE_ID("Id"),
DEVICE_HOSTNAME("HostName"),
DEVICE_PORT("Port"),
DEVICE_PROTOCOL("Protocol"),
DEVICE_TYPE("Type"),
DEVICE_CATEGORYID("CategoryId"),

/**
 * Several keys here are abbreviated relative to the constant name ("RecTimeout", "PropagateDel",
 * "ResourceNo", "RedirectRule"). Renaming a constant leaves the logged text unchanged, and editing
 * the text changes what the log shows.
 */
DICOMDEVICE_TRANSFERSYNTAX("TransferSyntax"),
DICOMDEVICE_STORESCUFLAGS("StorescuFlags"),
DICOMDEVICE_CASESENSITIVE("CaseSensitive"),
DICOMDEVICE_EMPTYMATCHING("EmptyMatching"),
DICOMDEVICE_REMOVEPRIVATETAGS("RemovePrivateTags"),
DICOMDEVICE_QUERYRETRIEVELIMIT("QueryRetrieveLimit"),
DICOMDEVICE_SENDTIMEOUT("SendTimeout"),
DICOMDEVICE_RECEIVETIMEOUT("RecTimeout"),
DICOMDEVICE_CONNTIMEOUT("ConnTimeout"),
DICOMDEVICE_WAITTIMEOUT("WaitTimeout"),
DICOMDEVICE_SENDUPDATES("SendUpdates"),
DICOMDEVICE_HEARTBEAT("Heartbeat"),
DICOMDEVICE_PROPAGATEDELETE("PropagateDel"),
DICOMDEVICE_HARDEDIT("HardEdit"),
DICOMDEVICE_TIMEZONE("Timezone"),
DICOMDEVICE_CDWRITER("CDWriter"),
DICOMDEVICE_PASSJOBINFO("PassJobInfo"),
DICOMDEVICE_PROCESSMODE("ProcessMode"),
DICOMDEVICE_REDIRECTURL("RedirectUrl"),
DICOMDEVICE_DEFAULTREDIRECTIONRULE("RedirectRule"),
DICOMDEVICE_RESOURCENUMBER("ResourceNo"),
DICOMDEVICE_RESOURCEDICOM("ResourceDicom"),
DICOMDEVICE_RESOURCEHTTP("ResourceHttp"),
DICOMDEVICE_RESOURCEREG("ResourceReg"),
DICOMDEVICE_RESOURCEDBASREG("ResourceDbAsReg"),

WEBSERVICEDEVICE_IPRANGE("IPRange"),
WEBSERVICEDEVICE_DEFAULTUSER("DefaultUser"),
WEBSERVICEDEVICE_URL("Url"),
WEBSERVICEDEVICE_PRIORRELEVANCY("PriorRelevancy"),
WEBSERVICEDEVICE_PRIORRELEVANCYID("PriorRelevancyId"),
WEBSERVICEDEVICE_PRIORRELEVANCYTHRESHOLD("PriorRelevancyThreshold"),

DEVICEDICOMSETTINGS_MWCHECK("MWCheck"),
DEVICEDICOMSETTINGS_PROMISCUOUSMODE("PromiscuousMode"),
DEVICEDICOMSETTINGS_PROMISCUOUSSERVICES("PromiscuousServices"),


/**
 * "Name" is also used by USEREDIT_USERNAME, and "ResNo" differs from the "ResourceNo" used for
 * DICOM devices.
 */
DEVICECATEGORY_NAME("Name"),
DEVICECATEGORY_PARENT("Parent"),
DEVICECATEGORY_RESOURCENUMBER("ResNo"),

SERVER_WEBSERVER_LANGUAGEDEFAULT("Language"),
SERVER_WEBSERVER_COLORDEFAULT("Color"),
SERVER_WEBSERVER_COLORICON("IconColor"),
SERVER_WEBSERVER_STARTPAGEDEFAULT("StartPage"),
SERVER_WEBSERVER_VIEWERVERSIONDEFAULT("ViewerVersion"),
SERVER_WEBSERVER_ACKNOWLEDGESYSTEM("AcknowledgeSystem"),
SERVER_WEBSERVER_ACKNOWLEDGEWEBVIEWER("AcknowledgeWebviewer"),
SERVER_WEBSERVER_ACKNOWLEDGE_MESSAGE_SYSTEM("AcknowledgeMessageSystem"),
/**
 * The constant name is misspelled but the log key is spelled out; the log key is what is emitted.
 */
SERVER_WEBSERVER_ACKNOWLEDGE_MESSGE_WEBVIEWER("AcknowledgeMessageWebviewer"),

/**
 * These keys mirror the per-device DICOM keys with identical text, so server and device changes
 * log the same key string.
 */
SERVER_DICOM_TCPPORT("TcpPort"),
SERVER_DICOM_TLSPORT("TlsPort"), 
SERVER_DICOM_STORAGEAE("StorageAe"),
SERVER_DICOM_ARCHIVEQUERYAE("QueryAe"),
SERVER_DICOM_ALTERNATIVEAE("AlternativeAe"),
SERVER_DICOM_TRANSFERSYNTAX("TransferSyntax"),
SERVER_DICOM_MAXRECPDUSIZE("MaxRecPduSize"),
SERVER_DICOM_SENDTIMEOUT("SendTimeout"),
SERVER_DICOM_RECEIVETIMEOUT("RecTimeout"),
SERVER_DICOM_CONNTIMEOUT("ConnTimeout"),
SERVER_DICOM_WAITTIMEOUT("WaitTimeout"),
SERVER_DICOM_QUERYRETRIEVELIMIT("QueryRetrieveLimit"),
SERVER_DICOM_STORESCUFLAGS("StorescuFlags"),
SERVER_DICOM_CASESENSITIVE("CaseSensitive"),
SERVER_DICOM_EMPTYMATCHING("EmptyMatching"),
SERVER_DICOM_REMOVEPRIVATETAGS("RemovePrivateTags"),
SERVER_DICOM_SENDUPDATES("SendUpdates"),
SERVER_DICOM_HEARTBEAT("Heartbeat"),

SERVER_SYSTEM_CONFIGBACKUP_LIMIT("ConfigBackupLimit"),
SERVER_SYSTEM_CONFIGCACHE_LIMIT("ConfigCacheLimit"),
SERVER_SYSTEM_CONFIGCACHE_DETAILEDLOG("ConfigCacheDetailedLog"),

SERVER_SITEID("SiteId"),
SERVER_PRODUCTTYPE("ProductType"),

SERVER_NORMALITY_LABEL("DisplayedLabel"),
SERVER_NORMALITY_STATELOG("StateLog"),
SERVER_NORMALITY_STATUS("Status"),


SERVER_REPORT_DELIMITER_CLEAR("Clear"),
SERVER_REPORT_DELIMITER_BEGIN("MarkerBegin"),
SERVER_REPORT_DELIMITER_END("MarkerEnd"),

/**
 * Dotted keys group related settings under a common prefix in the logged text; keep the prefix
 * when adding siblings.
 */
SERVER_SECURITY_PASSWORD_STRENGTH("pw.Strength"),
SERVER_SECURITY_PASSWORD_LENGTH("pw.Length"),
SERVER_SECURITY_PASSWORD_LOWERCASE("pw.Lowercase"),
SERVER_SECURITY_PASSWORD_UPPERCASE("pw.Uppercase"),
SERVER_SECURITY_PASSWORD_NUMERIC("pw.Numeric"),

SERVER_SECURITY_CONNECTION("SecureConn"),
SERVER_SECURITY_INACTIVITYTIMEOUT("InactivityTimeout"),
SERVER_SECURITY_AUTHENTICATION_LEVEL("AuthLevel"),

SERVER_SECURITY_MLAC_EXPIRY("MultilevelAuthExpiry"),

SERVER_SECURITY_MAX_FAILURE("MaxFailedLogins"),
SERVER_SECURITY_KEEP_LOGINS("KeepLogins"),
SERVER_SECURITY_AUTO_UNLOCK("AutoUnlockUsers"),
SERVER_SECURITY_AUTHAGENT("AuthenticationAgent"),


SERVER_LOGLIMIT("LogLimit"),

SERVER_DATAFORMAT_LISTFORMAT("ListFormat"),
SERVER_DATAFORMAT_COMMONFORMAT("CommonFormat"),
SERVER_DATAFORMAT_CURRENCYFORMAT("CurrencyFormat"),
SERVER_DATAFORMAT_DATEFORMAT("DateFormat"),
SERVER_DATAFORMAT_TIMEFORMAT("TimeFormat"),
SERVER_DATAFORMAT_INTERVALFORMAT("IntervalFormat"),
SERVER_DATAFORMAT_FIRSTDAYOFWEEK("FirstDayOfWeek"),


SERVER_STUDYOPER_EDITMODE("EditMode"),
SERVER_STUDYOPER_CORRECTIONMODE("CorrMode"),
SERVER_STUDYOPER_DELETEMODE("DelMode"),
SERVER_STUDYOPER_SIMULTANEOUSMEDIAEXPORT("SimultaneousMediaExport"),
SERVER_STUDYOPER_UNDOWNLOADEDMEDIAEXPORT("UndownloadedMediaExport"),
SERVER_STUDYOPER_MEDIADISKSPACETHRESHOLD("MediaDiskSpaceThreshold"),
SERVER_STUDYOPER_EXPORTDOWNLOADTIMEOUT("ExportDownloadTimeout"),
SERVER_STUDYOPER_PROFILEUSER("ProfileUser"),


SERVER_UNSOLICITED_OLD_PROCESSMODE("UnsolicitedOldProcessMode"),
SERVER_UNSOLICITED_OLD_AGE("UnsolicitedOldAge"),

SERVER_MEDIA_ENGINE("MediaEngine"),
SERVER_MEDIA_PURGE_DOWNLOADED("MediaPurgeDownloaded"),
SERVER_MEDIA_PURGE_COMPLETED("MediaPurgeCompleted"),
SERVER_MEDIA_REMOTE_SERVER("MediaRemoteServer"),

SERVER_MULTIHUB_CLEANUP("MultiHubCleanup"),
SERVER_MULTIHUB_DELETE_MODE("MultiHubDelete"),

SERVER_TIMEOUT_LOCKTIMEOUT("LockTimeout"),
SERVER_TIMEOUT_CURLTIMEOUT("CurlTimeout"),


SERVER_DISKLIMIT_AUTOPURGE("AutoPurge"),
SERVER_DISKLIMIT_HOMEDISKFULLLIMIT("HomeDiskfullLimit"),
SERVER_DISKLIMIT_SAFETYFREELIMIT("SafetyFreeLimit"),
SERVER_DISKLIMIT_MINRESERVESIZE("MinReserveSize"),
SERVER_DISKLIMIT_PURGEBATCHSIZE("PurgeBatchSize"),

SERVER_INSTITUTION("Institution"),

SERVER_TASKS_PURGEORDERS("PurgeOrder"),
SERVER_TASKS_KEEPNEWSTUDIES("KeepNewStudies"),


SERVER_LOCALIP("LocalIp"),

SERVER_PRIOR_UNAGE("Unage"),
/**
 * Dotted like the password keys; "useractions" below is the only all-lowercase key, and its case
 * is kept as is.
 */
SERVER_PRIOR_RELEVANCY_PROVIDER("relevancy.Provider"),
SERVER_PRIOR_RELEVANCY_FALLBACK("relevancy.Fallback"),
SERVER_USERACTIONS("useractions"),

LDAP_CONFIG_URI("Uri"),
LDAP_CONFIG_BASE("SearchBase"),
LDAP_CONFIG_BIND("SearchBind"),
LDAP_CONFIG_PASSWORD("SearchPassword"),
LDAP_CONFIG_UIDFILTER("UidFilter"),


LISTNAME("ListName"),



USEREDIT_USERNAME("Name"),
USEREDIT_RADIOLOGISTID("RadiologistId"),
USEREDIT_EMAIL1("Email1"),
USEREDIT_EMAIL2("Email2"),
USEREDIT_EMAIL3("Email3"),
USEREDIT_ADDRESS("Address"),
USEREDIT_PHONE1("Phone1"),
USEREDIT_PHONE2("Phone2"),
USEREDIT_TIMEZONE("Timezone"),
USEREDIT_PRIMARYGROUP("PrimaryGroup"),
USEREDIT_PASSWORDEXPIRE("PwExpires"),
USEREDIT_PASSWORDEXPDAYS("PwExpDays"),
USEREDIT_PASSWORDREVALIDATEDBY("PwRevalidatedBy"),
USEREDIT_PASSWORDCHANGE("PwChange"),
USEREDIT_ACCESSIBLESERVER("AccessibleServer"),
USEREDIT_FORWARDTARGETS("ForwardTargets"),
USEREDIT_LOCATIONENABLED("LocationEnabled"),
USEREDIT_NOTE("Note"),
USEREDIT_LOCKED("Locked"),
USEREDIT_LANGUAGE("Language"),
USEREDIT_THEME("Theme"),
USEREDIT_ICONCOLOR("IconColor"),
USEREDIT_STARTPAGE("StartPage"),
USEREDIT_LOGOUTCONFIRM("LogoutConfirm"),
USEREDIT_THUMBNAILSIZE("ThumbnailSize"),
USEREDIT_ANIMATIONS("Animations"),
USEREDIT_WLAUTOREFRESH("WlAutoRefresh"),
USEREDIT_WLPOLLTIME("WlPollTime"),
USEREDIT_AUTOOPEN("AutoOpen"),
USEREDIT_VIEWERVERSION("ViewerVersion"),
USEREDIT_AUTHAGENT("AuthAgent"),




GROUPEDIT_TIMEZONE("Timezone"),
GROUPEDIT_LOCATIONENABLED("LocationEnabled"),
GROUPEDIT_STARTPAGE("StartPage"),
GROUPEDIT_VIEWERVERSION("ViewerVersion"),
GROUPEDIT_AUTHAGENT("AuthAgent"),


CALCFIELD_LABEL("Label"),
CALCFIELD_EXPR("Expr"),
/**
 * The trailing comma before the semicolon is legal Java, so new constants can be appended without
 * touching the previous line.
 */
;

/**
 * The log key is set once in the constructor and only read afterwards.
 */
private String logKey;


ChangedValueKey(String logKey) {
   this.logKey = logKey;
}

public String getLogKey()
{
   return logKey;
}

}
