/*
 * Common contract for one server-settings section, which builds the form shown to a session and
 * applies that form when it is submitted.
 */
package com.calretro.pacs.services.settings.service.forms;

import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.services.usermanager.client.Session;

public abstract class Section {

	/**
	 * Builds the form from the current stored values; the section's saveSettings later receives it
	 * back after editing.
	 */
	public abstract SettingSection getSettingsForm(Session session) throws EPException, OwnXMLParseException;
	public abstract ServerSettingResult saveSettings(Session session, SettingSection section) throws UserlandException;
}
