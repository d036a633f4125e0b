/*
 * Top cell built from a table descriptor's properties, whose printing only emits a deprecation
 * warning.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.TopCellImpl;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.Properties;

public class LocalOnlyTopCell extends TopCellImpl
{
    /**
     * Set only by the one-argument constructor; the constructor that takes extra parameters leaves
     * it null.
     */
    TableDescriptorImpl m_descriptor;
    
    public LocalOnlyTopCell (final TableDescriptorImpl descriptor)
    {
        super (descriptor.getTableProperties(), null);
        m_descriptor = descriptor;
    }
    
	@Override
	public void printContent(JspSession sess) throws IOException, IMException 
	{
		Helper.deprecationWarning();
	}

	/**
	 * Forwards the extra parameters to the superclass and does not store the descriptor.
	 */
	public LocalOnlyTopCell(TableDescriptorImpl tableDescriptor, Properties extraParams)
	{
	    super(tableDescriptor.getTableProperties(), extraParams);
	}
}
