/*
 * Contract for a column initializer, which a registry hands to a DcColumnDefinition that calls
 * prepare before using it.
 */
package mellevex.sqltables;

import java.sql.Connection;
import java.util.Map;

/**
 * This interface defines methods for converting columns.
 */
public interface ColumnInitializer {
  boolean isBatchable();

  boolean requiresCreateSelectConversion();

  /**
   * On false, DcColumnDefinition discards this initializer and reports failure.
   */
  boolean prepare(DcColumnDefinition columnDefinition, Map<String, ActualColumnDefinition> actTableDef, String params);

  String[] getCreateSelectJoinTables();

  String getSqlClause();

  boolean initialize(Connection db);
}
