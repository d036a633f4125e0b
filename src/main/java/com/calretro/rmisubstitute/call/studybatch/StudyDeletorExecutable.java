package com.calretro.rmisubstitute.call.studybatch;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;

import java.util.Map;

/**
 * see {@link RmiSubstitutePhoneBook#studyDeletor(RMIContext, String[], String, boolean, String[], boolean)}
 */
public class StudyDeletorExecutable extends AbstractStudyExecutable<String> {
	/** callname */
	public static final String CALLNAME = CALLPREFIX+"StudyDeletor";
	
	private static final long serialVersionUID = 1L;

	private final String m_userId;
	private final boolean m_doForce;
	private final String[] m_rules;
	private final boolean m_invalidate;

	/**
	 * constructor
	 * @param userId userId who executes / triggers the delete
	 * @param doForce force flag passed to the deletion
	 * @param parRules deletion rules 
	 * @param invalidate invalidate flag passed to the deletion
	 */
	public StudyDeletorExecutable(String userId, boolean doForce, String[] parRules, boolean invalidate) {
		super(ExecType.HUB);
		m_userId = userId;
		m_doForce = doForce;
		m_rules = parRules;
		m_invalidate = invalidate;
	}

	/**
	 * {@inheritDoc}
	 */
	public String runLocal(RMIContext context) throws Exception {
		RmiSubstituteStub.getPhonebook().studyDeletor(context, m_studies, m_userId, m_doForce, m_rules, m_invalidate);
		// The phonebook call returns nothing here; any failure reaches the caller as an exception.
		return "#RESULT: OK";
	}

	/**
	 * {@inheritDoc}
	 */
	protected StudyDeletorExecutable getClone() {
		// The rules array is shared with the clone, not copied.
		return new StudyDeletorExecutable(m_userId, m_doForce, m_rules, m_invalidate);
	}

	/**
	 * {@inheritDoc}
	 */
	protected String combineResults(Map<String, String> res) {
		// Reports OK regardless of partial results, since makeCall does not rethrow worker
		// exceptions from remote hubs.
		return "#RESULT: OK";
	}

	@Override
	public String getCallName() {
		return CALLNAME;
	}
}
