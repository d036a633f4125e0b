package mellevex.sqltables;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The <code>DcColumnDefinition</code> class contains full information about a column
 * that is supposed to have its definition in the Datacube database.
 */
public class DcColumnDefinition extends ColumnDefinition
{
    /** The DC fields table contains entries that have been renamed or deleted.
     * The old name is saved into the OBSOLETES field of the fields table
     * for this purpose.
     * For a renamed field, the old name is followed by ":" and the new name.
     * Example: <b>oldname:newname</b><br>
     * For a deleted field, only the old name is shown.
     * Example: <b>oldname</b><br>
     * Multiple former names must be delimited by a backslash ('\').
     * Example: <b>oldname1:newname\oldname2</b><br>
     */
    protected static class FormerField
    {
        String m_formerName;
        String m_successor;
        boolean m_isRenamed;
        
        /**
         * Creates the former field record.
         * @param formerName the past SQL column name of the field
         * @param successor the name the field was renamed to
         */
        FormerField(String formerName, String successor)
        {
            this.m_formerName = formerName;
            this.m_successor = successor;
            this.m_isRenamed = false;
        }
        /**
         * Creates the removed field record.
         * @param formerName the past SQL column name of the field
         */
        FormerField(String formerName)
        {
            this(formerName, null);
        }

        protected String getFormerName() {return m_formerName;}
        protected String getSuccessor() {return m_successor;}

        /**
         * Flags this field as renamed (or not renamed).
         * @param newValue true if the field has been renamed
         */
        void setRenamed(boolean newValue)
        {
            this.m_isRenamed = newValue;
        }

        /**
         * Returns whether this field has been flagged as renamed.
         * @return true if already renamed
         */
        boolean isRenamed()
        {
            return m_isRenamed;
        }
    }
    /** Full list of names this field had in the past. Gives the possibility to
     * rename fields even after having made several database updates. */
    Vector<FormerField> m_formerFields;
    /** If this field was created in a database update,
     * this initializer will be used to initialize it with its proper value
     * during the execution of the update. The class must implement the
     * ColumnInitializer interface and have a public no-parameter constructor. */
    String m_initializerHook;
    /** Parameters passed to the the initializer hook */
    String m_initializerParams;
    /** The prepared hook instance used for initializing values for this column.
        @see mellevex.sqltables.ColumnInitializer
     */
    ColumnInitializer m_columnInitializer;
    /** Tells whether this column contains an id field or fields table row id */
    boolean m_isIDField;
    
    /**
     * fieldLength replaces the type's length only when it is non-zero and no larger than
     * typeMaxlength; otherwise typeLength is kept.
     */
    DcColumnDefinition(String name, String type, int typeLength, int fieldLength, int typeMaxlength,
            String defaultValue, String characterSet, boolean isNotNull, boolean isAutoIncrement)
    {
        super(name, type.toUpperCase());
        // We want all field types in uppercase to be able to compare with meta data.
        if (m_type.endsWith(" BINARY"))
        {   // strip " BINARY" after storing information
            // The " BINARY" suffix (7 characters) is moved into the case sensitive flag so the
            // bare type compares with the meta data type.
            m_type = m_type.substring(0, m_type.length() - 7); // " BINARY".length() == 7
            m_isCaseSensitive = true;
        }
        m_length = typeLength;              // by default, use the type's length
        if ((fieldLength != 0) && (fieldLength <= typeMaxlength))
            m_length = fieldLength;         // otherwise, use the tables value for length.
        m_defaultValue = defaultValue;
        m_characterSet = characterSet;
        m_isNotNull = isNotNull;
        m_isAutoIncrement = isAutoIncrement;
        m_formerFields = null;
        m_initializerHook = null;
        m_initializerParams = null;
        m_columnInitializer = null;
        m_isIDField = false;
        // An auto incremented column is always NOT NULL.
        if (m_isAutoIncrement)
            m_isNotNull = true;
        m_decimalDigits = 0;
        // The type must contain "(m,n)"; e.g. "DECIMAL(10,2)" gives length 10 and 2 decimal
        // digits, and the type is then reduced to "DECIMAL". A missing parenthesis or comma throws
        // a parse or index exception.
        if (m_type.startsWith("DECIMAL"))
        { // DECIMAL(m,n): read length and decimal digits from the type
            int open = m_type.indexOf("(");
            int comma = m_type.indexOf(",", open);
            int close = m_type.indexOf(")", comma);
            int length = Integer.parseInt(m_type.substring(open + 1, comma));
            m_decimalDigits = Integer.parseInt(m_type.substring(comma + 1, close));

            // The length written in the type must equal the resolved column length, otherwise
            // construction fails.
            if (length != m_length)
                throw new RuntimeException("DECIMAL length mismatch: " + m_length + " =!= " + length);
            m_type = "DECIMAL";
        }
        // Applied after the length is resolved, so e.g. CHAR with length 300 is stored as VARCHAR.
        if ("CHAR".equals(m_type) && m_length > 255)
            m_type = "VARCHAR"; // CHAR longer than 255 becomes VARCHAR.
    }
    
    /**
     * Reformats the OBSOLETES entry into a vector structure for easier handling.
     * <p>
     * Examples follow.<br>
     * <li> {@code oldname} becomes a removed field "oldname" <br>
     * <li> {@code oldname:newname} becomes "oldname" renamed to "newname" <br>
     * <li> {@code oldname1:newname\oldname2} becomes both of the above
     * @param obsoleteFields the former field names
     */
    private void setObsoleteFields(String obsoleteFields)
    {
        // Null or empty input leaves m_formerFields null, not an empty vector.
        if ((obsoleteFields == null) || ("".equals(obsoleteFields)))
            return;

        // StringTokenizer skips empty tokens, so doubled or trailing backslashes add no records.
        // Only the first colon splits a token into old and new name.
        StringTokenizer st = new StringTokenizer(obsoleteFields, "\\");
        m_formerFields = new Vector<FormerField>(st.countTokens());
        while (st.hasMoreTokens())
        {
            String token = st.nextToken();
            int colon = token.indexOf(":");
            if (colon == -1)
                m_formerFields.add(new FormerField(token));
            else
                m_formerFields.add(new FormerField(token.substring(0, colon), token.substring(colon + 1)));
        }
    }

    /**
     * Sets whether this column contains an id field or fields table row id.
     * @param isIDField whether this column contains an id field or fields table row id
     */
    private void setIsIDField(boolean isIDField) { m_isIDField = isIDField; }

    /**
     * Specifies a hook to be used for initializing this column
     * @param initializer the name of a class that implements {@link ColumnInitializer}
     * @param initializerParams parameters for the hook (optional)
     */
    private void setInitializer(String initializer, String initializerParams)
    {
	m_initializerHook = initializer;
	m_initializerParams = initializerParams;
    }

    /**
     * Determines whether this column definition contains an id field or fields table row id.
     * @return true if this is an ID field
     */
    public boolean isIDField() { return m_isIDField; }

    /**
     * Returns the name of the hook to be used for initializing this column
     * @return The name of the hook to be used for initializing this column
     * @see ColumnInitializer
     */
    public String getInitializerHook() { return m_initializerHook; }

    /**
     * Returns parameters for the hook to be used for initializing this column
     * @return parameters for the hook to be used for initializing this column
     * @see ColumnInitializer
     */
    public String getInitializerParams() { return m_initializerParams; }

    /**
     * Prepares the column initializer if this column has one.
     * @param currentColumns description of columns already existing in the SQL database on validation
     * @param initializerRegistry register of hooks shared between columns
     * @return true if all went ok
     */
    public boolean prepareInitializer(HashMap<String, ActualColumnDefinition> currentColumns,
            InitializerRegistry initializerRegistry)
    {
        // Prepared initializers are kept, so a repeated call does not prepare the hook again.
        if (m_columnInitializer != null)
            return true; // already prepared
        // find or create hook.
        m_columnInitializer = initializerRegistry.getInitializer(m_initializerHook);
        if (m_columnInitializer == null)
            return false;
        if (!m_columnInitializer.prepare(this, currentColumns, m_initializerParams))
        {
            // A failed preparation is cleared so a later call may retry.
            m_columnInitializer = null;
            return false;
        }
        return true;
    }

    public ColumnInitializer getInitializer()
    {
        return m_columnInitializer;
    }

    /**
     * Creates a vector of column definitions from the tables defining column definitions in the Datacube database.
     * @param context the database type used to read the Datacube field definitions.
     * @param table the name of the table
     * @return the vector containing the column definitions; may be empty.
     * @throws SQLException if the lookup fails
     */
    public static Vector<DcColumnDefinition> readDcTableDefinition(SmartPreparedStatement.DbType context, String table) throws SQLException
    {
        Vector<DcColumnDefinition> columns = new Vector<DcColumnDefinition>();

        // Rows are ordered by ID, which keeps the column order of the Datacube definition.
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSps("SELECT * FROM "
            + IMEnvBase.getEnv("FIELDSTBL") + " natural left join " + IMEnvBase.getEnv("TYPESTBL")
            + " natural left join " + IMEnvBase.getEnv("TABLESTBL") + " WHERE TABLENAME=? " + "ORDER BY ID", context, table);
            ResultSet rs = sps.executeQuery())
        {
            while (rs.next())
            {
                String name = rs.getString("DBNAME");
                String type = rs.getString("DBTYPE");
                boolean isNotNull = "Y".equals(rs.getString("ISNOTNULL"));
                boolean isAutoIncrement = "Y".equals(rs.getString("AUTO_INC"));
                int length = rs.getInt("LEN");
                int maxLength = rs.getInt("MAXLEN");
                int typeMaxLength = rs.getInt("MAXLENGTH");
                String defaultValue = rs.getString("DEFVAL");
                String charset = rs.getString("CHARSET");

                DcColumnDefinition colDef = new DcColumnDefinition(name, type, length, maxLength, typeMaxLength,
                 defaultValue, charset, isNotNull, isAutoIncrement);
                // former field names
                String obsoletes = rs.getString("OBSOLETES");
                // A null OBSOLETES leaves no former fields; a null CONVERTER leaves no initializer
                // hook.
                if (obsoletes != null)
                    colDef.setObsoleteFields(obsoletes);
                // Only the exact value "Y" sets a flag; any other value, including lowercase or
                // null, counts as no.
                if ("Y".equals(rs.getString("ID_FIELD")))
                    colDef.setIsIDField(true);
		String converter = rs.getString("CONVERTER");
		if (converter != null)
		    colDef.setInitializer(converter, rs.getString("CONVPARAMS"));

                columns.add(colDef);
            }
        }
        return columns;
    }

    /**
     * Gets the obsolete fields.
     * @return the obsolete fields
     */
    public Vector<FormerField> getFormerFields()
    {
        return m_formerFields;
    }
}
