/*
 * Base class for commands that run either in this process or on another host over gRPC. Each
 * subclass supplies runLocal and runRemote, and the runAt methods get a Courier whose channel
 * decides between them. All commands share one ChannelMgr, so cached channels and role couriers
 * are reused across commands. runAtAll sends a command to every host with the given roles on a
 * thread pool and collects one result per host, keyed by host id.
 */
package com.calretro.pacs.intracom.frmw;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.intracom.generated.ICSession;
import com.calretro.pacs.intracom.generated.IntraComGrpc;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.serverrole.ServerRole;
import com.calretro.pacs.serverrole.config.HostConfig;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import mellevex.dotcom.DotcomConfig;

import io.grpc.stub.MetadataUtils;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class ICCommand<T>
{
	static Logger logger = LogManager.getLogger(ICCommand.class);
	
	public static ICSession session2IC(Session session)
	{
		// Only the session id crosses the wire, and the receiving side rebuilds the full session
		// with ic2Session.
		return ICSession.newBuilder().setSession(session.getSessionId()).build();
	}
	
	public static Session ic2Session(ICSession session) throws SessionException
	{
		logger.debug("Get session for " + session.getSession() + " [connector]");
		
		// This can return null for an unknown id, and the null is passed on to the caller.
		Session fsession = Connector.getInstance().<UserManagerFacade>get(UserManagerFacade.Caller).getSessionById(session.getSession());
		if(fsession == null)
		{
			logger.debug("Session was NOT found");
		}
		else
		{
			logger.debug("Session found: " + fsession.getSessionId() + "/" + fsession.getUser().getUserId() + "/" + fsession.getRights().getPacsRightsShortString());
		}
		return fsession;
	}
	
	/**
	 * Static and shared by every command instance, so a channel or courier created for one command
	 * serves all of them.
	 */
	static final ChannelMgr CHANNEL_MGR = new ChannelMgr();

	protected Session session = null;
	
	public ICCommand()
	{
	}
	
	public ICCommand(Session session)
	{
		this.session = session;
	}
	
	public abstract T runLocal() throws Exception;
	
	protected abstract T runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception;
	
	/**
	 * A courier with no channel means this host, so runLocal is called directly, and otherwise a
	 * new blocking stub is built on the courier's cached channel.
	 */
	protected final T runAtCourier(Courier courier) throws Exception
	{
		logger.debug("run " + this.getClass().getName() + " at courier " + courier.getHostId());

		if(courier.getChannel() == null)
			return runLocal();
	
		IntraComGrpc.IntraComBlockingStub blockingStub = IntraComGrpc.newBlockingStub(courier.getChannel());
		// In ChannelMgr only balancer couriers get metadata: the role header that tells the
		// balancer which role the call is for, attached here through an interceptor.
		if(courier.getMetadata() != null)
			blockingStub = (IntraComGrpc.IntraComBlockingStub) blockingStub.withInterceptors(MetadataUtils.newAttachHeadersInterceptor(courier.getMetadata()));
		
		return runRemote(blockingStub);
	}
	
	/**
	 * With preferLocal true the local courier cache is checked first, so a role present on this
	 * host runs in-process, while false uses the remote cache and may route through the balancer.
	 */
	public final T runAt(Role role, boolean preferLocal) throws Exception
	{
		logger.debug("run " + this.getClass().getName() + " at role " + role);

		Courier courier = CHANNEL_MGR.getCourier(role, preferLocal);
		return runAtCourier(courier);
	}

	//==============================================================
	// Executes the command at a role
	//==============================================================
	public final T runAt(Role role) throws Exception
	{
		return runAt(role, true);
	}
	
	public static class HostNotFoundException extends Exception
	{
		private static final long serialVersionUID = 1L;
		public HostNotFoundException(String string)
		{
			super(string);
		}
	}
	
	//==============================================================
	// Executes the command at a specific host
	//==============================================================
	public final T runAt(String hostId) throws Exception
	{
		// The own host id goes straight to runLocal, and any other id must be among the foreign
		// hosts or HostNotFoundException is thrown.
		if(DotcomConfig.selfId().equals(hostId))
			return runLocal();
		
		for(HostConfig hc : ServerRole.getForeignHosts())
		{
			if( hc.getId().equals(hostId) )
			{
				logger.debug("run " + this.getClass().getName() + " at host " + hc.getId());

				// A new Courier is made on each call, but it wraps the cached channel for that
				// host.
				Courier courier = CHANNEL_MGR.getCourier(hc);
				return runAtCourier(courier);
			}
		}
		
		throw new HostNotFoundException("Host " + hostId + " not found in config.");
	}
	
	//==============================================================
	// Executes the command at all machines with a role
	//==============================================================
	public final Map<String, ICResult<T>> runAtAll(Role role) throws CourierException, NullPointerException
	{
		return runAtAll(EnumSet.<Role> of(role));
	}
	
	public final Map<String, ICResult<T>> runAtAll(EnumSet<Role> roles) throws CourierException
	{
		logger.debug("run " + this.getClass().getName() + " at ALL " + roles);
		
		// The host running this code gets a channel-less courier whose host id is null, so its
		// result is stored under the null key of the map.
		List<Courier> couriers = CHANNEL_MGR.getAllCouriers(roles);

		int numThreads = couriers.size();
		// One thread per courier calls all hosts at once, and if no host has the roles, the list
		// is empty and newFixedThreadPool rejects a pool of zero threads with
		// IllegalArgumentException.
		ExecutorService threadPool = Executors.newFixedThreadPool(numThreads, ICThread.THREAD_FACTORY);
		CompletionService<ICThread<T>> service = new ExecutorCompletionService<ICThread<T>>(threadPool);
		Map<String, ICResult<T>> results = new HashMap<String, ICResult<T>>();
		try
		{
			// submit one thread for each courier
			for (Courier courier : couriers)
			{
				ICThread<T> thread = new ICThread<>(this, courier);
				// The ICThread is passed both as the task and as the future's value, so each
				// completed future hands back the object holding its courier and result.
				service.submit(thread, thread);
			}
			
			for(int i=0; i<numThreads; i++)
			{
				// Futures come back in completion order, not submission order, and exactly
				// numThreads takes match the submissions.
				Future<ICThread<T>> future = service.take();	// This will block until a task is complete
				// ICThread.run catches every Exception itself, so a failing command normally shows
				// up as an ICResult rather than an ExecutionException.
				ICThread<T> res = future.get();
				results.put(res.getCourier().getHostId(), res.getResult());
			}
				
			return results;
		}
		catch (InterruptedException e)
		{
			// The interrupt flag is restored, and every host, even one that already answered, gets
			// an ICResult holding the exception.
			Thread.currentThread().interrupt();
			logger.error("Running " + this.getClass().getSimpleName() + " at " + roles + " interrupted", e);
			for (Courier courier : couriers)
				results.put(courier.getHostId(), new ICResult<T>(e));
		}
		catch (ExecutionException e)
		{
			logger.error("Running " + this.getClass().getSimpleName() + " at " + roles + " failed", e);
			for (Courier courier : couriers)
				results.put(courier.getHostId(), new ICResult<T>(e));
		}
		finally
		{
			// shutdownNow interrupts any calls still running and releases the pool threads on
			// every exit path.
			threadPool.shutdownNow();
		}

		return results;
	}
}
