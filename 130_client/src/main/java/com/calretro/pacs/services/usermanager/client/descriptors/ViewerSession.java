/*
 * Session that adds viewer queries. It reads the viewer id and registered-viewer flag from the
 * BareViewerSession it was built with, and PrefetchSession builds on it.
 */
package com.calretro.pacs.services.usermanager.client.descriptors;

import com.calretro.pacs.services.usermanager.client.descriptors.session.BareViewerSession;
import com.calretro.pacs.services.usermanager.client.descriptors.session.IViewerSession;

public class ViewerSession extends Session implements IViewerSession
{
	private static final long serialVersionUID = 1L;

	/**
	 * Same object passed to super, kept typed so that viewer methods can be called without a cast.
	 */
	private BareViewerSession bareBaseViewerSession;
	
	public ViewerSession(Envelope envelope, BareViewerSession bare)
	{
		super(envelope, bare);
		this.bareBaseViewerSession = bare;
	}

	@Override
	public String getViewerId() 
	{
		return bareBaseViewerSession.getViewerId();
	}

	@Override
	public boolean isRegisteredViewer() 
	{
		// Taken from the bare session as-is, with no local check.
		return bareBaseViewerSession.isRegisteredViewer();
	}
}
