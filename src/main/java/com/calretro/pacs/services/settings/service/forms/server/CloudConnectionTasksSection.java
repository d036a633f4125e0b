/*
 * Builds the cloud connection settings form and saves it by registering the router with the cloud.
 * getSettingsForm reads the stored cloud connection properties and turns each into a labelled,
 * mandatory form field. The fields are locked unless the user has the support right and no router
 * id is stored yet. saveSettings reads the same fields back by their ServerSetting keys, adds a
 * trailing slash to both URLs, and passes everything in a RouterSettings to
 * DicomSrvToolbox.registerRouterWithCloud. A registration failure is reported in the returned
 * result rather than thrown.
 */
package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.common.CloudConnectionUtils;
import com.calretro.pacs.modules.gwt.descriptors.settings.RouterSettings;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingText;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingTextArea;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyServerSettingsEvent;
import com.calretro.pacs.services.settings.service.forms.Section;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.jsputil.DicomSrvToolbox;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

public class CloudConnectionTasksSection extends Section {
    /**
     * Identifies the section this form belongs to. It is passed to the SettingSection built in
     * getSettingsForm.
     */
    public static ServerSettingsSection SECTION = ServerSettingsSection.CLOUDCONNECTION;

    /**
     * Used as the visible width of every text field, not as an input limit; the per-field
     * MAXLENGTH constants below set the limits.
     */
    private static final int TEXT_FIELD_MAXLENGTH = 100;

    private static final int ROUTER_NAME_MAXLENGTH = 100;

    private static final int CLIENTID_MAXLENGTH = 100;

    private static final int EMAIL_MAXLENGTH = 100;

    private static final int PROJECTID_MAXLENGTH = 40;

    private static final int CLOUDREGION_MAXLENGTH = 40;

    private static final int PRIVATEKEYID_MAXLENGTH = 40;

    /**
     * The two URL fields allow 1024 characters, far more than the 40 to 100 allowed for the
     * identifier fields.
     */
    private static final int MPPSURL_MAXLENGTH = 1024;

    private static final int QUERYSERVICEURL_MAXLENGTH = 1024;

    @Override
    public SettingSection getSettingsForm(Session session) {

        SettingSection result = new SettingSection(SECTION);
        result.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CLOUD_CONNECTION_TASKS"));
        // Without the support right every field below is read-only, so such users can only view
        // the configuration.
        boolean isSupport = session.getRights().hasSupportRight();
        boolean routerRegistered = false;
        // Load the cloud connection properties
        IMProperties cloudConnectionPrp = CloudConnectionUtils.loadCloudConnectionProperties();
        // Read with getProperty instead of getPropertyOrDefault because null is what marks a
        // router as not yet registered. A default of "" would make every router look registered.
        String routerId = cloudConnectionPrp.getProperty("RouterId");
        String routerName = getPropertyOrDefault(cloudConnectionPrp, "RouterName");
        String clientId = getPropertyOrDefault(cloudConnectionPrp, "ClientID");
        String clientEmail = getPropertyOrDefault(cloudConnectionPrp, "ClientEmail");
        String projectId = getPropertyOrDefault(cloudConnectionPrp, "ProjectID");
        String cloudRegion = getPropertyOrDefault(cloudConnectionPrp, "CloudRegion");
        String privateKey = getPropertyOrDefault(cloudConnectionPrp, "PrivateKey");
        String privateKeyId = getPropertyOrDefault(cloudConnectionPrp, "PrivateKeyID");
        String queryServiceUrl = getPropertyOrDefault(cloudConnectionPrp, "QueryServiceURL");
        String mppsURL = getPropertyOrDefault(cloudConnectionPrp, "MppsURL");
        // When a router id is stored, a read-only router id field is added first. routerRegistered
        // is also set, which locks all the other fields even for support users.
        if (routerId != null) {
            routerRegistered = true;
            SettingText routerNameSetting = new SettingText(
                    ServerSetting.ROUTER_ID);
            routerNameSetting
                    .setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_ROUTER_ID"));
            routerNameSetting.setReadOnly(true);
            routerNameSetting.setMaxLength(ROUTER_NAME_MAXLENGTH);
            routerNameSetting.setVisibleLength(TEXT_FIELD_MAXLENGTH);
            routerNameSetting.setValue(routerId);
            routerNameSetting.setMandatory(true);
            result.addSetting(routerNameSetting);
        }
        SettingText routerNameSetting = new SettingText(
                ServerSetting.ROUTER_NAME);
        routerNameSetting
                .setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_ROUTER_NAME"));
        // Same rule for every field below: a support user with no stored router id can edit; a
        // support user with a router id sees it read-only; a non-support user always sees it
        // read-only.
        routerNameSetting.setReadOnly(!isSupport || routerRegistered);
        routerNameSetting.setMaxLength(ROUTER_NAME_MAXLENGTH);
        routerNameSetting.setVisibleLength(TEXT_FIELD_MAXLENGTH);
        routerNameSetting.setValue(routerName);
        routerNameSetting.setMandatory(true);

        SettingText clientIdSetting = new SettingText(ServerSetting.CLIENT_ID);
        clientIdSetting
                .setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CLIENT_ID"));
        clientIdSetting.setReadOnly(!isSupport || routerRegistered);
        clientIdSetting.setMaxLength(CLIENTID_MAXLENGTH);
        clientIdSetting.setVisibleLength(TEXT_FIELD_MAXLENGTH);
        clientIdSetting.setValue(clientId);
        clientIdSetting.setMandatory(true);

        SettingText clientEmailSetting = new SettingText(
                ServerSetting.CLIENT_EMAIL);
        clientEmailSetting
                .setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CLIENT_EMAIL"));
        clientEmailSetting.setReadOnly(!isSupport || routerRegistered);
        clientEmailSetting.setMaxLength(EMAIL_MAXLENGTH);
        clientEmailSetting.setVisibleLength(TEXT_FIELD_MAXLENGTH);
        clientEmailSetting.setValue(clientEmail);
        clientEmailSetting.setMandatory(true);

        SettingText projectIdSetting = new SettingText(
                ServerSetting.PROJECT_ID);
        projectIdSetting
                .setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PROJECT_ID"));
        projectIdSetting.setReadOnly(!isSupport || routerRegistered);
        projectIdSetting.setMaxLength(PROJECTID_MAXLENGTH);
        projectIdSetting.setVisibleLength(TEXT_FIELD_MAXLENGTH);
        projectIdSetting.setValue(projectId);
        projectIdSetting.setMandatory(true);

        SettingText cloudRegionSetting = new SettingText(
                ServerSetting.CLOUD_REGION);
        cloudRegionSetting
                .setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CLOUD_REGION"));
        cloudRegionSetting.setReadOnly(!isSupport || routerRegistered);
        cloudRegionSetting.setMaxLength(CLOUDREGION_MAXLENGTH);
        cloudRegionSetting.setVisibleLength(TEXT_FIELD_MAXLENGTH);
        cloudRegionSetting.setValue(cloudRegion);
        cloudRegionSetting.setMandatory(true);

        // The private key is a six-row text area rather than a single-line field, and no maximum
        // length is set on it.
        SettingTextArea privateKeySetting = new SettingTextArea(
                ServerSetting.PRIVATE_KEY);
        privateKeySetting
                .setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PRIVATE_KEY"));
        privateKeySetting.setReadOnly(!isSupport || routerRegistered);
        privateKeySetting.setValue(privateKey);
        privateKeySetting.setMandatory(true);
        privateKeySetting.setRows(6);

        SettingText privateKeyIdSetting = new SettingText(
                ServerSetting.PRIVATE_KEY_ID);
        privateKeyIdSetting
                .setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PRIVATE_KEY_ID"));
        privateKeyIdSetting.setReadOnly(!isSupport || routerRegistered);
        privateKeyIdSetting.setMaxLength(PRIVATEKEYID_MAXLENGTH);
        privateKeyIdSetting.setVisibleLength(TEXT_FIELD_MAXLENGTH);
        privateKeyIdSetting.setValue(privateKeyId);
        privateKeyIdSetting.setMandatory(true);

        SettingText queryServiceUrlSetting = new SettingText(
                ServerSetting.QUERY_SERVICE_URL);
        queryServiceUrlSetting
                .setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_QUERY_SERVICE_URL"));
        queryServiceUrlSetting.setReadOnly(!isSupport || routerRegistered);
        queryServiceUrlSetting.setMaxLength(QUERYSERVICEURL_MAXLENGTH);
        queryServiceUrlSetting.setVisibleLength(TEXT_FIELD_MAXLENGTH);
        queryServiceUrlSetting.setValue(queryServiceUrl);
        queryServiceUrlSetting.setMandatory(true);

        SettingText mppsUrlSetting = new SettingText(
                ServerSetting.MPPS_TRACKING_URL);
        mppsUrlSetting
                .setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MPPS_TRACKING_URL"));
        mppsUrlSetting.setReadOnly(!isSupport || routerRegistered);
        mppsUrlSetting.setMaxLength(MPPSURL_MAXLENGTH);
        mppsUrlSetting.setVisibleLength(TEXT_FIELD_MAXLENGTH);
        mppsUrlSetting.setValue(mppsURL);
        mppsUrlSetting.setMandatory(true);


        // The fields are added here, after the optional router id field, in this order, once all
        // of them are configured.
        result.addSetting(routerNameSetting);
        result.addSetting(clientIdSetting);
        result.addSetting(clientEmailSetting);
        result.addSetting(projectIdSetting);
        result.addSetting(cloudRegionSetting);
        result.addSetting(privateKeySetting);
        result.addSetting(privateKeyIdSetting);
        result.addSetting(queryServiceUrlSetting);
        result.addSetting(mppsUrlSetting);

        return result;
    }

    @Override
    public ServerSettingResult saveSettings(Session session,
                                            SettingSection section) throws UserlandException {
        // This string is passed both to the event and to the rights check as the operation name.
        String methodName = "DicomSrvToolbox";
        String execUserId = session.getUser().getUserId();
        ModifyServerSettingsEvent event = ModifyServerSettingsEvent
                .createRegularTasksEvent(methodName, execUserId,
                        session.getSessionId());
        // Rights are checked before any submitted value is read. For a user without the support
        // right, the event is handed to LogToolbox.throwInsufficientRightsException.
        if (!session.getRights().hasSupportRight()) {
            LogToolbox.throwInsufficientRightsException(methodName,
                    session.getSessionId(), execUserId, event);
        }
        // -- get the user properties set by the dialog
        String routerName = section.getSetting(ServerSetting.ROUTER_NAME)
                .getStringValue();
        String clientId = section.getSetting(ServerSetting.CLIENT_ID)
                .getStringValue();
        String clientEmail = section.getSetting(ServerSetting.CLIENT_EMAIL)
                .getStringValue();
        String projectId = section.getSetting(ServerSetting.PROJECT_ID)
                .getStringValue();
        String cloudRegion = section.getSetting(ServerSetting.CLOUD_REGION)
                .getStringValue();
        String privateKey = section.getSetting(ServerSetting.PRIVATE_KEY)
                .getStringValue();
        String privateKeyId = section
                .getSetting(ServerSetting.PRIVATE_KEY_ID).getStringValue();
        String queryServiceUrl = section
                .getSetting(ServerSetting.QUERY_SERVICE_URL)
                .getStringValue();
        String mppsUrl = section.getSetting(ServerSetting.MPPS_TRACKING_URL)
                .getStringValue();
        // The router id field is not read back. Registration receives only the nine editable
        // values, whether or not they were shown read-only.
        RouterSettings routerSettings = new RouterSettings();
        routerSettings.setRouterName(routerName);
        routerSettings.setClientEmail(clientEmail);
        routerSettings.setClientId(clientId);
        routerSettings.setProjectId(projectId);
        routerSettings.setCloudRegion(cloudRegion);
        routerSettings.setPrivateKey(privateKey);
        routerSettings.setPrivateKeyId(privateKeyId);
        routerSettings.setQueryServiceUrl(validateUrl(queryServiceUrl));
        routerSettings.setMppsUrl(validateUrl(mppsUrl));


        // A fresh result is left untouched on success; only the failure branch sets reload and
        // error.
        ServerSettingResult serverSettingResult = new ServerSettingResult();

        try {
            // Any exception from registration is caught here, so the caller receives the failure
            // through the result instead of as an exception.
            DicomSrvToolbox.registerRouterWithCloud(routerSettings);
        } catch (Exception e) {
            Helper.ERRORLOG("Router registration failed :" + e.getMessage());
            // Reload is turned off and the exception message is returned as the error, so the
            // caller can show why registration failed.
            serverSettingResult.setReload(false);
            serverSettingResult.setError("Router registration failed : " + e.getMessage());
        }
        // The event is sent after the registration attempt, whether it succeeded or was caught as
        // a failure.
        LogToolbox.sendEvent(event);
        return serverSettingResult;
    }

    /**
     * Appends a slash only when one is missing, so calling it twice gives the same result. An
     * empty string becomes "/", and a null url fails with a NullPointerException at endsWith.
     */
    private String validateUrl(String url) {
        boolean endsWithSlash = url.endsWith("/");
        return endsWithSlash ? url : url + "/";
    }

    /**
     * Missing keys become "", so every form field except the router id is given a non-null value.
     */
    private String getPropertyOrDefault(IMProperties properties, String key) {
        String value = properties.getProperty(key);
        return value != null ? value : "";
    }
}
