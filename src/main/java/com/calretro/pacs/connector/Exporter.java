package com.calretro.pacs.connector;

import java.rmi.Remote;

/**
 * Interface used to export objects to an Rmi registry.
 * The type T is the interface exported to the rmi-registry.
 *
 * The Exporter must return a reference to the local unicast remote object implementing the type T and it must return
 * the registry name under which it is to be published.
 *
 * @param <T> The exported interface type
 */
public interface Exporter<T> {
	/**
	 * Create the object that is to be exported to the RMI registry
	 * @return Create the unicast remote object and return a reference to the Remote interface
	 */
	public abstract Remote createRMIImpl();

	/**
	 * Return the name of how this object will appear in the RMI registry.
	 * @return Its name as it will be registered in the rmi registry
	 */
	public String getRegistryName();
}
