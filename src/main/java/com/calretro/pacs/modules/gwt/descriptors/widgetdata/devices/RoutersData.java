package com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.Router;

import java.io.Serializable;
import java.util.List;

/**
 * The routers a device can be assigned to, as the device editor offers them.
 */
public class RoutersData implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Router> routers;

	public RoutersData() {
	}

	public RoutersData(List<Router> routers) {
		this.routers = routers;
	}

	public List<Router> getRouters() {
		return routers;
	}
}
