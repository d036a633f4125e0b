/*
 * Carries one study and a script context to the phonebook's obsolete operation. run returns the
 * Boolean that operation yields, without checking or changing it.
 */
package com.calretro.rmisubstitute.call.singlestudy;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.param.RmiScriptContext;

public class ObsoleteCall extends AbstractSingleStudyCall<Boolean> {
	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "SingleStudy.ObsoleteCall"; //$NON-NLS-1$

	private final RmiScriptContext m_rsc;

	public ObsoleteCall(String study, RmiScriptContext rsc) {
		super(study);
		m_rsc = rsc;
	}

	/**
	 * The study used here is the m_study handed to the base class by the constructor.
	 */
	public Boolean run(RMIContext context) throws Exception {
		return RmiSubstituteStub.getPhonebook().obsolete(context, m_study, m_rsc);
	}

	public String getCallName() {
		return CALLNAME;
	}

}
