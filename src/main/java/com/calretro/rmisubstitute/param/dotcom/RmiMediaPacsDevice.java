/*
 * Media PACS kind of device with no state of its own. When built from another device, it shares
 * that device's interfaces and settings.
 */
package com.calretro.rmisubstitute.param.dotcom;

public class RmiMediaPacsDevice extends RmiEradDevice {

	private static final long serialVersionUID = 1L;

	public RmiMediaPacsDevice()
    {
    	super();
    }
    
    public RmiMediaPacsDevice(String id)
    {
    	super(id);        
    }
    
    public RmiMediaPacsDevice(RmiEradDevice orig) {
    	super(orig);
    }
}
