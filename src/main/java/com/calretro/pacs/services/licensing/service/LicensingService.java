/*
 * Builds the licensing facade, wrapped in a debug facade when connector tracing is on, hands it to
 * LicensingFacade.Caller as the local facade, and exports it over RMI. The instance start and stop
 * methods call the static ones, and Stop does no work.
 */
package com.calretro.pacs.services.licensing.service;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.RMIPublisher;
import com.calretro.pacs.connector.Service;
import com.calretro.pacs.connector.config.ModuleType;
import com.calretro.pacs.services.licensing.client.interfaces.LicensingFacade;
import com.calretro.pacs.services.licensing.client.interfaces.debug.LicensingFacadeDebug;

public class LicensingService extends Service {

	public static void Start() throws Exception {
		LicensingFacade licensingFacade;

		licensingFacade = new Licensing();
		if (Connector.isTracing()) {
			licensingFacade = new LicensingFacadeDebug(licensingFacade);
		}

		// Local callers and the RMI exporter get the same facade object, so tracing covers both.
		LicensingFacade.Caller.setLocal(licensingFacade);

		RMIPublisher.getInstance().export(new LicensingExporter(licensingFacade));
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
		return ModuleType.LICENSING;
	}
}
