/*
 * Renders a top cell naming the current page in large, bold, non-wrapping type. For page 3 it
 * prints the localized TABLE_PAGE label followed by 3.
 */
package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.common.interfaces.table.TableProperties;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.util.Properties;

public class PageTopCell extends TopCellImpl {
	TableParams m_params;
	
	/**
	 * Right-aligns the cell and stretches it to full width, then lets the base class add its own
	 * defaults.
	 */
	@Override
	protected void setDefaultProps() {
		setDefaultProp("align", "right");
		setDefaultProp("width", "100%");
		super.setDefaultProps();
	}

	public PageTopCell(TableProperties tableProperties, TableParams tableParams) {
		super(tableProperties, null);
		m_params = tableParams;
	}
	
	public PageTopCell(TableProperties tableProperties, TableParams tableParams, Properties extraParams) {
		super(tableProperties, extraParams);
		m_params = tableParams;
	}
	
	@Override
	public void printContent(JspSession sess)
			throws IOException, IMException {
			sess.m_out.print("<NOBR><FONT size=4><B>");
			// The page number is read from the table parameters when the cell is printed, not when
			// it is built.
			sess.m_out.println(LocalizedMessage.getSimpleMessage("TABLE_PAGE") + " " + m_params.getPage() + "</b></font>&nbsp;&nbsp;</NOBR>");
	}
}
