package mellevex.layout.datasource;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.expression.IMExpressionContextEntryLDS;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;
import mellevex.util.Helper;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/** All editor data sources shall be derived from this class.
 */
public abstract class EntryLayoutDataSource extends LayoutDataSource {
    
    /**
     * Parent node in the table hierarchy; null only for the root, and every root-delegating method
     * (getEntry, setEntry, getMainTable, getAllTables) walks up this chain.
     */
    protected EntryLayoutDataSource m_parent;
    /** This map lists <strong>all</strong> db tables that can be used in
     * fields.
     */
    private Map<String, EntryLayoutDataSource> allJoinTables; // this is shared among the datasource hierarchy
    /** This map contains the embedded hierarchy of datatables. */
    protected LinkedHashMap<String, EntryLayoutDataSource> ownJoinTables;
    
    /**
     * If the supplied field name is a form input name, then the column id
     * is extracted from it; otherwise the name is returned unchanged.
     * @param field
     * @return
     */
    public static String field2COLID(String field) { // proc mellevex.layout.datasource.EntryLayoutDataSource.field2COLID
        String colid = field;
        // Names that cannot be decomposed into a form input name are returned unchanged.
        FieldInstancePointer fp = FieldInstancePointer.decomposeFormInputName(field);
        if (fp != null) {
            colid = fp.m_sfieldID;
        }
        return colid;
    } // -- field2COLID
    
    /**
     * If the supplied field name is a form input name, then this method
     * extracts and returns the table name, otherwise null.
     * @param field
     * @return
     */
    public static String field2Table(String field) { // proc mellevex.layout.datasource.EntryLayoutDataSource.field2Table
        FieldInstancePointer fp = FieldInstancePointer.decomposeFormInputName(field);
        if (fp != null) {
            return fp.m_source.m_stable;
        }
        return null;
    } // -- field2Table
    /**
     * Individual field instances, identified by field plus row ID values, that are marked
     * read-only regardless of the table's editable flag.
     */
    private final Set<FieldInstancePointer> m_nonEditableFields = new HashSet<FieldInstancePointer>();
    private String m_mainTable;
    
    /** The name of the data table. */
    protected String m_table;
    /** List of identifiers of the table's primary index. Read this with
     * <code>getIDField()</code>. */
    protected List<FieldPointer> m_idField;
    /** List of columns of this table that are common with the parent table.
     * For the root this is the list of ID fields.
     */
    protected List<FieldPointer> m_joinField;
    /** Maps field names to tables for faster lookup. */
    private Properties m_fieldsMap;
    private LDSEntry m_ldsEntry;
    /** Plain data from the entry. */
    protected LDSRecord m_currentRec;
    /** Tells whether the table data should be editable or not. */
    private boolean m_isEditable = true;
    
    /**
     * Decides whether the form filed values may be written back or not.
     * 
     * @param isEditable
     */
    protected void setEditable(boolean isEditable) { // proc mellevex.layout.datasource.EntryLayoutDataSource.setEditable
        m_isEditable = isEditable;
    }
    
    /**
     * Sets the editability of a given joined table at a given path.
     * 
     * @param table
     * @param isEditable
     */
    public void setEditable(String table, boolean isEditable) { // proc mellevex.layout.datasource.EntryLayoutDataSource.setEditable
        try {
            // An unknown table path makes getJoinDataSource return null; the resulting exception
            // is only logged and the call does nothing.
            getJoinDataSource(table).setEditable(isEditable);
        } catch (NullPointerException npe) {
            Helper.DEBUG("DBLayoutDataSource.setEditable",
                    "invalid table name/path: " + table);
        }
    }
    
    /**
     * Disables writing back of form field values for current node and all its
     * desdendants.
     */
    protected void setSubtreeReadonly() { // proc mellevex.layout.datasource.EntryLayoutDataSource.setSubtreeReadonly
        setEditable(false);
        // Recurses through direct children only, which together cover every descendant.
        for (EntryLayoutDataSource child : ownJoinTables.values()) {
            child.setSubtreeReadonly();
        }
    }
    
    /**
     * Disables writing back of form field values for the given table and all its
     * desdendants.
     */
    public void setSubtreeReadonly(String table) { // proc mellevex.layout.datasource.EntryLayoutDataSource.setSubtreeReadonly
        try {
            getJoinDataSource(table).setSubtreeReadonly();
        } catch (NullPointerException npe) {
            Helper.DEBUG("DBLayoutDataSource.setEditable",
                    "invalid table name/path: " + table);
        }
    }
    
    /** Returns whether this table is editable. */
    protected boolean isEditable0() {
        return m_isEditable;
    }
    
    /**
     * Retrieves the entry held by the root of the hierarchy.
     * @return
     */
    public LDSEntry getEntry() { // proc mellevex.layout.datasource.EntryLayoutDataSource.getEntry
        if (m_parent != null) {
            return m_parent.getEntry();
        } else {
            return m_ldsEntry;
        }
    }
    
    /**
     * Assigns the entry to the root of the hierarchy and points the root to
     * its root record. @see {@link LDSEntry}.
     * 
     * @param entry
     */
    public void setEntry(Session session, LDSEntry entry) { // proc mellevex.layout.datasource.EntryLayoutDataSource.setEntry
        if (m_parent != null) {
            m_parent.setEntry(session, entry);
        } else {
            m_ldsEntry = entry;
            // Assigning a new entry repositions only the root; child tables still hold records
            // from any previous entry until their pointers are set.
            setRepeatPointer(session, 0);
        }
    } // -- setEntry
    
    /**
     * Returns the root entry layout data source by navigating the hierarchy tree upwards.
     * @return
     */
    protected EntryLayoutDataSource getRoot() { // proc mellevex.layout.datasource.EntryLayoutDataSource.getRoot
        if (m_parent == null) {
            return this;
        } else {
            return m_parent.getRoot();
        }
    } // -- getRoot
    
    /**
     * Returns the parent table name of the given table name.
     * 
     * @param tabName
     * @return
     */
    public String getParentOf(String tabName) { // proc mellevex.layout.datasource.EntryLayoutDataSource.getParentOf
        EntryLayoutDataSource ds = getJoinDataSource(tabName);
        if (ds.m_parent == null) {
            return null;
        } else {
            return ds.m_parent.getTable();
        }
    }
    
    /**
     * Checks whether a table name candiate is an ancestor of a table.
     * 
     * @param ancestorTable
     * @param siblingTable
     * @return
     */
    public boolean isAncestor(String ancestorTable, String siblingTable) { // proc mellevex.layout.datasource.EntryLayoutDataSource.isAncestor
        // A table counts as its own ancestor. An unknown table name throws a NullPointerException
        // from getParentOf.
        if (siblingTable.equals(ancestorTable)) {
            return true;
        }
        siblingTable = getParentOf(siblingTable);
        if (siblingTable == null) {
            return false;
        }
        return isAncestor(ancestorTable, siblingTable);
    }
    
    public String getMainTable() { // proc mellevex.layout.datasource.EntryLayoutDataSource.getMainTable
        if (m_parent != null) {
            return m_parent.getMainTable();
        } else if (m_mainTable != null && m_mainTable.length() > 0) {
            return m_mainTable;
        }
        return getTable();
    }
    
    /**
     * Sets the main table at the root of the hierarchy.
     * 
     * @param mainTable
     */
    public void setMainTable(String mainTable) { // proc mellevex.layout.datasource.EntryLayoutDataSource.setMainTable
        if (m_parent != null) {
            m_parent.setMainTable(mainTable);
        } else {
            m_mainTable = mainTable;
        }
    }
    
    /**
     * Returns the name of this node's table.
     * @return
     */
    public String getTable() { // proc mellevex.layout.datasource.EntryLayoutDataSource.getTable
        return m_table;
    } // -- getTable
    
    /**
     * Constructor.
     * @param parent
     * @param table
     * @param IDField the primary key of the table. If this is not provided,
     * then this information will be retrieved from the broker service.
     */
    public EntryLayoutDataSource(EntryLayoutDataSource parent, String table, // proc mellevex.layout.datasource.EntryLayoutDataSource#EntryLayoutDataSource
            List<String> IDField, String layoutType) {
        setLayoutType(layoutType);
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(
                TableBrokerFacade.Caller);
        m_parent = parent;
        m_table = table;
        m_idField = new Vector<FieldPointer>();
        boolean isStrict = false;
        try {
            // Strictness comes from the root's layout type; if no layout descriptor is found the
            // NullPointerException is swallowed and the non-strict rule applies, joining on every
            // common field.
            isStrict = LayoutDescriptor.getLD4LayoutType(getRoot().getLayoutType()).m_bStrict;
        } catch (NullPointerException npe) {
        }
        if (IDField != null) {
            for (String idf : IDField) {
                m_idField.add(new FieldPointer(table, idf));
            }
        } else if (table != null) {
            // With no explicit ID fields the broker supplies them; with a null table and null
            // IDField the ID list stays empty.
            for (String idField : tb.getIDField(table)) {
                m_idField.add(new FieldPointer(table, idField));
            }
        }
        
        m_joinField = new Vector<FieldPointer>();
        if (parent != null) {
            // Each common field pair is used as [parent column, child column]; index 0 is tested
            // against the parent's ID fields and index 1 against this table's, and only the child
            // column is stored.
            List<String[]> commonFields = tb.getCommonFields(parent.m_table,
                    m_table);
            List<String> idFields = tb.getIDField(m_table);
            List<String> parIdFields = tb.getIDField(parent.m_table);
            // in strict layouts only common fields that are ID fields of either table are joined
            for (String[] commonField : commonFields) {
                if (!isStrict
                        || idFields.contains(commonField[1])
                        || parIdFields.contains(commonField[0])) {
                    m_joinField.add(new FieldPointer(m_table, commonField[1]));
                }
            }
        } else {
            // For the root the join fields and the ID fields are the same list object, so a change
            // to one shows in the other.
            m_joinField = m_idField;
        }
        
        // Children reuse the root's Properties object, so a field-to-table lookup cached by any
        // node is visible to the whole hierarchy.
        m_fieldsMap = (parent == null?new Properties():parent.m_fieldsMap);
        
        if (parent == null) {
            // Only the root creates the shared registry and puts its own table in it; children get
            // the same map object, so every addJoinTable anywhere in the tree writes into one map.
            allJoinTables = new HashMap<String, EntryLayoutDataSource>();
            allJoinTables.put(table, this);
        } else {
            // delegate all access to the root's allJoinTables
            allJoinTables = parent.allJoinTables;
        }

        // Each node needs a list of just its own joins.
        ownJoinTables = new LinkedHashMap<String, EntryLayoutDataSource>();
    } // -- EntryLayoutDataSource
    
    /**
     * Returns the value of a field, looking up the table that holds it
     * with <code>getTableFor()</code>.
     * @param field data model field
     * @return field value
     */
    public String getValue(Session session, String field) { // proc mellevex.layout.datasource.EntryLayoutDataSource.getValue
        FieldPointer fp = new FieldPointer(getTableFor(field), field);
        return getValue(session, fp, null);
    }
    
    @Override
    public String getValue_(Session session, FieldPointer field) { // proc mellevex.layout.datasource.EntryLayoutDataSource.getValue_
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(
                TableBrokerFacade.Caller);
        // Calculated fields are evaluated once, at the root, with an expression context built on
        // the root node; non-root nodes forward the request there.
        if (tb.isCalculated(field.m_sfieldID)) {
            if (getRoot() != this) {
                return getRoot().getValue(session, field);
            }
            String colid = field.m_sfieldID;
            IMExpressionContextEntryLDS ec = new IMExpressionContextEntryLDS(this);
            try {
                return ec.getActualValue(session, colid);
            } catch(IMException ime) {
                Helper.ERRORLOG("Calculating field "+colid+" failed: "+ime.getMessage());
            } catch(SQLException e) {
                Helper.ERRORLOG("Calculating field "+colid+" failed: "+Helper.toString(e));
            }
            // An evaluation failure is logged and yields null, the same as a missing value.
            return null;
        } else {
            try {
                // A field whose table is unknown or null ends in a NullPointerException, which is
                // logged and turned into null.
                return getJoinDataSource(field.m_source.m_stable).getValue0(session, field, null);
            } catch (NullPointerException npe) {
                Helper.DEBUG("DBLayoutDataSource.getValue", Helper.toString(npe));
                return null;
            }
        }
    }
    
    @Override
    public String getOriginalValue(Session session, FieldPointer field) { // proc mellevex.layout.datasource.EntryLayoutDataSource.getOriginalValue
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(
                TableBrokerFacade.Caller);
        if (tb.isCalculated(field.m_sfieldID)) {
            // Calculated fields have no stored old value, so the current calculated value is
            // returned as the original.
            return getValue_(session, field);
        } else {
            try {
                return getJoinDataSource(field.m_source.m_stable).getOldValue0(field, null);
            } catch (NullPointerException npe) {
                Helper.DEBUG("DBLayoutDataSource.getValue", Helper.toString(npe));
                return null;
            }
        }
    }

    /**
     * @param field
     * @return The table name that corresponds to the specified field name. If the
     * field name coincides accross multiple tables then the name of the table
     * closest to the root of the tree hierarchy will be returned.
     */
    public String getTableFor(String field) { // proc mellevex.layout.datasource.EntryLayoutDataSource.getTableFor
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(
                TableBrokerFacade.Caller);
        // Results are cached per field name; a field with no matching table is not cached, so the
        // broker is asked again on every later call.
        if (!m_fieldsMap.containsKey(field)) {
            Set<String> tableSet = tb.getTableNames(field);
            if (tableSet != null) {
                Iterator<String> joinTables = allJoinTables.keySet().iterator();
                int foundLevel = Integer.MAX_VALUE;
                String foundTable = null;
                while (joinTables.hasNext()) {
                    String table = joinTables.next();
                    int level = allJoinTables.get(table).getLevel();
                    // Using <= means that among tables at the same level the last one iterated
                    // wins; the HashMap iteration order decides that tie. A shallower table always
                    // beats a deeper one, e.g. level 0 wins over level 2.
                    if (level <= foundLevel && tableSet.contains(table)) {
                        foundLevel = level;
                        foundTable = table;
                    }
                }
                if (foundTable != null) {
                    m_fieldsMap.setProperty(field, foundTable);
                }
            }
        }
        return m_fieldsMap.getProperty(field);
    } // -- getTableFor
    
    /**
     * Returns the hierarchical level of this node in the tree.
     * 
     * @return
     */
    protected int getLevel() { // proc mellevex.layout.datasource.EntryLayoutDataSource.getLevel
        if (m_parent == null) {
            return 0;
        } else {
            return m_parent.getLevel() + 1;
        }
        
    } // -- getLevel
    
    /**
     * For the root: 1. For other tables: 0 if the parent has no current record,
     * otherwise the number of this table's records below the parent's current record.
     *
     * @return
     */
    protected int getRepeatCount(Session session) { // proc mellevex.layout.datasource.EntryLayoutDataSource.getRepeatCount
        // The root always represents exactly one record, the entry's root record.
        if (m_parent == null) {
            return 1;
        }
        if (m_parent.m_currentRec == null) {
            return 0;
        } else {
            // Assumes the parent's current record has a child list for this table; if it does not,
            // the NullPointerException reaches the caller, which for the string overload returns
            // -1.
            return m_parent.m_currentRec.m_children.get(m_table).size();
        }
    }
    
    /**
     * Returns the repeat count of the given data source path.
     *
     * @return
     */
    @Override
    public int getRepeatCount(Session session, SourcePointer repeatType) { // proc mellevex.layout.datasource.EntryLayoutDataSource.getRepeatCount
        return getRepeatCount(session, repeatType.m_stable);
    }
    
    /**
     * Returns the repeat count of the given data source path, or -1 if the
     * path is invalid.
     *
     * @return
     */
    public int getRepeatCount(Session session, String repeatType) { // proc mellevex.layout.datasource.EntryLayoutDataSource.getRepeatCount
        try {
            // -1 signals an invalid path, distinct from 0, which means the parent has no current
            // record.
            return getJoinDataSource(repeatType).getRepeatCount(session);
        } catch (NullPointerException npe) {
            Helper.DEBUG("EntryLayoutDataSource.getRepeatCount",
                    "invalid table name/path: " + repeatType);
            return -1;
        }
    } // getRepeatCount
    
    @Override
    public int getRepeatPointer(SourcePointer repeatType) {
        return getRepeatPointer(repeatType.m_stable);
    } // -- getRepeatPointer
    
    public int getRepeatPointer(String repeatType) { // proc mellevex.layout.datasource.EntryLayoutDataSource.getRepeatPointer
        try {
            return getJoinDataSource(repeatType).getRepeatPointer();
        } catch (NullPointerException npe) {
            Helper.DEBUG("EntryLayoutDataSource.getRepeatPointer",
                    "invalid table name/path: " + repeatType);
            return -1;
        }
    } // -- getRepeatPointer
    
    /**
     * Returns the index of the currently active LDSRecord.
     * @return
     */
    protected int getRepeatPointer() { // proc mellevex.layout.datasource.EntryLayoutDataSource.getRepeatPointer
        // Root is always at index 0; -1 means there is no parent record to index into. indexOf
        // also yields -1 when the current record is not among the parent's children.
        if (m_parent == null) {
            return 0;
        } else if (m_parent.m_currentRec == null) {
            return -1;
        } else {
            return m_parent.m_currentRec.m_children.get(m_table).indexOf(
                    m_currentRec);
        }
    } // -- getRepeatPointer
    
    /** Sets the pointer for the given data source path.
     * @param pointer
     */
    @Override
    public void setRepeatPointer(Session session, SourcePointer repeatType, int pointer) { // proc mellevex.layout.datasource.EntryLayoutDataSource.setRepeatPointer
        setRepeatPointer(session, repeatType.m_stable, pointer);
    }
    
    /** Sets the pointer for the given data source path.
     * @param pointer
     */
    public void setRepeatPointer(Session session, String repeatType, int pointer) { // proc mellevex.layout.datasource.EntryLayoutDataSource.setRepeatPointer
        try {
            getJoinDataSource(repeatType).setRepeatPointer(session, pointer);
        } catch (NullPointerException npe) {
            Helper.DEBUG("EntryLayoutDataSource.setRepeatPointer",
                    "invalid table name/path: " + repeatType);
        }
    } // -- setRepeatPointer
    
    /**
     * Returns the current value of the field in the current record, or null if
     * there is no current record.
     * @param field
     * @param defValue value to return if no field value can be obtained
     * @return
     */
    protected String getValue0(Session session, FieldPointer field, String defValue) { // proc mellevex.layout.datasource.EntryLayoutDataSource.getValue0
        if (m_currentRec == null) {
            return null;
        } else {
            return m_currentRec.getCurrentValue(field.m_sfieldID, defValue);
        }
    } // -- getValue0
    
    /**
     * Returns the old value of the field in the current record, or null if
     * there is no current record.
     * @param field
     * @param defValue value to return if no field value can be obtained
     * @return
     */
    protected String getOldValue0(FieldPointer field, String defValue) { // proc mellevex.layout.datasource.EntryLayoutDataSource.getOldValue0
        if (m_currentRec == null) {
            return null;
        } else {
            return m_currentRec.getOldValue(field.m_sfieldID, defValue);
        }
    } // -- getOldValue0
    
    /**
     * @param tabName dot-separated names
     * @return the join data source that corresponds to the full path name
     */
    protected EntryLayoutDataSource getJoinDataSource(String tabName) { // proc mellevex.layout.datasource.EntryLayoutDataSource.getJoinDataSource
        // A dotted path such as "A.B.C" is resolved one segment at a time: "A" is looked up, then
        // "B.C" is resolved from that node. Because every bare name is found through the shared
        // allJoinTables, a path segment is not checked to really be a child of the previous one.
        int p = tabName.indexOf('.');
        if (p == -1) {
            if (m_table.equals(tabName)) {
                return this;
            } else {
                // all tables of the hierarchy are reachable via allJoinTables
                return allJoinTables.get(tabName);
            }
        } else {
            String nextNode = tabName.substring(0, p);
            String rest = tabName.substring(p + 1);
            try {
                // A null from the first segment makes this call throw; it is caught here and null
                // is returned for the whole path.
                return getJoinDataSource(nextNode).getJoinDataSource(rest);
            } catch (NullPointerException npe) {
                Helper.DEBUG("DBLayoutDataSource.loadData",
                        "could not find " + nextNode + " joined to "
                                + nextNode);
                return null;
            }
        }
    } // -- getJoinDataSource
    
    /**
     * Adds a child to this node and to allJoinTables. This map is shared amongst all
     * data sources within one hierarchy.
     * 
     * @param child
     */
    protected void addJoinTable(EntryLayoutDataSource child) { // proc mellevex.layout.datasource.EntryLayoutDataSource.addJoinTable
        // The child is put in this node's own map before the duplicate check, so on a repeated
        // table name the exception leaves the child registered in ownJoinTables but not in
        // allJoinTables.
        ownJoinTables.put(child.m_table, child);
        // Table names must be unique in the whole hierarchy because allJoinTables is keyed by bare
        // table name; a second join of the same table would make path lookups ambiguous.
        if (allJoinTables.containsKey(child.m_table)) {
            throw new RuntimeException(
                    "Joining a table multiple times is not allowed.");
        }
        allJoinTables.put(child.m_table, child);
        
    } // -- addJoinTable
    
    /**
     * Adds a secondary table below the given table of the hierarchy. If the
     * present table can't be found, the error is logged.
     *
     * @param presentTable
     * @param addedTable
     * @param idField
     */
    @Deprecated
    public void addJoinTable(Session session, String presentTable, String addedTable, String idField) { // proc mellevex.layout.datasource.EntryLayoutDataSource.addJoinTable
        try {
            EntryLayoutDataSource present = getJoinDataSource(presentTable);
            present.addJoinTableDirectly(session, addedTable, idField);
        } catch (NullPointerException npe) {
            Helper.ERRORLOG("DBLayoutDataSource.addJoinTable",
                    "Tabletoadd:" + addedTable + " " + "IDField:" + idField);
            Helper.ERRORLOG("DBLayoutDataSource.addJoinTable",
                    "invalid table name/path: " + presentTable + " "
                            + Helper.throwable2String(npe));
        }
    } // -- addJoinTable
    
    public void addJoinTable(Session session, String presentTable, String addedTable) { // proc mellevex.layout.datasource.EntryLayoutDataSource.addJoinTable
        // The cast selects the List overload, so a null ID list makes the added table take its ID
        // fields from the broker.
        addJoinTable(session, presentTable, addedTable, (List<String>)null);
    }
    
    /**
     * Directly add a joined table to this node.
     * @param addedTable
     * @param idField
     * @see #addJoinTable(Session, String, String, List)
     */
    protected abstract void addJoinTableDirectly(Session session, String addedTable, String idField);

    /**
     * Directly add a joined table to this node.
     * @param addedTable
     * @param idField
     * @see #addJoinTable(Session, String, String, List)
     */
    protected abstract void addJoinTableDirectly(Session session, String addedTable, List<String> idField); 
    
    /**
     * Adds a secondary table below the given table of the hierarchy. If the
     * present table can't be found, the error is logged.
     *
     * @param presentTable
     * @param addedTable
     * @param idField
     */
    @Deprecated
    public void addJoinTable(Session session, String presentTable, String addedTable, List<String> idField) { // proc mellevex.layout.datasource.EntryLayoutDataSource.addJoinTable
        try {
            getJoinDataSource(presentTable).addJoinTableDirectly(session, addedTable, idField);
        } catch (NullPointerException npe) {
            Helper.DEBUG("DBLayoutDataSource.addJoinTable",
                    "Tabletoadd:" + addedTable + " IDField:" + idField);
            Helper.DEBUG("DBLayoutDataSource.addJoinTable",
                    "invalid table name/path: " + presentTable + " "
                            + Helper.throwable2String(npe));
        }
    } // -- addJoinTable
    
    /**
     * Obtains the primary index of the current row in form of key values,
     * or null if any of them is missing.
     * @param session
     * @return
     */
    public List<String> getIDFieldVals(Session session) { // proc mellevex.layout.datasource.EntryLayoutDataSource.getIDFieldVals
        // All-or-nothing: one missing key value makes the whole ID null, so no partial key is ever
        // built. A table with no ID fields yields an empty list.
        List<String> result = new Vector<String>();
        for (FieldPointer idField : m_idField) {
            String val = getValue0(session, idField, null);
            if (val == null) {
                return null;
            } else {
                result.add(val);
            }
        }
        return result;
    } // -- getIDFieldVals
    
    /**
     * Gets the primary index values of the current row of a specified table.
     * @param tabName The name of the table
     * @return
     */
    public List<String> getIDFieldVals(Session session, String tabName) { // proc mellevex.layout.datasource.EntryLayoutDataSource.getIDFieldVals
        return getJoinDataSource(tabName).getIDFieldVals(session);
    } // -- getIDFieldVals
    
    /**
     * Builds the form input name of a field from its table's current ID values.
     * @param session
     * @param fp
     * @return
     */
    @Override
    public String getFormInputName(Session session, FieldPointer fp) { // proc mellevex.layout.datasource.EntryLayoutDataSource.getFormInputName
        FieldInstancePointer fip = new FieldInstancePointer(fp,
                getJoinDataSource(fp.m_source.m_stable).getIDFieldVals(session));
        return fip.composeFormInputName();
    } // -- getFormInputName
    
    /**
     * @return the idField
     */
    public List<FieldPointer> getIDField() {
        return m_idField;
    }
    
    /**
     * @return the idField
     */
    @Override
    public List<FieldPointer> getIDField(String table) { // proc mellevex.layout.datasource.EntryLayoutDataSource.getIDField
        return getJoinDataSource(table).m_idField;
    }
    
    /**
     * @return the set of embedded table names, whose are the <em>direct</em> children
     * of the current node in the hierarchy.
     */
    public Set<String> getJoinedTableNames() { // proc mellevex.layout.datasource.EntryLayoutDataSource.getJoinedTableNames
        // Live view of this node's children; removing from it changes the hierarchy.
        return ownJoinTables.keySet();
    }
    
    /**
     * @return the set of embedded table names, whose are the <em>direct</em> children
     * of the specified child in the hierarchy.
     */
    public Set<String> getJoinedTableNames(String tableName) {
        return getJoinDataSource(tableName).getJoinedTableNames();
    }
    
    /**
     * Returns all table names contained in the hierarchy.
     * @return
     */
    public Set<String> getAllTables() { // proc mellevex.layout.datasource.EntryLayoutDataSource.getAllTables
        if (m_parent!=null) {
            return m_parent.getAllTables();
        }
        // The key set is a live view of the shared map, so it reflects tables joined later.
        return allJoinTables.keySet();
    }
    
    /**
     * Gets the 0-based ordinal (position) of the given table name within the list of joined
     * tables with the same parent.
     * @param table
     * @return
     */
    public int getJoinOrdinal(String table) {
        // For a table that is not a direct child here, the question is forwarded to that table's
        // parent; the root table itself has ordinal 0.
        if (!ownJoinTables.containsKey(table)) {
            EntryLayoutDataSource elds = allJoinTables.get(table);
            if (elds == null) {
                throw new RuntimeException("getJoinOrdinal called with unknown table: "+table);
            }
            if (elds.m_parent == null) { 
                return 0;
            } else {
                return elds.m_parent.getJoinOrdinal(table);
            }
        }
        // Position follows insertion order of the LinkedHashMap, e.g. children joined as X, Y, Z
        // give Y the ordinal 1.
        int res = 0;
        Iterator<String> iter = ownJoinTables.keySet().iterator();
        while (iter.hasNext()) {
            String t = iter.next();
            if (t.equals(table)) {
                break;
            }
            res++;
        }
        return res;
    }
    
    /**
     * Sets the current index/row pointer for this table.
     * 
     * @param pointer
     */
    protected void setRepeatPointer(Session session, int pointer) { // proc mellevex.layout.datasource.EntryLayoutDataSource.setRepeatPointer
        // The repeat pointer can only be positioned after setEntry; before that this throws.
        if (getEntry() != null) {
            if (getRoot() == this) {
                if (pointer != 0) {
                    throw new RuntimeException("Setting repeat pointer other than 0 for the root record is senseless.");
                }
                // The root always points at the entry's root record, so only pointer 0 is
                // accepted.
                m_currentRec =  getEntry().getRootRecord();
            } else {
                // Cleared first so that a missing parent record also leaves this node with no
                // current record. Child nodes are not repositioned here; they keep their old
                // records until set again.
                m_currentRec = null;
                if (m_parent.m_currentRec != null) {
                    try {
                        // An out-of-range pointer clears the current record instead of failing, so
                        // later reads of this table return null and child tables see no parent
                        // record.
                        m_currentRec = m_parent.m_currentRec.m_children.get(m_table).get(pointer);
                    } catch(IndexOutOfBoundsException ioob) {
                        m_currentRec = null;
                    }
                }
            } // -- root or non-root case
        } else {
            throw new RuntimeException("An entry has not yet been assigned.");
        }
    } // -- setRepeatPointer
    
    /**
     * Turns the tree hierarchy into a human readable form. Useful for debugging.
     */
    @Override
    public String toString() { // proc mellevex.layout.datasource.EntryLayoutDataSource.toString
        StringBuffer result = new StringBuffer();
        result.append(getClass().getName()+"("+m_table+"){");
        boolean isFirst = true;
        // Recurses into children, so the output nests like the tree, e.g. Root(A){Child(B){},
        // Child(C){}}.
        Iterator<EntryLayoutDataSource> childrenIter = ownJoinTables.values().iterator();
        while (childrenIter.hasNext()) {
            if (isFirst) {
                isFirst = false;
            } else {
                result.append(", ");
            }
            result.append(childrenIter.next());
        }
        result.append("}");
        return result.toString();
    } // -- toString
    
    /**
     * @param table
     * @return
     */
    @Override
    public Set<String> getJoinTablesFor(String table) { // proc mellevex.layout.datasource.EntryLayoutDataSource.getJoinTablesFor
        return getJoinDataSource(table).getJoinedTableNames();
    } // -- getJoinTablesFor

    public void addToNonEditableFields(FieldInstancePointer fip) {
        m_nonEditableFields.add(fip);
    }
    
    public boolean isNonEditable(Session session, FieldPointer fp) { // proc mellevex.layout.datasource.EntryLayoutDataSource.isNonEditable
        List<String> rowID = getIDFieldVals(session, fp.m_source.m_stable);
        // A row without a complete ID cannot match a stored pointer, so it is treated as editable.
        if (rowID == null) {
            return false;
        }
        FieldInstancePointer fip = new FieldInstancePointer(fp,rowID);
        // Matching relies on FieldInstancePointer equality and hashing over the field and its row
        // ID values.
        return m_nonEditableFields.contains(fip);
    }
} // ## end class EntryLayoutDataSource
