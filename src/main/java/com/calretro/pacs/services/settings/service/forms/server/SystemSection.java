/*
 * Builds and saves the system settings form. The form holds three links to other pages, the filter
 * option limit, site and product type, config backup and config cache settings, the current date
 * and a transaction purge interval in hours; the cache settings are read-only for sessions without
 * the support right. Saving hands each value to its toolbox in a fixed order, writes a changed
 * site id only with the support right, writes the product type without a rights check, and stores
 * the purge interval in the server-level configuration.
 */
package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingCheckBox;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingNumber;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingUrlLink;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingUrlLinkEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyServerSettingsEvent;
import com.calretro.pacs.services.settings.service.forms.Section;
import com.calretro.pacs.services.settings.service.toolbox.ConfigCache;
import com.calretro.pacs.services.settings.service.toolbox.SettingsToolbox;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.BackupManagerToolbox;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.ServerSettingConst;
import com.calretro.pacs.viewer.generate.generatedFiles.RootServerConfig;
import com.calretro.pacs.viewer.reader.ServerConfigReader;
import com.calretro.pacs.viewer.reader.configs.stringtag.ConfigIOStringBase;

import mellevex.imsession.IMEnv;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

/**
 * System Section form
 */
public class SystemSection extends Section {


    public static final ServerSettingsSection SECTION = ServerSettingsSection.SYSTEM;

    @Override
    public SettingSection getSettingsForm(Session session) {
        // This local variable has the class's name, so the SystemSection.addSetting calls below
        // resolve to this form object.
        SettingSection SystemSection = new SettingSection(SECTION);
        SystemSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SYSTEM_SETTINGS"));

        //test if the session has the SupportRight
        boolean isSupport = session.getRights().hasSupportRight();

        //Report XML
        SettingUrlLink settingReport =  new SettingUrlLink(ServerSetting.REPORTXML);
        settingReport.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_REPORT_XML"));
        settingReport.setHref("/melvilor/reportXML.jsp");

        //Merge
        SettingUrlLink settingMerge = new SettingUrlLink(ServerSetting.MERGE);
        settingMerge.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MERGE"));
        settingMerge.setHref("/melvilor/merge.jsp");

        //Labels
        SettingUrlLink settingLabels = new SettingUrlLink(ServerSetting.LABELS);
        settingLabels.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LABELS"));
        // Unlike the two links above, this href is an id taken from SettingUrlLinkEnum rather than
        // a page path.
        settingLabels.setHref(SettingUrlLinkEnum.LABELS.getId());

        // limit of filter options
        SettingNumber settingFilterLimitOfOptions = new SettingNumber(ServerSetting.FILTER_OPTIONSLIMIT);
        settingFilterLimitOfOptions.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_NUMBER_OF_OPTIONS_SELECT"));
        // Prefilled with the option limit currently in effect on the server.
        settingFilterLimitOfOptions.setValue(IMBaseFieldManagerImpl.getOptLimitServer());
        settingFilterLimitOfOptions.setMandatory(true);

        SettingNumber configBackupLimitSetting = new SettingNumber(ServerSetting.CONFIGBACKUP_LIMIT, BackupManagerToolbox.loadLimit());
        configBackupLimitSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CONFIGBACKUP_LIMIT"));
        // Copies the CONFIGBACKUP_LIMIT constants into the setting; the cache limit below is
        // handled the same way.
        ServerSettingConst.CONFIGBACKUP_LIMIT.setConstsIn(configBackupLimitSetting);

        SettingNumber cacheConfigLimitSetting = null;
        SettingCheckBox cacheConfigDetailedLogSetting = null;
        cacheConfigLimitSetting = new SettingNumber(ServerSetting.CONFIGCACHE_LIMIT, ConfigCache.loadLimit());
        cacheConfigLimitSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CACHECONFIG_LIMIT"));
        ServerSettingConst.CONFIGCACHE_LIMIT.setConstsIn(cacheConfigLimitSetting);
        // Only the display is read-only: saveSettings still passes both cache values to
        // saveConfigCacheSettings for every session.
        cacheConfigLimitSetting.setReadOnly(!isSupport);
        cacheConfigDetailedLogSetting = new SettingCheckBox(ServerSetting.CONFIGCACHE_DETAILEDLOG, ConfigCache.loadDetailedLog());
        cacheConfigDetailedLogSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CACHECONFIG_DETAILEDLOG"));
        cacheConfigDetailedLogSetting.setReadOnly(!isSupport);

        //transaction purge setting
        SettingNumber settingTransactionPurge = new SettingNumber(ServerSetting.TRANSACTION_PURGE);
        settingTransactionPurge.setLocalizedLabel(DicomSrvToolbox.getServerSettingLabel(ServerSetting.TRANSACTION_PURGE));
        // Fallback shown when the configuration cannot be parsed or the value is not an integer; a
        // missing value makes parseInt(null) throw NumberFormatException, so the form shows 24.
        int hour = 24;
        try {
            ConfigIOStringBase ioTrPurgeTime = new ConfigIOStringBase("serverConfig/transactionpurgetime");
            // Reading uses loadServerSettings(true), whereas saveSettings loads with false and
            // writes back at server level.
            RootServerConfig composedConfig = ServerConfigReader.loadServerSettings(true);
            String hourStr = ioTrPurgeTime.getValueFromConfig(composedConfig);
            hour = Integer.parseInt(hourStr);
        } catch (OwnXMLParseException | NumberFormatException e) {
            Helper.defaultCatch(e);
        }

        settingTransactionPurge.setValue(Integer.valueOf(hour));
        settingTransactionPurge.setMandatory(true);

        // Settings are held in this add order, not the order they were created above.
        SystemSection.addSetting(settingReport);
        SystemSection.addSetting(settingMerge);
        SystemSection.addSetting(settingLabels);
        SystemSection.addSetting(settingFilterLimitOfOptions);
        // Site, product type and current date settings are built by DicomSrvToolbox from the
        // session.
        SystemSection.addSetting(DicomSrvToolbox.getSiteSetting(session));
        SystemSection.addSetting(DicomSrvToolbox.getProductTypeSetting(session));
        SystemSection.addSetting(configBackupLimitSetting);
        SystemSection.addSetting(cacheConfigLimitSetting);
        SystemSection.addSetting(cacheConfigDetailedLogSetting);
        SystemSection.addSetting(DicomSrvToolbox.getCurrentDateSetting(session));
        SystemSection.addSetting(settingTransactionPurge);

        return SystemSection;
    }

    @Override
    public ServerSettingResult saveSettings(Session session, SettingSection form) throws UserlandException {
        // The cast requires the submitted setting to be a SettingNumber; any other type throws
        // ClassCastException.
        SettingNumber looSetting = (SettingNumber) form.getSetting(ServerSetting.FILTER_OPTIONSLIMIT);
        SettingsToolbox.saveLimitOfOptions(session, looSetting.getValue());
        // An insufficient-rights exception here stops the method, so product type, backup limit,
        // cache settings and purge interval are not saved, while the option limit already is.
        saveSiteCfg(session, form.getSetting(ServerSetting.SITE_ID).getStringValue());
        saveProductType(session, form.getSetting(ServerSetting.PRODUCT_TYPE).getStringValue());
        DicomSrvToolbox.saveConfigBackup(session, form.getSetting(ServerSetting.CONFIGBACKUP_LIMIT).getStringValue());
        String limitText = form.getSetting(ServerSetting.CONFIGCACHE_LIMIT).getStringValue();
        String detailedLogText = form.getSetting(ServerSetting.CONFIGCACHE_DETAILEDLOG).getStringValue();
        SettingsToolbox.saveConfigCacheSettings(session, limitText, detailedLogText);

        String transPurge = form.getSetting(ServerSetting.TRANSACTION_PURGE).getStringValue();
        // Runs before the configuration is loaded, so if the check throws, no part of the purge
        // interval is written.
        DicomSrvToolbox.checkNumberSetting(session.getUser().getUserId(),
                session.getSessionId(), ServerSetting.TRANSACTION_PURGE, transPurge, Integer.valueOf(1), null, true);
        ConfigIOStringBase ioTrPurgeTime = new ConfigIOStringBase("serverConfig/transactionpurgetime");
        try {
            // A parse error is only passed to defaultCatch, so the purge interval is not saved but
            // the method still returns a normal result.
            RootServerConfig serverLevelConfig = ServerConfigReader.loadServerSettings(false);
            ioTrPurgeTime.setValueIntoConfig(serverLevelConfig, transPurge);
            ServerConfigReader.save(UserType.SERVER, null, serverLevelConfig);
        } catch (OwnXMLParseException e) {
            Helper.defaultCatch(e);
        }

        return new ServerSettingResult();
    }

    /**
     * Saves siteId to the site configuration file and sends a change event.
     * Without the support right an insufficient rights exception is thrown instead.
     * @param session server session
     * @param siteID new site id
     * @throws UserlandException
     */
    private static void saveSiteCfg(Session session, String siteID) throws UserlandException {
        // Read up front but consulted only when the site id actually changes.
        boolean isSupport = session.getRights().hasSupportRight();
        Helper.DEBUG("DicomSrvToolbox.saveSiteCfg", "isSupport="+isSupport+", siteID="+siteID);
        String originalSiteId = DicomSrvToolbox.getSiteID();
        // Null, empty or unchanged ids do nothing, so a session without the support right can
        // submit the form as long as the site id is left alone.
        boolean siteIdChanged = siteID != null && siteID.length() > 0 && !siteID.equals(originalSiteId);
        if (siteIdChanged) {
            String executorUserId = session.getUser().getUserId();
            // Built before the rights decision so the same event describing the attempted change
            // is available to both branches.
            ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createSiteIdEvent("DicomSrvToolbox", executorUserId, session.getSessionId());
            event.appendChangedValue(ChangedValueKey.SERVER_SITEID, originalSiteId, siteID);
            if (isSupport) {
                IMProperties.setValueInFile(IMEnv.SITE_CONF, "siteID", siteID);
                LogToolbox.sendEvent(event);
            } else {
                // The rejected branch passes the event and never touches the site configuration
                // file.
                LogToolbox.throwInsufficientRightsException("DicomSrvToolbox", session.getSessionId(), session.getUser().getUserId(), event);
            }
        }
    }

    private static void saveProductType(Session session, String productType) {
        String originalProductType = DicomSrvToolbox.getProductType();

        // Unlike the site id, an empty string counts as a change here, e.g. "" against a stored
        // "X" is written and logged.
        boolean productTypeChanged = productType != null && !productType.equals(originalProductType);

        //product type is saved without checking rights
        if (productTypeChanged) {
            // The file is written before the event is built and sent.
            IMProperties.setValueInFile(IMEnv.GUI_CONF, "ProductName", productType);
            String executorUserId = session.getUser().getUserId();
            ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createProductTypeEvent("DicomSrvToolbox", executorUserId, session.getSessionId());
            event.appendChangedValue(ChangedValueKey.SERVER_PRODUCTTYPE, originalProductType, productType);
            LogToolbox.sendEvent(event);
        }

    }

}
