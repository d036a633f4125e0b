/*
 * Setting that carries a DashletBase descriptor set after construction; the id comes from the
 * constructor and the descriptor is null until setDashletDesc is called.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings;

import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;

import java.io.Serializable;

public class SettingDashlet extends SettingType implements Serializable 
{
	private static final long serialVersionUID = 1L;
	private DashletBase dashletDesc;
	
	protected SettingDashlet()
	{
	}
	
	public SettingDashlet( String id ) 
	{
		super( id );
	}

	public DashletBase getDashletDesc() {
		return dashletDesc;
	}

	public void setDashletDesc(DashletBase dashletDesc) {
		this.dashletDesc = dashletDesc;
	}
}
