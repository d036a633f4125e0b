/*
 * Merges several DBLayoutDataSource children, keyed by string ID, into one data source for a
 * layout and can replay their values from a cache. Each child's root table and its joined tables
 * become DataSourceTable nodes in m_DSTMap, linked through bases and dependants. The operating
 * mode routes every call: OM_NORMAL forwards to the child; OM_CACHING forwards but records row IDs
 * per context, field values per row and repeat pointers; OM_CACHED answers counts, pointers and
 * values only from those maps and throws on a miss. Aggregate fields found in the layout get
 * AggregateHandlers, which are fed the values of the macros they aggregate and told of every
 * non-local repeat pointer move.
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

public class ContainerDataSource extends LayoutDataSource
{
	/**
	 * The modes are ordered, and checks such as "i_operatingMode > OM_NORMAL" rely on OM_NORMAL
	 * being the lowest.
	 */
	public static final int OM_NORMAL = 0;
	public static final int OM_CACHING = 1;
	public static final int OM_CACHED = 2;
	int i_operatingMode = OM_NORMAL;
														  
	private final LayoutRoot m_root; 

	
	/**
	 * One node per SourcePointer, that is per data source ID and table.
	 */
	private final Map<SourcePointer, DataSourceTable> m_DSTMap =
		new HashMap<SourcePointer, DataSourceTable>(); 
	/**
	 * Keyed by field plus the ID values of its row, so the same field in different rows is cached
	 * separately.
	 */
	private final Map<FieldInstancePointer, ValueWrapper> m_valueCache = 	
		new HashMap<FieldInstancePointer, ValueWrapper>(); 
		
	/**
	 * For each context, the ID-field values of every row in repeat order; in cached mode its size
	 * is the repeat count and the repeat pointer indexes into it.
	 */
	private final Map<DSTContext, List<List<String>>> m_rowIDsMap = 	
		new HashMap<DSTContext, List<List<String>>>();
	private final Map<SourcePointer, Integer> m_repeatPointerMap = 	
		new HashMap<SourcePointer, Integer>(); 
	private final Map<SourcePointer, List<FieldPointer>> m_idFieldMap = 
		new HashMap<SourcePointer, List<FieldPointer>>();
		
	private final Map<String, DBLayoutDataSource> m_children =
		new HashMap<String, DBLayoutDataSource>();
	private final Map<SourcePointer, DSTContext> m_contextMap =
		new HashMap<SourcePointer, DSTContext>();
		
	/**
	 * Handler per aggregate field, used by getValue_ to answer that field.
	 */
	private final Map<StrictFieldPointer, AggregateHandler> m_callerAggregateMap =
		new HashMap<StrictFieldPointer, AggregateHandler>();
	/**
	 * Handlers per aggregated macro ID, fed whenever that macro or container yields a value.
	 */
	private final Map<String, Set<AggregateHandler>> m_referencedAggregateMap =
		new HashMap<String, Set<AggregateHandler>>();
												 
	public ContainerDataSource(Session session, LayoutRoot layoutRoot)
	{								 
		m_root=layoutRoot;
		Set<StrictFieldPointer> aggregates = layoutRoot.getContainedAggregates(
			session);
		// Without aggregates the mode stays OM_NORMAL and every call goes straight to the
		// children.
		if(aggregates.size() == 0)
		{
			return;
		}

        Iterator<StrictFieldPointer> aggrIter = aggregates.iterator();
        while(aggrIter.hasNext())
        {
            StrictFieldPointer sfp = aggrIter.next();
            AggregateHandler ah = new AggregateHandler(sfp);
            m_callerAggregateMap.put(sfp, ah);
            // Handlers for the same display and macro are equal, so the set keeps one of them
            // under each macro ID.
            if(!m_referencedAggregateMap.containsKey(ah.m_sAggregatedID))
            {
            	m_referencedAggregateMap.put(ah.m_sAggregatedID, new HashSet<AggregateHandler>());
            }
            m_referencedAggregateMap.get(ah.m_sAggregatedID).add(ah);
        }
        i_operatingMode = OM_CACHING;
        Iterator<AggregateHandler> aggregates2 = m_callerAggregateMap.values().iterator();
        while(aggregates2.hasNext())
        {
        	aggregates2.next().reset();
        }
		i_operatingMode = OM_CACHED;
	}
	
	public void addDataSource(Session session, String id, DBLayoutDataSource dataSource, 
		Set<FieldPointer> dependingFields)
	{
		if(m_children.containsKey(id))
		{
			throw new RuntimeException("Trying to add dataSource with an already existing ID: "+id);
		}
		// Sources named in dependingFields must already be registered, or the loop below throws;
		// data sources must therefore be added in dependency order.
		SourcePointer rootPointer = new SourcePointer(id, dataSource.getTable());
		DataSourceTable rootDST = new DataSourceTable(rootPointer);
		m_DSTMap.put(rootPointer, rootDST);
		Iterator<FieldPointer> fpIter = dependingFields.iterator();
		while(fpIter.hasNext())
		{
			SourcePointer sp = (fpIter.next()).m_source;
			if(!m_DSTMap.containsKey(sp))
			{
				throw new RuntimeException(
					"Unresolved dependency: "+rootPointer+
					" depends on unregistered datasource "+sp);
			}
			DataSourceTable fundamentalDST = m_DSTMap.get(sp);
			rootDST.m_bases.add(fundamentalDST);
			fundamentalDST.m_dependants.add(rootDST);
		}
		registerChildren(dataSource, rootPointer);
		m_children.put(id, dataSource);
		setRepeatPointer(session, rootPointer, 0);
		// getCurrentContext returns a stored context when one exists, so removing it first forces
		// a fresh DSTContext built from the newly set pointer.
		m_contextMap.remove(rootPointer);
		m_contextMap.put(rootPointer, getCurrentContext(session, rootPointer));
	}
	
	/**
	 * Registers every joined table depth-first under the same data source ID, linking each as a
	 * dependant of the table it is joined to.
	 */
	private void registerChildren(DBLayoutDataSource dataSource, SourcePointer parentSP)
	{
		Iterator<String> joinTables = dataSource.getJoinedTableNames(parentSP.m_stable).iterator();
		DataSourceTable parentDST = m_DSTMap.get(parentSP);
		while(joinTables.hasNext())
		{
			String joinTable = joinTables.next();
			SourcePointer joinSP = new SourcePointer(parentSP.m_sDsnID, joinTable);
			DataSourceTable joinDST = new DataSourceTable(joinSP);
			m_DSTMap.put(joinSP, joinDST);
			parentDST.m_dependants.add(joinDST);
			joinDST.m_bases.add(parentDST);
			
			registerChildren(dataSource, joinSP);
		}
	}
	
	public void removeDataSource(String id)
	{
		if(!m_children.containsKey(id))
		{
			throw new RuntimeException("Trying to remove a non-existing dataSource: "+id);
		}
		// Only the child entry is dropped; its DST nodes and cached rows and values stay in the
		// maps.
		m_children.remove(id);
	}

	//Returns the child data source with the specified ID.
	public DBLayoutDataSource getDataSource(String id)
	{
		return m_children.get(id);
	}

	private void checkField(FieldPointer field)
	{
		// Aggregate fields may carry a null data source ID because they are answered by their
		// handler, not by a child.
		if(field.m_sAggregateFunction==null && field.m_source.m_sDsnID == null)
		{
			throw new RuntimeException(
				"ContainerDataSource called with FieldPointer containing null DsnID: "+
				field);
		}
	}
	
	private void checkSource(SourcePointer source)
	{
		if(source.m_sDsnID == null)
		{
			throw new RuntimeException(
				"ContainerDataSource called with SourcePointer containing null DsnID.");
		}
	}

	/**
	 * A context not stored in m_contextMap is built fresh on each call and not kept.
	 */
	private DSTContext getCurrentContext(Session session, SourcePointer sp)
	{
		if(m_contextMap.containsKey(sp))
		{
			return m_contextMap.get(sp);
		}
		return new DSTContext(session, m_DSTMap.get(sp), this);
	}

	public List<String> getIDFieldVal(Session session, SourcePointer sp)
	{
		return getValues(session, getIDFields(sp));
	}
	
	/**
	 * Rebinds each ID field to sp so the pointer carries the data source ID, and memoises the
	 * list; in OM_CACHED a miss throws instead of asking the child.
	 */
	private List<FieldPointer> getIDFields(SourcePointer sp)
	{
		if(!m_idFieldMap.containsKey(sp))
		{
			if(i_operatingMode == OM_CACHED)
			{
				throw new RuntimeException("ID Field of table "+sp+
					" missing from cache.");
			}
			List<FieldPointer> fp1 = m_children.get(sp.m_sDsnID).getIDField(sp.m_stable);
			List<FieldPointer> fp2 = new Vector<FieldPointer>();
			for(FieldPointer fp : fp1)
			{
				fp2.add(new FieldPointer(sp, fp.m_sfieldID));
			}
			m_idFieldMap.put(sp, fp2);
		}
		return m_idFieldMap.get(sp);
	}

	public String getFormInputName(Session session, FieldPointer field)
	{
		// Form input names and editability exist only on the live children, so these calls are
		// refused in either caching mode.
		if(i_operatingMode > OM_NORMAL)
		{
			throw new RuntimeException("Invalid call in cached mode.");
		}
		checkField(field);
		return m_children.get(field.m_source.m_sDsnID).getFormInputName(session, field);
	}


	public int getRepeatCount(Session session, SourcePointer repeatType)
	{
		checkSource(repeatType);
		if(i_operatingMode == OM_CACHED)
		{
			// The cached count is the number of rows recorded for the current context.
			return m_rowIDsMap.get(getCurrentContext(session, repeatType)).size();
		}
		return m_children.get(repeatType.m_sDsnID).
			getRepeatCount(session, new SourcePointer(repeatType.m_stable));
	}

	public int getRepeatPointer(SourcePointer repeatType)
	{
		checkSource(repeatType);
		if(i_operatingMode == OM_CACHED)
		{
			return m_repeatPointerMap.get(repeatType).intValue();
		}
		return m_children.get(repeatType.m_sDsnID).getRepeatPointer(new SourcePointer(repeatType.m_stable));
	}

	public void setRepeatPointer(Session session, SourcePointer repeatType, int pointer)
	{
		setRepeatPointer(session, repeatType, pointer, false);
	}
	
	private final Map<SourcePointer, Set<String>> m_joinTableNamesMap =
		new HashMap<SourcePointer, Set<String>>();
	/**
	 * Memoised per SourcePointer; in OM_CACHED a set not seen before throws.
	 */
	private Set<String> getJoinedTableNames(SourcePointer sp)
	{
		Set<String> result = null;
		if(m_joinTableNamesMap.containsKey(sp))
		{
			result = m_joinTableNamesMap.get(sp);
		}
		else
		{
			if(i_operatingMode == OM_CACHED)
			{
				throw new RuntimeException("Uncached referencedTableSet.");
			}
			result = m_children.get(sp.m_sDsnID).getJoinedTableNames(sp.m_stable);
			m_joinTableNamesMap.put(sp, result);
		}
		return result;
	}

	/**
	 * Walks the child's pointer across every row to collect its ID values, then puts the pointer
	 * back so the caller's position is unchanged; three rows give a list of three ID lists.
	 */
	private List<List<String>> getAllRowIDs(Session session, SourcePointer repeatType)
	{
		List<List<String>> result = new Vector<List<String>>();
		DBLayoutDataSource dblds = m_children.get(repeatType.m_sDsnID);
		int origRepPointer =  dblds.getRepeatPointer(repeatType);
		for(int i = 0; i < dblds.getRepeatCount(session, repeatType); i++)
		{
			dblds.setRepeatPointer(session, repeatType, i);
			result.add(dblds.getValues(session, getIDFields(repeatType)));
		}
		m_children.get(repeatType.m_sDsnID).setRepeatPointer(session, repeatType, origRepPointer); 
		return result;
	}
	
	/**
	 * localOnly is used for joined tables: they are reset in the local map only, and the children
	 * and aggregates are left alone.
	 */
	private void setRepeatPointer(Session session, SourcePointer repeatType, int pointer, 
		boolean localOnly)
	{
		checkSource(repeatType);
		
		if(i_operatingMode != OM_CACHED && !localOnly)
		{
			m_children.get(repeatType.m_sDsnID).setRepeatPointer(session, 
				new SourcePointer(repeatType.m_stable), pointer);
		}
		if(i_operatingMode == OM_CACHING) // do caching!!!
		{
			DSTContext currentContext = getCurrentContext(session, repeatType);
			// Row IDs are collected once per context, on the first move within it.
			if(!m_rowIDsMap.containsKey(currentContext))
			{
				m_rowIDsMap.put(currentContext, getAllRowIDs(session, repeatType));
			}
		}
		if(i_operatingMode != OM_NORMAL) // in non-cached mode no need to do it
		{
			m_repeatPointerMap.put(repeatType, new Integer(pointer));
			// Moving a table resets each of its joined tables, recursively, to row 0; moving A to
			// row 2 records A=2 and every table joined below A as 0.
			Iterator<String> joinTables = getJoinedTableNames(repeatType).iterator();
			while(joinTables.hasNext())
			{
				SourcePointer jtsp = new SourcePointer(repeatType.m_sDsnID, joinTables.next());
				setRepeatPointer(session, jtsp, 0, true);
			}
			// Only the table actually moved notifies aggregates, not the cascaded joined-table
			// resets.
			if(!localOnly)
			{
				Iterator<AggregateHandler> aggregates = m_callerAggregateMap.values().iterator();
				while(aggregates.hasNext())
				{
					aggregates.next().pointerAltered();
				}
			}
		}
	}
	
	
	public LayoutRoot getRoot()
	{
		return m_root;
	}


	/**
	 * Evaluates the expression in a context bound to this source and the caller; a non-null result
	 * is fed to the handlers aggregating the caller's ID, and null comes back as "".
	 */
	public String getExprValue(Session session, LayoutPart caller, String exprStr)
	{
		
		String value = null; 
		IMExpressionEvaluator eval = new IMExpressionEvaluator();
		IMExpressionContext context = new IMExpressionContextCDS(this, caller);
		try
		{
			IMExpression expression = eval.getExpressionValue(session, exprStr, context);
			value = expression.getValue();
		}
		catch(IMException ime)
		{
			// An expression error becomes inline text in the output rather than an exception.
			return " --- (<i>"+ime+"</i>)";
		}
		catch(Throwable th)
		{
			// Any other failure is wrapped with the parent and caller IDs so the failing part can
			// be located.
			throw new RuntimeException("in " + caller.getParent().getID() + 
				"/" + caller.getID() + ": " + Helper.toString(th));
		}
		if(value != null && m_referencedAggregateMap.containsKey(caller.getID()))
		{
			Iterator<AggregateHandler> aggregates = m_referencedAggregateMap.get(caller.getID()).iterator();
			while(aggregates.hasNext())
			{
				aggregates.next().macroAccessed(value);
			}
		}
				
		return value == null ? "" : value;
	}

	public String getValue_(Session session, FieldPointer field)
	{
		checkField(field);
		if(field.m_sAggregateFunction != null)
		{
			return m_callerAggregateMap.get(new StrictFieldPointer(field)).getValue();
		}
		// A table with no rows yields null before any row ID lookup.
		if(getRepeatCount(session, field.m_source) < 1)
		{
			return null;
		}
		ValueWrapper result = null;
		FieldInstancePointer fip = null;
		if(i_operatingMode == OM_CACHED || i_operatingMode == OM_CACHING)
		{
			List<String> rowID = null; 
			if(i_operatingMode == OM_CACHED)
			{
				DSTContext currentContext = getCurrentContext(session, field.m_source); 
				if(!m_rowIDsMap.containsKey(currentContext))
				{
					throw new RuntimeException("RowID could not be determined.");
				}
				// In OM_CACHED the row ID is the recorded entry at this table's current repeat
				// pointer.
				rowID = m_rowIDsMap.get(currentContext).get(getRepeatPointer(field.m_source));
			}
			else
			{
				rowID = m_children.get(field.m_source.m_sDsnID).getIDFieldVals(
					session, field.m_source.m_stable);
			}
			if(rowID == null)
			{
				Helper.DEBUG("ContainerDataSource.", "field="+field);
				return null;
			}
			List<FieldPointer> idFields = getIDFields(field.m_source);
			// ID fields are answered from the row ID itself, at the same position as in the ID
			// field list.
			if(idFields.contains(field))
			{
				return rowID.get(idFields.indexOf(field));
			}
			
			fip = new FieldInstancePointer(field, rowID);
			if(m_valueCache.containsKey(fip))
			{
				result = m_valueCache.get(fip);
				if(result == null)
				{
					throw new RuntimeException("field="+fip);
				}
			}
			else if(i_operatingMode == OM_CACHED)
			{
				throw new RuntimeException("Field missing from cache: "+fip);
			}
		}
		// In OM_NORMAL fip stays null and the value is fetched from the child every time.
		if(result == null)
		{
			result = new ValueWrapper(m_children.get(field.m_source.m_sDsnID).
				getValue(session, field));
			if(i_operatingMode==OM_CACHING)
			{
				// fip is set here, since in OM_CACHING the branch above either returned or built
				// it.
				m_valueCache.put(fip, result);
			}
		}
		
		// In OM_CACHED the handlers are not fed here, so replaying a cached value does not add it
		// a second time.
		if(i_operatingMode==OM_CACHING && field.m_container != null 
			&& m_referencedAggregateMap.containsKey(field.m_container.getID()))
		{
			Iterator<AggregateHandler> aggregates = m_referencedAggregateMap.get(field.m_container.getID()).iterator();
			while(aggregates.hasNext())
			{
				aggregates.next().macroAccessed(result.m_sValue);
			}
		}
		return result.m_sValue;
	}
	

	public boolean isEditable(Session session, FieldPointer field)
	{
		if(i_operatingMode > OM_NORMAL)
		{
			throw new RuntimeException("Invalid call in cached mode.");
		}
		checkField(field);
		return m_children.get(field.m_source.m_sDsnID).
			isEditable(session, field);
	}
	
	public boolean isEditable(Session session, SourcePointer source)
	{
		if(i_operatingMode > OM_NORMAL)
		{
			throw new RuntimeException("Invalid call in cached mode.");
		}
		return m_children.get(source.m_sDsnID).
			isEditable(session, source);
	}

	public int getOperatingMode()
	{
		return i_operatingMode;
	}

}
