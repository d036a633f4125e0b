/*
 * Builds the Settings facade, wraps it in a debug facade when tracing is on, registers it for
 * local callers and exports it over RMI; the instance start and stop call the static Start and
 * Stop.
 */
package com.calretro.pacs.services.settings.service;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.RMIPublisher;
import com.calretro.pacs.connector.Service;
import com.calretro.pacs.connector.config.ModuleType;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.settings.client.interfaces.debug.SettingsFacadeDebug;

public class SettingsService extends Service {

	public static void Start() throws Exception {
		SettingsFacade facade = new Settings();
		if (Connector.isTracing()) {
			facade = new SettingsFacadeDebug(facade);
		}
		// Wrapping comes before setLocal and export, so local and remote callers get the same
		// facade object.
		SettingsFacade.Caller.setLocal(facade);

		RMIPublisher.getInstance().export(new SettingsExporter(facade));
	}

	public static void Stop() { /* nothing to stop */
	}

	@Override
	public void start() throws Exception {
		Start();
	}

	@Override
	public void stop() throws Exception {
		Stop();
	}

	@Override
	public ModuleType getType() {
		return ModuleType.SETTINGS;
	}
}
