/*
 * Builds the media settings form from the MCS properties and writes an edited form back.
 * getSettingsForm reads the purge durations and the profile user, filling in defaults when they
 * are absent, and reads the media coercion rules. It shows the purge and coercion settings only to
 * users with the support right; the profile user is always shown but is editable only for those
 * users. saveSettings compares each submitted value with the stored one and records each
 * difference on one ModifyServerSettingsEvent. It writes the MCS file once, only if a property
 * changed, stores changed coercion rules separately, and then sends the event.
 */
package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;
import com.calretro.pacs.modules.gwt.descriptors.localization.EnumDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingCoercion;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingMeasurement;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSearchableUserDropdown;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingTimeMeasurement;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.common.Measurement;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.common.TimeUnit;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CoercionMapping;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DataCoercionRules;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyServerSettingsEvent;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.settings.service.forms.Section;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LocalizationToolbox;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.jsputil.DicomSrvToolbox;
import mellevex.jsputil.DicomToolbox;
import mellevex.jsputil.MCSToolbox;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class MediaSection extends Section {

    /**
     * Section identifier given to every form this class builds.
     */
    public static ServerSettingsSection SECTION = ServerSettingsSection.MEDIA;
  
    @Override
    public SettingSection getSettingsForm(Session session) {
        
        SettingSection mediaSection = new SettingSection(SECTION);
        mediaSection.setLocalizedLabel(
            LocalizedMessage.getSimpleMessage(
                "MELVILOR_DICOMSRV_MEDIA_SETTINGS"));

        // Source of both purge durations and the profile user shown in the form.
        IMProperties mcsPrp = MCSToolbox.getMcsSettings(); 
        
        //
        // Media purge settings
        //
        
        Measurement<TimeUnit> purgeDownloaded = 
                DicomSrvToolbox.measurementFromConfigString(
                mcsPrp.getProperty(
                    "PurgeDownloaded"),
                TimeUnit.class); 
        
        // When the conversion gives null, the form shows 30 minutes. This is the same duration as
        // the "30minutes" text that saveSettings uses as the old value when the property is
        // absent.
        if (purgeDownloaded == null) {
            purgeDownloaded = new Measurement<>(30, TimeUnit.MINUTES);
        }
        
        Measurement<TimeUnit> purgeCompleted = 
                DicomSrvToolbox.measurementFromConfigString(
                mcsPrp.getProperty(
                    "PurgeCompleted"), 
                TimeUnit.class);
        
        // Same fallback for completed media: 2 days, matching the "2days" default used when
        // saving.
        if (purgeCompleted == null) {
            purgeCompleted = new Measurement<>(2, TimeUnit.DAYS);
        }
        
        // Get the Media Creators
        List<String> mediaServers = new LinkedList<>();
        
        try {
            
            // Any UserlandException from fetching the facade or querying the devices ends the loop
            // early. The list then keeps only the ids added before the failure.
            SettingsFacade settings = Connector.getInstance().get(
                SettingsFacade.Caller);
            
            for (DicomDevice dev : settings.getMediaCreatorDevices()) {
                mediaServers.add(dev.getId());
            }
        } catch (UserlandException e) {
            // Failing to look up the media creators is ignored.
        }
        
        // Get current media settings
        String profileUser = 
            mcsPrp.getProperty("ProfileUser", "_self_");
        
        // Decides which settings appear: the purge and coercion settings only for support users,
        // and the profile user for everyone but editable only by them.
        boolean isSupport = session.getRights().hasSupportRight();

        // Now create the settings
        if (isSupport) {

            // Only minutes, hours and days are offered, with labels built from the lowercased enum
            // names.
            List<EnumDescriptor<TimeUnit>> localizedUnits = 
                LocalizationToolbox.enumToDescriptor(String::toLowerCase, 
                    TimeUnit.MINUTES, TimeUnit.HOURS, TimeUnit.DAYS);
            
            // Both measurements share one unit list, so the two dropdowns offer the same choices.
            purgeDownloaded.setValidUnits(localizedUnits);
            purgeCompleted.setValidUnits(localizedUnits);
            
            SettingTimeMeasurement settingPurgeDownloaded = 
                new SettingTimeMeasurement(
                    ServerSetting.MEDIA_PURGE_DOWNLOADED,
                    purgeDownloaded);
            
            settingPurgeDownloaded.setLocalizedLabel(
                LocalizedMessage.getSimpleMessage(
                    "MELVILOR_DICOMSRV_MCS_PURGE_DOWNLOADED")); 
            
            mediaSection.addSetting(settingPurgeDownloaded);
            
            SettingTimeMeasurement settingPurgeCompleted = 
                new SettingTimeMeasurement(
                    ServerSetting.MEDIA_PURGE_COMPLETED,
                    purgeCompleted);
            
            settingPurgeCompleted.setLocalizedLabel(
                LocalizedMessage.getSimpleMessage(
                    "MELVILOR_DICOMSRV_MCS_PURGE_COMPLETED"));
            
            mediaSection.addSetting(settingPurgeCompleted);
        }
        
        SettingSearchableUserDropdown mediaProfileSetting = 
            new SettingSearchableUserDropdown(ServerSetting.PROFILE_USER);
        
        mediaProfileSetting.setLocalizedLabel(
            LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PROFILE_USER"));
        
        // Added next to the searchable users so the "_self_" value can be shown and chosen even
        // though it names no real user.
        mediaProfileSetting.addExtraItem(new UserGroupName("_self_", 
            LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PROFILE_USER_SELF")));
            
        mediaProfileSetting.setValue(profileUser);
        // Non-support users see the current profile user but cannot change it.
        mediaProfileSetting.setReadOnly(!isSupport);
        mediaSection.addSetting(mediaProfileSetting);
        
        if (isSupport) {
            // Data Coercion
            DataCoercionRules rules = DicomToolbox.getDataCoercionRules(
                CoercionMapping.Media);

            SettingCoercion settingCoercion = new SettingCoercion(
                ServerSetting.MEDIA_COERCION, rules);
            
            settingCoercion.setLocalizedLabel(LocalizedMessage.getSimpleMessage(
                "MELVILOR_DICOMSRV_MEDIA_COERCION"));
            
            mediaSection.addSetting(settingCoercion);
        }
        
        return mediaSection;
    }

    /**
     * Handles each setting independently. A setting missing from the submitted section keeps its
     * stored value, so a form from a non-support user leaves the purge and coercion settings
     * untouched.
     */
    @Override
    public ServerSettingResult saveSettings(
            Session session, 
            SettingSection section) {
             
        IMProperties mcsPrp = MCSToolbox.getMcsSettings();
        boolean isMcsChanged = false;
               
        // Created before any comparison so each detected change can be appended to the same event.
        ModifyServerSettingsEvent event =
            ModifyServerSettingsEvent.createMediaSettingEvent(
                "DicomSrvToolbox",
                session.getUser().getUserId(),
                session.getSessionId());

        //
        // Media Settings
        //
        SettingMeasurement<?> settingPurgeDownloaded = null;
        
        // If the setting is absent or is not a measurement, the variable stays null and the
        // comparison below is skipped.
        if (section.getSetting(ServerSetting.MEDIA_PURGE_DOWNLOADED)
            instanceof SettingMeasurement) {
            settingPurgeDownloaded = (SettingMeasurement<?>)section
                .getSetting(ServerSetting.MEDIA_PURGE_DOWNLOADED);
        }
        
        if (settingPurgeDownloaded != null) {

            // The comparison works on config strings, so the submitted measurement is rendered
            // with toConfigString before comparing.
            String oldPurgeDownloaded = 
                mcsPrp.getProperty(
                    "PurgeDownloaded", 
                    "30minutes");
            
            String newPurgeDownloaded = 
                settingPurgeDownloaded.getMeasurement().toConfigString();
                
            // When a change is reported, only the in-memory properties are updated here; the file
            // is written once after all checks.
            if (LogToolbox.checkAndAppendChanged(
                    event, 
                    ChangedValueKey.SERVER_MEDIA_PURGE_DOWNLOADED,
                    oldPurgeDownloaded,
                    newPurgeDownloaded)) {
                isMcsChanged = true;
                
                mcsPrp.setProperty(
                    "PurgeDownloaded", 
                    newPurgeDownloaded);
                
            }
        }
        
        SettingMeasurement<?> settingPurgeCompleted = null;
        
        if (section.getSetting(ServerSetting.MEDIA_PURGE_COMPLETED)
            instanceof SettingMeasurement) {
            settingPurgeCompleted = (SettingMeasurement<?>)section
                .getSetting(ServerSetting.MEDIA_PURGE_COMPLETED);
        }
        
        if (settingPurgeCompleted != null) {

            // The "2days" default keeps an absent property comparable with the value the form
            // displayed.
            String oldPurgeCompleted = 
                mcsPrp.getProperty(
                    "PurgeCompleted", 
                    "2days");
            
            String newPurgeCompleted = 
                settingPurgeCompleted.getMeasurement().toConfigString();
                
            if (LogToolbox.checkAndAppendChanged(
                    event, 
                    ChangedValueKey.SERVER_MEDIA_PURGE_COMPLETED,
                    oldPurgeCompleted,
                    newPurgeCompleted)) {
                isMcsChanged = true;
                
                mcsPrp.setProperty(
                    "PurgeCompleted", 
                    newPurgeCompleted);
            }
        }
        
        // If the coercion has changed, save it in the default coercion
        // mapping slot.
        boolean isCoercionChanged = false;
        SettingCoercion settingCoercion = null; 
        
        if (section.getSetting(ServerSetting.MEDIA_COERCION) 
            instanceof SettingCoercion) {
            settingCoercion = 
                (SettingCoercion)section.getSetting(
                    ServerSetting.MEDIA_COERCION);
            
            DataCoercionRules oldRules = DicomToolbox.getDataCoercionRules(
                CoercionMapping.Media);
            
            // A null rule set counts as no old rules, so any submitted rules are compared against
            // null.
            String oldCoercion = (oldRules == null 
                ? null
                : oldRules.getRules());
            
            String newCoercion = settingCoercion.getRules().getRules();
            
            // Only a fixed description is appended to the event, not the rule text itself.
            if (LogToolbox.isValueChanged(oldCoercion, newCoercion)) {

                event.appendChangedValueText("Media default coercion rule");
                isCoercionChanged = true;
            }
        }
        
        // Compare the profile user.
        String profileUser = 
            section.getSetting(ServerSetting.PROFILE_USER).getStringValue();
        
        String oldProfileUser = 
            mcsPrp.getProperty(
                "ProfileUser", 
                "_self_");
        
        // A changed profile user is logged under the study-operation key but stored in the same
        // MCS properties as the purge settings.
        if (LogToolbox.checkAndAppendChanged(
                event, 
                ChangedValueKey.SERVER_STUDYOPER_PROFILEUSER,
                oldProfileUser,
                profileUser)) {
            isMcsChanged = true;
            mcsPrp.setProperty(
                "ProfileUser",
                profileUser);
        }

        // If something has changed, let's save it.
        Helper.DEBUG("Is MCS changed: " + isMcsChanged + " :: " 
             + mcsPrp.toString());
        
        // All changed properties are written in one call; if nothing changed, the file is not
        // rewritten.
        if (isMcsChanged) {
            Helper.DEBUG("Saving to " 
                    + MCSToolbox.getMcsConfigFile());
            
            mcsPrp.recWrite(
                MCSToolbox.getMcsConfigFile());
        }
        
        if (isCoercionChanged) {
        
            // settingCoercion is non-null here because isCoercionChanged is set only in the branch
            // that assigns it. The rules are stored under the media mapping's id and display name.
            DicomToolbox.writeMappingGlobal(
                CoercionMapping.Media.getMapID(), 
                settingCoercion.getRules().getRules(),
                CoercionMapping.Media.getDisplay(), 
                false);
        }
        
        // Sent even when nothing changed; in that case the event carries no appended change text.
        LogToolbox.sendEvent(event);
        
        // The result carries no data set by this method.
        ServerSettingResult result = new ServerSettingResult();
        return result;
    }
    
    ////////////////////////////////////////////////////////////////////////////

    static Integer getIntProperty(Properties prp, String name, Integer def) {
        // Any failure returns def, including a missing property, since parsing null throws. For
        // example, "15" gives 15, while "abc" or an absent key gives def.
        try {
            return Integer.parseInt(prp.getProperty(name));
        } catch (Throwable t) {
            return def;
        }
    }
}
