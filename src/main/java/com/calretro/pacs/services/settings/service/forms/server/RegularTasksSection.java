/*
 * Shows and saves the two daily purge day counts kept in CONF/daily.rec: PurgeOrder for orders and
 * PurgeLimit for keeping new studies. getSettingsForm loads the file through
 * loadDailyTasksProperties and makes both numbers read-only for users without the Support right.
 * saveSettings turns away non-support users first, records which values changed, and checks both
 * numbers with DicomSrvToolbox.checkNumberSetting against their ServerSettingConst entries. It
 * then has DicomSrvToolbox.saveDailyRec write them and sends the event.
 */
package com.calretro.pacs.services.settings.service.forms.server;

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
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.io.FileInputStream;

public class RegularTasksSection extends Section {

	public static ServerSettingsSection SECTION = ServerSettingsSection.TASKS;
	
	public SettingSection getSettingsForm(Session session) {
	
		SettingSection result = new SettingSection(SECTION);
		result.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_REGULAR_TASKS"));
		
		IMProperties dailyPrp = loadDailyTasksProperties();
		String purgeOrder = dailyPrp.getProperty("PurgeOrder");
		// PurgeOrder has no default, so a missing key shows an empty field, while PurgeLimit falls
		// back to the KEEP_NEW_STUDIES default.
		String purgeLimit = dailyPrp.getProperty("PurgeLimit", ""+ServerSettingConst.KEEP_NEW_STUDIES.m_default);
		// An empty string keeps setValue from receiving null.
		if (purgeOrder == null)
			purgeOrder = "";
		
		if (purgeLimit == null)
			purgeLimit = "";

		boolean isSupport = session.getRights().hasSupportRight(); 

		SettingNumber orderSetting = new SettingNumber(ServerSetting.PURGE_ORDERS);
		orderSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PURGE_ORDERS"));
		ServerSettingConst.PURGE_ORDERS.setConstsIn(orderSetting);
		orderSetting.setUnit(LocalizedMessage.getSimpleMessage("termDAYS"));
		orderSetting.setValue(purgeOrder);
		orderSetting.setReadOnly(!isSupport);
		
		SettingNumber keepNewSetting = new SettingNumber(ServerSetting.KEEP_NEW_STUDIES);
		keepNewSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_KEEP_NEW_STUDIES"));
		ServerSettingConst.KEEP_NEW_STUDIES.setConstsIn(keepNewSetting);
		keepNewSetting.setUnit(LocalizedMessage.getSimpleMessage("termDAYS"));
		keepNewSetting.setValue(purgeLimit);
		keepNewSetting.setReadOnly(!isSupport);
		
		result.addSetting(orderSetting);
		result.addSetting(keepNewSetting);
		
		return result;
	}

	public ServerSettingResult saveSettings(Session session, SettingSection section) throws UserlandException {
		String execUserId = session.getUser().getUserId();
		ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createRegularTasksEvent("DicomSrvToolbox", execUserId, session.getSessionId());
		// Non-support users are passed to LogToolbox.throwInsufficientRightsException with the
		// prepared event before any file is read.
		if (!session.getRights().hasSupportRight()) {
			LogToolbox.throwInsufficientRightsException("DicomSrvToolbox", session.getSessionId(), execUserId, event);
		}
		
		// The loaded properties serve only to supply the old values for the change log; the write
		// goes through saveDailyRec.
		IMProperties dailyPrp = loadDailyTasksProperties();
		String oldOrder = dailyPrp.getProperty("PurgeOrder");
		String oldLimit = dailyPrp.getProperty("PurgeLimit");
		
		String order = section.getSetting(ServerSetting.PURGE_ORDERS).getStringValue();
		String limit = section.getSetting(ServerSetting.KEEP_NEW_STUDIES).getStringValue();
		
		// Changes are appended from the raw submitted strings before validation. If either check
		// or the save throws, sendEvent is never reached and nothing is logged.
		LogToolbox.appendIfChangedValue(event, ChangedValueKey.SERVER_TASKS_PURGEORDERS, oldOrder, order);
		LogToolbox.appendIfChangedValue(event, ChangedValueKey.SERVER_TASKS_KEEPNEWSTUDIES, oldLimit, limit);

		DicomSrvToolbox.checkNumberSetting(execUserId, session.getSessionId(), ServerSetting.PURGE_ORDERS, order, ServerSettingConst.PURGE_ORDERS);
		DicomSrvToolbox.checkNumberSetting(execUserId, session.getSessionId(), ServerSetting.KEEP_NEW_STUDIES, limit, ServerSettingConst.KEEP_NEW_STUDIES);
		DicomSrvToolbox.saveDailyRec(order, limit);

		LogToolbox.sendEvent(event);

		return new ServerSettingResult();
	}
	
	/**
	 * Any failure opening or parsing daily.rec is swallowed and the empty or partly filled
	 * IMProperties is returned. A missing file therefore shows empty or default values rather than
	 * an error.
	 */
	IMProperties loadDailyTasksProperties() {
		IMProperties dailyPrp = new IMProperties();
		String dailyFileName = IMEnvBase.getEnv("CONF")+"/daily.rec";
		try{
			FileInputStream dailyIS = new FileInputStream(dailyFileName);
			dailyPrp.recLoad(dailyIS);
			dailyIS.close();
		}catch(Throwable th){}
		return dailyPrp;
	}
}
