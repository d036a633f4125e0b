package com.calretro.pacs.services.wsclient.service.wormhole;

import com.calretro.iface.wormhole.RepohandlerCallbackRequest;
import com.calretro.iface.wormhole.RepohandlerCallbackResponse;
import com.calretro.iface.wormhole.WormholePortType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;

import mellevex.repohandler.Repository;

/**
 * Tells the remote wormhole which mount of the DICOM repository a study now lives on; a null
 * mount tells it the study has left the repository.
 */
public class RepohandlerCallbackClient extends WormholeClient<RepohandlerCallbackRequest, RepohandlerCallbackResponse> {
	String study;
	String mount;

	public RepohandlerCallbackClient(String transactionId, ReplicaDevice device, String study, String mount) {
		super(transactionId, device);
		this.study = study;
		this.mount = mount;
	}

	@Override
	RepohandlerCallbackRequest createRequest() {
		RepohandlerCallbackRequest request = new RepohandlerCallbackRequest();
		request.setRepository(Repository.DICOM.getLocation());
		request.setRepoMount(mount);
		request.setStudy(study);
		return request;
	}

	@Override
	RepohandlerCallbackResponse send(WormholePortType port, RepohandlerCallbackRequest request) {
		return port.repohandlerCallback(request);
	}

}
