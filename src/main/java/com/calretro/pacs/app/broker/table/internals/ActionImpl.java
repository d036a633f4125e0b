package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.action.Action;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.TableProperties;

import mellevex.jsputil.JspSession;

import java.io.IOException;

/**
 * Hyperlink is a special class that can add hyperlinked text or
 * image (up to subclasses, of course) to the table cell. We can pass
 * other parameters from this object directly to the resulting table
 * cell.
 *
 */
public abstract class ActionImpl implements Action
  {
    /**
     * The beginning and end tag for embedding JAVA script calls
     * into the HTML segment.
     */
    public static final String SCRIPT_HEAD="<SCRIPT>", SCRIPT_TAIL="</SCRIPT>\n";
    
    /**
     * This object refers to all the table properties
     */
    protected TableProperties m_properties;
    
    /**
     * This is the CSS style used to make the background color
     */
    protected String m_bgColorClass;
    
    /**
     * This is the field to which the hyperlink is attached
     */
    protected String m_field;
    
    /**
     * Set this flag to true and the action may place an ID within
     * the TD tag that can be used to identify it uniquely in the
     * page. Set this flag to true only when you'd need to refresh
     * this cell.
     */
    protected boolean m_isRefreshing = false;
    
    /**
     * The constructor takes two inputs
     * 
     * @param tableProperties the table properties object
     * @param field to which the event is related
     */
    public ActionImpl(TableProperties tableProperties, String field)
      {
        m_properties = tableProperties;
        m_field = field;
        // Every action starts with "BgShadow"; subclasses and setBgColorClass may replace it, and
        // ActionCell appends "_2" to it on odd rows.
        m_bgColorClass = "BgShadow";
      }

    /**
     * Set the background style for the content of this action
     * @param cssClassName The CSS class name for the background
     */
    public void setBgColorClass(String cssClassName)
      {
        m_bgColorClass = cssClassName;
      }

    /**
     * Requests the action to generate its actual display code, which
     * is an HTML segment with Java Script included.
     * 
     * @param js is the session Java Script executor that is used to run Java Script extracted
     *  from the action. 
     * @param result is the result from which the action object is drawing data.
     * @param cellID This is a cell ID that uniquely identifies a cell in
     *  the table obtained through a query. It can be null.
     * @return The content of the html code embedded in the Java script
     * @exception IOException In case something is wrong with the writing
     */
    public abstract String getContent(JspSession js, Result result, String cellID) throws IOException;

    /**
     * When we don't need the cell ID (which can be used uniquely to identify the cell in web page)
     * @param js The session Java Script executor
     * @param result The result object from which the action is drawing its data
     * @return The content embedded in the JAVA Script
     * @exception IOException In case something wrong with the writing
     */
    public String getContent(JspSession js, Result result) throws IOException
      {
        // A null cell ID tells the subclass that no cell is identified.
        return getContent(js, result, null);
      }

    /**
     * Request the action object to generate the <TD> part of the cell. The style
     * and other attributes needs to be added to the cell, since otherwise the cell
     * does not know explicitly stuff like background color and the style at all.
     *
     * @param js The session JavaScript executor
     * @param result The result set from which the action takes its data
     * @param parentRes The result set from group call. When this action is
     *  associated with a cell that is not in a group, parentRes will be null
     * @param stylePart The font and background style to associate with table
     *  rows
     * @param colOffset The column offset from zero
     * @param rowOffset The row offset from zero
     * @exception IOException in case something wrong with the writing
     */
    public void printTD
    (
      JspSession js,
      Result result,
      Result parentRes,
      String stylePart,
      int colOffset,
      int rowOffset
    )
    throws IOException
      {
        // A missing "idPrefix" property becomes an empty prefix, so the ID passed to getContent
        // and the TD id attribute never begin with "null".
        String idPrefix = m_properties.getExtraProperty("idPrefix");
        if (idPrefix == null) idPrefix = "";
        // The id attribute is written only for refreshing actions, yet the cell ID is always
        // handed to getContent below; with a negative offset, colRow2ID returns null and the ID
        // becomes the prefix followed by "null".
        js.m_out.println("<TD"+stylePart+" nowrap"+
          (m_isRefreshing ? CellImpl.getTDIDTag(idPrefix, colOffset, rowOffset) : "")+">");
        js.m_out.println(getContent(js, result, idPrefix+CellImpl.colRow2ID(colOffset, rowOffset)));
        js.m_out.print("</TD>");
      }
  }
