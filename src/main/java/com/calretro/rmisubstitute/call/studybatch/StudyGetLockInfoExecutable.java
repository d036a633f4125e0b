/*
 * Reads lock information for each study through the phonebook, one call per study, and collects
 * the descriptors into a map keyed by study. It also overrides three package-private hooks with
 * fixed answers: proceedWithPartial returns true, the owner locator mode is PREFERDB, and
 * logMissing returns false.
 */
package com.calretro.rmisubstitute.call.studybatch;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.param.RmiLockDescriptor;

import java.util.HashMap;

public class StudyGetLockInfoExecutable extends AbstractStudyMapExecutable<RmiLockDescriptor> 
{
	public static final String CALLNAME="StudyExecutable.StudyGetLockInfo";

	private static final long serialVersionUID = 1L;
	
	public StudyGetLockInfoExecutable() {
		super(ExecType.OWNER);
	}

	@Override
	public HashMap<String, RmiLockDescriptor> runLocal(RMIContext context) throws Exception
	{
		HashMap<String,RmiLockDescriptor> res=new HashMap<String,RmiLockDescriptor>();
		for (String study:m_studies)
		{
			res.put(study, RmiSubstituteStub.getPhonebook().studyGetLockInfo(context, study));
	    }
		return res;
	}

	@Override
	protected StudyGetLockInfoExecutable getClone()
	{
		return new StudyGetLockInfoExecutable();
	}

	@Override
	public String getCallName() {
		return CALLNAME;
	}
	/**
	 * Returns true here, as StudyUnlockerExecutable does, while StudyGetStateExecutable keeps the
	 * inherited behaviour.
	 */
	@Override
	boolean proceedWithPartial()
	{
		return true;
	}
	@Override
	BatchStudyCaller.OWNERLOCATOR getOwnerLocatorMode()
	{
		return BatchStudyCaller.OWNERLOCATOR.PREFERDB;
	}

	@Override
	boolean logMissing() 
	{
		return false;
	}
}
