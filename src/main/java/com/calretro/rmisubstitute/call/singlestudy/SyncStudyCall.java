/*
 * Forwards a study sync to the phonebook's doSyncStudy: a Properties map of parameters, a list of
 * event property sets and a script context. run returns the String that doSyncStudy returns.
 */
package com.calretro.rmisubstitute.call.singlestudy;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.param.RmiScriptContext;

import java.util.ArrayList;
import java.util.Properties;

public class SyncStudyCall extends AbstractSingleStudyCall<String> {
	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "SingleStudy.SyncStudyCall"; //$NON-NLS-1$

	private final Properties m_params;
	private final ArrayList<Properties> m_events;
	private final RmiScriptContext m_rsc;

	@Override
	public final String getCallName() {
	    return CALLNAME;
	}

	public SyncStudyCall(Properties params, ArrayList<Properties> events, RmiScriptContext rsc) {
	    // The study is read from the "cStudy" key of params, so a missing key yields a null study.
	    // A null params throws NullPointerException here, before any field is set.
	    super(params.getProperty("cStudy")); //$NON-NLS-1$
	    m_params = params;
	    m_events = events;
	    m_rsc = rsc;
	}

	public String run(RMIContext context) throws Exception {
		return  RmiSubstituteStub.getPhonebook().doSyncStudy(context, m_params, m_events, m_rsc);
	}

}
