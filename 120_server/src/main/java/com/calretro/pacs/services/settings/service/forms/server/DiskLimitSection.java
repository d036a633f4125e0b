/*
 * Builds and saves the disk limit form. Its four values are auto purge mode, safety free limit,
 * minimal reserve size and purge batch size, all read from properties that loadLimitConf assembles
 * from environment values and the CONF limit.conf file. getSettingsForm turns those properties
 * into settings, editable only for sessions with the Support right. saveSettings reloads the
 * properties to get the old values and records each difference in a modify event. It then checks
 * the support right and passes the four submitted strings to DicomSrvToolbox.saveLimitConf before
 * sending the event.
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

/**
 * 
 * Disk Limit section
 * 
 * 	AUTO_PURGE (limit.conf)
 * 	SAFETY_FREE_LIMIT (limit.conf),
 * 	MINIMAL_RESERVE_SIZE (limit.conf),
 * 	PURGE_BATCH_SIZE  (limit.conf)
 *
 */
public class DiskLimitSection extends Section {
	/**
	 * Identifies the server settings section this form fills; getSettingsForm passes it to the
	 * SettingSection it creates.
	 */
	public static ServerSettingsSection SECTION = ServerSettingsSection.DISK;
	
	/**
	 * Every numeric value falls back to its ServerSettingConst default when the property is absent
	 * or not an integer, so a malformed limit.conf still yields a form rather than an exception.
	 * The session's Support right decides whether each value is editable.
	 */
	@Override
	public SettingSection getSettingsForm(Session ses) {
		final SettingSection diskLimitSection = new SettingSection(SECTION);
		diskLimitSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DISK_LIMIT_SETTINGS"));
		
		IMProperties limitPrp = loadLimitConf();
		String str;
		// AutoPurge.defaultText() is used when the key is missing, and both widgets below show
		// propAutoPurge.toString() rather than the raw stored text.
		AutoPurge propAutoPurge = AutoPurge.stringToValue(
				limitPrp.getProperty(AutoPurge.code(), AutoPurge.defaultText()));
		boolean isSupport = ses.getRights().hasRight(PacsRight.Support);
		
		// Item keys are the toString values of TRUE, FALSE and EXCLUDE_REPORT, the same form
		// setValue uses, so the current mode is preselected when it is one of these three.
		SettingDropDown autoPurgeSetting = new SettingDropDown(ServerSetting.AUTO_PURGE);
		autoPurgeSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_AUTO_PURGE"));
		autoPurgeSetting.addItem(AutoPurge.TRUE.toString(), 
				LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_AUTO_PURGE_TRUE"));
		autoPurgeSetting.addItem(AutoPurge.FALSE.toString(), 
				LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_AUTO_PURGE_FALSE"));
		autoPurgeSetting.addItem(AutoPurge.EXCLUDE_REPORT.toString(), 
				LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_AUTO_PURGE_EXC_REPORTS"));
		autoPurgeSetting.setValue(propAutoPurge.toString());

		// Both variants use the same AUTO_PURGE key and only one is added, so saveSettings reads
		// the value through getSetting(AUTO_PURGE) whichever variant the user saw.
		SettingText readOnlyAutoPurgeSetting = new SettingText(ServerSetting.AUTO_PURGE, propAutoPurge.toString());
		readOnlyAutoPurgeSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_AUTO_PURGE"));
		readOnlyAutoPurgeSetting.setReadOnly(true);
		
		if (isSupport) {
			diskLimitSection.addSetting(autoPurgeSetting);
		} else {
			diskLimitSection.addSetting(readOnlyAutoPurgeSetting);
		}
		
		// Free limit
		str = limitPrp.getProperty("SAFETY_FREE_LIMIT", String.valueOf(ServerSettingConst.SAFETY_FREE_LIMIT_DEFAULT));
		// Seeded with the default because the parse on the next line keeps it on failure; a stored
		// value of "ten" leaves nFreeLimit at SAFETY_FREE_LIMIT_DEFAULT.
		int nFreeLimit = ServerSettingConst.SAFETY_FREE_LIMIT_DEFAULT;
		try { nFreeLimit = Integer.parseInt(str); } catch (NumberFormatException e) {}
		
		SettingNumber safetyFreeSetting = new SettingNumber(ServerSetting.SAFETY_FREE_LIMIT, nFreeLimit);
		safetyFreeSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SAFETY_FREE_LIMIT"));
		// The min and max are only attached to the setting; this method does not clamp the loaded
		// value to them.
		safetyFreeSetting.setMandatory(true);
		safetyFreeSetting.setMin(ServerSettingConst.SAFETY_FREE_LIMIT_MIN);
		safetyFreeSetting.setMax(ServerSettingConst.SAFETY_FREE_LIMIT_MAX);
		safetyFreeSetting.setReadOnly(isSupport ? false : true);
		safetyFreeSetting.setUnit("%");
		
		diskLimitSection.addSetting(safetyFreeSetting);
			
		// minimal reserve size
		str = DicomSrvToolbox.getServerSettingValue(ServerSetting.MINIMAL_RESERVE_SIZE, limitPrp, 
				String.valueOf(ServerSettingConst.MINIMAL_RESERVE_SIZE_DEFAULT));
		int nReserveSize = ServerSettingConst.MINIMAL_RESERVE_SIZE_DEFAULT;
		try { nReserveSize = Integer.parseInt(str); } catch (NumberFormatException e) {}
		
		SettingNumber minimalReserveSetting = new SettingNumber(ServerSetting.MINIMAL_RESERVE_SIZE, nReserveSize);
		minimalReserveSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MINIMAL_RESERVE_SIZE"));
		minimalReserveSetting.setMandatory(true);
		minimalReserveSetting.setMin(ServerSettingConst.MINIMAL_RESERVE_SIZE_MIN);
		minimalReserveSetting.setMax(ServerSettingConst.MINIMAL_RESERVE_SIZE_MAX);
		minimalReserveSetting.setReadOnly(isSupport ? false : true);
		minimalReserveSetting.setUnit("%");
				
		diskLimitSection.addSetting(minimalReserveSetting);
		
		// Purge Batch Size
		str = DicomSrvToolbox.getServerSettingValue(ServerSetting.PURGE_BATCH_SIZE, limitPrp, 
				String.valueOf(ServerSettingConst.PURGE_BATCH_SIZE_DEFAULT));
		int nPurgeBatchSize = ServerSettingConst.PURGE_BATCH_SIZE_DEFAULT;
		try { nPurgeBatchSize = Integer.parseInt(str); } catch (NumberFormatException e) {}
		
		SettingNumber purgeBatchSizeSetting = new SettingNumber(
				ServerSetting.PURGE_BATCH_SIZE, nPurgeBatchSize);
		purgeBatchSizeSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PURGE_BATCH_SIZE"));
		// Optional, unlike the two limits above, and shown without a unit.
		purgeBatchSizeSetting.setMandatory(false);
		purgeBatchSizeSetting.setMin(ServerSettingConst.PURGE_BATCH_SIZE_MIN);
		purgeBatchSizeSetting.setMax(ServerSettingConst.PURGE_BATCH_SIZE_MAX);
		purgeBatchSizeSetting.setReadOnly(isSupport ? false : true);
		
		diskLimitSection.addSetting(purgeBatchSizeSetting);
		
		return diskLimitSection;
	}
	
	/**
	 * Every submitted value is compared with the one currently stored before anything is written,
	 * so the event lists only changed settings. The rights check comes after the comparison, so
	 * the insufficient-rights report carries the attempted changes.
	 */
	@Override
	public ServerSettingResult saveSettings(Session ses, SettingSection diskLimitSection) 
			throws UserlandException {
		IMProperties limitPrp = loadLimitConf();
		
		String execUserId = ses.getUser().getUserId();
		ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createDisklimitEvent(
				"DicomSrvToolbox", execUserId, ses.getSessionId());
		
		// AutoPurge
		String oldAutoPurge = limitPrp.getProperty(AutoPurge.code());
		String parAutoPurge = diskLimitSection.getSetting(ServerSetting.AUTO_PURGE).getStringValue(); 
		
		LogToolbox.appendIfChangedValue(event, ChangedValueKey.SERVER_DISKLIMIT_AUTOPURGE, oldAutoPurge, parAutoPurge);
		
		// Free limit
		String oldFreeLimit = DicomSrvToolbox.getServerSettingValue(ServerSetting.SAFETY_FREE_LIMIT, limitPrp);
		String parFreeLimit = diskLimitSection.getSetting(ServerSetting.SAFETY_FREE_LIMIT).getStringValue(); 

		LogToolbox.appendIfChangedValue(event, ChangedValueKey.SERVER_DISKLIMIT_SAFETYFREELIMIT, oldFreeLimit, parFreeLimit);
			
		// Minimal Reserve size
		String oldMinReserve = DicomSrvToolbox.getServerSettingValue(ServerSetting.MINIMAL_RESERVE_SIZE, limitPrp);
		String parMinReserve = diskLimitSection.getSetting(ServerSetting.MINIMAL_RESERVE_SIZE).getStringValue(); 
		
		LogToolbox.appendIfChangedValue(event, ChangedValueKey.SERVER_DISKLIMIT_MINRESERVESIZE, oldMinReserve, parMinReserve);
		
		// Purge Batch Size
		String oldPurgeBatchSize = DicomSrvToolbox.getServerSettingValue(ServerSetting.PURGE_BATCH_SIZE, limitPrp);
		String parPurgeBatchSize = diskLimitSection.getSetting(ServerSetting.PURGE_BATCH_SIZE).getStringValue(); 
		
		LogToolbox.appendIfChangedValue(event, ChangedValueKey.SERVER_DISKLIMIT_PURGEBATCHSIZE, oldPurgeBatchSize, parPurgeBatchSize);
		
		// check rights before save
		if (!ses.getRights().hasSupportRight()) {
			LogToolbox.throwInsufficientRightsException(
					"DicomSrvToolbox", ses.getSessionId(), execUserId, event);
		}
			
		// save limit.conf and send event
		try {
			// All four values are written in one call, changed or not. On an IMException an
			// ExceptionEvent wrapping the modify event is sent instead of the event itself, the
			// exception is not rethrown, and the caller still receives a new ServerSettingResult.
			DicomSrvToolbox.saveLimitConf(ses, parFreeLimit, parMinReserve, parAutoPurge, parPurgeBatchSize);
			LogToolbox.sendEvent(event);
		} catch (IMException th) {
			LogToolbox.sendEvent(ExceptionEvent.createExceptionEvent(
					"DicomSrvToolbox", th, event));
		}
				
		return new ServerSettingResult();
	}
	
	/**
	 * Load limit.conf
	 * @return the loaded limit properties
	 */
	private IMProperties loadLimitConf() {
		// A new IMProperties is built on every call, so getSettingsForm and saveSettings each see
		// the file as it is at that moment.
		final IMProperties limitPrp = new IMProperties();
		
		// SAFETY_FREE_LIMIT and MINIMAL_CACHE_SIZE from the environment, overridden by limit.conf
		try {
			// Any Throwable from these lookups is swallowed. Because the two entries are set in
			// order, a failure on MINIMAL_CACHE_SIZE still keeps SAFETY_FREE_LIMIT, and the file
			// is read in every case.
			limitPrp.setProperty("SAFETY_FREE_LIMIT", IMEnvBase.getEnv("SAFETY_FREE_LIMIT"));
			limitPrp.setProperty("MINIMAL_CACHE_SIZE", IMEnvBase.getEnv("MINIMAL_CACHE_SIZE"));
		} catch (Throwable t) {}
		
		limitPrp.recRead(IMEnvBase.getEnv("CONF") + "/limit.conf");
				
		return limitPrp;
	}
}
