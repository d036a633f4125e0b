/*
 * Supplies the LDAP section of the server settings as one LdapConfigurationSetting under a
 * localized label. saveSettings writes nothing and sends no event, so this class persists none of
 * what that setting shows.
 */
package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.ldap.LdapConfigurationSetting;
import com.calretro.pacs.services.settings.service.forms.Section;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.LocalizedMessage;

public class LdapSection extends Section{

	public static final ServerSettingsSection SECTION = ServerSettingsSection.LDAP;
	@Override
	public SettingSection getSettingsForm(Session session) {
		SettingSection ldapSection = new SettingSection(SECTION);
		ldapSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LDAP"));
		// No values are set on the setting here, so any content it carries comes from
		// LdapConfigurationSetting itself.
		ldapSection.addSetting(new LdapConfigurationSetting());
		return ldapSection;

	}

	@Override
	public ServerSettingResult saveSettings(Session session, SettingSection section) {
		// Returns an empty result regardless of the submitted section.
		return new ServerSettingResult();
	}

}
