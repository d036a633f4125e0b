/*
 * Wraps a set of Properties parameters. When run, it passes them with the RMI context to the
 * phonebook's getRemoteLimitedResult and returns the Properties array that comes back.
 */
package com.calretro.rmisubstitute.call;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;

import java.util.Properties;

public class CollectRemoteLimitedResult extends AbstractSingleCall<Properties[]> {

	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "Single.CollectRemoteLimitedResult";

	private final Properties m_params;

	/**
	 * The Properties object is kept by reference.
	 */
	public CollectRemoteLimitedResult( Properties params ) {
		m_params = params;
	}

	@Override
	public Properties[] run( RMIContext context ) throws Exception {
		return RmiSubstituteStub.getPhonebook().getRemoteLimitedResult( context, m_params );
	}

	@Override
	public String getCallName() {
		return CALLNAME;
	}

}
