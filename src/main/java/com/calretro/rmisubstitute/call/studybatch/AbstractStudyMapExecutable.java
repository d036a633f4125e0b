package com.calretro.rmisubstitute.call.studybatch;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * When combining results, the map are simply put together
 */
public abstract class AbstractStudyMapExecutable<T extends Serializable> extends AbstractStudyExecutable<HashMap<String, T>> {
	private static final long serialVersionUID = 1L;
	/**
	 * constructor
	 * @param type defines on which machines the study executable should be run
	 */
	public AbstractStudyMapExecutable(ExecType type) {
		super(type);
	}
	/**
	 * {@inheritDoc}
	 */
	protected HashMap<String, T> combineResults(Map<String, HashMap<String, T>> res) {
		// Later maps overwrite earlier ones on equal keys, and map iteration order is not fixed,
		// so duplicate keys across hubs keep an arbitrary value.
		HashMap<String, T> result = new HashMap<String, T>();
		for (HashMap<String, T> item : res.values()) {
			result.putAll(item);
		}
		return result;
	}
}
