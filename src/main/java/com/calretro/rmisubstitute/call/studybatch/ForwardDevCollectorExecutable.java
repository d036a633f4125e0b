/*
 * Collects a set of device names through the phonebook on each node the batch caller selects, then
 * keeps only the names that every node reported. The carried study list must be non-empty to pass
 * run's check, but runLocal never reads it.
 */
package com.calretro.rmisubstitute.call.studybatch;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;

import java.util.HashSet;
import java.util.Map;

/**
 * see {@link RmiSubstitutePhoneBook#forwardDevCollector(RMIContext)}
 */
public class ForwardDevCollectorExecutable extends AbstractStudySetExecutable<String> {
	/** callname */
	public static final String CALLNAME = CALLPREFIX+"ForwardDevCollector";

	private static final long serialVersionUID = 1L;

	/**
	 * constructor
	 */
	public ForwardDevCollectorExecutable() {
		// With HUB routing, BatchStudyCaller keeps every study local unless this node reports
		// itself DB-only.
		super(ExecType.HUB);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public HashSet<String> runLocal(RMIContext context) throws Exception {
		return RmiSubstituteStub.getPhonebook().forwardDevCollector(context);
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected ForwardDevCollectorExecutable getClone() {
		// There is no state to copy, because cloneFor sets the study list on this fresh instance
		// afterwards.
		return new ForwardDevCollectorExecutable();
	}
	
	/**
	 * Combines the results by intersection
	 * {@inheritDoc}
	 */
	protected HashSet<String> combineResults(Map<String, HashSet<String>> res) {
		// Takes the intersection: results {a,b} and {b,c} give {b}, and an empty result map gives
		// an empty set.
		return combineSetResultsRetain(res);
	}
	
	@Override
	public String getCallName() {
		return CALLNAME;
	}  
}
