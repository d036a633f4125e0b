/*
 * Marks an IMFieldManagerImpl as an IMSQLFieldManager. Both constructors pass straight to the
 * parent, which handles table names and initialization.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.common.interfaces.table.IMSQLFieldManager;

public class IMSQLFieldManagerImpl extends IMFieldManagerImpl
  implements IMSQLFieldManager
{
  public IMSQLFieldManagerImpl(String fieldTable, String typeTable,
                               String[] tableNames)
  {
    super(fieldTable, typeTable, tableNames);
  }
  public IMSQLFieldManagerImpl(String fieldTable, String typeTable,
                               String tableName)
  {
    // The parent wraps the single name in a one-element array.
    super(fieldTable, typeTable, tableName);
  }
}
