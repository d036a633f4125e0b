package mellevex.sqltables;

import mellevex.imsession.IMEnvBase;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.TreeMap;
import java.util.Vector;

/**
 * This class represents a DataCollector index
 */

public class IndexDefinition {

  Vector<String> m_columns;  // the columns of the index
  IndexType m_type;
  String m_name;  // the name of the index, PRIMARY, if legacy primary.

  /**
   *  Type of the index.
   */
  enum IndexType {
    UNIQUE("UNIQUE KEY"), INDEX("KEY");

    String m_sqlName;

    IndexType(String name) {
      m_sqlName = name;
    }

    String getSqlName() {
      return m_sqlName;
    }
  }

  IndexDefinition() {
    m_columns = new Vector<String>();
  }

  /**
   * Inserts a column to the index in the current column order.
   */
  void addColumn(String name) {
    m_columns.add(name);
  }

  /**
   * Returns true if the columns of the index precisely match the collection
   */
  public boolean columnsMatches(Collection<String> cols) {
    if (m_columns.size() != cols.size()) {
      return false;
    }
    return isColumnsSubsetOf(cols);
  }

  /**
   * Returns true if all columns of the index is included in the collection.
   */
  public boolean isColumnsSubsetOf(Collection<String> cols) {
    for (String fld : m_columns) {
      if (!cols.contains(fld)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the columns of the index in order
   */
  public Vector<String> getColumnsVec() {
    return m_columns;
  }

  /**
   * Returns the comma delimited columns of the index
   */
  public String getColumns() {
    if (m_columns.isEmpty()) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    for (String col : m_columns) {
      sb.append("," + col);
    }
    return sb.substring(1);
  }

  void setType(IndexType type) {
    m_type = type;
  }

  void setType(String type) {
    m_type = IndexType.valueOf(type);
  }

  /**
   * Returns the type of the index (UNIQUE or INDEX, ie. not UNIQUE)
   */
  public IndexType getType() {
    return m_type;
  }

  void setName(String name) {
    m_name = name;
  }

  /**
   * Returns the name of the index or null if the index doesn't have a name.
   */
  public String getName() {
    return m_name;
  }

  /**
   * Returns true if this index is the legacy PRIMARY index
   */
  public boolean isLegacyPrimaryKey() {
    return "PRIMARY".equals(m_name);
  }

  /**
   * Appends the SQL order to create this index. Note that you should prepend a comma if you want to
   * use this in a CREATE TABLE or an ALTER TABLE statement. It is appended in the following format:
   * "$TYPE $NAME($COLUMNS)".
   */
  public void appendClause(StringBuilder sb) {
    sb.append(m_type.getSqlName()).append(" ").append(m_name).append("(");
    sb.append(getColumns());
    sb.append(")");
  }

  /**
   * Returns true if this Index equals to other. Two Indices are equal if their types are equal and
   * they are on the same columns.
   */
  @Override
  public boolean equals(Object other) {
    if (!(other instanceof IndexDefinition)) {
      return false;
    }
    IndexDefinition id = (IndexDefinition) other;
    return m_type.equals(id.m_type) && m_columns.equals(id.m_columns);
  }

  /**
   * Generate index definition from a result row based on a ResultSet object
   *
   * @throws SQLException
   */
  public static IndexDefinition getDcDefinition(ResultSet rs) throws SQLException {
    String newName = (null == rs.getString("NAME") ? "" : rs.getString("NAME"));
    IndexDefinition ndxDef = new IndexDefinition();
    String[] columnNames = rs.getString("NDX").split(",");
    for (int i = 0; i < columnNames.length; i++) {
      ndxDef.addColumn(columnNames[i]);
    }
    ndxDef.setType(rs.getString("TYPE"));
    ndxDef.setName(newName);
    return ndxDef;

  }

  /**
   * Get all the index definition of a DataCollector table and return them as an array. If index
   * definition for table is not found, it returns null.
   *
   * @throws SQLException
   */
  public static Vector<IndexDefinition> getDcIndexDefinitions(Connection db, String table) throws SQLException {
    Vector<IndexDefinition> indices = new Vector<IndexDefinition>();
    PreparedStatement ps = db.prepareStatement("SELECT NAME, NDX, TYPE FROM "
        + IMEnvBase.getEnv("FLDNDXTBL") + " WHERE TABLENAME=?");
    ps.setString(1, table);
    try (ResultSet rs = ps.executeQuery()) {
      while (rs.next()) {
        indices.add(getDcDefinition(rs));
      }
    }
    return indices.isEmpty() ? null : indices;
  }

  /**
   * Get all the index definitions of a database table. Returns these index definitions in a treemap
   * ordered by index name.
   *
   * @param dbMD A {@link DatabaseMetaData} matching the db connection you want to work on
   * @param dbname Database name
   * @param table The table where the index definitions are to be read from
   * @return A treemap containing index definitions, the key for the treemap is the name of the index
   * @throws SQLException
   */
  public static TreeMap<String, IndexDefinition> getMetaIndexDefinitions(
      DatabaseMetaData dbMD, String dbname, String table) throws SQLException {
    TreeMap<String, IndexDefinition> indices = new TreeMap<String, IndexDefinition>();
    try (ResultSet indexRS = dbMD.getIndexInfo(dbname,
             null,
             table,
             false,
             false)) {
      while (indexRS.next()) {
        String indexName = indexRS.getString("INDEX_NAME");
        if ("".equals(indexName)) {
          continue;
        }

        // If the map doesn't contain this IndexDefinition, it's created
        IndexDefinition ndxDef = indices.get(indexName);
        if (null == ndxDef) {
          ndxDef = new IndexDefinition();
          ndxDef.setName(indexName);
          indices.put(indexName, ndxDef);
        }
        // Add the actual column to the IndexDefinition
        ndxDef.addColumn(indexRS.getString("COLUMN_NAME"));
        ndxDef.setType(!indexRS.getBoolean("NON_UNIQUE") ? IndexDefinition.IndexType.UNIQUE : IndexDefinition.IndexType.INDEX);
      }
    }
    return indices;
  }
}
