/*
 * Wraps an invalidate request for one study as a serializable call object. The constructor
 * captures the study, a timestamp and a script context. run passes all three unchanged to the
 * phonebook's invalidate and returns the Boolean it gets back.
 */
package com.calretro.rmisubstitute.call.singlestudy;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.param.RmiScriptContext;

public class InvalidateCall extends AbstractSingleStudyCall<Boolean> {
	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "SingleStudy.InvalidateCall"; //$NON-NLS-1$

	private final String m_timestamp;
	private final RmiScriptContext m_rsc;

	public InvalidateCall(String study, String timestamp, RmiScriptContext rsc) {
		super(study);
		m_timestamp = timestamp;
		m_rsc = rsc;
	}

	/**
	 * Nothing is checked or caught here, so any exception from the phonebook leaves run as it is.
	 */
	public Boolean run(RMIContext context) throws Exception {
		return RmiSubstituteStub.getPhonebook().invalidate(context, m_study, m_timestamp, m_rsc);
	}

	public String getCallName() {
		return CALLNAME;
	}

}
