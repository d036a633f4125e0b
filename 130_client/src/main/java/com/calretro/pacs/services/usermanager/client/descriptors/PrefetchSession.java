/*
 * ViewerSession built from a BarePrefetchSession, which is passed to the ViewerSession constructor
 * and must therefore be a BareViewerSession. Viewer and base session data come from the inherited
 * delegation.
 */
package com.calretro.pacs.services.usermanager.client.descriptors;

import com.calretro.pacs.services.usermanager.client.descriptors.session.BarePrefetchSession;
import com.calretro.pacs.services.usermanager.client.descriptors.session.IPrefetchSession;

@SuppressWarnings("deprecation")
public class PrefetchSession extends ViewerSession implements IPrefetchSession
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Same object handed to super, kept here under its narrower type.
	 */
	private BarePrefetchSession barePrefetchSession;
	
	public PrefetchSession(Envelope envelope, BarePrefetchSession bare)
	{
		super(envelope, bare);
		this.barePrefetchSession = bare;
	}
}
