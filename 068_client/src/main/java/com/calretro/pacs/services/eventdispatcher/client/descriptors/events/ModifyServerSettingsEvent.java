/*
 * Builds audit events recording that a user changed one group of server settings. Each public
 * static factory creates an instance through the protected constructor with a fixed EventType,
 * then calls setInformation with a sentence that starts with the acting userId. The type
 * identifies the settings area and the text gives a readable log line. The class adds no fields of
 * its own; ident, userId and sessionId pass straight to LogToFileEvent. The no-argument
 * constructor sets no type or information itself, so code that logs a change should go through a
 * factory.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

public class ModifyServerSettingsEvent extends LogToFileEvent {

    private static final long serialVersionUID = 1L;
    
    public ModifyServerSettingsEvent() {
	    super();
	    //NOP - Used for serialization (DTO)
	}

	/**
     * Constructor.
     * @param type
     * @param userId
     * @param sessionId
     */
    protected ModifyServerSettingsEvent(String ident, EventType type, String userId, String sessionId) {
        // Protected, so code outside the package and its subclasses gets instances through the
        // factories below, which pair each EventType with its sentence; an instance built here
        // directly has no information text set.
        super(ident, type, userId, sessionId);
    }
    
    /*
     * Factory Methods
     * 
     */
    
    public static ModifyServerSettingsEvent createWebserverEvent(String ident, String userId, String sessionId) {
        // The type is chosen first and the text set afterwards, and the text is not derived from
        // the type, so a new settings area needs both a new EventType constant and its own
        // sentence. Java string concatenation turns a null userId into "null", giving "null
        // changed webserver settings".
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_WEBSERVER_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed webserver settings");
    	return event;
    }

    public static ModifyServerSettingsEvent createSiteIdEvent(String ident, String userId, String sessionId) {
        // For userId "admin" this produces "admin changed the site settings" under
        // MODIFY_SYSTEM_SITEID.
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_SYSTEM_SITEID, userId, sessionId);
        event.setInformation(userId + " changed the site settings");
    	return event;
    }
    
    public static ModifyServerSettingsEvent createProductTypeEvent(String ident, String userId, String sessionId) {
    	// Has its own constant beside the site id type, so consumers can tell product type changes
    	// from site changes by type alone.
    	ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_SYSTEM_PRODUCTTYPE, userId, sessionId);
        event.setInformation(userId + " changed the server product type");
    	return event;
    }
    
    public static ModifyServerSettingsEvent createDicomServerEvent(String ident, String userId, String sessionId) {
    	// Like every factory here it takes no details of the change itself; nothing beyond the
    	// settings area and the acting user is recorded.
    	ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_DICOMSERVER_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed dicom server settings");
    	return event;
    }
    
    public static ModifyServerSettingsEvent createDisklimitEvent(String ident, String userId, String sessionId) {
    	ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_DISKLIMIT_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed disk limit server settings");
    	return event;
    }
    
    public static ModifyServerSettingsEvent createNormalityEvent(String ident, String userId, String sessionId) {
    	ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_NORMALITY_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed normality server settings");
    	return event;
    }
    
    public static ModifyServerSettingsEvent createComprehensiveSREvent(String ident, String userId, String sessionId) {
    	ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_COMPREHENSIVE_SR_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed comprehensive SR processing rules");
    	return event;
    }

    public static ModifyServerSettingsEvent createReportDelimiterEvent(String ident, String userId, String sessionId) {
    	ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_REPORT_DELIMITER_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed report delimiter server settings");
    	return event;
    }

    public static ModifyServerSettingsEvent createPriorEvent(String ident, String userId, String sessionId) {
    	ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_PRIOR_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed prior server settings");
    	return event;
    }
    /**
     * This factory and the ones that follow keep the same pattern; the words after userId are the
     * only per-area difference in the log text.
     */
    public static ModifyServerSettingsEvent createRegularTasksEvent(String ident, String userId, String sessionId) {
    	ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_REGULAR_TASKS_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed regular tasks server settings");
    	return event;
    }
    public static ModifyServerSettingsEvent createInstitutionEvent(String ident, String userId, String sessionId) {
    	ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_INSTITUTION_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed institution server settings");
    	return event;
    }
    public static ModifyServerSettingsEvent createSecurityEvent(String ident, String userId, String sessionId) {
    	ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_SECURITY_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed security server settings");
    	return event;
    }  
    public static ModifyServerSettingsEvent createTimeoutsEvent(String ident, String userId, String sessionId) {
    	ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_TIMEOUTS_SETTINGS, userId, sessionId);
        // Events of type MODIFY_TIMEOUTS_SETTINGS read "<userId> changed timer server settings",
        // so text searches for this area should match on "timer".
        event.setInformation(userId + " changed timer server settings");
    	return event;
    }
    
    public static ModifyServerSettingsEvent createLocalIpEvent(String ident, String userId, String sessionId) {
    	ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_LOCALIP_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed Local IP settings");
    	return event;
    }
    
    public static ModifyServerSettingsEvent createStudyOperEvent(String ident, String userId, String sessionId) {
    	ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_STUDYOPER_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed study operation settings");
    	return event;
    }
    
    public static ModifyServerSettingsEvent createMediaSettingEvent(String ident, String userId, String sessionId) {
    	ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_MEDIA_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed media settings");
    	return event;
    }
    
    public static ModifyServerSettingsEvent createMultiHubSettingEvent(String ident, String userId, String sessionId) {
    	ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_MULTIHUB_SETTINGS, userId, sessionId);
        // The text narrows the area to multi-hub cleanup, which the type constant alone does not
        // state.
        event.setInformation(userId + " changed multi-hub cleanup settings");
    	return event;
    }
    
	public static ModifyServerSettingsEvent createDataformatEvent(String ident, String userId, String sessionId) {
		ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_DATAFORMAT_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed the data format settings");
    	return event;
	}
	
	public static ModifyServerSettingsEvent createCurrencyFormatEvent(String ident, String userId, String sessionId) {
		ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_CURRENCYFORMAT_SETTINGS, userId, sessionId);
        // Events of type MODIFY_CURRENCYFORMAT_SETTINGS carry the words "amount format", for
        // example "admin changed the amount format setting".
        event.setInformation(userId + " changed the amount format setting");
    	return event;
	}
	
    public static ModifyServerSettingsEvent createNameFormatEvent(String ident, String userId, String sessionId) {
    	ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_NAMEFORMAT_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed the name format settings");
    	return event;
    }
	
	public static ModifyServerSettingsEvent createScanDemographicsEvent(String ident, String userId, String sessionId) {
		ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_SCAN_DEMOGRAPHICS_SETTINGS, userId, sessionId);
		event.setInformation(userId + " changed scan demographics settings");
		return event;
	}

	public static ModifyServerSettingsEvent createServerlogEvent(String ident, String userId, String sessionId) {
		// The text says only "log settings", for example "admin changed log settings", while the
		// type names the server log.
		ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_SERVERLOG_SETTINGS, userId, sessionId);
		event.setInformation(userId + " changed log settings");
		return event;
	}

	public static ModifyServerSettingsEvent createUserActionsEvent(String ident, String userId, String sessionId) {
		ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_USERACTIONS_SETTINGS, userId, sessionId);
		event.setInformation(userId + " changed user actions settings");
		return event;
	}

	public static ModifyServerSettingsEvent createConfigCacheLimitEvent(String ident, String userId, String sessionId ){
		// The three configuration factories from here down all use MODIFY_SYSTEM as their type, so
		// a consumer filtering by type cannot separate cache limit, cache detailed log and backup
		// limit changes; only the information text tells them apart.
		ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_SYSTEM, userId, sessionId);
		event.setInformation(userId + " changed configuration cache limit setting");
		return event;
	}

	public static ModifyServerSettingsEvent createConfigCacheDetailedLogEvent(String ident, String userId, String sessionId ){
		// Differs from the cache limit event only in its text, which ends in "detailed log
		// setting".
		ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_SYSTEM, userId, sessionId);
		event.setInformation(userId + " changed configuration cache detailed log setting");
		return event;
	}

	public static ModifyServerSettingsEvent createConfigBackupLimitEvent(String ident, String userId, String sessionId ){
		// Same MODIFY_SYSTEM type again; for userId "admin" the text is "admin changed
		// configuration backup limit setting".
		ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_SYSTEM, userId, sessionId);
		event.setInformation(userId + " changed configuration backup limit setting");
		return event;
	}
}
