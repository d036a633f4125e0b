package mellevex.sqltables;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.sqltables.ColumnRemover.RemoveMode;
import mellevex.sqltables.DcColumnDefinition.FormerField;
import mellevex.sqltables.IndexDefinition.IndexType;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

/** Helper class to update a table according to the current 
* Datacollector-Table definition.
* 
*   Usage:
*   <PRE>
* Connection dbConn;
* String dbName;
* String tableNameToFix;
* TableUpdator tu = new TableUpdator( dbConn, dbName, tableNameToFix );
* boolean foundTableInDB = tu.readDcTableDefinition();      ///< Read DataCollector table definition
* foundTableInDB = tu.tableExists( dbName );  ///< is table existing in Database?
* if( !foundTableInDB )
*     created = tu.createTable( false );     ///< Create table according to Datacollector description
* else
* {
*   tu.readCurrentDefinition();       ///< Read current definition from database table
*   <b>created = tu.checkAndFixTableStructure( applyOptional );</b>  ///< Modify table structure: check for changed columns or add columns
* }
*   </PRE>
*/
public class TableUpdator
{
    /**
     * The same connection is used for metadata reads, renames, ALTER and CREATE statements.
     */
    private final Connection m_DB;
    private final SmartPreparedStatement.DbType m_context;

    /// table to update
    String m_tableName;
    /// dbname of the table to update
    final String m_dbname;
    /// Datacollector table Definition
    Vector<DcColumnDefinition> m_columns;
    /// Datacollector index definition
    Vector<IndexDefinition> m_indices;
    /// current column definitions
    HashMap<String, ActualColumnDefinition> m_actualColumns;
    /// current index definitions
    Map<String, IndexDefinition> m_actualIndices;
    /// default character set of the table
    String m_defaultCharacterSet;
    /// current Alter query (used when altering a table)
    StringBuilder m_alterQuery;
    /// registry of initializers
    InitializerRegistry m_initializerRegistry;

    /**
     * @param context the database of the table (the main or the local one); its connection and
     *                catalog name are those of the calling thread's connector
     */
    public TableUpdator( SmartPreparedStatement.DbType context, String tableName ) throws SQLException
    {
        m_context = context;
        m_DB = context == SmartPreparedStatement.DbType.LOCAL ? EPDBConnector.tl_instance().getLDB() : EPDBConnector.tl_instance().getDB();
        m_tableName = tableName;
        m_dbname = m_DB.getCatalog();
        // Vectors and maps
        m_columns = null;
        m_indices = null;
        m_actualColumns = null;
        m_actualIndices   = null;
        m_defaultCharacterSet = null;
        m_alterQuery = null;
        // Initializers are prepared while the alter level is calculated and run after the ALTER
        // statement.
        m_initializerRegistry = new InitializerRegistry();
    }

    /** 
	* Read the DataCollector table definition. The local vectors m_columns and m_indices are filled.
    * @return true, if the table will be found in DataCollector configuration.
     * @throws SQLException 
    */
    public boolean readDcTableDefinition() throws SQLException
    {
        m_columns = DcColumnDefinition.readDcTableDefinition( m_context, m_tableName );
        m_indices = IndexDefinition.getDcIndexDefinitions( m_context, m_tableName );
        // If the configuration has no columns for the table, this returns false even when index
        // definitions were found.
        return !m_columns.isEmpty();
    }

    /** List with tables, that may be renamend as soon as we call tableExists.
     * Format of file cfg/tableRenames.conf
     * <PRE>
     *    newTableName=oldTableName
     * </PRE>
     **/
    private final static IMProperties TABLERENAMES = IMEnv.getConfigProperties(IMEnvBase.getEnv("CASES_HOME")+"/cfg/tableRenames.conf");
    /** 
    * Checks if table tableName does exist in database.
    * If not the method will check tableRenames for old
    * tableNames and will rename the old table if found.
    * @return true, if the table will be found in database, false otherwise.*/
    public boolean tableExists(String dbname) throws SQLException {
        // A found character set means the table exists. It is stored so that a later CREATE TABLE
        // keeps the same default charset.
        try {
            m_defaultCharacterSet = getDefCharSet(m_DB,dbname,m_tableName);
            return true;
        } catch (NoSuchTableException nste) {
            // The table is missing under its current name, so the configured old names are tried
            // in order. The first one that exists is renamed and the search stops.
            String[] oldNames = TABLERENAMES.getValues(m_tableName);
            if (oldNames != null && oldNames.length>0) {
                for (String oldName: oldNames) {
                    try {
                        m_defaultCharacterSet = getDefCharSet(m_DB,dbname,oldName);
                        System.out.println("I: Rename table "+oldName+" to "+m_tableName);
                        try (PreparedStatement ps = m_DB.prepareStatement("RENAME table `"+oldName+"` TO "+m_tableName);) {
                            ps.executeUpdate();
                        }
                        return true;
                    } catch (NoSuchTableException e) {}
                }
            }
            // Either there are no configured old names or none of them exists.
            return false;
        }
    }

    private static class NoSuchTableException extends Exception {
        private static final long serialVersionUID=1L;
    };
    /**
     * Returns the table's character set by joining its collation to the applicable charset. Having
     * no row for the schema and table is reported as NoSuchTableException rather than null.
     */
    static String getDefCharSet(Connection db, String dbname, String table) throws NoSuchTableException, SQLException {
        try (PreparedStatement ps = db.prepareStatement("select TABLE_SCHEMA, "
                + "TABLE_NAME, COLLATION_NAME, CHARACTER_SET_NAME from "
                + "INFORMATION_SCHEMA.TABLES join "
                + "INFORMATION_SCHEMA.COLLATION_CHARACTER_SET_APPLICABILITY "
                + "ON (TABLE_COLLATION=COLLATION_NAME) where TABLE_SCHEMA=? AND TABLE_NAME=?");) {
            ps.setString(1, dbname);
            ps.setString(2, table);
            try (ResultSet rs = ps.executeQuery();) {
                if (rs.next()) {
                    return rs.getString("CHARACTER_SET_NAME");
                } else {
                    throw new NoSuchTableException();
                }
            }
        }
    }

    /**\internal 
		* Read the current definition of the table from the database.
    */
    public void readCurrentDefinition() throws SQLException
    {
        m_actualColumns = new HashMap<>();
        DatabaseMetaData dbMD = m_DB.getMetaData();
        // Columns are keyed by their exact name as reported. Later lookups by configured name
        // therefore depend on the name having the same case.
        try (ResultSet mdRS = dbMD.getColumns(m_dbname, null, m_tableName, null);) {
            while (mdRS.next()) {
                String fldName = mdRS.getString("COLUMN_NAME");
                String fldType = mdRS.getString("TYPE_NAME");
                int fldLength = mdRS.getInt("COLUMN_SIZE");
                String defaultValue = mdRS.getString("COLUMN_DEF");
                String isNullable = mdRS.getString("IS_NULLABLE");
                String isAutoIncrement = mdRS.getString("IS_AUTOINCREMENT");
                ActualColumnDefinition colDef = new ActualColumnDefinition(fldName,
                        fldType,
                        fldLength,
                        defaultValue,
                        "NO".equals(isNullable),
                        "YES".equals(isAutoIncrement));
                m_actualColumns.put(fldName, colDef);
                // Scale is recorded only for DECIMAL. Other types keep whatever the definition
                // object defaults to.
                if ("DECIMAL".equals(fldType)) {
                    int digits = mdRS.getInt("DECIMAL_DIGITS");
                    colDef.setDecimalDigits(digits);
                }
            }
        }
        // The LIMIT 1 query is run only for its result metadata, which carries the
        // case-sensitivity flag that the JDBC column listing lacks.
        try (ResultSet selectRS = m_DB.prepareStatement("select * from `"+ m_tableName + "` limit 1").executeQuery();) {
            ResultSetMetaData selectMD = selectRS.getMetaData();
            int numberOfColumns = selectMD.getColumnCount();
            for (int i = 1; i <= numberOfColumns; ++i) {
                String fldName = selectMD.getColumnName(i);
                boolean fldCase = selectMD.isCaseSensitive(i);
                ActualColumnDefinition colDef = m_actualColumns.get(fldName);
                if (colDef != null) {
                    colDef.setCaseSensitiveFlag(fldCase);
                } else {
                    System.err.println("column definition is null for coulmn " + fldName + " in table " + m_tableName);
                }
            }
        }
        // This map is consumed destructively by calculateAlterLevel. Indices still in it after
        // matching are the ones that get dropped.
        m_actualIndices = IndexDefinition.getMetaIndexDefinitions(dbMD, m_tableName);
    }

    /**
     * Declaration order is significant. Escalation uses compareTo, so a later constant always
     * outranks an earlier one, and CONVERSION is the strongest.
     */
    enum ChangeType { NONE, OPTIONAL, DEFAULT_VALUE, REGULAR , CONVERSION};

    /**
    * Check table for former field names. Rename a former fieldname only
    * if there is none new field name existing, yet.
    * \throw SQLException, if renaming the fields will fail.
    */
    void checkAndRenameColumns() throws SQLException
    {
        // The loop repeats because the actual definitions are re-read after each ALTER. A rename
        // done in one pass can expose another former name in the next pass.
        boolean hasRename=false;

        StringBuilder sb = new StringBuilder(1024);
        do {
            hasRename = false;
            for (DcColumnDefinition col : m_columns)
            {
                ActualColumnDefinition mdef = m_actualColumns.get(col.getName());
                if (mdef != null)
                {
                    // field does exist with same name, nothing to do for this field
                    continue;
                }
                Vector<FormerField> formerFields = col.getFormerFields();
                if (formerFields == null)
                {
                    continue;
                }
                for (FormerField oldFld : formerFields)
                {
                    // A former field with no successor applies to every column that lists it.
                    // Otherwise it applies only to its named successor.
                    if (oldFld.getSuccessor() == null || oldFld.getSuccessor().equals(col.getName()))
                    {
                        String formerName = oldFld.getFormerName();
                        mdef = m_actualColumns.get(formerName);
                        if (mdef == null)
                        {
                            // field does not exist under the former name
                            continue;
                        }
                        // a rename is only done if the column definition stays unchanged
                        ChangeType res = mdef.compareDefinitionTo(col);
                        // Only exact matches are renamed here. A rename that also changes the type
                        // is left for calculateAlterLevel.
                        if (res != ChangeType.NONE)
                        {
                            System.out.println("W: Renaming column " + formerName + " to " + col.getName() + " would change column definition; cannot be performed as a quick change");
                            continue;
                        }
                        // the former field does exist
                        // rename to col.getName()
                        oldFld.setRenamed(true);
                        System.out.println("I: Rename " + formerName + " to " + col.getName() + " in table " + m_tableName);
                        // rename the field
                        sb.append(", CHANGE ").append(formerName).append(" ");
                        col.appendClause(sb);
                    }
                }
            }
            // Each clause begins with a comma, so substring(1) drops the leading one.
            if (sb.length() != 0)
            {
                hasRename = true;
                String query = "ALTER TABLE " + m_tableName + sb.substring(1);
                System.out.println("I: Renaming legacy field names to new names in table " + m_tableName);
                Helper.INFOLOG("Renaming legacy field names to new names in table " + m_tableName);
                Helper.DEBUG("Renaming query: " + query);
                long start = System.currentTimeMillis();
                int nRows = m_DB.prepareStatement(query).executeUpdate();
                long stop = System.currentTimeMillis();
                System.out.println("I: Renaming fields affected " + nRows + " row(s) during " + (stop - start) + " millis");
                // The refresh keeps later comparisons in step with the renamed columns.
                readCurrentDefinition();
                sb.setLength(0);
            }
        } while (hasRename); // repeat until no rename is done
    }

    /** 
    * helper method: Calculate the ChangeType for this table and the resulting alter query
    * \return the new ChangeType for this Table.
    */
    ChangeType calculateAlterLevel() throws SQLException
    {
        // This keeps the highest ChangeType reached while the ALTER clauses are collected into
        // m_alterQuery, each clause starting with a comma.
        ChangeType ctype = ChangeType.NONE;
        m_alterQuery = new StringBuilder(2048);
        // Every actual column that is never matched stays in this set and later becomes a drop
        // candidate.
        TreeSet<String> actualFields = new TreeSet<String>(m_actualColumns.keySet());
        String prevCol = null;
        ChangeType ct;
        Vector<String> idColumns = new Vector<String>();
        for (DcColumnDefinition col : m_columns)
        {
            if( col.isIDField() )
                idColumns.add( col.getName() );
            ActualColumnDefinition mdef = m_actualColumns.get(col.getName());
            if (mdef != null)
            {
                actualFields.remove(col.getName());
                ct = mdef.compareDefinitionTo(col);
                if (ct != ChangeType.NONE)
                {
                    m_alterQuery.append(",");
                    if ( ct == ChangeType.DEFAULT_VALUE ) {
                        col.appendAlterClauseChangeDefault(m_alterQuery);
                    } else {
                        col.appendAlterClauseModify(m_alterQuery);
                    }
                    if (ctype.compareTo(ct) < 0)
                    {
                        ctype = ct;
                    }
                }
                // prevCol places added columns after the last configured column that was seen, so
                // they keep the configured order.
                prevCol = col.getName();
            } else
            {
                // Any missing column raises the level to at least REGULAR, even if it later turns
                // out to be a rename.
                if (ctype.compareTo(ChangeType.REGULAR) < 0)
                {
                    ctype = ChangeType.REGULAR;
                }
                boolean isNew = true;
                Vector<FormerField> formerFields = col.getFormerFields();
                if (formerFields != null)
                {
                    boolean hasRealSuccessor = false;
                    for (FormerField oldFld : formerFields)
                    {
                        if (oldFld.getSuccessor() == null || oldFld.getSuccessor().equals(col.getName()))
                        {
                            if (oldFld.isRenamed())
                            {
                                hasRealSuccessor = true;
                            } else if (null != m_actualColumns.get(oldFld.getFormerName()))
                            {
                                hasRealSuccessor = true;
                            }
                            // Only the first former field that applies to this column is
                            // considered.
                            break;
                        }
                    }
                    isNew = !hasRealSuccessor;
                }

                if (isNew)
                {
                    // after rename check we have really a need to add a new column
                    if (col.getInitializerHook() != null)
                    {
                        col.prepareInitializer(m_actualColumns, m_initializerRegistry);
                        if (col.getInitializer().requiresCreateSelectConversion())
                        {
                            // A conversion rebuilds the table with CREATE ... SELECT. From this
                            // point no more ADD clauses are appended, because the ALTER query is
                            // not used.
                            ctype = ChangeType.CONVERSION;
                        }
                    }
                    if (ctype != ChangeType.CONVERSION)
                    {
                        m_alterQuery.append(",");
                        col.appendAlterClauseAdd(m_alterQuery, prevCol);
                    }
                } else
                {
                    // mismatch between former field and actual field names -> apply former field names
                    for (FormerField oldFld : formerFields)
                    {
                        String formerName = oldFld.getFormerName();
                        mdef = m_actualColumns.get(formerName);
                        if (mdef == null)
                        {
                            // field does not exist under the former name
                            continue;
                        }
                        // Here only a former field whose definition differs produces a CHANGE
                        // COLUMN. Unchanged ones were already renamed by checkAndRenameColumns.
                        ChangeType res = mdef.compareDefinitionTo(col);
                        if (res != ChangeType.NONE)
                        {
                            // the former field does exist, but its definition differs
                            // rename to col.getName() 
                            m_alterQuery.append(", CHANGE COLUMN ").append(formerName).append(" ");
                            col.appendClause(m_alterQuery);
                            // do not forget to remove the renamed field!
                            actualFields.remove(formerName);
                            if (ctype.compareTo(res) < 0)
                            {
                                ctype = res;
                            }
                        }
                    }
                }
                prevCol = col.getName();
            }
        }

        // remove all fields, that are found in the database, but not in the DataCollector
        HashSet<String> optionalDeleteFields = new HashSet<String>();
        if (actualFields != null && !actualFields.isEmpty())
        {
            RemoveMode removeMode;
            for (String field : actualFields)
            {
                removeMode = ColumnRemover.isFieldDeletable(m_tableName, field);
                // POSTPONED columns are not dropped, but their change type still raises the level.
                if ( removeMode != ColumnRemover.RemoveMode.POSTPONED ) {
                    m_alterQuery.append(", DROP COLUMN ").append(field);
                    if ( removeMode == ColumnRemover.RemoveMode.OPTIONAL ) {
                        optionalDeleteFields.add(field);
                    }
                }
                if (ctype.compareTo(removeMode.getChangeType()) < 0) {
                    ctype = removeMode.getChangeType();
                }
            }
        }
        
        // search for additional indices
        boolean hasIndexForIDFields = idColumns.size() == 0;
        if( null != m_indices )
            for( IndexDefinition ndxDef : m_indices ) {
                StringBuilder sb = new StringBuilder( 64 );
                ndxDef.appendClause(sb);
                if( ndxDef.getType() == IndexType.UNIQUE && ndxDef.columnsMatches(idColumns) )
                    hasIndexForIDFields = true;
                // search for difference to current indices
                boolean wasIndexFound = false;
                // A matched index is removed from the actual set so that it is kept, not dropped.
                // The loop then stops at once with break, so the removal during iteration is not
                // followed by another iteration.
                for( String curNdxName : m_actualIndices.keySet() ) {
                    IndexDefinition curNdxDef = m_actualIndices.get( curNdxName );
                    if( curNdxDef.equals( ndxDef ) ) {
                        wasIndexFound = true;
                        m_actualIndices.remove( curNdxName );
                        // there may be legacy constraints / pk 
                        if ( curNdxDef.isLegacyPrimaryKey() )
                        {
                            // A legacy primary key that matches is recreated as the configured
                            // index. Only OPTIONAL is needed for that.
                            if( ctype.compareTo( ChangeType.OPTIONAL ) < 0 )
                                ctype = ChangeType.OPTIONAL;
                            m_alterQuery.append( ", DROP PRIMARY KEY, ADD " );
                            ndxDef.appendClause( m_alterQuery );
                        }
                        break;
                    }
                }
                if( !wasIndexFound ) {
                    m_alterQuery.append( ", ADD " );
                    ndxDef.appendClause( m_alterQuery );
                    if( ctype.compareTo( ChangeType.REGULAR ) < 0 )
                        ctype = ChangeType.REGULAR;
                }
            }
        // throw exception, if there is no unique index for table IDs 
        // (either found or just added)
        if( !hasIndexForIDFields ) {
            Helper.ERRORLOG("W: There is no UNIQUE INDEX defined for ID fields: "+idColumns.toString()+" Table:"+m_tableName );
            throw new RuntimeException( "There is no UNIQUE INDEX defined for ID fields: "+idColumns.toString()+" Table:"+m_tableName );
        }
        if( m_actualIndices != null && !m_actualIndices.isEmpty() )
            // search for indices which should be deleted
            for( String field : m_actualIndices.keySet() ) {
                IndexDefinition ndxDef = m_actualIndices.get( field );
                // Dropping an index is OPTIONAL only if all its columns are themselves optional
                // drops. Otherwise it is REGULAR.
                ChangeType changeType = ndxDef.isColumnsSubsetOf(optionalDeleteFields) ? ChangeType.OPTIONAL : ChangeType.REGULAR;
                if( ctype.compareTo(changeType)<0 )
                    ctype = changeType;
                if ( ndxDef.isLegacyPrimaryKey() ) 
                    m_alterQuery.append( ", DROP PRIMARY KEY " );
                else 
                    m_alterQuery.append( ", DROP INDEX " ).append( field );
            }
        
        return ctype;
    }
    /** 
    * Create the database table according to the DataCollector
    * definition. On conversion the table is re-created from the existing one.
     * @param isConversion
     * @return true if table exists now.
     * @throws SQLException 
    */
    public boolean createTable( boolean isConversion ) throws SQLException
    {
        // Both builders begin every fragment with a comma, which substring(1) removes later. Field
        // order in the SELECT follows the column order so values line up positionally.
        StringBuilder sbFieldDefinitions = new StringBuilder(2048);
        StringBuilder sbSelectDefinitions = new StringBuilder(2048);
        Vector<String> joinTables=new Vector<String>();
        Vector<String> idColumns = new Vector<String>();

        for (DcColumnDefinition col : m_columns)
        {
            if( col.isIDField() )
                idColumns.add( col.getName() );
            sbFieldDefinitions.append(",");
            col.appendClause(sbFieldDefinitions);
            // A plain create needs only the field definitions. The SELECT list is built only for a
            // conversion.
            if( !isConversion ) continue;
            ActualColumnDefinition mdef = m_actualColumns.get(col.getName());
            if (mdef == null)
            {
                // Column does not exist!
                // Search for former field name
                Vector<FormerField> formerFields = col.getFormerFields();
                String oldField = null;
                if (formerFields != null)
                {
                    for (FormerField obsFld : formerFields)
                    {
                        // A former column that exists but belongs to another successor is skipped.
                        // The search then goes on to the next former field.
                        mdef = m_actualColumns.get(obsFld.getFormerName());
                        if ( mdef == null )
                            continue;
                        // if there are multiple successors, ensure the successor name matches
                        if ( obsFld.getSuccessor()==null || obsFld.getSuccessor().equals(col.getName()) ) {
                            // found the column.
                            oldField = obsFld.getFormerName();
                            break;
                        }
                    }
                }
                if( oldField != null ) {
                    sbSelectDefinitions.append(",").append(oldField).append(" AS ").append(col.getName());
                } else { 
                    // create new Column!
                    ColumnInitializer converter = col.getInitializer();
                    
                    if( converter!=null && converter.requiresCreateSelectConversion() ) {
                        sbSelectDefinitions.append(",");
                        sbSelectDefinitions.append( converter.getSqlClause() );
                        // Initializer join tables are collected but not added to the FROM clause
                        // built below.
                        String[] joins = converter.getCreateSelectJoinTables();
                        if( joins != null) {
                            for (String join : joins) {
                                joinTables.add(join);
                            }
                        }
                    } else {
                        sbSelectDefinitions.append(",");
                        col.appendDefaultAsInit(sbSelectDefinitions);
                    }
                }
            } else {
                // compare column definition
                mdef.compareDefinitionTo(col);
                sbSelectDefinitions.append(",");
                sbSelectDefinitions.append(mdef.getName());
            }
        }
        boolean hasIndexForIDFields = idColumns.size() == 0;
        if( null != m_indices )
            for( IndexDefinition ndxDef : m_indices ) {
                sbFieldDefinitions.append(",");
                ndxDef.appendClause(sbFieldDefinitions);
                if( ndxDef.getType() == IndexType.UNIQUE && ndxDef.columnsMatches(idColumns) )
                    hasIndexForIDFields = true;
            }
        // throw exception, if there is no unique index for table IDs 
        if( !hasIndexForIDFields ) {
            throw new RuntimeException( "There is no UNIQUE INDEX defined for ID fields: "+idColumns.toString() );
        }
        StringBuilder sbQuery = new StringBuilder(4096);
        // A conversion first builds TMP<table> from the current table. The rename to ORIG and the
        // drop of ORIG then swap it in.
        String createTableName = isConversion ? "TMP" + m_tableName : m_tableName;
        sbQuery.append("CREATE TABLE ").append(createTableName).append(" ( ").append(sbFieldDefinitions.substring(1)).append(" )");
        if( m_defaultCharacterSet!=null )
            sbQuery.append(" DEFAULT CHARSET=").append(m_defaultCharacterSet);
        if ( isConversion ) {
            sbQuery.append(" SELECT ").append(sbSelectDefinitions.substring(1)).append(" FROM ").append(m_tableName);
            
        }
        String query=sbQuery.toString();
        // First create the table
        Helper.INFOLOG("Creating table " + m_tableName + "; is conversion: " + isConversion);
        Helper.DEBUG("Create query: " + query);
        long start = System.currentTimeMillis();
        int nRows = m_DB.prepareStatement(query).executeUpdate();
        long end = System.currentTimeMillis();
        // A converted table is not run through TableInitializer, because the rows come from the
        // old table.
        if (isConversion)
        {

            System.out.println("I: Altering table affected " + nRows + " row(s) and took " + ( end - start )/ 1000 + " seconds");
            Helper.INFOLOG("Replacing old " + m_tableName + " table with new one after conversion");
            m_DB.prepareStatement("ALTER TABLE " + m_tableName + " RENAME TO ORIG" + m_tableName).executeUpdate();
            m_DB.prepareStatement("ALTER TABLE TMP" + m_tableName + " RENAME TO " + m_tableName).executeUpdate();
            m_DB.prepareStatement("DROP TABLE ORIG" + m_tableName).executeUpdate();

            return true;
        } else {
            System.out.println("I: Creating table took " + ( end - start )/ 1000 + " seconds");
            // init the table
            return TableInitializer.initTable(m_context, m_tableName);
        }
    }

    /** 
    * Alter the database table according to the DataCollector
    * definition. If the datatype of the column does not match, the column
    * is changed. New columns will be added.
    */
    public boolean checkAndFixTableStructure( boolean applyOptional) throws SQLException
    {
        // readCurrentDefinition must be called first. Without it this fails at once instead of
        // comparing against nothing.
        if (m_actualColumns == null || m_actualIndices == null)
        {
            throw new NullPointerException();
        }
        // Renames must come before calculateAlterLevel, which relies on the refreshed actual
        // columns and the renamed flags.
        checkAndRenameColumns();
        ChangeType ct = calculateAlterLevel();
        // no changes needed?
        if (ct == ChangeType.NONE)
        {
            return true;
        } else if (ct == ChangeType.CONVERSION)
        {
            System.out.println("I: Converting table structure of " + m_tableName);
            return createTable(true);
        } else 
        {
            if (ct == ChangeType.OPTIONAL)
            {
                // With optional changes only, the table is left unchanged and this still reports
                // success.
                if ( !applyOptional )
                {
                    System.out.println("I: There is only optional changes for table " + m_tableName + ".");
                    return true;
                }
                System.out.println("I: Applying optional changes for table " + m_tableName + ".");
            }
            // A level above NONE with an empty query means nothing was appended, which is reported
            // as failure.
            if (m_alterQuery.length() == 0)
            {
                System.out.println("E: Alter query contains no changes for table " + m_tableName + " though Alter Level is  " + ct);
                return false;
            }
            System.out.println("I: Altering table structure of " + m_tableName);
            String query = ("ALTER TABLE `" + m_tableName + "` " + m_alterQuery.substring(1));
            Helper.INFOLOG("Altering table " + m_tableName);
            Helper.DEBUG("Alter query: " + query);
            long start = System.currentTimeMillis();
            int nRows = m_DB.prepareStatement(query).executeUpdate();
            long end = System.currentTimeMillis();
            System.out.println("I: Altering table affected " + nRows + " row(s) and took " + ( end - start )/ 1000 + " seconds");
            // new some fields initialized?
            for (DcColumnDefinition col : m_columns)
            {
                ColumnInitializer converter = col.getInitializer();
                if (converter != null)
                {
                    converter.initialize(m_context);

                }

            }
            return true;
        }
    }
}
