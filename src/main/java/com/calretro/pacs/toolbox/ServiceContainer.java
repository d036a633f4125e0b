/*
 * Caches facades looked up from the Connector singleton, one static field per service. Each getter
 * fetches its facade on first use. If the lookup yields nothing, the getter logs an error, returns
 * null and retries on the next call. Once a facade is cached, the same instance is returned
 * without consulting the Connector again.
 */
package com.calretro.pacs.toolbox;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.EventDispatcherFacade;
import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.licensing.client.interfaces.LicensingFacade;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import mellevex.util.Helper;

public class ServiceContainer {
	
	/**
	 * These fields are neither synchronized nor volatile, so concurrent first calls can each
	 * perform the lookup.
	 */
	private static EventDispatcherFacade eventDispatcher = null;
	private static LicensingFacade licensing = null;
	private static SettingsFacade settings = null;
	private static UserManagerFacade userManager = null;
	private static TableBrokerFacade tableBroker = null;
	
	public static EventDispatcherFacade getEventDispatcher() {
		if (eventDispatcher == null)
			eventDispatcher = (EventDispatcherFacade)Connector.getInstance().get(EventDispatcherFacade.Caller);
		// This is checked after the lookup, so every call that still finds no service logs the
		// error again.
		if (eventDispatcher == null)
			Helper.ERRORLOG("EventDispatcher instance in Connector is null!");			
		return eventDispatcher;
	}
	
	public static LicensingFacade getLicensing() {
		if (licensing == null)
			licensing = (LicensingFacade)Connector.getInstance().get((Caller) LicensingFacade.Caller);
		if (licensing == null)
			Helper.ERRORLOG("Licensing instance in Connector is null!");
		return licensing;
	}
	
	public static SettingsFacade getSettings() {
		if (settings == null)
			settings = (SettingsFacade)Connector.getInstance().get((Caller) SettingsFacade.Caller);
		if (settings == null)
			Helper.ERRORLOG("Settings instance in Connector is null!");
		return settings;
	}
	
	public static UserManagerFacade getUserManager() {
		if (userManager == null)
			userManager = (UserManagerFacade)Connector.getInstance().get((Caller) UserManagerFacade.Caller);
		if (userManager == null)
			Helper.ERRORLOG("UserManager instance in Connector is null!");
		return userManager;
	}
	
	/**
	 * This is the same Connector lookup that QueryToolbox performs directly.
	 */
	public static TableBrokerFacade getTableBroker() {
		if (tableBroker == null)
			tableBroker = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		if (tableBroker == null)
			Helper.ERRORLOG("TableBroker instance in Connector is null!");
		return tableBroker;
	}

}
