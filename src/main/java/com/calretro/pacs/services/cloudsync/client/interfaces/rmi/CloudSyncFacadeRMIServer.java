/*
 * Exposes a local CloudSyncFacade over RMI by passing each remote call straight to it.
 */
package com.calretro.pacs.services.cloudsync.client.interfaces.rmi;

import com.calretro.pacs.services.cloudsync.client.interfaces.CloudSyncFacade;

import java.rmi.RemoteException;

public class CloudSyncFacadeRMIServer implements CloudSyncFacadeRMI {
    private CloudSyncFacade facade;

    public CloudSyncFacadeRMIServer(CloudSyncFacade facade) {
        this.facade = facade;
    }

    @Override
    public void startListeningToCloud() throws RemoteException {
        // Exceptions from the local facade reach the RMI layer unchanged; this method never throws
        // RemoteException itself.
        facade.startListeningToCloud();
    }

    @Override
    public void stopListeningToCloud() throws RemoteException {
        facade.stopListeningToCloud();
    }
}
