/*
 * Holds page-selector entries and the current page for a table's top cell. Printing only issues a
 * deprecation warning and writes no markup, so the stored entries never reach the output.
 */
package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.table.TableProperties;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.List;

public class PageSelectorTopCell extends TopCellImpl {
	List<String[]> m_content;
	String m_scurrentPage;

	public PageSelectorTopCell(TableProperties tableProperties, List<String[]> content, String currentPage) {
		super (tableProperties, null);
		m_content = content;
		m_scurrentPage = currentPage;
	}
	
	@Override
	public void printContent(JspSession sess)
			throws IOException, IMException {
		Helper.deprecationWarning();
	}
}
