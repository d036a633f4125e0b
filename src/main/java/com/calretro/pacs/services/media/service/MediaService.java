/*
 * Start() builds the media facade, wraps it in a debug decorator when tracing is on, registers it
 * as the local caller target and then exports it over RMI. The instance methods only delegate to
 * the static ones.
 */
package com.calretro.pacs.services.media.service;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.RMIPublisher;
import com.calretro.pacs.connector.Service;
import com.calretro.pacs.connector.config.ModuleType;
import com.calretro.pacs.services.media.client.interfaces.MediaFacade;
import com.calretro.pacs.services.media.client.interfaces.debug.MediaFacadeDebug;

public class MediaService extends Service {

	public static void Start() throws Exception {
		MediaFacade facade = new Media();
		if (Connector.isTracing()) {
			facade = new MediaFacadeDebug(facade);
		}
		// This runs before the RMI export, so local callers already get the facade, possibly
		// debug-wrapped, even if the export throws.
		MediaFacade.Caller.setLocal(facade);

		RMIPublisher.getInstance().export(new MediaExporter(facade));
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
		return ModuleType.MEDIA;
	}
}
