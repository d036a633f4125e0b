/*
 * Builds and sends the request that asks a replica device to store one DICOM object of a study.
 * createRequest looks up where the study lives in the local DICOM repository and passes on only
 * the final folder name of that mount, along with the study and object ids. send hands the
 * finished request to the port's storeDicomObject operation.
 */
package com.calretro.pacs.services.wsclient.service.wormhole;

import com.calretro.iface.wormhole.StoreDicomObjectRequest;
import com.calretro.iface.wormhole.StoreDicomObjectResponse;
import com.calretro.iface.wormhole.WormholePortType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;
import com.calretro.pacs.wormhole.WormholeException;

import mellevex.repohandler.Repository;
import mellevex.repohandler.RepositoryHandler;

import java.nio.file.Paths;

public class StoreDicomObjectClient extends WormholeClient<StoreDicomObjectRequest, StoreDicomObjectResponse> {
	String study;
	String object;
	
	public StoreDicomObjectClient(String transactionId, ReplicaDevice device, String study, String object) {
		super(transactionId, device);
		this.study = study;
		this.object = object;
	}
	
	@Override
	StoreDicomObjectRequest createRequest() throws WormholeException {
		StoreDicomObjectRequest request = new StoreDicomObjectRequest();
		
		/*
		 * *************************************************************************
		 * Find the study's location in the DICOM repository.
		 * *************************************************************************
		 */
		try {
			// Any failure here, such as an unknown study, becomes a WormholeException thrown from
			// createRequest. WormholeClient.call lets that exception through before a port is
			// fetched, so nothing is sent.
			String mountPath = RepositoryHandler.getMountPath(Repository.DICOM, study);
			// repo is mounted at:
			// /mnt/local/data/image_export/repolist/relam1/RepoGroup_1/DicomRepo2
			// we only want DicomRepo2
			request.setRepoMount(Paths.get(mountPath).getFileName().toString());
		} catch (Throwable th) {
			//This study may not exist
			throw new WormholeException(String.format("Study '%s' could not be located in the DICOM repository", study));
		}
		
		request.setStudy(study);
		request.setObject(object);
		return request;
	}

	@Override
	StoreDicomObjectResponse send(WormholePortType port, StoreDicomObjectRequest request) {
		return port.storeDicomObject(request);
	}

}
