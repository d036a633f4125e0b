/*
 * Base for table header cells. The constructor settles the attribute map and fills in defaults.
 * print then writes a TD tag from that map and hands the cell body to the subclass's printContent.
 * Defaults never override a key the caller supplied, because setDefaultProp only adds absent keys.
 */
package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.table.TableProperties;
import com.calretro.pacs.common.interfaces.table.TopCell;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public abstract class TopCellImpl implements TopCell
{
	protected TableProperties m_properties;
	protected Properties m_extraParams;

	protected void setDefaultProp(String prpName, String prpValue)
	{
		if (!m_extraParams.containsKey(prpName))
			m_extraParams.setProperty(prpName,prpValue);
	}

	protected void setDefaultProps()
	{
		setDefaultProp("valign","center");
		setDefaultProp("align","center");
	}

	protected TopCellImpl(TableProperties tableProperties,
								 Properties extraParams)
	{
		m_properties = tableProperties;
		// A caller-supplied Properties is used directly, so the defaults are written into the
		// caller's own object.
		if (extraParams != null)
			m_extraParams = extraParams;
		else
			m_extraParams = new Properties();
		// Called from the constructor, so subclass overrides run before the subclass's own fields
		// are assigned.
		setDefaultProps();
	}

	public abstract void printContent(JspSession sess) throws IOException, IMException;

	public final void print(JspSession sess) throws IOException, IMException
	{
		sess.m_out.print("<TD");
		Enumeration<?> en = m_extraParams.propertyNames();
		while (en.hasMoreElements())
		{
			String pname = (String)en.nextElement();
			sess.m_out.print(" " + pname + "=" + "\""
								  + m_extraParams.getProperty(pname) + "\"");
		}
		sess.m_out.print(">");
		printContent(sess);
		sess.m_out.println("</TD>");
	}

	public final void printSeparatorTD() throws IOException, IMException
	{
		Helper.deprecationWarning();
	}
}
