package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableProperties;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.jsputil.JspSession;
import mellevex.util.Helper;

import java.io.IOException;

/**
 * A cell that shows the data of its field, as displayed by the
 * field manager of the table descriptor.
 *
 */
public class DataCell extends CellImpl
  {
    /**
     * The field from which the cell takes its value from.
     * When it is not given, we can simply take it as null.
     */
    public DataCell(String field)
      {
        super(field);
      }

    /**
     * When the cell is attached to a table descriptor, it is
     * capable of referencing some of the object in the manager.
     */
    public DataCell(TableDescriptor manager, String field)
      {
        super(manager, field);
      }
    
    /**
     * Get the TDBG class of the <TD> tag for the data cell table. The function is not very taxing
     * on code, but it is interesting to note that we need to check against the sort order in
     * the descriptor.
     *
     * @param session is the session object for figuring out the user
     * @return TDBG class
     */
    private String getTDBGClassName(Session session)
      {
        String trColorStyle = null;

        // This needs a table descriptor; a DataCell built without one throws NullPointerException
        // here.
        String[] sort = m_descriptor.getSort();

        if (sort != null)
        	{
            int level = 0;
            for (int i = 0; i < sort.length; i++)
            	if (m_field.equals(sort[i].substring(2))) level = i+1; // the field name follows a two-character prefix
            if (level != 0)
            	return "BgSort"+level; // the field is part of the sort order
          }
        
        // Fields outside the sort use the table's row style, or "BgLight" when none is given.
        trColorStyle = m_descriptor.getTableProperties().getRowBgColorStyle(session, m_descriptor);
        
        return null == trColorStyle ? "BgLight" : trColorStyle;
      }

    /**
     * Get displayed obtained from FieldManager instance
     * 
     * @param session retrieved through some JSP getting object method
     * @param values values to be displayed
     * @param result result set
     * @return Display string according to field manager
     */
    private String display(Session session, String[] values, Result result)
      {
        return
          m_descriptor.getFieldManager().display
          (
            values,
            m_field,
            result,
            m_descriptor.getTableProperties().getExtraProperties(),
            session.getUser()
          );
      }
    
    /**
     * Print the cell to the web page. This function also obtains background color for the contents.
     * 
     * @param js is the session JavaScript executor
     * @param result to print
     * @param parentResult When a cell refers to a group call, this is the parent result set.
     *  When this is not null, the cell needs to know that this is reference to a group call.
     * @param style Style to use in the display
     * @param colOffset colOffset
     * @param rowOffset rowOffset
     */
    public void print
    (
      JspSession js,
      Result result,
      Result parentResult,
      int style,
      int colOffset,
      int rowOffset
    )
      throws IOException
      {
        TableProperties tp = m_descriptor.getTableProperties();
        String idPrefix = tp.getExtraProperty("idPrefix");
        if (idPrefix == null) idPrefix = "";
        
        String tdBgClassName = getTDBGClassName(js.m_session);
        // Odd rows use the "_2" variant of the background class so that rows alternate, as in
        // ActionCell.
        if ((result.getRowNum() & 1) == 1) tdBgClassName+="_2";

        js.m_out.println("<TD"+getStylePart(style, tdBgClassName)+
          (result.isRefreshing(m_field) ? getTDIDTag(idPrefix, colOffset, rowOffset) : "")+">");
        String dvalue = display(js.m_session, result.getValues(js.m_session, m_field), result);
        // An empty display value prints &nbsp; so the cell still renders with its borders and
        // background.
        if (dvalue.equals(""))
          js.m_out.println("&nbsp;");
        else
          js.m_out.print(dvalue);
        js.m_out.print("</TD>\n");
      }
    
    /**
     * Print the cell to the web page, but in AJAX style.
     * 
     * @param session is the session object
     * @param result is the current record whose value is to be transmitted to the cell
     * @param parentResult When a cell refers to a group call, this is the parent result set.
     *  When this is not null, the cell needs to know that this is reference to a group call.
     * @param colOffset is being processed
     * @param rowOffset is being processed
     * @deprecated
     */
    public void printAJAX(Session session, Result result, Result parentResult, int colOffset, int rowOffset) throws IOException
      {
        Helper.deprecationWarning();
      }

    /**
     * Get the displayed value of the cell.
     * @param session is the session object
     * @param result is the current record whose value is to be transmitted to the cell
     * @param parentResult When a cell refers to a group call, this is the parent result set.
     *  When this is not null, the cell needs to know that this is reference to a group call.
     * @param style Style to use in the display
     * @param colOffset is being processed
     * @param rowOffset is being processed
     */
    public String get
    (
      Session session,
      Result result,
      Result parentResult,
      int style,
      int colOffset,
      int rowOffset
    )
      throws IOException
      {
        TableProperties tp = m_descriptor.getTableProperties();
        String idPrefix = tp.getExtraProperty("idPrefix");
        if (idPrefix == null) idPrefix = "";
        
        // The background class is computed here but not used in the returned value; only the
        // display string is returned.
        String tdBgClassName = getTDBGClassName(session);
        if ((result.getRowNum() & 1) == 1) tdBgClassName+="_2";

        String dvalue = display(session, result.getValues(session, m_field), result);

        return dvalue;
      }
  }
