package com.calretro.pacs.services.wsclient.service.wormhole;

import com.calretro.iface.wormhole.DeleteOper;
import com.calretro.iface.wormhole.DeleteStudyRequest;
import com.calretro.iface.wormhole.DeleteStudyResponse;
import com.calretro.iface.wormhole.WormholePortType;
import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.PermanentDeleteOper;

/**
 * Asks the remote wormhole to delete a study of a folder; without a permanent delete operation
 * the delete is a regular one, the date and time apply to an invalidation.
 */
public class DeleteStudyClient extends WormholeClient<DeleteStudyRequest, DeleteStudyResponse> {
	String study;
	String folder;
	PermanentDeleteOper oper;
	String invalidateDate;
	String invalidateTime;

	public DeleteStudyClient(String transactionId, ReplicaDevice device, String study, String folder,
			PermanentDeleteOper oper, String invalidateDate, String invalidateTime) {
		super(transactionId, device);
		this.study = study;
		this.folder = folder;
		this.oper = oper;
		this.invalidateDate = invalidateDate;
		this.invalidateTime = invalidateTime;
	}

	@Override
	DeleteStudyRequest createRequest() {
		DeleteStudyRequest request = new DeleteStudyRequest();
		request.setStudy(study);
		request.setFolder(folder);
		request.setOper(oper == null ? DeleteOper.REGULAR : DeleteOper.valueOf(oper.name()));
		request.setInvalidateDate(invalidateDate);
		request.setInvalidateTime(invalidateTime);
		return request;
	}

	@Override
	DeleteStudyResponse send(WormholePortType port, DeleteStudyRequest request) {
		return port.deleteStudy(request);
	}

}
