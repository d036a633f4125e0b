/*
 * Builds and saves the Radar messaging settings form. Four mandatory text fields (REST API URL,
 * username, account id, password) are prefilled from radar.cfg through a two-location reader. On
 * save, each form value that differs from the stored one is set on the loaded properties and
 * recorded in a server-log event. Only when at least one value changed are the properties written
 * to the custom radar.cfg, that file proliferated and the event sent.
 */
package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingText;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyServerSettingsEvent;
import com.calretro.pacs.services.settings.service.forms.Section;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.viewer.reader.SimpleConfigFile;
import com.calretro.rmisubstitute.call.proliferate.ProliferateFileResource;

import mellevex.imsession.IMEnvBase;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

/**
 * {@link SettingSection} for {@link ServerSettingsSection#RADAR}
 */
public class RadarMessagingSection extends Section {

    public static ServerSettingsSection SECTION = ServerSettingsSection.RADAR;

    /**
     * Static, so the CONF and CASES_HOME paths are resolved once at class initialization; all
     * current values are read through this reader, while saves go to CUSTOM_CONF.
     */
    private static final DualPropsConfigReader CONF_RADAR = new DualPropsConfigReader(IMEnvBase.getEnv("CONF")+"/radar.cfg",IMEnvBase.getEnv("CASES_HOME")+"/cfg/radar.cfg");
    /**
     * Target of every save and the file handed to proliferation afterwards.
     */
    private static final SimpleConfigFile CUSTOM_CONF = new SimpleConfigFile("CONF", "radar.cfg");

    @Override
    public SettingSection getSettingsForm(Session session) {
        SettingSection radarSection = new SettingSection(SECTION);
        radarSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_RADAR_MESSAGING_SETTING"));

        SettingText radarRestApiUrl = new SettingText(ServerSetting.RADAR_REST_API_URL);
        radarRestApiUrl.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_RADAR_REST_API_URL"));
        // May be null when radar.cfg lacks the key, because getRadarProperty passes null as the
        // default.
        String availableApiUrl = getRadarProperty("restApiUrl");
        radarRestApiUrl.setValue(availableApiUrl);
        radarRestApiUrl.setMandatory(true);
        radarSection.addSetting(radarRestApiUrl);

        SettingText username  = new SettingText(ServerSetting.USERNAME);
        username.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_RADAR_USERNAME"));
        String availableUsername = getRadarProperty("username");
        username.setValue(availableUsername);
        username.setMandatory(true);
        radarSection.addSetting(username);

        SettingText accountId  = new SettingText(ServerSetting.ACCOUNT_ID);
        accountId.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_RADAR_ACCOUNT_ID"));
        String availableAccountId = getRadarProperty("accountId");
        accountId.setValue(availableAccountId);
        accountId.setMandatory(true);
        radarSection.addSetting(accountId);

        SettingText password  = new SettingText(ServerSetting.PASSWORD);
        password.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_RADAR_PASSWORD"));
        String availablePassword = getRadarProperty("password");
        password.setMandatory(true);
        password.setValue(availablePassword);
        radarSection.addSetting(password);

        return radarSection;
    }

    @Override
    public ServerSettingResult saveSettings(Session session, SettingSection section) throws UserlandException {

        // This properties object is changed in place for each differing field and later passed
        // whole to setRadarProperies.
        IMProperties radarProperties = CONF_RADAR.getProperties();
        // Created before any comparison; each changed field appends to it, and its changed-value
        // list alone decides whether anything is written.
        ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createServerlogEvent("DicomSrvToolbox", session.getUser().getUserId(), session.getSessionId());

        // The old value is read again from the configuration, not from the form, so the comparison
        // is against what the reader currently returns.
        String  oldRestApiUrl= getRadarProperty("restApiUrl");
        String restApiUrl = section.getSetting(ServerSetting.RADAR_REST_API_URL).getStringValue();
        if (LogToolbox.isValueChanged(oldRestApiUrl, restApiUrl)) {
            radarProperties.setProperty("restApiUrl",restApiUrl);
            event.appendChangedValue(ChangedValueKey.RADAR_MESSAGING_REST_API_URl, oldRestApiUrl,restApiUrl);
        }

        String  oldAccountId= getRadarProperty("accountId");
        String accountId = section.getSetting(ServerSetting.ACCOUNT_ID).getStringValue();
        if (LogToolbox.isValueChanged(oldAccountId, accountId)) {
            radarProperties.setProperty("accountId",accountId);
            event.appendChangedValue(ChangedValueKey.RADAR_MESSAGING_ACCOUNT_ID, oldAccountId,accountId);
        }

        String  oldUsername = getRadarProperty("username");
        String  username = section.getSetting(ServerSetting.USERNAME).getStringValue();
        if (LogToolbox.isValueChanged(oldUsername, username)) {
            radarProperties.setProperty("username",username);
            event.appendChangedValue(ChangedValueKey.RADAR_MESSAGING_USERNAME, oldUsername,username);
        }

        String  oldPassword = getRadarProperty("password");
        String password = section.getSetting(ServerSetting.PASSWORD).getStringValue();
        // The real new password still goes into the properties; only the event entry is masked,
        // and both of its values are the same mask.
        if (LogToolbox.isValueChanged(oldPassword, password)) {
            radarProperties.setProperty("password",password);
            // the event is logged, so the password values are masked
            event.appendChangedValue(ChangedValueKey.RADAR_MESSAGING_PASSWORD, "******", "******");
        }

        // Resubmitting an unchanged form leaves radar.cfg untouched, skips proliferation and sends
        // no event.
        if (!event.getChangedValues().isEmpty()) {
            setRadarProperies(session, radarProperties);
            LogToolbox.sendEvent(event);

        }

        // Every call that does not throw returns an empty result, whether or not anything was
        // saved.
        return new ServerSettingResult();

    }

    /**
     * Used both to prefill the form and to detect changes on save; returns null for a missing key.
     */
    public static String getRadarProperty(String property) {
       return CONF_RADAR.getProperty(property, null);
    }

    /**
     * Writes first, then proliferates, so proliferation sees the contents just written.
     */
    public static void setRadarProperies(Session session, IMProperties properties) {
        properties.recWrite(CUSTOM_CONF.toPath().toString());
        proliferateRadarCfg(session);
    }

    /**
     * Always uses the NORMAL proliferation mode.
     */
    public static void proliferateRadarCfg(Session session) {
        CUSTOM_CONF.proliferate(session, ProliferateFileResource.ProliferateMode.NORMAL);
    }
}
