/*
 * Implements HermesFacade by calling a HermesFacadeRMI stub that RMIClientBase looks up for the
 * given host, port and registry name. Each method tries the call once; on RemoteException it
 * invalidates the cached stub and retries once with a freshly obtained stub. A second
 * RemoteException invalidates the stub again and is wrapped in a ConnectorException naming the
 * method, host, port and registry name. Because the interface methods declare no RemoteException,
 * ConnectorException must be unchecked, while SessionException from the remote side passes through
 * untouched. A retry sends the whole call again, so at most two attempts reach the server per
 * method call.
 */
package com.calretro.pacs.services.hermes.client.interfaces.rmi;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.connector.RMIClientBase;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.hermes.client.descriptors.HermesMessage;
import com.calretro.pacs.services.hermes.client.descriptors.HermesStats;
import com.calretro.pacs.services.hermes.client.interfaces.HermesFacade;
import com.calretro.pacs.services.usermanager.client.Envelope;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

public class HermesFacadeRMIClient extends RMIClientBase<HermesFacadeRMI> implements HermesFacade
{
	public HermesFacadeRMIClient(String host, int port)
	{
		// Uses the name declared on HermesFacadeRMI as the lookup key.
		super(host, port, HermesFacadeRMI.RegistryName);
	}

	@Override
	public String scheduleMessage(Envelope env, HermesMessage msg) throws SessionException
	{
		try
		{
			return(getStub().scheduleMessage(env, msg));
		}
		catch(RemoteException e)
		{
			// Drops the cached stub so the next getStub() obtains a new one instead of reusing a
			// broken connection.
			invalidateStub();

			try
			{
				return(getStub().scheduleMessage(env, msg));
			}
			catch(RemoteException e1)
			{
				// Invalidated again so the next method call also starts from a fresh lookup.
				invalidateStub();

				// Only the second failure e1 becomes the cause; the first exception e is not
				// attached.
				throw new ConnectorException("RMI call (" + HermesFacadeRMI.class.getSimpleName() + ".scheduleMessage()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", e1);
			}
		}
	}

	@Override
	public List getResults()
	{
		try
		{
			return(getStub().getResults());
		}
		catch(RemoteException e)
		{
			// Same single retry with a fresh stub as scheduleMessage.
			invalidateStub();

			try
			{
				return(getStub().getResults());
			}
			catch(RemoteException e1)
			{
				invalidateStub();

				throw new ConnectorException("RMI call (" + HermesFacadeRMI.class.getSimpleName() + ".getResults()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", e1);
			}
		}
	}

	@Override
	public HermesStats getMonitorEntries(Date start)
	{
		try
		{
			return(getStub().getMonitorEntries(start));
		}
		catch(RemoteException e)
		{
			// Same single retry; a failing start date reaches the server twice.
			invalidateStub();

			try
			{
				return(getStub().getMonitorEntries(start));
			}
			catch(RemoteException e1)
			{
				invalidateStub();

				throw new ConnectorException("RMI call (" + HermesFacadeRMI.class.getSimpleName() + ".getMonitorEntries()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", e1);
			}
		}
	}

	@Override
	public void stop()
	{
		try
		{
			getStub().stop();
		}
		catch(RemoteException e)
		{
			// Same retry; stop may be invoked remotely twice if the first attempt failed after
			// reaching the server.
			invalidateStub();

			try
			{
				getStub().stop();
			}
			catch(RemoteException e1)
			{
				invalidateStub();

				throw new ConnectorException("RMI call (" + HermesFacadeRMI.class.getSimpleName() + ".stop()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", e1);
			}
		}
	}
	
	@Override
	public boolean ping() {
		try
		{
			return getStub().ping();
		}
		catch(RemoteException e)
		{
			invalidateStub();

			try
			{
				return getStub().ping();
			}
			catch(RemoteException e1)
			{
				// A failed ping surfaces as ConnectorException rather than a false result.
				invalidateStub();

				throw new ConnectorException("RMI call (" + HermesFacadeRMI.class.getSimpleName() + ".ping()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", e1);
			}
		}
	}
}
