/*
 * Builds and saves the log settings form, which holds a single "collectlimit" value. Both methods
 * load log.conf through loadLoggingConfig, which gives DualPropsConfigReader the copy under CONF
 * and the copy under CASES_HOME/cfg. saveSettings checks the submitted limit and writes the
 * property set to the CONF copy. It then refreshes the collected-logs row limit and sends a change
 * event only when the value differs.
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
    public SettingSection getSettingsForm(final Session session) {
        final SettingSection logSection = new SettingSection(SECTION);
        logSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LOG_SETTINGS"));
        
        final Properties logProps = loadLoggingConfig();
        
        // Kept as a string and handed to setValue unparsed. The default applies only when the key
        // is absent, not when the value is malformed.
        final String limit = logProps.getProperty("collectlimit", String.valueOf(ServerSettingConst.LOG_LIMIT_DEFAULT));
        
        // Built without an initial value; the limit string is set afterwards so the min and max
        // are already in place.
        final SettingNumber limitSetting = new SettingNumber(ServerSetting.LOG_LIMIT);
        limitSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LOG_LIMIT"));
        limitSetting.setMin(ServerSettingConst.LOG_LIMIT_MIN);
        limitSetting.setMax(ServerSettingConst.LOG_LIMIT_MAX);
        limitSetting.setMandatory(true);
        limitSetting.setValue(limit);
        logSection.addSetting(limitSetting);
        
        return logSection;
    }
    
    @Override
    public ServerSettingResult saveSettings(
            final Session session,
            final SettingSection section
            ) throws UserlandException {
        // Reloaded on each save to supply both the old value for the change event and the rest of
        // the properties to write back.
        final IMProperties scanProps = loadLoggingConfig();
        final String oldLimit = scanProps.getProperty("collectlimit");
        final String limit = section.getSetting(ServerSetting.LOG_LIMIT).getStringValue();

        // Checks the submitted limit against LOG_LIMIT_MIN..LOG_LIMIT_MAX with the same bounds as
        // the form, before anything is written.
        DicomSrvToolbox.checkNumberSetting(
                session.getUser().getUserId(), 
                session.getSessionId(), 
                ServerSetting.LOG_LIMIT, 
                limit, 
                ServerSettingConst.LOG_LIMIT_MIN, 
                ServerSettingConst.LOG_LIMIT_MAX, 
                true);
        // Only collectlimit is replaced. The full loaded property set is then written to the CONF
        // copy of log.conf.
        scanProps.setProperty("collectlimit", limit);
        scanProps.recWrite(IMEnvBase.getEnv("CONF") + "/log.conf");
        // Runs after the write, so any re-read of the configuration sees the new limit.
        CollectedLogsResultImpl.refreshRowLimit();
        
        // Unlike DiskLimitSection, the event is built only when the value changed. oldLimit may be
        // null when the loaded configuration has no collectlimit key.
        if (LogToolbox.isValueChanged(oldLimit, limit)) {
            final ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createServerlogEvent(
                    "DicomSrvToolbox",
                    session.getUser().getUserId(),
                    session.getSessionId());
            event.appendChangedValue(ChangedValueKey.SERVER_LOGLIMIT, oldLimit, limit);
            LogToolbox.sendEvent(event);
        }
        
        return new ServerSettingResult();
    }
    
    /**
     * Static and stateless. Each call reads both log.conf locations anew and returns the resulting
     * properties.
     */
    private static IMProperties loadLoggingConfig() {
        final DualPropsConfigReader logCfg = new DualPropsConfigReader(
                IMEnvBase.getEnv("CONF") + "/log.conf", 
                IMEnvBase.getEnv("CASES_HOME") + "/cfg/log.conf");
        final IMProperties logProps = logCfg.getProperties();
        return logProps;
    }
}
