/*
 * Shows and saves the free-text institution data kept in the institution file under the CONF
 * directory. getSettingsForm puts the file's text into a single text area. saveSettings compares
 * that file with the submitted text. Only when they differ does it store the new text through
 * DicomSrvToolbox.saveInstitution and send a ModifyServerSettingsEvent with the old and new text.
 */
package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingTextArea;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyServerSettingsEvent;
import com.calretro.pacs.services.settings.service.forms.Section;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

public class InstitutionSection extends Section {

	public static ServerSettingsSection SECTION = ServerSettingsSection.INSTITUTION;
	@Override
	public SettingSection getSettingsForm(Session session) {
		SettingSection result = new SettingSection(SECTION);
		result.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_INSTITUTION_INFO"));

		// The file is read again on each call, so the form reflects the file as it is at that
		// moment.
		String institutionInfo = Helper.readTextFile(IMEnvBase.getEnv("CONF") + "/institution");
		if (null == institutionInfo) {
			institutionInfo = null;
		}
		SettingTextArea institutionSetting = new SettingTextArea(ServerSetting.INSTITUTION_DATA);
		institutionSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_INSTITUTION_DATA"));
		// The value may be null when readTextFile returns null, and the text area receives it as
		// is.
		institutionSetting.setValue(institutionInfo);
		result.addSetting(institutionSetting);

		return result;
	}



	@Override
	public ServerSettingResult saveSettings(Session session, SettingSection parInstitutionSection) {
		// load institution data from file
		String oldInst = Helper.readTextFile(IMEnvBase.getEnv("CONF") + "/institution");
		// new institution data from the form
		String newInst = parInstitutionSection.getSetting(ServerSetting.INSTITUTION_DATA).getStringValue();
		// When the text is unchanged, nothing is written and no event is sent, and the same empty
		// result is returned.
		if (LogToolbox.isValueChanged(oldInst, newInst)) {
			DicomSrvToolbox.saveInstitution(newInst);
			String executorUserId = session.getUser().getUserId();
			ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createInstitutionEvent("DicomSrvToolbox", executorUserId, session.getSessionId());
			event.appendChangedValue(ChangedValueKey.SERVER_INSTITUTION, oldInst, newInst);
			LogToolbox.sendEvent(event);
		}
		// empty result
		return new ServerSettingResult();
	}
}
