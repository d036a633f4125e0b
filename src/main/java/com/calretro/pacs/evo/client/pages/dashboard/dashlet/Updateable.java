/*
 * Holds one dashlet registration for the update agent: the refresh descriptor, the getter that
 * builds its UpdateParams, and a float time that every new instance starts at 1e8f.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet;

import com.calretro.pacs.evo.client.pages.dashboard.Callable;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBaseRefresh;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParams;

class Updateable {
	public DashletBaseRefresh desc;
	public Callable<Void, UpdateParams> getter;
	public float time;

	public Updateable(DashletBaseRefresh desc,
			Callable<Void, UpdateParams> getter) {
		this.time = 1e8f;
		this.desc = desc;
		this.getter = getter;
	}
}
