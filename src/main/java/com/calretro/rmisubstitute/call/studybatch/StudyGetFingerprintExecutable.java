/*
 * Fetches object fingerprints for every study in the inherited m_studies list, calling the
 * phonebook once per study and returning a map from study to its fingerprint vector.
 */
package com.calretro.rmisubstitute.call.studybatch;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.param.RmiObjectFingerprint;

import java.util.HashMap;
import java.util.Vector;

public class StudyGetFingerprintExecutable extends AbstractStudyMapExecutable<Vector<RmiObjectFingerprint>> {
	public static final String CALLNAME="StudyExecutable.StudyGetFingerprint";

	private static final long serialVersionUID = 1L;

	public StudyGetFingerprintExecutable() 
	{
		super(ExecType.OBJECTTABLE);
	}

	@Override
	public HashMap<String, Vector<RmiObjectFingerprint>> runLocal(RMIContext context) throws Exception 
	{
		HashMap<String,Vector<RmiObjectFingerprint>> res=new HashMap<String,Vector<RmiObjectFingerprint>>();
		// A study listed twice is queried twice, and its later result replaces the earlier one
		// under the same key.
		for (String study : m_studies)		
			res.put(study, RmiSubstituteStub.getPhonebook().studyGetFingerprint(context, study));
		return res;
	}

	@Override
	protected StudyGetFingerprintExecutable getClone() 
	{
		// There is no per-call state, so a fresh instance is a complete copy.
		return new StudyGetFingerprintExecutable();
	}

	@Override
	public String getCallName() {
		return CALLNAME;
	}

}
