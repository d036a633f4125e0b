/*
 * Builds and saves the lock timeout, in minutes, and the curl timeout, in seconds, both kept in
 * the system record read through DicomSrvToolbox.readSystemRec. The form falls back to the
 * ServerSettingConst defaults when a key is missing and makes both entries read-only without the
 * support right. saveSettings compares stored and submitted values, appends each difference to a
 * ModifyServerSettingsEvent, writes both values through DicomSrvToolbox.saveSystemRec, and only
 * then sends the event.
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
     * Tags the SettingSection built here as the timeouts section.
     */
    public static ServerSettingsSection SECTION = ServerSettingsSection.TIMEOUTS;

    @Override
    public SettingSection getSettingsForm(Session session) {
        IMProperties prpSystem = DicomSrvToolbox.readSystemRec();
        SettingSection timerSection = new SettingSection(SECTION);
        timerSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_TIMER_SETTINGS"));

        String lTimeout = prpSystem.getProperty("SYSTEM_LOCK_TIMEOUT");
        // A missing key falls back to the constant's default, so the form always shows a number.
        if (null == lTimeout) {
            lTimeout = String.valueOf(ServerSettingConst.SYSTEM_LOCK_TIMEOUT.m_default);
        }
        String curlTimeout = prpSystem.getProperty("CURL_TIMEOUT");
        if (null == curlTimeout) {
            curlTimeout = String.valueOf(ServerSettingConst.CURL_TIMEOUT.m_default);
        }

        boolean isSupport = session.getRights().hasSupportRight();
        // lock timeout
        SettingNumber lockSetting = new SettingNumber(ServerSetting.SYSTEM_LOCK_TIMEOUT);
        lockSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LOCK_TIMEOUT"));
        // Constants are applied before setValue, and the same order is used for the curl entry
        // below.
        ServerSettingConst.SYSTEM_LOCK_TIMEOUT.setConstsIn(lockSetting);
        lockSetting.setValue(lTimeout);
        lockSetting.setReadOnly(!isSupport);
        lockSetting.setUnit(LocalizedMessage.getSimpleMessage("termMINUTES"));

        SettingNumber curlSetting = new SettingNumber(ServerSetting.CURL_TIMEOUT);
        curlSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CURL_TIMEOUT"));
        ServerSettingConst.CURL_TIMEOUT.setConstsIn(curlSetting);
        curlSetting.setValue(curlTimeout);
        curlSetting.setReadOnly(!isSupport);
        curlSetting.setUnit(LocalizedMessage.getSimpleMessage("termSECONDS"));

        timerSection.addSetting(lockSetting);
        timerSection.addSetting(curlSetting);
        return timerSection;
    }

    @Override
    public ServerSettingResult saveSettings(Session session, SettingSection section) throws UserlandException {
        IMProperties prpSystem = DicomSrvToolbox.readSystemRec();
        // Old values are taken raw and may be null, while the non-support fallback below
        // substitutes the default; a missing key then compares null against the default.
        String oldLockTimeout = prpSystem.getProperty("SYSTEM_LOCK_TIMEOUT");
        String oldCurlTimeout = prpSystem.getProperty("CURL_TIMEOUT");
        String strLockTimeout = section.getSetting(ServerSetting.SYSTEM_LOCK_TIMEOUT).getStringValue();
        String strCurlTimeout = section.getSetting(ServerSetting.CURL_TIMEOUT).getStringValue();
        // Without the support right only the curl timeout is reset to the stored value or its
        // default; the lock timeout is still taken from the submitted section.
        if (!session.getRights().hasSupportRight()) {
            strCurlTimeout = prpSystem.getProperty("CURL_TIMEOUT", String.valueOf(ServerSettingConst.CURL_TIMEOUT.m_default));
        }

        String execUserId = session.getUser().getUserId();
        ModifyServerSettingsEvent event = ModifyServerSettingsEvent
                .createTimeoutsEvent("DicomSrvToolbox", execUserId, session.getSessionId());
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.SERVER_TIMEOUT_LOCKTIMEOUT, oldLockTimeout, strLockTimeout);
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.SERVER_TIMEOUT_CURLTIMEOUT, oldCurlTimeout, strCurlTimeout);

        // Both values are written before the event is sent, so a failing save sends no event.
        DicomSrvToolbox.saveSystemRec(session, strLockTimeout, strCurlTimeout);
        LogToolbox.sendEvent(event);
        return new ServerSettingResult();
    }
}
