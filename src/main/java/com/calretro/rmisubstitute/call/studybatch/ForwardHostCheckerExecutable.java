/*
 * Runs the phonebook's forward host check for a fixed list of targets on each node chosen for the
 * carried studies. The study list only has to pass run's non-empty check. The checks return
 * nothing and the combined value is a constant, so a failure shows up only as an exception.
 */
package com.calretro.rmisubstitute.call.studybatch;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;

import java.util.Map;

/**
 * see {@link RmiSubstitutePhoneBook#forwardHostChecker(String)}
 */
public class ForwardHostCheckerExecutable extends AbstractStudyExecutable<Boolean> {

	/** callname */
	public static final String CALLNAME = CALLPREFIX+"ForwardHostChecker";

	private static final long serialVersionUID = 1L;
	
	private final String[] m_targets;


	/**
	 * constructor
	 * @param targets which targets to check
	 */
	public ForwardHostCheckerExecutable(String[] targets) {
		super(ExecType.HUB);
		// The array is held by reference and is shared with every instance made by getClone.
		m_targets = targets;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Boolean runLocal(RMIContext context) throws Exception {
		// Targets are checked in array order, and an exception from one check skips the remaining
		// targets and propagates out of runLocal.
		for (String target : m_targets) {
			RmiSubstituteStub.getPhonebook().forwardHostChecker(target);
		}
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected ForwardHostCheckerExecutable getClone() {
		return new ForwardHostCheckerExecutable(m_targets);
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected Boolean combineResults(Map<String, Boolean> res) {
		// Per-node values are ignored, since runLocal always returns null, so the combined value
		// is always true.
		return true;
	}
	
	@Override
	public String getCallName() {
		return CALLNAME;
	}
}
