package com.calretro.pacs.intracom.frmw;

import com.calretro.pacs.intracom.rpc.IntraCom;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.serverrole.ServerRole;
import com.calretro.pacs.serverrole.config.HostConfig;

import mellevex.dotcom.DotcomConfig;

import io.grpc.ManagedChannel;
import io.grpc.netty.shaded.io.grpc.netty.NegotiationType;
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChannelMgr
{
	/**
	 * 150 << 20 = 157,286,400 bytes.
	 */
	public static final int NEW_MAX_MESSAGE_SIZE = 150 << 20;	// IntraCom: 150MB
	private static final String ROLE_META_HEADER = "icrole";

	static Logger logger = LogManager.getLogger(ChannelMgr.class);

	//=========================================
	// Keep one channel for each remote host
	//=========================================
	HashMap<String, ManagedChannel> channels;
	
	//=========================================
	// For each role keep the courier that is
	// able to deliver to it
	//
	// There may be both a local and a remote
	// option for each role
	//=========================================
	EnumMap<Role, Courier> local_couriers;
	EnumMap<Role, Courier> remote_couriers;
	Object lck_couriers;

	//=========================
	//	Constructor
	//=========================
	public ChannelMgr()
	{
		lck_couriers = new Object();
		channels = new HashMap<String, ManagedChannel>();
		local_couriers = new EnumMap<Role, Courier>(Role.class);
		remote_couriers = new EnumMap<Role, Courier>(Role.class);
	}

	//==========================================================
	// Get/Create the unique (possibly cached) channel to 
	// a remote host.
	//==========================================================
	private ManagedChannel getChannelFor(HostConfig host)
	{
		// Unsynchronized fast path; a miss is checked again under the lock so only one channel is
		// ever built per host id.
		ManagedChannel channel = channels.get(host.getId());
		if(channel != null)
			return channel;
		
		synchronized (channels)
		{
			channel = channels.get(host.getId());
			if(channel != null)
				return channel;
			
			// Plaintext channel on the fixed IntraCom port; only inbound message size is raised.
			channel = NettyChannelBuilder
							.forAddress(host.getConnectionAddress(), IntraCom.SERVICE_PORT)
							.negotiationType(NegotiationType.PLAINTEXT)
							.maxInboundMessageSize(NEW_MAX_MESSAGE_SIZE)
							.build();
			channels.put(host.getId(), channel);
		}

		return channel;
	}
	
	//==========================================================
	// Try to create a courier that can deliver to a specified
	// role. 
	//
	// With -preferLocal=true - a local courier is used when the
	// role exists on this host, or an already known remote courier.
	//
	// For a role that should exist locally you can specify -preferLocal=false,
	// in order to force an option to send remotely.
	//
	// When the role is supplied by several hosts, the courier is sent
	// through the balancer with special metadata that specify the
	// required role.
	//==========================================================
	private Courier createCourier(Role role, boolean preferLocal) throws CourierException
	{
		// Neither courier map ever holds a Balancer entry, since balancer-bound couriers carry the
		// role header instead.
		if(role == Role.Balancer)
			throw new CourierException("Executing commands on the load balancer is not supported");
		
		Courier courier = null;
		if(preferLocal)
		{
			if(ServerRole.getLocalRoles().contains(role))
			{
				logger.debug("createCourier for " + role + " creates LOCAL courier");
				courier = new Courier(DotcomConfig.selfId());	// Role exists locally - deliver to this host
				// Only the local map gets this courier, so a later preferLocal=false call still
				// looks for a remote path.
				local_couriers.put(role, courier);
				return courier;
			}
			// A remote courier already created is reused for local requests and cached there too.
			courier = remote_couriers.get(role);
			if(courier != null)
			{
				local_couriers.put(role, courier);
				return courier;
			}
		}
			
		List<HostConfig> hosts = ServerRole.getHosts(role);
		if (hosts.size() < 1)
		{
			// No host is configured for the role but it runs here, so both maps point to this
			// host.
			if(ServerRole.getLocalRoles().contains(role))
			{
				logger.debug("createCourier for " + role + " creates LOCAL courier");
				courier = new Courier(DotcomConfig.selfId());	// Role exists locally - deliver to this host
				local_couriers.put(role, courier);
				remote_couriers.put(role, courier);
				return courier;
			}
			throw new CourierException("There are no " + role + " servers in the farm");
		}
		else if (hosts.size() == 1)
		{
			HostConfig host = hosts.get(0);	// Role has only one remote host - deliver to that host
			logger.debug("createCourier for " + role + " creates remote courier to " + host.getId());
			courier = new Courier(host.getId(), getChannelFor(host));
			local_couriers.put(role, courier);
			remote_couriers.put(role, courier);
			return courier;
		}
		else
		{
			// Several hosts share the role, so exactly one balancer must exist to route by the
			// role header.
			List<HostConfig> balancers = ServerRole.getHosts(Role.Balancer);
			if (balancers.size() < 1)
				throw new CourierException("There is no " + Role.Balancer + " server in the farm");
			if (balancers.size() > 1)
				throw new CourierException("There are multiple " + Role.Balancer + " servers in the farm");
			
			HostConfig balancer = balancers.get(0); // There is a load balancer in the farm - deliver through it
			logger.debug("createCourier for " + role + " creates remote courier to the load balancer " + balancer.getId());
			courier = new Courier(balancer.getId(), getChannelFor(balancer));
			// Header value is the lowercase role name.
			courier.setMetadata(ROLE_META_HEADER, role.toString().toLowerCase());
			// Not stored in local_couriers, so a preferLocal request still tries the local roles
			// first next time.
			remote_couriers.put(role, courier);
			return courier;
		}
	}
	
	//===========================================
	// Get or create a courier that can deliver
	// to a specified role.
	//===========================================
	Courier getCourier(Role role, boolean preferLocal) throws CourierException
	{
		Courier courier = null;
		if(preferLocal)
		{
			courier = local_couriers.get(role);
			if (courier != null)
				return courier;
		}
		else
		{
			courier = remote_couriers.get(role);
			if (courier != null)
				return courier;
		}

		// Second lookup under the lock so concurrent callers don't create two couriers for the
		// same role.
		synchronized (lck_couriers)
		{
			if(preferLocal)
			{
				courier = local_couriers.get(role);
				if (courier != null)
					return courier;
			}
			else
			{
				courier = remote_couriers.get(role);
				if (courier != null)
					return courier;
			}
			courier = createCourier(role, preferLocal);
			return courier;
		}		
	}	

	//==========================================================
	// Create a client stub for a remote host.
	// We will then run directly at that host.
	//==========================================================
	Courier getCourier(HostConfig host) throws CourierException
	{
		// Not cached: a new courier each call, sharing the host's cached channel.
		return new Courier(host.getId(), getChannelFor(host));
	}
	
	//=======================================================
	// Get couriers to all hosts that supply 
	// specified roles.
	// The local host gets a courier without a channel,
	// as we dont need to go through grpc-server for it.
	//=======================================================
	List<Courier> getAllCouriers(Role role) throws CourierException, NullPointerException
	{
		return getAllCouriers(EnumSet.of(role));
	}
	
	List<Courier> getAllCouriers(EnumSet<Role> roles) throws CourierException, NullPointerException
	{
		if(roles.contains(Role.Balancer))
			throw new CourierException("Executing commands on the load balancer is not supported");
		
		String selfId = DotcomConfig.selfId();
		List<HostConfig> hosts = ServerRole.getHosts(roles);
		// Vector keeps adds thread-safe, though the list is filled by one thread here.
		List<Courier> result = new Vector<>(hosts.size());
		for(HostConfig host : hosts)
		{
			if(host.getId().equals(selfId))
			{
				// The local host gets a null host id, so its result is keyed by null in runAtAll.
				result.add(new Courier(null));
				continue;
			}
			result.add(new Courier(host.getId(), getChannelFor(host)));
		}
		return result;
	}
}
