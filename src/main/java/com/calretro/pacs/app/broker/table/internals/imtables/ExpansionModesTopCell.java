/*
 * Top cell that keeps its table descriptor and passes that descriptor's table properties, plus
 * optional extra parameters, to the parent.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.TopCellImpl;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.Properties;

public class ExpansionModesTopCell extends TopCellImpl {
	
	TableDescriptorImpl m_descriptor;
	public ExpansionModesTopCell(TableDescriptorImpl tableDescriptor)
	{
		super(tableDescriptor.getTableProperties(),null);
		m_descriptor = tableDescriptor;
	}
	
	public ExpansionModesTopCell(TableDescriptorImpl tableDescriptor, Properties extraParams)
	{
		super(tableDescriptor.getTableProperties(),extraParams);
		m_descriptor = tableDescriptor;
	}
	
	@Override
	public void printContent(JspSession sess)
		throws IOException, IMException
	{
		// Prints nothing; each call only raises a deprecation warning.
		Helper.deprecationWarning();
	}

}
