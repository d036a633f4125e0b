/*
 * Holds one server's status snapshot and converts it to and from a HashMap of string arrays. The
 * single values uptime and name travel as one-element arrays, while status and uptimes travel as
 * they are.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import java.io.Serializable;
import java.util.HashMap;

public class UpdateResultStatServerStatusSM implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private static final String UPTIME = "uptime";
	private static final String NAME = "name";
	private static final String STATUS = "status";
	private static final String UPTIMES = "uptimes"; 
	private String uptime;
	private String name;
	private String[] status;
	private String[] uptimes;

	public static UpdateResultStatServerStatusSM fromRmiCompatible(HashMap<String, String[]> rmiRes)
	{
		UpdateResultStatServerStatusSM res = new UpdateResultStatServerStatusSM();
		
		// A missing uptime or name key throws NullPointerException, and an empty array throws
		// ArrayIndexOutOfBoundsException; the status and uptimes arrays are shared, not copied.
		res.uptime = rmiRes.get(UPTIME)[0];
		res.name = rmiRes.get(NAME)[0];
		res.status = rmiRes.get(STATUS);
		res.uptimes = rmiRes.get(UPTIMES);
		
		return res;
	}

	public HashMap<String, String[]> toRmiCompatible()
	{
		HashMap<String, String[]> res = new HashMap<String, String[]>();
		res.put(UPTIME, new String[]{uptime});
		res.put(NAME, new String[]{name}); 
		res.put(STATUS, status);
		res.put(UPTIMES, uptimes);
		return res;
	}

	public void add(String n, String[] s, String[] u, String su)
	{
		// Overwrites all four fields rather than appending.
		name = n;
		status = s;
		uptimes = u;
		uptime = su;
	}
	
	public String name()
	{
		return name;
	}
	
	public String[] status()
	{
		return status;
	}
	
	public String[] uptimes()
	{
		return uptimes;
	}
	
	public String uptime()
	{
		return uptime;
	}
}
