/*
 * Header cell that prints an optional title; its defaults add a 30% width and left alignment ahead
 * of the base defaults.
 */
package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.table.TableProperties;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;

import java.io.IOException;
import java.util.Properties;

public class TitleTopCell extends TopCellImpl
{
	String m_title;

	/**
	 * Runs before the base defaults, and setDefaultProp only fills absent keys, so left alignment
	 * beats the base's centered default.
	 */
	protected void setDefaultProps()
	{
		setDefaultProp("width","30%");
		setDefaultProp("align","left");
		super.setDefaultProps();
	}

	public void clearWidth()
	{
		m_extraParams.remove("width");
	}

	public TitleTopCell(TableProperties tableProperties, String title)
	{
		this(tableProperties,title,null);
	}

	public TitleTopCell(TableProperties tableProperties, String title,
							  Properties extraParams)
	{
		super(tableProperties,extraParams);
		m_title = title;
	}

	/**
	 * A null title prints one non-breaking space, so the cell is never empty.
	 */
	public void printContent(JspSession sess) throws IOException, IMException
	{
		if (m_title == null)
			sess.m_out.print("&nbsp;");
		else
			sess.m_out.print("&nbsp;&nbsp;<FONT size=4>" + m_title + "</FONT>");
	}

}
