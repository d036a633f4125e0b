package com.calretro.pacs.services.settings.client.descriptors.dashlet;

/** A part of stat dashlet. Contains parameters describing the target chart/grid.<BR>
 */
public class UpdateResultStat extends UpdateResult
{
	public DashletStat.Display getDisplay()
	{
		return display;
	}
	public void setDisplay(DashletStat.Display display)
	{
		this.display = display;
	}

	/**
	 * Null until setDisplay is called. All stat results inherit it.
	 */
	private DashletStat.Display display;
}
