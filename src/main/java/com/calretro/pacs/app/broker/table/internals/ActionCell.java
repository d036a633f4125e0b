package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.action.Action;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.jsputil.JspSession;
import mellevex.util.Helper;

import java.io.IOException;

/**
 * This special cell does not contain any content that user can directly
 * see. Instead, it acts as a "carrier" for the action it contains. The
 * value that is used to determine whether the action should be shown is
 * specified by field. It then examines the value and invoke an action
 * listener to determine whether the action should be shown or not. The
 * action cell should never be used when the table requires the ajax
 * display to function. You should use action cell when the action
 * do not rely on the detail of the contents.
 *
 */
public final class ActionCell extends CellImpl
  {
    /**
     * The array of actions
     */
    Action[] m_action;
    
    /**
     * Use this constructor to create a table action cell. Even
     * when the table descriptor is not given, it can still show
     * hyperlinks that directly manipulate multiple rows in the database
     * 
     * @param field Field that is associated with this type of cell
     * @param action Actions associated with this type of cell
     */
    public ActionCell(String field, Action[] action)
      {
        super(field);
        m_action = action;
      }

    /**
     * When the cell is attached to a table descriptor, it is
     * capable of referencing some of the object in the manager
     */
    public ActionCell(TableDescriptorImpl tableDescriptor, String field,
        Action[] action)
      {
        super(tableDescriptor, field);
        m_action = action;
      }

    /**
     * Get the number of columns spanned by this action cell
     * @return Number of actions in the entry
     */
    public int getColspan()
      {
        // A cell without actions spans no columns, which keeps the header width in step with
        // print, since print writes nothing in that case.
        if ( m_action == null) return 0;
        return m_action.length;
      }
    
    /**
     * Generate the contents of the action cell
     * @param js is the JspSession object for this action to process the Java script includes
     *  and whatnot
     * @param result The result set that is associated with the action
     * @param parentResult When the action is associated with a group, then the parent result set
     *  is given, so that parent can be looked up, although in many cases, the parent field is not
     *  used. The parent field may be null.
     * @param style The style in integer representation
     * @param colOffset column offset
     * @param rowOffset row offset
     * @exception IOException if something wrong
     */
    public void print(JspSession js, Result result, Result parentResult, int style, int colOffset, int rowOffset) throws IOException
      {
        if ( m_action == null) return;
        // Rows with an odd row number take the "_2" variant of the background class, so
        // neighbouring rows alternate; for example row 3 with "BgShadow" becomes "BgShadow_2".
        String bgccSuffix = (result.getRowNum() & 1) == 1 ? "_2" : "";
        for (int i = 0; i < m_action.length; i++)
          {
            // The cast assumes every action in this cell is an ActionImpl; any other Action
            // implementation throws ClassCastException here.
            String bgColorClass = ((ActionImpl)m_action[i]).m_bgColorClass;
            // A null background class stays null, so getStylePart leaves out the second class name
            // rather than printing "null_2".
            if (bgColorClass != null)
            	bgColorClass += bgccSuffix;
          	// Each action takes its own column, so the column offset grows by one per action and
          	// matches the span reported by getColspan.
          	m_action[i].printTD(js, result, parentResult, getStylePart(style + STYLE_ACTION, bgColorClass), colOffset++, rowOffset);
          }
      }

    /**
     * @deprecated No AJAX, so never call this function
     */
    public void printAJAX(Session session, Result result, Result parentResult, int colOffset, int rowOffset) throws IOException
      {
        Helper.deprecationWarning();
      }
    
    /**
     * This cell has no text value of its own, so it always returns an empty string.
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
    throws java.io.IOException
    {
      return "";
    }
}
