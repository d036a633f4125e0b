/*
 * External kind of device with no fields beyond the base. Any RmiEradDevice can be turned into one
 * through the copy constructor.
 */
package com.calretro.rmisubstitute.param.dotcom;

public class RmiExternalEradDevice extends RmiEradDevice {

	private static final long serialVersionUID = 1L;

	public RmiExternalEradDevice()
    {
    	super();
    }
    
    public RmiExternalEradDevice(String id)
    {
    	super(id);        
    }
    
    public RmiExternalEradDevice(RmiEradDevice orig) {
    	super(orig);
    }
}
