/*
 * Server-side adapter that exposes a local WsClientFacade through the WsClientFacadeRMI remote
 * interface. Each remote method forwards its arguments unchanged to the wrapped facade and returns
 * the facade's result.
 */
package com.calretro.pacs.services.wsclient.client.interfaces.rmi;

import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.PermanentDeleteOper;
import com.calretro.pacs.services.wsclient.client.interfaces.ValidatorResult;
import com.calretro.pacs.services.wsclient.client.interfaces.WsClientFacade;
import com.calretro.pacs.services.wsclient.client.interfaces.WsException;

import java.rmi.RemoteException;

public class WsClientFacadeRMIServer implements WsClientFacadeRMI {

	/**
	 * Receives every remote call; this can be any WsClientFacade, including a WsClientFacadeDebug
	 * wrapper.
	 */
	private WsClientFacade facade;
	
	public WsClientFacadeRMIServer(WsClientFacade facade) {
		this.facade = facade;
	}
	
	/**
	 * None of these methods throws RemoteException itself; the declaration is there because the
	 * remote interface requires it. A WsException from the facade is marshalled back by RMI to the
	 * calling client, where WsClientFacadeRMIClient lets it through.
	 */
	@Override
	public ValidatorResult validate(ReplicaDevice replicaDevice) throws RemoteException {
		return facade.validate(replicaDevice);
	}

	@Override
	public Boolean storeDicomObject(String callingAeTitle, ReplicaDevice replicaDevice, String studyUid, String seriesUid) throws RemoteException, WsException {
		return facade.storeDicomObject(callingAeTitle, replicaDevice, studyUid, seriesUid);
	}

	@Override
	public Boolean repohandlerCallback(String callingHostname, ReplicaDevice replicaDevice, String studyUid, String targetArchiveRoot) throws RemoteException, WsException {
		return facade.repohandlerCallback(callingHostname, replicaDevice, studyUid, targetArchiveRoot);
	}

	@Override
	public Boolean deleteStudy(String callingHostname, ReplicaDevice replicaDevice, String workingDirectory, String directoryPath, PermanentDeleteOper permDeleteOper, String deleteDate, String deleteTime) throws RemoteException, WsException {
		return facade.deleteStudy(callingHostname, replicaDevice, workingDirectory, directoryPath, permDeleteOper, deleteDate, deleteTime);
	}

	@Override
	public Boolean cleanupObject(String workingDirectory, ReplicaDevice replicaDevice, String series, String object) throws RemoteException, WsException {
		return facade.cleanupObject(workingDirectory, replicaDevice, series, object);
	}

	@Override
	public Boolean cleanupStudy(String workingDirectory, ReplicaDevice replicaDevice, String directoryPath) throws RemoteException, WsException {
		return facade.cleanupStudy(workingDirectory, replicaDevice, directoryPath);
	}
	
}
