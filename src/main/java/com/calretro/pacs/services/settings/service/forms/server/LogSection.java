/*
 * Edits the collected-log row limit, which is stored as the collectlimit property of log.conf.
 * Both methods load the configuration through loadLoggingConfig, which combines log.conf from the
 * CONF directory with cfg/log.conf under CASES_HOME. saveSettings checks the submitted number and
 * writes the whole loaded property set back to CONF/log.conf. It then refreshes the cached row
 * limit in CollectedLogsResultImpl and sends a ModifyServerSettingsEvent only when the limit
 * changed.
 */
package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.app.broker.table.internals.imtables.CollectedLogsResultImpl;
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

import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.util.Properties;

public class LogSection extends Section {

	public static ServerSettingsSection SECTION = ServerSettingsSection.LOG;

	@Override
	public SettingSection getSettingsForm(Session session) {
		SettingSection logSection = new SettingSection(SECTION);
		logSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LOG_SETTINGS"));
		Properties logProps = loadLoggingConfig();

		// limit
		String limit = logProps.getProperty("collectlimit", String.valueOf(ServerSettingConst.LOG_LIMIT.m_default));
		SettingNumber limitSetting = new SettingNumber(ServerSetting.LOG_LIMIT);
		limitSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LOG_LIMIT"));
		ServerSettingConst.LOG_LIMIT.setConstsIn(limitSetting);
		limitSetting.setValue(limit);
		logSection.addSetting(limitSetting);
		return logSection;
	}

	@Override
	public ServerSettingResult saveSettings(Session session, SettingSection section) throws UserlandException {
		// read configuration
		IMProperties scanProps = loadLoggingConfig();
		// get old value for event
			String oldLimit = scanProps.getProperty("collectlimit");

		// get new limit value
		String limit = section.getSetting(ServerSetting.LOG_LIMIT).getStringValue();
		// check for errors
		DicomSrvToolbox.checkNumberSetting(session.getUser().getUserId(), session.getSessionId(), ServerSetting.LOG_LIMIT, limit, ServerSettingConst.LOG_LIMIT);
		// save new value
		scanProps.setProperty("collectlimit", limit);
		// recWrite saves every property in scanProps, including any read from the CASES_HOME file,
		// into the CONF copy only. An exception from checkNumberSetting ends the method before
		// this point, so nothing is written then.
		scanProps.recWrite(IMEnvBase.getEnv("CONF") + "/log.conf");
		// reset cached value in wrapper
		CollectedLogsResultImpl.refreshRowLimit();

		// The file is rewritten even when the limit is unchanged, and only the event depends on
		// the comparison. oldLimit is null when collectlimit was absent before.
		if (LogToolbox.isValueChanged(oldLimit,limit)) {
			ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createServerlogEvent("DicomSrvToolbox", session.getUser().getUserId(), session.getSessionId());
			event.appendChangedValue(ChangedValueKey.SERVER_LOGLIMIT, oldLimit, limit);
			LogToolbox.sendEvent(event);
		}

		return new ServerSettingResult();
	}

	/**
	 * A new DualPropsConfigReader is built on each call, so both paths are read again every time a
	 * method loads the configuration.
	 */
	private static IMProperties loadLoggingConfig() {
		DualPropsConfigReader logCfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/log.conf", IMEnvBase.getEnv("CASES_HOME") + "/cfg/log.conf");
		IMProperties logProps = logCfg.getProperties();
		return logProps;
	}
}
