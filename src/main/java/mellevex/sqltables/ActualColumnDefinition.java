package mellevex.sqltables;

/**
 * Column definition as read from the live database's meta data, compared against the Datacube
 * definition to decide what kind of ALTER is needed.
 */
public class ActualColumnDefinition extends ColumnDefinition
{
    ActualColumnDefinition(String name, String type, int length, String defaultValue, boolean isNotNull, boolean isAutoIncrement)
    {
        // The type is uppercased so string comparisons with the uppercased Datacube types match.
        super(name, type.toUpperCase());
        m_length = length;
        m_defaultValue = defaultValue;
        m_isNotNull = isNotNull;
        m_isAutoIncrement = isAutoIncrement;
    }
    /**
     * Sets the case sensitive flag.
     * @param isCaseSensitive the case sensitive flag of this field
     */
    void setCaseSensitiveFlag(boolean isCaseSensitive)
    {
        m_isCaseSensitive = isCaseSensitive;        
    }
    /**
     * Sets the number of decimal digits, for fields of type DECIMAL
     * @param digits the number of digits after the decimal point
     */
    void setDecimalDigits(int digits)
    {
        m_decimalDigits = digits;
    }
    
    /**
     * Returns REGULAR for any mismatch that needs a MODIFY, DEFAULT_VALUE when only the default
     * differs, OPTIONAL for an INT/BIGINT widening or narrowing that may be skipped, and NONE
     * otherwise.
     */
    TableUpdator.ChangeType compareDefinitionTo(DcColumnDefinition dcDef)
    {
        if (this.m_isNotNull != dcDef.m_isNotNull)
            return TableUpdator.ChangeType.REGULAR;
        if (this.m_isAutoIncrement != dcDef.m_isAutoIncrement)
            return TableUpdator.ChangeType.REGULAR;
        TableUpdator.ChangeType chType = TableUpdator.ChangeType.NONE;
        // A Datacube BOOLEAN reported by the database as BIT counts as the same type.
        if (this.m_type.compareTo(dcDef.m_type) != 0
            && !("BOOLEAN".equals(dcDef.m_type) && "BIT".equals(this.m_type)))
        {
            // INT to BIGINT is optional only for an auto incremented field; BIGINT to INT is always optional:
            if ("INT".equals(this.m_type) && "BIGINT".equals(dcDef.m_type))
            {
                // Widening INT to BIGINT is only optional for an auto incremented field; for any
                // other field it is a required change.
                if (!m_isAutoIncrement)
                    return TableUpdator.ChangeType.REGULAR;
                else
                    chType = TableUpdator.ChangeType.OPTIONAL;
            }
            else if ("BIGINT".equals(this.m_type) && "INT".equals(dcDef.m_type))
                chType = TableUpdator.ChangeType.OPTIONAL;
            else
                return TableUpdator.ChangeType.REGULAR;
        }
        // for certain types we do not check `length`, as it is irrelevant.
        if (!("TINYINT".equals(this.m_type) || "BIT".equals(this.m_type) || "INT".equals(this.m_type)
                || "BIGINT".equals(this.m_type) || "FLOAT".equals(this.m_type) || "DATETIME".equals(this.m_type)
                || "TIMESTAMP".equals(this.m_type)
                || "BIGINT UNSIGNED".equals(this.m_type)) && this.m_length != dcDef.m_length)
            return TableUpdator.ChangeType.REGULAR;
        // Any type containing CHAR (CHAR, VARCHAR) also compares case sensitivity, since that is
        // written as BINARY in the clause.
        if (this.m_type.indexOf("CHAR") != -1)
        {
            if (this.m_isCaseSensitive != dcDef.m_isCaseSensitive)
                return TableUpdator.ChangeType.REGULAR;
        }
        else if ("DECIMAL".equals(this.m_type))
        {
            if (this.m_decimalDigits != dcDef.m_decimalDigits)
                return TableUpdator.ChangeType.REGULAR;
        }
        // Default values are not compared for auto incremented fields; the checks below only
        // decide between DEFAULT_VALUE and the type result so far.
        if (!m_isAutoIncrement)
        {
            // for an auto incrementing field we assume it doesn't matter.
            if (this.m_defaultValue == null)
            {
                // The actual field has no default value: a non-empty DC default value,
                // or an empty one on a NOT NULL field, requires altering the default.
                if (dcDef.m_defaultValue != null && !"".equals(dcDef.m_defaultValue))
                    return TableUpdator.ChangeType.DEFAULT_VALUE;
                else if ("".equals(dcDef.m_defaultValue) && dcDef.m_isNotNull)
                    return TableUpdator.ChangeType.DEFAULT_VALUE;
            }
            else if (!this.m_defaultValue.equals(dcDef.m_defaultValue))
            {
                // Some DC default values are reported differently by the database:
                // e.g. "NOW()" is reported as 'CURRENT_TIMESTAMP'.
                if ("NOW()".equals(dcDef.m_defaultValue) && "CURRENT_TIMESTAMP".equals(this.m_defaultValue))
                    ; // this is OK
                else if ("FALSE".equals(dcDef.m_defaultValue) && "0".equals(this.m_defaultValue))
                    ; // this too is OK
                else if ("TRUE".equals(dcDef.m_defaultValue) && "1".equals(this.m_defaultValue))
                    ; // this too is OK
                else
                    return TableUpdator.ChangeType.DEFAULT_VALUE;
            }
        }
        // Either NONE or OPTIONAL from the INT/BIGINT check; every other difference has already
        // returned.
        return chType;
    }
}
