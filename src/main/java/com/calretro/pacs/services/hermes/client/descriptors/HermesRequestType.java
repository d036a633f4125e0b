/*
 * Request kinds; each HermesMessage carries one, and message equality starts by comparing it.
 */
package com.calretro.pacs.services.hermes.client.descriptors;

public enum HermesRequestType {
	
	GETPRIORS,
	GETPRIORDETAILS,
	GETLOCKSTATE,
	REFRESHWORKLIST,
	UPDATEWORKLISTOBJECTS,
	GETWORKLISTTOTAL,
	GETWEBVIEWERURL,
	GETMEDIAPROGRESS,
	REFRESHTECHVIEW,
	HARDREFRESHTECHVIEW,
	SHUTDOWN,
	PING,
	
}
