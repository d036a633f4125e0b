package com.calretro.pacs.services.media.client.interfaces.rmi;

import com.calretro.pacs.services.media.client.interfaces.MediaDescriptor;
import com.calretro.pacs.services.media.client.interfaces.MediaException;
import com.calretro.pacs.services.usermanager.client.Session;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Native RMI interface defining the methods available for the Media facade
 * 
*/
public interface MediaFacadeRMI extends Remote {
	
	/**
	 * Name the client looks the stub up under; the server side must register under the same name
	 * or lookups fail.
	 */
	public static final String RegistryName = "MediaFacade";

	
	/**Starts a media creation job. Returns the generated mediaId**/
	public String startMediaCreation( Session session, MediaDescriptor mediaDescriptor ) throws RemoteException, MediaException;


}
