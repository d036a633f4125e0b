package com.calretro.pacs.common.interfaces.result;

import com.calretro.pacs.services.usermanager.client.Session;

/**
 * Mode constants select how entries are interpreted: RECORD_MODE, SQL_1N_MODE or SQL_11_MODE.
 */
public interface DBLDSWrapperNatSqlResult extends DBLDSWrapperSqlResult  {

	/** the entries are considered as records */
	public static final int RECORD_MODE = 0;

	/** the entries are considered as a concatenated string */
	public static final int SQL_1N_MODE = 1;

	/** the entries are considered as a Properties object with name=value  pairs */
	public static final int SQL_11_MODE = 2;

	/**
	 * Returns the content of the cell related to the offset of the iterator.
	 * @param field The field identifier.
	 * @return the content of the cell related to the offset of the iterator.
	 */
	public String[] getFieldValues(Session session, String field);

}
