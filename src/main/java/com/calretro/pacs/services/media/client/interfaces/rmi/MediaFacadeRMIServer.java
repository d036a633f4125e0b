package com.calretro.pacs.services.media.client.interfaces.rmi;

import com.calretro.pacs.services.media.client.interfaces.MediaDescriptor;
import com.calretro.pacs.services.media.client.interfaces.MediaException;
import com.calretro.pacs.services.media.client.interfaces.MediaFacade;
import com.calretro.pacs.services.usermanager.client.Session;

import java.rmi.RemoteException;

/**
 * Implementation of RMI interface for media function
 * 
*/
public class MediaFacadeRMIServer implements MediaFacadeRMI {
	/**
	 * Server-side adapter exposing a local facade over RMI; it adds no behaviour of its own.
	 */
	private MediaFacade facade;
	public MediaFacadeRMIServer(MediaFacade facade) { this.facade = facade; }

	/**Starts a media creation job. Returns the generated mediaId**/
	public String startMediaCreation( Session session, MediaDescriptor mediaDescriptor ) throws RemoteException, MediaException {
		// MediaException passes through to the remote caller unchanged.
		return facade.startMediaCreation( session, mediaDescriptor);
	}

}
