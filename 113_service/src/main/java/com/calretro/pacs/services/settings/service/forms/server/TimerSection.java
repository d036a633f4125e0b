/*
 * Builds and saves the timeouts section of the server settings form, which holds a lock timeout in
 * minutes and a curl timeout in seconds. getSettingsForm reads the system record, fills in
 * defaults for missing keys, and makes both numbers read-only unless the session has the support
 * right. saveSettings rereads the stored values, takes the submitted ones, records any differences
 * in a modify event, writes the record and then sends the event.
 */
package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingNumber;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyServerSettingsEvent;
import com.calretro.pacs.services.settings.service.forms.Section;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.ServerSettingConst;

import mellevex.jsputil.DicomSrvToolbox;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

public class TimerSection extends Section {

	/**
	 * Key given to the SettingSection that getSettingsForm returns.
	 */
	public static ServerSettingsSection SECTION = ServerSettingsSection.TIMEOUTS;

	@Override
	public SettingSection getSettingsForm(Session session) {
		IMProperties prpSystem = DicomSrvToolbox.readSystemRec();

		SettingSection timerSection = new SettingSection(SECTION);
		timerSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_TIMER_SETTINGS")); //$NON-NLS-1$
		String lTimeout = prpSystem.getProperty("SYSTEM_LOCK_TIMEOUT"); //$NON-NLS-1$
		// A missing key falls back to the constant default so the field always carries a value; an
		// empty stored string is kept as it is.
		if (null == lTimeout) {
			lTimeout = String.valueOf(ServerSettingConst.SYSTEM_LOCK_TIMEOUT_DEFAULT);
		}
		String curlTimeout = prpSystem.getProperty("CURL_TIMEOUT"); //$NON-NLS-1$
		if (null == curlTimeout) {
			curlTimeout = String.valueOf(ServerSettingConst.CURL_TIMEOUT_DEFAULT);
		}

		// Only support users may edit these numbers; for everyone else both fields are shown
		// read-only.
		boolean isSupport = session.getRights().hasSupportRight();

		SettingNumber lockSetting = new SettingNumber(ServerSetting.SYSTEM_LOCK_TIMEOUT);
		lockSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LOCK_TIMEOUT")); //$NON-NLS-1$
		lockSetting.setMandatory(true);
		lockSetting.setMin(ServerSettingConst.SYSTEM_LOCK_TIMEOUT_MIN);
		lockSetting.setMax(ServerSettingConst.SYSTEM_LOCK_TIMEOUT_MAX);
		lockSetting.setValue(lTimeout);
		lockSetting.setReadOnly(!isSupport);
		lockSetting.setUnit(LocalizedMessage.getSimpleMessage("termMINUTES")); //$NON-NLS-1$

		SettingNumber curlSetting = new SettingNumber(ServerSetting.CURL_TIMEOUT);
		curlSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CURL_TIMEOUT")); //$NON-NLS-1$
		curlSetting.setMandatory(true);
		curlSetting.setMin(ServerSettingConst.CURL_TIMEOUT_MIN);
		curlSetting.setMax(ServerSettingConst.CURL_TIMEOUT_MAX);
		curlSetting.setValue(curlTimeout);
		curlSetting.setReadOnly(!isSupport);
		curlSetting.setUnit(LocalizedMessage.getSimpleMessage("termSECONDS")); //$NON-NLS-1$

		// Lock timeout is added before curl timeout.
		timerSection.addSetting(lockSetting);
		timerSection.addSetting(curlSetting);

		return timerSection;
	}

	@Override
	public ServerSettingResult saveSettings(Session session, SettingSection section) throws UserlandException {
		IMProperties prpSystem = DicomSrvToolbox.readSystemRec();
		// Raw stored values, null when a key is absent, kept as the old side of the change
		// comparison.
		String oldLockTimeout = prpSystem.getProperty("SYSTEM_LOCK_TIMEOUT"); //$NON-NLS-1$
		String oldCurlTimeout = prpSystem.getProperty("CURL_TIMEOUT"); //$NON-NLS-1$
		String strLockTimeout = section.getSetting(ServerSetting.SYSTEM_LOCK_TIMEOUT).getStringValue();
		String strCurlTimeout = section.getSetting(ServerSetting.CURL_TIMEOUT).getStringValue();
		// Without the support right the submitted values are replaced by the stored ones, or by
		// the defaults when a key is absent, so the record keeps its current timeouts even if the
		// form was sent with other values.
		if (!session.getRights().hasSupportRight()) {
			strLockTimeout = prpSystem.getProperty(
					"SYSTEM_LOCK_TIMEOUT", String.valueOf(ServerSettingConst.SYSTEM_LOCK_TIMEOUT_DEFAULT)); //$NON-NLS-1$
			strCurlTimeout = prpSystem.getProperty(
					"CURL_TIMEOUT", String.valueOf(ServerSettingConst.CURL_TIMEOUT_DEFAULT)); //$NON-NLS-1$
		}

		String execUserId = session.getUser().getUserId();
		// The event names DicomSrvToolbox as its source and carries the acting user and session.
		ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createTimeoutsEvent(
				DicomSrvToolbox.class.getSimpleName(), execUserId, session.getSessionId());
		LogToolbox.appendIfChangedValue(event, ChangedValueKey.SERVER_TIMEOUT_LOCKTIMEOUT, oldLockTimeout, strLockTimeout);
		LogToolbox.appendIfChangedValue(event, ChangedValueKey.SERVER_TIMEOUT_CURLTIMEOUT, oldCurlTimeout, strCurlTimeout);
		// Saving comes before sending, so the event is sent only if saveSystemRec returns without
		// throwing.
		DicomSrvToolbox.saveSystemRec(session, strLockTimeout, strCurlTimeout);
		LogToolbox.sendEvent(event);

		return new ServerSettingResult();
	}
}
