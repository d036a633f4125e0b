/*
 * Supplies the callback-hook section of the server settings form. It builds a section with a
 * localized label and one default SettingType, and its save step only returns a new
 * ServerSettingResult.
 */
package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.services.settings.service.forms.Section;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.LocalizedMessage;

public class CallbackHookSection extends Section {
    public static final ServerSettingsSection SECTION = ServerSettingsSection.CALLBACKHOOK;
    
    @Override
    public SettingSection getSettingsForm(Session session){
        SettingSection section = new SettingSection(SECTION);
        section.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CALLBACKS"));
        // Adds one SettingType made with its no-argument constructor, which is the section's only
        // setting.
        section.addSetting(new SettingType());
        
        return section;
    }
    
    @Override
    public ServerSettingResult saveSettings(Session session, SettingSection settingSection) {
        return new ServerSettingResult();
    }
    
}
