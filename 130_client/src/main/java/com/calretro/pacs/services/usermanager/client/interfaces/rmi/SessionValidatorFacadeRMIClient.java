/*
 * Client-side proxy that lets callers use SessionValidatorFacade without handling RMI. check goes
 * through the stub that RMIClientBase supplies for host, port and RegistryName, and a call that
 * fails with RemoteException is retried once.
 */
package com.calretro.pacs.services.usermanager.client.interfaces.rmi;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.connector.RMIClientBase;
import com.calretro.pacs.services.usermanager.client.descriptors.Envelope;
import com.calretro.pacs.services.usermanager.client.descriptors.Session;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.interfaces.SessionValidatorFacade;

import java.rmi.RemoteException;

public class SessionValidatorFacadeRMIClient extends RMIClientBase<SessionValidatorFacadeRMI>
        implements SessionValidatorFacade {

    public SessionValidatorFacadeRMIClient(String host, int port) {
        super(host, port, SessionValidatorFacadeRMI.RegistryName);
    }

    @Override
    public Session check(Envelope env) throws SessionException {
        try {
            // A SessionException from the remote side is not caught, so it reaches the caller at
            // once with no retry.
            return getStub().check(env);
        } catch (RemoteException e1) {
            // The stub is invalidated before the retry, so getStub is asked for a stub again after
            // the failure.
            invalidateStub();
            try {
                return getStub().check(env);
            } catch (RemoteException e2) {
                invalidateStub();
                // After the second failure this throws ConnectorException, which must be unchecked
                // or a SessionException subtype because check declares only SessionException.
                throw new ConnectorException("RMI call (SessionValidatorFacadeRMI.check()) failed on remote object"
                        + " which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName
                        + ")", e2);
            }
        }
    }
}
