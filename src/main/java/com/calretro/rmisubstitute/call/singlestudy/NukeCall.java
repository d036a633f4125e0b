/*
 * Packages a nuke request for one study. run passes the study, the completed flag and the script
 * context to the phonebook's nuke and returns its three-valued Result.
 */
package com.calretro.rmisubstitute.call.singlestudy;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.param.RmiScriptContext;

public class NukeCall extends AbstractSingleStudyCall<NukeCall.Result> {
	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "SingleStudy.NukeCall"; //$NON-NLS-1$

	/**
	 * Values that nuke hands back through run. NO_SUCH_STUDY is kept apart from ERROR, so callers
	 * can tell a missing study from another failure.
	 */
	public enum Result {
		OK, ERROR, NO_SUCH_STUDY
	}
	/**
	 * A boxed Boolean, so null can reach nuke as well as true or false.
	 */
	private final Boolean m_completed;
	private final RmiScriptContext m_rsc;

	public NukeCall(String study, Boolean completed, RmiScriptContext rsc) {
		super(study);
		m_completed = completed;
		m_rsc = rsc;
	}

	public Result run(RMIContext context) throws Exception {
		return RmiSubstituteStub.getPhonebook().nuke(context, m_study, m_completed, m_rsc);
	}

	public String getCallName() {
		return CALLNAME;
	}

}
