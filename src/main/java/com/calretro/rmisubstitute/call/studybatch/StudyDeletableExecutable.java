/*
 * Asks the phonebook which of the carried studies can be deleted, on each node chosen by the batch
 * caller, and returns the union of the answers.
 */
package com.calretro.rmisubstitute.call.studybatch;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;

import java.util.HashSet;
import java.util.Map;

/**
 * see {@link RmiSubstitutePhoneBook#studyDeletable(RMIContext, String[])}
 */
public class StudyDeletableExecutable extends AbstractStudySetExecutable<String> {
	/** callname */
	public static final String CALLNAME = CALLPREFIX+"StudyDeletable";

	private static final long serialVersionUID = 1L;

	/**
	 * constructor
	 */
	public StudyDeletableExecutable() {
		// With HUB routing, all studies stay local unless this node reports itself DB-only, in
		// which case they are sent to peers.
		super(ExecType.HUB);
	}

	/**
	 * {@inheritDoc}
	 */
	public HashSet<String> runLocal(RMIContext context) throws Exception {
		// Each clone passes only the studies routed to it.
		return RmiSubstituteStub.getPhonebook().studyDeletable(context, m_studies);
	}

	/**
	 * {@inheritDoc}
	 */
	protected StudyDeletableExecutable getClone() {
		return new StudyDeletableExecutable();
	}

	/**
	 * Combines the results by union
	 * {@inheritDoc}
	 */
	protected HashSet<String> combineResults(Map<String, HashSet<String>> res) {
		// Takes the union: results {a} and {a,b} give {a,b}, so a study counts as deletable if any
		// node returned it.
		return combineSetResultsUnion(res);
	}

	@Override
	public String getCallName() {
		return CALLNAME;
	}
}
