/*
 * Adds nothing to SettingType but its own serialization version number.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.ldap;

import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;

public class LdapConfigurationSetting extends SettingType{

	private static final long serialVersionUID = 1L;

}
