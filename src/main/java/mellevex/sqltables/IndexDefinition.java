package mellevex.sqltables;

import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The <code>IndexDefinition</code> class contains index definitions
 * as defined in the fields_index table or the database meta data.
 * @see mellevex.sqltables.TableUpdator
 */
public class IndexDefinition
{
    /**
     * The type of an index: either a {@code UNIQUE KEY},
     * or a plain index ({@code KEY}).
     */
    enum IndexType
    {
        UNIQUE("UNIQUE KEY"),
        INDEX("KEY");

        String m_sqlName;

        IndexType(String name)
        {
            this.m_sqlName = name;
        }

        String getSqlName()
        {
            return m_sqlName;
        }
    }
    Vector<String> m_columns = new Vector<String>();
    IndexType m_type;
    String m_name;

    // use only "get" functions to create an object.
    IndexDefinition() {}

    void addColumn(String name)
    {
        m_columns.add(name);
    }

    /**
     * Checks whether <code>cols</code> has the same size as this object's
     * column list and contains all of its columns.
     * @param cols a Collection containing the column names to check for
     * @return {@code true} on a matching definition
     */
    public boolean columnsMatches(Collection<String> cols)
    {
        // The size check turns the subset test into equality for lists without duplicates; order
        // is ignored.
        if (m_columns.size() != cols.size())
            return false;
        return isColumnsSubsetOf(cols);
    }

    /**
     * Checks whether <code>cols</code> list totally contains this object's
     * column list.
     * @param cols a Collection containing the column names to check for
     * @return {@code true} on a (weakly) matching definition, so this instance's
     * column list is a subset of cols.
     */
    public boolean isColumnsSubsetOf(Collection<String> cols)
    {
        for(String fld: m_columns)
            if (!cols.contains(fld))
                return false;
        return true;
    }

    /**
     * Gives access to list of columns
     * @return a Vector containing all columns
     */
    public Vector<String> getColumnsVec()
    {
        return m_columns;
    }

    /**
     * If the list of columns is empty, "" is returned
     * @return List of columns, delimited by ",".
     */
    public String getColumns()
    {
        // Columns are joined with commas, e.g. [A, B] gives "A,B".
        if (m_columns.isEmpty())
            return "";
        StringBuilder sb = new StringBuilder();
        for(String col: this.m_columns)
            sb.append("," + col);
        return sb.substring(1);
    }

    void setType(IndexType type)
    {
        m_type = type;
    }

    void setType(String type)
    {
        // The stored TYPE must exactly match an enum constant name (UNIQUE or INDEX), otherwise
        // valueOf throws IllegalArgumentException.
        m_type = IndexType.valueOf(type);
    }

    public IndexType getType()
    {
        return m_type;
    }

    void setName(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    /**
     * "PRIMARY" is the name the meta data uses for a primary key.
     */
    public boolean isLegacyPrimaryKey()
    {
        return "PRIMARY".equals(m_name);
    }

    public void appendClause(StringBuilder sb)
    {
        sb.append(m_type.getSqlName()).append(" ").append(m_name).append("(");
        sb.append(getColumns());
        sb.append(")");
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof IndexDefinition))
            return false;
        IndexDefinition id = (IndexDefinition) other;
        // The name is not compared, and column order matters here, unlike in columnsMatches.
        // hashCode is not overridden, so these objects should not be used as hash keys.
        return m_type.equals(id.m_type) && m_columns.equals(id.m_columns);
    }

    /**
     * Creates Datacube index definition from a SQL search
     * @param rs a {@code ResultSet} containing the next line
     * @return an {@code IndexDefinition} object
     * @throws SQLException if the lookup fails
     */
    public static IndexDefinition getDcDefinition(ResultSet rs) throws SQLException
    {
        // A null NAME becomes "", so appendClause writes no name after the key type.
        String newName = (null == rs.getString("NAME")) ? "" : rs.getString("NAME");
        IndexDefinition ndxDef = new IndexDefinition();
        // NDX holds comma separated column names; no whitespace is trimmed.
        String[] columnNames = rs.getString("NDX").split(",");
        for (int i = 0; i < columnNames.length; ++i)
        {
            ndxDef.addColumn(columnNames[i]);
        }
        ndxDef.setType(rs.getString("TYPE"));
        ndxDef.setName(newName);
        return ndxDef;
    }

    /**
     * Creates a vector of index definitions from the Datacube database.
     * @param context the database type used to read the Datacube index definitions.
     * @param table the name of the table
     * @return the vector containing the index definitions; {@code null} if there are none.
     * @throws SQLException if the lookup fails
     */
    public static Vector<IndexDefinition> getDcIndexDefinitions(SmartPreparedStatement.DbType context, String table) throws SQLException
    {
        Vector<IndexDefinition> indices = new Vector<IndexDefinition>();

        try (SmartPreparedStatement sps = EPDBConnector.getCachedSps("SELECT NAME, NDX, TYPE FROM "
            + IMEnvBase.getEnv("FLDNDXTBL") + " WHERE TABLENAME=?", context, table);
            ResultSet rs = sps.executeQuery())
        {
            while (rs.next())
                indices.add(getDcDefinition(rs));
        }
        // Callers must handle null rather than an empty vector.
        return indices.isEmpty() ? null : indices;
    }

    /**
     * Creates a map of index definitions, keyed by index name, from the database meta data.
     * Rows without an index name are skipped.
     * @param dbMD the database's meta data object to read
     * @param table the name of the table
     * @return the map containing the index definitions
     * @throws SQLException if the lookup fails
     */
    public static TreeMap<String, IndexDefinition> getMetaIndexDefinitions(DatabaseMetaData dbMD, String table) throws SQLException
    {
        TreeMap<String, IndexDefinition> indices = new TreeMap<String, IndexDefinition>();

        // Passing false for unique requests all indices, not only the unique ones.
        try (ResultSet indexRS = dbMD.getIndexInfo(dbMD.getConnection().getCatalog(), null, table, false, false))
        {
            while (indexRS.next())
            {
                String indexName = indexRS.getString("INDEX_NAME");
                if (indexName != null && !"".equals(indexName)) // skip indices without names
                {
                    IndexDefinition ndxDef = indices.get(indexName);
                    if (null == ndxDef)
                    {
                        // new index found:
                        ndxDef = new IndexDefinition();
                        ndxDef.setName(indexName);
                        indices.put(indexName, ndxDef);
                    }
                    // Meta data returns one row per index column, so multi column indices are
                    // rebuilt here in the order the rows arrive; the type is set again on each
                    // row.
                    ndxDef.addColumn(indexRS.getString("COLUMN_NAME"));
                    ndxDef.setType(!indexRS.getBoolean("NON_UNIQUE") ? IndexDefinition.IndexType.UNIQUE : IndexDefinition.IndexType.INDEX);
                }
            }
        }
        return indices;
    }
}
