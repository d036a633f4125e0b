/*
 * Base for calls whose fallbacks fail by default, leaving each subclass to implement run and
 * override a fallback only if it can supply a result.
 */
package com.calretro.rmisubstitute.call;

import com.calretro.rmisubstitute.LocalException;
import com.calretro.rmisubstitute.RMIContext;

import java.io.Serializable;

public abstract class AbstractSimpleCall<T extends Serializable> extends RmiSubstituteCall<T> {

	private static final long serialVersionUID = 1L;

	public AbstractSimpleCall() {
	}

	/**
	 * Default throws a checked LocalException naming both the call and the peer.
	 */
	public T handleMissingCall(RMIContext context, String peer) throws LocalException {
		throw new LocalException("handleMissingCall not implemented (call is "+getCallName()+", peer is "+peer+")");
	}

	/**
	 * Unlike the missing-call fallback, this default throws an unchecked RuntimeException, so
	 * callers do not have to declare it.
	 */
	public T callDowngraded(RMIContext context, String devID) {
		throw new RuntimeException("the Call "+getCallName() + " needs to implements callDowngraded (peer is "+devID+").");
	}

	public abstract T run( RMIContext context ) throws Exception;

	public String getLogForm() {
		return getCallName();
	}

}
