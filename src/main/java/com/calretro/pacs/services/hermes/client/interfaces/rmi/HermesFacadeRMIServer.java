/*
 * Server-side object exported over RMI that forwards each HermesFacadeRMI call unchanged to a
 * local HermesFacade, adding no logging or retries. Exceptions the facade throws, including
 * SessionException and unchecked ones, travel back to the remote caller through RMI. Passing a
 * HermesFacadeDebug as the facade records calls on the serving side.
 */
package com.calretro.pacs.services.hermes.client.interfaces.rmi;

import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.hermes.client.descriptors.HermesMessage;
import com.calretro.pacs.services.hermes.client.descriptors.HermesStats;
import com.calretro.pacs.services.hermes.client.interfaces.HermesFacade;
import com.calretro.pacs.services.usermanager.client.Envelope;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

public class HermesFacadeRMIServer implements HermesFacadeRMI
{
	/**
	 * Local implementation receiving every remote call; must be non-null or each call fails with
	 * NullPointerException.
	 */
	private HermesFacade facade;
	
	public HermesFacadeRMIServer(HermesFacade facade)
	{
		this.facade = facade;
	}
	
	@Override
	public String scheduleMessage(Envelope env, HermesMessage msg) throws SessionException, RemoteException
	{
		return(facade.scheduleMessage(env, msg));
	}
	
	@Override
	public List getResults() throws RemoteException
	{
		// RMI serializes the returned list, so its elements must be serializable to reach the
		// client.
		return(facade.getResults());
	}
	
	@Override
	public HermesStats getMonitorEntries(Date start) throws RemoteException
	{
		return(facade.getMonitorEntries(start));
	}
	
	@Override
	public void stop() throws RemoteException
	{
		facade.stop();
	}

	@Override
	public boolean ping() throws RemoteException {
		// Returns the local facade's answer, so a successful ping only shows this server and its
		// facade respond.
		return this.facade.ping();
	}
}
