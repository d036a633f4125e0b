/*
 * Edits the scan demographics study text as a single text area. The form shows the content of
 * CONF/scandemogstudy.conf, or the CASES_HOME/cfg copy when the first read returns null. Saving
 * writes the submitted text to the CONF file on every call and sends a change event only when the
 * text differs from what was loaded before the write.
 */
package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingTextArea;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyServerSettingsEvent;
import com.calretro.pacs.services.settings.service.forms.Section;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

public class ScanSection extends Section {

	public static ServerSettingsSection SECTION = ServerSettingsSection.SCAN;

	public SettingSection getSettingsForm(Session session) {
		// Scan Settings
		SettingSection scanSection = new SettingSection(SECTION);
		scanSection.setLocalizedLabel( LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SCAN_SETTINGS") );

		String contentStudy = loadScanStudyContent();

		SettingTextArea studySetting = new SettingTextArea(ServerSetting.SCAN_DEMOGRAPHICS_STUDY);
		studySetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS_STUDY"));
		studySetting.setValue(contentStudy);
		scanSection.addSetting(studySetting);

		return scanSection;
	}

	public ServerSettingResult saveSettings(Session session, SettingSection section) {
		// scan settings
		String oldContentStudy = loadScanStudyContent();
		String dataStudy = section.getSetting(ServerSetting.SCAN_DEMOGRAPHICS_STUDY).getStringValue();
		// The text is written to the CONF path even when the old content came from CASES_HOME.
		// After the write, later loads find the CONF copy first.
		Helper.writeTextFile( IMEnvBase.getEnv("CONF") + "/scandemogstudy.conf" , dataStudy );

		ModifyServerSettingsEvent demographicsEvent = ModifyServerSettingsEvent.createScanDemographicsEvent("DicomSrvToolbox", session.getUser().getUserId(), session.getSessionId());

		if (LogToolbox.isValueChanged(oldContentStudy, dataStudy)) {
				// The log entry is a fixed localized message, not the old and new text.
				demographicsEvent.appendChangedValueText(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SCAN_DEMOGRAPHICS_STUDY_LOG"));
		}

		// Only a changed text appends a value, so the event is sent only in that case.
		if((demographicsEvent.getChangedValues()!=null)&&(demographicsEvent.getChangedValues().size()>0))
			LogToolbox.sendEvent( demographicsEvent );

		return new ServerSettingResult();
	}

	private String loadScanStudyContent() {
		String fileNameStudy = "scandemogstudy.conf";
		String contentStudy = Helper.readTextFile( IMEnvBase.getEnv("CONF") + "/" + fileNameStudy );
		// A null result from the CONF path falls back to CASES_HOME/cfg. If that read also returns
		// null, null is what the form receives.
		if(contentStudy == null) 
			contentStudy = Helper.readTextFile( IMEnvBase.getEnv("CASES_HOME")+"/cfg/"+fileNameStudy );
		return contentStudy;
	}

}
