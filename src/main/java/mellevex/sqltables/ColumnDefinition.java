package mellevex.sqltables;

import mellevex.util.Helper;

/**
 * Contains generic information of a Datacube database table column definition.
 */
abstract class ColumnDefinition
{
    /** Physical field name */
    String m_name;
    /** Physical field type */
    String m_type;
    /** Physical length of the field */
    int m_length;
    /** Number of decimal digits, only used for DECIMAL types */
    int m_decimalDigits;
    /** The default value of the field */
    String m_defaultValue;
    /** The character set, if applicable */
    String m_characterSet;
    /** True if the field does not allow NULL */   
    boolean m_isNotNull;
    /** True if the field is auto incremented by the DB, i.e. a sequence field */
    boolean m_isAutoIncrement;
    /** Flags for string type fields */
    boolean m_isCaseSensitive;
    /** Holds "'" for character and DATETIME fields, "" otherwise */
    String m_valueSeparator;
    
    /**
     * Creates the object with basic initializations.
     * @param name the name of the field
     * @param type the field type
     */
    protected ColumnDefinition(String name, String type)
    {
        this.m_name = name;
        this.m_type = type;
        // Only CHAR-like and DATETIME values are quoted in generated SQL; numeric values are
        // written bare.
        this.m_valueSeparator = ((m_type.indexOf("CHAR") != -1)
            || ("DATETIME".equals(m_type))) ? "'" : ""; 
        this.m_isCaseSensitive = false;
        this.m_length = 0;
        this.m_defaultValue = null;
        this.m_characterSet = null;
        this.m_isNotNull = false;
        this.m_isAutoIncrement = false;
        this.m_decimalDigits = 0;
    }
    
    /**
     * Appends the column defining clause.
     * @param buffer the stringbuffer to use
     */
    void appendClause(StringBuilder buffer)
    {
        // for a CHAR type field we add the length.
        String defType = m_type;
        // Any type containing CHAR gets its length, e.g. VARCHAR with length 40 becomes
        // "VARCHAR(40)", plus " BINARY" when case sensitive.
        if (defType.indexOf("CHAR") != -1)
        {
            defType = m_type + "(" + m_length + ")";
            if (m_isCaseSensitive)
                defType += " BINARY";
        }
        else if ("DATETIME".equals(m_type))
            ; // a DATETIME field does not need a length.
        else if ("DECIMAL".equals(m_type))
            // a DECIMAL needs a length and a decimal precision.
            defType = m_type + "(" + m_length + "," + m_decimalDigits + ")";
        buffer.append(m_name).append(" ");
        buffer.append(defType);
        // An empty character set is treated like none.
        if ((m_characterSet != null) && !("".equals(this.m_characterSet)))
            buffer.append(" CHARACTER SET ").append(m_characterSet);
        if (this.m_isNotNull)
            buffer.append(" NOT NULL");
        // An auto incremented column never gets a DEFAULT clause, even if a default value is set.
        if (this.m_isAutoIncrement)
            buffer.append(" auto_increment");
        else if ((m_defaultValue != null) && !("".equals(this.m_defaultValue)))
            buffer.append(" DEFAULT " + m_valueSeparator + Helper.sqlEncode(m_defaultValue) + m_valueSeparator);
        else if (this.m_isNotNull)
            buffer.append(" DEFAULT " + m_valueSeparator + m_defaultValue + m_valueSeparator);
    }

    /**
     * Appends this field expressed as a 'default' in a query of the form
     * SELECT ... this_field AS new_field_name, ...
     * @param sb the buffer to add to
     */
    void appendDefaultAsInit(StringBuilder sb)
    {
        // a null default value is output as an SQL NULL.
        if (m_defaultValue == null)
            sb.append("NULL");
        else
            sb.append(m_valueSeparator).append(Helper.sqlEncode(m_defaultValue)).append(m_valueSeparator);
        // The value is aliased to the column name so a CREATE ... SELECT fills the new column with
        // its default.
        sb.append(" AS ").append(m_name);       
    }
    
    /**
     * Appends the alter definition for changing the default value of a column.
     * A null default value drops the default.
     * @param sb the buffer to add to
     */
    void appendAlterClauseChangeDefault(StringBuilder sb)
    {
        sb.append(" ALTER COLUMN ").append(m_name);
        if (m_defaultValue == null)
            sb.append(" DROP DEFAULT");
        else
            sb.append(" SET DEFAULT ").append(m_valueSeparator).append(Helper.sqlEncode(m_defaultValue))
                .append(m_valueSeparator);
    }

    /**
     * Produces " MODIFY <full column clause>" for an ALTER TABLE statement.
     */
    void appendAlterClauseModify(StringBuilder sb)
    {
        sb.append(" MODIFY ");
        appendClause(sb);
    }

    /**
     * A null prevCol places the new column first; otherwise it is added after the named column,
     * keeping the defined column order.
     */
    void appendAlterClauseAdd(StringBuilder sb, String prevCol)
    {
        sb.append(" ADD COLUMN ");
        appendClause(sb);
        if (prevCol == null)
            sb.append(" FIRST");
        else
            sb.append(" AFTER " + prevCol);
    }

    /**
     * Debug print function.
     * @return a debug string with the column information
     */
    String asString()
    {
        StringBuilder colDef = new StringBuilder(128);

        if (m_name != null)
            colDef.append(m_name).append(" ");
        if (m_type != null)
            colDef.append(m_type);
        colDef.append("[").append(m_length).append(",").append(m_decimalDigits).append("] ");
        if (m_defaultValue == null)
            colDef.append("NULL");
        else
            colDef.append("'").append(m_defaultValue).append("'");
        if (m_isNotNull)
            colDef.append(" NOT NULL");
        if (m_isAutoIncrement)
            colDef.append(" AUTO INCREMENT");
        if (m_isCaseSensitive)
            colDef.append(" BINARY");
        if (m_characterSet != null)
            colDef.append(" {").append(m_characterSet).append("}");
        return colDef.toString();
    }   // asString

    public String getName() {return m_name;}
    public String getType() {return m_type;}
    public int getLength() {return m_length;}
}   // class ColumnDefinition
