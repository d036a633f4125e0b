/*
 * Collects the state of each study into a map keyed by study, calling the phonebook's
 * studyGetState once for each entry of the inherited m_studies list.
 */
package com.calretro.rmisubstitute.call.studybatch;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.param.RmiStudyState;

import java.util.HashMap;

public class StudyGetStateExecutable extends AbstractStudyMapExecutable<RmiStudyState> {
	public static final String CALLNAME="StudyExecutable.StudyGetState";

	private static final long serialVersionUID = 1L;

	public StudyGetStateExecutable() {
		super(ExecType.OWNER);
	}

	@Override
	public HashMap<String, RmiStudyState> runLocal(RMIContext context)	throws Exception {
		HashMap<String,RmiStudyState> res=new HashMap<String,RmiStudyState>();
		for (String study:m_studies)
		{
			res.put(study, RmiSubstituteStub.getPhonebook().studyGetState(context, study));
		}
		return res;
	}

	@Override
	protected StudyGetStateExecutable getClone() 
	{
		// There are no fields of its own, so a new instance needs no arguments. Unlike
		// StudyGetLockInfoExecutable, this class overrides none of the partial, owner-locator or
		// logging hooks.
		return new StudyGetStateExecutable();
	}

	@Override
	public String getCallName() {
		return CALLNAME;
	}
}
