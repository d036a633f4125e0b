/*
 * Media creator kind of device that adds nothing to the base. Its copy constructor takes over
 * another device's collections by reference.
 */
package com.calretro.rmisubstitute.param.dotcom;

public class RmiMediaCreatorDevice extends RmiEradDevice {

	private static final long serialVersionUID = 1L;

	public RmiMediaCreatorDevice()
    {
    	super();
    }
    
    public RmiMediaCreatorDevice(String id)
    {
    	super(id);        
    }
    
    public RmiMediaCreatorDevice(RmiEradDevice orig) {
    	super(orig);
    }
}
