/*
 * Prefetch variant of ViewerSession with no extra state: its BarePrefetchSession is passed up and
 * answers the viewer id and registration queries.
 */
package com.calretro.pacs.services.usermanager.client;

import com.calretro.pacs.services.usermanager.client.session.BarePrefetchSession;
import com.calretro.pacs.services.usermanager.client.session.IPrefetchSession;

public class PrefetchSession extends ViewerSession implements
		IPrefetchSession {

	private static final long serialVersionUID = 1L;

	public PrefetchSession(Envelope envelope, BarePrefetchSession bare) {
		super(envelope,bare);
	}

}
