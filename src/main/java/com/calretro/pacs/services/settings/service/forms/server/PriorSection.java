/*
 * Builds and saves the server's prior-study settings form: the unage mode, the relevancy provider
 * with PACS fallback, automatic prior collection and the prior cache-state time in days.
 * getSettingsForm reads the current values from three config locations: self.rec under CONF, the
 * WSPRIORRETRIEVE config, and collect.cfg under PRIOR_VAR. It makes fields read-only unless the
 * session has the Support right. saveSettings writes submitted values back to the same locations
 * and sends a ModifyServerSettingsEvent when the unage mode changes and on each editable relevancy
 * save. Both paths rely on loadUnageMode to read the stored mode.
 */
package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingCheckBox;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingDropDown;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingNumber;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPriorRelevancy;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingText;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyServerSettingsEvent;
import com.calretro.pacs.services.settings.service.forms.Section;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.ServerSettingConst;
import com.calretro.pacs.util.ServerCfg;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.PriorToolbox;
import mellevex.jsputil.PriorToolbox.UnageMode;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.util.List;

public class PriorSection extends Section {

    /**
     * Key that ties the form built here to the PRIORS section of the server settings.
     */
    public static ServerSettingsSection SECTION = ServerSettingsSection.PRIORS;
    
    @Override
    public SettingSection getSettingsForm(Session session) {
        SettingSection priorsSection = new SettingSection(SECTION);
        priorsSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PRIORS_SETTINGS"));  
        // The Support right decides whether the unage mode is a drop-down or read-only text.
        // Together with available providers, it also decides whether the relevancy provider can be
        // edited.
        boolean isSupport = session.getRights().hasRight(PacsRight.Support);  
        UnageMode currentMode = loadUnageMode();              
        SettingType unageSetting;
        if(isSupport) {
            unageSetting = new SettingDropDown(ServerSetting.UNAGE_MODE);
            unageSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_UNAGE_LOCAL_PRIORS"));
            // One item per UnageMode constant, keyed by its config value, so the submitted string
            // can be turned back into a mode with fromConfig on save.
            for(UnageMode um : UnageMode.values()) {
                ((SettingDropDown)unageSetting).addItem(um.getConfigValue(), LocalizedMessage.getSimpleMessage(um.getMessageResource()));
            }            
            ((SettingDropDown)unageSetting).setValue(currentMode.getConfigValue());
        }
        else {
            // Users without Support see only the localized name of the current mode, not its
            // config value.
            unageSetting = new SettingText(ServerSetting.UNAGE_MODE, LocalizedMessage.getSimpleMessage(currentMode.getMessageResource()));
            unageSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_UNAGE_LOCAL_PRIORS"));
            ((SettingText)unageSetting).setReadOnly(true);
        }
        priorsSection.addSetting(unageSetting);
        
        // Falls back to "PACS" when the WSPRIORRETRIEVE config has no wsDevice key.
        String currentValue = 
           IMEnv.getConfigProperty(ServerCfg.WSPRIORRETRIEVE.pathString(), "wsDevice", "PACS");
        // Only the exact string "true" enables fallback; a missing key or any other text such as
        // "TRUE" counts as false.
        boolean fallBackEnabled = "true".equals(IMEnv.getConfigProperty(ServerCfg.WSPRIORRETRIEVE.pathString(), "allowPacsFallBack","false"));
        List<String> providers = PriorToolbox.getPriorProviders();
        // Editing needs both Support and at least one provider, and a null list counts as empty.
        // For example, a support user on a server with no providers still gets a read-only field.
        boolean editable = isSupport && providers != null && !providers.isEmpty();
        SettingPriorRelevancy relevancySetting = new SettingPriorRelevancy(ServerSetting.RELEVANCY_PROVIDER);
        relevancySetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PRIORS_RELEVANCY_RULES"));
        relevancySetting.setReadOnly(!editable);
        relevancySetting.setDefaultProvider("PACS");
        relevancySetting.setSelectedProvider(currentValue);
        relevancySetting.setFallbackEnabled(fallBackEnabled);                
        // The null check keeps a missing provider list from failing here; each provider uses the
        // same string as key and label.
        if (providers != null) {
            for(String provider : providers) {
                relevancySetting.addProvider(provider, provider);
            }
        }
        priorsSection.addSetting(relevancySetting);                 
        
        SettingCheckBox collectSetting = new SettingCheckBox(ServerSetting.COLLECT_PRIORS);
        collectSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_COLLECT_PRIORS"));  
        collectSetting.setDefaultValue("true");
        // collect.cfg sits under the PRIOR_VAR environment directory; autocollect defaults to
        // "true", so collection is shown on unless the file says otherwise.
        collectSetting.setValue("true".equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("PRIOR_VAR")+"/collect.cfg", "autocollect", "true")));
        priorsSection.addSetting(collectSetting);                
        
        SettingNumber cachestateSetting = new SettingNumber(ServerSetting.PRIOR_CACHESTATE);
        cachestateSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CACHESTATE_PRIORS"));  
        cachestateSetting.setUnit(LocalizedMessage.getSimpleMessage("termDAYS"));
        // Copies the PRIOR_CACHESTATE limits and constants into the number field before its
        // current value is set.
        ServerSettingConst.PRIOR_CACHESTATE.setConstsIn(cachestateSetting);
        // Uses the constant's default, turned into a string, when collect.cfg has no
        // PRIOR_CACHESTATE key.
        cachestateSetting.setValue(IMEnv.getConfigProperty(IMEnvBase.getEnv("PRIOR_VAR")+"/collect.cfg","PRIOR_CACHESTATE", ""+ServerSettingConst.PRIOR_CACHESTATE.m_default));    
        priorsSection.addSetting(cachestateSetting);                
        return priorsSection;
    }

    @Override
    public ServerSettingResult saveSettings(Session session, SettingSection section) {
        boolean isSupport = session.getRights().hasRight(PacsRight.Support);
        String newValue = section.getSetting(ServerSetting.UNAGE_MODE).getStringValue();
        // A non-support user's submitted value is ignored here, so only support users can change
        // the mode.
        if(isSupport && newValue != null) {
            UnageMode newMode = UnageMode.fromConfig(newValue);
            UnageMode oldMode = loadUnageMode();
            // Enum identity comparison; the file write and the event happen only when the mode
            // actually differs from the stored one.
            if(!(newMode == oldMode)) {
                String oldModeString = oldMode.getConfigValue();
                String newModeString = newMode.getConfigValue();
                // Stored under the UnageMode key in self.rec, the same key loadUnageMode reads
                // back.
                IMProperties.setValueInFile(IMEnvBase.getEnv("CONF")+"/self.rec", "UnageMode", newMode.getConfigValue(), false);
     
                String execUserId = session.getUser().getUserId();
                ModifyServerSettingsEvent unageEvent = ModifyServerSettingsEvent.createPriorEvent("DicomSrvToolbox", execUserId, session.getSessionId());
                unageEvent.appendChangedValue(ChangedValueKey.SERVER_PRIOR_UNAGE, oldModeString, newModeString);
                
                LogToolbox.sendEvent(unageEvent);

            }
        }
        
        SettingCheckBox collectCheckBox = (SettingCheckBox) section.getSetting(ServerSetting.COLLECT_PRIORS);
        // Saved for every user regardless of rights, as the string "true" or "false".
        IMProperties.setValueInFile(IMEnvBase.getEnv("PRIOR_VAR")+"/collect.cfg", "autocollect", collectCheckBox.getValue() ? "true" : "false", false);  
   
        SettingPriorRelevancy relevancySetting = (SettingPriorRelevancy) section.getSetting(ServerSetting.RELEVANCY_PROVIDER);
        List<String> providers = PriorToolbox.getPriorProviders();
        // Editability is recomputed here from rights and providers rather than read only from the
        // submitted read-only flag. If either says read-only, no relevancy value is written.
        boolean editable = isSupport && providers != null && !providers.isEmpty();
        if (relevancySetting.isReadOnly() || !editable) {
            Helper.INFOLOG("SettingPriorRelevancy :: readonly");
        } else {
            String configFileName = ServerCfg.WSPRIORRETRIEVE.pathString();
            IMProperties configPrp  = IMEnv.getConfigProperties(configFileName);

            String wsDevice = relevancySetting.getSelectedProvider();

            // A null selection counts as the PACS device.
            boolean isPACS = wsDevice == null || "PACS".equals(wsDevice);
            boolean fallbackEnabled = relevancySetting.isFallbackEnabled();

            String currentDevice = configPrp.getProperty("wsDevice", "PACS");
            boolean currentFallbackEnabled = "true".equals(configPrp.getProperty("allowPacsFallBack", "false"));
            
            ModifyServerSettingsEvent relevancyEvent = ModifyServerSettingsEvent.createPriorEvent("DicomSrvToolbox",session.getUser().getUserId(), session.getSessionId());
            // The provider is written and recorded in the event only when it differs from the
            // stored wsDevice.
            if (!currentDevice.equals(wsDevice)) {                
                configPrp.setProperty("wsDevice", wsDevice);
                
                relevancyEvent.appendChangedValue(ChangedValueKey.SERVER_PRIOR_RELEVANCY_PROVIDER, currentDevice,wsDevice);
            }
            // Fallback matters only for a non-PACS provider. For example, stored false and
            // submitted true with provider X writes "true" and logs the change false to true.
            if (!isPACS)  {
                if (fallbackEnabled != currentFallbackEnabled) {                                
                    configPrp.setProperty("allowPacsFallBack", Boolean.toString(fallbackEnabled));
                    relevancyEvent.appendChangedValue(ChangedValueKey.SERVER_PRIOR_RELEVANCY_FALLBACK, Boolean.toString(currentFallbackEnabled),
                                                                                                       Boolean.toString(fallbackEnabled));
                }    
            } else { // It is PACS device
                // With PACS selected, fallback is reset to false without adding an entry to the
                // event.
                configPrp.setProperty("allowPacsFallBack", Boolean.FALSE.toString());                        
            }
            // Writes the whole property set back to the same file, then sends the event even if
            // nothing was appended.
            configPrp.recWrite(configFileName);
            LogToolbox.sendEvent(relevancyEvent);        
        }
        SettingNumber priorCachestate = (SettingNumber) section.getSetting(ServerSetting.PRIOR_CACHESTATE);
        // Saved for every user, with the number joined onto an empty string to make the stored
        // text.
        IMProperties.setValueInFile(IMEnvBase.getEnv("PRIOR_VAR")+"/collect.cfg", "PRIOR_CACHESTATE", "" + priorCachestate.getValue(), false);
        return new ServerSettingResult();
    }
    /**
     * Reads the UnageMode key from self.rec with no default and maps it to a constant through
     * fromConfig; both getSettingsForm and saveSettings use it.
     */
    UnageMode loadUnageMode() {
        return UnageMode.fromConfig(IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF")+"/self.rec", "UnageMode"));
    }
}
