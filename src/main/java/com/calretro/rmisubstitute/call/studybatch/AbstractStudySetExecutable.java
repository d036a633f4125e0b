package com.calretro.rmisubstitute.call.studybatch;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 *  When combining results, the sets are combined by union or intersection
 */
public abstract class AbstractStudySetExecutable<T extends Serializable> extends AbstractStudyExecutable<HashSet<T>> {
	private static final long serialVersionUID = 1L;
	/**
	 * constructor
	 * @param type defines on which machines the study executable should be run
	 */
	public AbstractStudySetExecutable(ExecType type) {
		super(type);
	}

	/**
	 * implementation of combineResults that uses the union
	 * @param res single results (hub-hashset combinations)
	 * @return union of all results and localhost result
	 */
	protected HashSet<T> combineSetResultsUnion(Map<String, HashSet<T>> res) {
		// An empty map gives an empty set.
		HashSet<T> result = new HashSet<T>();
		for (Set<T> item : res.values()) {
			result.addAll(item);
		}
		return result;
	}
	
	/**
	 * implementation of combineResults that uses the cut
	 * @param res single results (hub-hashset combinations)
	 * @return cut of all results and localhost result
	 */
	protected HashSet<T> combineSetResultsRetain(Map<String, HashSet<T>> res) {
		HashSet<T> result = new HashSet<T>();
		boolean first = true;
		// The first set seeds the result and each later set narrows it, e.g. {a,b,c}, {b,c}, {c,d}
		// gives {c}; an empty map gives an empty set, not "everything".
		for (Set<T> item : res.values()) {
			if (first) {
				first = false;
				result.addAll(item);
			} else {
				result.retainAll(item);
			}
		}
		return result;
	}
}
