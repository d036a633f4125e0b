/*
 * Builds the system settings form for a session and writes the submitted values back.
 * getSettingsForm fills one SettingSection with link entries, a mandatory option-limit number, the
 * site, product type and current date entries from DicomSrvToolbox, and the config backup and
 * cache entries. saveSettings looks each saved entry up by its ServerSetting key and passes its
 * value to a store: SettingsToolbox, DicomSrvToolbox or the two private helpers. The helpers write
 * the site ID and product type to configuration files and report each change as a
 * ModifyServerSettingsEvent.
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

import mellevex.imsession.IMEnv;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

public class SystemSection extends Section {

    /**
     * Tags the SettingSection built here, so saved sections can be matched to this form.
     */
    public static final ServerSettingsSection SECTION = ServerSettingsSection.SYSTEM;

    @Override
    public SettingSection getSettingsForm(Session session) {
        SettingSection systemSection = new SettingSection(SECTION);
        systemSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SYSTEM_SETTINGS"));
        // Read once and used only for the two config cache entries, which become read-only without
        // the support right; the option limit and backup limit are not restricted here.
        boolean isSupport = session.getRights().hasSupportRight();

        SettingUrlLink settingReport = new SettingUrlLink(ServerSetting.REPORTXML);
        settingReport.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_REPORT_XML"));
        // The report and merge links point at fixed page paths, while the labels link takes its
        // target from SettingUrlLinkEnum.LABELS.
        settingReport.setHref("/melvilor/reportXML.jsp");

        SettingUrlLink settingMerge = new SettingUrlLink(ServerSetting.MERGE);
        settingMerge.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MERGE"));
        settingMerge.setHref("/melvilor/merge.jsp");

        SettingUrlLink settingLabels = new SettingUrlLink(ServerSetting.LABELS);
        settingLabels.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LABELS"));
        settingLabels.setHref(SettingUrlLinkEnum.LABELS.getId());

        SettingNumber settingFilterLimitOfOptions = new SettingNumber(ServerSetting.FILTER_OPTIONSLIMIT);
        settingFilterLimitOfOptions.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_NUMBER_OF_OPTIONS_SELECT"));
        // Shows the limit currently held by IMBaseFieldManagerImpl; marked mandatory because
        // saveSettings passes this value straight to SettingsToolbox.saveLimitOfOptions.
        settingFilterLimitOfOptions.setValue(IMBaseFieldManagerImpl.getOptLimitServer());
        settingFilterLimitOfOptions.setMandatory(true);

        SettingNumber configBackupLimitSetting = new SettingNumber(
                ServerSetting.CONFIGBACKUP_LIMIT, BackupManagerToolbox.loadLimit()
        );
        configBackupLimitSetting.setLocalizedLabel(
                LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CONFIGBACKUP_LIMIT")
        );
        // Copies the constants held for CONFIGBACKUP_LIMIT into the entry after its value was set
        // by the constructor; the cache limit below is handled the same way.
        ServerSettingConst.CONFIGBACKUP_LIMIT.setConstsIn(configBackupLimitSetting);

        SettingNumber cacheConfigLimitSetting = null;
        SettingCheckBox cacheConfigDetailedLogSetting = null;
        cacheConfigLimitSetting = new SettingNumber(
                ServerSetting.CONFIGCACHE_LIMIT, ConfigCache.loadLimit()
        );
        cacheConfigLimitSetting.setLocalizedLabel(
                LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CACHECONFIG_LIMIT")
        );
        ServerSettingConst.CONFIGCACHE_LIMIT.setConstsIn(cacheConfigLimitSetting);
        cacheConfigLimitSetting.setReadOnly(!isSupport);

        cacheConfigDetailedLogSetting = new SettingCheckBox(
                ServerSetting.CONFIGCACHE_DETAILEDLOG, ConfigCache.loadDetailedLog()
        );
        cacheConfigDetailedLogSetting.setLocalizedLabel(
                LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CACHECONFIG_DETAILEDLOG")
        );
        cacheConfigDetailedLogSetting.setReadOnly(!isSupport);



        // Entries appear in the order added; saveSettings reads them back by key, so reordering
        // here does not affect saving.
        systemSection.addSetting(settingReport);
        systemSection.addSetting(settingMerge);
        systemSection.addSetting(settingLabels);
        systemSection.addSetting(settingFilterLimitOfOptions);
        // These entries come from DicomSrvToolbox and carry the SITE_ID and PRODUCT_TYPE keys read
        // back in saveSettings; the current date entry added last is never read back.
        systemSection.addSetting(DicomSrvToolbox.getSiteSetting(session));
        systemSection.addSetting(DicomSrvToolbox.getProductTypeSetting(session));
        systemSection.addSetting(configBackupLimitSetting);
        systemSection.addSetting(cacheConfigLimitSetting);
        systemSection.addSetting(cacheConfigDetailedLogSetting);
        systemSection.addSetting(DicomSrvToolbox.getCurrentDateSetting(session));

        return systemSection;
    }


    @Override
    public ServerSettingResult saveSettings(Session session, SettingSection section)
            throws UserlandException
    {
        // The cast expects the SettingNumber built in getSettingsForm under this key; any other
        // type throws ClassCastException, and a null from getSetting for any key here throws
        // NullPointerException.
        SettingNumber looSetting = (SettingNumber) section.getSetting(ServerSetting.FILTER_OPTIONSLIMIT);
        SettingsToolbox.saveLimitOfOptions(session, looSetting.getValue());
        // Saves run in sequence, so if saveSiteCfg throws, the option limit is already stored and
        // the product type, backup and cache values are not.
        saveSiteCfg(session, section.getSetting(ServerSetting.SITE_ID).getStringValue());
        saveProductType(session, section.getSetting(ServerSetting.PRODUCT_TYPE).getStringValue());
        DicomSrvToolbox.saveConfigBackup(session, section.getSetting(ServerSetting.CONFIGBACKUP_LIMIT).getStringValue());
        String limitText = section.getSetting(ServerSetting.CONFIGCACHE_LIMIT).getStringValue();
        String detailedLogText = section.getSetting(ServerSetting.CONFIGCACHE_DETAILEDLOG).getStringValue();
        SettingsToolbox.saveConfigCacheSettings(session, limitText, detailedLogText);
        // An empty result; failures reach the caller only as exceptions.
        return new ServerSettingResult();
    }


    /**
     * A site ID counts as changed only when it is non-empty and differs from
     * DicomSrvToolbox.getSiteID(); for example, current "A" with submitted "" does nothing, while
     * submitted "B" builds an event recording A to B.
     */
    private static void saveSiteCfg(Session session, String siteID) throws UserlandException {
        boolean isSupport = session.getRights().hasSupportRight();
        Helper.DEBUG("DicomSrvToolbox.saveSiteCfg", "isSupport=" + isSupport + ", siteID=" + siteID);

        String originalSiteId = DicomSrvToolbox.getSiteID();
        boolean siteIdChanged = siteID != null && siteID.length() > 0 && !siteID.equals(originalSiteId);
        if (siteIdChanged) {
            final String executorUserId = session.getUser().getUserId();
            final ModifyServerSettingsEvent event = ModifyServerSettingsEvent
                    .createSiteIdEvent("DicomSrvToolbox", executorUserId, session.getSessionId());
            // The event is filled before the rights check so the same old and new values go either
            // to sendEvent or to the insufficient-rights call.
            event.appendChangedValue(ChangedValueKey.SERVER_SITEID, originalSiteId, siteID);
            if (isSupport) {
                // The file is updated before the event is sent, so a failed write sends no event.
                IMProperties.setValueInFile(IMEnv.SITE_CONF, "siteID", siteID);
                LogToolbox.sendEvent(event);
            } else {
                LogToolbox.throwInsufficientRightsException("DicomSrvToolbox", session.getSessionId(),
                        session.getUser().getUserId(), event);
            }
        }
    }

    /**
     * Unlike the site ID there is no rights check and an empty string is not filtered: any
     * non-null value that differs from the current product type is written to GUI_CONF and
     * reported.
     */
    private static void saveProductType(Session session, String productType) {
        final String originalProductType = DicomSrvToolbox.getProductType();
        final boolean productTypeChanged = productType != null && !productType.equals(originalProductType);
        if (productTypeChanged) {
            IMProperties.setValueInFile(IMEnv.GUI_CONF, "ProductName", productType);
            final String executorUserId = session.getUser().getUserId();
            final ModifyServerSettingsEvent event = ModifyServerSettingsEvent
                    .createProductTypeEvent("DicomSrvToolbox", executorUserId, session.getSessionId());
            event.appendChangedValue(ChangedValueKey.SERVER_PRODUCTTYPE, originalProductType, productType);
            LogToolbox.sendEvent(event);
        }
    }

}
