/*
 * Remote contract for session validation, where check turns an Envelope into its Session.
 * RegistryName is the registry key that the client proxy hands to its RMI base class.
 */
package com.calretro.pacs.services.usermanager.client.interfaces.rmi;

import com.calretro.pacs.services.usermanager.client.descriptors.Envelope;
import com.calretro.pacs.services.usermanager.client.descriptors.Session;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SessionValidatorFacadeRMI extends Remote {
    public static final String RegistryName = "SessionValidatorFacade";

    public Session check(Envelope envelope) throws SessionException, RemoteException;
}
