/*
 * Declares a remote interface with one call that returns a test id and may throw RemoteException.
 */
package com.calretro.pacs.services.usermanager.service.test;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RMITestInterface extends Remote {
    String getTestId() throws RemoteException;
}
