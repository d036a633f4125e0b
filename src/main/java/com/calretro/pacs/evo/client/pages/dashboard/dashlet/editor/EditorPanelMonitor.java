/*
 * Editor panel for monitor dashlets, built on the history panel so it inherits the refresh
 * settings and the mandatory history-length field. It adds the monitor's own localized label as a
 * type line. In the creation place only, it appends the monitor type parameter after the inherited
 * ones.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet.editor;

import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletContent;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletMonitorData;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletProperties;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.editor.DashletParameter;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.user.client.ui.Label;

import java.util.List;

public class EditorPanelMonitor extends EditorPanelHistory<DashletMonitorData>
{
	public EditorPanelMonitor(DashletContent baseContent, DashletEditor.EditorPlace place)
	{
		super(baseContent, place);
	}
	public EditorPanelMonitor(DashletBase base, DashletEditor.EditorPlace place)
	{
		super(base, place);
	}

	@Override protected void gatherParameters(List<DashletParameter> dps)
	{
		super.gatherParameters(dps);

		// In other places only the inherited parameters, including history length, are sent.
		if (place.equals(DashletEditor.EditorPlace.CREATION))
		{
			dps.add(new DashletParameter( DashletProperties.MONITOR_TYPE.propertyKey(),
			                              base().getMonitorType().name() ));
		}
	}
	@Override protected void addTypeLines() {
		super.addTypeLines();
		// The label text comes from the dashlet itself rather than from a local switch.
		add(new Label(base().getLocalizedLabel()),
			new Label(Messages.INSTANCE.DASHBOARD_SELECT_DASHLET_MONITOR() ));
	}
	@Override protected DashletMonitorData base()
	{
		// Casts the inherited field, so a non-monitor dashlet fails here with ClassCastException.
		return (DashletMonitorData)base;
	}
}
