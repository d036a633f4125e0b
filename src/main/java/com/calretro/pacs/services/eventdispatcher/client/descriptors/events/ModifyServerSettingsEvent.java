/*
 * Builds audit events recording that a user changed one group of server settings, such as web
 * server, DICOM server, disk limit, security or format settings. Each public static factory
 * creates an instance through the protected constructor with a fixed EventType, then sets a
 * message made of the user id followed by a fixed phrase. The class adds no fields or overrides,
 * so everything past the type and message comes from LogToFileEvent. Four factories share
 * EventType.MODIFY_SYSTEM and differ only in their message text.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;

public class ModifyServerSettingsEvent extends LogToFileEvent {
    private static final long serialVersionUID = 1L;

    /**
     * Leaves every field at the parent's defaults; a typed, described event comes only from the
     * factories.
     */
    public ModifyServerSettingsEvent() {
    }
    
    /**
     * Passes the chosen EventType straight to the parent; nothing here ties the type to the
     * message set afterwards.
     */
    protected ModifyServerSettingsEvent(String ident, EventType type, String userId, String sessionId) {
        super(ident, type, userId, sessionId);
    }
    
    /**
     * With userId "admin" the message is "admin changed webserver settings"; every factory below
     * builds its text the same way, user id first.
     */
    public static ModifyServerSettingsEvent createWebserverEvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_WEBSERVER_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed webserver settings");       
        return event;        
    } 
    
    /**
     * Typed MODIFY_SYSTEM_SITEID, but the message speaks of site settings in general rather than
     * of the site id.
     */
    public static ModifyServerSettingsEvent createSiteIdEvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_SYSTEM_SITEID, userId, sessionId);
        event.setInformation(userId + " changed the site settings");       
        return event;        
    } 
    
    /**
     * The message names only the product type, not its old or new value.
     */
    public static ModifyServerSettingsEvent createProductTypeEvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_SYSTEM_PRODUCTTYPE, userId, sessionId);
        event.setInformation(userId + " changed the server product type");       
        return event;        
    }
    
    /**
     * The message says DICOM server settings changed but not which setting or what values it had
     * before and after.
     */
    public static ModifyServerSettingsEvent createDicomServerEvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_DICOMSERVER_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed dicom server settings");       
        return event;        
    } 
    
    /**
     * A null userId yields "null changed disk limit server settings", since string concatenation
     * prints null rather than throwing.
     */
    public static ModifyServerSettingsEvent createDisklimitEvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_DISKLIMIT_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed disk limit server settings");       
        return event;        
    } 
    
    /**
     * Logged under MODIFY_NORMALITY_SETTINGS; the message text is fixed and carries no detail of
     * the change.
     */
    public static ModifyServerSettingsEvent createNormalityEvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_NORMALITY_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed normality server settings");       
        return event;        
    } 
    
    /**
     * The message speaks of processing rules while the type speaks of settings, so text searches
     * must use the phrase "comprehensive SR processing rules".
     */
    public static ModifyServerSettingsEvent createComprehensiveSREvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_COMPREHENSIVE_SR_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed comprehensive SR processing rules");       
        return event;        
    } 
    
    public static ModifyServerSettingsEvent createReportDelimiterEvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_REPORT_DELIMITER_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed report delimiter server settings");       
        return event;        
    } 
    
    /**
     * Typed MODIFY_PRIOR_SETTINGS; the message reads, for userId "admin", "admin changed prior
     * server settings".
     */
    public static ModifyServerSettingsEvent createPriorEvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_PRIOR_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed prior server settings");       
        return event;        
    } 
    
    public static ModifyServerSettingsEvent createRegularTasksEvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_REGULAR_TASKS_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed regular tasks server settings");       
        return event;        
    } 
    
    public static ModifyServerSettingsEvent createInstitutionEvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_INSTITUTION_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed institution server settings");       
        return event;        
    } 
    
    /**
     * Typed MODIFY_SECURITY_SETTINGS; the message does not say which security setting was changed.
     */
    public static ModifyServerSettingsEvent createSecurityEvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_SECURITY_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed security server settings");       
        return event;        
    } 
    
    /**
     * The message says timer settings while the type is MODIFY_TIMEOUTS_SETTINGS, so a text search
     * for "timeout" will not match these entries.
     */
    public static ModifyServerSettingsEvent createTimeoutsEvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_TIMEOUTS_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed timer server settings");       
        return event;        
    } 
    
    /**
     * The message spells the group as "Local IP" with capitals, unlike the lower-case phrases of
     * the other factories.
     */
    public static ModifyServerSettingsEvent createLocalIpEvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_LOCALIP_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed Local IP settings");       
        return event;        
    } 
    
    /**
     * Typed MODIFY_STUDYOPER_SETTINGS; the message expands this to study operation settings.
     */
    public static ModifyServerSettingsEvent createStudyOperEvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_STUDYOPER_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed study operation settings");       
        return event;        
    } 
    
    public static ModifyServerSettingsEvent createMediaSettingEvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_MEDIA_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed media settings");       
        return event;        
    } 
    
    /**
     * The message names cleanup settings only, narrower wording than the MODIFY_MULTIHUB_SETTINGS
     * type.
     */
    public static ModifyServerSettingsEvent createMultiHubSettingEvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_MULTIHUB_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed multi-hub cleanup settings");       
        return event;        
    } 
    
    public static ModifyServerSettingsEvent createDataformatEvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_DATAFORMAT_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed the data format settings");       
        return event;        
    }
    
    /**
     * The message calls this the amount format setting, so a text search for "currency" will not
     * find it; filtering by MODIFY_CURRENCYFORMAT_SETTINGS will.
     */
    public static ModifyServerSettingsEvent createCurrencyFormatEvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_CURRENCYFORMAT_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed the amount format setting");       
        return event;        
    }
    
    public static ModifyServerSettingsEvent createNameFormatEvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_NAMEFORMAT_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed the name format settings");       
        return event;        
    }
    
    /**
     * Typed MODIFY_SCAN_DEMOGRAPHICS_SETTINGS; the text reads "admin changed scan demographics
     * settings" for userId "admin".
     */
    public static ModifyServerSettingsEvent createScanDemographicsEvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_SCAN_DEMOGRAPHICS_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed scan demographics settings");       
        return event;        
    }  
    
    /**
     * Typed MODIFY_SERVERLOG_SETTINGS, though the message says only "log settings".
     */
    public static ModifyServerSettingsEvent createServerlogEvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_SERVERLOG_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed log settings");       
        return event;        
    }  
    
    /**
     * Typed MODIFY_USERACTIONS_SETTINGS with a fixed message naming user actions settings.
     */
    public static ModifyServerSettingsEvent createUserActionsEvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_USERACTIONS_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed user actions settings");       
        return event;        
    }
    
    /**
     * First of four factories sharing the generic MODIFY_SYSTEM type; a consumer filtering by type
     * cannot tell these four apart and has to read the message text.
     */
    public static ModifyServerSettingsEvent createConfigCacheLimitEvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_SYSTEM, userId, sessionId);
        event.setInformation(userId + " changed configuration cache limit setting");       
        return event;        
    } 
    
    /**
     * Also MODIFY_SYSTEM; only the words "detailed log" separate it from the cache limit event.
     */
    public static ModifyServerSettingsEvent createConfigCacheDetailedLogEvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_SYSTEM, userId, sessionId);
        event.setInformation(userId + " changed configuration cache detailed log setting");       
        return event;        
    }     
    
    /**
     * Also MODIFY_SYSTEM; the message names the configuration backup limit.
     */
    public static ModifyServerSettingsEvent createConfigBackupLimitEvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_SYSTEM, userId, sessionId);
        event.setInformation(userId + " changed configuration backup limit setting");       
        return event;        
    }   
   
    /**
     * Also MODIFY_SYSTEM, although the message refers to a filter limit rather than configuration.
     */
    public static ModifyServerSettingsEvent createLimitOfOptionsEvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_SYSTEM, userId, sessionId);
        event.setInformation(userId + " changed filter limit of options setting");       
        return event;        
    }     

    /**
     * Has its own type, MODIFY_NAMEFILTER_SETTINGS, and a singular message: "admin changed person
     * name filter setting" for userId "admin".
     */
    public static ModifyServerSettingsEvent createNameFilterEvent(String ident, String userId, String sessionId){
        ModifyServerSettingsEvent event = new ModifyServerSettingsEvent(ident, EventType.MODIFY_NAMEFILTER_SETTINGS, userId, sessionId);
        event.setInformation(userId + " changed person name filter setting");
        return event;
    }
}
