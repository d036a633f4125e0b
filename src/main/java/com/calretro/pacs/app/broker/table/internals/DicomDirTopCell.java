/*
 * Top cell that stores a user session and the table properties taken from a descriptor, but whose
 * printContent only calls Helper.deprecationWarning and writes nothing to the page.
 */
package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.exception.IMSambaAuthRequiredException;
import mellevex.jsputil.JspSession;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.Properties;

public class DicomDirTopCell extends TopCellImpl{
    Session m_is;
    
    public DicomDirTopCell(TableDescriptorImpl newTableDescriptor,
    		Session session) {
        // Only the descriptor's table properties reach the base class; this constructor passes
        // null for the extra parameters.
        super(newTableDescriptor.getTableProperties(), null);
        m_is = session;
    }
    public DicomDirTopCell(TableDescriptorImpl newTableDescriptor,
    		Session session,
    		Properties extraParams) {
        super(newTableDescriptor.getTableProperties(), extraParams);
        m_is = session;
    }
    
    @Override
	public void printContent(JspSession sess)
            throws IOException,
            IMSambaAuthRequiredException,
            IMException {
    	Helper.deprecationWarning();
    }
    
}
