package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.action.Action;

import mellevex.jsputil.JspSession;
import mellevex.util.LocalizedMessage;

import java.io.IOException;

/**
 * The header, when associated with some actions, brings those actions
 * to the header cell and show all that extraness. The action shown
 * here are batch operations that are applied to all or part of the
 * rows.
 *
 */
public class BatchHeader extends HeaderImpl
  {
    /**
     * The action associated with this list
     */
    protected Action[] m_action;

    /**
     * This is the constructor from the set of actions
     * 
     * @param actions are the set of actions to be associated with the header
     */
    public BatchHeader(Action[] actions)
      {
        m_action = actions;
      }
      
    /**
     * This is the constructor with table descriptor
     * @param manager is the table descriptor
     * @param actions are the set of actions to be associated with the header
     */
    public BatchHeader(TableDescriptorImpl manager, Action[] actions)
      {
        super(manager);
        m_action = actions;
      }
    
    /**
     * Print the first row for batch header, namely the actions
     * supported
     * 
     * @param js for getting the context, if necessary
     * @param modifiable to tell the program whether it should allow
     *  making modification to selected rows
     * @exception IOException in case something wrong
     */
    public void printFirstRow(JspSession js, boolean modifiable) throws IOException
      {
        js.m_out.print("<TD");
        // The colspan attribute is left out when the header spans one column or fewer, since one
        // is the HTML default.
        if (m_colspan > 1) js.m_out.print(" colspan="+m_colspan);
        js.m_out.println(" nowrap>");
        js.m_out.print("<sup class=\"subtitle\" style=\"color:#000000; vertical-align:super\">&nbsp; "+
            LocalizedMessage.getSimpleMessage("ALT_TEXT_BATCH")+"&nbsp;&nbsp;&nbsp;</sup>");
        // A header built with a null action array prints only the batch label.
        if (m_action != null)
          for
          (int i = 0; i < m_action.length; i++)
              js.m_out.print(m_action[i].getContent(js, null));
        js.m_out.println("</TD>");
      }

    /**
     * Print the second row, namely the executions for Select All and None
     * @param js for getting the context, if necessary
     * @param modifiable For telling this program whether it's allowed
     *  to make changes to multiple rows selected.
     * @exception IOException in case something wrong
     */
    public void printSecondRow(JspSession js, boolean modifiable) throws IOException
      {
        js.m_out.print("<TD valign=\"top\" class=BgContrast");
        if (m_colspan > 1) js.m_out.print(" colspan="+m_colspan);
        js.m_out.println(" nowrap>");
        // Without modification rights the Select All and None labels are still drawn, but as plain
        // text with no link.
        if (modifiable) js.m_out.print("<A href=\"JavaScript:Select_(true)\" onMouseOver=\"ws('"+LocalizedMessage.getSimpleMessage("ALT_TEXT_SELECT_ALL")+"'); return true;\">");
        js.m_out.print("<sup class=\"subtitle\">&nbsp; "+LocalizedMessage.getSimpleMessage("ALT_TEXT_SELECT_ALL")+"&nbsp; &nbsp; |</sup>");
        if (modifiable) js.m_out.print("</a>");
        // The link target and mouse-over text must stay paired with the label below; each anchor
        // is closed only when it was opened.
        if (modifiable) js.m_out.print("<A href=\"JavaScript:Select_(false) \" onMouseOver=\"ws('"+LocalizedMessage.getSimpleMessage("ALT_TEXT_NONE")+"'); return true;\">");
        js.m_out.print("<sup class=\"subtitle\">&nbsp; &nbsp;"+LocalizedMessage.getSimpleMessage("ALT_TEXT_NONE")+"&nbsp; &nbsp;</sup>");
        if (modifiable) js.m_out.print("</a>");
        js.m_out.println("</td>");
      }
  }
