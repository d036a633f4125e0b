/*
 * Base device carrying only an id, which DotcomResult uses as its map key. The no-arg constructor
 * leaves the id null.
 */
package com.calretro.rmisubstitute.param.dotcom;

import java.io.Serializable;

public class RmiDevice implements Serializable {

	private static final long serialVersionUID = 1L;
	String id;
    
    public RmiDevice()
    {
    }
    
    public RmiDevice(String id)
    {
        this.id = id;
    }

    public String getId() {
        return id;
    }

}
