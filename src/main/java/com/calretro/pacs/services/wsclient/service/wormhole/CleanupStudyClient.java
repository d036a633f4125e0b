/*
 * Builds a cleanup-study request holding only the study given at construction and passes it to the
 * port's cleanupStudy call, returning the response unchanged; the transaction id and device go to
 * the superclass.
 */
package com.calretro.pacs.services.wsclient.service.wormhole;

import com.calretro.iface.wormhole.CleanupStudyRequest;
import com.calretro.iface.wormhole.CleanupStudyResponse;
import com.calretro.iface.wormhole.WormholePortType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;

/**
 * Asks the remote wormhole to clean up a study.
 */
public class CleanupStudyClient extends WormholeClient<CleanupStudyRequest, CleanupStudyResponse> {
	String study;

	public CleanupStudyClient(String transactionId, ReplicaDevice device, String study) {
		super(transactionId, device);
		this.study = study;
	}

	@Override
	CleanupStudyRequest createRequest() {
		CleanupStudyRequest request = new CleanupStudyRequest();
		// Only the study is set, with no object as in the per-object cleanup; a null study is
		// passed on unchecked.
		request.setStudy(study);
		return request;
	}

	@Override
	CleanupStudyResponse send(WormholePortType port, CleanupStudyRequest request) {
		return port.cleanupStudy(request);
	}

}
