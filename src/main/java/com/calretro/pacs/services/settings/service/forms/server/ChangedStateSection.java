/*
 * Offers one server setting, a dropdown backed by IMTypeCHGD's changed-presentation value.
 * getSettingsForm lists every entry of IMTypeCHGD.CHANGEDPRESENTATIONS, selects the current value
 * and makes the dropdown read-only for sessions without the Support right. saveSettings rejects
 * sessions that fail hasSupportRight, then passes the submitted value to IMTypeCHGD. The form
 * check uses hasRight(PacsRight.Support), while the save check uses hasSupportRight().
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

public class ChangedStateSection extends Section
{
  public static final ServerSettingsSection SECTION = ServerSettingsSection.STATE;

  @Override
  public SettingSection getSettingsForm(Session session)
  {
    SettingSection changedStateSection = new SettingSection(SECTION);
    changedStateSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CHANGED_STATE_SETTINGS"));
    // only users with the support right may change the setting (see saveSettings)
    boolean isRestricted = !session.getRights().hasRight(PacsRight.Support);

    // The current value is read from IMTypeCHGD, not from the server config file.
    String currentMode = IMTypeCHGD.getChangedPresentation();

    SettingDropDown presentationSetting = new SettingDropDown(ServerSetting.DISPLAY_MODE);
    presentationSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DISPLAY_MODE"));
    for (int i = 0; i < IMTypeCHGD.CHANGEDPRESENTATIONS.length; i++)
    {
      String chprName = IMTypeCHGD.CHANGEDPRESENTATIONS[i];
      // The label key is built from the upper-cased item name, so each entry of
      // CHANGEDPRESENTATIONS needs a matching MELVILOR_DICOMSRV_DISPLAY_MODE_ message.
      presentationSetting.addItem(chprName, LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DISPLAY_MODE_"+chprName.toUpperCase()));
    }
    presentationSetting.setValue(currentMode);
    // Read-only only affects the form. saveSettings repeats the rights check on the server side.
    presentationSetting.setReadOnly(isRestricted);

    changedStateSection.addSetting(presentationSetting);

    return changedStateSection;
  }

  @Override
  public ServerSettingResult saveSettings(Session session, SettingSection section) throws UserlandException
  {
    // The check runs before anything changes, so a rejected request leaves the current value as it
    // is.
    if (!session.getRights().hasSupportRight())
    {
      throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_ERROR_RIGHTS_OPERATION"));
    }
    // The submitted value goes to IMTypeCHGD unchanged. The empty result carries no further data.
    IMTypeCHGD.setChangedPresentation(section.getSetting(ServerSetting.DISPLAY_MODE).getStringValue());

    return new ServerSettingResult();
  }
}
