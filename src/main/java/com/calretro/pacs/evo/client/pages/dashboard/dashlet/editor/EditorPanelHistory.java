/*
 * Adds a mandatory history-length integer field to the refresh-capable dashlet editor, on top of
 * the parent's parameter lines. makeParameterLines creates the widget and seeds it from the
 * dashlet. updateBaseInfo and gatherParameters both read that widget afterwards, so they depend on
 * makeParameterLines having run first.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet.editor;

import com.calretro.pacs.evo.client.list.gui.useraccounts.IntegerWidget;
import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletContent;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBaseHistory;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletProperties;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.editor.DashletParameter;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.user.client.ui.Label;

import java.util.List;

public class EditorPanelHistory<T extends DashletBaseHistory> extends EditorPanelRefresh<DashletBaseHistory>
{
	/**
	 * Created in makeParameterLines and null until then.
	 */
	protected IntegerWidget historyLength;

	public EditorPanelHistory(DashletContent baseContent, DashletEditor.EditorPlace place)
	{
		super(App.getInstance(), baseContent, place);
	}
	public EditorPanelHistory(DashletBase base, DashletEditor.EditorPlace place)
	{
		super(App.getInstance(), base, place);
	}

	@Override protected void updateBaseInfo()
	{
		super.updateBaseInfo();
		// Parent fields are written first, then the entered length is copied onto the dashlet.
		base().setHistoryLength( historyLength.getValue() );
	}
	@Override protected void gatherParameters(List<DashletParameter> dps)
	{
		super.gatherParameters(dps);
		// Sent as decimal text, so an entered value of 50 becomes the string "50".
		dps.add(new DashletParameter(DashletProperties.HISTORY_LENGTH.propertyKey(), String.valueOf(historyLength.getValue())));
	}
	@Override protected void makeParameterLines()
	{
		super.makeParameterLines();

		historyLength = new IntegerWidget();
		historyLength.setMandatory(true);
		historyLength.setValue(Integer.valueOf(base().getHistoryLength()));
		add(historyLength, new Label(Messages.INSTANCE.DASH_SETTINGS_HISTORY()));
	}
	@Override protected DashletBaseHistory base()
	{
		// Casts the inherited field to the history type, so a dashlet of any other type fails here
		// with ClassCastException.
		return (DashletBaseHistory)base;
	}
}
