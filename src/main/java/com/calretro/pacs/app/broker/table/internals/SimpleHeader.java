/*
 * Renders one header cell that spans both header rows: printFirstRow writes a centered TD with
 * rowspan 2, adding a colspan attribute only when the inherited m_colspan is above 1, and
 * printSecondRow writes nothing because that cell already covers the second row.
 */
package com.calretro.pacs.app.broker.table.internals;

import mellevex.jsputil.JspSession;

import java.io.IOException;

public class SimpleHeader extends HeaderImpl
{
    String m_content;
    
    public SimpleHeader(String content)
    {
        m_content = content;
    }
    
    public SimpleHeader(TableDescriptorImpl tableDescriptor, String content)
    {
        super(tableDescriptor);
        m_content = content;
    }

    public void setContent(String content){
    	m_content = content;
    }
    public void printFirstRow(JspSession js, boolean modifiable) throws IOException
    {
        js.m_out.print("<TD align=\"center\"");
        if (m_colspan > 1)
        {
            js.m_out.print(" colspan=\"" + m_colspan + "\"");
        }
        js.m_out.print(" rowspan=2");
        js.m_out.print(">");
        // Null or empty content prints a non-breaking space so the cell still has a body; any
        // other content is written as is, markup included.
        if (m_content == null || "".equals(m_content)) js.m_out.print("&nbsp;");
        else js.m_out.print(m_content);
        js.m_out.print("</TD>");
    }
    
    public void printSecondRow(JspSession js, boolean modifiable) throws IOException
    {
    }
    
}
