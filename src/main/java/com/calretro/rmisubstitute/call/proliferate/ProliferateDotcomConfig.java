/*
 * Proliferates the dotcom.jcfg file from the CONF environment directory to devices of type PC in
 * NORMAL mode, reusing ProliferateFileResource. The caller chooses whether a failed send to a peer
 * is retried.
 */
package com.calretro.rmisubstitute.call.proliferate;

import com.calretro.rmisubstitute.RmiPeerType;
import com.calretro.rmisubstitute.param.FileResource;

public class ProliferateDotcomConfig extends ProliferateFileResource {
	private static final long serialVersionUID = 1L;

	public final static String CALLNAME = "Proliferate.DotcomConfig";

	boolean retryOnError;
	
	public ProliferateDotcomConfig() {
	}

	/**
	 * Creates a proliferation of the dotcom configuration file.
	 * 
	 * @param retryOnError
	 *            Retry on error?
	 */
	public ProliferateDotcomConfig(boolean retryOnError) {
		super(new FileResource.EnvRelativeFileResource("CONF", "dotcom.jcfg"),
				RmiPeerType.PC, ProliferateFileResource.ProliferateMode.NORMAL);
		this.retryOnError = retryOnError;
	}

	/**
	 * With retryOnError false, the failure is only written to the error log with the peer and the
	 * exception, and 0 is returned instead of the inherited result.
	 */
	protected int onException(Exception e, String peer) {
		if (retryOnError)
			return super.onException(e, peer);
		else {
			HELPER.ERRORLOG("Sending " + this + " to " + peer + " failed (no retry):" + HELPER.toString(e));
			return 0;
		}
	}

	public String getCallName() {
		return CALLNAME;
	}
}
