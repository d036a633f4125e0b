package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.TableProperties;

import mellevex.jsputil.JspSession;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * This class creates an input checkbox with the specified name,
 * value, and whether the checkbox is checked or not at the first
 * time displaying. The way to decide whether the box is checked
 * or not is by comparing the value in the field with the specified
 * set of checked values given in the constructor. When it is obvious
 * that the checkbox should never be checked, use null to make the
 * checked values.
 *
 */
public class CheckboxAction extends ActionImpl
  {
    /**
     * This is the name of the checkbox
     */
    protected String m_name;
    
    /**
     * This is the list of checked values. When the value of the
     * field matches one of them, then the checkbox is checked.
     * That's the only condition, of course.
     */
    protected String[] m_checked;
    
    /**
     * We can use this action in two ways. When skipEmpty is
     * set to true, then it won't draw the checkbox when result
     * value is empty. Otherwise, the checkbox is always drawn.
     */
    protected boolean m_skipEmpty = false;

    /**
     * This is the constructor to create a check box. You need to
     * specify the property and field at the very beginning, obviously.
     * The comparison with the checked values is character by character.
     *
     * @param tableProperties for getting the property
     * @param field to determine the default value of the checkbox
     * @param name value for the checkbox
     * @param checkedValues is the list of values for which the checkbox
     *  is checked, if any
     * @param skipEmpty skipEmpty for the details
     */
    public CheckboxAction
    (
      TableProperties tableProperties,
      String field,
      String name,
      String[] checkedValues,
      boolean skipEmpty
    )
      {
        super(tableProperties, field);
        m_skipEmpty = skipEmpty;
        m_name = name;
        m_bgColorClass = "BgContrast";
        m_checked = checkedValues;
      }

    /**
     * The constructor with skipEmpty set to false
     *
     * @param tableProperties for getting the property
     * @param field to determine the default value of the checkbox
     * @param name value for the checkbox
     * @param checkedValues is the list of values for which the checkbox
     *  is checked, if any
     */
    public CheckboxAction
    (
      TableProperties tableProperties,
      String field,
      String name,
      String[] checkedValues
    )
      {
        this(tableProperties, field, name, checkedValues, false);
      }
    
    /**
     * Get an HTML segment for drawing the checkbox
     * @param name is the mandatory name of the checkbox
     * @param value is the optional value attached to the checkbox. No value is given when null
     * @param checked is true if and only if the checkbox is checked at the moment
     */
    protected String getCheckbox(String name, String value, boolean checked) throws IOException
      {
        StringBuffer result = new StringBuffer(128);
        result.append("<INPUT TYPE=CHECKBOX NAME=\""+name+"\"");
        if (value != null) result.append(" VALUE=\""+Helper.htmlEncode(value)+"\"");
        if (checked) result.append(" CHECKED");
        result.append(">\n");
        return result.toString();
      }
    
    /**
     * Generate the checkbox for the row. When the field contains several
     * names separated by ';', their values are joined with '/'. When the
     * value is empty and skipEmpty is set, a spacer is drawn instead.
     *
     * @param js is the session used to read the data
     * @param result is row to be processed
     * @param cellID the ID associated with the cell that this action
     *  is acting upon to facilitate live update
     * @exception IOException In case something is wrong with the writing
     */
    public String getContent(JspSession js, Result result, String cellID) throws IOException
      {
        String value = null;
        // A null field leaves the value null, so the checkbox is drawn without a VALUE attribute
        // unless skipEmpty is set.
        if (m_field != null)
          {
            // For multi-field values, a field of "a;b" with values "1" and "2" yields "1/2", and
            // the checked values must be compared against that joined form.
            int p = m_field.indexOf(";");
            if (p < 0)
              value = result.getValue(js.m_session, m_field);
            else
              {
                value = "";
                StringTokenizer st = new StringTokenizer(m_field, ";");
                while (st.hasMoreTokens())
                  {
                    // A field whose value comes back null is appended as the text "null".
                    value += result.getValue(js.m_session, st.nextToken());
                    if (st.hasMoreTokens())
                      value += "/";
                  }
              }
          }
        boolean checked = false;
        // Matching is exact and case-sensitive; a null checked list means the box is never
        // checked.
        if (value != null && m_checked != null)
          for (int i = 0; i < m_checked.length; i++)
            if (value.equals(m_checked[i])) { checked = true; break; }
        // The text "null" counts as empty, which covers fields whose values were null when they
        // were joined above.
        if ((value == null || value.length() == 0 || value.equals("null")) && m_skipEmpty)
            return
              ActionImpl.SCRIPT_HEAD+
              "getImage2node("+
                (cellID == null ? "false" : "\""+cellID+"\"")+",\"spacer\""+
              ", 19, 17);"+ // size and blank file
              ActionImpl.SCRIPT_TAIL;
        else
            return getCheckbox(m_name, value, checked);
      }
  }
