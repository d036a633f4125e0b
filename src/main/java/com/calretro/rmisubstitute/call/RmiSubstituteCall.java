package com.calretro.rmisubstitute.call;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.iface.RmiDotcomHelper;
import com.calretro.rmisubstitute.iface.RmiHelper;
import com.calretro.rmisubstitute.iface.RmiSubstitutePhoneBook;

import java.io.Serializable;

/**
 * Base of every call sent between peers; it is serialized whole, so subclass fields must be
 * serializable.
 */
public abstract class RmiSubstituteCall<T extends Serializable> implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum CallStatus {
		OK, DOWNGRADE, MISSING
	}

	protected static final RmiHelper HELPER = RmiSubstituteStub.getHelper();
	protected static final RmiDotcomHelper DOTCOMHELPER = RmiSubstituteStub.getDotcomHelper();

	/**
	 * Raise this when the call changes; peers registering a lower version get DOWNGRADE.
	 */
	public int getVersion() {
		return 0;
	}

	/**
	 * MISSING when the peer does not know the call name, DOWNGRADE when our version is newer, else
	 * OK; an older local version still counts as OK.
	 */
	public CallStatus getStatus( String peer ) throws RMIException {
		Integer remoteCallVersion = RmiSubstitutePhoneBook.getCallVersion( peer, getCallName() );
		if( remoteCallVersion == null ) {
			return CallStatus.MISSING;
		}
		return getVersion() > remoteCallVersion ? CallStatus.DOWNGRADE : CallStatus.OK;
	}

	/**
	 * This is the key by which the call is looked up in the remote
	 * {@link RmiSubstitutePhoneBook}, e.g. to get its version on a peer.
	 */
	public abstract String getCallName();

	/**
	 * Defaults to {@link #getCallName()}; subclasses may append call parameters.
	 */
	public String getCallURL() {
		return getCallName();
	}

	public boolean sessionless() {
		return false;
	}

	/**
	 * Runs the call on the device it was sent to.
	 */
	public abstract T run(RMIContext context) throws Exception;

}
