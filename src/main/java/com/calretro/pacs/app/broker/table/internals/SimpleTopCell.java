package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.table.TableProperties;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;

import java.io.IOException;
import java.util.Properties;

/**
 * Gets a simple field.
 * 
 */
public class SimpleTopCell extends TopCellImpl
{
    String m_content;
    
    /**
     * Constructs a simple top cell.
     * @param tableProperties The table properties.
     * @param content The content to print.
     */
    public SimpleTopCell(TableProperties tableProperties, String content)
    {
        super(tableProperties, null);
        m_content = content;
    }
    
    /**
     * Constructs a simple top cell with extra parameters.
     * @param tableProperties The table properties.
     * @param content The content to print.
     * @param extraParams Extra parameters to pass.
     */
    public SimpleTopCell(TableProperties tableProperties, String content
						 , Properties extraParams)
    {
        super(tableProperties, extraParams);
        m_content = content;
    }
    
    /**
     * Prints the content.
     */
    public void printContent(JspSession sess) throws IOException, IMException
    {
        // Only null falls back to a space; an empty string prints nothing.
        if (m_content == null)
        {
        	sess.m_out.print("&nbsp;");
        }
        else
        {
        	// Written as raw HTML without escaping.
        	sess.m_out.print(m_content);
        }
    }

 
    
}
