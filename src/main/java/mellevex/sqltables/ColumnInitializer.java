package mellevex.sqltables;

import com.calretro.pacs.store.SmartPreparedStatement;

import java.util.Map;

/**
 * The <code>ColumnInitializer</code> interface should be implemented by all
 * classes that are used to set initial values for new columns in the SQL database.
 * <p>
 * <code>prepare()</code> performs all preparations necessary before the
 * initializer is used; the other methods are only used if <code>prepare()</code>
 * returned <code>true</code>.
 * <p>
 * If more than one column definition uses the same batchable hook, the column definitions share the same instance.
 */
public interface ColumnInitializer
{
    /**
     *  Tells if this object may be shared between column definitions.
     */    
    boolean isBatchable();

    /**
     *  Tells whether the column is to be initialized by a CREATE ... SELECT conversion.
     */    
    boolean requiresCreateSelectConversion();

    /**
     * Prepares the initializer for the given column.
     * @param columnDef              the DC column definition to be initialized
     * @param newlyCreatedFields     the columns currently existing in the SQL database, by name
     * @param conversionArgs         conversion hook arguments as defined in the fields table
     * @return True if the preparation succeeded and the object is ready for use.
     */    
    boolean prepare(DcColumnDefinition columnDef, Map<String, ActualColumnDefinition> newlyCreatedFields,
                     String conversionArgs);

    /**
     * Return the name of additional tables necessary for the initialization process.
     * @return the additional tables to join with (one or more - as array) or {@code null} if not used
     */    
    String[] getCreateSelectJoinTables();

    /**
     * Return the SQL used for defining the column values.
     * @return the SQL to be used for inline value creation; {@code null} if not used
     */    
    String getSqlClause();

    /**
     * Initialize the column.
     * @param dbType the database type to be initialized
     * @return {@code true} if no errors occurred.
     */
    boolean initialize(SmartPreparedStatement.DbType dbType);
}
