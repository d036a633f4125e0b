/*
 * Renders a form field that holds a reference ID as a drop-down of rows from other tables while
 * editing, or as their display text otherwise. checkProperties parses the display, content, query,
 * adjust, refresh, displayall and addnew properties into the instance fields and validates them
 * against the table broker, so it must run before getHtml, which reads those fields. Options come
 * from a table-broker result when the first display table has a known list type, and otherwise
 * from plain SQL assembled by the select, from, where and order helpers. When adjust fields are
 * set, the generated script passes a query string from getqueryURL to updateOtherFields, and
 * addnew can add a create-new button beside the list.
 */
package mellevex.layout.macro.input;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.DBLDSWrapperSqlResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.result.DBLDSWrapperNatSqlResult;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableProperties;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.common.types.QueryPart;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.LayoutDescriptor;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

public class ForeignIDInputMacro extends InputMacro {

  /**
   * Names of the layout properties read in checkProperties.
   */
  protected static final String DISPLAY = "display";
  protected static final String ADJUST = "adjust";
  protected static final String QUERY = "query";
  protected static final String ADDNEW = "addnew";
  protected static final String DISPLAYALL ="displayall";

  /**
   * Table, colid and database column name of the field this macro edits, taken from the "content"
   * property. The table name is resolved in checkProperties, so it is not null once
   * checkProperties has completed.
   */
  protected String m_sIDTableName;
  protected String m_sIDColid;
  protected String m_sIDDbName;

  /**
   * Tables the display values come from. The first entry has extra roles: it decides the list
   * type, the hide-deleted clause, the inner or left joins and the kind of create-new button.
   */
  protected List<String> m_lDispTableNames;
  protected String m_sDispIDColid;
  protected String m_sDispIDDbName;
  /**
   * Display colids, their database names and their types are parallel lists of equal length,
   * filled in checkProperties.
   */
  protected List<String> m_lDispColids;
  protected List<String> m_lDispDbNames;
  protected List<IMType> m_lDispColTypes;

  /**
   * Query settings are null unless the "query" property is set and non-empty.
   */
  protected String m_sQueryTableName;
  protected String m_sQueryIDColid;
  protected String m_sQueryIDDbName;
  protected List<String> m_lQueryColids;
  protected List<String> m_lQueryDbNames;
  /**
   * Adjust colids are paired by index with the query colids. After checkProperties both lists have
   * the same length, because missing adjust entries are filled with ID-table colids.
   */
  protected List<String> m_lAdjustColids;
  protected boolean m_bshouldRefresh= false;
  protected boolean m_bdisplayAll= false;
  /**
   * Holds the raw "addnew" value: null when the property is absent. Otherwise checkProperties only
   * accepts "" or "true".
   */
  protected String m_addNew="";
  /**
   * Operation name submitted with the form when refresh is on.
   */
  protected String m_sRefreshOperation= "Refresh";
  
  
  public ForeignIDInputMacro(LayoutPart parent) {
    super(parent);
  }

  /**
   * Recursive method, which copies the section of the source dbs,
   * which starts from the given table, to the target dbs which will
   * be modified.
   */
  public static void mergeDataSource(Session session,
                                     DBLayoutDataSource target,
                                     DBLayoutDataSource source,
                                     String table) {
    // A null table starts the walk at the source's main table, so callers can pass null for the
    // whole tree.
    if (table==null) table= source.getMainTable();
    // The layout type is copied only once, on the step that handles the main table.
    if (   table == source.getMainTable()
        && source.getLayoutType() != null ) {
      target.setLayoutType(source.getLayoutType());
    }
    // The source's own table is the anchor of the walk and must already exist in the target, or
    // the copied joins would have nothing to attach to.
    if (   table.equals(source.getTable())
        && !target.getAllTables().contains(table)) {
      throw new RuntimeException("Error merging datasources, table "+table+" is not common.");
    }
    // A missing table is joined under the same parent it has in the source. The walk is
    // depth-first and parent-first, so the parent has already been handled by the time a child is
    // reached. Editability for the whole table is copied using a field pointer with an empty
    // colid.
    if (!target.getAllTables().contains(table)) {
      String parentTable= source.getParentOf(table);
      target.addJoinTable(parentTable, table, (String)null);
      target.setEditable(table, 
                         source.isEditable(session,
                                           new FieldPointer(table, "")));

    }
    // Recurses into every table the source joins below this one, which copies the whole subtree.
    Iterator<String> children= source.getJoinedTableNames(table).iterator();
    while (children.hasNext()) {
      mergeDataSource(session, target, source, (String)children.next());
    }
  }

  /**
   * Builds the data source from the display tables only; subclasses can override this to change
   * the starting joins.
   */
  protected DBLayoutDataSource createBaseDataSource(Session is) {
    return new DBLayoutDataSource(is, null, m_lDispTableNames, null, null);
  }

  /**
   * Starts from the base data source and, for a list type LayoutDescriptor knows, merges in that
   * layout type's default data source. The result then also carries the default joins and layout
   * type. Unknown list types return the base data source unchanged.
   */
  protected final DBLayoutDataSource createDataSource(Session session,
                                                      int listType) {
    DBLayoutDataSource dblds= createBaseDataSource(session);
    if (LayoutDescriptor.getKnownListTypes().contains(listType)) {
      // if we have a known list type, we want to have a valid layout
      // type for the lds as well, as a default.
      String layoutType= LayoutDescriptor.getLD4ListType(listType).m_slayoutType;
      DBLayoutDataSource defaultDblds= EntryLayoutFactory.getDefaultDBLDS(layoutType, session);
      mergeDataSource(session, dblds, defaultDblds, null);
    }
    return dblds;
  }


  /**
   * Extracts a colid for a given DBName and table.
   *
   * @param dbName a valid db name for a db field.
   * @param table a valid table name.
   * @return a colid with db name 'dbName' from the given table, or null
   *         if there is none.
   */
  public static String getColidForDBNameAndTable(String dbName,
                                                 String table) {
    // Returns the first colid, in the order the field manager yields them, whose tables include
    // the given table. When several colids qualify, the choice depends on that order.
    Iterator<String> validColids= IMBaseFieldManagerImpl.getColidsForDBName(dbName).iterator();
    String colid;
    while (validColids.hasNext()) {
      colid= (String)validColids.next();
      if (IMBaseFieldManagerImpl.staticGetTableNames(colid).contains(table))
        return colid;
    }
    return null;
  }

  @Override
  public void checkProperties(JspSession js)
      throws IMException {
    // Parses and validates all properties, failing early with IMException on any error so that
    // rendering can rely on the fields. The order matters: display values come first, then content
    // (its db name is needed for the query ID), then query, and adjust last because it needs the
    // query.
    TableBrokerFacade tb= (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    // The ID, with a leading space, is only used to make the error messages more specific.
    String id= getID();
    if (id==null)
      id= "";
    else
      id= " "+id;

    m_bshouldRefresh= "true".equals(getProperty("refresh"));
    m_bdisplayAll= "true".equals(getProperty(DISPLAYALL));
    
    // check for new entries button for building a new patient, location or practice
    m_addNew= getProperty(ADDNEW);
    // A missing addnew property is allowed; if present it must be empty or exactly "true".
    if (m_addNew!=null){
    	if (!"".equals(m_addNew)&& !"true".equals(m_addNew))
    		throw new IMException("The property "+ADDNEW+" can be 'true' only!");
    }
    
    
    // display: [<DispTable>_]<DispIDColid>_<DispColid0[;DispColid1[...]]>
    String display= getProperty(DISPLAY);
    int p;
    if (display==null)
      throw new IMException("Required property \""+DISPLAY+"\" missing in "+getClass().getName()+" "+id+"!");
    // The colid list is split off at the last underscore, so display colids cannot contain "_".
    // Example: "T1;T2_ID_C1;C2" gives colids C1 and C2 and leaves "T1;T2_ID".
    p= display.lastIndexOf("_");
    if (p<0)
      throw new IMException("The property "+DISPLAY+" should look like [<DispTable>_]<DispIDcolid>_<DispColid0[;DispColid1[...]]> ("+display+")");
    String dispColid= display.substring(p+1);
    m_lDispColids= new ArrayList<String>();
    StringTokenizer st= new StringTokenizer(dispColid, ";");
    while (st.hasMoreTokens()) m_lDispColids.add(st.nextToken());
    if (m_lDispColids.size()==0)
      throw new IMException("The list of dispcolids should not be empty in "+getClass().getName()+" "+id+"!");

    m_lDispTableNames= new ArrayList<String>();
    display= display.substring(0, p);
    // The rest is split at the first underscore, so table names cannot contain "_" but the ID
    // colid can. "T1;T2_ID" gives tables T1 and T2 and ID colid "ID". With no underscore, the
    // whole rest is the ID colid and the table list stays empty.
    p= display.indexOf("_");
    if (p<0) {
      m_sDispIDColid= display;
    } else {
      m_sDispIDColid= display.substring(p+1);
      String dtn= display.substring(0, p);
      st= new StringTokenizer(dtn, ";");
      while (st.hasMoreTokens()) m_lDispTableNames.add(st.nextToken());
    }
    // Each display colid must belong to at least one table known to the broker.
    for (int i=0; i<m_lDispColids.size(); i++) {
      Set<String> validTableSet= tb.getTableNames((String)m_lDispColids.get(i));
      if (validTableSet==null || validTableSet.size()<1) {
        throw new IMException("Unknown colid \""+(String)m_lDispColids.get(i)+"\" in "+getClass().getName()+" "+id+"!");
      }
    }
    // Without explicit tables, the search starts from the single table holding the ID colid. It
    // then adds, one table at a time, a table that makes an unresolved display colid reachable.
    if (m_lDispTableNames.size()==0) {
      // no tables given, so we figure out a proper table with a greedy
      // strategy.
      Set<String> validTableSet= tb.getTableNames(m_sDispIDColid);
      if (validTableSet.size()!=1)
        throw new IMException("The DispIDColid \""+m_sDispIDColid+"\" should define a table in "+getClass().getName()+" "+id+"!");
      m_lDispTableNames.add((String)validTableSet.iterator().next());
      int listType= tb.getListType4Table((String)m_lDispTableNames.get(0));
      // The data source built here is used only for the table search.
      DBLayoutDataSource dblds= createDataSource(null, listType);
      boolean changed= true;
      Iterator<String> colidIter, tables;
      Set<String> colids= new HashSet<String>(), setTmp= new HashSet<String>();
      String colid, table, candidate;
      colids.addAll(m_lDispColids);
      // Repeats full passes while a pass resolved anything. One added table can make further
      // colids reachable on the next pass, for example through a newly joined parent.
      while (changed && colids.size()>0) {
    	  changed= false;
    	  setTmp.clear();
    	  // Iterates over a copy because colids is modified inside the loop, and removing from the
    	  // HashSet being iterated would break its iterator.
    	  setTmp.addAll(colids);
    	  colidIter= setTmp.iterator();
    	  while (colidIter.hasNext()) {
    		  colid= (String)colidIter.next();
    		  // Colids already reachable through tables already in the data source need no new
    		  // table.
    		  if (dblds.getTableFor(colid)!=null) {
    			  colids.remove(colid);
    		  } else {
    			  table= null;
    			  tables= tb.getTableNames(colid).iterator();
    			  while (tables.hasNext()) {
    				  candidate= (String)tables.next();
    				  // Each candidate table is tried with false. If more than one candidate
    				  // returns true the colid is ambiguous and the macro is rejected, so the
    				  // choice never depends on set order.
    				  if (dblds.tryToAdd(candidate, false)) {
    					  if (table==null) {
    						  table= candidate;
    					  } else {
    						  throw new IMException("The colid \""+colid+"\" could be accessed from multiple tables in "+getClass().getName()+" "+id+"!");
    					  }
    				  }
    			  }
    			  if (table!=null) {
    				  // Only the single candidate is added for real (called with true) and
    				  // recorded as a display table.
    				  dblds.tryToAdd(table, true);
    				  m_lDispTableNames.add(table);
    				  colids.remove(colid);
    				  changed= true;
    			  }
    		  }
    	  }
      }
      // Colids still unresolved after a pass with no change cannot be reached from the ID table.
      if (colids.size()>0) {
        throw new IMException("Could not find suitable table for colid(s) "+Helper.toString(colids)+" in "+getClass().getName()+" "+id+"!");
      }
    } else {
      // With explicit tables, the display colids checked in the loop below must resolve within
      // those tables.
      DBLayoutDataSource dblds= new DBLayoutDataSource(js.m_session, 
                                                       null, 
                                                       m_lDispTableNames, 
                                                       null,
                                                       null);
      for (int i=1; i<m_lDispColids.size(); i++) {
        if (dblds.getTableFor((String)m_lDispColids.get(i))==null) {
          throw new IMException("Colid \""+(String)m_lDispColids.get(i)+"\" does not fit in any of the Display tables in "+getClass().getName()+" "+id+"!");
        }
      }
    }

    // Each display colid must have a database column name, since the SQL select, order and result
    // reading use these names.
    m_lDispDbNames= new ArrayList<String>();
    m_lDispColTypes= new ArrayList<IMType>();
    for (int i=0; i<m_lDispColids.size(); i++) {
      String colid= (String)m_lDispColids.get(i);
      String dispDbName= tb.getDbName(colid);
      if (dispDbName==null || dispDbName.length()==0)
        throw new IMException("DBNAME for colid \""+colid+"\" could not be found in "+getClass().getName()+" "+id+"!");
      m_lDispDbNames.add(dispDbName);
      m_lDispColTypes.add(IMType.getTypeForColid(colid));
    }
    m_sDispIDDbName= tb.getDbName(m_sDispIDColid);
    if (m_sDispIDDbName==null || m_sDispIDDbName.length()==0)
      throw new IMException("DBNAME for colid \""+m_sDispIDColid+"\" could not be found in "+getClass().getName()+" "+id+"!");

    // content: [<Table>_]<Colid>
    String datalink= getProperty("content");
    if (datalink==null)
      throw new IMException("Required property \"content\" missing in "+getClass().getName()+" "+id+"!");
    // The content property is split at the first underscore: "T_C" gives table T and colid C,
    // while a plain "C" leaves the table to be inferred.
    p= datalink.indexOf("_");
    if (p<0) {
      m_sIDColid= datalink;
      m_sIDTableName= null;
    } else {
      m_sIDTableName= datalink.substring(0, p);
      m_sIDColid= datalink.substring(p+1);
    }
    Set<String> validTableSet= getRoot().getFieldManager().getTableNames(m_sIDColid);
    if (validTableSet==null || validTableSet.size()<1) {
      throw new IMException("Unknown colid \""+m_sIDColid+"\" in "+getClass().getName()+" "+id+"!");
    }
    // Without a table, the colid must live in exactly one table; with a table, that table must be
    // one of the colid's tables.
    if (m_sIDTableName==null) {
      if (validTableSet.size()>1) {
        throw new IMException(
            "The field with colid \""
                + m_sIDColid
                + "\" is present in multiple tables("
                + Helper.array2String(validTableSet.toArray())
                + ") in "+getClass().getName()+" "+id+"!");
      }
      m_sIDTableName= (String)validTableSet.iterator().next();
    } else {
      if (!validTableSet.contains(m_sIDTableName)) {
        throw new IMException(
            "Invalid tablename \""
                + m_sIDTableName
                + "\" for colid \""
                + m_sIDColid
                + "\" (valid ones are "
                + Helper.array2String(validTableSet.toArray())
                + ") in "+getClass().getName()+" "+id+"!");
      }
    }
    m_sIDDbName= tb.getDbName(m_sIDColid);
    if (m_sIDDbName==null || m_sIDDbName.length()==0)
      throw new IMException("DBNAME for colid \""+m_sIDColid+"\" could not be found in "+getClass().getName()+" "+id+"!");

    // query: [<Table>_[<IDColid>_]]<QueryColid0[;QueryColid1[...]]>
    String query= getProperty(QUERY);
    if (query!=null && query.length()>0) {
      // Query parsing works from the right. Example: "T_ID_Q1;Q2" gives colids Q1 and Q2, ID colid
      // "ID" and table "T". With a single underscore, as in "ID_Q1", the prefix becomes the query
      // ID colid and the table stays null.
      p= query.lastIndexOf("_");
      m_lQueryColids= new ArrayList<String>();
      // The adjust list is created only here. The adjust branch below throws first when no query
      // colids exist, so it never adds to a null list.
      m_lAdjustColids= new ArrayList<String>();
      m_lQueryDbNames= new ArrayList<String>();
      // With no underscore, p is -1 and substring(0) tokenizes the whole value.
      st= new StringTokenizer(query.substring(p+1), ";");
      while (st.hasMoreTokens()) m_lQueryColids.add(st.nextToken());
      if (m_lQueryColids.size()==0)
        throw new IMException("The list of querycolids should not be empty in "+getClass().getName()+" "+id+".");
      if (p>-1) {
        query= query.substring(0, p);
        p= query.lastIndexOf("_");
        if (p>-1) {
          m_sQueryIDColid= query.substring(p+1);
          m_sQueryTableName= query.substring(0, p);
        } else {
          m_sQueryIDColid= query;
          m_sQueryTableName= null;
        }
      } else {
        m_sQueryIDColid= null;
        m_sQueryTableName= null;
      }
    }

    // adjust: <AdjustColid0[;AdjustColid1[...]]>
    String adjust= getProperty(ADJUST);
    if (adjust!=null && adjust.length()>0) {
      if (m_lQueryColids==null || m_lQueryColids.size()==0)
        throw new IMException(
            "The \""
                + ADJUST
                + "\" parameter requires a valid \""
                + QUERY
                + "\" parameter defined in "+getClass().getName()+" "+id+".");
      st= new StringTokenizer(adjust, ";");
      while (st.hasMoreTokens()) m_lAdjustColids.add(st.nextToken());
    }

    if (m_lQueryColids!=null && m_lQueryColids.size()>0) {
      // performing some checks if everything is in order
      // (no custom colids) and get the DBNames.
      Set<String> colids= new HashSet<String>();
      // The set holds the query ID colid (if given) and all query colids. The broker returns the
      // candidate query tables for it.
      if (m_sQueryIDColid!=null) colids.add(m_sQueryIDColid);
      colids.addAll(m_lQueryColids);
      validTableSet= tb.getTableNames(colids);
      // A given query table must be in the candidate set; otherwise the candidates must narrow to
      // exactly one table.
      if (m_sQueryTableName!=null) {
        if (!validTableSet.contains(m_sQueryTableName)) {
          throw new IMException(
              "The given query table does not contain the query id field or one of the query fields in "+getClass().getName()+" "+id+".");
        }
      } else {
        if (validTableSet.size()!=1) {
          if (validTableSet.size()==0) {
            throw new IMException(
                "No table contains "
                    + ((m_sQueryIDColid!=null)?"the query id field and ":"")
                    + "all of the query fields ("
                    + Helper.toString(m_lQueryColids)
                    + ") in "+getClass().getName()+" "+id+".");
          }
          throw new IMException(
              "More than one table contains the query id field and all of the query fields in "+getClass().getName()+" "+id+".");
        }
        m_sQueryTableName= (String)validTableSet.iterator().next();
      }
      if (m_sQueryIDColid!=null) {
        if (!tb.getTableNames(m_sQueryIDColid).contains(m_sQueryTableName)) {
          throw new IMException(
              "The query table does not contain the specified query ID field in "+getClass().getName()+" "+id+".");
        }
      } else {
        // same DBName for query table
        m_sQueryIDColid= getColidForDBNameAndTable(m_sIDDbName,
                                                   m_sQueryTableName);
        if (m_sQueryIDColid==null) {
          throw new IMException(
              "The query table does not contain any fields with the DBName \""+m_sIDDbName+"\" in "+getClass().getName()+" "+id+".");
        }
      }

      // Adjust colids pair with query colids by position, so there cannot be more adjust than
      // query colids.
      if (m_lQueryColids.size()<m_lAdjustColids.size())
        throw new IMException(
            "There should not be more adjust field than query field in "+getClass().getName()+" "+id+".");

      String qColid, qDBName;
      for (int i=0; i<m_lQueryColids.size(); i++) {
        qColid= (String)m_lQueryColids.get(i);
        qDBName= tb.getDbName(qColid);
        m_lQueryDbNames.add(qDBName);
        // Fills the missing adjust entries: each time i reaches the current adjust-list size, a
        // colid is appended, so the list grows in step with i. Example: query colids Q1, Q2, Q3
        // with adjust X. At i=0 the size is 1 and nothing is added; at i=1 and i=2 the ID-table
        // colids with the db names of Q2 and Q3 are appended, giving X and those two colids.
        if (i==m_lAdjustColids.size()) {
          // a colid in the id table with the same DBName is needed.
          String adjustColid= getColidForDBNameAndTable(qDBName, m_sIDTableName);
          if (adjustColid==null) {
            throw new IMException("The ID table (" + m_sIDTableName
                                  + ") does not contain any fields with the DBName " +
                                  "\""+qDBName+"\" in "+getClass().getName()+" "+id+".");
          }
          m_lAdjustColids.add(adjustColid);
        }
      }
    }
  }

  /**
   * Builds the clause that hides deleted rows of the first display table.
   */
  protected String getMiscWhereClause() {
    return DBLDSWrapperSqlResultImpl.createHideDeletedWhereClause(m_lDispTableNames.get(0));
  }

  /**
   * Returns a condition that starts with " AND" so that callers can append it or turn it into a
   * where clause. Single quotes in the value are doubled for the SQL literal. A null value adds no
   * condition.
   */
  protected String getWhereClauseAnd(Session session, String val,
                                     DBLayoutDataSource lds) {
    if (val!=null)
      return " AND "+m_sDispIDDbName+"='"+val.replace("'", "''")+"'";
    return "";
  }

  protected final String getWhereClause(Session session, String val, 
                                        DBLayoutDataSource lds) {
    String whereClause= getWhereClauseAnd(session, val, lds);
    // Drops the leading " AND" (4 characters). Example: " AND ID='5'" becomes "where ID='5'". An
    // empty condition gives an empty clause.
    if (whereClause.length()>0) return "where"+whereClause.substring(4);
    return "";
  }

  /**
   * Builds the join chain recursively. The root is written as the bare table, and every joined
   * table is appended as a natural join. The join is inner when that table is an ancestor of the
   * first display table and left otherwise, so rows without the optional tables are kept. Children
   * follow their parent in depth-first order.
   */
  private String getFromClause(DBLayoutDataSource dblds, String table) {
    StringBuffer result;
    if (table == null) {
      table= dblds.getTable();
      result= new StringBuffer(table);
    } else {
      String leftPart= " left";
      if (dblds.isAncestor(table, 
                           (String)m_lDispTableNames.get(0))) {
        leftPart= "";
      }
      result= new StringBuffer(" natural"+leftPart+" join "+table);
    }
    Iterator<String> joinedTables= dblds.getJoinedTableNames(table).iterator();
    while (joinedTables.hasNext()) {
      result.append(getFromClause(dblds, 
                                  (String)joinedTables.next()));
    }
    return result.toString();
  }
    
  /**
   * The from clause is built from the same data source used for display, including any default
   * joins for known list types.
   */
  protected final String getFromClause() {
    TableBrokerFacade tb= (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    int listType= tb.getListType4Table((String)m_lDispTableNames.get(0));
    DBLayoutDataSource dblds= createDataSource(null, listType);
    return getFromClause(dblds, null);
  }

  /**
   * The ID column comes first, followed by each display column in order. getDispVals reads them by
   * name.
   */
  protected String getSelectClause() {
    StringBuffer result= new StringBuffer(m_sDispIDDbName);
    for (int i=0; i<m_lDispDbNames.size(); i++) {
      result.append(","+(String)m_lDispDbNames.get(i));
    }
    return result.toString();
  }

  /**
   * Sorts by all display columns in order; checkProperties guarantees at least one.
   */
  protected String getOrderClause() {
    StringBuffer result= new StringBuffer("order by "+(String)m_lDispDbNames.get(0));
    for (int i=1; i<m_lDispDbNames.size(); i++) {
      result.append(","+(String)m_lDispDbNames.get(i));
    }
    return result.toString();
  }

  /**
   * Returns rows of {id, display values joined with "/", first display value}, the same shape
   * getDispVals returns. getHtml reads columns 0 and 1, and index 2 in read-only mode.
   */
  protected List<String[]> getAllDispVals(String val, 
                                          DBLayoutDataSource lds,
                                          Session session) {
    TableBrokerFacade tb= (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    int listType= tb.getListType4Table((String)m_lDispTableNames.get(0));
    // Tables without a known list type fall back to direct SQL, passing the current value as the
    // included value.
    if (!LayoutDescriptor.getKnownListTypes().contains(listType)) {
      // unknown list type: use direct SQL
      return getDispVals(session, null, lds, val);
    }
    String layoutType= LayoutDescriptor.getLD4ListType(listType).m_slayoutType;
    FieldManager fm= EntryLayoutFactory.getDefaultFieldManager(session, layoutType);
    DBLayoutDataSource dblds= createDataSource(session, listType);
    TableDescriptor tdesc= tb.getTableDescriptor(null, true, true, true, false);
    TableProperties tprop= tb.getTableProperties();
    WorklistTableParams tparams= tb.getWorklistTableParams(session.getProfileUser().getUserId());
    // Paging settings, field selection and the sort on the first display colid are applied
    // straight to the worklist parameters. Filters are set to an empty set.
    tparams.setDefaultPage(1);
    tparams.setDefaultPageSize(-1);
    // selection of fields and sorting by display field
    Set<String> fieldSet= new HashSet<String>();
    fieldSet.addAll(m_lDispColids);
    fieldSet.add(m_sDispIDColid);
    tparams.setFieldsDirectly(fieldSet.toArray(new String[0]));
    tparams.setSortsDirectly(new String[] { "a_"+(String)m_lDispColids.get(0)});
    tparams.setFiltersDirectly(new Properties());
    tparams.setPageSize(0);
    tdesc.setFieldManager(fm);
    tdesc.setTableParams(tparams);
    tdesc.setTableProperties(tprop);
    tdesc.setSortDepth(3);
    DBLDSWrapperNatSqlResult dwnsr= tb.getDBLDSWrapperNatSqlResult(session.getUser(), 
                                                                   tdesc,
                                                                   dblds,
                                                                   DBLDSWrapperNatSqlResult.TableMode.SQL_11_MODE);
    dwnsr.setRequiredFields(m_lDispColids.toArray(new String[0]));
    dwnsr.setSkipMainIDField(true);
    // The current value is added as an OR term, so rows whose ID equals the field's value are also
    // matched.
    StringBuffer whereClause= new StringBuffer(getWhereClauseAnd(session, null, lds));
    if (val!=null) {
      whereClause.append(
          "  OR "+m_sDispIDDbName+"='"+val.replace("'", "''")+"'");
    }
    // The condition refers to the display tables, which are passed along with it.
    HashSet<String> fixTables= new HashSet<String>();
    fixTables.addAll(m_lDispTableNames);
    dwnsr.addToWhereClause(
        new QueryPart(whereClause.toString(),
                      fixTables));
    List<String[]> result= new ArrayList<String[]>();
    Set<String> addedIDs= new HashSet<String>();
    String id;
    StringBuffer dispVal;

    // Joins can return several rows with the same ID. Only the first row per ID is kept, so each
    // option appears once.
    while (dwnsr.next(session)) {
      id= dwnsr.getValue(session, m_sDispIDColid);
      if (addedIDs.contains(id))
        continue;
      addedIDs.add(id);
      // generate dispVal
      dispVal= new StringBuffer();
      // Each display value is formatted by its column type, and the leading "/" is later dropped
      // by substring(1). Example: values "Smith" and "John" become "Smith/John".
      for (int i=0; i<m_lDispColids.size(); i++) {
        dispVal.append("/"+
                       ((IMType)m_lDispColTypes.get(i)).displayText(
                           session,
                           dwnsr.getValue(session,
                                          (String)m_lDispColids.get(i)))
            );
      }
      result.add(new String[] { id,
                                dispVal.substring(1),
                                ((IMType)m_lDispColTypes.get(0)).displayText(
                                    session,
                                    dwnsr.getValue(session, (String)m_lDispColids.get(0)))
      });
    }
    return result;
  }

  /**
   * Parameter val is the current value of this field; if it is not null,
   * only the matching entry is selected.
   */
  protected List<String[]> getDispVals(Session session, String val, DBLayoutDataSource lds) {
    return getDispVals(session, val, lds, null);
  }
  
  /**
   * The included value is only ORed in when there is already a where clause. With the base
   * getWhereClauseAnd and a null val the clause is empty, so every row is selected anyway. A query
   * error is rethrown unchecked along with the SQL text.
   */
  protected List<String[]> getDispVals(Session session, String val, DBLayoutDataSource lds, String includedVal) {
    String whereClause= getWhereClause(session, val, lds);
    if (includedVal!=null && whereClause.length()>0)
    	whereClause+= " OR "+m_sDispIDDbName+"='"+includedVal.replace("'", "''")+"'";
    String query= "select "+getSelectClause()+" from "+
                  getFromClause()+" "+whereClause+" "+getOrderClause();
    Helper.DEBUG("ForeignIDInputMacro.getDispVals", "val: "+val);
    Helper.DEBUG("ForeignIDInputMacro.getDispVals", "query: "+query);
    List<String[]> result= new ArrayList<String[]>();
    try (SmartPreparedStatement sps= EPDBConnector.getNonCachedSps(query);
        ResultSet rs= sps.executeQuery()) {
      String id;
      StringBuffer dispVal;
      while (rs.next()) {
        // The ID is read by its database column name, which getSelectClause lists first.
        id= rs.getString(m_sDispIDDbName);
        // generate dispVal
        dispVal= new StringBuffer();
        for (int i=0; i<m_lDispDbNames.size(); i++) {
          dispVal.append("/"+
                         m_lDispColTypes.get(i).displayText(
                           session,
                           IMType.getValueFromRS(
                             rs,
                             m_lDispDbNames.get(i)))
                );
        }
        result.add(new String[] { id,
                                  dispVal.substring(1),
                                  ((IMType)m_lDispColTypes.get(0)).displayText(
                                      session,
                                      IMType.getValueFromRS(
                                        rs,
                                        m_lDispDbNames.get(0)))
        });
      }
    } catch (SQLException e) {
      throw new RuntimeException("The query "+query+" caused: "+Helper.throwable2String(e));
    }
    return result;
  }

  /**
   * Builds the query string the client-side updateOtherFields receives. It names the query table
   * and ID colid, and adds one cQField per adjust colid. Each cQField pairs the query colid at the
   * same index with the URL-encoded form input name of the adjust field. The string ends with an
   * empty cFilterValue=, whose value is not set here. Returns null when there are no adjust
   * colids.
   */
  protected String getqueryURL(Session session, 
                               LayoutDataSource dataSource) {
    if (m_lAdjustColids!=null && m_lAdjustColids.size()>0) {
      StringBuffer query= new StringBuffer("cTable="+m_sQueryTableName);
      query.append("&cFilterField="+m_sQueryIDColid);
      for (int i=0; i<m_lAdjustColids.size(); i++) {
        String adjustField= 
            dataSource.getFormInputName(session,
                                        new FieldPointer(m_sIDTableName,
                                                         (String)m_lAdjustColids.get(i)));
        query.append("&cQField="+(String)m_lQueryColids.get(i)+"_"+
                     Helper.URLEncodeUTF8(adjustField));
      }
      query.append("&cFilterValue=");
      return query.toString();
    }
    return null;
  }
  
  /**
   * Builds a table cell whose link submits the form with operation "New" plus the type and the
   * field name. The same localized "create new" text is passed twice to the button helper.
   */
  private String addNewButton(JspSession js, LayoutDataSource dataSource, String fieldName, String type, String title){
    StringBuffer result = new StringBuffer("");
    result.append("<td>&nbsp;&nbsp;");
	result.append("<A HREF=\"javascript:doSubmitWithFieldName(self.document.saveForm,'New"+type+"','"+fieldName+"');\"> ");
	result.append(
			JSHelper.getJsButton(js.m_browserInfo,
			                        "newButton",
			                        0,
			                        0,
			                        LocalizedMessage.getCompoundMessage(
			                          "ALT_TEXT_CREATE_NEW_X", 
			                          new Format[] { null }, 
			                          new Object[] { title }, 
			                          false),
			                        LocalizedMessage.getCompoundMessage(
			                          "ALT_TEXT_CREATE_NEW_X", 
			                          new Format[] { null }, 
			                          new Object[] { title }, 
			                          false)));
	result.append("</a></td>\n");
	return result.toString();
  }
  
  /**
   * Returns the create-new button only when addnew is "true" and the mode is EDITING. The button
   * is skipped when the current or original operation is NewCorrection. Its kind is chosen by
   * matching the first display table against the patient, location and practice table names from
   * the environment; any other table yields an empty string.
   */
  protected String checkForAddNew(JspSession js, OperatingMode operatingMode, LayoutDataSource dataSource, String fieldName){
	StringBuffer result = new StringBuffer("");
    if ("true".equals(m_addNew) && operatingMode.equals(EDITING)){
        if ("NewCorrection".equals(js.getRequestVal("cOp")) || "NewCorrection".equals(js.getRequestVal("cOpOrig")) )
        	return "";
		if (IMEnvBase.getEnv("SCHEDULERPATIENTTBL").equals(m_lDispTableNames.get(0))){		
			result.append(addNewButton(js, dataSource, fieldName, "Patient", 
					LocalizedMessage.getSimpleMessage("GENERIC_PATIENT")));
	    }else if (IMEnvBase.getEnv("LOCATIONTBL").equals(m_lDispTableNames.get(0))){
			result.append(addNewButton(js, dataSource, fieldName, "Location", 
					LocalizedMessage.getSimpleMessage("GENERIC_LOCATION")));
	    }else if (IMEnvBase.getEnv("PRACTICETBL").equals(m_lDispTableNames.get(0))){
			result.append(addNewButton(js, dataSource, fieldName, "Practice", 
					LocalizedMessage.getSimpleMessage("GENERIC_PRACTICE")));
	    }	  
    }
    return result.toString();
  }

  /**
   * The fields are filled by checkProperties, so this does nothing.
   */
  @Override
  public void init(JspSession js)
      throws IMException {
  }

  @Override
  protected String getFieldName() {
    // The UI name comes from the content colid, not from the display colids.
    return getFieldUIName(m_sIDColid);
  }

  @Override
  protected String getValue(JspSession js, LayoutDataSource dataSource) {
    // Reads the stored reference value using the table and colid resolved from "content".
    return dataSource.getValue(new FieldPointer(m_sIDTableName, m_sIDColid));
  }

  @Override
  public FieldPointer getFieldPointer() {
    return new FieldPointer(m_sIDTableName, m_sIDColid);
  }
  
  /**
   * Always returns null in this class.
   */
  @Override
  public String getFocusID(JspSession js, DBLayoutDataSource dataSource) {
    return null;
  }

  @Override
  protected LayoutPart createCloneInstance(LayoutPart parent) {
    return new ForeignIDInputMacro(parent);
  }

  @Override
  public String getHtml(JspSession js,
                        String prefix,
                        OperatingMode operatingMode,
                        LayoutDataSource dataSource,
                        String renderID) {
    // Only a DBLayoutDataSource is accepted, because the option and display queries need its
    // tables and joins.
    if (!(dataSource instanceof DBLayoutDataSource))
      throw new RuntimeException(getClass().getName()+" should be used with a DBLayoutDataSource.");

    Helper.DEBUG("ForeignID", "m_sIDTableName: "+ m_sIDTableName+" - m_sIDColid: "+ m_sIDColid);
    String value= dataSource.getValue(new FieldPointer(m_sIDTableName, m_sIDColid));
    // The select list appears only when the mode is EDITING and the data source allows editing
    // this field. In every other case the value is shown as text.
    if (operatingMode.equals(LayoutPart.EDITING) &&
        dataSource.isEditable(js.m_session, new FieldPointer(m_sIDTableName,
                                                             m_sIDColid))) {
      String fieldName= dataSource.getFormInputName(js.m_session,
                                                    new FieldPointer(m_sIDTableName,
                                                                     m_sIDColid));
      List<String[]> allOptions= getAllDispVals(value,
    		                                    (DBLayoutDataSource)dataSource,
                                                js.m_session);
      // an empty option is offered only while no value is set
      boolean hasEmptyVal= false;
      // An empty "---" option is offered only while the field has no value. The script below can
      // remove it once a choice is made.
      if (value==null || value.length()==0) {
        allOptions.add(0, new String[] {"", "---"});
        hasEmptyVal= true;
      }

      String[] valueRange= new String[allOptions.size()];
      String[] dispValueRange= new String[allOptions.size()];
      for (int i= 0; i < allOptions.size(); i++) {
        valueRange[i]= (String) allOptions.get(i)[0];
        dispValueRange[i]= (String) allOptions.get(i)[1];
      }
      Properties extraPar= new Properties();
      // strictRange is set for the select, and the option values come from the first column of
      // each row.
      extraPar.setProperty("strictRange", "true");
      StringBuffer scriptTag= new StringBuffer("");
      if (m_lAdjustColids != null && m_lAdjustColids.size() > 0) {
        // some fields shall be adjusted, when this one is changed:
        // generate a JS function calling updateOtherFields
        String myFunctionName= "adjust"+
                               Helper.replace(Helper.replace(fieldName, 
                                                             "_", 
                                                             "__"),
                                              "#", "_");
        extraPar.setProperty("onChangeUrl",
                             "javascript:"+myFunctionName+"();");
        scriptTag.append("\n<script language=\"javascript\">\n");
        scriptTag.append("  function "+myFunctionName+"() {\n");
        scriptTag.append("    value= getValue_selectQE('"+ 
                         fieldName+ "');\n");
        scriptTag.append("    query= \""+
                         getqueryURL(js.m_session,
                                     dataSource)+"\";\n");
        scriptTag.append("    updateOtherFields(value, query);\n");
        // With refresh on, the function also submits the form with the refresh operation.
        // Otherwise it removes the empty "---" line when one was added.
        if (m_bshouldRefresh) {
          scriptTag.append("    isRefreshing=true;\n");
          scriptTag.append("    doSubmit(self.document.saveForm,'"+m_sRefreshOperation+"');\n");
        } else if (hasEmptyVal) {
          scriptTag.append("    removeEmptyLine('"+ fieldName+ "');\n");
        }
        scriptTag.append("  }\n</script>\n");
      } else if (m_bshouldRefresh) {
        extraPar.setProperty("onChangeUrl",
                             "javascript:refresh(self.document.saveForm,this,'"+m_sRefreshOperation+"')");
      }
      
      StringBuffer result = new StringBuffer("");
	// the New button is rendered directly next to the selection
      result.append(scriptTag);
	  result.append("<table cellpadding=0 cellspacing=0><tr><td>");	
	  result.append(
	        IMType.inputSelect(fieldName,
                  value,
                  valueRange,
                  dispValueRange,
                  extraPar,
                  false,
                  false).toString());
	  result.append("</td>");
      result.append(checkForAddNew(js, operatingMode, dataSource, fieldName));
      result.append("</tr></table>");
      return result.toString();
    } else {
      // In read-only mode a null value shows a non-breaking space. Otherwise the first matching
      // row is shown: all display values with displayall, or only the first display value without
      // it. A value that matches no row leaves get(0) with nothing to return, and it throws.
      if (value==null) {
        return "&nbsp;";
      } else {
    	if(m_bdisplayAll){
    		return getDispVals(js.m_session,value, (DBLayoutDataSource)dataSource).get(0)[1];
    	}
    	else{
        return getDispVals(js.m_session,value, (DBLayoutDataSource)dataSource).get(0)[2];
    	}
      }
    }
  }
}
