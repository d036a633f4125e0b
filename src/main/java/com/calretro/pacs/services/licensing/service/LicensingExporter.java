/*
 * Supplies what the RMI publisher needs to export a LicensingFacade: an RMI server object that
 * wraps the given facade, and the name to use in the registry.
 */
package com.calretro.pacs.services.licensing.service;

import com.calretro.pacs.connector.Exporter;
import com.calretro.pacs.services.licensing.client.interfaces.LicensingFacade;
import com.calretro.pacs.services.licensing.client.interfaces.rmi.LicensingFacadeRMIServer;

import java.rmi.Remote;

public class LicensingExporter implements Exporter<LicensingFacade> {

	private LicensingFacade facade;

	public LicensingExporter(LicensingFacade facade) {
		this.facade = facade;

	}

	public Remote createRMIImpl() {
		return new LicensingFacadeRMIServer(facade);
	}

	public String getRegistryName() {
		return "LicensingFacade";
	}
}
