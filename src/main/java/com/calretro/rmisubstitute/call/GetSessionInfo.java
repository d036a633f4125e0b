/*
 * Fetches session information for a single session id through the phonebook. It reports itself as
 * sessionless.
 */
package com.calretro.rmisubstitute.call;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.param.RmiSessionInfo;

public class GetSessionInfo extends AbstractSingleCall<RmiSessionInfo> {

	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "Single.GetSessionInfo";

	@Override
	public final String getCallName() {
		return CALLNAME;
	}

	/**
	 * Appends the session id to the call name; for example, session "s1" gives
	 * "Single.GetSessionInfo.s1".
	 */
	@Override
	public String getCallURL() {
		return getCallName() + "." + m_sessionid;
	}

	private final String m_sessionid;

	public GetSessionInfo( String sessionid ) {
		m_sessionid = sessionid;
	}

	@Override
	public RmiSessionInfo run( RMIContext rmiContext ) throws Exception {
		return RmiSubstituteStub.getPhonebook().getSessionInfo( rmiContext, m_sessionid );
	}

	/**
	 * Overrides the base default of false.
	 */
	@Override
	public boolean sessionless() {
		return true;
	}

}
