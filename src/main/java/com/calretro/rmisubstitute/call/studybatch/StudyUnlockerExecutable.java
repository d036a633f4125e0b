/*
 * Releases locks study by study through the phonebook's studyUnlocker. Each call passes that
 * study's lock ID from m_lockIds and the unlockAll flag, and the results are gathered into a map
 * keyed by study.
 */
package com.calretro.rmisubstitute.call.studybatch;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.param.RmiLockResult;

import java.util.HashMap;
import java.util.Map;

public class StudyUnlockerExecutable extends AbstractStudyMapExecutable<RmiLockResult> {
	public static final String CALLNAME="StudyExecutable.StudyUnlocker";

	private static final long serialVersionUID = 1L;

	private final Map<String,String> m_lockIds;
	private final boolean m_unlockAll;
	public StudyUnlockerExecutable(Map<String,String> lockIds, boolean unlockAll) 
	{
		super(ExecType.OWNER);
		m_lockIds=lockIds;	
		m_unlockAll=unlockAll;
	}

	@Override
	public HashMap<String, RmiLockResult> runLocal(RMIContext context) throws Exception 
	{
		HashMap<String,RmiLockResult> res=new HashMap<String,RmiLockResult>();
		for (String study:m_studies)
		{
			// A study with no entry in m_lockIds gets a null lock ID, since Map.get returns null
			// for an absent key.
			res.put(study, RmiSubstituteStub.getPhonebook().studyUnlocker(context, study, m_lockIds.get(study), m_unlockAll));
		}
		return res;
	}

	@Override
	protected StudyUnlockerExecutable getClone() {
		return new StudyUnlockerExecutable(m_lockIds, m_unlockAll);
	}

	@Override
	public String getCallName() {
		return CALLNAME;
	}
	/**
	 * Returns true, as StudyGetLockInfoExecutable does.
	 */
	@Override
	boolean proceedWithPartial()
	{
		return true;
	}
}
