/*
 * Supplies the server-settings section for the changed-state display mode. The form has a single
 * dropdown: its options come from IMTypeCHGD.CHANGEDPRESENTATIONS, and its current value comes
 * from IMTypeCHGD.getChangedPresentation(). Saving writes the chosen value back through
 * IMTypeCHGD.setChangedPresentation.
 */
package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingDropDown;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.settings.service.forms.Section;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.types.enumeration.IMTypeCHGD;
import mellevex.util.LocalizedMessage;

public class ChangedStateSection extends Section{
	
	public final static ServerSettingsSection SECTION = ServerSettingsSection.STATE;
	
	public SettingSection getSettingsForm(Session session) {
		SettingSection changedStateSection = new SettingSection(SECTION);
		changedStateSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CHANGED_STATE_SETTINGS"));
		
		// Despite its name, isRestricted is true when the user does have the Support right, and
		// only then is the dropdown editable.
		boolean isRestricted = session.getRights().hasRight(PacsRight.Support);
		String currentMode = IMTypeCHGD.getChangedPresentation();
		
		SettingDropDown presentationSetting = new SettingDropDown(ServerSetting.DISPLAY_MODE);
		presentationSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DISPLAY_MODE"));
		for (int i = 0; i < IMTypeCHGD.CHANGEDPRESENTATIONS.length; i++) {
			String chprName = IMTypeCHGD.CHANGEDPRESENTATIONS[i];
			// The label key is built from the upper-cased option name, so an option "abc" looks up
			// MELVILOR_DICOMSRV_DISPLAY_MODE_ABC.
			presentationSetting.addItem(chprName, LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DISPLAY_MODE_"+chprName.toUpperCase()));
		}
		presentationSetting.setValue(currentMode);
		presentationSetting.setReadOnly(!isRestricted);
		changedStateSection.addSetting(presentationSetting);
		
		return changedStateSection;
	}
	
	public ServerSettingResult saveSettings(Session session, SettingSection section) throws UserlandException {
		// The save path checks the support right itself instead of relying on the form being
		// read-only.
		if (!session.getRights().hasSupportRight()) {
    		throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_ERROR_RIGHTS_OPERATION"));
    	}
		
		IMTypeCHGD.setChangedPresentation(section.getSetting(ServerSetting.DISPLAY_MODE).getStringValue());
		
		// An empty result is returned: the mode has already been applied.
		return new ServerSettingResult();
	}
	
}
