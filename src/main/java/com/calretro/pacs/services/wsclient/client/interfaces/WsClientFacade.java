/*
 * Declares the six WSCLIENT operations, which the local service, the RMI client and the debug
 * decorator implement. It also exposes the shared caller that produces those implementations.
 */
package com.calretro.pacs.services.wsclient.client.interfaces;

import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.PermanentDeleteOper;
import com.calretro.pacs.services.wsclient.client.WsClientCaller;

public interface WsClientFacade {

	/**
	 * Interface fields are implicitly static final, so one WsClientCaller is created when this
	 * interface is first initialized, and creating it triggers the reflective load of the service
	 * class.
	 */
	public final static WsClientCaller Caller = new WsClientCaller();

	public ValidatorResult validate(ReplicaDevice replicaDevice);

	public Boolean storeDicomObject(String callingAeTitle, ReplicaDevice replicaDevice, String studyUid, String seriesUid) throws WsException;

	public Boolean repohandlerCallback(String callingHostname, ReplicaDevice replicaDevice, String studyUid, String targetArchiveRoot) throws WsException;

	public Boolean deleteStudy(String callingHostname, ReplicaDevice replicaDevice,
			String workingDirectory, String directoryPath, PermanentDeleteOper permDeleteOper, String deleteDate, String deleteTime) throws WsException;

	public Boolean cleanupObject(String jc, ReplicaDevice replicaDevice, String seriesUid, String sopUid) throws WsException;

	public Boolean cleanupStudy(String jc, ReplicaDevice replicaDevice, String studyUid) throws WsException;

}
