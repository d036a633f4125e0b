/*
 * Builds and saves the server-settings section that registers this router with the cloud.
 * getSettingsForm reads the stored cloud-connection properties and shows the router id only once
 * one exists. Every other field is editable only for a support user while no router id is stored.
 * saveSettings requires the support right, trims each submitted value and makes both URLs end in a
 * slash. It then calls DicomSrvToolbox.registerRouterWithCloud. A registration failure is reported
 * in the returned result rather than thrown, and the settings event is sent either way.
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

public class CloudConnectionTasksSection extends Section
{
  /**
   * Identifies this section; both the form built here and the settings read back in saveSettings
   * belong to it.
   */
  public static ServerSettingsSection SECTION = ServerSettingsSection.CLOUDCONNECTION;

  /**
   * Input limits per field; most fields use TEXT_FIELD_MAXLENGTH only as their display width, even
   * where the input limit is 40 or 1024.
   */
  private static final int TEXT_FIELD_MAXLENGTH = 100;
  private static final int ROUTER_NAME_MAXLENGTH = 100;
  private static final int CLIENTID_MAXLENGTH = 100;
  private static final int EMAIL_MAXLENGTH = 100;
  private static final int PROJECTID_MAXLENGTH = 40;
  private static final int CLOUDREGION_MAXLENGTH = 40;
  private static final int PRIVATEKEYID_MAXLENGTH = 40;
  private static final int MPPSURL_MAXLENGTH = 1024;
  private static final int QUERYSERVICEURL_MAXLENGTH = 1024;

  @Override
  public SettingSection getSettingsForm(Session session)
  {
    SettingSection result = new SettingSection(SECTION);
    result.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CLOUD_CONNECTION_TASKS"));

    // These two flags decide the read-only state of every editable field below.
    boolean isSupport = session.getRights().hasSupportRight();
    boolean routerRegistered = false;

    IMProperties cloudConnectionPrp = CloudConnectionUtils.loadCloudConnectionProperties();
    // RouterId is read raw, not defaulted to "", because a null value means no router has been
    // registered yet.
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

    // Only a registered router gets this read-only id field, and it is added before all others so
    // it appears first.
    if (routerId != null)
    {
      routerRegistered = true;
      SettingText routerIdSetting = new SettingText(ServerSetting.ROUTER_ID);
      routerIdSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_ROUTER_ID"));
      routerIdSetting.setReadOnly(true);
      routerIdSetting.setMaxLength(ROUTER_NAME_MAXLENGTH);
      routerIdSetting.setVisibleLength(ROUTER_NAME_MAXLENGTH);
      routerIdSetting.setValue(routerId);
      routerIdSetting.setMandatory(true);
      result.addSetting(routerIdSetting);
    }

    SettingText routerNameSetting = new SettingText(ServerSetting.ROUTER_NAME);
    routerNameSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_ROUTER_NAME"));
    // Editable only when both conditions hold: a support user with no stored RouterId can edit,
    // but once a RouterId exists every user sees the field read-only.
    routerNameSetting.setReadOnly(!isSupport || routerRegistered);
    routerNameSetting.setMaxLength(ROUTER_NAME_MAXLENGTH);
    routerNameSetting.setVisibleLength(ROUTER_NAME_MAXLENGTH);
    routerNameSetting.setValue(routerName);
    routerNameSetting.setMandatory(true);

    SettingText clientIdSetting = new SettingText(ServerSetting.CLIENT_ID);
    clientIdSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CLIENT_ID"));
    clientIdSetting.setReadOnly(!isSupport || routerRegistered);
    clientIdSetting.setMaxLength(CLIENTID_MAXLENGTH);
    clientIdSetting.setVisibleLength(CLIENTID_MAXLENGTH);
    clientIdSetting.setValue(clientId);
    clientIdSetting.setMandatory(true);

    SettingText clientEmailSetting = new SettingText(ServerSetting.CLIENT_EMAIL);
    clientEmailSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CLIENT_EMAIL"));
    clientEmailSetting.setReadOnly(!isSupport || routerRegistered);
    clientEmailSetting.setMaxLength(EMAIL_MAXLENGTH);
    clientEmailSetting.setVisibleLength(EMAIL_MAXLENGTH);
    clientEmailSetting.setValue(clientEmail);
    clientEmailSetting.setMandatory(true);

    SettingText projectIdSetting = new SettingText(ServerSetting.PROJECT_ID);
    projectIdSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PROJECT_ID"));
    projectIdSetting.setReadOnly(!isSupport || routerRegistered);
    projectIdSetting.setMaxLength(PROJECTID_MAXLENGTH);
    // The project id accepts at most 40 characters but is displayed 100 wide, and the next fields
    // follow the same split.
    projectIdSetting.setVisibleLength(TEXT_FIELD_MAXLENGTH);
    projectIdSetting.setValue(projectId);
    projectIdSetting.setMandatory(true);

    SettingText cloudRegionSetting = new SettingText(ServerSetting.CLOUD_REGION);
    cloudRegionSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CLOUD_REGION"));
    cloudRegionSetting.setReadOnly(!isSupport || routerRegistered);
    cloudRegionSetting.setMaxLength(CLOUDREGION_MAXLENGTH);
    cloudRegionSetting.setVisibleLength(TEXT_FIELD_MAXLENGTH);
    cloudRegionSetting.setValue(cloudRegion);
    cloudRegionSetting.setMandatory(true);

    // The private key uses a six-row text area and has no max length, unlike the single-line
    // fields.
    SettingTextArea privateKeySetting = new SettingTextArea(ServerSetting.PRIVATE_KEY);
    privateKeySetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PRIVATE_KEY"));
    privateKeySetting.setReadOnly(!isSupport || routerRegistered);
    privateKeySetting.setValue(privateKey);
    privateKeySetting.setMandatory(true);
    privateKeySetting.setRows(6);

    SettingText privateKeyIdSetting = new SettingText(ServerSetting.PRIVATE_KEY_ID);
    privateKeyIdSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PRIVATE_KEY_ID"));
    privateKeyIdSetting.setReadOnly(!isSupport || routerRegistered);
    privateKeyIdSetting.setMaxLength(PRIVATEKEYID_MAXLENGTH);
    privateKeyIdSetting.setVisibleLength(TEXT_FIELD_MAXLENGTH);
    privateKeyIdSetting.setValue(privateKeyId);
    privateKeyIdSetting.setMandatory(true);

    SettingText queryServiceUrlSetting = new SettingText(ServerSetting.QUERY_SERVICE_URL);
    queryServiceUrlSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_QUERY_SERVICE_URL"));
    queryServiceUrlSetting.setReadOnly(!isSupport || routerRegistered);
    queryServiceUrlSetting.setMaxLength(QUERYSERVICEURL_MAXLENGTH);
    queryServiceUrlSetting.setVisibleLength(TEXT_FIELD_MAXLENGTH);
    queryServiceUrlSetting.setValue(queryServiceUrl);
    queryServiceUrlSetting.setMandatory(true);

    SettingText mppsUrlSetting = new SettingText(ServerSetting.MPPS_TRACKING_URL);
    mppsUrlSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MPPS_TRACKING_URL"));
    mppsUrlSetting.setReadOnly(!isSupport || routerRegistered);
    mppsUrlSetting.setMaxLength(MPPSURL_MAXLENGTH);
    mppsUrlSetting.setVisibleLength(TEXT_FIELD_MAXLENGTH);
    mppsUrlSetting.setValue(mppsURL);
    mppsUrlSetting.setMandatory(true);

    // After the optional router id, this order defines the order of settings in the returned
    // section.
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
  public ServerSettingResult saveSettings(Session session, SettingSection section) throws UserlandException
  {
    // The event is created before the rights check so that the insufficient-rights call can
    // receive it.
    String execUserId = session.getUser().getUserId();
    ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createRegularTasksEvent(DicomSrvToolbox.class.getSimpleName(), execUserId, session.getSessionId());
    if (!session.getRights().hasSupportRight())
    {
      // Saving is gated on the same support right that getSettingsForm uses to make fields
      // editable.
      LogToolbox.throwInsufficientRightsException(DicomSrvToolbox.class.getSimpleName(), session.getSessionId(), execUserId, event);
    }

    // Each of these settings must be present with a non-null value, since the value is trimmed
    // directly; the read-only router id is not read back.
    String routerName = section.getSetting(ServerSetting.ROUTER_NAME).getStringValue().trim();
    String clientId = section.getSetting(ServerSetting.CLIENT_ID).getStringValue().trim();
    String clientEmail = section.getSetting(ServerSetting.CLIENT_EMAIL).getStringValue().trim();
    String projectId = section.getSetting(ServerSetting.PROJECT_ID).getStringValue().trim();
    String cloudRegion = section.getSetting(ServerSetting.CLOUD_REGION).getStringValue().trim();
    String privateKey = section.getSetting(ServerSetting.PRIVATE_KEY).getStringValue().trim();
    String privateKeyId = section.getSetting(ServerSetting.PRIVATE_KEY_ID).getStringValue().trim();
    String queryServiceUrl = section.getSetting(ServerSetting.QUERY_SERVICE_URL).getStringValue().trim();
    String mppsUrl = section.getSetting(ServerSetting.MPPS_TRACKING_URL).getStringValue().trim();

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

    ServerSettingResult serverSettingResult = new ServerSettingResult();
    try
    {
      // Registration receives the whole settings object, and any exception it throws is caught
      // below.
      DicomSrvToolbox.registerRouterWithCloud(routerSettings);
    }
    catch (Exception e)
    {
      Helper.ERRORLOG("Router registration failed :" + e.getMessage());
      // On failure the result carries the error and no reload; on success it is left with its
      // default values.
      serverSettingResult.setReload(false);
      serverSettingResult.setError("Router registration failed : " + e.getMessage());
    }

    // The event is sent whether registration succeeded or failed, and only a rights failure
    // earlier prevents it.
    LogToolbox.sendEvent(event);
    return serverSettingResult;
  }

  /**
   * Only appends a missing trailing slash; no other check is made on the URL.
   */
  private String validateUrl(String url)
  {
    return url.endsWith("/") ? url : url + "/";
  }

  /**
   * Returns "" for an absent key so the form fields never receive a null value.
   */
  private String getPropertyOrDefault(IMProperties properties, String key)
  {
    String value = properties.getProperty(key);
    return value != null ? value : "";
  }


}
