/*
 * Link action that shows m_text2 instead of the link when the row's STAT value is greater than
 * m_maxStat.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.LinkAction;
import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.common.interfaces.result.Result;

import mellevex.jsputil.JspSession;

import java.io.IOException;

public class DeleteAction extends LinkAction {

	String m_text2;
	int m_maxStat;

	public DeleteAction(TableDescriptorImpl tableDescriptor, String field, String link, String text, String text2, String statusText, int maxStat) {
		super(tableDescriptor, field, link, text, statusText);
		m_text2 = text2;
		m_maxStat = maxStat;
	}
	
	@Override
	public String getContent(JspSession js, Result result)
		throws IOException {
	
		final String status = result.getValue(js.m_session, "STAT", "--");
		// A missing STAT (default --) or any value that does not parse counts as 0, so the link is
		// shown whenever m_maxStat is 0 or more.
		int stat = 0;
		try {
			stat = Integer.parseInt(status);
		} catch (Throwable e) {
		}
		if(stat>m_maxStat) {
			return m_text2;
		}
		return super.getContent(js, result);
	}
	
}
