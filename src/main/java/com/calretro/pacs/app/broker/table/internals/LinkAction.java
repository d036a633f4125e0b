/*
 * Builds an HTML anchor for a table cell from up to three templates: a link, a visible text and an
 * optional mouse-over status text. Each template can hold $$field$$ placeholders. The static
 * convertText fills these from the current Result row, rendering each value to suit where it ends
 * up. getContent converts all three per row and joins them into one anchor.
 */
package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableProperties;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.jsputil.JspSession;
import mellevex.util.Helper;

import java.io.IOException;

public class LinkAction extends ActionImpl {
	protected String 			m_link;
	protected String 			m_text;
	protected String 			m_statusText;
	/**
	 * Null when built with the first constructor; convertText then falls back to the default field
	 * manager.
	 */
	protected TableDescriptor 	m_descriptor;
	
	public LinkAction(TableProperties tableProperties, String field, String link, String text) {
		super(tableProperties, field);
		m_bgColorClass = "BgShadow";
		m_link = link;
		m_text = text;
		m_descriptor = null;
	}

	public LinkAction(TableDescriptor tableDescriptor, String field, String link, String text, String statusText) {
		super(tableDescriptor.getTableProperties(), field);
		m_bgColorClass = "BgShadow";
		m_descriptor = tableDescriptor;
		m_link = link;
		m_text = text;
		m_statusText = statusText;
	}

	/**
	 * Selects how convertText renders a substituted value; any other number drops the value but
	 * still consumes the placeholder.
	 */
	public final static int TYPE_LINK  = 0;
	public final static int TYPE_TEXT  = 1;
	public final static int TYPE_VALUE = 2;
	
	/**
	 * Copies the text between $$name$$ pairs and appends each rendered value. Example:
	 * "show?id=$$ID$$" with TYPE_LINK yields "show?id=" plus the URL-encoded ID. Returns null only
	 * for null text. A non-runtime Throwable ends the scan.
	 */
	public static String convertText(TableDescriptor tdesc, Session session, String text, Result result, int type) {
		if (text == null) {
			return null;
		}
		String txt = "";
		FieldManager fm = null;
		if (tdesc != null) {
			fm = tdesc.getFieldManager();
		}
		else {
			fm = IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER;
		}
		int pos = 0;
		try {
			while (true) {
				// pos always sits just past the last consumed closing $$, so searching resumes
				// after placeholders already handled.
				int p = text.indexOf("$$", pos);
				if (p != -1) {
					int q = text.indexOf("$$", p + 2);
					String fld = text.substring(p + 2, q);
					String val = result.getValue(session, fld);
					if (val != null) {
						txt += text.substring(pos, p);
						switch (type) {
						case TYPE_LINK :
							txt += Helper.URLEncodeUTF8(val);
							break;
						case TYPE_TEXT :
							txt += protect(fm.displayText(session, val, fld, result, null));
							break;
						case TYPE_VALUE :
							txt += fm.display(val, fld, result, null, session.getUser());
							break;
						}
						pos = q + 2;
						continue;
					}
					else {
						txt += text.substring(pos, p + 2);
						pos = q + 2;
						continue;
					}
				}
				break;
			}
		} catch (Throwable th) {
			if (th instanceof RuntimeException) {
				throw (RuntimeException) th;
			}
		}
		// Appends the literal text after the last placeholder, or the whole text when none was
		// found.
		if (pos < text.length()) {
			txt += text.substring(pos);
		}
		return txt;
	}

	protected String convertText(Session session, String text, Result result, int type) {
		return convertText(m_descriptor, session, text, result, type);
	}

	/**
	 * Backslashes are escaped first so the backslashes added for double quotes are not doubled
	 * again. Single quotes become backticks because the result sits inside a single-quoted
	 * attribute. Example: a"b becomes a\"b.
	 */
	private static String protect(String val) {
		String result = Helper.replace(val, "\\", "\\\\");
		result = Helper.replace(result, "\"", "\\\"");
		result = Helper.replace(result, "'", "`");
		return result;
	}
		
	/**
	 * convertText returns null only for a null template, so the fallbacks below apply when a
	 * template is absent.
	 */
	@Override
	public String getContent(JspSession js, Result result, String cellID) throws IOException {
		String lnk = convertText(js.m_session, m_link, result, TYPE_LINK);
		String statusText = convertText(js.m_session, m_statusText, result, TYPE_TEXT);
		String text = convertText(js.m_session, m_text, result, TYPE_VALUE);
		if (statusText == null) {
			statusText = m_statusText;
		}
		if (text == null) {
			text = m_text;
		}
		if (lnk == null) {
			lnk = m_link;
			if (m_field != null) {
				try {
					String value = result.getValue(js.m_session, m_field, "");
					lnk = Helper.replace(m_link, "$$" + m_field + "$$", Helper.URLEncodeUTF8(value));
				} catch (Throwable th) {				
				}
			}
		}
		if (statusText != null) {
			// The status text lands inside a ws("...") call in a single-quoted attribute, which is
			// why TYPE_TEXT values go through protect.
			statusText = " onMouseOver='ws(\"" + statusText + "\"); return true;'";
		}
		else {
			statusText = "";
		}
		return "<A href='" + lnk + "'" + statusText + ">" + text + "</A>\n";
	}
}
