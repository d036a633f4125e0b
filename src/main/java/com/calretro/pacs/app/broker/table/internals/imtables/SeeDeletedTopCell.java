/*
 * Top cell for a table that keeps its descriptor and passes the descriptor's table properties and
 * optional extra parameters to TopCellImpl; printing writes nothing and only raises a deprecation
 * warning.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.TopCellImpl;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.Properties;

public class SeeDeletedTopCell extends TopCellImpl
{
	TableDescriptor m_descriptor;

	public SeeDeletedTopCell(TableDescriptor tableDescriptor)
	{
		super(tableDescriptor.getTableProperties(), null);
		m_descriptor = tableDescriptor;
	}

	public SeeDeletedTopCell(TableDescriptor tableDescriptor, Properties extraParams)
	{
		super(tableDescriptor.getTableProperties(), extraParams);
		m_descriptor = tableDescriptor;
	}

	/**
	 * Produces no markup.
	 */
	public void printContent(JspSession sess) throws IOException, IMException
	{
		Helper.deprecationWarning();
	}
}
