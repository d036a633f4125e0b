package com.calretro.pacs.services.wsclient.service.wormhole;

import com.calretro.iface.wormhole.ValidateRequest;
import com.calretro.iface.wormhole.ValidateResponse;
import com.calretro.iface.wormhole.WormholePortType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;

import java.util.UUID;

/**
 * Asks the remote wormhole to validate this device as its origin; the validation runs under a
 * transaction id of its own.
 */
public class ValidateClient extends WormholeClient<ValidateRequest, ValidateResponse> implements AutoCloseable {

	public ValidateClient(ReplicaDevice device) {
		super(UUID.randomUUID().toString(), device);
	}

	@Override
	ValidateRequest createRequest() {
		return new ValidateRequest();
	}

	@Override
	ValidateResponse send(WormholePortType port, ValidateRequest request) {
		return port.validate(request);
	}

	/**
	 * The validation leaves nothing behind to release.
	 */
	@Override
	public void close() {
	}

}
