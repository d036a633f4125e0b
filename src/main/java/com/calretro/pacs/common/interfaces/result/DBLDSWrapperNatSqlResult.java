/*
 * Extends the SQL wrapper result with a three-value TableMode enum and redeclares getFieldValues
 * for a Session and a field name.
 */
package com.calretro.pacs.common.interfaces.result;

import com.calretro.pacs.services.usermanager.client.Session;

public interface DBLDSWrapperNatSqlResult extends DBLDSWrapperSqlResult
{
    enum TableMode { RECORD_MODE, SQL_1N_MODE, SQL_11_MODE }

    @Override
    String[] getFieldValues(Session sess, String fieldName);
}
