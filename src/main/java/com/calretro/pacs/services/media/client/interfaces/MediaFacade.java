package com.calretro.pacs.services.media.client.interfaces;

import com.calretro.pacs.services.media.client.MediaCaller;
import com.calretro.pacs.services.usermanager.client.Session;

/**
 * to create a media using the Media service
 * 
*/
public interface MediaFacade {

	/**
	 * Shared caller built once when the interface initializes, which runs the MediaCaller
	 * constructor and its attempt to load the local service.
	 */
	static final MediaCaller Caller = new MediaCaller();
	
	/**Starts a media creation job. Returns the generated mediaId**/
	public String startMediaCreation( Session session, MediaDescriptor mediaDescriptor ) throws MediaException;
	
	
}
