package com.calretro.rmisubstitute.iface;

import com.calretro.rmisubstitute.RMIContext;

import java.util.Properties;

/**
 * Checks whether a call context comes from a peer this side accepts.
 */
public interface PeerChecker 
{

	/**
	 * Check if the RMIContext is from a acceptable RMI server (HUB situation)
	 * @param context
	 * @throws Throwable
	 * @return some properties of selected peer.
	 */
	Properties checkPeer(RMIContext context) throws Throwable;

}
