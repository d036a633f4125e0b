/*
 * Replica device descriptor that inherits the DicomService set from BaseServiceDevice and adds a
 * service user, fixing its type as REPLICA.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

public class ReplicaDevice
extends BaseServiceDevice
implements ServiceDevice {

    private static final long serialVersionUID = 1L;
    
    /**
     * Starts null; getServiceUser returns null until setServiceUser is called.
     */
    protected String user = null;

    public ReplicaDevice()
    {
        super(DeviceType.REPLICA);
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
