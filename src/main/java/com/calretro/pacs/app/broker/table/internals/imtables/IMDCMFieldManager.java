/*
 * Field manager that reports "QR" as the table for every field, whatever table name the
 * constructor was given; everything else comes from IMFieldManagerImpl.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

public class IMDCMFieldManager extends IMFieldManagerImpl
{
  public IMDCMFieldManager(String fieldTable, String typeTable)
  {
    super(fieldTable, typeTable);
  }
  public IMDCMFieldManager(String fieldTable, String typeTable,
                           String tableName)
  {
    super(fieldTable, typeTable, tableName);
  }
  public String getTableName()
  {
    return "QR";
  }
  public String getTableName(String field)
  {
    return "QR";
  }
}
