package com.calretro.pacs.connector;

import com.calretro.pacs.connector.config.ModuleType;

/**
 * Interface for all callers that want to use the {@link com.calretro.pacs.connector.Connector} to retrieve objects.
 *
 * Interface of a method that can used to call <code>get(Caller&lt;T&gt; caller)</code> of the Connector
 * to decide how to create (or already created) the object of type <code>T</code>. The Connector always caches the reference
 * to the object created using the <code>Caller</code>
 *
 * @param <T> The type of object the caller expects to get from the Connector
 * @see com.calretro.pacs.connector.Connector#get(Caller)
 */
public interface Caller<T> {
	/**
	 * Return the moduletype that this caller expects from the Connector
	 * @return The type of the module
	 */
	public ModuleType getModuleType();

	/**
	 * Returns the object if it is local
	 * @return The object if it is local
	 */
	public T getLocal();


	/**
	 * The hostname and registryport  is only valid and given when the object is a remote object.
	 * Creates a proxy to the remote object.
	 * @param hostname The hostname where the object to be accessed resides
	 * @param registryport The registry port at the hostname where the object is registered
	 * @return A reference to the object accessed through a proxy
	 */
	public default T createRmiFacade(String hostname, int registryport) {
		return createRemoteFacade(1, hostname, registryport, false);
	}

	/**
	 * Creates a proxy to the remote object; the Connector passes the locality of the module (1: on
	 * this machine, 2: on another one) and, for a web socket port, whether it is secure. A caller
	 * overrides this method or {@link #createRmiFacade(String, int)}, which this one defaults to.
	 * @param locality The locality of the module
	 * @param hostname The hostname where the object to be accessed resides
	 * @param port The RMI registry port, or the web socket port, at the hostname
	 * @param secure Whether the web socket connection is secure
	 * @return A reference to the object accessed through a proxy
	 */
	public default T createRemoteFacade(int locality, String hostname, int port, boolean secure) {
		return createRmiFacade(hostname, port);
	}

	/**
	 * Creates a facade for the object given, so anybody using the
	 * object does not know if it is remote or local.
	 * A decorator is used to record the used messages to a file.
	 * @param facade The facade that makes the usage of the class transparent
	 * @return A facade object that makes the usage of the object created transparent.
	 */
	public T createDebugFacade(T facade);
}
