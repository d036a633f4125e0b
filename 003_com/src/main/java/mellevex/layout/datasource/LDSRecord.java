package mellevex.layout.datasource;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.RecordPointer;
import mellevex.layout.datasource.pointer.SourcePointer;
import mellevex.types.IMType;
import mellevex.util.Helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One row of a layout table inside an LDSEntry. m_content maps each colid to {old value, current
 * value}, and ID columns live separately in m_rowID.
 */
public abstract class LDSRecord
    implements Serializable {
	
	private static final Logger logger = LogManager.getLogger("mellevex.layout.datasource");
    private static final long serialVersionUID = 1L;

    /**
     * Each value array holds index 0 as the old value and index 1 as the current value.
     */
    protected final Map<String, String[]> m_content = new HashMap<String, String[]>();

    /** HashMap of List objects for children of each table */
    final Map<String, List<LDSRecord>> m_children = new HashMap<String, List<LDSRecord>>();

    /**
     * same as above, BUT this is for children that we have marked as deleted
     * in the diff - we don't
     * remove these - they are only transferred from m_children to here
     */
    final Map<String, List<LDSRecord>> m_deletedChildren = new HashMap<String, List<LDSRecord>>();

    /** FieldPointer for all ID fields of this record */
    public final List<FieldPointer> m_IDfields = new Vector<FieldPointer>();

    /** this array contains all id values of the row this record represents */
    public List<String> m_rowID;

    /** table which this record represents */
    public final String m_stable;

    /**
     * If this is TRUE, commits of this record will result in DB delete
     * or imagedb deletion.
     */
    protected boolean m_bIsDeleted = false;

    /**
     * If this is true, this is record that we do not have in our db and is new
     */
    protected boolean m_bIsNew = false;
    
	/** 
	 * If this is true, this is record that we have cloned - i.e. we changed its ID column
	 * and therefore it has new ID.
	 */
	protected boolean reCasted = false;

    /**
     * The entry this record belongs to.
     */
    final LDSEntry m_container;

    LDSRecord m_parent;

	public LDSRecord(String table, LDSEntry container) {
		m_stable = table;
		m_container = container;
		// Creates an empty child list and an empty deleted list for every joined table. Later code
		// calls get(table) without null checks and relies on these entries existing.
		for (Iterator tables = container.getDataSource().
			 getJoinDataSource(table).getJoinedTableNames().iterator();
	     			tables.hasNext();){
		
			String tabble = (String) tables.next();
			m_children.put(tabble, new ArrayList<LDSRecord>());
			m_deletedChildren.put(tabble, new ArrayList<LDSRecord>());
		}
		for (FieldPointer fieldID : container.getDataSource().getJoinDataSource(
	            table).getIDField()){
			// ID fields are re-pointed at this record's table, keeping the field ids from the join
			// source.
			m_IDfields.add(new FieldPointer(table, fieldID.m_sfieldID));
		}
		// Every new record starts blank with generated placeholder ids and m_bIsNew set. Loaders
		// overwrite these later.
		initBlanc();
	}

    public void setParent(LDSRecord parent) {
        m_parent = parent;
    }
    
    public LDSRecord getParent() {
        return m_parent;
    }    
 
    public boolean isNew(){
    	return m_bIsNew;
    }
    
    public boolean isDeleted(){
        return m_bIsDeleted;
    }
    
    public boolean isReCasted(){
        return reCasted;
    }

    public void addChild(LDSRecord child) {
        // Adding the same child twice is a no-op, so the parent is set only once.
        if (!m_children.get(child.m_stable).contains(child)) {
            child.setParent(this);
            m_children.get(child.m_stable).add(child);
        }
    }

    public void removeChild(LDSRecord child) {
    		m_children.get(child.m_stable).remove(child);
    }
    
    /**
     * Deleted children are kept, not dropped, so a commit can still see and delete them.
     */
    public void putToDeleted(LDSRecord child) {
    		removeChild(child);
    		m_deletedChildren.get(child.m_stable).add(child);
	}

    /**
     * Flags this record as deleted. A new record is removed from the
     * container; otherwise it is moved to the parent's deleted children
     * and all its children are deleted as well.
     */
    public void setDeleted() {
        // A new record was never stored, so it simply leaves the map. A stored record stays so
        // that its deletion can be committed.
        m_bIsDeleted = true;
        if (m_bIsNew){
        	m_container.removeRecord(m_stable, m_rowID);
        }else{
        	 if (m_parent != null) {
		           m_parent.putToDeleted(this);
		     }
        	Iterator tables = m_container.getDataSource().getJoinTablesFor(m_stable).iterator();
	    	while (tables.hasNext()) {
	    		List<LDSRecord> children = m_children.get(tables.next());
	    		// Iterates backwards because a child's setDeleted calls putToDeleted on this
	    		// record, which removes the child from the list being walked.
	    		for (int i=children.size()-1; i>=0; i--){
	    			(children.get(i)).setDeleted();
	    		}
	    	}
        }
    }

    /**
     * Returns a set of colid values matching this record
     */
    public Set<String> getColidSet() {
        Set<String> result = new HashSet<String>();
        result.addAll(m_container.getDataSource().getColidSet(m_stable));
        // The result is limited to columns that both belong to the table and actually have content
        // here.
        result.retainAll(m_content.keySet());
        return result;
    }
  
    /**
     * Turns this record into a diff against the stored state: it is marked
     * as new if the stored entry has no live copy of it, otherwise children
     * of the stored copy that are missing here are added and flagged as
     * deleted. Children in editable tables are then transformed as well.
     *  
     * @param storedState the entry as it is stored
     */
    void transformToDiff(Session session, LDSEntry storedState) {
    	LDSRecord dbRec = storedState.m_recordMap.get(this.getRecPointer());
    	// A record that is absent, or already deleted in the stored state, counts as new. The else
    	// branch dereferences dbRec, which is only safe when this record is itself deleted or
    	// dbRec exists.
    	if (!(this.m_bIsDeleted) && ((dbRec==null) || dbRec.isDeleted())){
    		this.m_bIsNew = true;
    	}else{
		 	for (Iterator subTables = dbRec.m_children.keySet().iterator();subTables.hasNext();){    		    			
		 		final String subTable = (String) subTables.next();
		    	for (Iterator<LDSRecord> dbChildren = dbRec.m_children.get(subTable).iterator(); dbChildren.hasNext();){
		    		LDSRecord dbChild = dbChildren.next();
		    		boolean found = false;
		    		for (Iterator<LDSRecord> children = m_children.get(subTable).iterator(); children.hasNext();){
		    			if (((LDSRecord)children.next()).getRecPointer().equals(dbChild.getRecPointer())){
		    				found = true;
		    				break;
		    			}
		    		}
		    		if (!found){
		    			// Stored children that are missing from the edited tree are re-attached
		    			// and marked deleted, so the diff carries their removal.
		    			this.addChild(dbChild);//this also sets parent
		    			dbChild.setDeleted();
		    		}
		    	}
 			}
    	}
    	
    	for (Iterator subTables = m_children.keySet().iterator(); subTables.hasNext();){
	    		final String subTable = (String) subTables.next();
	    		// Non-editable tables are left out of the diff, so their records stay untouched.
	    		if (!m_container.m_dataSource.isEditable(session, new SourcePointer(subTable))){
	    			//do NOT transform data in non editable tables!
	    			continue;
	    		}
	    		for (Iterator children_this = m_children.get(subTable).iterator(); children_this.hasNext();){
	    			((LDSRecord)children_this.next()).transformToDiff(session, storedState);
	    		}
    		}
	}

    /**
     * Just a getter - returns the list of children of specified joined table
     */
    public List<LDSRecord> getChildList(String joinTable) {
        return m_children.get(joinTable);
    }
    
    /**
     * Just a getter - returns the list of deleted children of specified joined table
     */
    public List<LDSRecord> getDeletedChildList(String joinTable) {
        return m_deletedChildren.get(joinTable);
    }    

    /** Retrieve the set of all records under the current record "this",
     *  including "this" */
    public Set<LDSRecord> getSubTreeRecs(boolean withDeleted) {
        Set<LDSRecord> result = new HashSet<LDSRecord>();
        result.add(this);
        for (Iterator tables = m_container.getDataSource().getJoinTablesFor(m_stable).iterator(); tables.hasNext();) {
        		String table = (String) tables.next();
        		List<LDSRecord> children = m_children.get(table);
        		// Deleted children are included only when withDeleted is set. The flag passes down
        		// through the whole subtree.
        		for (int i=0; i<children.size(); i++)
        			result.addAll(((LDSRecord)children.get(i)).getSubTreeRecs(withDeleted));
        		if (withDeleted){
        			children = m_deletedChildren.get(table);
        			for (int i=0; i<children.size(); i++)
            			result.addAll(((LDSRecord)children.get(i)).getSubTreeRecs(withDeleted));
        		}
        }
        return result;
    }
    
    
    public RecordPointer getRecPointer(){
    	   return new RecordPointer(m_stable, m_rowID);
    }

    /**
     * Marks this record as new and gives it new ids, then does the same
     * recursively for the children in editable tables. This is "in-memory"
     * only, nothing is written to the database.
     */
    void resetIDs(Session session) {
    		m_bIsNew = true;
    		// Ids are replaced without updating the entry map, because updateEntry is false. Map
    		// keys keep the old pointers.
    		this.setID(m_container.generateUniqueID(m_stable));
    		//reset only children of tables which are editable
    		for(Iterator joinTables = m_children.keySet().iterator(); joinTables.hasNext();){
    			String joinTable = (String) joinTables.next();
    			if (!m_container.getDataSource().isEditable(session, new SourcePointer(joinTable)))
    				continue;
    			List<LDSRecord> children = getChildList(joinTable);
    			for (int i=0; i<children.size(); i++)
    				((LDSRecord)children.get(i)).resetIDs(session);
    		}
    }
    
    /**
     * Resets this record's ID.
     * @param newID new ID, it is then divided into m_IDfields
     */
    public void setID(List<String> newID, boolean updateEntry){
      	 // The map is re-keyed before m_rowID changes, because updateID looks the record up by its
      	 // old id.
      	 if (updateEntry) m_container.updateID(m_stable, m_rowID, newID);
       	 m_rowID = newID;
       	 for (int i=0; i<m_IDfields.size(); i++){
       		 // newID must have at least as many elements as there are ID fields, or get throws.
       		 setIDPart(i, (String)newID.get(i));
       	 }
    }
    
    public void setID(List<String> newID){
    		setID(newID, false);
    }
    
    /**
     * This will set all IDs accordingly BUT it will also change old values
     * to null(!), as required by IM - for further processing.
     */
    public void reCastAsNew(List<String> newID) {
    		this.setID(newID, true);
    		m_bIsNew = true;
    		reCasted = true;
    		for (Iterator<String[]> fldValues = this.m_content.values().iterator(); fldValues.hasNext();){
    			// Only the old value, slot 0, is cleared. Current values remain for the insert.
    			fldValues.next()[0] = null;
    		}
    }
    
    protected abstract void setIDPart(int index, String newID);
    
    /**
     * Sets both old and current value to that parameter.
     * Also used for reading from database.
     * @param colid
     * @param value
     */
    public void setValue(String colid, String value){
    	m_content.put(colid, new String[]{value, value});
    }
    
    
    /**
     * Sets the old and current value pair directly
     * @param colid
     * @param value
     */
    public void setValue(String colid, String[] value){
    	m_content.put(colid, value);
    }
    
    /**
     * Just fills the new value, keeping the current one as old value
     * @param colid
     * @param value
     */
    public void setNewValue(String colid, String value){
    	// The previous current value becomes the old value. A first set therefore stores null as
    	// the old value.
    	m_content.put(colid, new String[]{getCurrentValue(colid, null), value});
    }

    /**
     * Returns the new value for this record, or the default
     * value if this record does not define one.
     */
    public String getCurrentValue(String field, String defValue) {
    		FieldPointer fp = new FieldPointer(m_stable, field);    		
    		// ID columns are answered from m_rowID and never from m_content.
    		if (m_IDfields.contains(fp)){
    			return m_rowID.get(m_IDfields.indexOf(fp));
    		}else{
    			String[] result = (String[])m_content.get(field);
    			if (result == null) {
	            return defValue;
    			} else {
	            return result[1];
    			}
    		}
    }

    /**
     * Returns the old value for this record, or the default
     * value if this record does not define one.
     */
    public String getOldValue(String field, String defValue) {
    		// This passes a String to contains on a list of FieldPointers, so ID columns fall
    		// through to m_content.
    		if (m_IDfields.contains(field)){
    			return m_rowID.get(m_IDfields.indexOf(field));
    		}else{
	        String[] result = (String[])m_content.get(field);
	        if (result == null || result[0] == null) {
	            return defValue;
	        } else {
	            return result[0];
	        }
    		}
    }

    /**
     * Scans the parameter map for appropriate fields
     */
    public void initFromRequest(Session session, Map<String, String[]> params) {
		RecordPointer actRecPtr = this.getRecPointer();
		Set allFieldFormInputs = new HashSet();
		for (Iterator<String> params2 = params.keySet().iterator(); params2.hasNext();){
		    String parName = params2.next();
			FieldInstancePointer fp = FieldInstancePointer.decomposeFormInputName(parName);
			// Only inputs whose decoded table and row ids match this record are taken.
			if ((fp != null)&& 
				actRecPtr.m_source.equals(fp.m_source) && actRecPtr.m_rowIDs.equals(fp.m_rowIDs))
			    allFieldFormInputs.add(fp);
		}
	  
		for (Iterator iterator = allFieldFormInputs.iterator(); iterator
	                                                                            .hasNext();) {
			FieldInstancePointer fp = (FieldInstancePointer) iterator.next();
	        IMType colType = IMType.getTypeForColid(fp.m_sfieldID);
	        String formInputName = fp.composeFormInputName();
	        
			String oldVal = IMType.convertOldValue(params, formInputName);
			// When the request has no old value, the stored old value is kept. The missing-column
			// exception is ignored, which leaves the old value null.
			if (oldVal == null) try {oldVal = m_content.get(fp.m_sfieldID)[0];} catch (Throwable t) {}
	
	        try {
        		String newVal = colType.convertNewValue(
        				null, 
        				params, 
        				formInputName);
	        	// A null converted value leaves the existing content unchanged.
	        	if  (newVal == null) continue;
	            m_content.put(fp.m_sfieldID, 
	            		new String[] {oldVal, newVal});
	        } catch (IMException e) {
	            Helper.DEBUG("DBLDSRecord.initFromRequest", Helper.throwable2String(e));
	        }
		}
    }

    /**
     * This parses values coming from Map instead of HttpServletRequest
     * @param values
     */
    public void initFromMap(Map<String, String> values) {
        Set<String> validFields = IMBaseFieldManagerImpl.getColidSet(m_stable);
        logger.debug("LDSRecord::initFromMap(); Table: "+this.m_stable);
        for (Iterator<String> colids = values.keySet().iterator(); colids.hasNext();) {
	        String colid = colids.next();
	        // Keys that are not columns of this table are skipped with a debug log.
	        if (! validFields.contains(colid)) {
	            logger.debug("LDSRecord::initFromMap(); "+colid+" is not a valid field");
	            continue;
	        }
	        
	        IMType colType = IMType.getTypeForColid(colid);
	        
	        String canonic = colType.canonize(values.get(colid));
	        String oldValue = null;
			// The previous old value is preserved when one exists, and null is used otherwise.
			try {oldValue = m_content.get(colid)[0];} catch (Throwable t) {}
            m_content.put(colid, new String[] {oldValue, canonic});
            logger.debug("LDSRecord::initFromMap(); "+colid+" was added to map. Old value: '"+oldValue+"'; Canonic: '"+canonic+"'");
        }
    }

	abstract public void initFromExisting(Session session, List<String> rootRecRowID) throws Exception;

    abstract public Set<FieldInstancePointer> commit(Session session, EntryLayoutDataSource dataSource) throws Exception;

    /**
     * Prepares this record for new document representation: erases all fields and gives
     * this record a newly generated id.
     */
    public void initBlanc() {
        m_content.clear();
        // Placeholder ids mean getRecPointer is usable even before the record is loaded or stored.
        m_rowID = m_container.generateUniqueID(m_stable);
        m_bIsNew = true;
    }

    @Override
    public String toString() {
        return this.toString("");
    }
    
    public void dump(){
    	Helper.writeTextFile("/tmp/record_dump.txt", Helper.toString(m_content));
    }

    public String toString(String prefix) {
    		RecordPointer rp;
    		try{
    			rp = new RecordPointer(m_stable, m_rowID);
    		}catch (NullPointerException npe){
    			rp = new RecordPointer(Helper.toString(m_stable), Helper.toString(m_rowID));
    		}
        // Marked with '-' for deleted, '+' for new, and '*' for existing records.
        char modifier = this.isDeleted() ? '-' : this.isNew() ? '+' : '*';
        StringBuffer result = new StringBuffer(prefix + modifier + rp + "\n");
        Set<String> tables = new HashSet<String>();
        if (m_children != null)
        		tables.addAll(m_children.keySet());
        if (m_deletedChildren != null)
        		tables.addAll(m_deletedChildren.keySet());
        for (Iterator<String> tabss = tables.iterator(); tabss.hasNext();){        	
        		String table = tabss.next();
        		// The indent grows with each table, not each level, so sibling tables print
        		// progressively deeper.
        		prefix = prefix + "  ";
        		List<LDSRecord> children = m_children.get(table);
            for (int i=0; i<children.size(); i++){
            		result.append(((LDSRecord)children.get(i)).toString(prefix));
            }
            children = m_deletedChildren.get(table);
            for (int i=0; i<children.size(); i++){
        	    result.append(((LDSRecord)children.get(i)).toString(prefix));
            }
        }
        return "" + result;
    }
}
