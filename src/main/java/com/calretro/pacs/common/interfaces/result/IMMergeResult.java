package com.calretro.pacs.common.interfaces.result;

import com.calretro.pacs.services.usermanager.client.Session;

/**
 * Typical result which merges all other results. Such results are modeled based on business use cases (OR of 2 sets working on the
 * same aggregated filters)
 */
public interface IMMergeResult extends MergeResult {
	
	/**
	 * Delegates to the current result
	 */
	public String getFieldValue(Session session, String streamid, String fieldname);
	
	
	/**
	 * Delegates to the current result
	 */
	public String[] getFieldValues(Session session, String fieldname);
	
	
}
