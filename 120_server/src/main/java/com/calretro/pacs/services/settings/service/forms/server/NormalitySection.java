/*
 * Builds and saves the report settings form, which draws on two stores. The normality label,
 * default state and show flag are read and written through static IMTypeni accessors. The
 * delimiter clear flag and the begin and end markers live in server preferences loaded by
 * PreferenceManager. getSettingsForm marks each delimiter with its stored value, its default and
 * whether a stored value overrides that default. saveSettings applies normality changes at once
 * and always sends their event; it then writes the three delimiter preferences together, saving,
 * proliferating and sending a second event only when a delimiter changed.
 */
package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.modules.gwt.datastructure.settings.PreferenceValues;
import com.calretro.pacs.modules.gwt.descriptors.settings.SectionSubHeader;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingCheckBox;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingText;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.preferences.PreferenceManager;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyServerSettingsEvent;
import com.calretro.pacs.services.settings.service.forms.Section;
import com.calretro.pacs.services.settings.service.toolbox.SettingsToolbox;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.types.enumeration.IMTypeni;
import mellevex.util.LocalizedMessage;

/**
 * 
 * Normality section
 * 
 * 	DISPLAYED_LABEL_NORMALITY
 * 	DEFAULT_NORMALITY_STATE
 * 	SHOW_NORMALITY_STATUS
 *  REPORT_DELIMITER_CLEAR  (preferences)
 * 	REPORT_DELIMITER_BEGIN  (preferences)
 *  REPORT_DELIMITER_END  (preferences)
 * 
 *
 */
public class NormalitySection extends Section {
	/**
	 * Places this form in the REPORT server settings section.
	 */
	public static ServerSettingsSection SECTION = ServerSettingsSection.REPORT;
	
	/**
	 * Preferences are loaded and checked before the section is built, so a read failure throws a
	 * UserlandException and no partial form is returned.
	 */
	@Override
	public SettingSection getSettingsForm(Session ses) throws EPException {
		
		final PreferenceManager pm = PreferenceManager.loadServerPreferences();
		if (!pm.success()) {
			throw new UserlandException("Failed to read preferences");
		}
		
		final SettingSection reportSection = new SettingSection(SECTION);
		reportSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_REPORT_SETTINGS"));
		
		final SettingText normalitySetting = 
			new SettingText(ServerSetting.DISPLAYED_LABEL_NORMALITY);
		normalitySetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DISPLAYED_LABEL_NORMALITY"));
		// These three values come from IMTypeni, not from the preference manager, so unlike the
		// delimiters they carry no default or inherit markers.
		normalitySetting.setValue(IMTypeni.getNormalityLabel());
		
		final SettingCheckBox showStatusSetting = 
			new SettingCheckBox(ServerSetting.SHOW_NORMALITY_STATUS);
		showStatusSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SHOW_NORMALITY_STATUS"));
		showStatusSetting.setValue(IMTypeni.isNormalityShown());
		
		final SettingCheckBox isNormalDefaultSetting = 
			new SettingCheckBox(ServerSetting.DEFAULT_NORMALITY_STATE);
		isNormalDefaultSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DEFAULT_NORMALITY_STATE"));
		isNormalDefaultSetting.setValue(IMTypeni.isNormalByDefault());
		
		// Settings appear in the order added: label, show status, default state, then the
		// delimiter sub-header and its three settings.
		reportSection.addSetting(normalitySetting);
		reportSection.addSetting(showStatusSetting);
		reportSection.addSetting(isNormalDefaultSetting);
		
		// preferences: delimiters
		final SectionSubHeader ssh = new SectionSubHeader(
				LocalizedMessage.getSimpleMessage("REPORT_PANEL_DELIMITER_SUBHEADER"));
		ssh.setId(ssh.getId() + " REQUIRED");
		reportSection.addSetting(ssh);
			
		final PreferenceValues delimiterClearValues = pm.getValues(PreferenceEnum.DOCLEARMARKERS);
		final PreferenceValues delimiterBeginValues = pm.getValues(PreferenceEnum.MARKERBEGIN);
		final PreferenceValues delimiterEndValues = pm.getValues(PreferenceEnum.MARKEREND);
			
		final SettingCheckBox delimiterClearSetting = 
			new SettingCheckBox(ServerSetting.REPORT_DELIMITER_CLEAR);
		delimiterClearSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("REPORT_PANEL_MARKER_CLEANUP"));
		// Boolean.valueOf returns true only for "true", ignoring case, so a missing stored value
		// shows as unchecked; the overwrite flag below is what separates that case from a stored
		// false.
		delimiterClearSetting.setValue(Boolean.valueOf(delimiterClearValues.getValue()));
		// Each delimiter carries its stored value (null when none), the preference default, and an
		// overwrite flag that is true exactly when a stored value exists; a null MARKERBEGIN
		// value, for example, gives overwriteDefault false.
		delimiterClearSetting.setInheritDefault(true);
		delimiterClearSetting.setDefaultValue(delimiterClearValues.getDefaultValue());
		delimiterClearSetting.setOverwriteDefault(delimiterClearValues.getValue() == null ? false : true);
		
		final SettingText delimiterBeginSetting = 
			new SettingText(ServerSetting.REPORT_DELIMITER_BEGIN);
		delimiterBeginSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("REPORT_PANEL_MARKER_BEGIN"));
		delimiterBeginSetting.setValue(delimiterBeginValues.getValue());
		delimiterBeginSetting.setInheritDefault(true);
		delimiterBeginSetting.setDefaultValue(delimiterBeginValues.getDefaultValue());
		delimiterBeginSetting.setOverwriteDefault(delimiterBeginValues.getValue() == null ? false : true);
				
		final SettingText delimiterEndSetting = 
			new SettingText(ServerSetting.REPORT_DELIMITER_END);
		delimiterEndSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("REPORT_PANEL_MARKER_END"));
		delimiterEndSetting.setValue(delimiterEndValues.getValue());
		delimiterEndSetting.setInheritDefault(true);
		delimiterEndSetting.setDefaultValue(delimiterEndValues.getDefaultValue());
		delimiterEndSetting.setOverwriteDefault(delimiterEndValues.getValue() == null ? false : true);
				
		reportSection.addSetting(delimiterClearSetting);
		reportSection.addSetting(delimiterBeginSetting);
		reportSection.addSetting(delimiterEndSetting);

		return reportSection;
	}
	
	/**
	 * Saving runs in two phases: normality values are applied and their event sent, then the
	 * delimiter preferences are compared and saved. A failure in the second phase throws after the
	 * first has already taken effect.
	 */
	@Override
	public ServerSettingResult saveSettings(Session ses, SettingSection reportSection) throws UserlandException {
		// Loaded before any change, so a read failure aborts the save with nothing applied.
		final PreferenceManager pm = PreferenceManager.loadServerPreferences();
		if (!pm.success()) {
			throw new UserlandException("Failed to read preferences");
		}
		
		final String executorUserId = ses.getUser().getUserId();
		final ModifyServerSettingsEvent event = 
			ModifyServerSettingsEvent.createNormalityEvent(
					"DicomSrvToolbox", executorUserId, ses.getSessionId());
		
		// normality label
		final String oldNormalityLabel = IMTypeni.getNormalityLabel();
		final String newNormalityLabel = 
			reportSection.getSetting(ServerSetting.DISPLAYED_LABEL_NORMALITY).getStringValue();
		// Each normality value is written through its IMTypeni setter as soon as it differs and
		// logged with old and new text; unchanged values are neither written nor logged.
		if (LogToolbox.isValueChanged(oldNormalityLabel, newNormalityLabel)) {
			IMTypeni.setNormalityLabel(newNormalityLabel);
			event.appendChangedValue(ChangedValueKey.SERVER_NORMALITY_LABEL, oldNormalityLabel, newNormalityLabel);	
		}
		
		// normality default state
		final boolean oldNormalityState = IMTypeni.isNormalByDefault();
		// The cast requires the submitted section to hold a SettingCheckBox under this key, as
		// getSettingsForm builds it; any other type throws ClassCastException.
		final boolean newNormalityState = 
			((SettingCheckBox)reportSection.getSetting(
					ServerSetting.DEFAULT_NORMALITY_STATE)).getValue();
		if (oldNormalityState != newNormalityState) {
			IMTypeni.setNormalByDefault(newNormalityState);
			event.appendChangedValue(ChangedValueKey.SERVER_NORMALITY_STATELOG, 
					String.valueOf(oldNormalityState), String.valueOf(newNormalityState));
		}
			
		// normality show state
		final boolean oldNormalityShown = IMTypeni.isNormalityShown();
		final boolean newNormalityShown =
			((SettingCheckBox)reportSection.getSetting(
					ServerSetting.SHOW_NORMALITY_STATUS)).getValue();
		if (oldNormalityShown != newNormalityShown) {
			IMTypeni.setNormalityShown(newNormalityShown);
			event.appendChangedValue(ChangedValueKey.SERVER_NORMALITY_STATUS, 
					String.valueOf(oldNormalityShown), String.valueOf(newNormalityShown));
		}
		
		// Sent even when no normality value changed.
		LogToolbox.sendEvent(event);
			
		// report delimiters
		final String originalDelimiterClear =
			pm.getValues(PreferenceEnum.DOCLEARMARKERS).getValue();
		final String originalDelimiterBegin =
			pm.getValues(PreferenceEnum.MARKERBEGIN).getValue();
		final String originalDelimiterEnd =
			pm.getValues(PreferenceEnum.MARKEREND).getValue();
			
		// getPreferenceValue receives the setting and its literal value; for the clear flag that
		// value is String.valueOf of the checkbox boolean, giving "true" or "false".
		final String newDelimiterClear =
			SettingsToolbox.getPreferenceValue(
					reportSection.getSetting(ServerSetting.REPORT_DELIMITER_CLEAR), 
					String.valueOf(((SettingCheckBox)reportSection.
							getSetting(ServerSetting.REPORT_DELIMITER_CLEAR)).getValue()));
		final String newDelimiterBegin =
			SettingsToolbox.getPreferenceValue(
					reportSection.getSetting(ServerSetting.REPORT_DELIMITER_BEGIN), 
					((SettingText)reportSection.getSetting(
							ServerSetting.REPORT_DELIMITER_BEGIN)).getValue());
		final String newDelimiterEnd =
			SettingsToolbox.getPreferenceValue(
					reportSection.getSetting(ServerSetting.REPORT_DELIMITER_END), 
					((SettingText)reportSection.getSetting(
							ServerSetting.REPORT_DELIMITER_END)).getValue());
		
		final ModifyServerSettingsEvent delimiterEvent = 
			ModifyServerSettingsEvent.createReportDelimiterEvent(
					"DicomSrvToolbox", executorUserId, ses.getSessionId());
		LogToolbox.appendIfChangedValue(delimiterEvent, ChangedValueKey.SERVER_REPORT_DELIMITER_CLEAR, originalDelimiterClear, newDelimiterClear);
		LogToolbox.appendIfChangedValue(delimiterEvent, ChangedValueKey.SERVER_REPORT_DELIMITER_BEGIN, originalDelimiterBegin, newDelimiterBegin);
		LogToolbox.appendIfChangedValue(delimiterEvent, ChangedValueKey.SERVER_REPORT_DELIMITER_END, originalDelimiterEnd, newDelimiterEnd);

		// A change in any single delimiter rewrites all three preferences; with no change nothing
		// is written. The delimiter event is sent only after the save succeeds and proliferate
		// returns, so a failed save throws without sending it.
		if (delimiterEvent.getChangedValues().size() > 0) {
			pm.set(PreferenceEnum.DOCLEARMARKERS, newDelimiterClear);
			pm.set(PreferenceEnum.MARKERBEGIN, newDelimiterBegin);
			pm.set(PreferenceEnum.MARKEREND, newDelimiterEnd);
			
			pm.save();
			
			if (!pm.success()) {
				throw new UserlandException("Failed to save preferences");
			}
				
			pm.proliferate(ses);
			
			LogToolbox.sendEvent(delimiterEvent);
		}
			
		return new ServerSettingResult();
	}
}
