package com.calretro.pacs.app.broker.table.internals.imtables.reportdelete;

/**
 * This is a list of fields provided by 
 * {@code DeleteReportsResult}.
 * 
 * Assign each field a string constant that corresponds to the result column name.
 */
public enum Field {
  /**
   * The first seven column names match columns of the shared report table, so values copied from
   * it land under the same keys.
   */
  DATE("RPDT"),
  TYPE("ITYP"),
  STATUS("ISTI"),
  AUTHOR("ITAN"),
  APPROVEDT("IADT"),
  APPROVER("IAPN"),
  KEY_IMAGES("IKEY"),
  /**
   * The names starting with DeleteReports_ belong only to this table.
   */
  HAS_DICTATION("DeleteReports_DICT"),
  EXT_TITLE("DeleteReports_TITLE"),
  /** The report's ID.
   */
  ID("DeleteReports_ID");

  String colid;

  private Field(String colid) {
    this.colid = colid;
  }

  /**
   * Get the column name for this field.
   * @return The column name through which this field can be referenced.
   */
  public String getColid() {
    return colid;
  }   

}
