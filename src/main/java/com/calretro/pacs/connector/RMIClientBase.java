package com.calretro.pacs.connector;

import java.rmi.AccessException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * Base class for rmi clients.
 * Connects to the RMI registry to retrieve the reference to the object published with the registryName.
 * Contains the target object as field.
 *
 * This is not the remote implementation object, but an RMI stub.
 *
 * @param <T> The Remote Object interface of the object to be  found in the registry
 */
public abstract class RMIClientBase<T extends Remote> {
	protected String host;
	protected int port;
	protected String registryName;

	protected T remote;

	/**
	 * Creates a client with the hostname to contact, the port number of the registry and the name of the object published in the registry.
	 * @param host Name of host / machine
	 * @param port Port of registry
	 * @param registryName Published name of the object in the registry
	 */
	public RMIClientBase(String host, int port, String registryName) {
		this.host = host;
		this.port = port;
		this.registryName = registryName;
	}

	/**
	 * Will retrieve the object from the registry.
	 * Exclusively locks access for threadsafety using the synchronize keyword.
	 *
	 * For this reason the method should be used from the following example:
	 *
	 * MyType val = getStub().method(params)
	 *
	 * @return The RMI Stub of the object published in the registry under registry name by the host.
	 * @throws ConnectorException if the registry cannot be reached or the name cannot be looked up
	 */
	protected synchronized T getStub() {
		// The stub is looked up once and cached; after a remote failure a subclass can call
		// invalidateStub so the next getStub does a fresh registry lookup.
		if (null == remote) {
			Registry registry;
			try {
				// getRegistry only builds a local reference and does not contact the host, so an
				// unreachable registry typically shows up at lookup rather than here.
				registry = LocateRegistry.getRegistry(host, port);
			} catch (RemoteException e) {
				throw new ConnectorException("RMI registry reference (" + host + ":" + port + ") could not be created", e);
			}

			try {
				// Unchecked cast: a wrong bound type is not detected here but as a
				// ClassCastException where the stub is used as T.
				remote = (T) registry.lookup(registryName);
			} catch (AccessException e) {
				throw new ConnectorException("RMI Registry (" + host + ":" + port + ") denies lookup for name (" + registryName + ")", e);
			} catch (RemoteException e) {
				throw new ConnectorException("Remote communication with RMI registry (" + host + ":" + port + ") failed", e);
			} catch (NotBoundException e) {
				throw new ConnectorException("Name (" + registryName + ") not bound in RMI registry (" + host + ":" + port + ")", e);
			}
		}
		return remote;
	}

	/**
	 * Clears the value retrieved from the registry.
	 * Exclusively locks access for threadsafety using the synchronize keyword.
	 */
	protected synchronized void invalidateStub() {
		// Synchronized with getStub so a concurrent lookup cannot keep a stub cleared by another
		// thread.
		remote = null;
	}
}
