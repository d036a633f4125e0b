/*
 * Calls a WsClientFacadeRMI server through a stub obtained by RMIClientBase for the given host,
 * port and registry name. Every method calls the stub, and on RemoteException it invalidates the
 * stub and tries exactly once more. A second RemoteException invalidates the stub again and is
 * wrapped in ConnectorException. A WsException raised by the server is not caught, so it reaches
 * the caller as declared.
 */
package com.calretro.pacs.services.wsclient.client.interfaces.rmi;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.connector.RMIClientBase;
import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.PermanentDeleteOper;
import com.calretro.pacs.services.wsclient.client.interfaces.ValidatorResult;
import com.calretro.pacs.services.wsclient.client.interfaces.WsClientFacade;
import com.calretro.pacs.services.wsclient.client.interfaces.WsException;

import java.rmi.RemoteException;

/**
 * Implementing WsClientFacade lets callers and WsClientFacadeDebug use this class interchangeably
 * with the local service.
 */
public class WsClientFacadeRMIClient extends RMIClientBase<WsClientFacadeRMI> implements WsClientFacade {
    
	public WsClientFacadeRMIClient(String host, int port) {
        // The registry name is always WsClientFacadeRMI.RegistryName, so the server object must be
        // bound under that name in the registry at host:port.
        super(host, port, WsClientFacadeRMI.RegistryName);
    }

	@Override
	public ValidatorResult validate(ReplicaDevice replicaDevice) {
       
        try {
            
        	// Only RemoteException is caught; a RuntimeException from getStub or from the remote
        	// method propagates without a retry.
        	return getStub().validate(replicaDevice);
        
        } catch (RemoteException ex) {
            // The stub is invalidated before the second attempt, so the retry goes through getStub
            // again instead of reusing the reference from the failed call.
            invalidateStub();
            try {
                return getStub().validate(replicaDevice);
            } catch (RemoteException ex2) {
                invalidateStub();
                // validate declares no checked exceptions, so ConnectorException must be
                // unchecked. The message names the interface, method, registry and name; for
                // example, host hostA and port 1099 give "registry (hostA:1099) under name
                // (WsClientFacade)". The first exception ex is dropped, and only ex2 becomes the
                // cause.
                throw new ConnectorException("RMI call (" + "WsClientFacadeRMI" + ".validate()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex2);
            }
        }
		
	}

	@Override
	public Boolean storeDicomObject(String callingAeTitle, ReplicaDevice replicaDevice, String studyUid, String seriesUid) throws WsException {
		
        try {
      
        	// A WsException thrown by the remote storeDicomObject is not a RemoteException, so it
        	// skips both the retry and the wrapping.
        	return getStub().storeDicomObject(callingAeTitle,  replicaDevice, studyUid, seriesUid);
        
        } catch (RemoteException ex) {
            invalidateStub();
            try {
                return getStub().storeDicomObject(callingAeTitle,  replicaDevice, studyUid, seriesUid);
                
            } catch (RemoteException ex2) {
                invalidateStub();
                throw new ConnectorException("RMI call (" + "WsClientFacadeRMI" + ".storeDicomObject()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex2);
            }
        }
		
	}

	@Override
	public Boolean repohandlerCallback(String callingHostname, ReplicaDevice replicaDevice, String studyUid, String targetArchiveRoot) throws WsException {

        try {
            
        	return getStub().repohandlerCallback(callingHostname,  replicaDevice, studyUid, targetArchiveRoot);
        
        } catch (RemoteException ex) {
            invalidateStub();
            try {
                return getStub().repohandlerCallback(callingHostname,  replicaDevice, studyUid, targetArchiveRoot);

            } catch (RemoteException ex2) {
                invalidateStub();
                throw new ConnectorException("RMI call (" + "WsClientFacadeRMI" + ".repohandlerCallback()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex2);
            }
        }
		
	}

	@Override
	public Boolean deleteStudy(String callingHostname, ReplicaDevice replicaDevice, String workingDirectory, String directoryPath, PermanentDeleteOper permDeleteOper, String deleteDate, String deleteTime) throws WsException {

        try {
            
        	return getStub().deleteStudy(callingHostname,  replicaDevice, workingDirectory, directoryPath, permDeleteOper, deleteDate, deleteTime);
        
        } catch (RemoteException ex) {
            invalidateStub();
            try {
                // deleteStudy is retried like every other method here, so the server can receive
                // the call twice if the first RemoteException arose after the server had acted.
                return getStub().deleteStudy(callingHostname,  replicaDevice, workingDirectory, directoryPath, permDeleteOper, deleteDate, deleteTime);

            } catch (RemoteException ex2) {
                invalidateStub();
                throw new ConnectorException("RMI call (" + "WsClientFacadeRMI" + ".deleteStudy()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex2);
            }
        }
		
	}

	@Override
	public Boolean cleanupObject(String workingDirectory, ReplicaDevice replicaDevice, String series, String object) throws WsException {
		
        try {
            
        	return getStub().cleanupObject(workingDirectory, replicaDevice, series, object);
        
        } catch (RemoteException ex) {
            invalidateStub();
            try {
                return getStub().cleanupObject(workingDirectory, replicaDevice, series, object);

            } catch (RemoteException ex2) {
                invalidateStub();
                throw new ConnectorException("RMI call (" + "WsClientFacadeRMI" + ".cleanupObject()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex2);
            }
        }
        
	}

	@Override
	public Boolean cleanupStudy(String workingDirectory, ReplicaDevice replicaDevice, String directoryPath) throws WsException {

		try {
            
        	return getStub().cleanupStudy(workingDirectory, replicaDevice, directoryPath);
        
        } catch (RemoteException ex) {
            invalidateStub();
            try {
                return getStub().cleanupStudy(workingDirectory, replicaDevice, directoryPath);

            } catch (RemoteException ex2) {
                invalidateStub();
                throw new ConnectorException("RMI call (" + "WsClientFacadeRMI" + ".cleanupStudy()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex2);
            }
        }
		
	}



}
