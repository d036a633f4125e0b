/*
 * Exposes three custom-field configuration files from the CONF directory as editable text areas.
 * Support users can edit them and also see a propagate checkbox, which is checked by default. On
 * save, all three texts are validated together before anything is written. Only the files whose
 * content differs from the file on disk are then saved and, if requested, propagated. A single log
 * event lists every file that changed.
 */
package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingCheckBox;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingTextArea;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.usermanager.UserFieldException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.settings.service.forms.Section;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.viewer.reader.SimpleConfigFile;
import com.calretro.rmisubstitute.call.proliferate.ProliferateFileResource;

import mellevex.imsession.IMEnvBase;
import mellevex.sqltables.SqlUserFieldsAndCopiedTables;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

public class CustomFieldsSection extends Section{
	
	public final static ServerSettingsSection SECTION = ServerSettingsSection.CUSTOMFIELDS;

    /**
     * These file names are resolved against the CONF environment directory by
     * loadCustomFieldContent and saveCustomFieldContent.
     */
    static final String CUSTOMFIELDS_DCFIELDS = "dcfields.conf";
    static final String CUSTOMFIELDS_DCTABLES =  "dctables.conf";
    static final String CUSTOMFIELDS_DCINDICES =  "dcfldndx.conf";
	
	public SettingSection getSettingsForm(Session session) {
		SettingSection customFieldsSection = new SettingSection(SECTION);
		customFieldsSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CUSTOM_FIELDS"));
		// This one right decides both whether the text areas are editable and whether the
		// propagate checkbox is added.
		boolean isSupport = session.getRights().hasRight(PacsRight.Support);
	
		SettingTextArea dcfieldsSetting = new SettingTextArea(ServerSetting.CUSTOM_FIELDS);
		dcfieldsSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CUSTOM_DCFIELDS"));
		String content = loadCustomFieldContent(CUSTOMFIELDS_DCFIELDS);
		dcfieldsSetting.setValue(content);
		dcfieldsSetting.setRows(20);
		dcfieldsSetting.setCols(180);
		dcfieldsSetting.setReadOnly(!isSupport);
		customFieldsSection.addSetting(dcfieldsSetting);
		
		SettingTextArea dctablesSetting = new SettingTextArea(ServerSetting.CUSTOM_TABLES);
		dctablesSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CUSTOM_DCTABLES"));
		content = loadCustomFieldContent(CUSTOMFIELDS_DCTABLES);
		dctablesSetting.setValue(content);
		dctablesSetting.setRows(20);
		dctablesSetting.setCols(180);
		dctablesSetting.setReadOnly(!isSupport);
		customFieldsSection.addSetting(dctablesSetting);
		
		SettingTextArea dcindicesSetting = new SettingTextArea(ServerSetting.CUSTOM_INDICES);
		dcindicesSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CUSTOM_DCINDICES"));
		content = loadCustomFieldContent(CUSTOMFIELDS_DCINDICES);
		dcindicesSetting.setValue(content);
		dcindicesSetting.setRows(20);
		dcindicesSetting.setCols(180);
		dcindicesSetting.setReadOnly(!isSupport);
		customFieldsSection.addSetting(dcindicesSetting);
				
		// Only support users get the checkbox; it starts checked, so saving propagates unless the
		// box is cleared.
		if (isSupport) {
			SettingCheckBox propagate = new SettingCheckBox(ServerSetting.CUSTOM_PROPAGATE);
			propagate.setLocalizedLabel(LocalizedMessage.getSimpleMessage("JSPUTIL_DICOMTOOLBOX_PROPAGATE"));
			propagate.setValue(true);
			customFieldsSection.addSetting(propagate);	
		}
		return customFieldsSection;
	}
	
	public ServerSettingResult saveSettings(Session session, SettingSection section) throws UserlandException {
		String field = section.getSetting(ServerSetting.CUSTOM_FIELDS).getStringValue();
		String table = section.getSetting(ServerSetting.CUSTOM_TABLES).getStringValue();
		String index = section.getSetting(ServerSetting.CUSTOM_INDICES).getStringValue();
		// The checkbox value arrives as a string, so only the exact text "true" turns propagation
		// on.
		boolean propagate = "true".equals(section.getSetting(ServerSetting.CUSTOM_PROPAGATE).getStringValue());
		try {
			// Validation runs on all three texts before any file is written, so a validation error
			// leaves every file unchanged.
			SqlUserFieldsAndCopiedTables.validateAndRun(false, field, table, index);
		} catch (Exception e) {
			// Any validation failure is rethrown as a UserFieldException with ERROR severity, and
			// its message is prefixed with "Validation problem: ".
			UserFieldException ue = new UserFieldException("Validation problem: "+e.getMessage());
			ue.setSeverity(UserlandException.Icon.ERROR);
			throw ue;
		}
		
		// The log text starts as "<userId> changed these custom field files", adds the propagation
		// note when requested, then ":", and then each changed file name followed by ", ".
		String logInfo = session.getUser().getUserId()+" changed these custom field files";
		if (propagate) {
			logInfo += " with propagation in the dotcom";
		}
		logInfo+=":";
		
		boolean changed = false;
		// Each file is compared with what is on disk right now, not with the value shown when the
		// form was built, and it is only written and propagated if LogToolbox reports a change.
		String oldContent = loadCustomFieldContent(CUSTOMFIELDS_DCFIELDS);
		if (LogToolbox.isValueChanged(oldContent, field)) {
			saveCustomFieldContent(CUSTOMFIELDS_DCFIELDS, field);
			changed = true;
			logInfo += CUSTOMFIELDS_DCFIELDS+", ";
			if (propagate) {
				Helper.DEBUG("Propagating "+CUSTOMFIELDS_DCFIELDS);
				// Propagation is started right after the file is written, once for each changed
				// file, through SimpleConfigFile using the same CONF name and NORMAL mode.
				SimpleConfigFile configFile = new SimpleConfigFile("CONF", CUSTOMFIELDS_DCFIELDS);
				configFile.proliferate(session, ProliferateFileResource.ProliferateMode.NORMAL);
			}
		}
		
		oldContent = loadCustomFieldContent(CUSTOMFIELDS_DCTABLES);
		if (LogToolbox.isValueChanged(oldContent, table)) {
			saveCustomFieldContent(CUSTOMFIELDS_DCTABLES, table);
			changed = true;
			logInfo += CUSTOMFIELDS_DCTABLES+", ";
			if (propagate) {
				Helper.DEBUG("Propagating "+CUSTOMFIELDS_DCTABLES);
				SimpleConfigFile configFile = new SimpleConfigFile("CONF", CUSTOMFIELDS_DCTABLES);
				configFile.proliferate(session, ProliferateFileResource.ProliferateMode.NORMAL);
			}
		}
		
		oldContent = loadCustomFieldContent(CUSTOMFIELDS_DCINDICES);
		if (LogToolbox.isValueChanged(oldContent, index)) {
			saveCustomFieldContent(CUSTOMFIELDS_DCINDICES, index);
			changed = true;
			logInfo += CUSTOMFIELDS_DCINDICES+", ";
			if (propagate) {
				Helper.DEBUG("Propagating "+CUSTOMFIELDS_DCINDICES);
				SimpleConfigFile configFile = new SimpleConfigFile("CONF", CUSTOMFIELDS_DCINDICES);
				configFile.proliferate(session, ProliferateFileResource.ProliferateMode.NORMAL);
			}
		}
		
		if (changed) {
			LogToFileEvent event = new LogToFileEvent("DicomSrvToolbox", EventType.MODIFY_CUSTOMFIELDS_SETTINGS, session.getUser().getUserId(), session.getSessionId());
			// Removes the trailing ", ". For example, "...files:dcfields.conf, " becomes
			// "...files:dcfields.conf". This is only reached when at least one file changed, so a
			// trailing separator is always there to cut.
			event.setInformation(logInfo.substring(0, logInfo.length() - 2));
			LogToolbox.sendEvent(event);
		}
		
		// The same result (no reload, plus the custom-changed warning) is returned even when no
		// file differed.
		ServerSettingResult result = new ServerSettingResult();
		result.setReload(false);
		result.setWarning(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CUSTOM_CHANGED"));
		return result;
	}
	
	
	private static String loadCustomFieldContent(String filename) {
		// The path is the CONF environment value, a "/" and the bare file name;
		// saveCustomFieldContent builds the same path, so loading and saving always address the
		// same file.
		String content = Helper.readTextFile(IMEnvBase.getEnv("CONF") + "/" + filename);
		return content;
	}
	
	private static void saveCustomFieldContent(String filename, String content) {
		Helper.writeTextFile(IMEnvBase.getEnv("CONF") + "/" + filename, content);
	}
	
}
