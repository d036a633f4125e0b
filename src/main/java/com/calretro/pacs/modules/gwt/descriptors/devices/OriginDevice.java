/*
 * Origin device descriptor that extends BaseDevice directly, with no service set, storing a
 * service user and a string-to-string mount map.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

import java.util.LinkedHashMap;
import java.util.Map;

public class OriginDevice
extends BaseDevice
implements ServiceDevice {

	private static final long serialVersionUID = 1L;
	
	protected String user = null;
	/**
	 * Null until setMountMap runs.
	 */
	protected Map<String,String> mountMapping;

    public OriginDevice()
    {
        super(DeviceType.ORIGIN);
    }
	
	/**
	 * @return the mountMapping
	 */
	public Map<String, String> getMountMap() {
		return mountMapping;
	}

	/**
	 * @param map the mountMapping to set
	 */
	public void setMountMap(Map<String, String> map) {
		// Copies into a LinkedHashMap, keeping the source's iteration order and detaching it from
		// the caller's map; a null argument throws NullPointerException.
		mountMapping = new LinkedHashMap<String, String>(map);
	}

	/* (non-Javadoc)
	 * @see com.calretro.pacs.modules.gwt.descriptors.devices.ServiceDevice#getServiceUser()
	 */
	@Override
	public String getServiceUser() {
		return user;
	}

	/* (non-Javadoc)
	 * @see com.calretro.pacs.modules.gwt.descriptors.devices.ServiceDevice#setServiceUser(java.lang.String)
	 */
	@Override
	public void setServiceUser(String user) {
		this.user = user;
	}

}
