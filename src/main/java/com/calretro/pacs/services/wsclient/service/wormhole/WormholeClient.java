/*
 * Template for one wormhole call: subclasses supply createRequest and send, and call() runs them
 * in that order, stamping the transaction id on the request in between.
 */
package com.calretro.pacs.services.wsclient.service.wormhole;

import com.calretro.iface.wormhole.RequestBase;
import com.calretro.iface.wormhole.ResponseBase;
import com.calretro.iface.wormhole.WormholePortType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;
import com.calretro.pacs.wormhole.WormholeException;

import mellevex.util.Helper;

public abstract class WormholeClient<Q extends RequestBase, R extends ResponseBase> {
	/**
	 * Static, so every client of every subclass shares one per-device port cache.
	 */
	static final PortManager PORT_MANAGER = new PortManager();
	
	String transactionId;
	ReplicaDevice device;

	public WormholeClient(String transactionId, ReplicaDevice device) {
		this.transactionId = transactionId;
		this.device = device;
	}

	abstract Q createRequest() throws WormholeException;

	abstract R send(WormholePortType port, Q value);

	public final R call() throws WormholeException {
		Q request = createRequest();
		request.setTransaction(transactionId);
		// Only the port lookup and send are wrapped; failures there become a WormholeException
		// naming the request class and the device id.
		try {
			return send(PORT_MANAGER.getPort(device), request);
		} catch (Throwable th) {
			Helper.defaultCatch(th);
			throw new WormholeException(String.format("Communication error while sending %s to %s", request.getClass().getSimpleName(), device.getId()));
		}
	}
}
