/*
 * Supplies Hermes facades for the connector's Caller contract: the instance set through setLocal,
 * a new RMI client for a host and registry port, or a debug facade built around a given one; the
 * module type is always HERMES.
 */
package com.calretro.pacs.services.hermes.client;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.config.ModuleType;
import com.calretro.pacs.services.hermes.client.interfaces.HermesFacade;
import com.calretro.pacs.services.hermes.client.interfaces.debug.HermesFacadeDebug;
import com.calretro.pacs.services.hermes.client.interfaces.rmi.HermesFacadeRMIClient;

public class HermesCaller implements Caller<HermesFacade> {
	
	/**
	 * Null until setLocal runs.
	 */
	private HermesFacade hermesFacade = null;

	public void setLocal(HermesFacade local) {
		hermesFacade = local;
	}

	public ModuleType getModuleType() {
		return ModuleType.HERMES;
	}

	@Override
	public HermesFacade getLocal() {
		return hermesFacade;
	}

	@Override
	public HermesFacade createRmiFacade(String host, int rmiRegistryPort) {
		return new HermesFacadeRMIClient(host, rmiRegistryPort);
	}

	@Override
	public HermesFacade createDebugFacade(HermesFacade facade) {
		return new HermesFacadeDebug(facade);
	}


}
