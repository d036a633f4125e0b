package com.calretro.pacs.services.cloudsync.client.interfaces.rmi;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.connector.RMIClientBase;
import com.calretro.pacs.services.cloudsync.client.interfaces.CloudSyncFacade;

import java.rmi.RemoteException;

/**
 * Turns RemoteException into one retry with a new stub, then ConnectorException.
 */
public class CloudSyncFacadeRMIClient extends RMIClientBase<CloudSyncFacadeRMI> implements CloudSyncFacade {

    public CloudSyncFacadeRMIClient(String host, int port) {
        super(host, port, CloudSyncFacadeRMI.RegistryName);
    }

    @Override
    public void startListeningToCloud() {
        try {
            getStub().startListeningToCloud();
        } catch (RemoteException ex) {
            // Drops the cached stub so the next getStub performs a fresh registry lookup.
            invalidateStub();

            // Retries the call once with a fresh stub.
            // If the second invocation also fails, then an exception is thrown.
            try {
                getStub().startListeningToCloud();
            } catch (RemoteException ex2) {
                // Invalidates again so a later call does not reuse the failed stub.
                invalidateStub();
                // Only the second failure is kept as cause; the first RemoteException is
                // discarded.
                throw new ConnectorException("RMI call (CloudSyncFacadeRMI.startListeningToCloud()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex2);
            }
        }
    }

    @Override
    public void stopListeningToCloud() {
        try {
            getStub().stopListeningToCloud();
        } catch (RemoteException ex) {
            invalidateStub();

            // Retries the call once with a fresh stub.
            // If the second invocation also fails, then an exception is thrown.
            try {
                getStub().stopListeningToCloud();
            } catch (RemoteException ex2) {
                invalidateStub();
                throw new ConnectorException("RMI call (CloudSyncFacadeRMI.stopListeningToCloud()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex2);
            }
        }
    }
}
