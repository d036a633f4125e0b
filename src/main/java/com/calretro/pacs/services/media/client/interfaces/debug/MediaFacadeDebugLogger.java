/*
 * Empty subclass giving MediaFacadeDebug its own BaseDebugLogger type to request.
 */
package com.calretro.pacs.services.media.client.interfaces.debug;

import com.calretro.pacs.connector.BaseDebugLogger;

public class MediaFacadeDebugLogger extends BaseDebugLogger<MediaFacadeDebugLogger> {
	
}
