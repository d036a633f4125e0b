/*
 * Shows and saves the user actions configuration, kept as plain text in useractions.conf.
 * getSettingsForm loads the text, preferring the copy under the CONF directory and falling back to
 * the one under CASES_HOME/cfg, and pairs it with a link that opens a validation page.
 * saveSettings compares the submitted text with the content loaded the same way and, only on
 * change, writes the CONF copy, recalculates the actions and sends a change event.
 */
package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingTextArea;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingTextAreaWithValidation;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingUrlLink;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyServerSettingsEvent;
import com.calretro.pacs.services.settings.service.forms.Section;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.imsession.IMEnvBase;
import mellevex.types.enumeration.IMTypeACTN;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

public class UserActionsSection extends Section {
  public static ServerSettingsSection SECTION = ServerSettingsSection.USER;

  @Override
  public SettingSection getSettingsForm(Session session) {
    SettingSection userSection = new SettingSection(SECTION);
    userSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_USER_ACTIONS"));

    String content = loadUserActionContent();

    SettingTextArea actionsSetting = new SettingTextArea(ServerSetting.USER_ACTIONS);
    actionsSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_USER_ACTIONS_DETAILED"));
    actionsSetting.setValue(content);

    // The validate link opens in a new resizable 800 by 820 window; its label is empty, so the
    // button text is its only caption.
    SettingUrlLink validateSetting = new SettingUrlLink("VALIDATE_USER_ACTION");
    validateSetting.setHref ("/melvilor/validateUserActions.jsp?actions=");
    validateSetting.setNewWindow(true);
    validateSetting.setOtherSettings("menubar=no,location=no,resizable=yes,scrollbars=yes,status=yes,width=800,height=820");
    validateSetting.setLocalizedLabel("");
    validateSetting.setButtonLabel(LocalizedMessage.getSimpleMessage("BUTTON_VALIDATE"));

    // Wrapping the text area and link into one setting places them together; the USER_ACTIONS key
    // stays the one saveSettings reads.
    userSection.addSetting(new SettingTextAreaWithValidation(actionsSetting, validateSetting));

    return userSection;
  }

  @Override
  public ServerSettingResult saveSettings(Session session, SettingSection section) {
    // The old content uses the same fallback, so before any save it is the CASES_HOME/cfg text
    // that is compared.
    String oldContent = loadUserActionContent();
    String data = section.getSetting(ServerSetting.USER_ACTIONS).getStringValue();

    if (LogToolbox.isValueChanged(oldContent, data)) {
      // Writes always go to the CONF copy and never to the CASES_HOME/cfg file; calcActions runs
      // only after the new file is in place.
      Helper.writeTextFile(IMEnvBase.getEnv("CONF")+"/useractions.conf", data);
      IMTypeACTN.calcActions();

      ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createUserActionsEvent(
              "DicomSrvToolbox",
              session.getUser ().getUserId (),
              session.getSessionId ());
      // Unlike the acknowledge messages, the full old and new text is recorded in the event.
      event.appendChangedValue(ChangedValueKey.SERVER_USERACTIONS, oldContent, data);

      LogToolbox.sendEvent(event);
    }

    return new ServerSettingResult();
  }

  /**
   * Returns null when neither file can be read.
   */
  private static String loadUserActionContent() {
    String fileName = "useractions.conf";
    String content = Helper.readTextFile(IMEnvBase.getEnv("CONF")+"/"+fileName);

    // fall back to the file shipped in the installation's cfg directory
    if (content == null) {
      content = Helper.readTextFile(IMEnvBase.getEnv("CASES_HOME")+"/cfg/"+fileName);
    }

    return content;
  }
}
