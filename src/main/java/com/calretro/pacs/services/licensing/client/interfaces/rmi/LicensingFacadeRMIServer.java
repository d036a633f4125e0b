/*
 * Server side of the RMI link: exposes a local LicensingFacade as a LicensingFacadeRMI and
 * forwards each call unchanged, so that a LicenseException reaches the remote client.
 */
package com.calretro.pacs.services.licensing.client.interfaces.rmi;

import com.calretro.pacs.modules.gwt.exception.license.LicenseException;
import com.calretro.pacs.services.licensing.client.interfaces.LicensingFacade;

import java.rmi.RemoteException;

public class LicensingFacadeRMIServer implements LicensingFacadeRMI {
    /**
     * The facade that performs the checks; calls are not logged or retried here.
     */
    private LicensingFacade facade;

    public LicensingFacadeRMIServer(LicensingFacade facade) {
        this.facade = facade;
    }

    @Override
    public void validateUserCreation(int addedUsers) throws LicenseException, RemoteException {
        facade.validateUserCreation(addedUsers);
    }

    @Override
    public void checkLicense() throws LicenseException, RemoteException {
        facade.checkLicense();
    }
}
