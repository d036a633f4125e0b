/*
 * Lets a layout tree bind its one child to rows from a database view or single table, based on the
 * node's properties. check() parses and validates those properties into the members: main table,
 * filters, sorts, distinct fields, list descriptor and the global-restriction flag. check() is
 * called from init() and parseXML(), and its results must be in place before getHtml() or
 * isVisible() build a DBLayoutDataSource. At render time that source is registered in the
 * surrounding ContainerDataSource under this node's ID while the child renders, then removed. In
 * XML-editing mode a bordered container with an editor row is drawn instead, and no data is
 * loaded.
 */
package mellevex.layout;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ListDbToolbox;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.datasource.ContainerDataSource;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.LayoutDescriptor;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;
import mellevex.layout.validator.Validator;
import mellevex.util.Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * A DataSourceNester can appear anywhere in the layouttree and has at most one child.<br>
 * It makes the data of a layout table available to the layout parts that are rendered
 * (i.e. that declare their getHtml() method).<br>
 * If the DataSourceNester is inside the scope of another DataSourceNester, it adds another
 * step downward in the DataSource-hierarchy.
 */
public class DataSourceNester extends LayoutPart
{
   /**
    * Element name written by generateXML for both the opening and closing tag; parseXML expects
    * the same name.
    */
   public static final String TAG = "datasourcenester";
   
   //Properties:
   
   //names of the properties
   public static final String MAINTABLE      = "maintable";
   public static final String LISTNAME       = "listname";
   public static final String FILTERS        = "filters";
   public static final String SORTS          = "sorts";
   public static final String DISTINCTFIELDS = "distinctfields";
   /**
    * check() turns the flag on only when this property's value is exactly the string "true".
    */
   public static final String APPLYGLOBALRESTRICTIONS = "applyglobalrestrictions";

   //Property-validators (allowed values) for MAINTABLE & LISTNAME
   private static final List<String>         VIEWS = new ArrayList<String>();
   /**
    * Map from property name to validator, passed to the superclass constructor; the flag property
    * maps to Boolean.TRUE and "id" to a character-range string, the others to an empty string.
    */
   private static final Map<String,Object>   VALIDPROPS;

   //list of allowed properties
   private static final List<String>         PROPSLIST; 
   /**
    * Display labels used by getPropertiesForm; only the global-restriction property gets a label
    * different from its name.
    */
   private static final Properties           PROPNAMES;

   static {
      //all views declared in the LayoutDescription
      String[] views = LayoutDescriptor.getKnownTables().toArray(new String[0]);
      // Sorting makes the view options in the MAINTABLE select list come out in alphabetical
      // order.
      Arrays.sort(views);
      VIEWS.addAll(Arrays.asList(views));

      //list of allowed properties
      PROPSLIST = new ArrayList<String>();
      PROPSLIST.add(MAINTABLE);
      PROPSLIST.add(APPLYGLOBALRESTRICTIONS);
      PROPSLIST.add(LISTNAME);
      PROPSLIST.add(FILTERS);
      PROPSLIST.add(SORTS);
      PROPSLIST.add(DISTINCTFIELDS);
      // "id" is listed so the ID can be edited in the properties form along with the data
      // properties.
      PROPSLIST.add("id");
      
      VALIDPROPS = new HashMap<String,Object>();
      VALIDPROPS.put(MAINTABLE ,   "" );
      VALIDPROPS.put(APPLYGLOBALRESTRICTIONS, Boolean.TRUE);
      VALIDPROPS.put(LISTNAME ,    "");
      VALIDPROPS.put(FILTERS ,     "");
      VALIDPROPS.put(SORTS ,       "");
      VALIDPROPS.put(DISTINCTFIELDS,"");
      VALIDPROPS.put("id" ,        "A..Za..z0..9");

      PROPNAMES = new Properties();
      PROPNAMES.setProperty(APPLYGLOBALRESTRICTIONS, APPLYGLOBALRESTRICTIONS+" <i>(for views)</i>");
   }

   //---------------------------------------------------------------------------
   //---Members:
   //---------------------------------------------------------------------------
   
   //the single child
   LayoutPart m_child;

   /**
    * Both flags are set by check(): m_bSingleTable is true for a "table:" main table and false for
    * a "view:" one.
    */
   private boolean m_bSingleTable, m_bApplyGlobalRestriction;
   
   //one of the views (if MAINTABLE starts with "view:")
   //or a tablename (if MAINTABLE starts with "table:")
   private String m_sMainTable;

   //property "filters"
   private final Map<String,String> m_filters;

   //property "sorts"
   private final List<String> m_sorts = new ArrayList<String>();

   //property "distinctfields"
   private final List<String> m_distincts = new ArrayList<String>();
   
   //the table record whose property "LISTNAME" is the same as the
   //value of property "LISTNAME"
   private ListDescriptor m_listDescriptor;
   
   //---------------------------------------------------------------------------
   //---Constructor:
   //---------------------------------------------------------------------------
   
   public DataSourceNester(LayoutPart parent)
   {
      super(parent, VALIDPROPS);
      // Maps a 4-character column id to its decoded filter string; check() clears and refills it
      // on every run.
      m_filters = new HashMap<String,String>();
   }

   //---------------------------------------------------------------------------
   //---Abstract methods implemented: (see super)
   //---------------------------------------------------------------------------

   protected boolean mayAddChild()
   {
      // At most one child: another may be added only while the slot is empty.
      return m_child == null;
   }

   /**
    * Returns the "id" property if set; otherwise generates "IdDSN" and appends "x" until no other
    * descendant of the root has that ID, stores it with setID, and returns it. For example, if
    * "IdDSN" and "IdDSNx" are taken, the result is "IdDSNxx". underGetID makes a nested call
    * during generation return null instead of recursing without end.
    */
   public String getID()
   {
      String id = getProperty("id");
      if (id != null) return id;
      
      if (!underGetID)
      {
         underGetID = true;
         id = "IdDSN";
         while (getRoot().getDescendant(id, this) != null) id += "x";
         try {
            setID(id);
         } catch (IMException e)
         { //should not happen
            // The flag is reset before retrying so the recursive call can generate an ID again.
            underGetID = false;
            return getID();
         }
         underGetID = false;
         return id;
      }
      return null;
   }

   /**
    * Substitutes properties from current DataSource within the filter-strings..
    * @param session
    * @param ds
    * @return a java.util.Properties with entries (colid => filterstring)
    */
   private java.util.Properties getSubstitutedFilters(Session session, LayoutDataSource ds)
   {
      // Each filter string may refer to fields of the enclosing data source; substituteFields
      // replaces those references with current values, and the result is keyed by the same column
      // id.
      java.util.Properties result = new java.util.Properties();
      if (m_filters != null)
      {
         String colid, filter;
         for (Iterator<String> colids = m_filters.keySet().iterator(); colids.hasNext();)
         {
            colid = colids.next();
            filter = m_filters.get(colid);
            result.setProperty(colid, ConditionalAreaGroup.substituteFields(session, this, filter, ds));
         }
      }
      return result;
   }
   
   /**
    * @return A (possibly empty) Set of FieldPointers that may refer to one of the outer
    * DataSources. The DataSourceNester should re-calulate its data if any of these
    * fields changed it value.
    */
   private Set<FieldPointer> getDependingFields()
   {
      // Collects every field embedded in any filter; addDataSource receives this set so the
      // container knows which outer fields this source depends on.
      Set<FieldPointer> result = new HashSet<FieldPointer>();
      if (m_filters != null)
         for (Iterator<String> colids = m_filters.keySet().iterator(); colids.hasNext();)
            result.addAll(ConditionalAreaGroup.collectEnbeddedFields(this, m_filters.get(colids.next())));
      return result;
   }

   /**
    * Needs m_sMainTable and m_bSingleTable from check(). A view gets the default data source for
    * its layout type and must be a known table, otherwise a RuntimeException is thrown. A single
    * table gets a plain DBLayoutDataSource built on the table name.
    */
   public DBLayoutDataSource createDBLDS(Session session)
   {
      DBLayoutDataSource dblds;

      if (!m_bSingleTable)
      {
         if (!LayoutDescriptor.getKnownTables().contains(m_sMainTable))
            throw new RuntimeException("Invalid main table for a non-single datasource: "+m_sMainTable);
         dblds = EntryLayoutFactory.getDefaultDBLDS(LayoutDescriptor.getLD4Table(m_sMainTable).m_slayoutType, session);
      }
      else
         dblds = new DBLayoutDataSource(session, null, m_sMainTable, (String)null, null, null);

      return dblds;
   }

   /**
    * Adds the one child in one of three ways: a pseudo type building a report table, copying or
    * moving the currently selected part, or creating a part of the given type. Any existing child
    * causes a RuntimeException.
    */
   public void addChild(JspSession js, String childType, String prevChildID)
   throws IMException
   {
      //check child's type
      if (m_child != null)
         throw new RuntimeException("DataSourceNester can hold only one child.");

      if (childType.startsWith("reporttable_"))
      { //special pseudochildren to create a reporting table...
         // 12 is the length of "reporttable_". For "reporttable_grid_3", rest is "grid_3", style
         // is "grid" and colcount is "3". rest must contain an underscore, or substring(0, -1)
         // throws.
         String rest = childType.substring(12);
         int p = rest.indexOf('_');
         String style = rest.substring(0, p);
         String colcount = rest.substring(p+1);
         
         //simulate a LayoutTable:
         LayoutTable table = (LayoutTable)getPart("reporttable", this);
         table.m_properties.setProperty("colcount", colcount);
         table.m_properties.setProperty("styleClass", style);
         m_child = table;
      }
      else if ("copySelection".equals(childType) || "moveSelection".equals(childType))
      {
         //get selected (cut or copied) id:
         List<String> selIdList = new ArrayList<String>();
         // The selected part IDs come from the "selected_ID" request values; only zero or one
         // selection is accepted.
         selIdList.addAll(Arrays.asList(js.getRequestVals("selected_ID")));
         if (selIdList.size() > 1)
            throw new RuntimeException("Can't copy/move more than one layoutpart into a DataSourceNester.");
         // With nothing selected, the method returns before checkChild and adds no child.
         if (selIdList.size() == 0) return;

         String selID = selIdList.get(0);
         LayoutPart node = getRoot().getDescendant(selID);
         //check if target is already inside the clip:
         if (node.getDescendant(getID()) != null) return; //silently ignore
         node = getRoot().getDescendant(selID);
         if ("copySelection".equals(childType))
         {
            try {
               // The copy gets this nester as its parent; any Throwable from cloning is rethrown
               // as a RuntimeException with its text.
               node = node.clone(js, this);
            } catch (Throwable th) { throw new RuntimeException(Helper.toString(th)); }
         }
         else
         {
            // A move first detaches the part from its old parent, then re-parents it here, so it
            // is never in two places in the tree.
            node.m_parent.removeChild(selID);
            node.m_parent = this;
         }
         //add to children:
         m_child = node;
      }
      else
         m_child = getPart(childType, this);

      // Validates the new child at once; errors are stored on the child, not thrown.
      checkChild(js);
   }
   
   /**
    * Runs the child's check and keeps its message in m_serror, clearing it on success, so a faulty
    * child does not stop the check of this node.
    */
   protected void checkChild(JspSession js)
   {
      //automatically check children tree:
      if (m_child != null)
         try {
            m_child.check(js);
            m_child.m_serror = null;
         } catch (IMException ime)
         {
            m_child.m_serror = ime.getMessage();
         }
   }

   /**
    * Only MAINTABLE gets a custom control: a select named "rty_maintable" with a "Views:" group of
    * "view:" options and a "Single tables:" group of "table:" options. The option equal to the
    * current property value is marked selected.
    */
   protected String getFormElement(String prefix, String name, Object validator, String uiName)
   {
      if (!MAINTABLE.equals(name))
         return super.getFormElement(prefix, name, validator, uiName);
      
      if (uiName == null) uiName = name;
      String value = getProperty(name);

      StringBuffer result = new StringBuffer(prefix+"<td>"+uiName+": "+"</td>\n");
      result.append(prefix+"<td>\n");
      prefix = indent(prefix);
      result.append(prefix+"<select id=\"rty_"+name+"\" name=\"rty_"+name+"\">\n");
      prefix = indent(prefix);
      
      result.append(prefix+"<optgroup label=\"Views:\">\n");
      prefix = indent(prefix);
      String val;
      for (int i=0; i<VIEWS.size(); i++)
      {
         val = "view:"+VIEWS.get(i);
         result.append(prefix+"<option value=\""+val+"\""+(val.equals(value)?" selected":"")+"> "+val+"</option>\n");
      }
      prefix = unIndent(prefix);
      result.append(prefix+"</optgroup>\n");
      result.append(prefix+"<optgroup label=\"Single tables:\">\n");
      prefix = indent(prefix);
      String table;
      for (int i=0; i<IMBaseFieldManagerImpl.ALLTABLES.size(); i++)
      {
         table = (String)IMBaseFieldManagerImpl.ALLTABLES.get(i);
         
         //cannot use a table w/o a key field:
         try {
            // staticGetIDField throwing a RuntimeException means the table has no key field, so
            // the table is left out of the list.
            IMBaseFieldManagerImpl.staticGetIDField(table);
         } catch (RuntimeException rte) { continue; }
         
         val = "table:"+table;
         result.append(prefix+"<option value=\""+val+"\""+(val.equals(value)?" selected":"")+"> "+val+"</option>\n");
      }
      prefix = unIndent(prefix);
      result.append(prefix+"</optgroup>\n");
      
      prefix = unIndent(prefix);
      result.append(prefix+"</select>\n");
      prefix = unIndent(prefix);
      result.append(prefix+"</td>\n");
      return result.toString();
   }

   /**
    * Moving the child backward is not supported; every call throws.
    */
   public void bckChild(String childID) throws IMException
   { // to be implemented
      throw new RuntimeException("not yet implemented...");
   }

   /**
    * The order matters: properties are validated first, then parsed into the members used by
    * createDBLDS and rendering, then the ID is checked for duplicates, and last the child is
    * checked.
    */
   public void check(JspSession js)
   throws IMException
   {
      checkProperties(js);
      TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);

      String mainTable = getProperty(MAINTABLE);
      // A missing or empty main table is an error; every later step needs it.
      if (mainTable == null || mainTable.length() == 0)
         throw new IMException("Missing required property \""+MAINTABLE+"\" in DataSourceNester "+getID());
      if (mainTable.startsWith("view:"))
      {
         m_bSingleTable = false;
         // Strips the 5-character "view:" prefix, so "view:persons" gives "persons"; the name must
         // be one of VIEWS.
         m_sMainTable   = mainTable.substring(5);
         if (!VIEWS.contains(m_sMainTable))
            throw new IMException("Invalid view ("+m_sMainTable+") in DataSourceNester "+getID());
      }
      else if (mainTable.startsWith("table:"))
      {
         m_bSingleTable = true;
         // Strips the 6-character "table:" prefix; the name must be in the table broker's table
         // list.
         m_sMainTable   = mainTable.substring(6);
         if (!tb.getAllTables().contains(m_sMainTable))
            throw new IMException("Invalid table ("+m_sMainTable+") in DataSourceNester "+getID());
      }
      else
         throw new IMException("Malformed \""+MAINTABLE+"\" property ("+mainTable+") in DataSourceNester "+getID());
      
      m_bApplyGlobalRestriction = "true".equals(getProperty(APPLYGLOBALRESTRICTIONS));

      //check the filters:
      String filters = getProperty(FILTERS, ""), singleFilter;
      m_filters.clear();
      // Filters are "&"-separated parts of the form "cccc=value" with '=' exactly at index 4. For
      // "ab12=foo", the key is "ab12" and the value is "foo" after HTML decoding. Any other
      // position throws.
      StringTokenizer st = new StringTokenizer(filters, "&");
      int p;
      while (st.hasMoreTokens())
      {
         singleFilter = st.nextToken();
         p = singleFilter.indexOf('=');
         if (p != 4) throw new IMException("Malformed filterPart ("+singleFilter+") in DataSourceNester "+getID());
         m_filters.put(singleFilter.substring(0,4), Helper.htmlDecode(singleFilter.substring(5)));
      }

      //check the sorts:
      String sorts = getProperty(SORTS, ""), sort;
      m_sorts.clear();
      st = new StringTokenizer(sorts, "&");
      while (st.hasMoreTokens())
      {
         sort = st.nextToken();
         // Each sort part is "a_" or "d_" plus a 4-character column id, 6 characters in all, such
         // as "a_ab12"; it is stored unchanged.
         if (sort.length() != 6 || (!sort.startsWith("a_") && !sort.startsWith("d_")))
            throw new IMException("Malformed sortPart ("+sort+") in DataSourceNester "+getID());
         m_sorts.add(sort);
      }

      //check the distincts:
      String distincts = getProperty(DISTINCTFIELDS, ""), distinct;
      m_distincts.clear();
      // Distinct fields are ";"-separated, and each must be exactly 4 characters long.
      st = new StringTokenizer(distincts, ";");
      while (st.hasMoreTokens())
      {
         distinct = st.nextToken();
         if (distinct.length() != 4)
            throw new IMException("Malformed distinctPart ("+distinct+") in DataSourceNester "+getID());
         m_distincts.add(distinct);
      }

      // A list name is only used for views; it selects a stored list of the view's list type. For
      // a single table this block is skipped.
      if (!m_bSingleTable)
      {
         String listName = getProperty(LISTNAME, "");
         if (listName.length() > 0)
         {
            LayoutDescriptor ld = LayoutDescriptor.getLD4Table(m_sMainTable);
            int listType = ld.m_ilistType;
            // The list descriptor is fetched with an empty owner string and the given list name.
            m_listDescriptor = tb.getListDescriptor(listType, "", listName);
            //if this list is owned by a user its existence
            //can only be checked during runtime.
            //so if module User is installed and the record cannot be
            //read this must not be reported during installation time...
            ListType enumListType;
            try
            {
            	// A list type that cannot be converted ends the check with an IMException carrying
            	// the conversion error's message.
            	enumListType = ListType.getForLegacyType(listType);
            }
            catch (Exception e1)
            {
            	throw new IMException(e1.getMessage());
            }
               
            // An EPException here is swallowed: as noted above, user-owned lists can only be
            // confirmed at runtime.
            try {
               if (!ListDbToolbox.existsList(enumListType, m_listDescriptor.getListOwner(), m_listDescriptor.getListName()))
                  throw new IMException("The db entity ("+enumListType.name()+"/"+m_listDescriptor.getListOwner()+"/"+m_listDescriptor.getListName() +
                  		"\") referenced by DataSourceNester "+"\""+getID()+"\" does not exist.");
            } catch(EPException e)
            {
            }
         }
         else
            m_listDescriptor = null;
      }
      // If another part already uses this ID, the ID is cleared before throwing, so the next
      // getID() call generates a fresh unique one.
      String id = getID();
      if (getRoot().getDescendant(id, this) != null)
      {
         setID(null);
         throw new IMException("Duplicate ID: \""+id+"\"!");
      }

      //check child:
      checkChild(js);
   } //check(js)


   /**
    * Mandatory-field checks pass straight through to the child; the nester has no input fields of
    * its own.
    */
   public void checkMandatory(JspSession js, Validator validator)
   {
      if (m_child != null)
         m_child.checkMandatory(js, validator);
   }

   /**
    * Every call throws, so this nester cannot be copied by a copySelection.
    */
   public LayoutPart clone(JspSession js, LayoutPart parent)
   throws
      IllegalArgumentException,
      InstantiationException,
      IllegalAccessException,
      InvocationTargetException
   {
      throw new RuntimeException("Cloning of DataSourceNesters is not supported.");
   }


   /**
    * Moving the child forward is not supported; every call throws.
    */
   public void fwdChild(String childID)
   throws IMException
   { // to be implemented
      throw new RuntimeException("not yet implemented...");
   }

   /**
    * Writes the properties as attributes and the child nested one level deeper. The ID is added as
    * an XML comment after both the opening and closing tag.
    */
   public String generateXML(String prefix)
   {
      String idTag = getID() == null ? ""
                                     : "<!--"+getID()+"-->";
      String result = prefix + "<"+TAG+props2attribs(m_properties)+">"+idTag+"\n";
      if (m_child != null)
         result += m_child.generateXML(indentXML(prefix));
      result  += prefix + "</"+TAG+">"+idTag+"\n";
      return result;
   }

   public List<LayoutPart> getChildren()
   {
      List<LayoutPart> result = new ArrayList<LayoutPart>();
      if (m_child != null)
         result.add(m_child);
      return result;
   }

   /**
    * In XML-editing mode a container is drawn and no data is fetched. Otherwise a data source is
    * set up for the child, the child renders against it, and the source is removed again.
    */
   public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID)
   {
      // The editing container is a full-size table: one row for the editor controls, then one row
      // with one bordered cell holding the child.
      if (operatingMode.equals(XMLEDITING))
      {
         // create a visible container for editing-operations
         String extraFirstRow = "<tr><td class=\"extraFirstRow\">"+getEditorPart(js, prefix, renderID)+"</td></tr>";

         StringBuffer result = new StringBuffer();
         String idTag = getID() == null ? ""
                                        : "<!--"+getID()+"-->";
         String tdBorder = "";
         result.append(prefix + "<table cellpadding=0 cellspacing=0");
         prefix = indent(prefix);
         result.append(" id=\""+getID()+"_tr\"");
         tdBorder = " style=\"border: 4px outset "+getXMLBorderColor()+";\"";
         result.append(" height=\"100%\"");
         result.append(" width=\"100%\">"+idTag+"\n");
         result.append(prefix+extraFirstRow);
         
         result.append(prefix+"<tr>\n");
         prefix = indent(prefix);
         if (m_child != null)  // container must contain exactly one row with one cell
         {
            String tdPrefs = "";  // additional preferences for this cell
            if (tdBorder.length() > 0)
               tdPrefs += tdBorder;

            result.append(prefix+"<td"+
                        (tdPrefs == null || tdPrefs.length() == 0 ? ""
                                                                  : " "+tdPrefs)+
                        ">\n");
            prefix = indent(prefix);
            result.append(m_child.getHtml(js, prefix, operatingMode, dataSource, renderID));
            prefix = unIndent(prefix);
            result.append(prefix+"</td>\n");
         }
         prefix = unIndent(prefix);
         result.append(prefix+"</tr>\n");
         prefix = unIndent(prefix);
         result.append(prefix+"</table>"+idTag+"\n");
         return result.toString();
      } // if xmlediting

      //do the setup on extraDS of extra LayoutDataSource
      if (m_child != null)
      {
         // The nested source must be registered in a container, so any other data source type is
         // rejected.
         if (!(dataSource instanceof ContainerDataSource))
            throw new RuntimeException("DataSourceNester can be used with ContainerDataSource only.");
         ContainerDataSource cds = (ContainerDataSource)dataSource;
            
         // Unless the container's operating mode is 2, a new source is built, loaded with row IDs
         // from the list, substituted filters, sorts, restriction flag and distinct fields, and
         // registered under this ID. In mode 2 only the repeat pointer is set to this ID and main
         // table at index 0.
         if (2 != cds.getOperatingMode())
         {
            //create and register a DataSource:
            DBLayoutDataSource dblds = createDBLDS(js.m_session);
            try
            {
               dblds.setRowIDs(js.m_session.getUser(), m_listDescriptor, getSubstitutedFilters(js.m_session, dataSource), m_sorts, m_bApplyGlobalRestriction, m_distincts);
            } catch (IMException e)
            {
                  // The load failure is logged, then rethrown unchecked because getHtml cannot
                  // throw IMException.
                  Helper.DEBUG("DataSourceNester.getHtml", Helper.toString(e));
                  throw new RuntimeException(e.getMessage());
            }
            cds.addDataSource(js.m_session, getID(), dblds, getDependingFields());
         }
         else
            cds.setRepeatPointer(new SourcePointer(getID(), m_sMainTable), 0); //switch to full mode...
         String result = m_child.getHtml(js, prefix, operatingMode, dataSource, renderID);
         // Removed only in the mode where it was added, so the source is visible only while the
         // child subtree renders.
         if (2 != cds.getOperatingMode())
            ((ContainerDataSource)dataSource).removeDataSource(getID());
         return result;
      }
      else
         return "";
   }

   public String getPropertiesForm(JspSession js, String prefix)
   {
      // Uses this class's validators, property order and labels, so MAINTABLE is rendered by the
      // getFormElement override.
      return getPropertiesForm(js, prefix, VALIDPROPS, PROPSLIST, PROPNAMES);
   }

   public void init(JspSession js)
   throws IMException
   {
      // check() parses the properties before the child is initialised, so the child's init runs
      // after this node's state is set up.
      check(js);
      checkProperties(js);
      if (m_child != null)
         m_child.init(js);
   }

   /**
    * Outside editing mode, visibility is the child's visibility, worked out against this node's
    * data. A source already registered under this ID is reused; otherwise a temporary one is built
    * and removed after the child has answered. Without a child the node is invisible.
    */
   protected boolean isVisible(JspSession js,OperatingMode operatingMode, LayoutDataSource dataSource)
   {
      if (operatingMode.equals(XMLEDITING))
            return true;
      
      if (m_child == null) return false;
      
      if (!(dataSource instanceof ContainerDataSource))
         throw new RuntimeException("DataSourceNester can be used with ContainerDataSource only.");
      
      Session session = js.m_session;
      boolean createDataSource = ((ContainerDataSource)dataSource).getDataSource(getID()) == null;
      if (createDataSource)
      {
         //create and register a DataSource:
         DBLayoutDataSource dblds = createDBLDS(session);
         try
         {
            dblds.setRowIDs(session.getUser(), m_listDescriptor, getSubstitutedFilters(session, dataSource), m_sorts, m_bApplyGlobalRestriction, m_distincts);
         } catch (IMException e)
         {
               Helper.DEBUG("DataSourceNester.getHtml", Helper.toString(e));
               throw new RuntimeException(e.getMessage());
         }
         ((ContainerDataSource)dataSource).addDataSource(session, getID(), dblds, getDependingFields());
      } 
      
      boolean result = m_child.isVisible(js, operatingMode, dataSource);

      if (createDataSource)
         ((ContainerDataSource)dataSource).removeDataSource(getID());
      
      return result;
   }

   /**
    * 17 is the length of "<datasourcenester". Attributes are parsed until ">" or "/>". A
    * self-closing tag returns at once, before check(). Otherwise check() runs, then each line up
    * to the closing tag that getPart turns into a part becomes the child and parses its own lines.
    * A second child throws.
    */
   public void parseXML(JspSession js, String firstLine, BufferedReader input)
      throws IMException
   {
      String line = firstLine.trim();
      if (!line.startsWith("<datasourcenester"))
         throw new IMException("Invalid inputline for a DataSourceNester: \""+line+"\"");
      line = line.substring(17).trim();
   
      //loop through attributes:
      while (!line.startsWith(">") && !line.startsWith("/>"))
         line = parseAttribute(line, m_properties, null);
      
      if (line.startsWith("/>")) //no children!
         return;

      check(js);

      //next line:
      try {
         line = readLine(input).trim();
   
         //loop through lines: objects are created and parsed separately
         while (!line.equals("</"+TAG+">"))
         {
            LayoutPart child = getPart(line, this);
            if (child != null)
            {
               if (m_child != null) throw new IMException("Only one child allowed in a DataSourceNester");
               m_child = child;
               child.parseXML(js, line,input);
            }
            line = readLine(input).trim();
         }
      } catch (IOException ex)
      { //silently ignore
      }
   }

   /**
    * Clears the child only when the given ID matches it; any other ID is ignored.
    */
   public void removeChild(String childID)
   throws IMException
   {
      if (m_child != null && (childID.equals(m_child.getID())))
         m_child = null;
   }

   /**
    * Error-message checks pass straight through to the child; this node adds none of its own.
    */
   public void checkErrorMessages(JspSession js)
   throws IMException
   {
      if (m_child != null)
         m_child.checkErrorMessages(js);
   }
   
   //---------------------------------------------------------------------------
   //---Other methods:
   //---------------------------------------------------------------------------


   protected LayoutPart createCloneInstance (LayoutPart parent){
      // Returns a fresh nester with the given parent and no properties or child.
      return new DataSourceNester(parent);
   }

}
