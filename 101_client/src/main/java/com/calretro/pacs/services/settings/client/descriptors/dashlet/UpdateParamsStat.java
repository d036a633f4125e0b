/*
 * Request parameters for the stat dashlet; both constructors mark the request with the STAT type,
 * and the second also records which stat is wanted.
 */
package com.calretro.pacs.services.settings.client.descriptors.dashlet;

/** Params to get stat data. <BR>
 */
public class UpdateParamsStat extends UpdateParamsRefresh
{
	public UpdateParamsStat()
	{
		super();
		setType(DashletBase.Type.STAT);
	}

	public UpdateParamsStat(DashletStat.StatType stat_type)
	{
		super();
		setType(DashletBase.Type.STAT);
		this.stat_type = stat_type;
	}

	public DashletStat.StatType getStatType()
	{
		return stat_type;
	}

	/**
	 * Stays null after the no-argument constructor, so getStatType then returns null.
	 */
	private DashletStat.StatType stat_type;
}
