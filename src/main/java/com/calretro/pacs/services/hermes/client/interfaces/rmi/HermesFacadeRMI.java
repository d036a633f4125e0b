/*
 * Remote mirror of HermesFacade for Java RMI; every method declares RemoteException, as RMI
 * requires. HermesFacadeRMIServer implements it on the serving side, and HermesFacadeRMIClient
 * looks it up under RegistryName.
 */
package com.calretro.pacs.services.hermes.client.interfaces.rmi;

import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.hermes.client.descriptors.HermesMessage;
import com.calretro.pacs.services.hermes.client.descriptors.HermesStats;
import com.calretro.pacs.services.usermanager.client.Envelope;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

public interface HermesFacadeRMI extends Remote
{
	/**
	 * Registry key the client passes to RMIClientBase when looking up the stub.
	 */
	static final public String RegistryName = "HermesFacade";
	
	public String scheduleMessage(Envelope env, HermesMessage msg) throws SessionException, RemoteException;
	
	/**
	 * Raw List, so the element type is not checked across the wire.
	 */
	public List getResults() throws RemoteException;
	
	public HermesStats getMonitorEntries(Date start) throws RemoteException;
	
	public void stop() throws RemoteException;

	public boolean ping() throws RemoteException;
}
