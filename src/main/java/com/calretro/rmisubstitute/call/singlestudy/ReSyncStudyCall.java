/*
 * Forwards a resync request for one study, with its script context, to the phonebook's
 * reSyncStudy. run returns that call's Boolean result.
 */
package com.calretro.rmisubstitute.call.singlestudy;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.param.RmiScriptContext;

public class ReSyncStudyCall extends AbstractSingleStudyCall<Boolean> {
	private static final long serialVersionUID = 1L;
	/**
	 * This value differs from the class name, so anything matching calls by name must use this
	 * exact string.
	 */
	public static final String CALLNAME = "SingleStudy.ReSyncParentCall"; //$NON-NLS-1$
	private final RmiScriptContext m_rsc;

	@Override
	public final String getCallName() {
	    return CALLNAME;
	}

	public ReSyncStudyCall(String study, RmiScriptContext rsc) {
		super(study);
		m_rsc = rsc;
	}

	public Boolean run(RMIContext context) throws Exception {
		return RmiSubstituteStub.getPhonebook().reSyncStudy(context, m_study, m_rsc);
	}

}
