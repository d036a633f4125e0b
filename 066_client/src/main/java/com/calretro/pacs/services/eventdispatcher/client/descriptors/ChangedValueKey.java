/*
 * Names each setting whose old and new values can be recorded on a logged event, and pairs every
 * constant with the short key text written into the log. Constants are grouped by prefix: device,
 * DICOM device, web service device, device DICOM settings, device category, server-wide settings,
 * user edits, group edits and calculated fields. LogToFileEvent.appendChangedValue takes a
 * constant and stores it with both values turned into text. The key text is not unique across
 * groups, so a logged key alone does not show which constant produced it; keep the constant
 * wherever that difference matters.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors;

public enum ChangedValueKey {
	
	/**
	 * Keys common to every device. The group prefix stays in the constant name only, so the log
	 * shows just "AeTitle", "Id" and so on.
	 */
	DEVICE_AETITLE("AeTitle"),
	DEVICE_ID("Id"),
	DEVICE_HOSTNAME("HostName"),
	DEVICE_PORT("Port"),
	DEVICE_PROTOCOL("Protocol"),
	DEVICE_TYPE("Type"),
	DEVICE_CATEGORYID("CategoryId"),
	
	/**
	 * DICOM device options. Many of these key texts appear again under SERVER_DICOM below; for
	 * example, both TRANSFERSYNTAX constants log "TransferSyntax".
	 */
	DICOMDEVICE_TRANSFERSYNTAX("TransferSyntax"),
	DICOMDEVICE_STORESCUFLAGS("StorescuFlags"),
	DICOMDEVICE_CASESENSITIVE("CaseSensitive"),
	DICOMDEVICE_EMPTYMATCHING("EmptyMatching"),
	DICOMDEVICE_REMOVEPRIVATETAGS("RemovePrivateTags"),
	DICOMDEVICE_QUERYRETRIEVELIMIT("QueryRetrieveLimit"),
	DICOMDEVICE_SENDTIMEOUT("SendTimeout"),
	/**
	 * The key text is shortened and differs from the constant name ("RecTimeout" for
	 * RECEIVETIMEOUT). Anything reading the log sees only the short form, and the same holds for
	 * PropagateDel, RedirectRule and ResourceNo below.
	 */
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
	DICOMDEVICE_REDIRECTURL("RedirectUrl"),
	DICOMDEVICE_DEFAULTREDIRECTIONRULE("RedirectRule"),
	DICOMDEVICE_RESOURCENUMBER("ResourceNo"),
	DICOMDEVICE_RESOURCEDICOM("ResourceDicom"),
	DICOMDEVICE_RESOURCEHTTP("ResourceHttp"),
	DICOMDEVICE_RESOURCEREG("ResourceReg"),
	DICOMDEVICE_RESOURCEDBASREG("ResourceDbAsReg"),
	
	/**
	 * Web service device settings. The three prior relevancy keys share a stem and differ only by
	 * suffix.
	 */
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
	 * Device category keys. "Name" is also the key of USEREDIT_USERNAME, and the category logs its
	 * resource number as "ResNo" while DICOM devices log "ResourceNo".
	 */
	DEVICECATEGORY_NAME("Name"),
	DEVICECATEGORY_PARENT("Parent"),
	DEVICECATEGORY_RESOURCENUMBER("ResNo"),
	
	/**
	 * Server-wide web defaults. "Language", "StartPage" and "ViewerVersion" are also used by the
	 * user or group edit keys.
	 */
	SERVER_WEBSERVER_LANGUAGEDEFAULT("Language"),
	SERVER_WEBSERVER_COLORDEFAULT("Color"),
	SERVER_WEBSERVER_STARTPAGEDEFAULT("StartPage"),
	SERVER_WEBSERVER_VIEWERVERSIONDEFAULT("ViewerVersion"),
	
	SERVER_DICOM_TCPPORT("TcpPort"),
	SERVER_DICOM_TLSPORT("TlsPort"),
	SERVER_DICOM_STORAGEAE("StorageAe"),
	SERVER_DICOM_ARCHIVEQUERYAE("QueryAe"),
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
	
	SERVER_SITEID("SiteId"),
	SERVER_PRODUCTTYPE("ProductType"),
	SERVER_NORMALITY_LABEL("DisplayedLabel"),
	SERVER_NORMALITY_STATELOG("StateLog"),
	SERVER_NORMALITY_STATUS("Status"),
	
	/**
	 * Dotted keys such as "pw.Strength" group related values under a shared prefix in the logged
	 * text; the dot is part of the key itself.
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
	
	SERVER_LOGLIMIT("LogLimit"),
	
	SERVER_SCAN_TARGETTYPE("TargetType"),
	SERVER_SCAN_SETTINGSPAGE("SettingsPage"),
	SERVER_SCAN_JPGCOMPRESSION("JpgCompression"),
	
	SERVER_DATAFORMAT_LISTFORMAT("ListFormat"),
	SERVER_DATAFORMAT_COMMONFORMAT("CommonFormat"),
	SERVER_DATAFORMAT_CURRENCYFORMAT("CurrencyFormat"),
	SERVER_DATAFORMAT_DATEFORMAT("DateFormat"),
	SERVER_DATAFORMAT_TIMEFORMAT("TimeFormat"),
	SERVER_DATAFORMAT_INTERVALFORMAT("IntervalFormat"),
	SERVER_DATAFORMAT_FIRSTDAYOFWEEK("FirstDayOfWeek"),
	
	SERVER_STUDYOPER_EDITMODE("EditMode"),
	SERVER_STUDYOPER_CORRECTIONMODE("CorrMode"),
	SERVER_STUDYOPER_EDITSHORTCUTS("EditShortcuts"),
	SERVER_STUDYOPER_DELETEMODE("DelMode"),
	SERVER_STUDYOPER_SIMULTANEOUSMEDIAEXPORT("SimultaneousMediaExport"),
	SERVER_STUDYOPER_UNDOWNLOADEDMEDIAEXPORT("UndownloadedMediaExport"),
	SERVER_STUDYOPER_MEDIADISKSPACETHRESHOLD("MediaDiskSpaceThreshold"),
	SERVER_STUDYOPER_EXPORTDOWNLOADTIMEOUT("ExportDownloadTimeout"),
	SERVER_STUDYOPER_PROFILEUSER("ProfileUser"),

	SERVER_TIMEOUT_LOCKTIMEOUT("LockTimeout"),
	SERVER_TIMEOUT_CURLTIMEOUT("CurlTimeout"),
	
	SERVER_DISKLIMIT_AUTOPURGE("AutoPurge"),
	SERVER_DISKLIMIT_SAFETYFREELIMIT("SafetyFreeLimit"),
	SERVER_DISKLIMIT_MINCACHESIZE("MinCacheSize"),
	
	SERVER_INSTITUTION("Institution"),
	SERVER_TASKS_PURGEORDERS("PurgeOrder"),
	
	SERVER_TASKS_KEEPNEWSTUDIES("KeepNewStudies"),
	SERVER_LOCALIP("LocalIp"),
	SERVER_PRIOR_UNAGE("Unage"),
	/**
	 * Dotted like the password keys, so both relevancy values share the "relevancy." prefix.
	 */
	SERVER_PRIOR_RELEVANCY_PROVIDER("relevancy.Provider"),
	SERVER_PRIOR_RELEVANCY_FALLBACK("relevancy.Fallback"),
	
	/**
	 * The only key written wholly in lower case.
	 */
	SERVER_USERACTIONS("useractions"),
	
	/**
	 * LISTNAME belongs to no group prefix.
	 */
	LISTNAME("ListName"),
	USEREDIT_USERNAME("Name"),
	USEREDIT_RADIOLOGISTID("RadiologistId"),
	USEREDIT_EMAIL1("Email1"),
	USEREDIT_EMAIL2("Email2"),
	USEREDIT_EMAIL3("Email3"),
	USEREDIT_ADDRESS("Address"),
	USEREDIT_PHONE1("Phone1"),
	USEREDIT_PHONE2("Phone2"),
	/**
	 * "Timezone" is logged by three constants: DICOMDEVICE_TIMEZONE, USEREDIT_TIMEZONE and
	 * GROUPEDIT_TIMEZONE.
	 */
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
	USEREDIT_LANGUAGE("Language"),
	USEREDIT_THEME("Theme"),
	USEREDIT_STARTPAGE("StartPage"),
	USEREDIT_LOGOUTCONFIRM("LogoutConfirm"),
	USEREDIT_THUMBNAILSIZE("ThumbnailSize"),
	USEREDIT_ANIMATIONS("Animations"),
	USEREDIT_WLAUTOREFRESH("WlAutoRefresh"),
	USEREDIT_WLPOLLTIME("WlPollTime"),
	USEREDIT_AUTOOPEN("AutoOpen"),
	USEREDIT_VIEWERVERSION("ViewerVersion"),
	
	GROUPEDIT_TIMEZONE("Timezone"),
	GROUPEDIT_LOCATIONENABLED("LocationEnabled"),
	GROUPEDIT_STARTPAGE("StartPage"),
	GROUPEDIT_VIEWERVERSION("ViewerVersion"),
	
	CALCFIELD_LABEL("Label"),
	/**
	 * This is the last constant, and the semicolon on the next line ends the list. Add new
	 * constants before it, with a comma after CALCFIELD_EXPR.
	 */
	CALCFIELD_EXPR("Expr")
	;
	
	/**
	 * Set once by the constructor; nothing shown reassigns it.
	 */
	private String logKey;
	
	private ChangedValueKey(String logKey){
		this.logKey = logKey;
	}
	
	/**
	 * Returns the text given in the constant's declaration; for example,
	 * SERVER_DICOM_RECEIVETIMEOUT gives "RecTimeout".
	 */
	public String getLogKey(){
		return this.logKey;
	}


}
