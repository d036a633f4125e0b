package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.TableProperties;

import mellevex.jsputil.JspSession;
import mellevex.util.JSHelper;

import java.io.IOException;

/**
 * Gets a blank separator.
 * 
 */
public class SeparatorAction extends ActionImpl
{
    /**
     * Constructs an separator action.
     * @param tableProperties
     * @param field
     */
    public SeparatorAction(TableProperties tableProperties, String field)
    {
        super(tableProperties, field);
    }

    /**
     * Gets the separator block.
     */
    public String getContent(JspSession js, Result result, String cellID) throws IOException
    {
    	// A fixed 3 by 20 image with an empty alt text, drawn the same for every row; the result
    	// and cellID are ignored.
    	return JSHelper.getJsImage(js.m_browserInfo, "fieldeblock", 3, 20, "");
    }


}
