/*
 * Keeps one layout record in step with a row of a database table. It loads the row's columns by
 * ID, pulls in joined child rows by querying each right-hand table on the linking fields, and on
 * save chooses delete, insert or update from the record's deleted and new flags before saving
 * children of editable joined tables. Table and column metadata come from the table broker,
 * fetched from the connector in each method. When an ID changes, the new value is pushed to the
 * parent and children that share the ID's database column, and the container is rekeyed through
 * updateID.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.BasicDbConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.RecordPointer;
import mellevex.layout.datasource.pointer.SourcePointer;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.IMStringTokenizer;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Based on database ResultStes
 */
public class DBLDSRecord extends LDSRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Database column names of this table's ID fields, filled once in the constructor. setIDPart
	 * and createInDB index this list with the same position as m_IDfields, so the two orders must
	 * stay aligned.
	 */
	public final List<String> m_IDfieldDbName = new Vector<String>();

	public DBLDSRecord(final String table,final DBLDSEntry container){
		super(table,container);
		final TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		for(FieldPointer fieldID:container.getDataSource().getJoinDataSource(table).getIDField()){
			m_IDfieldDbName.add(tb.getDbName(fieldID.m_sfieldID));
		}
	}

	/**
	 * Sets ID part pos on this record, then copies the value to every colid in the parent's table
	 * or a child table that shares the ID's database column name. Example: ID part 0 has database
	 * name N, and colids a (this table) and b (child table T) map to N. Table T passes the check,
	 * so every child in T gets b set; this table's own entry is skipped.
	 */
	@Override
	protected void setIDPart(int pos,String idVal){
		TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		String idField=m_IDfields.get(pos).m_sfieldID;
		setValue(idField, idVal);
		for(String colid:tb.getColidsForDBName(m_IDfieldDbName.get(pos))){
			for(String table:tb.getTableNames(colid)){
				if (table.equals(m_stable))continue;
				if (m_parent!=null&&table.equals(m_parent.m_stable))
					m_parent.setValue(colid,idVal);
				final List<LDSRecord> children = getChildList(table);
				if (children!=null)
					for(int i=0; i<children.size(); i++)
						children.get(i).setValue(colid, idVal);
			}
		}
	}

	/**
	 * Loads the row, rekeying the container and collecting children, then marks the record as
	 * stored; the three-argument form leaves m_bIsNew untouched.
	 */
	public void initFromDB(final Session session,List<String> rowID)throws SQLException{
		initFromDB(session,rowID,true);
        m_bIsNew=Boolean.FALSE;
	}

	/**
	 * Replaces the content with the columns of the row matching rowID. With updateContainer false
	 * the container is not rekeyed and no children are collected, which lets updateInDB read the
	 * stored state into a detached copy.
	 */
	public void initFromDB(final Session session,List<String> rowID,boolean updateContainer)throws SQLException{
		// Clearing first means colids with no value in the result are unset rather than keeping
		// earlier values.
		m_content.clear(); //new record...
		final TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		final List<String> oldID = m_rowID;
		m_rowID=rowID;
		// Rekeys the container from the previous ID to the new one; oldID had to be captured
		// before the assignment above.
		if (updateContainer) m_container.updateID(m_stable,oldID,m_rowID);

		final List<List<String>> par=new Vector<List<String>>();
		par.add(rowID);
		// whereClauseByID takes a list of ID tuples; the one-element list restricts the select to
		// this row's ID.
		final String query="select * from " + m_stable + ((DBLayoutDataSource)m_container.getDataSource()).whereClauseByID(m_stable,par);
		Helper.DEBUG("initFromDB", "query: " + query);
		
		try(SmartPreparedStatement sps = BasicDbConnector.getNonCachedSps(query);
				ResultSet rs = sps.executeQuery()){
			// Only the first result row is read, and calculated colids are skipped. If no row
			// matches, the record is flagged deleted, so a later save takes the delete path.
			if (rs.next()){
				for(String colid:m_container.getDataSource().getColidSet(m_stable)){
					if (tb.isCalculated(colid)) continue;
					String value= IMType.getValueFromRS(rs,tb.getDbName(colid));
					setValue(colid,value);
				}
				if (updateContainer)
					collectChildrenFromDB(session);
			}
			else m_bIsDeleted=true;
		}
	}

	/**
	 * Collects the children of one table without filtering rows marked deleted.
	 */
	public void collectChildrenFromDB(final Session session,final String rightTable)throws SQLException{
		collectChildrenFromDB(session,rightTable,false);
	}

	/**
	 * Rebuilds the child list for rightTable: it finds the left fields that link to rightTable,
	 * reads their current values, selects the right table's ID columns where they match, and adds
	 * one initialised child per result row. With hideDeleted, rows whose <table>_D column equals
	 * yes are filtered out.
	 */
	private void collectChildrenFromDB(final Session session,final String rightTable,boolean hideDeleted)throws SQLException{
		final TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		// rightTable must already have a list in m_children. Clearing first means an early return
		// below leaves the list empty.
		m_children.get(rightTable).clear();
		List<String> rightIDFieldDBs = new Vector<String>();
		for(FieldPointer fp : m_container.getDataSource().getIDField(rightTable))
			rightIDFieldDBs.add(tb.getDbName(fp.m_sfieldID));

		// check for non-connected tables
		final Set<String> joinFields=tb.getJoinFields(m_stable,rightTable);
		if (joinFields.size()==0) throw new RuntimeException("non-connected tables: "+m_stable+", "+rightTable);
		List<FieldPointer> leftColids=new Vector<FieldPointer>();
		List<String> leftIDs=(List<String>)tb.getIDFields().get(m_stable);
		List<String> rightIDs=(List<String>)tb.getIDFields().get(rightTable);
		// Linking columns are chosen in order: all left ID fields if the join covers them;
		// otherwise each right ID field mapped by database name to a left colid; otherwise the
		// single join field. Any other shape throws.
		if (joinFields.containsAll(leftIDs))
			for (String lid : leftIDs)
				leftColids.add(new FieldPointer(m_stable,lid));
		else if (joinFields.containsAll(rightIDs))
			for(String rightID: rightIDs){
				// Example: right ID r has database name N. The colids sharing N are intersected
				// with this table's colids, and one of them is taken. An empty intersection makes
				// next() throw NoSuchElementException.
				Set<String> tmp=new HashSet<String>(tb.getColidsForDBName(tb.getDbName(rightID)));
				tmp.retainAll(tb.getColidSet(m_stable));
				leftColids.add(new FieldPointer(m_stable,tmp.iterator().next()));
			}
		else if(joinFields.size() == 1){
            leftColids.add(new FieldPointer(m_stable, joinFields.iterator().next()));
        } else throw new RuntimeException("could not identify connecting fields between "+m_stable+" and "+rightTable+" joinFileds="+Helper.toString(joinFields));

		// Expects at least one right ID column; the rest are appended comma-separated.
		StringBuffer query = new StringBuffer("select "+rightIDFieldDBs.get(0));
		for(int i=1; i<rightIDFieldDBs.size(); i++)query.append(","+rightIDFieldDBs.get(i));
		query.append(" from " + rightTable);
		List<String> values = new Vector<String>();
		for(FieldPointer leftColid : leftColids){
			String val = getCurrentValue(leftColid.m_sfieldID, null);
			// A null link value, or an empty one on an unquoted column, leaves nothing to join on.
			// No query runs, and the child list stays empty.
			if(val == null || (val.length()==0 && !tb.isDbQuoted(leftColid.m_sfieldID))) return;
			values.add(val);
		}

		final List<List<String>> par = new Vector<List<String>>();
		par.add(values);
		final String whereClause=DBLayoutDataSource.whereClause(leftColids, par);
		query.append(whereClause);
		if (hideDeleted){
			// The filter joins with AND or starts a new where, depending on whether whereClause
			// produced any text.
			if (whereClause.length()>0) query.append(" AND "+rightTable+"_D != 'yes'");
			else query.append(" where "+rightTable+"_D != 'yes'");
		}
		try(SmartPreparedStatement sps = BasicDbConnector.getNonCachedSps(query.toString())){
			Helper.DEBUG("ProcedureChanged", "query: " + query);
			try(ResultSet rs=sps.executeQuery()){
				while (rs.next()){
					List<String> childRowIDs=new Vector<String>();
					for(String rightIDDB:rightIDFieldDBs){
						childRowIDs.add(rs.getString(rightIDDB));
					}
					// Each child is created by the container under this record and then loads its
					// own row.
					m_container.addRecord(rightTable,this).initFromExisting(session,childRowIDs);
				}
			}
		}catch(Exception e){
			Helper.DEBUG("DBLDSRecord.collectChildrenFromDB", "The query caused an error: " + query);
			Helper.DEBUG("DBLDSRecord.collectChildrenFromDB", Helper.toString(e));
		}
	}

	/**
	 * Collects children for every table joined to this one. For tables in the broker's deletable
	 * list, deleted rows are hidden only when the broker reports a forking connection between the
	 * two tables.
	 */
	private void collectChildrenFromDB(final Session session)throws SQLException{
		final TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		Iterator<String> joinedTables=m_container.getDataSource().getJoinTablesFor(m_stable).iterator();
		while (joinedTables.hasNext()){
			final String rightTable=joinedTables.next();
			boolean skipDeleted=false;
			if (tb.getDeletableTables().contains(rightTable))
				skipDeleted=tb.isForkingConnection(m_stable,rightTable);
			collectChildrenFromDB(session,rightTable,skipDeleted);
		}
	}

	/**
	 * After the base class reads the request, any ID field whose content array holds a second
	 * element takes that element as the new ID part. Editable joined tables pass the request on to
	 * their children, while non-editable ones are reloaded from the database.
	 */
	@Override
	public void initFromRequest(final Session session,Map<String,String[]> params){
		super.initFromRequest(session,params);
		final List<String> newID = new Vector<String>();
		for(FieldPointer field : m_IDfields){
			String[] actIDs = m_content.get(field.m_sfieldID);
			if(actIDs != null && actIDs.length>=2) newID.add(actIDs[1]);
		}
		// setID runs only when at least one ID part was found.
		if(newID.size()>0) setID(newID, Boolean.TRUE);
		Iterator<String> tables=m_container.getDataSource().getJoinTablesFor(m_stable).iterator();
		while (tables.hasNext()){
			final String table=tables.next();
			if(m_container.getDataSource().isEditable(session,new SourcePointer(table))){
				final List<LDSRecord> children = m_children.get(table);
				for(int i=0; i<children.size(); i++) children.get(i).initFromRequest(session,params);
			} else {
				try{collectChildrenFromDB(session,table);} catch(SQLException e){Helper.ERRORLOG("DBLDSRecord.initFromRequest", Helper.toString(e));}
			}
		}
	}

	/**
	 * Builds an UPDATE with only the non-ID columns whose new value, index 1 of the content array,
	 * differs from the stored value read into a detached record. It returns those colids, and if
	 * none differ no statement runs.
	 */
	private Set<String> updateInDB(final Session session)throws SQLException{
        Helper.DEBUG("Content: " + Helper.toString(m_content));
		final TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		final Set<String> alteredColids=new HashSet<String>();
		final StringBuffer sqlUpd=new StringBuffer();
		Iterator<String> colids=getColidSet().iterator();
		final DBLDSRecord currentState = new DBLDSRecord(m_stable, (DBLDSEntry)m_container);
		currentState.initFromDB(session, m_rowID, Boolean.FALSE);
		while (colids.hasNext()){
			final String field=colids.next();
			if (m_IDfields.contains(new FieldPointer(m_stable,field)))continue;
			final String dbName=tb.getDbName(field);
			String value=m_content.get(field)[1];
			String oldVal = currentState.getCurrentValue(field, null);
			final boolean isChar=tb.isDbQuoted(field);
			// An empty string on an unquoted column becomes NULL only when the stored value is
			// non-empty; otherwise the column is left out. Example: stored 5 and new '' give
			// col=NULL, while stored null and new '' are skipped.
			if (!isChar&&value!=null&&value.length()==0){ //NULL value cannot be written to NUMERIC field (like a field that is numeric in forms and null in target DB).
				if (oldVal!=null&&oldVal.length()>0) value=null;
				else continue; //null value not changed from n/a or null.
			}
			if (Helper.equals(value,oldVal))continue;
			alteredColids.add(field);
			// Quotes only quoted columns with a non-null value, so sqlEncode's NULL is written
			// bare.
			final String sep=isChar&&value!=null?"'":"";
			// A database name containing commas maps one colid to several columns, and the value
			// is split on underscores in step. Example: names a,b and value 3_7 give a=3, b=7.
			// Missing parts become empty strings, and a null value sets each column to NULL.
			if (dbName.indexOf(",")<0)
				sqlUpd.append(", "+tb.getDbName(field)+"="+sep+sqlEncode(value)+sep);
			else {
				IMStringTokenizer dbNames=new IMStringTokenizer(dbName,',');
				IMStringTokenizer valParts=(value==null?null:new IMStringTokenizer(value,'_'));
				while (dbNames.hasMoreTokens()){
					String valPart=(value==null?null:valParts.hasMoreTokens()?valParts.nextToken():"");
					sqlUpd.append(", "+dbNames.nextToken()+"="+sep+sqlEncode(valPart)+sep);
				}
			}
		}
		if (sqlUpd.length()==0)return alteredColids;
		// substring(1) drops the leading comma of the first ", col=val" pair.
		final String sqlUpdate="update "+m_stable+" set"+sqlUpd.substring(1) +
					DBLayoutDataSource.whereClauseSingle(m_IDfields,m_rowID);
		Helper.DEBUG(getRecPointer()+"->"+sqlUpdate);
		try (SmartPreparedStatement sps= BasicDbConnector.getNonCachedSps(sqlUpdate)){
			sps.executeUpdate();
		}catch(Throwable th){
			// Any failure is rethrown unchecked with the SQL text appended.
			throw new RuntimeException(th.getMessage()+"   "+sqlUpdate);
		}
		return alteredColids;
	}

	private Set<String> createInDB(Session sess)throws SQLException{
		final TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		final Set<String> filledColids=new HashSet<String>();
		final StringBuffer cols=new StringBuffer(m_content.size()*10);
		final StringBuffer vals=new StringBuffer(m_content.size()*15);
		Iterator<String> colids=((DBLayoutDataSource)m_container.getDataSource()).getColidSet(m_stable).iterator();
		final String autoIncField = IMBaseFieldManagerImpl.AUTOINCFIELDSBYTABLE.getProperty(m_stable);
		while (colids.hasNext()){
			final String field=colids.next();
			if (tb.isCalculated(field))continue;
			final boolean isAutoGen = tb.getAutoGenFields().contains(new FieldPointer(m_stable, field));
			if (!isAutoGen && !m_content.keySet().contains(field))	continue;

			final String dbName=tb.getDbName(field);
			String value=isAutoGen?null : m_content.get(field)[1];
			if (isAutoGen){
				if (m_content.get(field) != null && m_content.get(field)[1] != null
						&& !m_content.get(field)[1].startsWith("newRecId")) {
					value = m_content.get(field)[1];
				} else {
					if (dbName.indexOf(",")>-1)
						throw new RuntimeException("Compound autogen fields (" +field+ ") are not supported right now.");
					try{
						value = Helper.generateUniqueIdOnTop(sess, field).toString();
					}catch(Throwable th){
						Helper.ERRORLOG("Generating ID for new record failed: " + Helper.toString(th));
						throw new RuntimeException("Generating ID for new record failed: " + Helper.toString(th));
					}
					m_content.put(field, new String[]{null, value});
					final int p = m_IDfields.indexOf(new FieldPointer(m_stable,field));
					if(p > -1){
						final List<String> newID = new Vector<String>(m_rowID);
						newID.set(p, value);
						setID(newID, Boolean.TRUE);
					}
				}
			}
			// Null values are omitted from the insert.
			if (value==null)continue;
			final String sep = tb.isDbQuoted(field) ? "'" : "";

			filledColids.add(field);
			if (dbName.indexOf(",")<0){
				cols.append(","+dbName);
				vals.append(","+sep+Helper.sqlEncode(value)+sep);
			}
			else {
				IMStringTokenizer dbNames=new IMStringTokenizer(dbName,',');
				IMStringTokenizer valParts=new IMStringTokenizer(value,'_');
				// Unlike updateInDB, the loop stops when either tokenizer runs out, so a value
				// with fewer underscore parts fills fewer columns.
				while (dbNames.hasMoreTokens()&&valParts.hasMoreTokens()){
					cols.append(","+dbNames.nextToken());
					vals.append(","+sep+Helper.sqlEncode(valParts.nextToken())+sep);
				}
			}
		}
		String strCols =
		cols.toString();
		// Strips the leading comma from each list.
		if(cols.length()>0) strCols = cols.substring(1);
		String strVals = vals.toString();
		if(vals.length()>0) strVals = vals.substring(1);
		final String sqlUpdate="insert into "+m_stable+" ("+strCols+") values ("+strVals+")";
		Helper.DEBUG(getRecPointer()+"->"+sqlUpdate);
		String autoIncVal = null;
		String autoIncDBName = null;
		final List<String> oldID = new Vector<String>();
		try(SmartPreparedStatement sps= BasicDbConnector.getNonCachedSps(sqlUpdate, PreparedStatement.RETURN_GENERATED_KEYS);
				ResultSet rs=sps.executeUpdateAndReturnGeneratedKeys()){
			// Positions on the first generated-key row, whose column 1 is read as an int below.
			rs.next();
			oldID.addAll(m_rowID); // Saving old id before potentially replacing it by the generated key from DB

			if(autoIncField != null){
				final int p = m_IDfields.indexOf(new FieldPointer(m_stable, autoIncField));
				if(p > -1){
					autoIncDBName = m_IDfieldDbName.get(p);
					autoIncVal = ""+rs.getInt(1);
					// m_rowID is changed in place, and the matching database name is kept so the
					// parent can receive the value.
					m_rowID.set(p, autoIncVal);
				}
			}
			rs.close();
		}
		m_bIsNew=Boolean.FALSE;
		// The parent gets the new auto-increment value in any column sharing that database name.
		// This row gets the parent's ID values on columns sharing the parent's ID names.
		// tryUpdatingIDs skips any target still marked new.
		if(m_parent != null){
			final DBLDSRecord parent = (DBLDSRecord)m_parent;
			// try update parent IDs too
			if (autoIncVal!=null)
				parent.tryUpdatingIDs(autoIncDBName, autoIncVal);
			tryUpdatingIDs(parent.m_IDfieldDbName,parent.m_rowID);
		}
		m_container.updateID(m_stable,oldID,m_rowID);
		setID(m_rowID);
		return filledColids;
	}

	/**
	 * Returns at once if any ID part starts with newRecId. Otherwise deletable tables are marked
	 * by setting <table>_D to yes, and other tables get a DELETE. Returns the colids whose old
	 * value, index 0 of the content array, was non-empty.
	 */
	private Set<String> removeFromDB()throws SQLException{
		final Set<String> filledColids=new HashSet<String>();

		//		 If this is a new record do NOT write it into the database
		for(String rowID : m_rowID){
			if(rowID.startsWith("newRecId")) return filledColids;
		}

		TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		final boolean deletableTable=tb.getDeletableTables().contains(m_stable);
		String deleteSql=deletableTable?
						"update "+m_stable+" set "+m_stable+"_D='yes'"	:
						"delete from "+m_stable ;
		deleteSql+=DBLayoutDataSource.whereClauseSingle(m_IDfields,m_rowID);
		Helper.DEBUG(getRecPointer()+"->"+deleteSql);
		try (SmartPreparedStatement sps= BasicDbConnector.getNonCachedSps(deleteSql)){
			sps.executeUpdate();
		}

	    Iterator<String> colids=m_content.keySet().iterator();
	    String oldValue;
	    while (colids.hasNext()){
	    	final String colid=colids.next();
	    	oldValue=m_content.get(colid)[0];
	    	if (oldValue!=null&&oldValue.length()>0)
	    		filledColids.add(colid);
	    }
	    return filledColids;
	}

	@Override
	public Set<FieldInstancePointer> commit(Session session, EntryLayoutDataSource dblds) throws Exception{
		return saveToDB(session, dblds);
	}

	/**
	 * Saves only if this table is editable: deletes, inserts or updates according to the flags and
	 * turns each affected colid into a field instance keyed by the current row ID. It then saves
	 * the current and deleted children of every editable joined table.
	 */
	public Set<FieldInstancePointer> saveToDB(final Session session,final EntryLayoutDataSource dblds)throws SQLException{
		final Set<FieldInstancePointer> alteredFields=new HashSet<FieldInstancePointer>();
		if (!(dblds.isEditable(session,new SourcePointer(m_stable)))) return alteredFields;

		Set<String> alteredColids=null;
		if (m_bIsDeleted) alteredColids=removeFromDB();
		else if (m_bIsNew) alteredColids=createInDB(session);
		else alteredColids=updateInDB(session);
		if (alteredColids!=null)
			for(String colid : alteredColids) alteredFields.add(new FieldInstancePointer(m_stable,m_rowID,colid));

			// Children are saved after this record, so inserted children read the parent's final
			// ID in tryUpdatingIDs.
			Iterator<String> tables=((DBLayoutDataSource)m_container.getDataSource()).getJoinDataSource(m_stable).getJoinedTableNames().iterator();
			while (tables.hasNext()){
				final String table=tables.next();
				if (!(dblds.isEditable(session,new SourcePointer(table))) )continue;
	
				List<LDSRecord> children=m_children.get(table);
				for (int i=0; i<children.size(); i++)
					alteredFields.addAll(((DBLDSRecord)children.get(i)).saveToDB(session, dblds));
				children=m_deletedChildren.get(table);
				for (int i=0; i<children.size(); i++)
					alteredFields.addAll(((DBLDSRecord)children.get(i)).saveToDB(session, dblds));
			}
		// A deleted record leaves the container map only when its parent is absent or not deleted.
		if (m_bIsDeleted&&(m_parent==null||!m_parent.m_bIsDeleted)&&
				m_container.m_recordMap.containsKey(new RecordPointer(m_stable,m_rowID)))
			m_container.removeRecord(m_stable,m_rowID);

		return alteredFields;
	}

	protected void tryUpdatingIDs(List<String> dbnames,List<String> values){
		for (int i=0;i<dbnames.size();i++)
			tryUpdatingIDs(dbnames.get(i),values.get(i));
	}

	/**
	 * Writes value to column dbname of this row only if the record is stored and its table has a
	 * colid with that database name. SQL failures are logged, not thrown.
	 */
	protected void tryUpdatingIDs(String dbname,String value){
		if (m_bIsNew) return;
		final Set<String> colidSet=new HashSet<String>(IMBaseFieldManagerImpl.getColidSet(m_stable));
		colidSet.retainAll(IMBaseFieldManagerImpl.getColidsForDBName(dbname));
		if (colidSet.isEmpty())return;
		final String update="update "+m_stable+" set "+dbname+"='"+(value==null?null:Helper.sqlEncode(value))+"'"+
							DBLayoutDataSource.whereClauseSingle(m_IDfields,m_rowID);
		try (SmartPreparedStatement sps= BasicDbConnector.getNonCachedSps(update)){
			sps.executeUpdate();
			Helper.DEBUG("DBLDSRecord.tryUpdatingIDs","successful update="+update);
		} catch (SQLException se) {
			Helper.ERRORLOG("DBLDSRecord.tryUpdatingIDs","failed update="+update+" ERROR:"+Helper.throwable2String(se));
		}
	}

	/**
	 * Stored records load through initFromDB, which also collects children and clears the new
	 * flag.
	 */
	@Override
	public void initFromExisting(Session session, List<String> rowID) throws Exception{
		initFromDB(session, rowID);	
	}

	/**
	 * Maps null to the bare keyword NULL; otherwise Helper.sqlEncode does the encoding.
	 */
	protected static String sqlEncode(String value){
		return value == null ? "NULL" : Helper.sqlEncode(value);
	}
}
