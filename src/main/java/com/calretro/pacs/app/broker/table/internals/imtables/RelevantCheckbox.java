/*
 * Renders the selection cell of a relevant-studies table as a checkbox, a status image or a blank
 * cell. The choice depends on the record source, the row's status and its staging state. m_isLocal
 * decides which records may be selected: in local mode only "LOCAL" records, otherwise only remote
 * records not being staged. The checked state comes from the optional PriorRetrieveManager.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.CheckboxAction;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.TableProperties;

import mellevex.dcprocessing.PriorRetrieveManager;
import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.util.StoreState;

import java.io.IOException;

public class RelevantCheckbox extends CheckboxAction
{
	boolean m_isLocal;
	boolean m_isDebug;
	boolean m_isWorklist;
	PriorRetrieveManager.SinglePriorRetrieveManager m_retrieveManager;

	public RelevantCheckbox(TableProperties tableProperties, String field, String name,
		PriorRetrieveManager.SinglePriorRetrieveManager retrieveManager, boolean isLocal, boolean isDebug)
	{
		// Defaults isWorklist to false.
		this(tableProperties, field, name, retrieveManager, isLocal, isDebug, false);
	}

	public RelevantCheckbox(TableProperties tableProperties, String field, String name,
		PriorRetrieveManager.SinglePriorRetrieveManager retrieveManager, boolean isLocal, boolean isDebug, boolean isWorklist)
	{
		super(tableProperties, field, name, null);

		m_retrieveManager = retrieveManager;
		m_isLocal = isLocal;
		m_isDebug = isDebug;
		m_isWorklist = isWorklist;
	}

	public String getContent(JspSession js, Result result, String cellID) throws IOException
	{
		StringBuffer content = new StringBuffer("");
		String value = null;
		String type = result.getRecordSource();

		// Without a configured field, the checkbox value stays null.
		if(m_field != null) value = result.getValue(js.m_session, m_field);

		if(m_isLocal)
		{
			// A missing STAT reads as "---". Outside a worklist, a row with no status, or with a
			// status starting with "-", therefore gets no checkbox.
			String mainst = result.getValue(js.m_session, "STAT", "---");
			if("LOCAL".equals(type) && (m_isWorklist || !mainst.startsWith("-")))
			{
				boolean isOn = false;
				String study = result.getValue(js.m_session, "SYUI");
				if(m_retrieveManager != null)
				{
					// Checked when the study is marked for auto-retrieve or is the manager's
					// current study; the null check guards only the equals call.
					isOn = m_retrieveManager.isAutoRetrieveStudy(study)
				              || (study != null && study.equals(m_retrieveManager.getStudy()));
				}
				content.append(this.getCheckbox(m_name, value, isOn));
			}
			else content.append("&nbsp;");
		}
		else
		{
			boolean isOn = false;
			String study = result.getValue(js.m_session, "SYUI");
			if(m_retrieveManager != null)
			{
				isOn = m_retrieveManager.isAutoRetrieveStudy(study);
			}

			// A failed load is ignored and StageState defaults to "None", so the study counts as
			// not in transit.
			StoreState storestate = new StoreState(study);
			try { storestate.load(); } catch(IMException e) { }
			boolean inTransit = "Staged".equals(storestate.getAttribute("StageState", "None"));

			if(!"LOCAL".equals(type) && !inTransit)
			{
				String device = result.getValue(js.m_session, "RSRC");
				// The checkbox value joins device and field value with a space; device "PACS2" and
				// value "42" give "PACS2 42".
				content.append(this.getCheckbox(m_name, device + " " + value, isOn));
			}
			else if(m_isDebug)
			{
				// In debug mode, local or staged rows show a check or cross image for the
				// auto-retrieve state instead of a checkbox.
				if(isOn)
					content.append("<CENTER><IMG SRC=\"/melvilor/art/check.gif\" border=0></CENTER>");
				else
					content.append("<CENTER><IMG SRC=\"/melvilor/art/cross.gif\" border=0></CENTER>");
			}
			else content.append("&nbsp;");
		}

		return content.toString();
	}
}
