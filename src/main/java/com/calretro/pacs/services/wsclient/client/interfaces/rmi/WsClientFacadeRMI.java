/*
 * Remote counterpart of WsClientFacade for Java RMI, with the same six operations. Each method
 * also declares RemoteException, as RMI requires of methods on a Remote interface. Arguments and
 * results are marshalled across the connection, so their types must be serializable.
 */
package com.calretro.pacs.services.wsclient.client.interfaces.rmi;

import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.PermanentDeleteOper;
import com.calretro.pacs.services.wsclient.client.interfaces.ValidatorResult;
import com.calretro.pacs.services.wsclient.client.interfaces.WsException;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface WsClientFacadeRMI extends Remote {

	/**
	 * validate declares no WsException, matching the local facade's signature.
	 */
	public ValidatorResult validate(ReplicaDevice replicaDevice) throws RemoteException;

	public Boolean storeDicomObject(String callingAeTitle, ReplicaDevice replicaDevice, String studyUid, String seriesUid) throws RemoteException, WsException;

    public Boolean repohandlerCallback(String callingHostname, ReplicaDevice replicaDevice, String studyUid, String targetArchiveRoot) throws RemoteException, WsException;

	public Boolean deleteStudy(String callingHostname, ReplicaDevice replicaDevice, String workingDirectory, String directoryPath, PermanentDeleteOper permDeleteOper, String deleteDate, String deleteTime) throws RemoteException, WsException;

	public Boolean cleanupObject(String workingDirectory, ReplicaDevice replicaDevice, String series, String object) throws RemoteException, WsException;

	public Boolean cleanupStudy(String workingDirectory, ReplicaDevice replicaDevice, String directoryPath) throws RemoteException, WsException;

    /**
     * Name under which the server object is looked up in the RMI registry; WsClientFacadeRMIClient
     * passes it to its base class.
     */
    public final static String RegistryName = "WsClientFacade";

}
