/*
 * Renders a table cell as a link. Clicking it passes three things to the parent page's
 * callBackParent JavaScript function: the target input field ID, the row's value and a readable
 * summary of that row. Display types are resolved once per column in the constructor and reused
 * for every row. The link shows an icon, a custom label or a localized apply button.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.ActionImpl;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableProperties;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.jsputil.JspSession;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.JSHelper;

import java.io.IOException;

public class ValueSelectorAction extends ActionImpl {

	protected TableDescriptor m_descriptor;
	private final String m_inputFieldID;
	private final String[] m_dispFields;
	private final IMType[] m_dispTypes;
	String m_selectLabel = null;
	String m_selectIcon = null;
	String m_selectMessage = null;
	
	public ValueSelectorAction(TableProperties tableProperties, String idColid, String inputFieldID, String[] dispFields) {
		super(tableProperties,idColid);
		m_bgColorClass = "BgShadow";
		m_inputFieldID = inputFieldID;
		m_dispFields = dispFields;
		m_dispTypes = new IMType[dispFields.length];
		for (int i = 0; i < dispFields.length; i++) {
			m_dispTypes[i] = IMType.getTypeForColid(dispFields[i]);
		}
		m_descriptor = null;
	}

	/**
	 * Icon and label exclude each other: each setter clears the other one, and getContent checks
	 * the icon first.
	 */
	public void setSelectIcon(String iconName, String message) {
		m_selectLabel = null;
		m_selectIcon = iconName;
		m_selectMessage = message;
	}
	
	public void setSelectLabel(String label, String message) {
		m_selectLabel = label;
		m_selectIcon = null;
		m_selectMessage = message;
	}
	
	public void setSelectMessage(String message) {
		m_selectMessage = message;
	}
	
	/**
	 * Escapes a value for the double-quoted JavaScript strings inside a single-quoted href.
	 * Backslashes are escaped first so the ones added for quotes are not doubled. The & goes
	 * before < and > so the new entities are not escaped again. Single quotes become backticks
	 * because they would end the attribute. Example: a"b'c becomes a\"b`c.
	 */
	private String protect(String val) {
		String result = Helper.replace(val,"\\","\\\\");
		result = Helper.replace(result,"\"","\\\"");
		result = Helper.replace(result,"'","`");
		result = Helper.replace(result,"%","%25");
		result = Helper.replace(result,"&","&amp;");
		result = Helper.replace(result,"<","&lt;");
		result = Helper.replace(result,">","&gt;");
		return result;
	}

	private String getDispValueFrom(Session session, int colIndex, Result result) {
		String val = result.getValue(session, m_dispFields[colIndex]);
		return m_dispTypes[colIndex].displayText(session, val);
	}

	@Override
	public String getContent(JspSession js, Result result, String cellID) throws IOException {
		// Column 0 seeds the buffer, so at least one display field is required; later columns are
		// joined with slashes, so Smith and John give Smith/John.
		StringBuffer dispVals = new StringBuffer(getDispValueFrom(js.m_session,0,result));
		for (int i = 1; i < m_dispTypes.length; i++) {
			dispVals.append("/"+getDispValueFrom(js.m_session,i,result));
		}
		String lnk = "javascript:callBackParent(\""+m_inputFieldID+"\", \""+protect(""+result.getValue(js.m_session, m_field))+"\", \""+protect(""+dispVals)+"\")";
		StringBuilder sb = new StringBuilder();
		sb.append("<A href='"+lnk+"'>");
		if (m_selectIcon != null) {
			sb.append(JSHelper.getJsImage(js.m_browserInfo,m_selectIcon,m_selectMessage == null ? "" : m_selectMessage));
		} else {
			sb.append(m_selectLabel == null ? JSHelper.getJsLocalizedButton("BUTTON_APPLY","BUTTON_APPLY",false) : m_selectLabel);
		}
		sb.append("</A>\n");
		return sb.toString();
	}
}
