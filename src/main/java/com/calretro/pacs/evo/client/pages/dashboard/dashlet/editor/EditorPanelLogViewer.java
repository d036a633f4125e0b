/*
 * Editor panel for log-viewer dashlets. It shows the dashlet's log type as a read-only localized
 * label. Only when the editor is in the creation place does it send that type as a parameter. Each
 * override calls the parent first, so these lines and parameters follow the inherited ones.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet.editor;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletContent;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletLogTypeEnum;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletLogViewer;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletProperties;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.editor.DashletParameter;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.user.client.ui.Label;

import java.util.List;

public class EditorPanelLogViewer extends EditorPanel<DashletLogViewer>
{
	public EditorPanelLogViewer(DashletContent baseContent, DashletEditor.EditorPlace place)
	{
		super(App.getInstance(), baseContent, place);
	}
	public EditorPanelLogViewer(DashletBase base, DashletEditor.EditorPlace place)
	{
		super(App.getInstance(), base, place);
	}

	/**
	 * Maps the two handled log types to localized text. Any other constant gets a fixed fallback
	 * message, and a null type makes the switch throw NullPointerException.
	 */
	protected String localizeLogViewerType(DashletLogTypeEnum type)
	{
		switch (type)
		{
			case GENERAL:
				return Messages.INSTANCE.DASHBOARD_SELECT_LOGVIEWER_GENERAL();
			case MWQ:
				return Messages.INSTANCE.DASHBOARD_SELECT_LOGVIEWER_MWQ();
			default:
				return "Error: localization failed";
		}
	}

	@Override protected void gatherParameters(List<DashletParameter> dps)
	{
		super.gatherParameters(dps);

		// In every other place only the inherited parameters are sent.
		if (place.equals(DashletEditor.EditorPlace.CREATION))
		{
			// The value is the enum constant name, for example GENERAL.
			dps.add(new DashletParameter(DashletProperties.LOG_TYPE.propertyKey(), base().getLogType().name()));
		}
	}

	@Override protected void addTypeLines() {
		super.addTypeLines();
		// The value label is passed first and the caption second, the same argument order used for
		// the history field.
		add(new Label(localizeLogViewerType(base().getLogType())),
			new Label(Messages.INSTANCE.DASHBOARD_SELECT_DASHLET_LOGVIEWER() ));
	}
	@Override protected DashletLogViewer base()
	{
		return base;
	}
}
