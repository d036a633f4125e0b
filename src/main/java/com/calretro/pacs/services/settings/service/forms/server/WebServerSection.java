/*
 * Builds the web server section of the server settings form and saves what the user submits back
 * from it. getSettingsForm reads the server preferences, the acknowledge enable properties file
 * and the acknowledge message text files, then fills dropdowns, a scheme control, a link, upload
 * and remove buttons, checkboxes and text areas. saveSettings reads the same controls back by
 * their ServerSetting keys and casts each to the type getSettingsForm created for that key, so the
 * two methods must change together. It handles the acknowledge flags and messages first, writing
 * and proliferating only the files that changed and sending one event, and then handles the five
 * preferences, which it saves, proliferates and logs only when at least one differs from the
 * stored value.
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
 * Section implementation for the web server settings: one method produces the form and the other
 * applies the submitted form.
 */
public class WebServerSection extends Section {

	/**
	 * Section identifier passed to the SettingSection built here and exposed so callers can match
	 * this class to its section.
	 */
	public static final ServerSettingsSection SECTION = ServerSettingsSection.WEBSERVER;
	
	/**
	 * Reads current values freshly on each call and holds no state between calls, so two forms
	 * built one after the other reflect any save made in between.
	 */
	@Override
	public SettingSection getSettingsForm(Session session) throws EPException, OwnXMLParseException {
		SettingSection webserverSection = new SettingSection(SECTION);
		webserverSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_WEB_SERVER_SETTINGS"));

		// A failed load stops the form with a UserlandException instead of building controls from
		// incomplete values.
		PreferenceManager pm = PreferenceManager.loadServerPreferences();
		if (!pm.success()) {
			throw new UserlandException("Failed to read preferences");
		}
		
		// Each PreferenceValues carries both the server's own value, which is null when none is
		// set, and the default that applies in its place.
		PreferenceValues langValues = pm.getValues(PreferenceEnum.LANGUAGE);
		PreferenceValues startpageValues = pm.getValues(PreferenceEnum.DEFAULT_PAGE);
		PreferenceValues viewerVersionValues = pm.getValues(PreferenceEnum.VIEWER_VERSION);

		SettingUrlLink injectionTest = new SettingUrlLink(ServerSetting.INJECTIONTEST);
		injectionTest.setLocalizedLabel("<font color='red'><b>Dev: Injection Test</b></font>");
		injectionTest.setHref(SettingUrlLinkEnum.INJECTIONTEST.getId());
		
		SettingDropDown settingLanguage = new SettingDropDown(ServerSetting.DEF_LANGUAGE);		
		settingLanguage.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LANGUAGE_DEFAULT"));
		settingLanguage.setItems(DicomSrvToolbox.getLanguageSettingsFormData());
		settingLanguage.setValue(langValues.getValue());
		settingLanguage.setInheritDefault(true);
		settingLanguage.setDefaultValue(langValues.getDefaultValue());
		// Overwrite is on only when the server stores its own language; a null value means the
		// dropdown shows the inherited default.
		settingLanguage.setOverwriteDefault(langValues.getValue() != null);
		
		SettingScheme settingColor = SettingsToolbox.createServerSettingScheme(session, ServerSetting.DEF_COLOR,
				LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_COLOR_DEFAULT"));

		SettingDropDown settingDefaultPage = new SettingDropDown(ServerSetting.DEFAULT_PAGE);
		settingDefaultPage.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_STARTINGPAGE_DEFAULT"));
		// Each page id becomes a dropdown entry whose key is the id and whose label is the
		// localized name looked up through the page's resource id.
		String[] defaultPageArray = EPMenuContent.getDefaultPageIdArray(false, false, MCSToolbox.isLocalMCS());
		KeyValueList<String, String> defaultPageList = new KeyValueList<String, String>();
		for(String pageId : defaultPageArray) {
			String pageName = LocalizedMessage.getSimpleMessage(EPMenuContent.getResourceId(pageId));
			defaultPageList.add(pageId, pageName);
		}
		settingDefaultPage.setItems(defaultPageList);
		settingDefaultPage.setValue(startpageValues.getValue());
		settingDefaultPage.setInheritDefault(true);
		settingDefaultPage.setDefaultValue(startpageValues.getDefaultValue());
		// Same inherit and overwrite pattern as the language dropdown, driven by whether a
		// starting page is stored.
		settingDefaultPage.setOverwriteDefault(startpageValues.getValue() != null);
		
		// Entries are copied from the viewer version options: each option's value becomes the key
		// and its display text becomes the label.
		UserPreferences.Option[] options = UserPreferences.getSelectViewerVersion(false, false, true).getOptions(); 
		KeyValueList<String, String> viewers = new KeyValueList<String, String>();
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

		SettingUrlLink settingAdminPrefs = new SettingUrlLink(ServerSetting.ADMINPREFS);
		settingAdminPrefs.setLocalizedLabel(LocalizedMessage.getSimpleMessage("ADMINPREFS_PAGETITLE"));
		settingAdminPrefs.setHref(SettingUrlLinkEnum.ADMINPREFS.getId());
				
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
			
		// The same properties file holds both enable flags, so it is read once and queried for the
		// system and the webviewer property names.
		IMProperties ackPrp = new IMProperties();
		ackPrp.recRead(IMAcknowledgeException.ENABLE_FILE_NAME);
		SettingCheckBox enableAcknowledge = new SettingCheckBox(ServerSetting.ENABLE_ACKNOWLEDGE);
		enableAcknowledge.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_ENABLE_ACKNOWLEDGE"));
		// A missing property defaults to "no", and only the exact string "yes" checks the box; a
		// stored "Yes" or "true" shows as unchecked.
		enableAcknowledge.setValue("yes".equals(ackPrp.getProperty(AckType.SYSTEM.getPropName(), "no")));
		SettingTextArea ackMessage = new SettingTextArea(ServerSetting.ACKNOWLEDGE_MESSAGE);
		ackMessage.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_ACKNOWLEDGE_MESSAGE"));
		// The custom message file wins; only when reading it gives null does the text area show
		// the default message file instead.
		String content = Helper.readTextFile(AckType.SYSTEM.getCustomMessFile());
		if (content == null) {
			content = Helper.readTextFile(AckType.SYSTEM.getDefaultMessFile());
		}
		ackMessage.setValue(content);
		ackMessage.setRows(20);
		ackMessage.setCols(180);
		
		// Mirrors the system acknowledge pair above, using the WEBVIEWER property name and message
		// files.
		SettingCheckBox enableWVAcknowledge = new SettingCheckBox(ServerSetting.ENABLE_WEBVIEWER_ACKNOWLEDGE);
		enableWVAcknowledge.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_ENABLE_WEBVIEWER_ACKNOWLEDGE"));
		enableWVAcknowledge.setValue("yes".equals(ackPrp.getProperty(AckType.WEBVIEWER.getPropName(), "no")));
		SettingTextArea ackMessageWV = new SettingTextArea(ServerSetting.ACKNOWLEDGE_WEBVIEWER_MESSAGE);
		ackMessageWV.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_WEBVIEWER_ACKNOWLEDGE_MESSAGE"));
		content = Helper.readTextFile(AckType.WEBVIEWER.getCustomMessFile());
		if (content == null) {
			content = Helper.readTextFile(AckType.WEBVIEWER.getDefaultMessFile());
		}
		ackMessageWV.setValue(content);
		ackMessageWV.setRows(20);
		ackMessageWV.setCols(180);

		// All thirteen controls are added to the section here; saveSettings later reads six of
		// them back by key.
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
	 * Order matters: the acknowledge files are written before the preferences are loaded, so a
	 * later preference failure leaves the acknowledge changes already saved and proliferated.
	 */
	@Override
	public ServerSettingResult saveSettings(Session session, SettingSection section) throws UserlandException {
		SettingCheckBox ack = (SettingCheckBox)section.getSetting(ServerSetting.ENABLE_ACKNOWLEDGE);
		SettingCheckBox wvack = (SettingCheckBox)section.getSetting(ServerSetting.ENABLE_WEBVIEWER_ACKNOWLEDGE);
		boolean ackSystemChanged = false;
		boolean ackWebviewerChanged = false;
		IMProperties ackPrp = new IMProperties();
		ackPrp.recRead(IMAcknowledgeException.ENABLE_FILE_NAME);
		// Using the same "no" default as the form means a missing property with an unchecked box
		// counts as unchanged and nothing is written.
		String oldSystem = ackPrp.getProperty(AckType.SYSTEM.getPropName(), "no");
		String newSystem = ack.getValue() ? "yes" : "no";
		if (!newSystem.equals(oldSystem)) {
			ackPrp.setProperty(AckType.SYSTEM.getPropName(), newSystem);
			ackSystemChanged = true;
		}
		String oldWebviewer = ackPrp.getProperty(AckType.WEBVIEWER.getPropName(), "no");
		String newWebviewer = wvack.getValue() ? "yes" : "no";
		if (!newWebviewer.equals(oldWebviewer)) {
			ackPrp.setProperty(AckType.WEBVIEWER.getPropName(), newWebviewer);
			ackWebviewerChanged = true;
		}
		// The properties file is written and proliferated once even when both flags changed, and
		// not at all when neither did.
		if (ackSystemChanged || ackWebviewerChanged) {
			ackPrp.recWrite(IMAcknowledgeException.ENABLE_FILE_NAME);
			DotcomToolbox.proliferateFile(IMAcknowledgeException.ENABLE_FILE_NAME);
		}
		
		SettingTextArea mess = (SettingTextArea)section.getSetting(ServerSetting.ACKNOWLEDGE_MESSAGE);
		SettingTextArea wvmess = (SettingTextArea)section.getSetting(ServerSetting.ACKNOWLEDGE_WEBVIEWER_MESSAGE);
		boolean messSystemChanged = false;
		boolean messWebviewerChanged = false;
		// The old text is resolved with the same custom-then-default fallback as the form.
		// Example: with no custom file and the default text submitted unedited, the strings match
		// and no custom file is created.
		String oldMessSystem = Helper.readTextFile(AckType.SYSTEM.getCustomMessFile());
		if (oldMessSystem == null) {
			oldMessSystem = Helper.readTextFile(AckType.SYSTEM.getDefaultMessFile());
		}
		String newMessSystem = mess.getValue();
		if (!newMessSystem.equals(oldMessSystem)) {
			// The custom file is written and proliferated; the default message file is never
			// modified here.
			Helper.writeTextFile(AckType.SYSTEM.getCustomMessFile(), newMessSystem);
			DotcomToolbox.proliferateFile(AckType.SYSTEM.getCustomMessFile());
			messSystemChanged = true;
		}
		// Same comparison for the webviewer message, kept independent so changing one message does
		// not rewrite the other file.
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


		// The executing user and session id are attached to both events built below.
		String executorUserId = session.getUser().getUserId();
		ModifyServerSettingsEvent ackEvent = ModifyServerSettingsEvent.createWebserverEvent("DicomSrvToolbox", executorUserId, session.getSessionId());
		// Only changed flags are appended, each with its old and new "yes"/"no" values.
		if (ackSystemChanged) {
			ackEvent.appendChangedValue(ChangedValueKey.SERVER_WEBSERVER_ACKNOWLEDGESYSTEM, oldSystem, newSystem);
		}
		if (ackWebviewerChanged) {
			ackEvent.appendChangedValue(ChangedValueKey.SERVER_WEBSERVER_ACKNOWLEDGEWEBVIEWER, oldWebviewer, newWebviewer);
		}
		if (messSystemChanged) {
			// Message changes are recorded with "..." on both sides, so the event says that the
			// text changed but does not include it.
			ackEvent.appendChangedValue(ChangedValueKey.SERVER_WEBSERVER_ACKNOWLEDGE_MESSAGE_SYSTEM, "...", "...");
		}
		if (messWebviewerChanged) {
			ackEvent.appendChangedValue(ChangedValueKey.SERVER_WEBSERVER_ACKNOWLEDGE_MESSGE_WEBVIEWER, "...", "...");
		}
		// This acknowledge event is sent whether or not any values were appended to it.
		LogToolbox.sendEvent(ackEvent);			

		// Preferences are loaded again here so the submitted values are compared with what is
		// stored at save time.
		PreferenceManager pm = PreferenceManager.loadServerPreferences();
		if (!pm.success()) {
			throw new UserlandException("Failed to read original preferences");
		}
		
		LocalizedMessage.getDefaultLocale();
		// These stored values, without defaults, are the old side of each comparison below.
		final String originalLang = pm.getValues(PreferenceEnum.LANGUAGE).getValue();
		final String originalTheme = pm.getValues(PreferenceEnum.THEME).getValue();
		final String originalIconScheme = pm.getValues(PreferenceEnum.ICON_SCHEME).getValue();
		final String originalStartingpage = pm.getValues(PreferenceEnum.DEFAULT_PAGE).getValue();
		final String originalViewerVersion = pm.getValues(PreferenceEnum.VIEWER_VERSION).getValue();
		
		final SettingDropDown settingLanguage = (SettingDropDown) section.getSetting(ServerSetting.DEF_LANGUAGE);
		// The submitted dropdown value goes through SettingsToolbox together with the control
		// itself, so the stored result can depend on the control's inherit settings.
		final String language = SettingsToolbox.getPreferenceValue(settingLanguage, settingLanguage.getStringValue());
	
		final SettingScheme settingColorScheme = (SettingScheme) section.getSetting(ServerSetting.DEF_COLOR);

		// Theme and icon color both come from the one scheme control and are stored as two
		// separate preferences.
		final String theme = SettingsToolbox.getPreferenceValue(settingColorScheme, settingColorScheme.getSelectedScheme().getValue());
		final String iconColor = SettingsToolbox.getPreferenceValue(settingColorScheme, settingColorScheme.getIconColor().getValue());
	
		final SettingDropDown settingStartingPage = (SettingDropDown) section.getSetting(ServerSetting.DEFAULT_PAGE);
		final String startingPage = SettingsToolbox.getPreferenceValue(settingStartingPage, settingStartingPage.getValue());
	
		final SettingDropDown settingViewerVersion = (SettingDropDown) section.getSetting(ServerSetting.VIEWER_VERSION);
		final String viewerVersion = SettingsToolbox.getPreferenceValue(settingViewerVersion, settingViewerVersion.getValue());	
	
		
		// A second event separate from the acknowledge event, so preference changes are logged
		// only when they are actually saved.
		ModifyServerSettingsEvent prefEvent = ModifyServerSettingsEvent.createWebserverEvent("DicomSrvToolbox", executorUserId, session.getSessionId());
		// Each call adds an entry only when the original and new values differ, so the size of the
		// changed list decides whether anything is saved.
		LogToolbox.appendIfChangedValue(prefEvent, ChangedValueKey.PREFERENCE_LANGUAGE, originalLang, language);
		LogToolbox.appendIfChangedValue(prefEvent, ChangedValueKey.SERVER_WEBSERVER_COLORDEFAULT, originalTheme, theme);
		LogToolbox.appendIfChangedValue(prefEvent, ChangedValueKey.PREFERENCE_ICONCOLOR, originalIconScheme, iconColor);
		LogToolbox.appendIfChangedValue(prefEvent, ChangedValueKey.PREFERENCE_STARTPAGE, originalStartingpage, startingPage);
		LogToolbox.appendIfChangedValue(prefEvent, ChangedValueKey.PREFERENCE_VIEWERVERSION, originalViewerVersion, viewerVersion);

		// only persist and proliferate preferences if at least one of them changed
		if (prefEvent.getChangedValues().size() > 0) {
			// All five preferences are set together, including the unchanged ones, which are
			// rewritten with their current values.
			pm.set(PreferenceEnum.LANGUAGE, language);
			pm.set(PreferenceEnum.THEME, theme);
			pm.set(PreferenceEnum.ICON_SCHEME, iconColor);
			pm.set(PreferenceEnum.DEFAULT_PAGE, startingPage);
			pm.set(PreferenceEnum.VIEWER_VERSION, viewerVersion);
			
			// The success flag is checked after save, and failure throws before proliferation or
			// logging, so other servers only receive preferences that were stored here.
			pm.save();
			if (!pm.success()) {
				throw new UserlandException("Failed to save preferences");
			}
			pm.proliferate(session);
			
			// Sent last, so the event is logged only for preferences that were saved and
			// proliferated.
			LogToolbox.sendEvent(prefEvent);
		}	
		
		// An empty result is returned whether or not anything changed; failures surface only as
		// exceptions.
		return new ServerSettingResult();
	}

}
