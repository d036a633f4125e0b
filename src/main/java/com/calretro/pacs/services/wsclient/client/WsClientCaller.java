/*
 * Supplies the WSCLIENT module's facades. The constructor loads the in-process service
 * implementation reflectively and stores it as the local facade. createRemoteFacade builds an RMI
 * client for a host and port, and createDebugFacade wraps any facade in a logging decorator.
 */
package com.calretro.pacs.services.wsclient.client;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.config.ModuleType;
import com.calretro.pacs.services.wsclient.client.interfaces.WsClientFacade;
import com.calretro.pacs.services.wsclient.client.interfaces.debug.WsClientFacadeDebug;
import com.calretro.pacs.services.wsclient.client.interfaces.rmi.WsClientFacadeRMIClient;

import java.lang.reflect.InvocationTargetException;

public class WsClientCaller implements Caller<WsClientFacade> {

	public WsClientCaller() {
		try {
			// The implementation is found by class name through reflection, so this package
			// compiles without referencing the service package. The named class must have an
			// accessible no-argument constructor.
			setLocal( (WsClientFacade)Class.forName("com.calretro.pacs.services.wsclient.service.WsClient").getDeclaredConstructor().newInstance() );
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException | ClassNotFoundException e) {
			// A reflection failure is only printed, which leaves getLocal returning null.
			e.printStackTrace();
		}
	}

	/**
	 * Field initializers run before the constructor body, so this null does not overwrite the
	 * facade set in the constructor.
	 */
	private WsClientFacade wsclientFacade = null;

	public void setLocal(WsClientFacade wsclientFacade) {
		this.wsclientFacade = wsclientFacade;
	}

	public ModuleType getModuleType() {
		return ModuleType.WSCLIENT;
	}

	@Override
	public WsClientFacade getLocal() {
		return wsclientFacade;
	}

	@Override
	public WsClientFacade createRemoteFacade(int locality, String remoteHost, int remotePort, boolean secure) {
		// locality and secure are ignored; only host and port reach the RMI client.
		return new WsClientFacadeRMIClient(remoteHost, remotePort);
	}

	@Override
	public WsClientFacade createDebugFacade(WsClientFacade facade) {
		return new WsClientFacadeDebug(facade);
	}

}
