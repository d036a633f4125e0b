/*
 * An action whose cell content is the fixed string given at construction; getContent ignores the
 * session, result and cell ID and returns that string with a newline added.
 */
package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.TableProperties;

import mellevex.jsputil.JspSession;

import java.io.IOException;

/**
 * This actions prints out a fixed link.
 * 
 */
public class StaticLinkAction extends ActionImpl
{
    private final String m_link;
    
    /**
     * @param field
     */
    public StaticLinkAction(String link, TableProperties tableProperties, String field)
    {
        super(tableProperties,field);
        m_link = link;
    }

    /**
     * A link is printed.
     */
    public String getContent(JspSession session, Result result, String cellID) 
    throws IOException
    {
        return m_link+"\n";
    }
}
