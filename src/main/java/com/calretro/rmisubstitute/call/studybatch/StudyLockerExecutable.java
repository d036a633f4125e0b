/*
 * Applies the given StudyLockMode to each study in the batch by calling the phonebook's
 * studyLocker per study with that study's lock ID from m_lockIds. The results are returned in a
 * map keyed by study.
 */
package com.calretro.rmisubstitute.call.studybatch;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.param.RmiLockResult;
import com.calretro.rmisubstitute.param.StudyLockMode;

import java.util.HashMap;
import java.util.Map;

public class StudyLockerExecutable extends AbstractStudyMapExecutable<RmiLockResult> 
{
	public static final String CALLNAME="StudyExecutable.StudyLocker";

	private static final long serialVersionUID = 1L;

	private final StudyLockMode m_lockMode;
	private final Map<String,String> m_lockIds;
	
	public StudyLockerExecutable(StudyLockMode lockMode) 
	{
		// With no IDs supplied, an empty map is used, so the lock ID lookup for every study yields
		// null.
		this(lockMode,new HashMap<String,String>());
	}
	public StudyLockerExecutable(StudyLockMode lockMode,Map<String,String>lockIds) 
	{
		super(ExecType.OWNER);
		m_lockMode=lockMode;
		m_lockIds=lockIds;
	}

	@Override
	public HashMap<String, RmiLockResult> runLocal(RMIContext context)
			throws Exception 
	{
		HashMap<String,RmiLockResult> res=new HashMap<String,RmiLockResult>();
		for (String study:m_studies)
		{
			res.put(study, RmiSubstituteStub.getPhonebook().studyLocker(context, study,m_lockMode,m_lockIds.get(study)));
		}
		return res;
	}

	@Override
	protected StudyLockerExecutable getClone()
	{
		// The clone receives the same lockIds map instance, not a copy.
		return new StudyLockerExecutable(m_lockMode, m_lockIds);
	}

	@Override
	public String getCallName() {
		return CALLNAME;
	}

}
