package com.calretro.rmisubstitute.iface;

import com.calretro.rmisubstitute.RMIContext;

import java.io.Serializable;

/**
 * An object sent whole to a peer and run there; its result is sent back.
 */
public abstract class RmiExecutable implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract Serializable run(RMIContext context) throws Exception;

}
