/*
 * Keeps one database row of a table as a layout record, together with its joined child records,
 * and writes its changes back. Loading binds the ID values into a select statement, reads each
 * non-calculated column and then, when asked, loads the child rows of every joined table. Saving
 * chooses one action from the flags, checked in order: delete when the record is deleted, insert
 * when it is new, otherwise update. It then saves the children and the deleted children of every
 * editable joined table. In m_content each column holds an array whose element 1 is the value to
 * write and whose element 0 is read as the earlier value. m_rowID is kept in step with m_IDfields
 * and m_IDfieldDbName by position, and the container is told about each ID change through
 * updateID.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.RecordPointer;
import mellevex.layout.datasource.pointer.SourcePointer;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.IMStringTokenizer;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
* An {@link LDSRecord} connected to the database.
*/
public class DBLDSRecord extends LDSRecord implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** the field names of the indentification fields in the DB */
    public final List<String> m_IDfieldDbName = new Vector<String>();

    /**
     * Returns the given entry unchanged when it is not null. Otherwise it builds a
     * DBLayoutDataSource for this one table and a DBLDSEntry that wraps it, so the constructor
     * always has a container to hand to super.
     */
    private static DBLDSEntry checkAndGenerateEntry(String table, DBLDSEntry entry)
    {
        if (entry != null) return entry;
        DBLayoutDataSource dblds = new DBLayoutDataSource(null, null, table, null, null);
        entry = new DBLDSEntry(dblds);
        // The entry is built from the data source, so the link back from the source to the entry
        // can only be set once both objects exist.
        dblds.setEntry(entry);
        return entry;
    }
    /**
     * Fills m_IDfieldDbName in the order of the join data source's ID fields. setIDPart and
     * createInDB read it by the same position as m_IDfields and m_rowID.
     */
    public DBLDSRecord(String table, DBLDSEntry container)
    {
        super(table, checkAndGenerateEntry(table, container));
        for (FieldPointer fieldID : m_container.getDataSource().getJoinDataSource(table).getIDField())
            m_IDfieldDbName.add(IMBaseFieldManagerImpl.staticGetDbName(fieldID.m_sfieldID));
    }
    /**
     * Stores the new ID part here, then finds every colid that maps to the same DB column name and
     * every table that uses that colid. A table equal to the parent's table passes the value to
     * the parent, and each loaded child of any table gets it through setValue. Example: a DB name
     * shared by colid A of the parent table and colid B of a child table gives parent.setValue(A,
     * idVal) and child.setValue(B, idVal).
     */
    @Override
    protected  void setIDPart(int pos, String idVal)
    {
        // innen indulnak tables-keresesek, amikbol a kapcsolodo DBLDSRecord-okat keressuk
        String idField = m_IDfields.get(pos).m_sfieldID;
        setValue(idField, idVal);
        for (Iterator<String> colids = IMBaseFieldManagerImpl.getColidsForDBName(m_IDfieldDbName.get(pos)).iterator();
             colids.hasNext(); )
        {
            String colid = colids.next();
            for (Iterator<String> tables = IMBaseFieldManagerImpl.staticGetTableNames(colid).iterator();
                 tables.hasNext(); )
            {
                String table = tables.next();
                // This record's own table was already covered by the setValue call above.
                if (table.equals(m_stable)) continue;
                if (m_parent != null && table.equals(m_parent.m_stable)) m_parent.setValue(colid, idVal);
                List<LDSRecord> children = getChildList(table);
                // A table with no child list at this record is skipped.
                if (children == null) continue;
                for (int i = 0; i < children.size(); i++) children.get(i).setValue(colid, idVal);
            }
        }
    }
    /**
    * Initiates (loads) the {@link LDSRecord} from the database. If an another record with the given '<code>rowID</code>'
    * does not exists than the '<i>deleted</i>' state is set.
    *
    * @param  rowID  the value (vector) of the {@link LDSRecord}'s <i>ID_field</i>s.
    * @exception  SQLException  if SQL exception occurs
    */
    public void initFromDB(List<String> rowID) throws SQLException
    {
        // Loads with the container update and with child collection, then clears the new flag. The
        // flag is cleared even when no row was found and the record was marked deleted.
        initFromDB(rowID, true);
        m_bIsNew = false;
    }
    /**
     * Clears the content, swaps in the new ID, runs the load SQL and, when a row is found, reads
     * it through initFromDB(ResultSet). With updateContainer true, the container is told about the
     * ID change and the children are collected. With false, as updateInDB uses it, neither step
     * runs. initFromDB(ResultSet) still calls updateID, whatever the flag.
     */
    public void initFromDB(List<String> rowID, boolean updateContainer) throws SQLException
    {
        m_content.clear();

        List<String> oldID = m_rowID;
        m_rowID = rowID;
        if (updateContainer) m_container.updateID(m_stable, oldID, m_rowID);
        String
        sql = DBLayoutDataSource.getRecordLoadSql(m_stable, DBLayoutDataSource.fpList2StringList(m_IDfields));
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(sql))
        {
        	int ix=1;
        	// Parameters start at 1 and follow rowID in order, so rowID is expected to match
        	// m_IDfields in length and order.
        	for(String idPart:rowID)sps.setStringArg(ix++, idPart);
        try(
        ResultSet rs = sps.executeQuery())
        {
        // Only the first matching row is read.
        if(rs.next())
        {
        initFromDB(rs);
        if (updateContainer) collectChildrenFromDB();
        }//Get data
        else m_bIsDeleted = true;
        }
        }
    }
    /**
     * Reads every non-calculated colid of the table from the current row of rs. When a colid is
     * one of the ID fields, its value is also written into m_rowID at the same position. The
     * container then gets the ID from before and after the loop. The caller must already have
     * moved rs onto a row.
     */
    public void initFromDB(ResultSet rs) throws SQLException
    {
        setNotNew();
        // A copy is needed because the loop changes m_rowID in place; without it the old and the
        // new ID passed to updateID would be the same list.
        List<String> oldID = new ArrayList<String>(m_rowID);
        for (String colid:IMBaseFieldManagerImpl.getColidSet(m_stable))
        {
            if (IMBaseFieldManagerImpl.staticIsCalculated(colid)) continue;
            String value = IMType.getValueFromRSByColid(rs, colid);
            setValue(colid, value); //TODO: Ezt at kene irni, setValue hivjon setID-t.
            FieldPointer fp = new FieldPointer(m_stable, colid);
            if (m_IDfields.contains(fp)) m_rowID.set(m_IDfields.indexOf(fp), value);
        }
        m_container.updateID(m_stable, oldID, m_rowID);
    }

    /**
     * Loads the children for one table without hiding deleted rows.
     */
    public void collectChildrenFromDB(Session session, String rightTable) throws SQLException
    {
        collectChildrenFromDB(rightTable, false);
    }
    /**
     * Works out which colids of this table link to rightTable, selects the matching rightTable
     * rows using their current values, and adds each row as a child through the container. The
     * existing children of that table are cleared first, so repeated calls do not pile up
     * duplicates.
     */
    private void collectChildrenFromDB(String rightTable, boolean hideDeleted) throws SQLException
    {
        m_children.get(rightTable).clear();

        // the base-field of the connection
        Set<String> joinFields = IMBaseFieldManagerImpl.getJoinFields(m_stable, rightTable);
        // An empty join set means the two tables cannot be linked, which is treated as a hard
        // error.
        if (joinFields.size() == 0)
        {
            throw new RuntimeException("non-connected tables: "
                                       + m_stable + ", " + rightTable);
        }

        // Calculate the corresponding field names in this table to load contents from the DB
        List<FieldPointer> leftColids = new Vector<FieldPointer>(); // colids of the 'left' (active) table
        List<String> leftIDs = IMBaseFieldManagerImpl.IDFIELDS.get(m_stable),
        rightIDs = IMBaseFieldManagerImpl.IDFIELDS.get(rightTable);
        // Three cases, tried in order. If the join fields cover all of this table's ID fields,
        // those ID fields are used. If they cover all of rightTable's ID fields, this table's
        // colids with the same DB names are used. Otherwise there must be exactly one join field,
        // and it is used directly.
        if (joinFields.containsAll(leftIDs))
        {
            // the probable normal case
            for (String lid:leftIDs) leftColids.add(new FieldPointer(m_stable, lid));
        }
        else if (joinFields.containsAll(rightIDs))
        {
            for (String rightID:rightIDs)
            {
                // (!!!) HA ESETLEG TOBB MEZO IS EZZEL AZ ID-vel LESZ CIMKEZVE, EZ IDIOTASKODNI FOG egy referenciat csak hasznalni.
                Set<String> tmp = new HashSet<String>(IMBaseFieldManagerImpl.getColidsForDBName(IMBaseFieldManagerImpl.staticGetDbName(rightID)));
                // Keeps only those colids that share the right ID's DB column name and belong to
                // this table; the first element the set iterator returns is the one used.
                tmp.retainAll(IMBaseFieldManagerImpl.getColidSet(m_stable));
                leftColids.add(new FieldPointer(m_stable, (String) tmp.iterator().next()));
            }
        }
        else
        {
            if (joinFields.size() != 1) // Legalis helyzet az 1-es, olyankor tipusosan a left es right join-mezoriol van szo
            {
                throw new RuntimeException("could not identify connecting fields between "
                                           + m_stable + " and " + rightTable
                                           + " joinFileds=" + Helper.toString(joinFields));
            }
            leftColids.add(new FieldPointer(m_stable, (String) joinFields.iterator().next())); // Ez mindig olyan mezokepp szerepel.
        }

        // Fetch the current values from the calling record to be used as 'select SQL-parameters'
        List<String> values = new Vector<String>();
        for (FieldPointer leftColid : leftColids)
        {
            // The current value of each linking colid becomes a select parameter, in the same
            // order as leftColids.
            String val = getCurrentValue(leftColid.m_sfieldID, null);
            // Because && binds tighter than ||, the method returns without loading when a value is
            // null, or when it is empty and its colid is not DB-quoted. An empty value for a
            // quoted colid is still bound as an empty string.
            if (val == null || val.length() == 0 && !IMBaseFieldManagerImpl.staticIsDbQuoted(leftColid.m_sfieldID))
            {
                return;
            }
            values.add(val);
        }
        // Generate the SQL and add the records
        String sql = DBLayoutDataSource.getRecordLoadSql(rightTable, DBLayoutDataSource.fpList2StringList(leftColids), hideDeleted);
        try (SmartPreparedStatement sps=EPDBConnector.getCachedSps(sql)){
    	for(int i=0;i<values.size();i++){
    	sps.setStringArg(i+1, values.get(i));
    	}
        try (ResultSet rs = sps.executeQuery())
        {
            // For each row, addRecord(rightTable, this) creates a child under this record, and the
            // child then reads its columns from the same row.
            while (rs.next())
            {
                ( (DBLDSRecord) m_container.addRecord(rightTable, this)).initFromDB(rs);
            }
        }
        }
    	catch (Exception e)	{
        Helper.DEBUG("DBLDSRecord.collectChildrenFromDB", "The query caused an error: " + sql + " with parameters " 
                    + Helper.toString(values));
        Helper.DEBUG("DBLDSRecord.collectChildrenFromDB", Helper.toString(e));
    	}
    }
    /**
     * Loads the children of every table joined to this one. For a table in DELETABLETABLES,
     * deleted rows are hidden only when isForkingConnection holds for the pair; every other table
     * loads all of its rows.
     */
    private void collectChildrenFromDB() throws SQLException
    {
        for (Iterator<String> tables = m_container.getDataSource().getJoinTablesFor(m_stable).iterator();
            tables.hasNext();)
        {
            String rightTable = tables.next();
            boolean skipDeleted = false;
            if (IMBaseFieldManagerImpl.DELETABLETABLES.contains(rightTable))
            {
                skipDeleted = IMBaseFieldManagerImpl.isForkingConnection(m_stable, rightTable);
            }
            collectChildrenFromDB(rightTable, skipDeleted);
        }
    }
    /**
     * After the base class reads the parameters, element 1 of each ID field's content array is
     * taken as the new ID, and setID runs when at least one part was found. Each joined table is
     * then handled in turn: editable children are filled from the same parameters, and a table
     * that is not editable has its children reloaded from the DB, with SQL errors only logged.
     */
    @Override
    public void initFromRequest(Session session, Map<String,String[]> params)
    {
        super.initFromRequest(session, params);

        List<String> newID = new Vector<String>();
        for (FieldPointer field:m_IDfields)
        {
            String[] actIDs = m_content.get(field.m_sfieldID);
            // Only arrays with two or more entries count. Example: {"7","9"} adds "9".
            if (actIDs != null && actIDs.length >= 2) newID.add(actIDs[1]);
        }
        if (newID.size() > 0) setID(newID, true);

        for (Iterator<String> tables = m_container.getDataSource().getJoinTablesFor(m_stable).iterator();
            tables.hasNext();)
        {
            String table = tables.next();
            if ( m_container.getDataSource().isEditable(new SourcePointer(table)) )
            {
                List<LDSRecord> children = m_children.get(table);
                for (int i = 0; i < children.size(); i++)
                    children.get(i).initFromRequest(session, params);
            }
            else try { collectChildrenFromDB(session, table); } catch (SQLException e)
            {
                Helper.ERRORLOG("DBLDSRecord.initFromRequest", Helper.toString(e));
            }
        }    
    }
    /**
     * Compares the new value (element 1) of each non-ID colid with a freshly loaded copy of the
     * row. It builds an update that touches only the columns that differ and returns their colids;
     * when nothing differs, no SQL runs.
     */
    private Set<String> updateInDB() throws SQLException
    {
        Helper.DEBUG("Content: " + Helper.toString(m_content));

        // Generate an SQL-update statement if not empty...
        Set<String> alteredColids = new HashSet<String>();
        StringBuffer sqlUpd = new StringBuffer();
        List<String>  spsParams = new Vector<String>();
        Iterator<String> colids = getColidSet().iterator();
        // Leellenorizzuk a legujabb allapotot
        DBLDSRecord currentState = new DBLDSRecord(m_stable, (DBLDSEntry) m_container);
        currentState.initFromDB(m_rowID, false);
        for (; colids.hasNext(); )
        {
            String field = colids.next();
            // ID columns are never set here; they only feed the where clause.
            if (m_IDfields.contains(new FieldPointer(m_stable, field))) continue;
            
            String dbName = IMBaseFieldManagerImpl.staticGetDbName(field);
            String value = (m_content.get(field))[1];
            // If m_content.get(field)[1] is null then no updates occured.
            String oldVal = currentState.getCurrentValue(field, null);
            boolean isChar = IMBaseFieldManagerImpl.staticIsDbQuoted(field);
            // Example: a non-quoted colid with value "" and a DB value of "5" gets null, so the
            // column is set to NULL. If the DB value is null or "", the field is skipped.
            if ( !isChar && value != null && value.length() == 0)
                if (oldVal != null && oldVal.length() > 0) value = null;
                else continue; // Ennek a mezonek az ertekevel nem csinalunk semmit.
            if (!Helper.equals(value, oldVal))
            {            
                alteredColids.add(field);
                // A DB name without a comma is a single column and adds one "col=?" fragment.
                if (dbName.indexOf(",") < 0)
                {
                    // basic case
                    sqlUpd.append(", " + IMBaseFieldManagerImpl.staticGetDbName(field) + "=?");
                    spsParams.add(value);
                }
                else
                {
                    // Only autogen_ID fields need to tackle the compund field processing.
                    // Compond fields only contain ID fields.

                    IMStringTokenizer dbNames = new IMStringTokenizer(dbName, ',');
                    // A comma-separated DB name gets its value split at '_' and assigned part by
                    // part. Example: "a,b" with "3_4" gives a=3 and b=4; "3" gives a=3 and b=""; a
                    // null value sets every part to null.
                    IMStringTokenizer valParts = value == null ? null : new IMStringTokenizer(value, '_');
                    while (dbNames.hasMoreTokens())
                    {
                        String valPart = value == null ? null : (valParts.hasMoreTokens() ? valParts.nextToken() : "");
                        sqlUpd.append(", " + dbNames.nextToken() + "=?");
                        spsParams.add(valPart);
                    }
                }
            }
        }
        // Ezt elkozben megsem kell futtatni:
        if (sqlUpd.length() == 0) return alteredColids;
        
        // Elvegezzuk az update-et.
        String sqlUpdate = "update " + m_stable + " set" + sqlUpd.substring(1) + DBLayoutDataSource.getIdWhereClause(m_stable);
        // The changed values are bound first, in the order they were appended, followed by the ID
        // parts for the where clause from getIdWhereClause, in m_rowID order.
        try (SmartPreparedStatement sps=EPDBConnector.getCachedSps(sqlUpdate))
        {
        int i=1;
        for(String a:spsParams)
            sps.setStringArg(i++, a);
        for(String id:m_rowID)
            sps.setStringArg(i++, id);
        sps.executeUpdate();
        }
        Helper.DEBUG(getRecPointer() + "->" + sqlUpdate);

        return alteredColids;
    }
    /**
     * Builds an insert, or a replace when isReplace is set, from the colids present in m_content
     * plus every autogen ID field, skipping calculated colids. It returns the colids that got a
     * value. After the statement runs, a generated key replaces the matching ID part, this record
     * and its parent pass their IDs to each other, and the container is told about the ID change.
     */
    private Set<String> createInDB(boolean isReplace) throws SQLException
    {
        Set<String> filledColids = new HashSet<String>();
        // Elkeszitjuk a felvitelhez az SQL-parancsot
        {
            StringBuffer cols = new StringBuffer(m_content.size()*10);
            List<String> vals = new Vector<String>(m_content.size());
            Iterator<String> colids = ((DBLayoutDataSource) m_container.getDataSource()).getColidSet(m_stable).iterator();
            // The table's auto-increment colid, or null. When it is set, the statement is prepared
            // so that it returns the generated keys.
            String autoIncField = IMBaseFieldManagerImpl.AUTOINCFIELDSBYTABLE.getProperty(m_stable);
            for (; colids.hasNext(); )
            {
                String field = colids.next();
                if (IMBaseFieldManagerImpl.staticIsCalculated(field)) continue;

                boolean isAutoGen = IMBaseFieldManagerImpl.AUTOGENIDFIELDS.contains(new FieldPointer(m_stable, field));
                // A non-autogen colid missing from m_content is left out of the insert completely.
                if (!isAutoGen && !m_content.keySet().contains(field)) continue;
                String dbName = IMBaseFieldManagerImpl.staticGetDbName(field);
                String value = isAutoGen ? null : (m_content.get(field))[1];
                if (isAutoGen)
                {
                    if (m_content.get(field) != null && m_content.get(field)[1] != null && !m_content.get(field)[1].startsWith("newRecId"))
                    {//if it's an update and we have a value, we use the old value.
                    	value = m_content.get(field)[1];
                    }
                    else if (dbName.indexOf(",") > -1)
                    {
                        throw new RuntimeException("Compound autogen fields (" + field + ") are not supported right now.");
                    }
                    else {
						try {
							// A value is generated only when the content has none or still holds a
							// value starting with "newRecId"; a generation failure stops the
							// insert.
							value = Helper.generateUniqueIdOnTop(field).toString();
						} catch (Throwable th) {
	                        Helper.ERRORLOG("Generating ID for new record failed: " + Helper.toString(th));
	                        throw new RuntimeException("Generating ID for new record failed: " + Helper.toString(th));
						}
                    	m_content.put(field, new String[]{null, value});
                        // When the generated field is an ID field, the ID is rebuilt with the new
                        // value at that field's position.
                        int p = m_IDfields.indexOf(new FieldPointer(m_stable, field));
                        if (p > -1)
                        {
                            List<String> newID = new Vector<String>(m_rowID);
                            newID.set(p, value);
                            setID(newID, true);
                        }
                    }
                }
                if (value != null)
                {
                    filledColids.add(field);
                    
                    // Compound names are split as in updateInDB, but pairing stops when either
                    // side runs out, so "3" for "a,b" inserts only a.
                    if (dbName.indexOf(",") < 0) // basic case
                    {
                        cols.append("," + dbName);
                        vals.add(value);
                    }
                    else
                    {
                        IMStringTokenizer dbNames = new IMStringTokenizer(dbName, ',');
                        IMStringTokenizer valParts = new IMStringTokenizer(value, '_');
                        while (dbNames.hasMoreTokens() && valParts.hasMoreTokens())
                        {
                            cols.append("," + dbNames.nextToken());
                            vals.add(valParts.nextToken());
                        }
                    }
                }
            }
            
            String sqlUpdate = null;
            //we have a problem if we have only autoinc fields in the table. We get 0 length cols for insert.
            if (vals.size() < 1)
            {
            	// With no values, a replace is refused. An insert is allowed only when the ID is a
            	// single field equal to the auto-increment colid, and then it uses DEFAULT VALUES.
            	if (isReplace) throw new SQLException("Can't do a replace with no values.");
            	else if (m_IDfields.size() != 1 || !m_IDfields.get(0).m_sfieldID.equals(autoIncField))
            		throw new SQLException("Can't do an insert with no values unless the tables's ID field is a single autoinc field.");
            	else sqlUpdate = "INSERT INTO " + m_stable + " DEFAULT VALUES";
            }
            else
            {
                // One placeholder per value, so three values give "?,?,?".
                StringBuilder questionMarks = new StringBuilder("?");
                for (int i = 1; i < vals.size(); i++) questionMarks.append(",?");
                sqlUpdate = (isReplace ? "replace" : "insert")
                + " into " + m_stable + " (" + cols.substring(1) + ") values (" + questionMarks + ")";
            }
            
            // Elvegezzuk a felvitelt.
            Helper.DEBUG(getRecPointer() + "->" + sqlUpdate + ", params: " + Helper.toString(vals));
            // The ID is copied before the generated key changes it, so that updateID gets the real
            // old value.
            List<String> oldID =  new Vector<String>();
            oldID.addAll(m_rowID);
            String  autoIncVal = null;
            String autoIncDBName = null;
            try (SmartPreparedStatement sps=autoIncField != null
            		? EPDBConnector.getCachedGeneratedKeysReturningSps(sqlUpdate)
            				:	EPDBConnector.getCachedSps(sqlUpdate))
            {
            int i=1;
            for(String a:vals)
            	sps.setStringArg(i++, a);
            if(autoIncField == null)
            	sps.executeUpdate();
            else
            {//Update the autoinc field
            try (ResultSet rs = sps.executeUpdateAndReturnGeneratedKeys())
            {
            	// Only the first generated key, read as an int, is used, and only when the
            	// auto-increment colid is one of the ID fields.
            	rs.next();
                int p = m_IDfields.indexOf(new FieldPointer(m_stable, autoIncField));
                if (p > -1)
                {
                    autoIncDBName = m_IDfieldDbName.get(p);
                    autoIncVal = ""+rs.getInt(1);
                    m_rowID.set(p, autoIncVal);
                }           
            }//get generated keys update the id
            }
            }
            // The new flag is cleared before the parent updates, so this record's own
            // tryUpdatingIDs call is not skipped.
            m_bIsNew = false;
            // The parent receives the new auto-increment value in any column that shares its DB
            // name. This row then receives the parent's ID values in the columns that share the
            // parent's ID DB names.
            if (m_parent != null)
            {
                DBLDSRecord parent = (DBLDSRecord) m_parent;
                if (autoIncVal != null) parent.tryUpdatingIDs(autoIncDBName, autoIncVal);
                tryUpdatingIDs(parent.m_IDfieldDbName, parent.m_rowID);
            }
            m_container.updateID(m_stable, oldID, m_rowID);
            setID(m_rowID);
        }
        return filledColids;
    }
    /**
     * Delete SQL is cached per table and filled lazily; getDeleteQuery is synchronized because it
     * reads and writes this HashMap.
     */
    private static final Map<String,String> DELETE_QUERIES = new HashMap<String, String>();
    /**
     * A table in DELETABLETABLES gets an update that sets its "_D" column to 'yes'; any other
     * table gets a delete. Both end with the ID where clause. Example: table T gives "update T set
     * T_D='yes'" followed by the clause.
     */
    private static synchronized String getDeleteQuery(String table)
    {
        if(!DELETE_QUERIES.containsKey(table))
        {
            // Generate the SQL-update statement
            String deleteSql="";
            if(IMBaseFieldManagerImpl.DELETABLETABLES.contains(table))
                deleteSql="update " + table + " set " + table + "_D='yes'";
            else
                deleteSql="delete from " + table;
            
            deleteSql+=DBLayoutDataSource.getIdWhereClause(table);
            DELETE_QUERIES.put(table, deleteSql);
        }
        return DELETE_QUERIES.get(table);
    }
    /**
     * A record whose ID has any part starting with "newRecId" is treated as never stored, and
     * nothing runs for it. Otherwise the row is deleted or marked deleted, and the method returns
     * the colids whose old value (element 0) was not empty.
     */
    private Set<String> removeFromDB() throws SQLException
    {
        Set<String> filledColids = new HashSet<String>();
        // Ha uj elem volt, nem kell torolni semmit sem...
        for (String rowID : m_rowID) if (rowID.startsWith("newRecId")) return filledColids;

        // Generate the SQL-update statement
        String deleteSql=getDeleteQuery(m_stable);
        Helper.DEBUG(getRecPointer() + "->" + deleteSql);

        // Elvegezzuk a torlest.
        try (SmartPreparedStatement sps=EPDBConnector.getCachedSps(deleteSql))
        {
        	int i=1;
        	for(String rowid:m_rowID)
        		sps.setStringArg(i++, rowid);
        	sps.executeUpdate();
        }

        // Visszadjuk, hogy min es mikor volt valtozas.
        for(String colid:m_content.keySet())
        {
            String oldValue = (m_content.get(colid))[0];
            if (oldValue != null && oldValue.length() > 0) filledColids.add(colid);
        }
        return filledColids;
    }
    public Set<FieldInstancePointer> commit(EntryLayoutDataSource dblds, boolean isReplace) throws SQLException
    {
    	return saveToDB(dblds,isReplace);
    }

    @Override
    public Set<FieldInstancePointer> commit(EntryLayoutDataSource dblds) throws SQLException
    {
        return commit(dblds, false);
    }

    public Set<FieldInstancePointer> saveToDB(EntryLayoutDataSource dblds) throws SQLException
    {
        return saveToDB(dblds, false);
    }
    /**
     * A null dblds falls back to the container's data source. If this table is not editable, an
     * empty set is returned and the children are not visited. The changed colids are reported with
     * the current m_rowID, which is the new ID after an insert. Children are saved through the
     * one-argument overload, so they are always inserted and never replaced.
     */
    public Set<FieldInstancePointer> saveToDB(EntryLayoutDataSource dblds, boolean isReplace) throws SQLException
    {
        if (dblds == null) dblds = m_container.m_dataSource;
        Set<FieldInstancePointer> alteredFields = new HashSet<FieldInstancePointer>();
        if (!dblds.isEditable(new SourcePointer(m_stable))) return alteredFields;
        
        Set<String> alteredColids = null;
        if (m_bIsDeleted) alteredColids = removeFromDB();
        else if (m_bIsNew) alteredColids = createInDB(isReplace);
        else alteredColids = updateInDB();
        if (alteredColids != null)
        {
            for (String colid:alteredColids) alteredFields.add(new FieldInstancePointer(m_stable, m_rowID, colid));
        }
        
        // Felvisszuk a gyerekeket is.
        for (Iterator<String> tables = ((DBLayoutDataSource) m_container.getDataSource()).getJoinDataSource(m_stable).getJoinedTableNames().iterator();
        tables.hasNext(); )
        {
            String table = tables.next();
            if (!dblds.isEditable(new SourcePointer(table))) continue;
            List<LDSRecord> children = m_children.get(table);
            for (int i = 0; i < children.size(); i++) alteredFields.addAll(((DBLDSRecord) children.get(i)).saveToDB(dblds));
            // A torolt gyerekeknek is parancsolunk: Ujra!
            children = m_deletedChildren.get(table);
            for (int i = 0; i < children.size(); i++) alteredFields.addAll(((DBLDSRecord) children.get(i)).saveToDB(dblds));
        }
        // Only a deleted record whose parent is absent or not deleted removes itself from the
        // container, and only while it is still in the record map.
        if (m_bIsDeleted && (m_parent == null || !m_parent.m_bIsDeleted) && m_container.m_recordMap.containsKey(new RecordPointer(m_stable, m_rowID)))
            m_container.removeRecord(m_stable, m_rowID);
        return alteredFields;
    }
    /**
     * DB names and values are paired by position, so values must be at least as long as dbnames.
     */
    protected void tryUpdatingIDs(List<String> dbnames, List<String> values)
    {
        for (int i = 0; i < dbnames.size(); i++) tryUpdatingIDs(dbnames.get(i), values.get(i));
    }
    /**
     * Sets column dbname to value in this row, but only when this table has a colid with that DB
     * name. Records that are still new are skipped, and SQL failures are logged but not thrown.
     */
    protected void tryUpdatingIDs(String dbname, String value)
    {
        if (m_bIsNew) return;
        Set<String> colidSet = new HashSet<String> (IMBaseFieldManagerImpl.getColidSet(m_stable));
        colidSet.retainAll(IMBaseFieldManagerImpl.getColidsForDBName(dbname));
        if (colidSet.isEmpty()) return;
        String update = "update " + m_stable + " set " + dbname + "=?"+DBLayoutDataSource.getIdWhereClause(m_stable);
        try (SmartPreparedStatement sps=EPDBConnector.getCachedSps(update))
        {
        	int i=1;
        	sps.setStringArg(i++, value);
        	for(String par:m_rowID)
        		sps.setStringArg(i++, par);
        	sps.executeUpdate();
        	Helper.DEBUG("DBLDSRecord.tryUpdatingIDs", "successful update=" + update);
        }
        catch (SQLException se)
        {
            Helper.ERRORLOG("DBLDSRecord.tryUpdatingIDs", "failed update=" + update + " ERROR:"
                            + Helper.throwable2String(se));
        }
    }
    public void checkAndSetNewState()
    {
        // The new flag follows whether a row with the current ID exists in the table.
        m_bIsNew = !DBLayoutDataSource.staticExistsRecord(m_stable, m_rowID);
    }
    @Override
    public void initFromExisting(List<String> rowID) throws SQLException
    {
        // Loading an existing record is a full DB load, including the children and the reset of
        // the new flag.
        initFromDB(rowID);
    }
    protected static String sqlEncode(String value)
    {
        // Null becomes the unquoted literal NULL; any other value goes through Helper.sqlEncode.
        return value == null ? "NULL" : Helper.sqlEncode(value);
    }
}
