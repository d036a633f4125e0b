package mellevex.sqltables;

import mellevex.imsession.IMEnvBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class represents a DataCollector table column and offers static methods for reading one or
 * more columns.
 */
public class DcColumnDefinition extends ColumnDefinition {

  /**
   * This class represents a former field of the column, optionally with the hook name of a
   * successor that converts its old value.
   */
  protected static class FormerField {
    String m_formerName;
    String m_successor;
    boolean m_isRenamed;

    FormerField(String formerName, String successor) {
      m_formerName = formerName;
      m_successor = successor;
      m_isRenamed = false;
    }

    FormerField(String formerName) {
      this(formerName, null);
    }

    /**
     * Gets a name that the column had.
     */
    protected String getFormerName() {
      return m_formerName;
    }

    /**
     * Gets the hook name of the successor procedure that converts the old value of this field to
     * the new value of the field. If no such conversion is necessary, returns null.
     */
    protected String getSuccessor() {
      return m_successor;
    }

    void setRenamed(boolean newValue) {
      m_isRenamed = newValue;
    }

    boolean isRenamed() {
      return m_isRenamed;
    }
  }

  Vector<FormerField> m_formerFields;
  String m_initializerHook;
  String m_initializerParams;
  ColumnInitializer m_columnInitializer;
  boolean m_isIDField;

  DcColumnDefinition(String name, String type, int typeLen, int fieldLen, int typeMaxlength, String defVal,
      String characterSet, boolean isNotNull, boolean isAutoIncrement) {
    super(name, type.toUpperCase());
    if (m_type.endsWith(" BINARY")) {
      m_type = m_type.substring(0, m_type.length() - 7);
      m_isCaseSensitive = true;
    }
    m_length = typeLen;
    if (0 != fieldLen && fieldLen <= typeMaxlength) {
      m_length = fieldLen;
    }
    m_defaultValue = defVal;
    m_characterSet = characterSet;
    m_isNotNull = isNotNull;
    m_isAutoIncrement = isAutoIncrement;
    m_formerFields = null;
    m_initializerHook = null;
    m_initializerParams = null;
    m_columnInitializer = null;
    m_isIDField = false;
    if (m_isAutoIncrement) {
      m_isNotNull = true;
    }
    // Handle DECIMAL specially
    m_decimalDigits = 0;
    if (m_type.startsWith("DECIMAL")) {
      int parenPos = m_type.indexOf("(");
      int commaPos = m_type.indexOf(",", parenPos);
      int closePos = m_type.indexOf(")", commaPos);
      int length = Integer.parseInt(m_type.substring(parenPos + 1, commaPos));
      m_decimalDigits = Integer.parseInt(m_type.substring(commaPos + 1, closePos));
      if (length != m_length) {
        throw new RuntimeException("DECIMAL length mismatch: " + m_length + " =!= " + length);
      }
      m_type = "DECIMAL";
    }
    // fix CHAR if too long
    if ("CHAR".equals(m_type) && m_length > 255) {
      m_type = "VARCHAR";
    }
  }

  private void setObsoleteFields(String obsoleteFields) {
    if (obsoleteFields != null && !"".equals(obsoleteFields)) {
      StringTokenizer st = new StringTokenizer(obsoleteFields, "\\");
      m_formerFields = new Vector<FormerField>(st.countTokens());
      while (st.hasMoreTokens()) {
        String str = st.nextToken();
        int colonPos = str.indexOf(":");
        if (colonPos == -1) {
          m_formerFields.add(new FormerField(str));
        } else {
          m_formerFields.add(new FormerField(str.substring(0, colonPos), str.substring(colonPos + 1)));
        }
      }
    }
  }

  private void setIsIDField(boolean isIDField) {
    m_isIDField = isIDField;
  }

  private void setInitializer(String initializer, String initializerParams) {
    m_initializerHook = initializer;
    m_initializerParams = initializerParams;
  }

  /**
   * Returns true if this column is an ID field. These fields often require special attention during
   * procedures (like copying rows between two DataCollector). For NON-ID fields it's usually safe to
   * disregard the ID.
   */
  public boolean isIDField() {
    return m_isIDField;
  }

  /**
   * Returns the initializer hook which will calculate the values for this column or null if it is
   * simply copied over during a table -> table operation.
   */
  public String getInitializerHook() {
    return m_initializerHook;
  }

  /**
   * Returns the initializer parameter for this column. The interpretation of it is class specific.
   */
  public String getInitializerParams() {
    return m_initializerParams;
  }

  /**
   * Prepares the initializers for table conversions.
   *
   * @return false for error, true for OK.
   */
  public boolean prepareInitializer(HashMap<String, ActualColumnDefinition> currentColumns,
      InitializerRegistry initializerRegistry) {
    if (m_columnInitializer != null) { // already set
      return true;
    }
    m_columnInitializer = initializerRegistry.getInitializer(m_initializerHook);
    if (m_columnInitializer == null) {
      return false;
    }
    if (!m_columnInitializer.prepare(this, currentColumns, m_initializerParams)) {
      m_columnInitializer = null;
      return false;
    }
    return true;
  }

  /**
   * Returns the initializer for this column. This returns null or the initializer set up by
   * prepareInitializer()
   */
  public ColumnInitializer getInitializer() {
    return m_columnInitializer;
  }

  /**
   * Reads the definition of a table using the config tables of DataCollector. Joins the fields,
   * types and tables config tables.
   *
   * @return the DcColumnDefinition objects of the table (can have 0 elements).
   * @throws SQLException
   */
  public static Vector<DcColumnDefinition> readDcTableDefinition(Connection db, String table) throws SQLException {
    PreparedStatement ps = db.prepareStatement("SELECT * FROM " + IMEnvBase.getEnv("FIELDSTBL") + " natural left join " + IMEnvBase.getEnv("TYPESTBL")
    + " natural left join " + IMEnvBase.getEnv("TABLESTBL") + " WHERE TABLENAME=? ORDER BY ID");
    ps.setString(1, table);
    ResultSet rs = ps.executeQuery();
    Vector<DcColumnDefinition> columns = new Vector<DcColumnDefinition>();
    while (rs.next()) {
      String name = rs.getString("DBNAME");
      String type = rs.getString("DBTYPE");
      boolean isNotNull = "Y".equals(rs.getString("ISNOTNULL"));
      boolean isAutoIncrement = "Y".equals(rs.getString("AUTO_INC"));
      int length = rs.getInt("LEN");
      int maxLength = rs.getInt("MAXLEN");
      int typeMaxLength = rs.getInt("MAXLENGTH");
      String defaultValue = rs.getString("DEFVAL");
      String charset = rs.getString("CHARSET");
      DcColumnDefinition colDef = new DcColumnDefinition(name, type, length, maxLength, typeMaxLength, defaultValue, charset, isNotNull, isAutoIncrement);
      // Did we get a preexisting field?
      String obsoletes = rs.getString("OBSOLETES");
      if (obsoletes != null) {
        colDef.setObsoleteFields(obsoletes);
      }
      if ("Y".equals(rs.getString("ID_FIELD"))) {
        colDef.setIsIDField(true);
      }
      String converter = rs.getString("CONVERTER");
      if (converter != null) {
        colDef.setInitializer(converter, rs.getString("CONVPARAMS"));
      }
      columns.add(colDef);
    }
    rs.close();
    return columns;
  }

  /**
   * Returns the former fields of this column, or null if it has none.
   */
  public Vector<FormerField> getFormerFields() {
    return m_formerFields;
  }
}
