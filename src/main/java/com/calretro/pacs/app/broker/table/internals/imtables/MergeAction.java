/*
 * Renders the cell for each row when choosing the primary study of a merge; the row is identified
 * by its SYUI value. When problems are present, a row shows a warning icon with hover messages, or
 * a not-lockable icon if it has none. Otherwise it shows a radio button in input mode, or a check
 * mark and a hidden input on the current study.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.ActionImpl;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.TableProperties;

import mellevex.jsputil.JspSession;
import mellevex.util.HoverTable;
import mellevex.util.JSHelper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Vector;

public class MergeAction extends ActionImpl
{
	public static final String RBNAME = "cPrimary";
	String m_currentValue;
	boolean m_isInput;
	Hashtable<String, Vector<String>> m_problems;
	HoverTable m_hovers;
	
	public MergeAction(TableProperties tableProperties, String currentValue, 
			Hashtable<String, Vector<String>> problems, boolean isInput, HoverTable hovers)
	{
		super(tableProperties, null);
		m_bgColorClass = "BgShadow";
		m_currentValue = currentValue;
		m_problems = problems;
		m_isInput = isInput;
		m_hovers = hovers;
	}
	
	public String getContent(JspSession js, Result r, String cellID) throws IOException
	{
		String study = r.getValue(js.m_session, "SYUI");
		// With no current value, the first row rendered becomes the primary, and later rows are
		// compared against it.
		if(null == m_currentValue)
		{
			m_currentValue = study;
		}
		StringWriter content = new StringWriter();
		content.append("<center>");
		// Problems take precedence over input mode: while the map is non-empty, no row renders a
		// radio button or a hidden input.
		if(null != m_problems && !m_problems.isEmpty())
		{
			Vector<String> messages = m_problems.get(study);
			if(null != messages)
			{
				content.append("<SPAN ");
				m_hovers.printOnMouseOver(content, messages, false);
				m_hovers.printOnMouseOut(content, false);
				content.append(">");
				content.append(JSHelper.getJsImage(js.m_browserInfo, "warning", ""));
				content.append("</SPAN>");
			}
			else
			{
				content.append(JSHelper.getJsImage(js.m_browserInfo, "semNotLockable", ""));
			}
		}
		else if(m_isInput)
		{
			// Every radio button shares the cPrimary name, so only the checked study is submitted.
			content.append("<INPUT TYPE=radio NAME=\"" + MergeAction.RBNAME + "\" VALUE=\"" +
					study + "\"");
			if(study.equals(m_currentValue))
			{
				content.append(" checked");
			}
			content.append(">");
		}
		else
		{
			// In read-only mode, the hidden input still submits the primary study under the same
			// name as the radio buttons.
			if(study.equals(m_currentValue))
			{
				content.append(JSHelper.getJsImage(js.m_browserInfo, "/melvilor/art/check", "Primary study"));
				content.append("<INPUT TYPE=hidden NAME=\"" + MergeAction.RBNAME + "\" VALUE=\"" +
						study + "\">");
			}
			else
			{
				content.append("&nbsp;");
			}
		}
		content.append("</center>");
		return content.toString();
	}
}
