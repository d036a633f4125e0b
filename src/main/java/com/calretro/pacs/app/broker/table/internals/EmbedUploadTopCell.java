/*
 * Top cell built from table properties and a redirect parameter; printContent only calls
 * Helper.deprecationWarning and prints nothing.
 */
package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.table.TableProperties;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.util.Helper;

import java.io.IOException;

public class EmbedUploadTopCell extends TopCellImpl{
    
    /**
     * Defaults to the empty string and keeps it when the constructor receives null.
     */
    String m_redirectPar = "";
    
    public EmbedUploadTopCell(TableProperties tProperties, 
            String redirectPar) {
        super(tProperties, null);
        if (redirectPar != null) {
            m_redirectPar = redirectPar;
        }
    }
    
    @Override
	public void printContent(JspSession sess)
            throws IOException,
            IMException{
    	Helper.deprecationWarning();
    }
    
}
