package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.TopCellImpl;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.util.Helper;
import mellevex.util.HoverTable;

import java.io.IOException;
import java.util.Properties;

/**
 * Top cell that keeps a table descriptor, and through the first constructor also a hover table and
 * a message id. The second constructor passes extra parameters to the base class and leaves those
 * two null, and printing the content only emits a deprecation warning.
 */
public class ColorLegendTopCell extends TopCellImpl
{
	TableDescriptor m_descriptor;
	HoverTable m_hoverTable;
	String m_messageID;

	public ColorLegendTopCell(TableDescriptorImpl tableDescriptor, HoverTable hover, String messageID)
	{
		super(tableDescriptor.getTableProperties(), null);
		m_descriptor = tableDescriptor;
		m_hoverTable = hover;
		m_messageID = messageID;
	}

	public ColorLegendTopCell(TableDescriptorImpl tableDescriptor, Properties extraParams)
	{
		super(tableDescriptor.getTableProperties(), extraParams);
		m_descriptor = tableDescriptor;
	}

	public void printContent(JspSession sess) throws IOException, IMException
	{
		Helper.deprecationWarning();
	}
}
