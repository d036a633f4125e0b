/*
 * Combines several named database data sources behind one layout data source and can replay them
 * from memory. In OM_NORMAL each call is forwarded to the child registered under the pointer's DSN
 * ID. In OM_CACHING calls are still forwarded, but row IDs, ID fields, joined tables and field
 * values are recorded. In OM_CACHED answers come only from those records, and a miss throws.
 * Repeat pointers, kept per table, select the current row; moving one resets the joined tables and
 * steps the aggregate handlers, which are fed by expression values and, while caching, by field
 * values.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.expression.IMExpression;
import mellevex.expression.IMExpressionContext;
import mellevex.expression.IMExpressionContextCDS;
import mellevex.expression.IMExpressionEvaluator;
import mellevex.layout.LayoutPart;
import mellevex.layout.LayoutRoot;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;
import mellevex.layout.datasource.pointer.StrictFieldPointer;
import mellevex.util.Helper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ContainerDataSource extends LayoutDataSource {
	public static final int OM_NORMAL  = 0;
	public static final int OM_CACHING = 1;
	public static final int OM_CACHED  = 2;
	int i_operatingMode = OM_NORMAL;
    private final LayoutRoot m_root;

    /**
     * Table graph with one node per registered table, linked to the tables it depends on and to
     * those that depend on it.
     */
    private final Map<SourcePointer, DataSourceTable> m_DSTMap = new HashMap<SourcePointer, DataSourceTable>();
    /**
     * Field values recorded while caching, keyed by the field plus the ID values of its row.
     */
    private final Map<FieldInstancePointer, ValueWrapper> m_valueCache = 
        new HashMap<FieldInstancePointer, ValueWrapper>();
    /**
     * For each table context, the ID values of every row in row order; in cached mode its size is
     * the repeat count.
     */
    private final Map<DSTContext, List<List<String>>> m_rowIDsMap = 
    	new HashMap<DSTContext, List<List<String>>>();
    private final Map<SourcePointer, Integer> m_repeatPointerMap = 
    	new HashMap<SourcePointer, Integer>();
    private final Map<SourcePointer, List<FieldPointer>> m_idFieldMap = 
    	new HashMap<SourcePointer, List<FieldPointer>>();
    
    private final Map<String, DBLayoutDataSource> m_children = new HashMap<String, DBLayoutDataSource>();

    private final Map<SourcePointer, DSTContext> m_contextMap = new HashMap<SourcePointer, DSTContext>();
    
    /**
     * One handler for each displaying aggregate field.
     */
    private final Map<StrictFieldPointer, AggregateHandler> m_callerAggregateMap = new HashMap<StrictFieldPointer, AggregateHandler>();
    /**
     * Handlers grouped by the ID of the macro whose values they aggregate, used to feed values in.
     */
    private final Map<String, Set<AggregateHandler>> m_referencedAggregateMap =
    	new HashMap<String, Set<AggregateHandler>>();
    
    public ContainerDataSource(Session session, LayoutRoot layoutRoot) {
        super(session);
        m_root = layoutRoot;
        Set<StrictFieldPointer> aggregates = layoutRoot.getContainedAggregates(session);
        // Without aggregates the source stays in OM_NORMAL and nothing is cached.
        if (aggregates.size() == 0) return;
        Iterator<StrictFieldPointer> aggrIter = aggregates.iterator();
        while (aggrIter.hasNext()) {
            StrictFieldPointer sfp = aggrIter.next();
            AggregateHandler ah = new AggregateHandler(sfp);
            m_callerAggregateMap.put(sfp, ah);
            if (!m_referencedAggregateMap.containsKey(ah.m_sAggregatedID)) {
                m_referencedAggregateMap.put(ah.m_sAggregatedID, new HashSet<AggregateHandler>());
            }
            m_referencedAggregateMap.get(ah.m_sAggregatedID).add(ah);
        }
        i_operatingMode = OM_CACHING;
        //reset all handlers to bring them into a consistent state
        Iterator<AggregateHandler> aggregates2 = m_callerAggregateMap.values().iterator();
        while (aggregates2.hasNext()) aggregates2.next().reset();
        i_operatingMode = OM_CACHED;
    }
    
    /**
     * 
     * @param id :an identifying string to be used with this datasource
     */
    public void addDataSource(Session session, String id, DBLayoutDataSource dataSource,
    		Set<FieldPointer> dependingFields) {
        // Each ID may be registered only once, and depending fields must point at tables already
        // added, so sources must be added base first.
        if (m_children.containsKey(id)) {
            throw new RuntimeException("Trying to add dataSource with an already existing "+
            		"ID: " + id);
        }
        SourcePointer rootPointer = new SourcePointer(id, dataSource.getTable());
        DataSourceTable rootDST = new DataSourceTable(rootPointer);
        m_DSTMap.put(rootPointer, rootDST);
        //resolve dependencies, if remote tables are referenced in the depending fields
        Iterator<FieldPointer> fpIter = dependingFields.iterator();
        while (fpIter.hasNext()) {
        	SourcePointer sp = fpIter.next().m_source;
        	if (!m_DSTMap.containsKey(sp)) {
        		throw new RuntimeException("Unresolved dependency: " + rootPointer + 
        				" depends on unregistered datasource " + sp);
        	}
        	DataSourceTable fundamentalDST = m_DSTMap.get(sp);
        	rootDST.m_bases.add(fundamentalDST);
        	fundamentalDST.m_dependants.add(rootDST);
        }
        //register all tables linked by joins, recursively
        registerChildren(dataSource, rootPointer);
        m_children.put(id, dataSource);
        setRepeatPointer(rootPointer,0);
        // Removing first makes getCurrentContext build a fresh context for the new table node
        // instead of returning one stored earlier for this pointer.
        m_contextMap.remove(rootPointer);
        m_contextMap.put(rootPointer, getCurrentContext(rootPointer));
    }
    
    /**
     * Registers every table joined to parentSP, directly or through further joins, under the same
     * DSN ID, and links each one to its parent in both directions.
     */
    private void registerChildren(DBLayoutDataSource dataSource, SourcePointer parentSP) {
    	Iterator<String> joinTables = dataSource.getJoinedTableNames(parentSP.m_stable).iterator();
		DataSourceTable parentDST = m_DSTMap.get(parentSP);
    	while (joinTables.hasNext()) {
    		String joinTable = joinTables.next();
    		SourcePointer joinSP = new SourcePointer(parentSP.m_sDsnID, joinTable);
        	DataSourceTable joinDST = new DataSourceTable(joinSP);
            m_DSTMap.put(joinSP, joinDST);
            parentDST.m_dependants.add(joinDST);
            joinDST.m_bases.add(parentDST);
    		registerChildren(dataSource, joinSP);
    	}
    }
    
    public void removeDataSource(String id) {
        if (!m_children.containsKey(id)) {
            throw new RuntimeException("Trying to remove a non-existing dataSource: " + id);
        }
        m_children.remove(id);
    }
    
    public DBLayoutDataSource getDataSource(String id) {
        return m_children.get(id);
    }
    
    private void checkField(FieldPointer field) {
        if (field.m_sAggregateFunction == null && field.m_source.m_sDsnID == null) {
            throw new RuntimeException("ContainerDataSource called with FieldPointer " +
                    "containing null DsnID: " + field);
        }
    }
    
    private void checkSource(SourcePointer source) {
        if (source.m_sDsnID == null) {
            throw new RuntimeException("ContainerDataSource called with SourcePointer " +
                    "containing null DsnID.");
        }
    }
    
    /**
     * A context that is not yet stored is built fresh on each call and is not stored.
     */
    private DSTContext getCurrentContext(SourcePointer sp) {
        if (m_contextMap.containsKey(sp)) return m_contextMap.get(sp);
        else return new DSTContext(m_session, m_DSTMap.get(sp), this);
    }
    
    /**
     * Reads the current row's ID values through the inherited getValues; session is not used.
     */
    public List<String> getIDFieldVal(Session session, SourcePointer sp) {
    	return getValues(getIDFields(sp));
    }
    
    /**
     * Builds the ID field list once per table, rebuilding each field the child returns with sp as
     * its source; in OM_CACHED a missing entry throws.
     */
    private List<FieldPointer> getIDFields(SourcePointer sp) {
        if (!m_idFieldMap.containsKey(sp)) {
        	if (i_operatingMode == OM_CACHED) throw new RuntimeException("ID Field of table " + sp + 
        			" missing from cache.");
        	List<FieldPointer> fp1 = m_children.get(sp.m_sDsnID).getIDField(sp.m_stable);
        	List<FieldPointer> fp2 = new Vector<FieldPointer>();
        	for (FieldPointer fp: fp1) {
        		fp2.add(new FieldPointer(sp, fp.m_sfieldID));
        	}
        	m_idFieldMap.put(sp, fp2);
        }
        return m_idFieldMap.get(sp);
    }
    
    public String getFormInputName(Session session, FieldPointer field) {
        // Form input names come only from the live child, so the call is refused outside
        // OM_NORMAL.
        if (i_operatingMode > OM_NORMAL) throw new RuntimeException("Invalid call in cached mode.");
        checkField(field);
        return m_children.get(field.m_source.m_sDsnID).getFormInputName(session, field);
    }
    
    public int getRepeatCount(SourcePointer repeatType) {
        checkSource(repeatType);
        // Cached mode answers from the recorded row IDs of the current context; otherwise the
        // child is asked with a new SourcePointer built from the table name alone.
        if (i_operatingMode == OM_CACHED) return m_rowIDsMap.get(getCurrentContext(repeatType)).size();
        return m_children.get(repeatType.m_sDsnID).getRepeatCount(
        		new SourcePointer(repeatType.m_stable));
    }
    
    public int getRepeatPointer(SourcePointer repeatType) {
        checkSource(repeatType);
        if (i_operatingMode == OM_CACHED) return m_repeatPointerMap.get(repeatType);
        return m_children.get(repeatType.m_sDsnID).getRepeatPointer(
        		new SourcePointer(repeatType.m_stable));
    }
    
    public void setRepeatPointer(SourcePointer repeatType, int pointer) {
        setRepeatPointer(repeatType, pointer, false);
    }
    
    private final Map<SourcePointer, Set<String>> m_joinTableNamesMap = 
    	new HashMap<SourcePointer, Set<String>>();
    /**
     * Memoized per pointer, so the first lookup must happen before OM_CACHED, where a miss throws.
     */
    private Set<String> getJoinedTableNames(SourcePointer sp) {
    	Set<String> result = null;
    	if (m_joinTableNamesMap.containsKey(sp)) {
    		result = m_joinTableNamesMap.get(sp);
    	} else {
	    	if (i_operatingMode == OM_CACHED) throw new RuntimeException("Uncached referencedTableSet.");
			result = m_children.get(sp.m_sDsnID).getJoinedTableNames(sp.m_stable);
			m_joinTableNamesMap.put(sp, result);
    	}
    	return result;
    }

    /**
     * Walks every row of the child by moving its repeat pointer and reads the ID values of each
     * row, then restores the original pointer so the child's position is unchanged. Example: with
     * two rows whose IDs are 7 and 9, the result is [[7],[9]].
     */
    private List<List<String>> getAllRowIDs(SourcePointer repeatType) {
        List<List<String>> result = new Vector<List<String>>();
        DBLayoutDataSource dblds = m_children.get(repeatType.m_sDsnID);
        int origRepPointer = dblds.getRepeatPointer(repeatType);
        for (int i = 0; i < dblds.getRepeatCount(repeatType); i++) {
            dblds.setRepeatPointer(repeatType, i);
            result.add(dblds.getValues(getIDFields(repeatType)));
        }
        m_children.get(repeatType.m_sDsnID).setRepeatPointer(repeatType, origRepPointer);
        return result;
    }

    /**
     * localOnly marks the recursive reset of joined tables, which skips the child and the
     * aggregate step.
     */
    private void setRepeatPointer(SourcePointer repeatType, int pointer, boolean localOnly) {
        checkSource(repeatType);
        if (i_operatingMode != OM_CACHED && !localOnly) {
            m_children.get(repeatType.m_sDsnID).setRepeatPointer(
        		new SourcePointer(repeatType.m_stable), pointer);
        }
        // While caching, the first visit to a context records all of its row IDs.
        if (i_operatingMode == OM_CACHING) {
            DSTContext currentContext = getCurrentContext(repeatType);
            if (!m_rowIDsMap.containsKey(currentContext)) {
                m_rowIDsMap.put(currentContext, getAllRowIDs(repeatType));
            }
        }
        if (i_operatingMode != OM_NORMAL) {
            m_repeatPointerMap.put(repeatType, pointer);
            // Moving a table's pointer restarts every joined table at row 0, recursively through
            // their own joins.
            Iterator<String> joinTables = getJoinedTableNames(repeatType).iterator();
        	while (joinTables.hasNext()) {
        		String jtname = joinTables.next();
        		SourcePointer jtsp = new SourcePointer(repeatType.m_sDsnID, jtname);
        		setRepeatPointer(jtsp, 0, true);
        	}
            // Only a real pointer move, not the cascaded resets, lets the handlers step to a new
            // slot if their value was queried.
            if (!localOnly) {
        	    Iterator<AggregateHandler> aggregates = m_callerAggregateMap.values().iterator();
            	while (aggregates.hasNext()) aggregates.next().pointerAltered();
            }
        }
    }

	public LayoutRoot getRoot() { return m_root; }
	
	public String getExprValue(Session session, LayoutPart caller, String exprStr) {
		String value = null;
		IMExpressionEvaluator eval = new IMExpressionEvaluator();
		IMExpressionContext context = new IMExpressionContextCDS(this, caller);
		try {
			IMExpression expression = eval.getExpressionValue(session, exprStr, context);
			value = expression.getValue();
		} catch (IMException ime) {
			// An expression error is rendered inline as text with the exception, while any other
			// failure is rethrown naming the caller's parent and ID.
			return " --- " + "(<i>" + ime + "</i>)";
		} catch (Throwable th) {
			throw new RuntimeException("in " + caller.getParent().getID() + "/" + caller.getID() +
					": " + Helper.toString(th));
		}
		// Every handler that aggregates this caller's macro receives the value, in any mode; null
		// values are not fed in.
		if (value != null && m_referencedAggregateMap.containsKey(caller.getID())) {
			Iterator<AggregateHandler> aggregates = 
				m_referencedAggregateMap.get(caller.getID()).iterator();
			while (aggregates.hasNext()) aggregates.next().macroAccessed(value);
		}
		if (value == null) value = "";
		return value;
	}

	public String getValue_(FieldPointer field) {
		checkField(field);
		if (field.m_sAggregateFunction != null) {
            // Aggregate fields are answered by their handler, looked up by the strict form of the
            // field.
            return m_callerAggregateMap.get(new StrictFieldPointer(field)).getValue();
        }
	    // A table with no rows yields null.
	    if (getRepeatCount(field.m_source) < 1) return null;
	    ValueWrapper result = null;
	    FieldInstancePointer fip = null;
		if (i_operatingMode == OM_CACHED || i_operatingMode == OM_CACHING) {
		    List<String> rowID = null;
		    // Example: with recorded rows [[7],[9]] and repeat pointer 1, the row ID is [9], and
		    // the value is looked up under the field paired with [9].
		    if (i_operatingMode == OM_CACHED) {
		        DSTContext currentContext = getCurrentContext(field.m_source);
		        if (!m_rowIDsMap.containsKey(currentContext)) {
		            throw new RuntimeException("RowID could not be determined.");
		        }
		        rowID = m_rowIDsMap.get(currentContext).get(getRepeatPointer(field.m_source));
		    } else {
		    	rowID = m_children.get(field.m_source.m_sDsnID).getIDFieldVals(field.m_source.m_stable);
		    }
		    if (rowID == null) {
		    	Helper.DEBUG("ContainerDataSource.", "field=" + field);
		    	return null;
		    }
		    List<FieldPointer> idFields = getIDFields(field.m_source);
		    // ID fields are served straight from the row ID, bypassing both the value cache and
		    // the aggregates.
		    if (idFields.contains(field)) {
		    	return  rowID.get(idFields.indexOf(field));
		    }
		    fip = new FieldInstancePointer(field, rowID);
	        // A cached entry must hold a wrapper; in OM_CACHED a missing entry cannot be fetched,
	        // so it throws.
	        if (m_valueCache.containsKey(fip)) {
	            result = m_valueCache.get(fip);
	            if (result == null) {
	            	throw new RuntimeException("field=" + fip);
	            }
	        }
		    else if (i_operatingMode == OM_CACHED) throw new RuntimeException("Field missing from cache: " +
					fip);   //not present, cannot be resolved
		}
		// Reached in OM_NORMAL, where fip is null and nothing is stored, or on a cache miss while
		// caching.
		if (result == null) {
			result = new ValueWrapper(m_children.get(field.m_source.m_sDsnID).getValue(field));
			if (i_operatingMode == OM_CACHING) {
			    m_valueCache.put(fip, result);
			}
		} 
		if (i_operatingMode == OM_CACHING && field.m_container != null && 
		        m_referencedAggregateMap.containsKey(field.m_container.getID())) {
		    //only while caching do values feed the aggregates
			Iterator<AggregateHandler> aggregates = 
				m_referencedAggregateMap.get(field.m_container.getID()).iterator();
			while (aggregates.hasNext()) aggregates.next().macroAccessed(result.m_sValue);
		}
		return result.m_sValue;
	}
	
	public boolean isEditable(Session session, FieldPointer field) {
	    // Editability comes only from the live child, so the call is refused outside OM_NORMAL.
	    if (i_operatingMode > OM_NORMAL) throw new RuntimeException("Invalid call in cached mode.");
	    checkField(field);
	    return m_children.get(field.m_source.m_sDsnID).isEditable(session, field);
	}

	public boolean isEditable(SourcePointer source) {
	    if (i_operatingMode > OM_NORMAL) throw new RuntimeException("Invalid call in cached mode.");
	    return m_children.get(source.m_sDsnID).isEditable(source);
	}

	public int getOperatingMode() { return i_operatingMode; }
}
