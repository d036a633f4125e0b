/*
 * Builds and saves the media part of the server settings form, drawing on two property sets: the
 * MCS settings from MCSToolbox and cdburn.conf. getSettingsForm turns them into widgets. Support
 * users get an editable engine chooser carrying legacy, local and remote values; everyone else
 * gets the current engine as read-only text. Both get a profile user dropdown. saveSettings reads
 * the same two sets again and applies only the values that belong to the submitted engine. It
 * records each change on one ModifyServerSettingsEvent and writes and proliferates a file only
 * when something in it changed.
 */
package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;
import com.calretro.pacs.modules.gwt.descriptors.localization.EnumDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingMediaExport;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSearchableUserDropdown;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingText;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.common.Measurement;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.common.TimeUnit;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.MediaEngine;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyServerSettingsEvent;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.settings.service.forms.Section;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LocalizationToolbox;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.jsputil.DotcomToolbox;
import mellevex.jsputil.MCSToolbox;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class MediaSection extends Section {
    /**
     * Section identity passed to the SettingSection built by getSettingsForm.
     */
    public static ServerSettingsSection SECTION = ServerSettingsSection.MEDIA;

    @Override
    public SettingSection getSettingsForm(Session session) {
        SettingSection mediaSection = new SettingSection(SECTION);
        mediaSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MEDIA_SETTINGS"));

        IMProperties mcsPrp = MCSToolbox.getMcsSettings();
        MediaEngine engine = MCSToolbox.getCurrentEngine();

        // A missing or unparsable PurgeDownloaded value gives null here, which falls back to 30
        // minutes; PurgeCompleted below falls back to 2 days the same way.
        Measurement<TimeUnit> purgeDownloaded = DicomSrvToolbox.measurementFromConfigString(mcsPrp.getProperty("PurgeDownloaded"), TimeUnit.class);
        if (purgeDownloaded == null) {
            purgeDownloaded = new Measurement<>(30, TimeUnit.MINUTES);
        }

        Measurement<TimeUnit> purgeCompleted = DicomSrvToolbox.measurementFromConfigString(mcsPrp.getProperty("PurgeCompleted"), TimeUnit.class);
        if (purgeCompleted == null) {
            purgeCompleted = new Measurement<>(2, TimeUnit.DAYS);
        }

        List<String> mediaServers = new LinkedList<>();
        // If the device lookup throws UserlandException, the exception is dropped and the list
        // keeps whatever was added so far, possibly nothing; an empty list narrows the engine
        // choices offered below.
        try {
            SettingsFacade settings = Connector.getInstance().get(SettingsFacade.Caller);
            for (DicomDevice dev : settings.getMediaCreatorDevices()) {
                mediaServers.add(dev.getId());
            }
        } catch (UserlandException e) { }

        String selectedServer = mcsPrp.getProperty("MediaServer");
        // A configured server that is not among the listed devices is appended, so the current
        // selection still appears in the list; this also makes the list non-empty, which unlocks
        // every engine at the choice below.
        if (selectedServer != null && !selectedServer.isEmpty() && !mediaServers.contains(selectedServer)) {
            mediaServers.add(selectedServer);
        }

        // cdburn.conf is looked up through the CONF path and the CASES_HOME cfg path; profileuser
        // defaults to "_self_", the same key as the extra dropdown item added further down.
        IMProperties burnCfg = IMEnv.getConfigProperties(IMEnvBase.getEnv("CONF") + "/cdburn.conf", IMEnvBase.getEnv("CASES_HOME") + "/cfg/cdburn.conf");
        String profileUser = burnCfg.getProperty("profileuser", "_self_");
        
        boolean isSupport = session.getRights().hasSupportRight();
        // The support right decides the widget type: editable SettingMediaExport with support,
        // read-only SettingText without, and saveSettings relies on that type to decide what to
        // save.
        if(isSupport) {
        	SettingMediaExport mediaSetting = new SettingMediaExport(ServerSetting.MEDIA_CREATION_MODE);

            mediaSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MEDIA_ENGINE_SETTINGS"));
            mediaSetting.setReadOnly(false);
            // Engine choices: standalone MCS offers only LOCAL_MCS, no known media server offers
            // LEGACY and LOCAL_MCS, otherwise every MediaEngine value is offered.
            if (MCSToolbox.isStandaloneMCS()) {
                mediaSetting.setEngines(LocalizationToolbox.enumToDescriptor(null, MediaEngine.LOCAL_MCS));
            } else if (mediaServers.isEmpty()) {
                mediaSetting.setEngines(LocalizationToolbox.enumToDescriptor(null, MediaEngine.LEGACY, MediaEngine.LOCAL_MCS));
            } else {
                mediaSetting.setEngines(LocalizationToolbox.enumToDescriptor(MediaEngine.values()));
            }

            mediaSetting.setSelectedEngine(engine);
            mediaSection.addSetting(mediaSetting);
            
            //Legacy
            Integer maxProcess  =getIntProperty(burnCfg, "maxinprocess", 3 ); 
            Integer maxIsoImage =getIntProperty(burnCfg, "maxburn",     10 );
            Integer maxSpace    =getIntProperty(burnCfg, "maxspace",   null);
            Integer expired     =getIntProperty(burnCfg, "expiredhours",24);
            
            mediaSetting.setLegacyMaxProcess     (maxProcess );
            mediaSetting.setLegacyMaxIsoImage    (maxIsoImage);
            mediaSetting.setLegacyMaxSpace       (maxSpace   );
            mediaSetting.setLegacyExpired        (expired    );
            
            // One unit list of minutes, hours and days is shared by both purge measurements set
            // below.
            List<EnumDescriptor<TimeUnit>> localizedUnits = LocalizationToolbox.enumToDescriptor(String::toLowerCase, TimeUnit.MINUTES, TimeUnit.HOURS, TimeUnit.DAYS);

            //Local
            purgeCompleted.setValidUnits(localizedUnits);
            mediaSetting.setLocalPurgeCompleted(purgeCompleted);

            purgeDownloaded.setValidUnits(localizedUnits);
            mediaSetting.setLocalPurgeDownloaded(purgeDownloaded);

            //Remote
            mediaSetting.setMediaServers(mediaServers);
            // Read straight from the property, so this is null when MediaServer is unset.
            mediaSetting.setSelectedMediaServer(mcsPrp.getProperty("MediaServer"));
        } else {
        	// Non-support users only see the current engine's localized name; since this is not a
        	// SettingMediaExport, saving this form leaves the engine settings untouched.
        	SettingText mediaSetting = new SettingText(ServerSetting.MEDIA_CREATION_MODE);
        	mediaSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MEDIA_ENGINE_SETTINGS"));
        	mediaSetting.setReadOnly(true);
        	mediaSetting.setValue(LocalizedMessage.getSimpleMessage(engine.getMessageResource()));
        	mediaSection.addSetting(mediaSetting);
        }
        
        //ProfileUser
        SettingSearchableUserDropdown mediaProfileSetting = new SettingSearchableUserDropdown(ServerSetting.PROFILE_USER);
        mediaProfileSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PROFILE_USER"));
        mediaProfileSetting.addExtraItem(new UserGroupName("_self_", LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PROFILE_USER_SELF")));
        mediaProfileSetting.setValue(profileUser);
        mediaProfileSetting.setReadOnly(!isSupport);
        mediaSection.addSetting(mediaProfileSetting);
        
        return mediaSection;
    }

    @Override
    public ServerSettingResult saveSettings(Session session, SettingSection section) {
        // Stays null when the submitted form carries a SettingText instead, which skips all
        // engine-specific saving below.
        SettingMediaExport mediaSetting = null;
        if (section.getSetting(ServerSetting.MEDIA_CREATION_MODE) instanceof SettingMediaExport) {
            mediaSetting = (SettingMediaExport) section.getSetting(ServerSetting.MEDIA_CREATION_MODE);
        }

        IMProperties burnCfg = IMEnv.getConfigProperties(IMEnvBase.getEnv("CONF") + "/cdburn.conf", IMEnvBase.getEnv("CASES_HOME") + "/cfg/cdburn.conf");
        boolean isBurnCfgChanged = false;
        IMProperties mcsPrp = MCSToolbox.getMcsSettings();
        boolean isMcsChanged = false;

        // A single event collects every changed value from both files and is sent once at the end.
        ModifyServerSettingsEvent event = ModifyServerSettingsEvent
                .createMediaSettingEvent("DicomSrvToolbox", session.getUser().getUserId(), session.getSessionId());
        if (mediaSetting != null && !mediaSetting.isReadOnly()) {
            String oldMode = MCSToolbox.getCurrentEngine().getConfigValue();
            MediaEngine engine = mediaSetting.getSelectedEngine();
            String newMode = engine.getConfigValue();
            // Only when checkAndAppendChanged returns true is MediaCreationMode updated and
            // mcs.cfg marked for writing.
            if (LogToolbox.checkAndAppendChanged(event, ChangedValueKey.SERVER_MEDIA_ENGINE, oldMode, newMode)) {
                isMcsChanged = true;
                mcsPrp.setProperty("MediaCreationMode", newMode);
            }
            
            // Only the branch for the selected engine is saved; values the form holds for the
            // other engines are ignored.
            switch (engine) {
            case LOCAL_MCS:
                // When the property is absent, "30minutes" and, below, "2days" serve as the old
                // values compared against.
                String oldPurgeDownloaded = mcsPrp.getProperty("PurgeDownloaded", "30minutes");
                String newPurgeDownloaded = mediaSetting.getLocalPurgeDownloaded().toConfigString();
                if (LogToolbox.checkAndAppendChanged(event, ChangedValueKey.SERVER_MEDIA_PURGE_DOWNLOADED, oldPurgeDownloaded, newPurgeDownloaded)) {
                    isMcsChanged = true;
                    mcsPrp.setProperty("PurgeDownloaded", newPurgeDownloaded);
                }

                String oldPurgeCompleted = mcsPrp.getProperty("PurgeCompleted", "2days");
                String newPurgeCompleted = mediaSetting.getLocalPurgeCompleted().toConfigString();
                if (LogToolbox.checkAndAppendChanged(event, ChangedValueKey.SERVER_MEDIA_PURGE_COMPLETED, oldPurgeCompleted, newPurgeCompleted)) {
                    isMcsChanged = true;
                    mcsPrp.setProperty("PurgeCompleted", newPurgeCompleted);
                }
                break;
            case LEGACY:
                Integer maxProcess = mediaSetting.getLegacyMaxProcess();
                // Null or non-positive counts are skipped and leave the file value as it is, for
                // example a max process of 0 changes nothing. Otherwise setProperty stores the
                // value at once and returns the previous one, which may be null, for the change
                // check; the flag only decides whether the file is written.
                if (maxProcess != null && maxProcess > 0) {
                    String newValue = maxProcess.toString();
                    String prevValue = (String)burnCfg.setProperty("maxinprocess", newValue);
                    isBurnCfgChanged |= LogToolbox.checkAndAppendChanged(event, ChangedValueKey.SERVER_STUDYOPER_SIMULTANEOUSMEDIAEXPORT, prevValue, newValue);
                }
                Integer numIsoImages = mediaSetting.getLegacyMaxIsoImage();
                if(numIsoImages != null && numIsoImages > 0) {
                	String newValue = numIsoImages.toString();
                    String prevValue = (String)burnCfg.setProperty("maxburn", newValue);
                    isBurnCfgChanged |=  LogToolbox.checkAndAppendChanged(event, ChangedValueKey.SERVER_STUDYOPER_UNDOWNLOADEDMEDIAEXPORT, prevValue, newValue);
                }
                
                Integer maxSpace = mediaSetting.getLegacyMaxSpace();
                // Unlike the counts, maxspace is always stored: a null value becomes an empty
                // string, so clearing the field clears the setting.
                String newValue = maxSpace == null ? "" : maxSpace.toString();
                String prevValue = (String)burnCfg.setProperty("maxspace", newValue);
                isBurnCfgChanged |= LogToolbox.checkAndAppendChanged(event, ChangedValueKey.SERVER_STUDYOPER_MEDIADISKSPACETHRESHOLD, prevValue, newValue);

                Integer numExpired   = mediaSetting.getLegacyExpired();
                if(numExpired != null && numExpired > 0) { 
                	String newValue1 = numExpired.toString();
                	String prevValue1 = (String)burnCfg.setProperty("expiredhours", newValue1);
                	isBurnCfgChanged |= LogToolbox.checkAndAppendChanged(event, ChangedValueKey.SERVER_STUDYOPER_EXPORTDOWNLOADTIMEOUT, prevValue1, newValue1);
                }
                break;
            case REMOTE_MCS:
                // An unset MediaServer compares as an empty string.
                String oldMediaServer = mcsPrp.getProperty("MediaServer", "");
                String newMediaServer = mediaSetting.getSelectedMediaServer();
                if (LogToolbox.checkAndAppendChanged(event, ChangedValueKey.SERVER_MEDIA_REMOTE_SERVER, oldMediaServer, newMediaServer)) {
                    isMcsChanged = true;
                    mcsPrp.setProperty("MediaServer", newMediaServer);
                }
                break;
            default:
                // no-op
            }
        }
        
        //ProfileUser
        String profileUser = section.getSetting(ServerSetting.PROFILE_USER).getStringValue();
        String oldProfileUser = (String)burnCfg.setProperty("profileuser", profileUser);
        isBurnCfgChanged |= LogToolbox.checkAndAppendChanged(event, ChangedValueKey.SERVER_STUDYOPER_PROFILEUSER, oldProfileUser, profileUser);
        
        // Each file is written to its CONF path and then proliferated, and only when at least one
        // of its values changed.
        if (isMcsChanged) {
            mcsPrp.recWrite(IMEnvBase.getEnv("CONF") + "/mcs.cfg");
            DotcomToolbox.proliferateFile(IMEnvBase.getEnv("CONF") + "/mcs.cfg");
        }
        if (isBurnCfgChanged) {
        	burnCfg.recWrite(IMEnvBase.getEnv("CONF") + "/cdburn.conf");
            DotcomToolbox.proliferateFile(IMEnvBase.getEnv("CONF") + "/cdburn.conf");
        }
        // The event is sent even when nothing changed.
        LogToolbox.sendEvent(event);
        return new ServerSettingResult();
    }
    
    /**
     * Catches Throwable, so a missing key (parseInt of null throws NumberFormatException) or
     * non-numeric text returns defaultValue. Surrounding spaces count as non-numeric because
     * parseInt does not trim, so " 5" also gives the default.
     */
    static Integer getIntProperty(Properties prp, String name, Integer defaultValue) {
    	try {
    		return Integer.parseInt(prp.getProperty(name));
    	}
    	catch(Throwable e) {
    		return defaultValue;
    	}
    }
}
