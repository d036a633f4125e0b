/*
 * Builds the disk-limit settings form and saves it back. getSettingsForm reads one property set
 * from loadLimitConf, which holds environment values overlaid by limit.conf. It parses each limit,
 * falls back to defaults, and makes the fields editable only for sessions holding the Support
 * right. saveSettings reloads the same properties to get the old values and records each old/new
 * pair in a ModifyServerSettingsEvent. It then checks the support right, hands all five submitted
 * values to DicomSrvToolbox.saveLimitConf, and sends either the event or an exception event
 * wrapping it.
 */
package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingDropDown;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingNumber;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingText;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ExceptionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyServerSettingsEvent;
import com.calretro.pacs.services.settings.service.forms.Section;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.ServerSettingConst;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AutoPurge;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

public class DiskLimitSection  extends Section {
    /**
     * Identifies the section; passed to the SettingSection that getSettingsForm creates.
     */
    public static ServerSettingsSection SECTION = ServerSettingsSection.DISK;
    
    /**
     * Builds five settings in a fixed order: auto purge, safety free limit, minimal reserve, purge
     * batch size and home disk-full limit. A missing or unparsable numeric property never fails
     * the form; the field shows the matching ServerSettingConst default instead.
     */
    @Override
    public SettingSection getSettingsForm(final Session session) {
        final SettingSection diskLimitSection = new SettingSection(SECTION);
        diskLimitSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DISK_LIMIT_SETTINGS"));
        
        final IMProperties limitPrp = loadLimitConf();
        final boolean isSupport = session.getRights().hasRight(PacsRight.Support);
        
        // A missing AUTO_PURGE key falls back to AutoPurge.defaultText() before conversion, so
        // propAutoPurge is built from a string even when limit.conf has no entry.
        final AutoPurge propAutoPurge = AutoPurge.stringToValue(limitPrp.getProperty(AutoPurge.code(), AutoPurge.defaultText()));
        final SettingDropDown autoPurgeSetting = new SettingDropDown(ServerSetting.AUTO_PURGE);
        autoPurgeSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_AUTO_PURGE")); 
        autoPurgeSetting.addItem(AutoPurge.TRUE.toString(), LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_AUTO_PURGE_TRUE"));
        autoPurgeSetting.addItem(AutoPurge.FALSE.toString(), LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_AUTO_PURGE_FALSE"));
        autoPurgeSetting.addItem(AutoPurge.EXCLUDE_REPORT.toString(), LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_AUTO_PURGE_EXC_REPORTS"));
        autoPurgeSetting.setValue(propAutoPurge.toString());

        // Both widgets are built on every call, but only one is added below. This plain-text copy
        // shows the raw enum string without the localized item labels.
        final SettingText readOnlyAutoPurgeSetting = new SettingText(ServerSetting.AUTO_PURGE, propAutoPurge.toString());
        readOnlyAutoPurgeSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_AUTO_PURGE"));
        readOnlyAutoPurgeSetting.setReadOnly(true);

        // Both variants use the key ServerSetting.AUTO_PURGE, so saveSettings reads the value the
        // same way whichever widget the user saw.
        if (isSupport) {
            diskLimitSection.addSetting(autoPurgeSetting);
        } else {
            diskLimitSection.addSetting(readOnlyAutoPurgeSetting);
        }
        
        // Read by literal key with the default as a string. The int is preset to the same default,
        // so a value such as "abc" leaves nFreeLimit at SAFETY_FREE_LIMIT_DEFAULT instead of
        // failing.
        final String fl = limitPrp.getProperty("SAFETY_FREE_LIMIT", String.valueOf(ServerSettingConst.SAFETY_FREE_LIMIT_DEFAULT));
        int nFreeLimit = ServerSettingConst.SAFETY_FREE_LIMIT_DEFAULT;
        try {
            nFreeLimit = Integer.parseInt(fl);
        } catch (NumberFormatException e) {
        }
        final SettingNumber safetyFreeSetting = new SettingNumber(ServerSetting.SAFETY_FREE_LIMIT, nFreeLimit);
        safetyFreeSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SAFETY_FREE_LIMIT"));
        safetyFreeSetting.setMandatory(true);
        safetyFreeSetting.setMin(ServerSettingConst.SAFETY_FREE_LIMIT_MIN);
        safetyFreeSetting.setMax(ServerSettingConst.SAFETY_FREE_LIMIT_MAX);
        safetyFreeSetting.setReadOnly(!isSupport);
        safetyFreeSetting.setUnit("%");
        diskLimitSection.addSetting(safetyFreeSetting);
        
        // The remaining values are looked up through DicomSrvToolbox.getServerSettingValue by
        // setting key rather than by a literal property name. They use the same
        // preset-default-then-parse pattern as above.
        final String mr = DicomSrvToolbox.getServerSettingValue(ServerSetting.MINIMAL_RESERVE_SIZE, limitPrp, String.valueOf(ServerSettingConst.MINIMAL_RESERVE_SIZE_DEFAULT));
        int nReserveSize = ServerSettingConst.MINIMAL_RESERVE_SIZE_DEFAULT;
        try {
            nReserveSize = Integer.parseInt(mr);
        } catch (NumberFormatException e) {
        }
        
        final SettingNumber minimalReserveSetting = new SettingNumber(ServerSetting.MINIMAL_RESERVE_SIZE, nReserveSize);
        minimalReserveSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MINIMAL_RESERVE_SIZE")); 
        minimalReserveSetting.setMandatory(true);
        minimalReserveSetting.setMin(ServerSettingConst.MINIMAL_RESERVE_SIZE_MIN);
        minimalReserveSetting.setMax(ServerSettingConst.MINIMAL_RESERVE_SIZE_MAX);
        minimalReserveSetting.setReadOnly(!isSupport);
        minimalReserveSetting.setUnit("%");
        diskLimitSection.addSetting(minimalReserveSetting);
        
        final String pbs = DicomSrvToolbox.getServerSettingValue(ServerSetting.PURGE_BATCH_SIZE, limitPrp, String.valueOf(ServerSettingConst.PURGE_BATCH_SIZE_DEFAULT));
        int nPurgeBatchSize = ServerSettingConst.PURGE_BATCH_SIZE_DEFAULT;
        try {
            nPurgeBatchSize = Integer.parseInt(pbs);
        } catch (NumberFormatException e) {
        }
        
        final SettingNumber purgeBatchSizeSetting = new SettingNumber(ServerSetting.PURGE_BATCH_SIZE, nPurgeBatchSize);
        purgeBatchSizeSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PURGE_BATCH_SIZE")); 
        // Unlike the three percentage fields, the batch size is optional and has no unit.
        purgeBatchSizeSetting.setMandatory(false);
        purgeBatchSizeSetting.setMin(ServerSettingConst.PURGE_BATCH_SIZE_MIN);
        purgeBatchSizeSetting.setMax(ServerSettingConst.PURGE_BATCH_SIZE_MAX);
        purgeBatchSizeSetting.setReadOnly(!isSupport);
        diskLimitSection.addSetting(purgeBatchSizeSetting);

        // null means "not yet determined". The value is taken from the first source that yields an
        // integer: HOME_DISKFULL_LIMIT, then a value derived from SAFETY_FREE_LIMIT, then the
        // constant default.
        Integer nHDLimit = null;
        final String hdl = limitPrp.getProperty("HOME_DISKFULL_LIMIT", null);
        if (hdl != null) {
            try {
                nHDLimit = Integer.parseInt(hdl);
            } catch (final NumberFormatException e) {
            }
        }
        // Without an explicit home disk-full limit, derive it from the safety free limit
        if (nHDLimit == null) {
            final String sfl = limitPrp.getProperty("SAFETY_FREE_LIMIT", null);
            if (sfl != null) {
                try {
                    final int nSFL = Integer.parseInt(sfl);
                    // Integer division truncates: a safety free limit of 10 gives 100 - 5 = 95,
                    // and 15 gives 100 - 7 = 93.
                    nHDLimit = 100 - (nSFL / 2);
                } catch (final NumberFormatException e) {
                }
            }
            // Reached when both properties are absent or unparsable.
            if (nHDLimit == null) {
                nHDLimit = ServerSettingConst.HOME_DISKFULL_LIMIT_DEFAULT;
            }
        }

        final SettingNumber homeDiskFullSetting = new SettingNumber(ServerSetting.HOME_DISKFULL_LIMIT, nHDLimit);
        homeDiskFullSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_HOME_DISKFULL_LIMIT")); 
        homeDiskFullSetting.setMandatory(true);
        homeDiskFullSetting.setMin(ServerSettingConst.HOME_DISKFULL_LIMIT_MIN);
        homeDiskFullSetting.setMax(ServerSettingConst.HOME_DISKFULL_LIMIT_MAX);
        homeDiskFullSetting.setReadOnly(!isSupport);
        homeDiskFullSetting.setUnit("%");
        diskLimitSection.addSetting(homeDiskFullSetting);
        
        return diskLimitSection;
    }

    /**
     * Old values are read and the change event is filled before the rights check. As a result, the
     * insufficient-rights report carries the changes that were attempted.
     */
    @Override
    public ServerSettingResult saveSettings(final Session session, final SettingSection section) throws UserlandException {
        final IMProperties limitPrp = loadLimitConf();
        final String execUserId = session.getUser().getUserId();
        
        final ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createDisklimitEvent(
                "DicomSrvToolbox",
                execUserId,
                session.getSessionId());
        
        // Read by the raw AutoPurge.code() key with no default, so oldAutoPurge is null when
        // limit.conf and the environment lack it.
        final String oldAutoPurge = limitPrp.getProperty(AutoPurge.code());
        final String parAutoPurge = section.getSetting(ServerSetting.AUTO_PURGE).getStringValue();
        // LogToolbox.appendIfChangedValue is given each old/new pair. The event therefore lists
        // entries for the five settings, and the event itself is created whether or not anything
        // differs.
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.SERVER_DISKLIMIT_AUTOPURGE, oldAutoPurge, parAutoPurge);
         
        final String oldFreeLimit = DicomSrvToolbox.getServerSettingValue(ServerSetting.SAFETY_FREE_LIMIT, limitPrp);
        final String parFreeLimit = section.getSetting(ServerSetting.SAFETY_FREE_LIMIT).getStringValue();
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.SERVER_DISKLIMIT_SAFETYFREELIMIT, oldFreeLimit, parFreeLimit);
        
        final String oldMinReserve = DicomSrvToolbox.getServerSettingValue(ServerSetting.MINIMAL_RESERVE_SIZE, limitPrp);
        final String parMinReserve = section.getSetting(ServerSetting.MINIMAL_RESERVE_SIZE).getStringValue();
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.SERVER_DISKLIMIT_MINRESERVESIZE, oldMinReserve, parMinReserve);
        
        final String oldPurgeBatchSize = DicomSrvToolbox.getServerSettingValue(ServerSetting.PURGE_BATCH_SIZE, limitPrp);
        final String parPurgeBatchSize = section.getSetting(ServerSetting.PURGE_BATCH_SIZE).getStringValue();
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.SERVER_DISKLIMIT_PURGEBATCHSIZE, oldPurgeBatchSize, parPurgeBatchSize);
        
        final String oldHomeDiskfullLimit = DicomSrvToolbox.getServerSettingValue(ServerSetting.HOME_DISKFULL_LIMIT, limitPrp);        
        final  String parHomeDiskfullLimit = section.getSetting(ServerSetting.HOME_DISKFULL_LIMIT).getStringValue();
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.SERVER_DISKLIMIT_HOMEDISKFULLLIMIT, 
                oldHomeDiskfullLimit, parHomeDiskfullLimit);
        
        // Uses hasSupportRight() on the rights object, whereas the form uses
        // hasRight(PacsRight.Support) to decide editability.
        if (!session.getRights().hasSupportRight()) {
            LogToolbox.throwInsufficientRightsException(
                    "DicomSrvToolbox", 
                    session.getSessionId(), 
                    execUserId, 
                    event);
        }

        // Only IMException is caught. A failed save is reported as an ExceptionEvent that wraps
        // the change event, rather than propagating, and the method still returns an empty
        // ServerSettingResult.
        try {
            DicomSrvToolbox.saveLimitConf(session, parFreeLimit, parMinReserve, parAutoPurge, parPurgeBatchSize, parHomeDiskfullLimit);
            // Sent only after saveLimitConf returns without throwing.
            LogToolbox.sendEvent(event);
        } catch (final IMException th) {
            LogToolbox.sendEvent(ExceptionEvent.createExceptionEvent(
                    "DicomSrvToolbox", 
                    th, 
                    event));
        }

        return new ServerSettingResult();
    }
    
    /**
     * Builds a fresh IMProperties on each call, so form building and saving each see the current
     * file contents.
     */
    private IMProperties loadLimitConf() {
        final IMProperties limitPrp = new IMProperties();
        // Environment values act as defaults; limit.conf overrides them
        try {
            // If either getEnv or setProperty throws, the rest of the block is skipped. For
            // example, a failure on SAFETY_FREE_LIMIT also leaves MINIMAL_CACHE_SIZE unset, yet
            // limit.conf is still read.
            limitPrp.setProperty("SAFETY_FREE_LIMIT", IMEnvBase.getEnv("SAFETY_FREE_LIMIT"));
            limitPrp.setProperty("MINIMAL_CACHE_SIZE", IMEnvBase.getEnv("MINIMAL_CACHE_SIZE"));
        } catch (Throwable e) {
        }
        limitPrp.recRead(IMEnvBase.getEnv("CONF") + "/limit.conf");
        return limitPrp;
    }

}
