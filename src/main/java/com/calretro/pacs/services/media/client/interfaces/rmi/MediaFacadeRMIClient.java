package com.calretro.pacs.services.media.client.interfaces.rmi;

import com.calretro.pacs.connector.ConnectorException;
import com.calretro.pacs.connector.RMIClientBase;
import com.calretro.pacs.services.media.client.interfaces.MediaDescriptor;
import com.calretro.pacs.services.media.client.interfaces.MediaException;
import com.calretro.pacs.services.media.client.interfaces.MediaFacade;
import com.calretro.pacs.services.usermanager.client.Session;

import java.rmi.RemoteException;

/**
 * Client-side implementation of the Media facade that calls the remote RMI object
 * 
*/
public class MediaFacadeRMIClient extends RMIClientBase<MediaFacadeRMI> implements MediaFacade {
	/**
	 * Stub lookup is left to RMIClientBase, keyed by host, port and RegistryName.
	 */
	public MediaFacadeRMIClient(String host, int port) {
		super(host, port, MediaFacadeRMI.RegistryName);
	}

	
	/**Starts a media creation job. Returns the generated mediaId**/
	@Override 
	public String startMediaCreation( Session session, MediaDescriptor mediaDescriptor ) throws MediaException
	{
		try {
			return getStub().startMediaCreation(session, mediaDescriptor);
		} catch (RemoteException e) {
			// The cached stub is dropped so the retry fetches a fresh one, which covers a
			// restarted server.
			invalidateStub();
			//first attempt failed - retry once with a fresh stub
			try {
				return getStub().startMediaCreation(session, mediaDescriptor);
			} catch (RemoteException ex) {
				// Dropped again so the next call also starts with a fresh lookup.
				invalidateStub();
				// A RemoteException never reaches the caller: after two failures it becomes a
				// ConnectorException naming the registry location.
				throw new ConnectorException("RMI call (MediaFacadeRMI.startMediaCreation()) failed on remote object which is located in RMI registry (" + host + ":" + port + ") under name (" + registryName + ")", ex);
			}
		}
	}

}
