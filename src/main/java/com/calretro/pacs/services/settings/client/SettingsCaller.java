/*
 * Supplies the settings facade in three ways: created locally by reflection during construction,
 * as an RMI client built from a host and port, or wrapped for debugging. SettingsFacade holds one
 * shared instance.
 */
package com.calretro.pacs.services.settings.client;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.config.ModuleType;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.settings.client.interfaces.debug.SettingsFacadeDebug;
import com.calretro.pacs.services.settings.client.interfaces.rmi.SettingsFacadeRMIClient;

import java.lang.reflect.InvocationTargetException;

public class SettingsCaller implements Caller<SettingsFacade> {
	public SettingsCaller() {
		try {
			// Any listed reflection failure is only printed, which leaves getLocal returning null
			// until setLocal is called.
			setLocal((SettingsFacade) Class
					.forName("com.calretro.pacs.services.settings.service.Settings")
					.getDeclaredConstructor().newInstance());
		} catch (InstantiationException | IllegalAccessException
				| IllegalArgumentException | InvocationTargetException
				| NoSuchMethodException | SecurityException
				| ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Its null initializer runs before the constructor body, so the value set by the constructor's
	 * setLocal is kept.
	 */
	private SettingsFacade settingsFacade = null;

	public void setLocal(SettingsFacade settingsFacade) {
		this.settingsFacade = settingsFacade;
	}

	public ModuleType getModuleType() {
		return ModuleType.SETTINGS;
	}

	@Override
	public SettingsFacade getLocal() {
		return this.settingsFacade;
	}

	@Override
	public SettingsFacade createRemoteFacade(int locality, String remoteHost,
			int remotePort, boolean secure) {
		// Only host and port are passed to the client; locality and secure are not used here.
		return new SettingsFacadeRMIClient(remoteHost, remotePort);
	}

	@Override
	public SettingsFacade createDebugFacade(SettingsFacade settingsFacade) {
		return new SettingsFacadeDebug(settingsFacade);
	}

}
