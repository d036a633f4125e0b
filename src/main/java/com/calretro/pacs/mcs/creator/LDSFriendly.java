package com.calretro.pacs.mcs.creator;

import mellevex.layout.datasource.LDSRecord;

/**
 * A toplevel interface that marks all POJOs that can be filled from an LDSRecord.
 *
 */
public interface LDSFriendly {
	
	/**
	 * Reads the fields of this POJO from an open LDSRecord.
	 * @param rec source LDSRecord
	 */
	void readFrom(LDSRecord rec);
}
