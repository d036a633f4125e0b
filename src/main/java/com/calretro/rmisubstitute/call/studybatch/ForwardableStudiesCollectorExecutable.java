/*
 * Asks the phonebook which of the carried studies are forwardable, on each node the batch caller
 * picks, and merges the per-node CheckedStudies into one. Unlike the device collector, runLocal
 * passes the current study list through. Each clone therefore answers only for the studies routed
 * to it.
 */
package com.calretro.rmisubstitute.call.studybatch;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.param.CheckedStudies;

import java.util.Map;

/**
 * see {@link RmiSubstitutePhoneBook#forwardableStudiesCollector(RMIContext, String[])}
 */
public class ForwardableStudiesCollectorExecutable extends AbstractStudyExecutable<CheckedStudies> {
	/** callname */
	public static final String CALLNAME = CALLPREFIX+"ForwardebleCollector";
	
	private static final long serialVersionUID = 1L;

	/**
	 * constructor
	 */
	public ForwardableStudiesCollectorExecutable() {
		super(ExecType.HUB);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public CheckedStudies runLocal(RMIContext context) throws Exception {
		// When reached through run, m_studies holds at least one study, because run rejects a null
		// or empty list first.
		return RmiSubstituteStub.getPhonebook().forwardableStudiesCollector(context, m_studies);
	}

	/**
	 * {@inheritDoc}
	 */
	protected ForwardableStudiesCollectorExecutable getClone() {
		// The study list is left unset here because cloneFor assigns the routed subset right after
		// cloning.
		return new ForwardableStudiesCollectorExecutable();
	}

	protected CheckedStudies combineResults(Map<String, CheckedStudies> res) {
		// Starts empty, so an empty result map yields an empty CheckedStudies, and each node's
		// result is added with addAll.
		CheckedStudies combinedRes = new CheckedStudies();
		for (CheckedStudies cs : res.values()) {
			combinedRes.addAll(cs);
		}
		return combinedRes;
	}

	@Override
	public String getCallName() {
		return CALLNAME;
	}
}
