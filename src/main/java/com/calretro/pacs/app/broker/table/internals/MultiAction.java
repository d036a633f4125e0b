/*
 * Renders several actions into one cell by joining each action's content in array order. All
 * actions get the same session, row and cell ID. A null array yields an empty string.
 */
package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.action.Action;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.TableProperties;

import mellevex.jsputil.JspSession;

import java.io.IOException;

public class MultiAction extends ActionImpl {
	
	protected Action[] m_action;
	
	public MultiAction(TableProperties tableProperties, Action[] action) {
		super(tableProperties, null);
		m_action = action;
	}
	
	@Override
	public String getContent(JspSession session, Result result, String cellID)
			throws IOException {
		if (m_action == null) {
			return "";
		}
		StringBuffer content = new StringBuffer(1024);
		for (int i = 0; i < m_action.length; i++) {
			content.append(m_action[i].getContent(session, result, cellID));
		}
		return content.toString();
	}

}
