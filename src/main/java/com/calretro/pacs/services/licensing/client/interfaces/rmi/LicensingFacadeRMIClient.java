/*
 * Implements LicensingFacade by calling the LicensingFacadeRMI stub held by RMIClientBase. On a
 * RemoteException the stored stub is invalidated and the call is made once more through getStub.
 * If the second call also fails, the stub is invalidated again and the error is wrapped in a
 * ConnectorException that names the host, port and registry name. A LicenseException from the
 * remote side is passed straight to the caller.
 */
package com.calretro.pacs.services.licensing.client.interfaces.rmi;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.connector.RMIClientBase;
import com.calretro.pacs.modules.gwt.exception.license.LicenseException;
import com.calretro.pacs.services.licensing.client.interfaces.LicensingFacade;

import java.rmi.RemoteException;

public class LicensingFacadeRMIClient extends RMIClientBase<LicensingFacadeRMI> implements LicensingFacade{

    public LicensingFacadeRMIClient(String host, int port) {
        super(host, port, LicensingFacadeRMI.RegistryName);
    }

    @Override
    public void validateUserCreation(int addedUsers) throws LicenseException {
        try {
            getStub().validateUserCreation(addedUsers);
        } catch (RemoteException e) {
            // Possible failure point where saved stub became invalid
            invalidateStub();

            try {
                getStub().validateUserCreation(addedUsers);
            } catch (RemoteException ex) {
                // Invalidating again means the next call does not reuse the stub that just failed.
                invalidateStub();

                // This method declares only LicenseException, so ConnectorException must be
                // unchecked. The second RemoteException is kept as its cause.
                throw new ConnectorException("RMI call (LicensingFacadeRMI.validateUserCreation()) failed on remote " +
                        "object which is located in RMI registry (" + host + ":" + port + ")" +
                        " under name (" + registryName + ")", ex);
            }
        }
    }

    @Override
    public void checkLicense() throws LicenseException {
        try {
            getStub().checkLicense();
        } catch (RemoteException e) {
            // Possible failure point where saved stub became invalid
            invalidateStub();

            try {
                getStub().checkLicense();
            } catch (RemoteException ex) {
                invalidateStub();

                throw new ConnectorException("RMI call (LicensingFacadeRMI.checkLicense()) failed on remote " +
                        "object which is located in RMI registry (" + host + ":" + port + ")" +
                        " under name (" + registryName + ")", ex);
            }
        }
    }
}
