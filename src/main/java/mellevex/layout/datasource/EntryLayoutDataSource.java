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

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public abstract class EntryLayoutDataSource extends LayoutDataSource {
    protected EntryLayoutDataSource m_parent;
    /** All joined tables of the tree; created at the root and shared by all nodes */
    private Map<String,EntryLayoutDataSource> allJoinTables;
    protected LinkedHashMap<String,EntryLayoutDataSource> ownJoinTables;
    
    public static String field2COLID(String field) {
        String colid=field;
        FieldInstancePointer fp=FieldInstancePointer.decomposeFormInputName(field);
        // A name that cannot be split into a field instance is taken as the column ID unchanged.
        if (fp!=null){
            colid=fp.m_sfieldID;
        }
        return colid;
    }
    
    public static String field2Table(String field) {
    	FieldInstancePointer fp=FieldInstancePointer.decomposeFormInputName(field);
    	if (fp!=null){
    		return fp.m_source.m_stable;
    	}
    	// Null when the name is not a form input name.
    	return null;    
    }
    
    public void addToNonEditableFields(FieldInstancePointer fip){
    	m_nonEditableFields.add(fip);
    }
    public boolean isNonEditable(Session session,FieldPointer fp){
    	List<String> rowID= getIDFieldVals(fp.m_source.m_stable);
    	// A record without a full set of ID values is never treated as non-editable.
    	if (rowID==null)
    		return false;
    	// Matching is by field and row ID values, so this relies on FieldInstancePointer equality
    	// and hashing.
    	FieldInstancePointer fip = new FieldInstancePointer(fp,rowID);
    	return m_nonEditableFields.contains(fip);
    }
    private final Set<FieldInstancePointer> m_nonEditableFields= new HashSet<FieldInstancePointer>();
    abstract protected void addJoinTableDirectly(String addedTable, String idField);
    abstract protected void addJoinTableDirectly(String addedTable, List<String> idField);
    /**
     * Flags if this record is editable.
     */
    private boolean m_isEditable = true;
    /**
     * Sets whether the record is editable.
     */
    protected void setEditable(boolean isEditable) {
        m_isEditable = isEditable;
    }
    public void setEditable(String table,  boolean isEditable) {
        try {
            getJoinDataSource(table).setEditable(isEditable);
        } catch (NullPointerException npe) {
            Helper.DEBUG("DBLayoutDataSource.setEditable","invalid table name/path: "+table);
        }
    }
    protected void setSubtreeReadonly() {
        setEditable(false);
        // Marks this node and every node joined below it read-only.
        for(EntryLayoutDataSource child:ownJoinTables.values())
            child.setSubtreeReadonly();
    }
    public void setSubtreeReadonly(String table) {
        try {
            getJoinDataSource(table).setSubtreeReadonly();
        } catch (NullPointerException npe) {
            Helper.DEBUG("DBLayoutDataSource.setEditable","invalid table name/path: "+table);
        }
    }
    /**
     * Returns true if the record is editable.
     *  @returns  True if the record is editable.
     */
    protected boolean isEditable0() {
        return m_isEditable;
    }
    /** The main entry for which the DS is defined */
    private LDSEntry m_ldsEntry;
    /** The current record that we are fetching from */
    protected LDSRecord m_currentRec;
    /** Returns the main entry for which the DS is defined, obtained from the root of the tree */
    public LDSEntry getEntry() {
        if (m_parent!=null) {
            return m_parent.getEntry();
        } else {
            return m_ldsEntry;
        }
    }
    /**
     * Sets ot the main entry for which the DS is defined to be the root of the tree.
     */
    public void setEntry(LDSEntry entry) {
        // Only the root keeps the entry; setting it moves the root onto the entry's root record,
        // so a root must exist before any child pointer is set.
        if (m_parent!=null) {
            m_parent.setEntry(entry);
        } else {
            m_ldsEntry = entry;
            setRepeatPointer(0);
        }
    }
    /** Returns the root of the tree */
    protected EntryLayoutDataSource getRoot() {
        if (m_parent==null) {
            return this;
        } else {
            return m_parent.getRoot();
        }
    }
    public String getParentOf(String tabName) {
        EntryLayoutDataSource ds = getJoinDataSource(tabName);
        if (ds.m_parent==null) {
            return null;
        } else {
            return ds.m_parent.getTable();
        }
    }
    public boolean isAncestor(String ancestorTable, String siblingTable) {
    	// Walks up from siblingTable one parent at a time; a table counts as its own ancestor, and
    	// an unknown name throws NullPointerException in getParentOf.
    	if (siblingTable.equals(ancestorTable))
    		return true;
    	siblingTable = getParentOf(siblingTable);
    	if (siblingTable==null)
    		return false;
    	return isAncestor(ancestorTable, siblingTable);
    }    
    private String m_mainTable;

    
    public String getMainTable(){
    	if (m_parent!=null) {
    		return m_parent.getMainTable();
    	} else {
    		// An empty or unset main table falls back to the root's own table.
    		if (m_mainTable!=null && m_mainTable.length()>0){
    			return m_mainTable;
    		} else {
    			return getTable();
    		}
    	}
    }
    public void setMainTable(String mainTable){
		if (m_parent!=null) 
			m_parent.setMainTable(mainTable);
		else
			m_mainTable=mainTable;
    }    
    /** The table that this DS represents. */
    protected String m_table;   
    /** The list of pointers to ID fields */
    protected List<FieldPointer> m_idField;
    /** The list of pointers to join fields */
    protected List<FieldPointer> m_joinField;
    /** The map used to speed up searching for a right fields table (see getTableFor) */
    private Properties m_fieldsMap;
    
    /** Returns the table that this DS represents. */
    public String getTable() {
        return m_table;
    }
    public EntryLayoutDataSource(Session session,EntryLayoutDataSource parent,
    								String table,List<String> IDField, String layoutType) {
        super(session);
        setLayoutType(layoutType);
        TableBrokerFacade tb= (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        m_parent = parent;
        m_table = table;
        m_idField = new Vector<FieldPointer>();

        boolean isStrict = false;
        try {
            // The strict flag comes from the root's layout type, so the root must be built before
            // its children.
            isStrict = LayoutDescriptor.getLD4LayoutType(getRoot().getLayoutType()).m_bStrict;
        } catch (NullPointerException e) {
            // no descriptor for the layout type: treat it as non-strict
        }
        
        // determine default ID Field if not present
        if (IDField!=null) {
            for(String idf:IDField)
                m_idField.add(new FieldPointer(table,idf));
        } else {
            // get the strucutural ID field
            if (table!=null) {
                // When no ID fields are given and the table is null, the node has no ID fields and
                // getIDFieldVals returns an empty list.
                for(String s:tb.getIDField(table))
                    m_idField.add(new FieldPointer(table,s));
            }
        }
        m_joinField = new Vector<FieldPointer>();
        if (parent!=null) {
            // get the common fields; in strict mode only those that are ID fields of either table
        	List<String[]> commonFields = tb.getCommonFields(parent.m_table, m_table);
        	List<String> idFields = tb.getIDField(m_table);
        	List<String> parIdFields = tb.getIDField(parent.m_table);
        	for (String[] commonField : commonFields) {
        		// In strict mode a common column joins only if it is an ID field of this table or
        		// its counterpart is an ID field of the parent; otherwise every common column
        		// joins.
        		if (!isStrict || idFields.contains(commonField[1]) || parIdFields.contains(commonField[0]))
        			m_joinField.add(new FieldPointer(m_table, commonField[1]));
        	}
        } else {
            // no parent => we are at root; use the strucutural ID as join field
            m_joinField = m_idField;
        }
        // Children share the root's field-to-table cache, so a lookup from any node fills it for
        // every node.
        m_fieldsMap = parent==null?new Properties():parent.m_fieldsMap;
        if (parent==null) {
            // we are at the root
            allJoinTables = new java.util.HashMap<String,EntryLayoutDataSource>();
            allJoinTables.put(table,this);
        } else {
            // Every node shares the root's map of all joined tables, which is why a table name may
            // occur only once in the whole tree.
            allJoinTables = parent.allJoinTables;
        }
        ownJoinTables = new LinkedHashMap<String,EntryLayoutDataSource>();
    }

    /**
     * Returns the value of a field, looking up the table that defines it.
     * @param session the user's session
     * @param field id of the field
     * @return the value.
     */
    public String getValue(Session session,String field) {
    	return getValue(new FieldPointer(getTableFor(field),field),null);
    }
    public String getValue_(FieldPointer field) {
        TableBrokerFacade tb= (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        if (tb.isCalculated(field.m_sfieldID)) {
            // Calculated fields are always worked out on the root, whichever node is asked.
            if (getRoot()!=this) {
                // get the value from the root calculated field instead
                return getRoot().getValue(field);
            }
            String colid = field.m_sfieldID;
            try {
                return (new IMExpressionContextEntryLDS(this)).getActualValue(m_session, colid);
            } catch (IMException ime) {
                Helper.ERRORLOG("Calculating field "+colid+" failed: " + ime.getMessage());
                return null;
            } catch (java.sql.SQLException e) {
                Helper.ERRORLOG("Calculating field "+colid+" failed: " + Helper.toString(e));
                return null;
            }
        } else {
            try {
                // An unknown table makes getJoinDataSource return null; the NullPointerException
                // that follows is caught and the value is null.
                return getJoinDataSource(field.m_source.m_stable).getValue0(field, null);
            } catch (NullPointerException npe) {
                Helper.DEBUG("DBLayoutDataSource.getValue", Helper.toString(npe));
                return null;
            }
        }
    }
    public String getOriginalValue(Session session, FieldPointer field) {
        TableBrokerFacade tb= (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        if (tb.isCalculated(field.m_sfieldID)) {
        	// there is no such thing as original value for calculated values
        	return getValue_(field);
        }
        else {
            try {
                return getJoinDataSource(field.m_source.m_stable).getOldValue0(field, null);
            } catch (NullPointerException npe) {
                Helper.DEBUG("DBLayoutDataSource.getValue", Helper.toString(npe));
                return null;
            }
        }
    }

    /**
     * Returns a table where is the field is defined
     */
    public String getTableFor(String field) {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        // The cache is shared by the whole tree and only positive results are stored, so a field
        // found in no joined table is searched again on every call.
        if (!m_fieldsMap.containsKey(field)) {
            Set<String>  tableSet = tb.getTableNames(field);
            if (tableSet==null)
                return null; // field does not exist in any table
            Iterator<String> joinTables = allJoinTables.keySet().iterator();
            int foundLevel = Integer.MAX_VALUE;
            String foundTable = null;
            String table;
            int level;
            while(joinTables.hasNext()) {
                table = joinTables.next();
                level = allJoinTables.get(table).getLevel();
                if (level>foundLevel)
                    continue;
                else if (tableSet.contains(table)) {
                    foundLevel = level;
                    foundTable = table;
                }
            }
            // Level 0 is the root, so the field resolves to the joined table nearest the root that
            // defines it.
            if (foundTable!=null)
                m_fieldsMap.setProperty(field,foundTable);
        }
        return m_fieldsMap.getProperty(field);
    }

    /**
     * Returns a level of the node.
     */
    protected int getLevel() {
        // The root is level 0 and each join adds 1; the cost is one step per ancestor.
        return m_parent==null?0:m_parent.getLevel()+1;
    }
    
    /**
     * Returns the number of repeats of the current table
     * for the active repeatPointer of the parent.
     */
    protected int getRepeatCount() {
        if (m_parent == null) {
            // this is the root
            return 1; // currently there will always be only one root
        } else {
            if (m_parent.m_currentRec==null) {
                // an intermediate node and no parental record
                return 0;
            }
            // return from the parent record
            return m_parent.m_currentRec.m_children.get(m_table).size();
        }
    }

    public int getRepeatCount(SourcePointer repeatType){
    	return getRepeatCount(repeatType.m_stable);
    }    
    public int getRepeatCount(String repeatType) {
        try {
            return getJoinDataSource(repeatType).getRepeatCount();
        } catch (NullPointerException npe) {
            Helper.DEBUG("EntryLayoutDataSource.getRepeatCount","invalid table name/path: "+repeatType);
            // -1 marks an unknown table, apart from the 0 that means no parent record.
            return -1;
        }
    }

    public int getRepeatPointer(SourcePointer repeatType){
    	return getRepeatPointer(repeatType.m_stable);
    }
    
    public int getRepeatPointer(String repeatType) {
        try {
            return getJoinDataSource(repeatType).getRepeatPointer();
        } catch (NullPointerException npe) {
            Helper.DEBUG("EntryLayoutDataSource.getRepeatPointer","invalid table name/path: "+repeatType);
            return -1;
        }
    }

    /**
     * Returns the ordinal index of the curent table
     * within the repeats with the same parent.
     */
    protected int getRepeatPointer() {
        if (m_parent == null) {
            // this is the root
            return 0; // currently there will always be only one root
        } else {
            if (m_parent.m_currentRec==null) {
                // an intermediate node and no parental record
                return -1;
            }
            // return from the parent record
            return m_parent.m_currentRec.m_children.get(m_table).indexOf(m_currentRec);
        }
    }
    public void setRepeatPointer(SourcePointer repeatType, int pointer) {
    	setRepeatPointer(repeatType.m_stable, pointer);
    }
    public void setRepeatPointer(String repeatType, int pointer) {
        try {
            getJoinDataSource(repeatType).setRepeatPointer(pointer);
        } catch (NullPointerException npe) {
            Helper.DEBUG("EntryLayoutDataSource.setRepeatPointer","invalid table name/path: "+repeatType);
        }
    }
    protected String getValue0(FieldPointer field,String defValue) {
        if (m_currentRec==null)
            return null;
        return m_currentRec.getCurrentValue(field.m_sfieldID,defValue);
    }
    protected String getOldValue0(FieldPointer field,String defValue) {
        if (m_currentRec==null)
            return null;
        return m_currentRec.getOldValue(field.m_sfieldID,defValue);
    }    
    /**
     * Navigates to the node representing the specified table;
     * the table may be given as a dot-separated path.
     */
    protected EntryLayoutDataSource getJoinDataSource(String  tabName) {
    	int p=tabName.indexOf('.');
        if (p==-1) {
            if (m_table.equals(tabName))
                return this;
            return allJoinTables.get(tabName);
        } else {
            String nextNode = tabName.substring(0,p);
            String rest = tabName.substring(p+1);
            try {
                return getJoinDataSource(nextNode).getJoinDataSource(rest);
            } catch (NullPointerException npe) {
                // Any NullPointerException in resolving the rest of the path, not just a missing
                // first node, is logged here and turns into a null result.
                Helper.DEBUG("DBLayoutDataSource.loadData","could not find "+nextNode+" joined to " + nextNode);
                return null;
            }
        }
    }

    

    /**
     * Adds a join table to the list of children
     *
     */
    protected void addJoinTable(EntryLayoutDataSource child) {
        // The tables are stored by the local pointer
        ownJoinTables.put(child.m_table,child);
        // stored by their global path
        if (allJoinTables.containsKey(child.m_table))
            throw new RuntimeException("Joining a table multiple times is not allowed.");
        allJoinTables.put(child.m_table,child);
    }
    /**
     * Adds a join table to the current structure by plugging it to the processed sub-tree.
     * The idField is one per added table. This is a deprecated Method of usage. The
     * addJoinTable(String presentTable, String addedTable) method should be used instead.
     *
     * @param presentTable table to which the added table is joined
     * @param addedTable the table to add
     * @param idField ID field of the added table
     * @see EntryLayoutDataSource#addJoinTable(String presentTable, String addedTable)
     */
    @Deprecated
    public void addJoinTable(String presentTable, String addedTable, String idField) {
        try {
            getJoinDataSource(presentTable).addJoinTableDirectly(addedTable,idField);
        } catch (NullPointerException npe) {
            Helper.ERRORLOG("DBLayoutDataSource.addJoinTable","Tabletoadd:"+addedTable+" IDField:"+idField);
            Helper.ERRORLOG("DBLayoutDataSource.addJoinTable","invalid table name/path: "+presentTable+" "+Helper.throwable2String(npe));
        }
    }
    public void addJoinTable(String presentTable, String addedTable) {
        addJoinTable(presentTable, addedTable, (List<String>)null);
    }

    /** 
     * Adds a join table with the given ID fields to the present table.
     */
    @Deprecated
    public void addJoinTable(String presentTable, String addedTable, List<String> idField) {
        try {
            getJoinDataSource(presentTable).addJoinTableDirectly(addedTable,idField);
        } catch (NullPointerException npe) {
            Helper.DEBUG("DBLayoutDataSource.addJoinTable","Tabletoadd:"+addedTable+" IDField:"+idField);
            Helper.DEBUG("DBLayoutDataSource.addJoinTable","invalid table name/path: "+presentTable+" "+Helper.throwable2String(npe));
        }
    }
    /**
     * Returns the ID field values that represent the record.
     */
    public List<String> getIDFieldVals() {
        List<String> result = new Vector<String>();
        for(FieldPointer idField:m_idField) {
            String val = getValue0(idField,null);
            // One missing ID value makes the whole result null, so a partly filled key never
            // becomes a form name or a non-editable lookup.
            if (val==null)
                return null;
            result.add(val);
        }
        return result;
    }
    /**
     * Returns the ID field values that represent the record.
     */
    public List<String> getIDFieldVals(String tabName) {
        return getJoinDataSource(tabName).getIDFieldVals();
    }
    public String getFormInputName(Session session,FieldPointer field) {
    	return (new FieldInstancePointer(field, getJoinDataSource(field.m_source.m_stable).getIDFieldVals())).composeFormInputName();
    }    
    /**
     * Returns a list of pointers to ID field of the current node
     */
    public List<FieldPointer> getIDField() {
        return m_idField;
    }
    /**
     * Returns the list of field pointers to names of ID fields for the given table.
     */
    public List<FieldPointer> getIDField(String table) {
        return getJoinDataSource(table).m_idField;
    }
    public Set<String> getJoinedTableNames() {
        return ownJoinTables.keySet();
    }
    public Set<String> getJoinedTableNames(String tableName) {
        return getJoinDataSource(tableName).getJoinedTableNames();
    }
    /**
     * Returns the names of all tables in the tree
     */
    public Set<String> getAllTables() {
        // Always answered by the root, whose map holds every table in the tree including itself.
        return m_parent!=null?m_parent.getAllTables():allJoinTables.keySet();
    }
    /**
     * Returns the join ordinal of the table within its parental domain.
     * If the table is not found, the call causes an exception.
     */
    public int getJoinOrdinal(String table) {
        // When the table is not a direct child of this node, the question is passed to the table's
        // own parent; a root table counts as ordinal 0.
        if (!ownJoinTables.containsKey(table)) {
            EntryLayoutDataSource elds = allJoinTables.get(table);
            if (elds==null)
                throw new RuntimeException("getJoinOrdinal called with unknown table: "+table);
            if (elds.m_parent==null)
                return 0; // table is at the root
            return elds.m_parent.getJoinOrdinal(table);
        } else {
            // this is a parent
            int res=0;
            // The ordinal is the insertion order of the children, kept by the LinkedHashMap.
            for(Iterator<String> iter=ownJoinTables.keySet().iterator();iter.hasNext();res++) {
                if (iter.next().equals(table))
                    return res;
            }
            return res; // cannot happen
        }
    }
    protected void setRepeatPointer(int pointer) {
        // Setting a pointer before an entry is assigned is an error for every node.
        if (getEntry()!=null) {
            if (getRoot()==this) {
                // The root holds one record only, so 0 is its sole valid pointer.
                if (pointer!=0) {
                    throw new RuntimeException("Setting repeat pointer other than 0 for the root record is senseless.");
                }
                // The root always reads the entry's root record; child nodes are left as they are
                // and keep their own pointers.
                m_currentRec = getEntry().getRootRecord();
            } else {
                // Without a parent record this node has no current record, and its value getters
                // return null.
                m_currentRec = null;
                if (m_parent.m_currentRec!=null) {
                    try {
                        // A pointer past the end of the parent's child list leaves this node with
                        // no current record instead of failing.
                        m_currentRec = m_parent.m_currentRec.m_children.get(m_table).get(pointer);
                    } catch (IndexOutOfBoundsException ioob) {
                        m_currentRec = null;
                    }
                }
            }
        } else {
            throw new RuntimeException("An entry has not yet been assigned.");
            // so no value can be set
        }
    }
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append((getClass().getName())+"("+m_table+"){");
        boolean isFirst = true;
        for(Iterator<EntryLayoutDataSource> childrenIter=ownJoinTables.values().iterator();childrenIter.hasNext();) {
            if (isFirst) {
                isFirst = false;
            } else {
                result.append(", ");
            }
            result.append(childrenIter.next());
        }
        result.append("}");
        return result.toString();
    }
    public Set<String> getJoinTablesFor(String table) {
        return getJoinDataSource(table).getJoinedTableNames();
    }
}
