/*
 * Renders a table described by a TableDescriptor as HTML for JSP pages, turns its rows into
 * key/value rows, URL-encoded lines or lists of display strings for export, and imports CSV files
 * into a database table. The constructor derives two parallel column arrays from the descriptor:
 * m_column drives header output and batch detection, while m_extColumns drives the data cells.
 * Printing runs header, then one row per step of the descriptor's Result cursor, then footer, and
 * print adds page navigation after the table. Because rows are consumed through Result.next, the
 * export methods reset the page and page size or regenerate the result before reading rows. Many
 * interface methods here only emit a deprecation warning.
 */
package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.QCMergeAction;
import com.calretro.pacs.common.interfaces.action.Action;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.result.SingleRowResult;
import com.calretro.pacs.common.interfaces.table.Cell;
import com.calretro.pacs.common.interfaces.table.Column;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.Header;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.common.interfaces.table.Table;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.common.interfaces.table.TableProperties;
import com.calretro.pacs.common.interfaces.table.TopCell;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.StudyRecordRow;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.MahagoniToolbox;

import mellevex.exception.IMException;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.JspSession;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LDSRecord;
import mellevex.layout.datasource.LayoutDescriptor;
import mellevex.types.enumeration.IMTypeos;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;
import mellevex.util.LockLocal;
import mellevex.util.OperLogEntry;
import mellevex.util.Syslog;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.simple.JSONObject;

public class TableImpl
 implements Table
  {

  public static final int SAFETY_LIMIT = 50;
  /**
   * Page size above which printing a table writes one syslog message per call, with the user id
   * and the requested row count.
   */
  public static final int WATCH_LIMIT = 30;

  TableDescriptor m_descriptor;
  /**
   * Columns for the fields that have a header name, plus the descriptor's extra columns; used for
   * both header rows and for detecting a BatchHeader.
   */
  Column[] m_column;
  /**
   * Same columns in the same order as m_column, except that index 0 may be swapped for the
   * descriptor's ext first column; used for every data cell and for the exported extra values.
   */
  Column[] m_extColumns;
  /**
   * Sum of the colspans of all data cells and extra columns, accumulated in tableInit.
   */
  int m_iwidth = 0;
  /**
   * Default false; when set, page navigation adds an export link and, with the import flag and the
   * right role, a raw export link.
   */
  protected boolean m_bIsExportable = false;
  /**
   * Default false; when set, users with the Admin or Support right get the raw export link and an
   * import popup link.
   */
  protected boolean m_bIsImportable = false;

  /*################################################################################
   / export
   /##############################################################################*/
  public static boolean isExporting(Map<String, String[]> params)
   {
   // True when the request parameters carry any cExport value, which the export link built in
   // printPageNavigation appends as cExport=true.
   return 
           null != MahagoniToolbox.getValue(params, "cExport");
   }

  @Override
  public boolean handleExport(Session session)
          throws IOException
   {
   // Does no export and returns false, so callers must use another export path.
   Helper.deprecationWarning();
   return false;
   }

  /**
   * Undoes CSV quoting on one value: trims it, drops one leading and one trailing double quote,
   * then collapses doubled quotes. Example: the raw text  "a ""b"""  becomes a "b".
   */
  public static String importDecode(String s)
  /* converts from the csv format
   */
   {
   s=s.trim();
   // cuts the first and the last character if they are '"'
   if (s.startsWith("\""))
    { s=s.substring(1); }
   // A value made only of one quote character becomes empty after the first strip, so this check
   // finds nothing left to remove.
   if (s.endsWith("\""))
    { s=s.substring(0,s.length()-1); }
   s=Helper.replace(s,"\"\"","\"");
   return s;
   }

  /*- importFromFile ----------------------------------
   / Imports the content of the file to the db. 
   / fileName is the name (path) of the file.
   / tableName is the name of the table where the values are inserted. 
   /   It should be a root table.
   / File format: 
   /  First Line: column headers / labels in csv format
   /  Additional lines: records
   /  The number of values in a record MUST BE EQUAL to the number of labels.
   / Labels are matched to the columns using the following algorithm:
   /  label found as column id
   /  label found as header text
   -*/
  public static void importFromFile(Session session,
                                         String fileName,
                                         String tableName)
     throws IMException
    {
    // The broker is used only to fetch the table's UI name for the operation log at the end.
    TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    Helper.DEBUG("import file file name:"+fileName);
    Helper.DEBUG("import file table name:"+tableName);
    //
    if (tableName==null)
     { throw new IMException("Table name not defined"); }
    //
    String content=Helper.readTextFile(fileName);
    if (content==null)
     { Helper.ERRORLOG("No content in the file:"+fileName);
       throw new IMException("No content in the file"); }
    Helper.DEBUG("import file content:"+content);
    //--------------------
    // Reading the file, and assigning to an array of Strings
    StringTokenizer lines=new StringTokenizer(content,"\n");
    String headers="";
    // Takes the first token as the header line; since tokens are never empty, the loop stops on
    // the first token and the empty check below fires only for content with no tokens.
    while (lines.hasMoreTokens())
     {
     headers=lines.nextToken();
     if (headers.length()>0)
      { break; }
     }
    if (headers.length()==0)
     { throw new IMException("No headers found (only empty lines in the file)"); }
    Helper.DEBUG("import file headers:"+headers);
    // parses the headers (uses one of the lines)
    String[] slabels=Helper.splitNotQuoted(headers,",",'"');
    int labelnum=slabels.length;
    if (labelnum==0)
     { throw new IMException("No labels found in the header (first row) of the file"); }
    // slabels now contains the csv labels. For each label, we will find
    // a colid which will be used to import the data.
    String[] colids=new String[labelnum];
    // Field manager over the single target table; its field list and header names are the only
    // candidates a label can match.
    IMBaseFieldManager fm=new IMBaseFieldManagerImpl( new String[]{tableName});
    String[] aFields=fm.getFields();
    // Each label is compared against every field, first by exact field id and otherwise by the
    // field's trimmed header name; one label matching two fields throws, and a label matching none
    // throws after the scan.
    for (int lab=0; lab<slabels.length; lab++)
     {
     String label=importDecode(slabels[lab]);
     Helper.DEBUG("import file label:'"+label+"'");
     for (int i=0; i<aFields.length; i++)
      {
      if (label.equals(aFields[i]))
       {
       // Only a single label resolving to several fields is rejected; two different labels may
       // still resolve to the same field.
       if (colids[lab]!=null) 
        { throw new IMException("This colid '"+label+
                                    "' belongs to multiple colids in the table "
                                    +tableName+" ("
                                    +colids[lab]+" and "+aFields[i]); }
       colids[lab]=aFields[i];
       Helper.DEBUG("import colid found:"+aFields[i]);
       }
      else
       {
       String header=fm.getHeaderName(aFields[i]);
       if (header!=null)
        {
        header=header.trim();
        Helper.DEBUG("checking header:'"+header+"'");
        // The comparison is exact and case-sensitive, so a label "Name" does not match a header
        // "name".
        int c=label.compareTo(header);
        if (c==0)
         { 
         if (colids[lab]!=null) 
          { throw new IMException("This label '"+label+
                                      "' belongs to multiple colids in the table "
                                      +tableName+" ("
                                      +colids[lab]+" and "+aFields[i]); }
         colids[lab]=aFields[i];
         Helper.DEBUG("import colid found for label:"+aFields[i]);
         }
        }
       }
      }
     if (colids[lab]==null)
      {
      throw new IMException("This label '"+label+"' cannot be found in the table "+tableName);
      }
     }
    //--------------------------
    // Getting the layout type from the layoutdesciptor
    LayoutDescriptor ldesc=LayoutDescriptor.getLD4Table(tableName);
    //--------------------------
    if (ldesc==null)
     { Helper.ERRORLOG("no layout desc for:"+tableName);
       throw new IMException("This table ("+tableName+") is not applicable for Import"); }
    //-------------------------- 
    String layoutType=ldesc.m_slayoutType;
    if (layoutType==null)
     { Helper.ERRORLOG("no layout type for:"+tableName);
       throw new IMException("This table ("+tableName+") is not applicable for Import"); }
    Helper.DEBUG("import layouttype:"+layoutType);
    DBLayoutDataSource dblds=EntryLayoutFactory.getDefaultDBLDS(layoutType,session);
    //--------------------
    // Reading the rest of the lines and adding records
    int linecou=0;
    while (lines.hasMoreTokens())
     {
     String line=lines.nextToken().trim();
     // Lines that are blank after trimming are skipped without counting.
     if (line.length()>0)
      {
      String[] values=Helper.splitNotQuoted(line,",",'"');
      if (values.length!=colids.length)
       {
       throw new IMException("There are "+values.length+
                                 " values (not matching the number of lables, which is "+
                                 colids.length+  
                                 ") in this line:<BR>"+line);
       }
      // A fresh entry with one root record for the table is built per line and bound to the data
      // source before values are set.
      DBLDSEntry entry=new DBLDSEntry(dblds);
      LDSRecord rootRec=entry.addRecord(tableName,null);
      dblds.setEntry(entry);
      //--------------- going thru all the values
      for (int val=0; val<values.length; val++)
       {
       String value=importDecode(values[val]); 
       Helper.DEBUG("import value:'"+value+"'");
       // Allowing easy writing "___NULL___" for empty values in CSV
       if ("___NULL___".equals(value))
        { continue; }
       rootRec.setValue(colids[val],value);
       }
      //----------------
      try
       { entry.commit();
         linecou++; }
      catch (Exception e)
       { Helper.defaultCatch(e);
         throw new IMException("Internal error, possibly duplicate ID, see error.log"); }
      }
     }
    //--------------------------
    // operation logger
    OperLogEntry logEntry=new OperLogEntry(OperLogEntry.LEVEL.OTHER,"Import Table");
    logEntry.setField(OperLogEntry.FIELD.USER,session.getUser().getUserId());
    logEntry.setField(OperLogEntry.FIELD.HOST,session.getClientAddress().getHostAddress());
    logEntry.setField(OperLogEntry.FIELD.MESSAGE,linecou+
                                                 " new records were imported to the table '"
                                                 +tb.getTableUiName(tableName)+"'");
    // Marked as deprecated; it writes nothing.
    logEntry.log(session,"Table.java",0,6);
    }

  @Override
  public void createPrintFriendly(Session is)
          throws IOException
   {
   Helper.deprecationWarning();
   }

  private void tableInit()
   {
   // Builds the column arrays from the descriptor's field list and its extra columns; runs once
   // from the constructor.
   String[] field=m_descriptor.getTableParams().getFields();
   Hashtable<String,Column> extraCols=m_descriptor.getExtraColumns();
   Vector<Column> v = new Vector<Column>();
   for (int i = 0; i < field.length; i++)
    {
    // A field gets a column when the descriptor has no field manager or when the manager knows a
    // header name for it, so m_column can be shorter than the field list.
    if (m_descriptor.getFieldManager()==null
     || m_descriptor.getFieldManager().getHeaderName(field[i])!=null)
     {
     DataHeader header=new DataHeader(m_descriptor,field[i]);
     DataCell cell=new DataCell(m_descriptor,field[i]);
     Column col = new ColumnImpl(header,cell,field[i]);
     v.add(col);
     // Width counts the cell's colspan, so a cell spanning two columns adds 2.
     m_iwidth += cell.getColspan();
     }
    }
   boolean firstDefined=false;
   if (extraCols!=null)
    {
    // Extra columns come in Hashtable key order, not insertion order; the key "_FIRST" is put at
    // index 0 and every other key is appended after the field columns.
    Enumeration<String> e=extraCols.keys();
    while (e.hasMoreElements())
     {
     String pos=e.nextElement();
     Column col=extraCols.get(pos);
     m_iwidth+=col.getCell().getColspan();
     if (pos.equals("_FIRST"))
      { firstDefined=true; v.add(0,col); }
     else
      { v.add(col); }
     }
    }
   // m_column is copied before the first column is replaced, so headers keep the "_FIRST" extra
   // column's header while data rows use the ext first column.
   m_column=v.toArray(new Column[0]);
   // The swap happens only when a "_FIRST" extra column exists and the descriptor returns a
   // non-null ext first column; otherwise both arrays hold the same columns.
   if (firstDefined)
    { Column extFirstCol=m_descriptor.getExtFirstCol();
      if (extFirstCol!=null)
       { v.set(0,extFirstCol); }
      }
   m_extColumns=v.toArray(new Column[0]);
   }

  /**
   * Keeps the descriptor and builds the column arrays from it right away; later changes to the
   * descriptor's fields do not rebuild them.
   */
  public TableImpl(TableDescriptor tdesc)
   {
   m_descriptor = tdesc;
   m_column = null;
   tableInit();
   }

  protected void printHeader(Session is,TableProperties tp)
          throws IOException
   {
   // Marked as deprecated; prints nothing.
   Helper.deprecationWarning();
   }
  /**
   * Writes two header rows, letting each column's header print its own cells for the first and
   * then the second row, in m_column order.
   */
  protected void printHeader(JspSession js,TableProperties tp,boolean modifiable)
          throws IOException
   {
   js.m_out.println("<TR class=HeaderRow><!--first header row-->");
   int i;
   for (i=0;i < m_column.length;i++)
    {
    Header h=m_column[i].getHeader();
    h.printFirstRow(js,modifiable);
    }
   js.m_out.println("</TR>");
   js.m_out.println("<TR class=HeaderRow><!--second header row-->");
   for (i=0;i < m_column.length;i++)
    {
    Header h=m_column[i].getHeader();
    h.printSecondRow(js,modifiable);
    }
   js.m_out.println("</TR>");
  }

  protected void printFooter(PrintWriter out,TableProperties tp)
          throws IOException
   {
   Helper.deprecationWarning();
   }

  /**
   * Emits a script block, then one data row with a cell per entry of m_extColumns.
   */
  protected void printDataRow(JspSession js,
                              Result result,
                              Result parentResult,
                              int style,
                              int rowOffset,
                              boolean isExpanded)
          throws IOException
   {
   js.m_out.println("<SCRIPT>");
   // For updatable tables the row id is published as the JS variable rowId_<rowOffset>, e.g.
   // rowId_3 for the fourth printed row.
   if (m_descriptor.isUpdatable())
    { js.m_out.println(JSHelper.getPureJSVarDef("rowId_"+rowOffset, result.getRowID(js.m_session))); }
   // expArray[rowOffset] is true for child rows (a parent result is given) and false for top-level
   // rows; the array itself is declared once in printTableWithoutPageNavigation.
   if (isExpanded)
    { js.m_out.println("expArray["+rowOffset+"]="+(parentResult!=null)); }
   js.m_out.println("</SCRIPT>\n");
   js.m_out.println("<TR class=DataRow>");
   // Each cell starts at the running sum of previous colspans; colspans 1, 2, 1 give offsets 0, 1
   // and 3.
   int colOffset = 0;
   for (int i=0;i < m_extColumns.length;i++)
    {
    Cell c=m_extColumns[i].getCell();
    c.print(js,result,parentResult,style,colOffset,rowOffset);
    colOffset+=c.getColspan();
    }
   js.m_out.println("</TR>");

   }

  /**
   * Reads the current row's value for each field of m_extColumns and returns them as field/value
   * pairs in column order; the style, offset and expansion arguments do not affect the result.
   */
  protected KeyValueList<String,String> getDataRow(Session is,
                                Result result,
                                Result parentResult,
                                int style,
                                int rowOffset,
                                boolean isExpanded)
          throws IOException
   {
  KeyValueList<String,String> lsresult = new KeyValueList<String,String>();
   for (int i=0;i < m_extColumns.length;i++)
    {
      String val = result.getValue(is,m_extColumns[i].getField());
      lsresult.add(m_extColumns[i].getField(),val);
    }
   return lsresult;
   }

  /**
   * Same cell order and offsets as printDataRow, but each cell prints through its AJAX form and no
   * row markup or script is written.
   */
  protected void printAJAXRows(Session is,
                              Result result,
                              Result parentResult,
                              int rowOffset)
          throws IOException
   {
   int colOffset = 0;
   for (int i=0;i < m_extColumns.length;i++)
    {
    Cell c=m_extColumns[i].getCell();
    c.printAJAX(is,result,parentResult,colOffset,rowOffset);
    colOffset+=c.getColspan();
    }
   }

  @Override
  public void printOneRowTable(Session is)
          throws IOException
   {
   // Marked as deprecated; prints nothing.
   Helper.deprecationWarning();
   }

  @Override
  public StudyRecordRow getOneRowTable(Session is) throws IOException
   {
     // An empty row object is returned when no columns were built.
     StudyRecordRow srr = new StudyRecordRow();
   if (m_column == null)
    return srr;
   // The properties are fetched and discarded before the result is read.
   m_descriptor.getTableProperties();
   Result result=m_descriptor.getResult();
   // Probes the row id and ignores a RuntimeException, so results without row ids still yield
   // data.
   try { result.getRowID(is); } catch (RuntimeException x) { /* no action */ }
   // Values come from the result's current position; no next call is made here.
   srr.setData(getDataRow(is,result,null,0,0,false));
   return srr;
   }
  @Override
  public void printTableWithoutPageNavigation(JspSession is)
          throws IOException
   { printTableWithoutPageNavigation(is,null,true); }
  @Override
  public void printTableWithoutPageNavigation(JspSession js,String formName,boolean modifiable)
          throws IOException
   {
   StringBuffer updateForm=null;
   // Nothing is printed when no columns were built.
   if (m_column==null) { return; }
   TableProperties tp=m_descriptor.getTableProperties();
   //
   Result result=m_descriptor.getResult();
   // Any BatchHeader among the columns makes this a batch table, which wraps the table in the
   // Batch form that the generated Select_ script walks.
   boolean isBatch=false;
   for (int i=0;i < m_column.length;i++)
    {
    Header h=m_column[i].getHeader();
    if (h instanceof BatchHeader)
     { isBatch=true; break; }
    }
   if (isBatch)
    {
    js.m_out.println("<form STYLE=\"margin: 0px; padding: 0px;\" id=batchForm name=Batch"+m_descriptor.getFormParams()+">");
    }
   if (formName!=null)
    {
    js.m_out.println("<form STYLE=\"margin: 0px; padding: 0px;\" name="+formName+">");
    }
   js.m_out.print("<TABLE border=1 cellpadding=0 cellspacing=0 width=\"100%\">");
   //-------
   if (isBatch)
    {
    // In a batch table the first column gets zero relative width and the rest share one column
    // group of m_column.length-1 columns.
    js.m_out.println("<colgroup><col width=0*></colgroup>");
    js.m_out.println("<colgroup span="+(m_column.length-1)+"></colgroup>");
    }
   //-------
   printHeader(js,tp,modifiable);

   boolean warned=false;
   int rowOffset=0;
   // Expansion is used only when the result is an ExpandableResult that reports itself expanded;
   // expArray must exist before any row script assigns into it.
   boolean isExpanded= result instanceof ExpandableResult && ((ExpandableResult)result).isExpanded();
   if (isExpanded)
    {
    js.m_out.println("<SCRIPT>");
    js.m_out.println("var expArray = new Array();");
    js.m_out.println("</SCRIPT>\n");
    }
   while (result.next(js.m_session))
    {
    // Only on the first row the row id is probed; when that throws a RuntimeException updateForm
    // stays null and no row ids are collected for the whole table.
    if (rowOffset==0)
     {
     try { result.getRowID(js.m_session); updateForm=new StringBuffer(1024);  } catch (RuntimeException x) { /* no action */ }
     }
    // getCurrentPageSize counts all rows again, so it is checked only until the first warning for
    // this call is logged.
    if (!warned && getCurrentPageSize(js.m_session) > WATCH_LIMIT)
     {
     warned=true;
     String message = "The user \"" + js.m_session.getUser().getUserId() + "\" requested a table with " + getCurrentPageSize(js.m_session) + " rows at page ";
     Syslog log = new Syslog("Table.java", 0, IMEnvBase.getEnv("LOG_FACILITY"));
     log.syslog(6, message);
     }
    // expRows stays null in this loop, so the last-row flag of the style is true and the child-row
    // loop does not run.
    SingleRowResult[] expRows=null;
    if (updateForm!=null)
     { updateForm.append("&"+Helper.URLEncodeUTF8("id_"+result.getRowID(js.m_session))+"="+rowOffset);  }
    // The post-increment gives the first row offset 0 and hands each later row the next offset.
    printDataRow(js,result,null,CellImpl.getStyle(isExpanded,false,false,expRows==null || expRows.length==0),rowOffset++,isExpanded);
    if (isExpanded && expRows!=null)
     {
     for (int i=0;i < expRows.length;i++)
      {
      if (updateForm!=null)
       {
       // Child rows add the suffix "_R" to their offset unless their record source is "LOCAL".
       updateForm.append("&"+Helper.URLEncodeUTF8("id_"+expRows[i].getRowID(js.m_session))+
                         "="+rowOffset+(("LOCAL".equals(expRows[i].getRecordSource()))?"":"_R") ); 
       }
      printDataRow(js,expRows[i],result,CellImpl.getStyle(true,true,false,i==expRows.length-1),rowOffset++,isExpanded);
      }
     }
    }
    
   printFooter(js.m_out,tp);
   
   //---- Generates the JS variable for the updates of the rows
   if (updateForm!=null && updateForm.length()>0)
    {
    js.m_out.println(JSHelper.getJSVarDef("updateDataQuery",updateForm.toString()));
    }
   //-------
   js.m_out.print("</TABLE>");
   // A single closing form tag is written when either the batch form or the named form was opened.
   if (isBatch || formName!=null)  { js.m_out.print("</FORM>"); }
   }

  /**
   * Returns the number of rows on the current page: all rows when paging is off or the page size
   * is below 1, otherwise what remains after the earlier pages, capped at the page size.
   */
  private int getCurrentPageSize(Session is)
  {
      Result result=m_descriptor.getResult();
      int countRows=result.countAll(is);
      if (!m_descriptor.hasPageing())
	  return countRows;
      int pageSize=m_descriptor.getPageSize();
      if (pageSize<1) // unlimitted
	  return countRows;  
      int page=m_descriptor.getPage();
      // With 75 rows and 30 per page, page 3 leaves 75-60=15 rows and page 1 is capped at 30; a
      // page past the end gives a negative count, which never exceeds WATCH_LIMIT.
      int rest=countRows-pageSize*(page-1);
      return Math.min(rest, pageSize);
  }

  @Override
  public void printPageNavigation(JspSession js)
          throws IOException
   {
   // Everything below is printed only for paged descriptors; otherwise the method writes nothing.
   Result result = m_descriptor.getResult();
   boolean isNonCompleteResult = false;
   // A Limited result that reports itself incomplete holds only part of the matching rows, which
   // the last page and the last-page links mark with the error style.
   if (result instanceof Limited) isNonCompleteResult = !((Limited) result).isComplete();

   TableParams params = m_descriptor.getTableParams();

   if (m_descriptor.hasPageing())
    {
    // get properties
    int countRows=result.countAll(js.m_session);
    int pageSize=m_descriptor.getPageSize();
    int page=m_descriptor.getPage();
    // calculate bounds
    int lPage=(countRows-1) / pageSize + 1;
    // Centers a window of up to eleven page links on the current page: with 40 pages, page 20
    // gives 15 to 25, and page 2 gives end 7, start 1, then end 11.
    int endPage=Math.min(lPage,page+5);
    int startPage=Math.max(1,endPage-10);
    endPage=Math.min(lPage,startPage+10);
    String blackText = "";
    String warnText  = "<span class=FontError>";
    js.m_out.println("<TABLE border=1 cellpadding=0 cellspacing=0 width=100%>");
    List<String> errors = result.getErrors();
    // The result limit input is shown only for a Limited result with a post limit whose limit is
    // not -1.
    boolean editLimit=(result instanceof Limited) && ((Limited)result).isPostLimit() &&
                                                     ((Limited)result).getLimit()!=-1;
    // A warning row appears when the current page is the last page of an incomplete result or the
    // result reports errors, and lists the partial message and each error on its own line.
    if ((isNonCompleteResult && page == lPage) || errors.size()>0)
     { js.m_out.println("<TR class=BgShadow>");
       js.m_out.println("<TD valign=\"bottom\" align=\"center\" width=\"100%\"><BR>");
       js.m_out.println("<FONT size=\"+1\">"+warnText+"<B>");
       if (isNonCompleteResult && page == lPage)
        {
        String message = ((Limited) result).partialMessage();
        js.m_out.println(message+
                         (editLimit?" "+LocalizedMessage.getSimpleMessage("TABLE_OR_MODIFY_THE_LIMIT"):"")
                         +"<br>");
        }
       for (int i=0; i<errors.size(); i++)
        { js.m_out.println(errors.get(i)+"<br>"); }
       js.m_out.println("</b></span></font><br></TD></TR>");
       }
    js.m_out.println("<TR class=BgShadow>");
    js.m_out.println("<TD valign=\"bottom\">");
    //-----------------
    js.m_out.println("<TABLE cellspacing=12 width=\"100%\">");
    js.m_out.println("<TR>");
    js.m_out.print("<TD width=\"1%\" align=\"left\">");
    js.m_out.println("<FONT size=4><B>"+LocalizedMessage.getSimpleMessage("TABLE_PAGE")+"</b></font></td>");
    js.m_out.print("<TD width=\"1%\" align=\"left\">");
    // The "first" link is printed only when the page window does not already start at page 1.
    if (startPage!=1)
     {
     js.m_out.print("<NOBR><FONT size=4>");
     js.m_out.print("<B><A href=\""+params.getPageLink(m_descriptor, 1)+"\">"+LocalizedMessage.getSimpleMessage("TABLE_FIRST")
			+"</a></b></font></nobr>");
    }
    js.m_out.println("</td>");
    //--------------
    for (int pcount=startPage;pcount<=endPage;pcount++)
     {
     js.m_out.print("<TD width=\"8%\" align=\"center\"><B>");
     // The last page of an incomplete result is drawn in the error style, both as the current page
     // and as a link.
     boolean isLastPageOfNCResult = (pcount==lPage && isNonCompleteResult);
     if (page==pcount)
      js.m_out.print("<FONT size=4>"+(isLastPageOfNCResult?warnText:blackText)+pcount+(isLastPageOfNCResult?"</span>":"")+"</font>");
     else
      if (isLastPageOfNCResult)
       {
       js.m_out.print("<FONT size=2>");
       js.m_out.print("<A href=\""+params.getPageLink(m_descriptor, pcount)+"\">");
       js.m_out.print(warnText+pcount+"</span></a></font>");
       }
      else
       {
       js.m_out.print("<FONT size=2>");
       js.m_out.print("<A href=\""+params.getPageLink(m_descriptor, pcount)+"\">");
       js.m_out.print(pcount+"</a></font>");}
     js.m_out.println("</b></td>");
     }

     js.m_out.print("<TD width=\"1%\" align=\"center\">");
    // The "last" link is printed only when the window does not reach the last page, using the
    // error style for incomplete results.
    if (endPage!=lPage)
     {
     if (isNonCompleteResult)
      {
      js.m_out.print("<NOBR><FONT size=4><B>");
      js.m_out.print("<A href=\""+params.getPageLink(m_descriptor, lPage)+"\">"+warnText
			+LocalizedMessage.getSimpleMessage("TABLE_LAST")+"</span></font></a></b></font></nobr>");
      }
     else
      {
      js.m_out.print("<NOBR><FONT size=4><B>");
      js.m_out.print("<A href=\""+params.getPageLink(m_descriptor,lPage)+"\">"
			+LocalizedMessage.getSimpleMessage("TABLE_LAST")+"</a></b></font></nobr>");
      }
     }
    js.m_out.println("</td>");
    //*******
    js.m_out.println("</tr>");
    js.m_out.println("<TR>");
    //------ the form for page size
    js.m_out.println("<FORM action=\""+m_descriptor.getIndexPage()+"\">");
    int colspan=11;
    if (m_descriptor.hasRefresh()) colspan-=3;
    if (editLimit) colspan-=2;
    js.m_out.println("<TD colspan="+colspan+" align=\"right\" nowrap>");
    js.m_out.println("<FONT size=3><B>"+LocalizedMessage.getSimpleMessage("TABLE_PAGE_SIZE")+":");
    js.m_out.println("<INPUT type=\"input\" name=\"cPageSize\" value=\""+pageSize+"\" size=4 maxlength=4>");
    js.m_out.println("</b></font></td>");
    if (editLimit)
     {
     js.m_out.println("<TD colspan=2 align=\"right\" nowrap>");
     js.m_out.println("<FONT size=3><B>"+LocalizedMessage.getSimpleMessage("TABLE_RESULT_LIMIT")+":");
     js.m_out.println("<INPUT type=\"input\" name=\"cResultLimit\" value=\""+
                                                                  ((Limited)result).getLimit()+
                                                                  "\" size=5 maxlength=5>");
     js.m_out.println("</b></font></td>");
     }
    //------------------ the refresh form
    if (m_descriptor.hasRefresh())
     {
     int refresh=m_descriptor.getRefresh();
     js.m_out.println("<TD colspan=3 align=\"center\" nowrap>");
     js.m_out.println("<FONT size=3><B>"+LocalizedMessage.getSimpleMessage("TABLE_REFRESH_TIME")+":");
     js.m_out.println("<SELECT name=\"cRefr\">");
     // Each setting has the form seconds=label; an entry without '=' makes substring throw and any
     // unparsable entry is skipped silently.
     String[] refreshSettings=m_descriptor.getRefreshSettings();
     if (refreshSettings!=null)
      {
      for (int i=0; i<refreshSettings.length; i++)
       {
       try
        {
        int p=refreshSettings[i].indexOf("=");
        String strSec=refreshSettings[i].substring(0,p);
        String strDisplay=refreshSettings[i].substring(p+1);
        int nSec=Integer.parseInt(strSec.trim());
        // printOption only emits a deprecation warning, so no option tags are written from these
        // settings.
        printOption(js.m_out,nSec,strDisplay.trim(),refresh);
        }
       catch (Throwable e)
        {
        }
       }
      }
     js.m_out.println("</select></b></font>");
     js.m_out.println("</td>");
     }
    //***********************
    js.m_out.print("<TD>");
    js.m_out.print("<FONT size=3><B>");
    js.m_out.print(JSHelper.getJsInputLocalizedButton(new BrowserInfo(), "BUTTON_CHANGE", "", "Changed"));
    js.m_out.println("</b></font></td>");
    //*****
    if (m_bIsExportable)
     {
     // The export link repeats the table's query string and adds cExport=true, which isExporting
     // recognizes.
     String passParam = m_descriptor.getTableParams().getQueryString();

     if(passParam != null && !"".equals(passParam))
      passParam += "&cExport=true";
     else
      passParam = "cExport=true";
     //**** EXPORT button
     js.m_out.print("<TD><FONT size=3><B>");
     js.m_out.print("<A HREF='"+m_descriptor.getIndexPage()+"?"+passParam+
                   "' onMouseOver=\"window.status='Export'; return true\">");
     js.m_out.print(JSHelper.getJsLocalizedButton("BUTTON_EXPORT","BUTTON_EXPORT",false)+"</a><BR>");
     js.m_out.println("</td>");
     // RAW Option
     if (m_bIsImportable && js.m_session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support}))
      {
      js.m_out.print("<TD>");
      js.m_out.print("<A HREF='"+m_descriptor.getIndexPage()+"?"+passParam+
                    "&isRaw=true "+
                    "' onMouseOver=\"window.status='Export'; return true\">");
      js.m_out.print(JSHelper.getJsLocalizedButton("BUTTON_EXPORT_RAW","BUTTON_EXPORT_RAW",false)+"</a><BR>");
      js.m_out.println("</td>");
      }
     }
    //*****
    if (m_bIsImportable && js.m_session.getRights().hasAnyOf(new PacsRight[]{PacsRight.Admin, PacsRight.Support}))
     {
     js.m_out.print("<TD>");
     // The import popup passes the field manager's table name as cTable.
     js.m_out.print("<A HREF=\"#\" onclick=\"window.open( '/cases/importFile.jsp?cTable="+
                                                    m_descriptor.getFieldManager().getTableName()+
                                                    "', 'Import', "+
                                                    "'resizable=yes,scrollbars=yes,top=200,left=400,width=500,height=200'); return false;\">");
     js.m_out.print(JSHelper.getJsLocalizedButton("BUTTON_IMPORT","BUTTON_IMPORT",false)+"</a>");
     js.m_out.println("</td>");
     }
    // The hidden cPage=1 makes a submitted size, limit or refresh change reopen the table on its
    // first page.
    params.printPageFormParams();
     js.m_out.println("<INPUT type=\"hidden\" name=\"cPage\" value=\"1\">");
    js.m_out.println("</form>");
    js.m_out.println("</tr></TABLE>");
    js.m_out.println("</TD></TR></TABLE>");
    }
   }
  //******************************************************************************
  @Override
  public void printExtraPart(Session is,String content)
          throws IOException
   {
   Helper.deprecationWarning();
   }
  //******************************************************************************
  @Override
  public void print(JspSession js) throws IOException
   {
   //---- TEST ---------- additional CG
   boolean isTest = -1 != m_descriptor.getTableParams().getQueryString().indexOf("cTestFriendly");
   if (isTest)
    { printTabSepTableContent(js.m_session,js.m_out); return; }
   //--------------------
   printTableWithoutPageNavigation(js);
   printPageNavigation(js);
   }
  /*-------------------------
   / Prints a single option for the REFRESH option list.
   -------------------------*/
  private void printOption(PrintWriter out,int value,String text,int currentValue )
          throws IOException
   {
   Helper.deprecationWarning();
   }
  @Override
  public void printTableTop(JspSession is) throws IOException, IMException
  {
	  // Opens the top table; for worklist parameters with compound lists it first prints the
	  // current list names as links.
	  TableParams params = m_descriptor.getTableParams();

	  is.m_out.println("<TABLE border=1 cellpadding=0 cellspacing=0 width=\"100%\">");

	  if (params instanceof WorklistTableParams) {
		  WorklistTableParams wtp = (WorklistTableParams)params;
		  List<ListDescriptor> listList = wtp.getCompoundLists();

		  if (listList != null && listList.size() > 0) {
			  is.m_out.println("<TR class=BgShadow>");
			  is.m_out.println("<TD width=\"100%\"><BR><TABLE border=0 width=\"100%\" ><TR>");

			  // More than one list selects the compound-list caption instead of the single-list
			  // one.
			  String listMsg = (listList.size() > 1)?
				  LocalizedMessage.getSimpleMessage("TABLE_CURRENT_LIST_COMPOUND"):
				  LocalizedMessage.getSimpleMessage("TABLE_CURRENT_LIST");

			  is.m_out.println("<TD>&nbsp;&nbsp;<font size=4>" + listMsg + ": ");
			  for (int i = 0; i < listList.size(); i++) {
				  // Each list is shown as owner/name, URL-encoded in the link and HTML-encoded in
				  // the text, joined by " + " except after the last one.
				  String list = listList.get(i).getListOwner() + "/" + listList.get(i).getListName();
				  String td = "<a href='/cases/index.jsp?cList_0=" + Helper.URLEncodeUTF8(list) + "'>";
				  td += Helper.htmlEncode(list) + "</a>";
				  if(i < listList.size() - 1)
					  td += " + ";
				  is.m_out.println(td);
			  }
       is.m_out.println("</font></td></tr></table></td></tr>");
		  }
	  }

	  TopCell[] cell = m_descriptor.getTopCells();
	  // Without top cells only a non-breaking space is written and the method returns.
	  if (cell == null) {
		  is.m_out.print("&nbsp;");
		  return;
	  }
	  is.m_out.println("<TR class=BgShadow>");
	  is.m_out.println("<TD width=\"100%\"><BR><TABLE border=0 width=\"100%\" ><TR>");
          for (int i=0;i < cell.length;i++)
	  {
	      cell[i].print(is);
	  }
	  is.m_out.println("</tr></table><br></td></tr></table>");
  }
  /*################################################################################
   / Print Scripts and styles (common)
   /##############################################################################*/
  public static void printCommonScript(PrintWriter out)
          throws IOException
   {
   // Writes the tab styles, the table script include and the favicon link shared by table pages.
   TabBean.writeStyleOnly(out);
   JSHelper.printJsInclude(out, "/cases/js/TableScripts.js");
   out.println  ("\n<link rel=\"shortcut icon\" href=\"/favicon.ico\" type=\"image/x-icon\">");
   }
  /*################################################################################
   / script
   /##############################################################################*/
  public static void printUpdateScript (Session is)
          throws IOException
   {
    // Marked as deprecated; prints nothing.
    Helper.deprecationWarning();
   }
  @Override
  public void printScript(TableParams tParams,
                          Session is) throws IOException
   {
   Helper.deprecationWarning();
   }
  @Override
  public void printScript(TableParams tParams,
                          JspSession js,
                          String[] batchCheckboxNames) throws IOException
   {
   // Despite the deprecation warning, this overload still writes the full table script.
   Helper.deprecationWarning();
   boolean isFilterScript=false;
   boolean isSortsScript=false;
   boolean isBatchScript=false;

   // Each script block is emitted only when needed: filter popup for filterable tables, sort popup
   // for sortable tables with a SortsTopCell, and the select-all function for batch tables.
   isFilterScript=m_descriptor.isFilterable();

   TopCell[] cell = m_descriptor.getTopCells();
   if(m_descriptor.isSortable() && null != cell)
    {
    for(int i = 0 ; i < cell.length ; i ++)
     {
     if(cell[i] instanceof SortsTopCell)
      {
      isSortsScript = true;
      break;
      }
     }
    }
   for (int i=0;i < m_column.length;i++)
    {
    Header  h=m_column[i].getHeader();
    if(h instanceof BatchHeader)
     { isBatchScript=true;break; }
    }
   //******************
   js.m_out.println("<SCRIPT language=\"JavaScript\">\n");
   //******
   js.m_out.println(" var hasPageRefreshTimer = 0;\n");
   int refresh=m_descriptor.getRefresh();
   String page=m_descriptor.getIndexPage();
   String qs=m_descriptor.getTableParams().getQueryString();
   // Normalizes the query string to start with '&' and carry r_no_refresh=true; "?a=1" becomes
   // "&a=1&r_no_refresh=true" and the page URL ends with "?a=1&r_no_refresh=true".
   if (qs.startsWith("?"))
    { qs="&"+qs.substring(1); }
   if(!qs.startsWith("&"))
    { qs="&"+qs;}
   //-----
   if(qs.indexOf("&r_no_refresh=true")==-1)
    qs += "&r_no_refresh=true";
    //-----
   if(!"".equals(qs))
    page+="?"+qs.substring(1);

    js.m_out.println(" function refreshTablePage() {");
    js.m_out.println("   location.href='"+page+"';");
    js.m_out.println(" }\n");

   // A positive refresh interval in seconds starts a JS timer in milliseconds, e.g. 60 gives
   // setTimeout after 60000 ms that reloads the page.
   if (refresh>0)
    {
    js.m_out.println(" var tablePageRefreshTimer;\n");
    js.m_out.println(" hasPageRefreshTimer = 1;\n");

    js.m_out.println(" function startTablePageRefreshTimer() {");
    js.m_out.println("   tablePageRefreshTimer = setTimeout(\"refreshTablePage()\", "+(1000*refresh)+");");
    js.m_out.println(" }\n");
    js.m_out.println(" function cancelTablePageRefreshTimer() {");
    js.m_out.println("   if ( tablePageRefreshTimer != undefined ) {");
    js.m_out.println("     clearTimeout( tablePageRefreshTimer );");
    js.m_out.println("     tablePageRefreshTimer = undefined;");
    js.m_out.println("   }\n");
    js.m_out.println(" }\n");

    js.m_out.println("startTablePageRefreshTimer();\n");
    }

    //------------------------------
    js.m_out.println("\tvar lockid = \""+LockLocal.generateID()+"\";");
    js.m_out.println("\tvar backParam='"+TableParamsImpl.getBackParams(js)+"'");
    js.m_out.println("\tvar relevParam='"+tParams.getRelevParams()+"'");
    js.m_out.println("\tvar eQVParam='&cContext='+pageContext;");
    js.m_out.println("\tvar ePParam='"+((TableParamsImpl)tParams).getPassParamsExcept(new String[]{"PAGE"})+"'");

    String strListDesc=tParams.getPassParams();
    if(strListDesc == null)
     strListDesc="";

    js.m_out.println("\tvar filterParams='&cIndexPage="+
                                            Helper.URLEncodeUTF8(m_descriptor.getIndexPage())+
                                            "&cContext='+pageContext;");
    js.m_out.println("\tvar sortParams='"+m_descriptor.getIndexPage()+"?cPage=1&cContext='+pageContext;");
    js.m_out.println("\tvar expandParams='"+m_descriptor.getIndexPage()+"?cContext='+pageContext;");
    js.m_out.println("</script>");

    printCommonScript(js.m_out);
    //-----------------------------
    js.m_out.println("<SCRIPT language=\"JavaScript\">\n");
    // The current time is used as the window name, so the popups can address this window through
    // their parentwindow parameter.
    String selfName=""+System.currentTimeMillis();
    if (isFilterScript)
     {
     js.m_out.println("function popUpFilterWin( url ) {");
     js.m_out.println("    selfName = '"+selfName+"';");
     js.m_out.println("    self.name = selfName;");
     js.m_out.println("    url = '"+m_descriptor.getTableProperties().getPage("Filter")+"?' + url + filterParams + '&parentwindow=' + selfName;");
     js.m_out.println("    width = (1000*ratio);");
     js.m_out.println("    height = (250*ratio);");
     js.m_out.println("    w = open( url, selfName+'_popUpFilter','resizable=yes,scrollbars=yes,width='+width+',height='+height);");
     js.m_out.println("}");
     js.m_out.println();
     }
    if (isSortsScript)
     {
     js.m_out.println("function popUpSortWin(url,rows) {");
     js.m_out.println("\tselfName = '"+selfName+"';");
     js.m_out.println("\tself.name = selfName;");
     js.m_out.println("\turl = url + '&parentwindow=' + selfName;");
     js.m_out.println("\th = 220;");
     js.m_out.println("\tif (rows > 3) {");
     // The sort popup starts 220 high and grows 40 per row beyond three; five rows give 300, then
     // both sizes are scaled by ratio.
     js.m_out.println("\t\th = h + ((rows - 3) * 40);");
     js.m_out.println("\t}");
     js.m_out.println("\twidth = (600*ratio);");
     js.m_out.println("\theight = (h*ratio);");
     js.m_out.print  ("\tw = open( url, selfName+'_popUpSort',");
     js.m_out.println("      'resizable=yes,scrollbars=no,width='+width+',height=' + height );");
     js.m_out.println("}");
     js.m_out.println();
     }
    //---The part of the script which solves the ALL Rows checkbox
    if (isBatchScript)
     {
     // Select_ sets the checked state of every Batch form element whose name equals any given
     // checkbox name; the first name opens the condition and each further name adds an "||" test.
     if (batchCheckboxNames!=null && batchCheckboxNames.length>0)
      {
      js.m_out.println("function Select_( pTF )");js.m_out.println("{");
      js.m_out.println("  var i;");
      js.m_out.println("  for ( i = 0; i < self.document.Batch.length; i++ )");
      js.m_out.print  ("    if ( self.document.Batch.elements[i].name == '"+batchCheckboxNames[0]+"' ");
      for (int i=1; i<batchCheckboxNames.length; i++)
       {
       js.m_out.print("\n        || self.document.Batch.elements[i].name == '"+batchCheckboxNames[i]+"' ");
       }
      js.m_out.println(")");
      js.m_out.println("      self.document.Batch.elements[i].checked = pTF;");
      js.m_out.println("}");
      js.m_out.println();
      }
     }
    //-----------------------------
    js.m_out.println("</SCRIPT>");
   }
  /*################################################################################
   / TAB SEPARATED HEADER ROW
   /##############################################################################*/
  @Override
  public void printTabSepHeaderRow(PrintWriter out)
          throws IOException
   {
   // Marked as deprecated; prints nothing.
   Helper.deprecationWarning();
   }

  /*################################################################################
   / CSV HEADER ROW
   /##############################################################################*/
  public void printCommaSepHeaderRow(PrintWriter out,boolean colids)
          throws IOException
   {
   Helper.deprecationWarning();
   }

  @Override
  public void printCommaSepHeaderRow(PrintWriter out)
          throws IOException
   {
   // Delegates to the overload with field ids turned off, which is itself deprecated.
   printCommaSepHeaderRow(out,false);
   }

  /*################################################################################
   / Print Friendly HEADER ROW
   /##############################################################################*/
  @Override
  public void createPrintFriendlyHeaderRow(PrintWriter out)
          throws IOException
   {
   Helper.deprecationWarning();
   }

  /*################################################################################
   / HEADERS ROW
   /##############################################################################*/
  @Override
  public void printTabSepFieldsRow(PrintWriter out)
          throws IOException
   {
   Helper.deprecationWarning();
   }

  @Override
public String getTabSepFieldsRow()
   {
   // Joins the descriptor's field ids with tabs; ["A","B"] gives "A\tB" and an empty field list
   // gives an empty string.
   String[] field=m_descriptor.getTableParams().getFields();
   StringBuffer fieldsRow = new StringBuffer();

   for (int i=0; i < field.length; i++)
    { fieldsRow.append('\t').append(field[i]); }
   // deleting the leading '\t'
    if (0<fieldsRow.length())
     { fieldsRow.deleteCharAt(0); }

   return fieldsRow.toString();
   }

  /*################################################################################
   / TAB SEPARATED PAGE ROW
   /##############################################################################*/
  @Override
  public void printTabSepPageContent(PrintWriter out, boolean isProcessable) throws IOException
   {
   Helper.deprecationWarning();
   }

  @Override
  public void printTabSepPageContent(PrintWriter out,
                                     boolean isProcessable,
                                     boolean changeTabsToSpaces)
          throws IOException
   {
   Helper.deprecationWarning();
   }

  @Override
  public String getURLEncodedPageContent(Session is,int limit)
   {
   // Writes one line per remaining row, each value URL-encoded and separated by a space, with
   // empty or missing values written as "-".
   String[] field=m_descriptor.getTableParams().getFields();
   Result result=m_descriptor.getResult();
   StringBuilder record = new StringBuilder( 256 * 1024); // 256K
   int rowcount = 0;
   while (result.next(is))
    {
    // The limit is checked after next has moved to a row, so with limit 2 and three rows two lines
    // plus "INCOMPLETE=TRUE" are written, while exactly two rows give no marker; a limit of 0 or
    // less means no cap.
    if (limit > 0 && rowcount >= limit)
     {
     record.append("INCOMPLETE=TRUE\n");
     break;
     }
    rowcount++;
    StringBuilder row = new StringBuilder(1024);
    for (int i=0; i < field.length; i++)
     {
     String val = result.getValue(is,field[i],"-");
     //turn empty value to '-'
     if ("".equals(val)) val="-";
     row.append(' ').append(Helper.URLEncodeUTF8(val));
     }
    // deleting the leading ' '
    if (0<row.length()) row.deleteCharAt(0);
    record.append(row + "\n");
    }
   return record.toString();
   }

  /*################################################################################
   / CSV ROWS
   /##############################################################################*/
  @Override
  public void printCommaSepPageContent(PrintWriter out,boolean isProcessable)
          throws IOException
   {
   Helper.deprecationWarning();
   }

  /*################################################################################
   /      PRINT FRIENDLY PAGE ROW
   /#################################################################################*/
  @Override
  public void createPrintFriendlyPageContent(PrintWriter out) throws IOException
   {
   Helper.deprecationWarning();
   }

  /*################################################################################
   / TABSEPARATED TABLE CONTENT: HEADER + ALL ROWS
   /##############################################################################*/
  @Override
  public boolean printTabSepTableContent(Session is,PrintWriter out)
          throws IOException
   {
   // Resets the result to page 1 with a page size equal to the total count, so one page holds
   // every row.
   Result result=m_descriptor.getResult();
   result.getTableParams().setPage(1);
   int size= result.countAll(is);
   // A count of 0 is replaced by Integer.MAX_VALUE so the page size is never set to zero.
   if(size == 0) size = Integer.MAX_VALUE;
   result.getTableParams().setPageSize(size);
   // The begin and end marker lines are written only when the result was generated; otherwise
   // nothing is written and false is returned.
   if (result.generateResult(is))
    {
    //prints the title of table
    out.println("### Begin_Table's_Content ###");
    final boolean PROCESSABLE=true;
    printTabSepPageContent(out,PROCESSABLE);
    out.println("### End_Table's_Content ###");
    return true;
    }
   else return false;
   }

  //This method gets the field list
  @Override
public List<String> getCompleteFieldList() throws IOException
   {
    // Appends the result's required fields to the displayed fields and removes duplicates while
    // keeping first occurrence order; [A,B] plus [B,C] gives [A,B,C].
    List<String> field = new ArrayList<String>(Arrays.asList(m_descriptor.getTableParams().getFields()));
    if(m_descriptor.getResult().getRequiredFields() != null)
     {
     field.addAll(Arrays.asList(m_descriptor.getResult().getRequiredFields()));
     Set<String> setItems = new LinkedHashSet<String>(field);
     field.clear();
     field.addAll(setItems);
     }
    return field;
    }

  protected List<List<String>> getTabSepPageContent(
          Session is,
          boolean isProcessable,
          boolean changeTabsToSpaces) throws IOException
   {
   // The test-friendly query flag forces processable values just as in print.
   boolean isTest = -1 != m_descriptor.getTableParams().getQueryString().indexOf("cTestFriendly");
   isProcessable |= isTest; // if test we will use the processable version
   List<String> field=new ArrayList<String>(Arrays.asList(m_descriptor.getTableParams().getFields()));
   // An empty property set passed to each displayText call.
   Properties empt=new Properties();
   FieldManager fm=m_descriptor.getFieldManager();
   Result result=m_descriptor.getResult();
   List<List<String>> list = new ArrayList<List<String>>();
   // Builds one list per remaining row with a display string per field, in field order.
   while (result.next(is))
    {
    List<String> rec = new ArrayList<String>();
    for (String colId:field)
     {
     String val = result.getValue(is, colId, "");
     //For CSV streaming - replace tabs to 3 spaces.
     if (changeTabsToSpaces) val = val.replace("\t", "   ");

     // apply rules for processable exportable rows
     if (colId!=null && colId.equals("STAT"))
      {
      String assignValue = IMTypeos.getSuitableAssignValue(val);
      if (assignValue!=null && !assignValue.equals(val))
       { val=assignValue; }
      }
     String valPic;
     // Processable output uses the field manager's processable form; otherwise the text form,
     // which also gets the session and the result.
     valPic =  isProcessable ? fm.displayProcessable(val, colId) : fm.displayText(is, val, colId, result, empt);
     rec.add(valPic);
    }
     
      // QCMAction values
      for (int i=0;i < m_extColumns.length;i++)
       {
       Cell c = m_extColumns[i].getCell();
       if (c instanceof ActionCell)
        {
        ActionCell ac = (ActionCell)c;
        Action[] actions = ac.m_action;

        for (Action action : actions) {
         if (action instanceof QCMergeAction)
          {
          Map<String, String> matchingStudies = ((QCMergeAction)action).getMatchingStudies(is, result);
          JSONObject obj = new JSONObject(matchingStudies);
          StringWriter out = new StringWriter();
          obj.writeJSONString(out);
          // Replace with JSON here
          int iMTCH = field.indexOf("MTCH");
          if (iMTCH != -1) {
              rec.set(iMTCH, out.toString());
            }
          }
         else if (action instanceof MediaProgressAction)
          {
            String progressValue = ((MediaProgressAction)action).getProgress(is, result);
            int iMCAP = field.indexOf("MCAP");
            if (iMCAP != -1) {
                rec.set(iMCAP, progressValue);
              }
          }
         }
        }
       }
     list.add(rec);
    }
   return list;
   }

  @Override
  public List<List<String>> getTabSepTableContent(Session is,int pageSize,int page) throws IOException
   {
   Result result=m_descriptor.getResult();
   // Moves the result to the requested page and regenerates it before rows are read.
   result.getTableParams().setPage(page);
   result.generateResult(is);
   final boolean PROCESSABLE=true;
   // Widens the descriptor's field list to include the required fields, a change that stays on the
   // descriptor for later calls.
   m_descriptor.getTableParams().setFields(getCompleteFieldList().toArray(new String[0]));
   return changeString(getTabSepPageContent(is,PROCESSABLE,false));
   }
  /**
   * Replaces each "___NULL___" value with null in place, skipping null rows, and returns the same
   * list.
   */
  private List<List<String>> changeString(List<List<String>> list) {
    for( List<String> lst : list)
     {
       if( lst != null)
       {
         for (int i=0;i<lst.size();i++)
         {
           if ("___NULL___".equals(lst.get(i)))
            {
             lst.set(i, null);
            }
         }
        }
     }
    return list;

  }

  @Override
  public int getResultCountAll(Session is)
   {
   // Counts every matching row, not only the rows on the current page.
   return m_descriptor.getResult().countAll(is);
   }

}
