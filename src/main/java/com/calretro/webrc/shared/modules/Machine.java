/*
 * Serializable holder whose id, host name and port are set once by the public constructor, while
 * the host list starts empty and addHost appends to it in call order.
 */
package com.calretro.webrc.shared.modules;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A machine of the installation: its id, host name, RMI registry port and hosts.
 */
public class Machine implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;
	private String hostname;
	private int rmiRegistryPort;
	private List<Host> hosts = new ArrayList<Host>();

	// For serialization.
	Machine()
	{
	}

	public Machine(String id, String hostname, int rmiRegistryPort)
	{
		this.id = id;
		this.hostname = hostname;
		this.rmiRegistryPort = rmiRegistryPort;
	}

	public void addHost(Host host)
	{
		hosts.add(host);
	}

	public String getId()
	{
		return id;
	}

	public String getHostname()
	{
		return hostname;
	}

	public int getRmiRegistryPort()
	{
		return rmiRegistryPort;
	}

	/**
	 * Returns the live list, not a copy, so changes made through it alter this machine.
	 */
	public List<Host> getHosts()
	{
		return hosts;
	}
}
