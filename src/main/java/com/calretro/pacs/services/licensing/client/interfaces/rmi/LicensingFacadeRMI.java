/*
 * Remote counterpart of LicensingFacade for RMI, where each method also throws RemoteException.
 * RegistryName is the name the client passes to RMIClientBase.
 */
package com.calretro.pacs.services.licensing.client.interfaces.rmi;

import com.calretro.pacs.modules.gwt.exception.license.LicenseException;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface LicensingFacadeRMI extends Remote {

    public static String RegistryName = "LicensingFacade";

    public void validateUserCreation(int addedUsers) throws LicenseException, RemoteException;

    public void checkLicense() throws LicenseException, RemoteException;
}
