/*
 * Edits the list of LAN-accessible IP masks stored in localIPs.cfg under the CONF directory.
 * getSettingsForm shows the file in a text area whose label lists example mask formats. The area
 * is paired with a button that opens a validation page in a new window. saveSettings writes the
 * submitted text through DicomSrvToolbox.saveLocalIPsCfg on every call and then sends a
 * ModifyServerSettingsEvent.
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
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

public class LocalIpSection extends Section {

	public static ServerSettingsSection SECTION = ServerSettingsSection.LOCALIP;

	@Override
	public SettingSection getSettingsForm(Session session) {
		SettingSection localIPSection = new SettingSection(SECTION);
		localIPSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LOCAL_IP"));
		String localIPs = Helper.readTextFile(IMEnvBase.getEnv("CONF") + "/localIPs.cfg");

		// form must not have null
		if (null == localIPs) {
			// Replacing null with an empty string means a missing file shows as an empty list.
			localIPs = "";
		}

		// example address formats for the help label, based on the server IP if known
		String helpIP = "192.168.1.*&nbsp;or&nbsp;192.168.1.0/24<BR>\n";

		String sIP = IMEnvBase.getEnv("SERVERIP");
		int i = sIP.lastIndexOf(".");
		if( i != -1 ) {
			helpIP = sIP.substring(0, i) + ".*" + "&nbsp;or&nbsp;";
			helpIP = helpIP + sIP.substring(0, i) + ".0/24<BR>\n";
		}
		SettingTextArea ipSetting = new SettingTextArea(ServerSetting.LAN_ACCESSIBLE_IP);
		// The help text is appended to the localized label as HTML, so the label is expected to be
		// rendered as markup.
		ipSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LAN_ACCESSIBLE_IP") + "<BR><FONT size=-1><I>formats:<BR>" + helpIP + "</I></FONT>");
		ipSetting.setValue(localIPs);

		// The button's href ends in an empty masks parameter. The window options open it
		// resizable, with scrollbars, at 500 by 580.
		SettingUrlLink testButton = new SettingUrlLink("VALIDATE_LOCAL_IP");
		testButton.setButtonLabel(LocalizedMessage.getSimpleMessage("BUTTON_VALIDATE"));
		testButton.setNewWindow(true);
		testButton.setLocalizedLabel("");
		testButton.setHref("/cases/testLocal.jsp?masks=");
		testButton.setOtherSettings("resizable=yes,scrollbars=yes,width=500,height=580");

		localIPSection.addSetting(new SettingTextAreaWithValidation(ipSetting, testButton));
		return localIPSection;
	}

	@Override
	public ServerSettingResult saveSettings(Session session, SettingSection section) {
		// The old file text must be read before saveLocalIPsCfg overwrites it; otherwise the
		// change comparison would see two equal values.
		String oldLocalIP = Helper.readTextFile(IMEnvBase.getEnv("CONF") + "/localIPs.cfg");
		String localIP = section.getSetting(ServerSetting.LAN_ACCESSIBLE_IP).getStringValue();
		DicomSrvToolbox.saveLocalIPsCfg(localIP);
		ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createLocalIpEvent("DicomSrvToolbox", session.getUser().getUserId(), session.getSessionId());
		LogToolbox.appendIfChangedValue(event, ChangedValueKey.SERVER_LOCALIP,oldLocalIP,localIP);

		// sendEvent runs whether or not appendIfChangedValue found a difference.
		LogToolbox.sendEvent(event);
		return new ServerSettingResult();
	}
}
