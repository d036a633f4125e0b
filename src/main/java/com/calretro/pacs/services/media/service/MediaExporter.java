/*
 * Adapts a MediaFacade for RMI publishing by supplying a server object that wraps the facade and
 * the registry name it is bound under.
 */
package com.calretro.pacs.services.media.service;

import com.calretro.pacs.connector.Exporter;
import com.calretro.pacs.services.media.client.interfaces.MediaFacade;
import com.calretro.pacs.services.media.client.interfaces.rmi.MediaFacadeRMI;
import com.calretro.pacs.services.media.client.interfaces.rmi.MediaFacadeRMIServer;

import java.rmi.Remote;

public class MediaExporter implements Exporter<MediaFacade> {

	private MediaFacade facade;

	public MediaExporter(MediaFacade facade) {
		this.facade = facade;
	}

	@Override
	public Remote createRMIImpl() {
		// Each call builds a new server object around the facade given to the constructor.
		return new MediaFacadeRMIServer(this.facade);
	}

	/**
	 * The name MediaFacadeRMIClient looks the facade up under.
	 */
	@Override
	public String getRegistryName() {
		return MediaFacadeRMI.RegistryName;
	}
}
