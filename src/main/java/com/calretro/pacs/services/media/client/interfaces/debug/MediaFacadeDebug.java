/*
 * Wraps another MediaFacade and logs each startMediaCreation call through a debug logger: the
 * descriptor before delegating, then the returned id or any thrown exception, which is rethrown
 * unchanged.
 */
package com.calretro.pacs.services.media.client.interfaces.debug;

import com.calretro.pacs.connector.DebugLogger;
import com.calretro.pacs.services.media.client.interfaces.MediaDescriptor;
import com.calretro.pacs.services.media.client.interfaces.MediaException;
import com.calretro.pacs.services.media.client.interfaces.MediaFacade;
import com.calretro.pacs.services.usermanager.client.Session;

public class MediaFacadeDebug implements MediaFacade {
	private MediaFacade facade;
	public MediaFacadeDebug(MediaFacade facade) { this.facade = facade; }

	public String startMediaCreation(Session session, MediaDescriptor mediaDescriptor) throws MediaException  {
		// The logger is closed after the call ends, on success or failure.
		try ( MediaFacadeDebugLogger log = DebugLogger.Get(MediaFacadeDebugLogger.class).method("MediaFacade.startMediaCreation").param(mediaDescriptor).call() ) {
			try {
				String r = facade.startMediaCreation( session, mediaDescriptor);
				log.param(r);
				return r;
			} catch (Throwable t) {
				log.exception(t);
				throw t;
			}
		}
	}

}
