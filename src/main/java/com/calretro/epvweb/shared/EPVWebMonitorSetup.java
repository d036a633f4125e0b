/*
 * Serializable list of monitors with a user string; the instance initializer gives every new
 * object an empty list.
 */
package com.calretro.epvweb.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;

public class EPVWebMonitorSetup implements IsSerializable{
	public ArrayList<MyMonitor> monitors;
	public String user;
	{
		monitors = new ArrayList<MyMonitor>();
	}
}
