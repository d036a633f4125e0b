/*
 * Builds and saves the system settings form: links to the report XML, merge and labels pages, site
 * ID, product type, config backup limit, config cache limit and detailed-log flag, and the current
 * date. Site ID, product type and current date are built by DicomSrvToolbox; the limits come from
 * BackupManagerToolbox and ConfigCache. saveSettings reads values back by ServerSetting key. It
 * handles site ID and product type itself, passes the backup limit to
 * DicomSrvToolbox.saveConfigBackup and the cache values to
 * SettingsToolbox.saveConfigCacheSettings. Each changed site ID or product type produces its own
 * ModifyServerSettingsEvent.
 */
package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingCheckBox;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingNumber;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingUrlLink;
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

/**
 *{CheckstyleOff} 
 * See http://checkstyle.sourceforge.net/config.html
 * BooleanExpressionComplexity
 * JavaNCSS
 * HideUtilityClassConstructor
 * EmptyStatement
 * OperatorWrap
 * LineLength
 */
public class SystemSection  extends Section {
	public static final ServerSettingsSection SECTION = ServerSettingsSection.SYSTEM;
	
	@Override
	public SettingSection getSettingsForm(Session session) {
		SettingSection systemSection = new SettingSection(SECTION);
		systemSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SYSTEM_SETTINGS"));
		
		boolean isSupport = session.getRights().hasSupportRight();
		
		//setting reportxml
		SettingUrlLink settingReport = new SettingUrlLink(ServerSetting.REPORTXML);
		settingReport.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_REPORT_XML"));
		settingReport.setHref("/melvilor/reportXML.jsp");

		//setting merge
		SettingUrlLink settingMerge = new SettingUrlLink(ServerSetting.MERGE);
		settingMerge.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MERGE"));
		settingMerge.setHref("/melvilor/merge.jsp");
		
		//setting labels
		SettingUrlLink settingLabels = new SettingUrlLink(ServerSetting.LABELS);
		settingLabels.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LABELS"));
		settingLabels.setHref("/melvilor/labels.jsp");
		
		
		// Starts from the stored limit returned by BackupManagerToolbox.loadLimit and is bounded
		// by the CONFIGBACKUP_LIMIT constants.
		SettingNumber configBackupLimitSetting = new SettingNumber(ServerSetting.CONFIGBACKUP_LIMIT, BackupManagerToolbox.loadLimit());
		configBackupLimitSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CONFIGBACKUP_LIMIT"));
		configBackupLimitSetting.setMandatory(true);
		configBackupLimitSetting.setMin(ServerSettingConst.CONFIGBACKUP_LIMIT_MIN);
		configBackupLimitSetting.setMax(ServerSettingConst.CONFIGBACKUP_LIMIT_MAX);

		SettingNumber cacheConfigLimitSetting = null;
		SettingCheckBox cacheConfigDetailedLogSetting = null;
		// Starts from ConfigCache.loadLimit, so the form shows the limit currently stored for the
		// cache.
		cacheConfigLimitSetting = new SettingNumber(ServerSetting.CONFIGCACHE_LIMIT, ConfigCache.loadLimit());
		cacheConfigLimitSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CACHECONFIG_LIMIT"));
		cacheConfigLimitSetting.setMandatory(true);
		cacheConfigLimitSetting.setMin(ServerSettingConst.CONFIGCACHE_LIMIT_MIN);
		cacheConfigLimitSetting.setMax(ServerSettingConst.CONFIGCACHE_LIMIT_MAX);
		// Both cache settings are read-only for users without the Support right.
		cacheConfigLimitSetting.setReadOnly(!isSupport);
		
		cacheConfigDetailedLogSetting = new SettingCheckBox(ServerSetting.CONFIGCACHE_DETAILEDLOG, ConfigCache.loadDetailedLog());
		cacheConfigDetailedLogSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CACHECONFIG_DETAILEDLOG"));
		cacheConfigDetailedLogSetting.setReadOnly(!isSupport);
		
		
		// Settings are added in this order, after all of them have been configured above.
		systemSection.addSetting(settingReport);
		systemSection.addSetting(settingMerge);
		systemSection.addSetting(settingLabels);
		systemSection.addSetting(DicomSrvToolbox.getSiteSetting(session));
		systemSection.addSetting(DicomSrvToolbox.getProductTypeSetting(session));
		systemSection.addSetting(configBackupLimitSetting);
		systemSection.addSetting(cacheConfigLimitSetting);
		systemSection.addSetting(cacheConfigDetailedLogSetting);
		systemSection.addSetting(DicomSrvToolbox.getCurrentDateSetting(session));
		
		return systemSection;
	}

	@Override
	public ServerSettingResult saveSettings(Session session, SettingSection section) throws UserlandException {
		// SITE_ID and PRODUCT_TYPE are the keys of the settings built by DicomSrvToolbox in
		// getSettingsForm.
		saveSiteCfg(session, section.getSetting(ServerSetting.SITE_ID).getStringValue());
		saveProductType(session, section.getSetting(ServerSetting.PRODUCT_TYPE).getStringValue());
		
		DicomSrvToolbox.saveConfigBackup(session,section.getSetting(ServerSetting.CONFIGBACKUP_LIMIT).getStringValue());
		
		// Both values go on as strings; parsing and range checks are left to
		// saveConfigCacheSettings.
		String limitText = section.getSetting(ServerSetting.CONFIGCACHE_LIMIT).getStringValue();
		String detailedLogText = section.getSetting(ServerSetting.CONFIGCACHE_DETAILEDLOG).getStringValue();
		SettingsToolbox.saveConfigCacheSettings(session,limitText,detailedLogText);
		
		return new ServerSettingResult();
	}
	
	/**
	 * Acts only on a non-empty site ID that differs from the stored one: null, "" or the same ID
	 * do nothing. A changed ID from a Support user is written to siteID in SITE_CONF and the event
	 * is sent; for other users the event goes to the rights failure call.
	 */
	private static void saveSiteCfg(Session session, String siteID) throws UserlandException {
		//checking rights of current user
		boolean isSupport = session.getRights().hasSupportRight();
		Helper.DEBUG("DicomSrvToolbox.saveSiteCfg", "isSupport=" + isSupport + ", siteID=" + siteID);
		
		String originalSiteId = DicomSrvToolbox.getSiteID();
		boolean siteIdChanged = (siteID != null && siteID.length() > 0) &&
								!siteID.equals(originalSiteId);
		if (siteIdChanged) {
			String executorUserId = session.getUser().getUserId();
			ModifyServerSettingsEvent event = ModifyServerSettingsEvent
					.createSiteIdEvent("DicomSrvToolbox", executorUserId, session.getSessionId());
			event.appendChangedValue(ChangedValueKey.SERVER_SITEID, originalSiteId, siteID);
			
			if (isSupport) {
				IMProperties.setValueInFile(IMEnv.SITE_CONF, "siteID", siteID);
				LogToolbox.sendEvent(event);
			} else {
				LogToolbox.throwInsufficientRightsException("DicomSrvToolbox", session.getSessionId(),
						session.getUser().getUserId(), event);
			}
		}
	}
	
	/**
	 * Any non-null value that differs from the stored product type counts as a change, so an empty
	 * string replaces a stored "X". Nothing is checked about the user's rights here.
	 */
	private static void saveProductType(Session session, String productType) {
		String originalProductType = DicomSrvToolbox.getProductType();
		
		boolean productTypeChanged = productType != null &&
									 !productType.equals(originalProductType);
		if (productTypeChanged) {
			// The file is written before the event is built, so the event reflects a change
			// already made.
			IMProperties.setValueInFile(IMEnv.GUI_CONF, "ProductName", productType);
			
			String executorUserId = session.getUser().getUserId();
			ModifyServerSettingsEvent event = ModifyServerSettingsEvent
					.createProductTypeEvent("DicomSrvToolbox", executorUserId, session.getSessionId());
			event.appendChangedValue(ChangedValueKey.SERVER_PRODUCTTYPE, originalProductType, productType);
			LogToolbox.sendEvent(event);
		}
	}
}
