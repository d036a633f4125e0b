/*
 * Builds a cleanup-object request from the study and object given at construction and passes it to
 * the port's cleanupObject call, returning the response unchanged; the transaction id and device
 * go to the superclass.
 */
package com.calretro.pacs.services.wsclient.service.wormhole;

import com.calretro.iface.wormhole.CleanupObjectRequest;
import com.calretro.iface.wormhole.CleanupObjectResponse;
import com.calretro.iface.wormhole.WormholePortType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;

/**
 * Asks the remote wormhole to clean up one object of a study.
 */
public class CleanupObjectClient extends WormholeClient<CleanupObjectRequest, CleanupObjectResponse> {
	String study;
	String object;

	public CleanupObjectClient(String transactionId, ReplicaDevice device, String study, String object) {
		super(transactionId, device);
		this.study = study;
		this.object = object;
	}

	@Override
	CleanupObjectRequest createRequest() {
		CleanupObjectRequest request = new CleanupObjectRequest();
		// Both values are copied as they stand, so a null study or object reaches the request
		// unchecked.
		request.setStudy(study);
		request.setObject(object);
		return request;
	}

	@Override
	CleanupObjectResponse send(WormholePortType port, CleanupObjectRequest request) {
		return port.cleanupObject(request);
	}

}
