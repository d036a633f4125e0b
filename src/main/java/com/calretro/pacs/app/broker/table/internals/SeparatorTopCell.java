package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.table.TableProperties;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;

import java.io.IOException;
import java.util.Properties;

/**
 * Gets a separator.
 * 
 */
public class SeparatorTopCell extends TopCellImpl
{
    /**
     * Zero or a negative count prints nothing.
     */
    int m_iCount;
    
    /**
     * Constructs an separator top cell.
     * @param tableProperties The table properties.
     * @param count The number of spaces to print.
     */
    public SeparatorTopCell(TableProperties tableProperties, int count)
    {
        super(tableProperties, null);
        m_iCount = count;
    }    
    
    /**
     * Constructs an separator top cell with extra parameters.
     * @param tableProperties The table properties.
     * @param count The number of spaces to print.
     * @param extraParams The extra parameters to pass to the button.
     */
    public SeparatorTopCell(TableProperties tableProperties, int count, Properties extraParams)
    {
        super(tableProperties, extraParams);
        m_iCount = count;
    }    
    
    /**
     * Gets spaces.
     */
    public void printContent(JspSession js) throws IOException, IMException
    {
        for (int i=0 ; i<m_iCount ; i++)
        {
            // One non-breaking space per count, so a count of 3 emits "&nbsp;&nbsp;&nbsp;".
            js.m_out.print("&nbsp;");
        }
    }

    
}
