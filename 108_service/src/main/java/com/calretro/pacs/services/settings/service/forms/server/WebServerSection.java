/*
 * Builds and saves the web-server settings form: interface language, colour and icon scheme, start
 * page, viewer version, banner and logo upload/remove buttons, and the system and web-viewer
 * acknowledge switches with their message texts. getSettingsForm reads the server preferences, the
 * acknowledge enable properties file and the message files into setting descriptors. saveSettings
 * reads the same sources again, compares them with the submitted values and writes back only what
 * differs. Acknowledge switches and messages live in their own files and are written and
 * proliferated separately, while the other values go through PreferenceManager as one batch, each
 * group reported in its own ModifyServerSettingsEvent.
 */
package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.settings.PreferenceValues;
import com.calretro.pacs.modules.gwt.datastructure.settings.RemoveBannerParam;
import com.calretro.pacs.modules.gwt.datastructure.settings.RemoveLogoParam;
import com.calretro.pacs.modules.gwt.datastructure.settings.UploadBannerParam;
import com.calretro.pacs.modules.gwt.datastructure.settings.UploadLogoParam;
import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingButton;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingCheckBox;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingDropDown;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingScheme;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingTextArea;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingUrlLink;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingUrlLinkEnum;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.helper.AckType;
import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.preferences.PreferenceManager;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyServerSettingsEvent;
import com.calretro.pacs.services.settings.service.forms.Section;
import com.calretro.pacs.services.settings.service.toolbox.SettingsToolbox;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.exception.IMAcknowledgeException;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.jsputil.DotcomToolbox;
import mellevex.jsputil.MCSToolbox;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;
import mellevex.util.UserPreferences;

/**
 * Each setting in the form is keyed by a ServerSetting constant, and saveSettings looks settings
 * up by those keys rather than by position.
 */
public class WebServerSection extends Section {
  /**
   * Key of this section, given to the SettingSection created in getSettingsForm.
   */
  public static final ServerSettingsSection SECTION = ServerSettingsSection.WEBSERVER;

  @Override
  public  SettingSection getSettingsForm(Session session) throws EPException, OwnXMLParseException {
    SettingSection webserverSection = new SettingSection(SECTION);
    webserverSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_WEB_SERVER_SETTINGS"));

    // Preferences must load before any value is read; on failure a UserlandException aborts the
    // form rather than showing empty fields.
    PreferenceManager pm = PreferenceManager.loadServerPreferences();
    if (!pm.success()) {
      throw new UserlandException("Failed to read preferences");
    }

    // Each PreferenceValues carries the server's own value and a default; a null getValue means
    // the server has no override of its own.
    PreferenceValues langValues = pm.getValues(PreferenceEnum.LANGUAGE);
    PreferenceValues startpageValues = pm.getValues(PreferenceEnum.DEFAULT_PAGE);
    PreferenceValues viewerVersionValues = pm.getValues(PreferenceEnum.VIEWER_VERSION);

    SettingDropDown settingLanguage = new SettingDropDown(ServerSetting.DEF_LANGUAGE);
    settingLanguage.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LANGUAGE_DEFAULT"));
    settingLanguage.setItems(DicomSrvToolbox.getLanguageSettingsFormData());
    settingLanguage.setValue(langValues.getValue());
    // The dropdown inherits the default and is marked as overriding it only when a server value
    // exists, e.g. a null language value shows the default with overwrite off.
    settingLanguage.setInheritDefault(true);
    settingLanguage.setDefaultValue(langValues.getDefaultValue());
    settingLanguage.setOverwriteDefault(langValues.getValue() != null);

    // The colour setting covers both theme and icon colour; saveSettings reads both parts from
    // this one setting.
    SettingScheme settingColor = SettingsToolbox.createServerSettingScheme(
            session,
            ServerSetting.DEF_COLOR,
            LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_COLOR_DEFAULT"));

    SettingDropDown settingDefaultPage = new SettingDropDown(ServerSetting.DEFAULT_PAGE);
    settingDefaultPage.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_STARTINGPAGE_DEFAULT"));
    // Which page ids are offered depends on MCSToolbox.isLocalMCS(); each id is the stored key and
    // its localized resource text is the label.
    String[] defaultPageArray = EPMenuContent.getDefaultPageIdArray(false, false, MCSToolbox.isLocalMCS());

    KeyValueList<String, String> defaultPageList = new KeyValueList();
    for (String pageId : defaultPageArray) {
      String pageName = LocalizedMessage.getSimpleMessage(EPMenuContent.getResourceId(pageId));
      defaultPageList.add(pageId, pageName);
    }

    settingDefaultPage.setItems(defaultPageList);
    settingDefaultPage.setValue(startpageValues.getValue());
    settingDefaultPage.setInheritDefault(true);
    settingDefaultPage.setDefaultValue(startpageValues.getDefaultValue());
    settingDefaultPage.setOverwriteDefault(startpageValues.getValue() != null);

    // Each option's value becomes the stored key and its display text the visible label.
    UserPreferences.Option[] options = UserPreferences.getSelectViewerVersion(false, false, true).getOptions();
    KeyValueList<String, String> viewers = new KeyValueList();
    for (UserPreferences.Option option : options) {
      viewers.add(option.getValue(), option.getDisplay());
    }

    SettingDropDown viewerVersion = new SettingDropDown(ServerSetting.VIEWER_VERSION);
    viewerVersion.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_VIEWERVERSION_DEFAULT"));
    viewerVersion.setItems(viewers);
    viewerVersion.setValue(viewerVersionValues.getValue());
    viewerVersion.setInheritDefault(true);
    viewerVersion.setDefaultValue(viewerVersionValues.getDefaultValue());
    viewerVersion.setOverwriteDefault(viewerVersionValues.getValue() != null);

    // The link target is taken from the ADMINPREFS enum id; it holds no value and saveSettings
    // does not read it.
    SettingUrlLink settingAdminPrefs = new SettingUrlLink(ServerSetting.ADMINPREFS);
    settingAdminPrefs.setLocalizedLabel(LocalizedMessage.getSimpleMessage("ADMINPREFS_PAGETITLE"));
    settingAdminPrefs.setHref(SettingUrlLinkEnum.ADMINPREFS.getId());

    // The four banner and logo buttons carry only a parameter object and labels; saveSettings does
    // not read them.
    SettingButton uploadBannerSetting = new SettingButton(ServerSetting.UPLOAD_BANNER, new UploadBannerParam());
    uploadBannerSetting.setButtonLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_UPLOAD_BANNER_BUTTON"));
    uploadBannerSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_UPLOAD_BANNER"));

    SettingButton removeBannerSetting = new SettingButton(ServerSetting.REMOVE_BANNER, new RemoveBannerParam());
    removeBannerSetting.setButtonLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_REMOVE_BANNER_BUTTON"));
    removeBannerSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_REMOVE_BANNER"));

    SettingButton uploadLogoSetting = new SettingButton(ServerSetting.UPLOAD_LOGO, new UploadLogoParam());
    uploadLogoSetting.setButtonLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_UPLOAD_LOGO_BUTTON"));
    uploadLogoSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_UPLOAD_LOGO"));

    SettingButton removeLogoSetting = new SettingButton(ServerSetting.REMOVE_LOGO, new RemoveLogoParam());
    removeLogoSetting.setButtonLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_REMOVE_LOGO_BUTTON"));
    removeLogoSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_REMOVE_LOGO"));

    // Both acknowledge switches are read from the one enable file; a key that is missing reads as
    // "no".
    IMProperties ackPrp = new IMProperties();
    ackPrp.recRead(IMAcknowledgeException.ENABLE_FILE_NAME);

    SettingCheckBox enableAcknowledge = new SettingCheckBox(ServerSetting.ENABLE_ACKNOWLEDGE);
    enableAcknowledge.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_ENABLE_ACKNOWLEDGE"));
    // Only the exact string "yes" checks the box; any other stored text, such as "true", shows it
    // unchecked.
    enableAcknowledge.setValue("yes".equals(ackPrp.getProperty(AckType.SYSTEM.getPropName(), "no")));

    SettingTextArea ackMessage = new SettingTextArea(ServerSetting.ACKNOWLEDGE_MESSAGE);
    ackMessage.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_ACKNOWLEDGE_MESSAGE"));
    // The custom message file wins; the default file is read only when the custom read returns
    // null.
    String content = Helper.readTextFile(AckType.SYSTEM.getCustomMessFile());
    if (content == null) {
      content = Helper.readTextFile(AckType.SYSTEM.getDefaultMessFile());
    }
    ackMessage.setValue(content);
    // Display size of the message editor: 20 rows by 180 columns.
    ackMessage.setRows(20);
    ackMessage.setCols(180);

    // Same pattern as the system switch, using the web-viewer property name of the same file.
    SettingCheckBox enableWVAcknowledge = new SettingCheckBox(ServerSetting.ENABLE_WEBVIEWER_ACKNOWLEDGE);
    enableWVAcknowledge.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_ENABLE_WEBVIEWER_ACKNOWLEDGE"));
    enableWVAcknowledge.setValue("yes".equals(ackPrp.getProperty(AckType.WEBVIEWER.getPropName(), "no")));

    SettingTextArea ackMessageWV = new SettingTextArea(ServerSetting.ACKNOWLEDGE_WEBVIEWER_MESSAGE);
    ackMessageWV.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_WEBVIEWER_ACKNOWLEDGE_MESSAGE"));
    // Same custom-then-default lookup as the system message, for the web-viewer message files.
    content = Helper.readTextFile(AckType.WEBVIEWER.getCustomMessFile());
    if (content == null) {
      content = Helper.readTextFile(AckType.WEBVIEWER.getDefaultMessFile());
    }
    ackMessageWV.setValue(content);
    ackMessageWV.setRows(20);
    ackMessageWV.setCols(180);

    webserverSection.addSetting(settingLanguage);
    webserverSection.addSetting(settingColor);
    webserverSection.addSetting(settingDefaultPage);
    webserverSection.addSetting(viewerVersion);
    webserverSection.addSetting(settingAdminPrefs);
    webserverSection.addSetting(uploadBannerSetting);
    webserverSection.addSetting(removeBannerSetting);
    webserverSection.addSetting(uploadLogoSetting);
    webserverSection.addSetting(removeLogoSetting);
    webserverSection.addSetting(enableAcknowledge);
    webserverSection.addSetting(ackMessage);
    webserverSection.addSetting(enableWVAcknowledge);
    webserverSection.addSetting(ackMessageWV);

    return webserverSection;
  }

  /**
   * Saves in two phases: the acknowledge switches and messages first, each written only when it
   * differs from what is stored, then the preference values as one batch. A failure loading or
   * saving preferences throws after the acknowledge files may already have been written.
   */
  @Override
  public ServerSettingResult saveSettings(Session session, SettingSection section) throws UserlandException {
    // acknowledge messages
    SettingCheckBox ack = (SettingCheckBox)section.getSetting(ServerSetting.ENABLE_ACKNOWLEDGE);
    // Casts assume the submitted section holds these keys with these setting types, as built by
    // getSettingsForm.
    SettingCheckBox wvack = (SettingCheckBox)section.getSetting(ServerSetting.ENABLE_WEBVIEWER_ACKNOWLEDGE);

    boolean ackSystemChanged = false;
    boolean ackWebviewerChanged = false;
    IMProperties ackPrp = new IMProperties();
    ackPrp.recRead(IMAcknowledgeException.ENABLE_FILE_NAME);
    // The old value defaults to "no", so a missing key and an unchecked box count as equal: key
    // absent, box unchecked gives "no" against "no" and nothing is written.
    String oldSystem = ackPrp.getProperty(AckType.SYSTEM.getPropName(), "no");
    String newSystem = (ack.getValue()) ? "yes" : "no";
    if (!newSystem.equals(oldSystem)) {
      ackPrp.setProperty(AckType.SYSTEM.getPropName(), newSystem);
      ackSystemChanged = true;
    }

    String oldWebviewer = ackPrp.getProperty(AckType.WEBVIEWER.getPropName(), "no");
    String newWebviewer = (wvack.getValue()) ? "yes" : "no";
    if (!newWebviewer.equals(oldWebviewer)) {
      ackPrp.setProperty(AckType.WEBVIEWER.getPropName(), newWebviewer);
      ackWebviewerChanged = true;
    }

    // The enable file is written once for both switches and then passed to
    // DotcomToolbox.proliferateFile; with neither switch changed it is left untouched.
    if (ackSystemChanged || ackWebviewerChanged) {
      ackPrp.recWrite(IMAcknowledgeException.ENABLE_FILE_NAME);
      DotcomToolbox.proliferateFile(IMAcknowledgeException.ENABLE_FILE_NAME);
    }

    SettingTextArea mess = (SettingTextArea)section.getSetting(ServerSetting.ACKNOWLEDGE_MESSAGE);
    SettingTextArea wvmess = (SettingTextArea)section.getSetting(ServerSetting.ACKNOWLEDGE_WEBVIEWER_MESSAGE);

    boolean messSystemChanged = false;
    boolean messWebviewerChanged = false;
    // The old message is resolved the same way as in the form, so resubmitting unchanged default
    // text matches and no custom file is created, while any edit creates or replaces the custom
    // file.
    String oldMessSystem = Helper.readTextFile(AckType.SYSTEM.getCustomMessFile());
    if (oldMessSystem == null) {
      oldMessSystem = Helper.readTextFile(AckType.SYSTEM.getDefaultMessFile());
    }
    String newMessSystem = mess.getValue();
    if (!newMessSystem.equals(oldMessSystem)) {
      // Changes always go to the custom file; the default file is never written here.
      Helper.writeTextFile(AckType.SYSTEM.getCustomMessFile(), newMessSystem);
      DotcomToolbox.proliferateFile(AckType.SYSTEM.getCustomMessFile());
      messSystemChanged = true;
    }

    String oldMessWebviewer = Helper.readTextFile(AckType.WEBVIEWER.getCustomMessFile());
    if (oldMessWebviewer == null) {
      oldMessWebviewer = Helper.readTextFile(AckType.WEBVIEWER.getDefaultMessFile());
    }
    String newMessWebviewer = wvmess.getValue();
    if (!newMessWebviewer.equals(oldMessWebviewer)) {
      Helper.writeTextFile(AckType.WEBVIEWER.getCustomMessFile(), newMessWebviewer);
      DotcomToolbox.proliferateFile(AckType.WEBVIEWER.getCustomMessFile());
      messWebviewerChanged = true;
    }

    // The same user id and session id are used for both events this method builds.
    String executorUserId = session.getUser().getUserId();
    ModifyServerSettingsEvent ackEvent = ModifyServerSettingsEvent.createWebserverEvent(
            "DicomSrvToolbox",
            executorUserId,
            session.getSessionId());

    // Only changed switches are appended, with their old and new "yes"/"no" values.
    if (ackSystemChanged) {
      ackEvent.appendChangedValue(
              ChangedValueKey.SERVER_WEBSERVER_ACKNOWLEDGESYSTEM, oldSystem, newSystem);
    }
    if (ackWebviewerChanged) {
      ackEvent.appendChangedValue(
              ChangedValueKey.SERVER_WEBSERVER_ACKNOWLEDGEWEBVIEWER, oldWebviewer, newWebviewer);

    }

    // Message changes are recorded with "..." as old and new value, so the event notes the change
    // without carrying the message text.
    if (messSystemChanged) {
      ackEvent.appendChangedValue(
              ChangedValueKey.SERVER_WEBSERVER_ACKNOWLEDGE_MESSAGE_SYSTEM, "...", "...");
    }
    if (messWebviewerChanged) {
      ackEvent.appendChangedValue(
              ChangedValueKey.SERVER_WEBSERVER_ACKNOWLEDGE_MESSGE_WEBVIEWER, "...", "...");
    }

    // This event is sent on every save, even when none of the four items changed.
    LogToolbox.sendEvent(ackEvent);

    // Preferences are reloaded here to obtain the stored originals for comparison.
    PreferenceManager pm = PreferenceManager.loadServerPreferences();
    if (!pm.success()) {
      throw new UserlandException("Failed to read original preferences");
    }

    //get the default system locale
    LocalizedMessage.getDefaultLocale();

    // A null original means the server had no own value for that preference.
    String originalLang = pm.getValues(PreferenceEnum.LANGUAGE).getValue();
    String originalTheme = pm.getValues(PreferenceEnum.THEME).getValue();
    String originalIconScheme = pm.getValues(PreferenceEnum.ICON_SCHEME).getValue();
    String originalStartingpage = pm.getValues(PreferenceEnum.DEFAULT_PAGE).getValue();
    String originalViewerVersion = pm.getValues(PreferenceEnum.VIEWER_VERSION).getValue();

    SettingDropDown settingLanguage = (SettingDropDown) section.getSetting(ServerSetting.DEF_LANGUAGE);
    // Each submitted value passes through SettingsToolbox.getPreferenceValue together with its
    // setting before being compared with the original.
    String language = SettingsToolbox.getPreferenceValue(settingLanguage, settingLanguage.getStringValue());

    SettingScheme settingColorScheme = (SettingScheme) section.getSetting(ServerSetting.DEF_COLOR);
    // Theme and icon colour are both taken from the single scheme setting, via its selected scheme
    // and its icon colour.
    String theme = SettingsToolbox.getPreferenceValue(settingColorScheme, settingColorScheme.getSelectedScheme().getValue());
    String iconColor = SettingsToolbox.getPreferenceValue(settingColorScheme, settingColorScheme.getIconColor().getValue());

    SettingDropDown settingStartingPage = (SettingDropDown) section.getSetting(ServerSetting.DEFAULT_PAGE);
    String startingPage = SettingsToolbox.getPreferenceValue(settingStartingPage, settingStartingPage.getValue());

    SettingDropDown settingViewerVersion = (SettingDropDown) section.getSetting(ServerSetting.VIEWER_VERSION);
    String viewerVersion = SettingsToolbox.getPreferenceValue(settingViewerVersion, settingViewerVersion.getValue());

    ModifyServerSettingsEvent prefEvent = ModifyServerSettingsEvent.createWebserverEvent(
            "DicomSrvToolbox",
            executorUserId,
            session.getSessionId());

    // appendIfChangedValue adds an entry to prefEvent only for a changed pair, so the size of its
    // changed-values list decides whether anything is saved.
    LogToolbox.appendIfChangedValue(prefEvent, ChangedValueKey.PREFERENCE_LANGUAGE, originalLang, language);
    LogToolbox.appendIfChangedValue(prefEvent, ChangedValueKey.SERVER_WEBSERVER_COLORDEFAULT, originalTheme, theme);
    LogToolbox.appendIfChangedValue(prefEvent, ChangedValueKey.PREFERENCE_ICONCOLOR, originalIconScheme, iconColor);
    LogToolbox.appendIfChangedValue(prefEvent, ChangedValueKey.PREFERENCE_STARTPAGE, originalStartingpage, startingPage);
    LogToolbox.appendIfChangedValue(prefEvent, ChangedValueKey.PREFERENCE_VIEWERVERSION, originalViewerVersion, viewerVersion);

    // When any preference changed, all five are set from the submitted values, not only the
    // changed ones.
    if (prefEvent.getChangedValues().size()>0) {
      pm.set(PreferenceEnum.LANGUAGE, language);
      pm.set(PreferenceEnum.THEME, theme);
      pm.set(PreferenceEnum.ICON_SCHEME, iconColor);
      pm.set(PreferenceEnum.DEFAULT_PAGE, startingPage);
      pm.set(PreferenceEnum.VIEWER_VERSION, viewerVersion);

      // The success check comes before proliferate and the event, so a failed save neither spreads
      // the preferences nor logs the change.
      pm.save();
      if (!pm.success()) {
        throw new UserlandException("Failed to save preferences");
      }

      pm.proliferate(session);

      LogToolbox.sendEvent(prefEvent);
    }

    // An empty result is returned in every case that does not throw.
    return new ServerSettingResult();
  }
}
