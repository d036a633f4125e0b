/*
 * Transport choice stored by a one-letter code, which is also its XML value; getByCode scans both
 * constants and returns null when the code is null or unmatched.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

import com.calretro.pacs.modules.gwt.types.colidmapper.Xmlizable;

public enum DeviceProtocols implements Xmlizable
{
	TCP("T"),
	TLS("S");
	
	private String code;

	private DeviceProtocols(String code)
    {
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }

	@Override
	public String getXmlValue()
	{
		return code;
	}
	
	public static DeviceProtocols getByCode(String s)
	{
		for(DeviceProtocols p : values())
		{
			if(p.getCode().equals(s))
				return p;
		}
		
		return null;
	}
}
