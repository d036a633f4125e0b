/*
 * Builds and saves the disk limit settings form. Each method starts from loadLimitConf, which
 * merges environment values with limit.conf into one IMProperties. The form shows auto purge,
 * safety free limit, minimal reserve size, purge batch size and home disk-full limit. These fields
 * are editable only for sessions with the Support right. saveSettings records every changed value
 * in one ModifyServerSettingsEvent before it checks rights. It then writes all five values through
 * DicomSrvToolbox.saveLimitConf and sends that event, or an exception event if the write fails.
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
import mellevex.jsputil.AutoPurge;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

public class DiskLimitSection extends Section {

	public static ServerSettingsSection SECTION = ServerSettingsSection.DISK;
	@Override
	public SettingSection getSettingsForm(Session session) {
		SettingSection diskLimitSection = new SettingSection(SECTION);
		diskLimitSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DISK_LIMIT_SETTINGS"));

		// load limit conf
		IMProperties limitPrp = loadLimitConf();

		boolean isSupport = session.getRights().hasRight(PacsRight.Support);
		// A missing auto purge property falls back to AutoPurge.defaultText() before the string is
		// turned into an AutoPurge value.
		AutoPurge propAutoPurge = AutoPurge.stringToValue(limitPrp.getProperty(AutoPurge.code(), AutoPurge.defaultText()));
		// auto purge settings
		SettingDropDown autoPurgeSetting = new SettingDropDown(ServerSetting.AUTO_PURGE);
		autoPurgeSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_AUTO_PURGE"));
		// populate options
		autoPurgeSetting.addItem(AutoPurge.TRUE.toString(), LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_AUTO_PURGE_TRUE"));
		autoPurgeSetting.addItem(AutoPurge.FALSE.toString(), LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_AUTO_PURGE_FALSE"));
		autoPurgeSetting.addItem(AutoPurge.EXCLUDE_REPORT.toString(), LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_AUTO_PURGE_EXC_REPORTS"));
		// select option by value
		autoPurgeSetting.setValue(propAutoPurge.toString());
		// read only dummy autopurge setting
		SettingText readOnlyAutoPurgeSetting = new SettingText(ServerSetting.AUTO_PURGE, propAutoPurge.toString());
		readOnlyAutoPurgeSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_AUTO_PURGE"));
		readOnlyAutoPurgeSetting.setReadOnly(true);
		// Both settings carry the ServerSetting.AUTO_PURGE key, so only one of them is added.
		// Support users get the drop-down with three options, and everyone else gets a read-only
		// text field showing the stored value.
		if(isSupport) {
			diskLimitSection.addSetting(autoPurgeSetting);
		} else {
			diskLimitSection.addSetting(readOnlyAutoPurgeSetting);
		}


		// free limit settings
		String fl = limitPrp.getProperty("SAFETY_FREE_LIMIT", String.valueOf(ServerSettingConst.SAFETY_FREE_LIMIT.m_default));
		int nFreeLimit =  ServerSettingConst.SAFETY_FREE_LIMIT.m_default;
		// An unparsable stored value, such as "ten", is swallowed and leaves nFreeLimit at the
		// default. The reserve size and batch size below follow the same pattern.
		try {nFreeLimit = Integer.parseInt(fl); } catch(java.lang.NumberFormatException e) {}
		SettingNumber safetyFreeSetting = new SettingNumber(ServerSetting.SAFETY_FREE_LIMIT, Integer.valueOf(nFreeLimit));
		safetyFreeSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SAFETY_FREE_LIMIT"));
		ServerSettingConst.SAFETY_FREE_LIMIT.setConstsIn(safetyFreeSetting);
		// The numeric fields are still added for non-Support users but are marked read-only,
		// unlike auto purge, which swaps in a different setting.
		safetyFreeSetting.setReadOnly(!isSupport);
		safetyFreeSetting.setUnit("%");
		diskLimitSection.addSetting(safetyFreeSetting);


		// minimal reserve size settings
		String mr = DicomSrvToolbox.getServerSettingValue(ServerSetting.MINIMAL_RESERVE_SIZE, limitPrp, String.valueOf(ServerSettingConst.MINIMAL_RESERVE_SIZE.m_default));
		int nReserveSize = ServerSettingConst.MINIMAL_RESERVE_SIZE.m_default;
		try { nReserveSize = Integer.parseInt(mr); } catch( java.lang.NumberFormatException ex ) {}
		SettingNumber minimalReserveSetting = new SettingNumber(ServerSetting.MINIMAL_RESERVE_SIZE, Integer.valueOf(nReserveSize));
		minimalReserveSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MINIMAL_RESERVE_SIZE"));
		ServerSettingConst.MINIMAL_RESERVE_SIZE.setConstsIn(minimalReserveSetting);
		minimalReserveSetting.setReadOnly(!isSupport);
		minimalReserveSetting.setUnit("%");
		diskLimitSection.addSetting(minimalReserveSetting);


		// purge batch size settings
		String pbs = DicomSrvToolbox.getServerSettingValue(ServerSetting.PURGE_BATCH_SIZE, limitPrp, String.valueOf(ServerSettingConst.PURGE_BATCH_SIZE.m_default));
		int nPurgeBatchSize = ServerSettingConst.PURGE_BATCH_SIZE.m_default;
		try { nPurgeBatchSize = Integer.parseInt(pbs); } catch( java.lang.NumberFormatException ex ) {}
		SettingNumber purgeBatchSizeSetting = new SettingNumber(ServerSetting.PURGE_BATCH_SIZE, Integer.valueOf(nPurgeBatchSize));
		purgeBatchSizeSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PURGE_BATCH_SIZE"));
		ServerSettingConst.PURGE_BATCH_SIZE.setConstsIn(purgeBatchSizeSetting);
		purgeBatchSizeSetting.setReadOnly(!isSupport);
		diskLimitSection.addSetting(purgeBatchSizeSetting);


		// HOME_DISKFULL_LIMIT settings
		Integer nHDLimit = null;
		// This property has no default string, so null marks it as absent. That lets the fallbacks
		// below treat a missing value and an unparsable value the same way.
		String hdl = limitPrp.getProperty("HOME_DISKFULL_LIMIT", null);
		if( hdl != null ) {
			try {
				nHDLimit = Integer.parseInt(hdl);
			} catch( java.lang.NumberFormatException ex ) { }
		}
		if( nHDLimit == null ) {
			String sfl = limitPrp.getProperty("SAFETY_FREE_LIMIT", null);
			if( sfl != null ) {
				try {
					int nSFL = Integer.parseInt(sfl);
					// This value is derived from the raw stored safety free limit, not from
					// nFreeLimit, and uses integer division. A stored 10 gives 100 - 5 = 95, and
					// 15 gives 100 - 7 = 93.
					nHDLimit = 100 - nSFL/2;
				} catch( java.lang.NumberFormatException ex ) { }
			}
			// The default applies only when neither HOME_DISKFULL_LIMIT nor SAFETY_FREE_LIMIT is
			// present and parsable.
			if( nHDLimit == null ) {
				nHDLimit = ServerSettingConst.HOME_DISKFULL_LIMIT.m_default;
			}
		}
		SettingNumber homeDiskFullSetting = new SettingNumber(ServerSetting.HOME_DISKFULL_LIMIT, nHDLimit);
		homeDiskFullSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_HOME_DISKFULL_LIMIT"));
		ServerSettingConst.HOME_DISKFULL_LIMIT.setConstsIn(homeDiskFullSetting);
		homeDiskFullSetting.setReadOnly(!isSupport);
		homeDiskFullSetting.setUnit("%");
		diskLimitSection.addSetting(homeDiskFullSetting);

		return diskLimitSection;
	}

	@Override
	public ServerSettingResult saveSettings(Session session, SettingSection section) throws UserlandException {
		// read disklimit config file
		IMProperties limitPrp = loadLimitConf();
		// add event notification
		String execUserId = session.getUser().getUserId();
		// The event is created before the rights check, so a rejected attempt can still report the
		// values it tried to change.
		ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createDisklimitEvent("DicomSrvToolbox", execUserId, session.getSessionId());
		String oldAutoPurge = limitPrp.getProperty(AutoPurge.code());
		// Each new value is taken as a string straight from the submitted section, with no parsing
		// or range check in this method.
		String parAutoPurge = section.getSetting(ServerSetting.AUTO_PURGE).getStringValue();
		LogToolbox.appendIfChangedValue(event, ChangedValueKey.SERVER_DISKLIMIT_AUTOPURGE, oldAutoPurge, parAutoPurge);

		String oldFreeLimit = DicomSrvToolbox.getServerSettingValue(ServerSetting.SAFETY_FREE_LIMIT, limitPrp);
		String parFreeLimit = section.getSetting(ServerSetting.SAFETY_FREE_LIMIT).getStringValue();
		LogToolbox.appendIfChangedValue(event, ChangedValueKey.SERVER_DISKLIMIT_SAFETYFREELIMIT, oldFreeLimit, parFreeLimit);

		String oldMinReserve = DicomSrvToolbox.getServerSettingValue(ServerSetting.MINIMAL_RESERVE_SIZE, limitPrp);
		String parMinReserve = section.getSetting(ServerSetting.MINIMAL_RESERVE_SIZE).getStringValue();
		LogToolbox.appendIfChangedValue(event, ChangedValueKey.SERVER_DISKLIMIT_MINRESERVESIZE, oldMinReserve, parMinReserve);

		String oldPurgeBatchSize = DicomSrvToolbox.getServerSettingValue(ServerSetting.PURGE_BATCH_SIZE, limitPrp);
		String parPurgeBatchSize = section.getSetting(ServerSetting.PURGE_BATCH_SIZE).getStringValue();
		LogToolbox.appendIfChangedValue(event, ChangedValueKey.SERVER_DISKLIMIT_PURGEBATCHSIZE, oldPurgeBatchSize, parPurgeBatchSize);

		String oldHomeDiskfullLimit = DicomSrvToolbox.getServerSettingValue(ServerSetting.HOME_DISKFULL_LIMIT, limitPrp);
		String parHomeDiskfullLimit = section.getSetting(ServerSetting.HOME_DISKFULL_LIMIT).getStringValue();
		LogToolbox.appendIfChangedValue(event, ChangedValueKey.SERVER_DISKLIMIT_HOMEDISKFULLLIMIT, oldHomeDiskfullLimit, parHomeDiskfullLimit);

		// if insufficient rights throws UserlandException
		if(!session.getRights().hasSupportRight()) {
			// Rights are checked with hasSupportRight only after all five comparisons. The event
			// holding those changes is passed along with the session and user ids.
			LogToolbox.throwInsufficientRightsException("DicomSrvToolbox", session.getSessionId(), execUserId, event);
		}

		// On IMException the change event is wrapped in an ExceptionEvent and sent in its place.
		// The caller gets the same empty result either way, so a failed write shows up only
		// through that event.
		try {
			// All five values are written in one call, in the order free limit, reserve, auto
			// purge, batch size, home disk-full limit. The event is sent only if that call returns
			// normally.
			DicomSrvToolbox.saveLimitConf(session, parFreeLimit, parMinReserve, parAutoPurge, parPurgeBatchSize, parHomeDiskfullLimit);
			LogToolbox.sendEvent(event);
		} catch (IMException th) {
			// if error adds exception event to event
			LogToolbox.sendEvent(ExceptionEvent.createExceptionEvent("DicomSrvToolbox", th, event));
		}
		// creates empty result
		return new ServerSettingResult();
	}

	/**
	 * Both methods use this loader, so the form and the comparison in saveSettings start from the
	 * same merged view.
	 */
	private IMProperties loadLimitConf() {
		IMProperties limitPrp = new IMProperties();
		try
		{
			// Seeding from the environment is wrapped in a catch of Throwable. Any failure here is
			// ignored, and limit.conf is still read afterwards.
			limitPrp.setProperty("SAFETY_FREE_LIMIT", mellevex.imsession.IMEnvBase.getEnv("SAFETY_FREE_LIMIT"));
			limitPrp.setProperty("MINIMAL_CACHE_SIZE", mellevex.imsession.IMEnvBase.getEnv("MINIMAL_CACHE_SIZE"));
		}
		catch( Throwable ex ) {}
		// limit.conf is read into the same object after the environment values, from the directory
		// named by the CONF environment variable.
		limitPrp.recRead(mellevex.imsession.IMEnvBase.getEnv("CONF") + "/limit.conf");
		return limitPrp;
	}


}
