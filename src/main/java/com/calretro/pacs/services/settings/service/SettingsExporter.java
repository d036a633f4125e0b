/*
 * Adapts a SettingsFacade for publishing over RMI: createRMIImpl wraps the facade in a new
 * SettingsFacadeRMIServer on each call, and getRegistryName gives the fixed registry name.
 */
package com.calretro.pacs.services.settings.service;

import com.calretro.pacs.connector.Exporter;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.settings.client.interfaces.rmi.SettingsFacadeRMIServer;

import java.rmi.Remote;

public class SettingsExporter implements Exporter<SettingsFacade> {

	/**
	 * Set once by the constructor and shared by every server object created here.
	 */
	private SettingsFacade facade;

	public SettingsExporter(SettingsFacade facade) {
		this.facade = facade;
	}

	@Override
	public Remote createRMIImpl() {
		return new SettingsFacadeRMIServer(this.facade);
	}

	/**
	 * The name SettingsFacadeRMIClient looks the facade up under.
	 */
	@Override
	public String getRegistryName() {
		return "SettingsFacade";
	}
}
