/*
 * Server-side adapter that answers the remote check by passing the Envelope to a local
 * SessionValidatorFacade and returning its Session unchanged. The class does not extend
 * UnicastRemoteObject, so building it does not export it to RMI.
 */
package com.calretro.pacs.services.usermanager.client.interfaces.rmi;

import com.calretro.pacs.services.usermanager.client.descriptors.Envelope;
import com.calretro.pacs.services.usermanager.client.descriptors.Session;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.interfaces.SessionValidatorFacade;

import java.rmi.RemoteException;

public class SessionValidatorFacadeRMIServer implements SessionValidatorFacadeRMI {

    private SessionValidatorFacade facade;

    public SessionValidatorFacadeRMIServer(SessionValidatorFacade facade) {
        this.facade = facade;
    }

    @Override
    public Session check(Envelope env) throws SessionException, RemoteException {
        return facade.check(env);
    }
}
