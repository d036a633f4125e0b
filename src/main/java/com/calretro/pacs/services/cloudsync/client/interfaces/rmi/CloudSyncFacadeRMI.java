/*
 * Remote form of the facade where each call may throw RemoteException. RegistryName is the name
 * clients look up in the RMI registry.
 */
package com.calretro.pacs.services.cloudsync.client.interfaces.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface CloudSyncFacadeRMI extends Remote {
    String RegistryName = "CloudSyncFacade";

    void startListeningToCloud() throws RemoteException;

    void stopListeningToCloud() throws RemoteException;
}
