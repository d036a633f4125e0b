/*
 * Session for a viewer: it keeps its bare session typed as BareViewerSession to answer the viewer
 * id and registered-viewer queries, and PrefetchSession builds on it.
 */
package com.calretro.pacs.services.usermanager.client;

import com.calretro.pacs.services.usermanager.client.session.BareViewerSession;
import com.calretro.pacs.services.usermanager.client.session.IViewerSession;

public class ViewerSession extends Session implements IViewerSession {

	private static final long serialVersionUID = 1L;

	private BareViewerSession barBaseViewerSession;
	
	public ViewerSession(Envelope envelope, BareViewerSession bare) {
		super(envelope,bare);
		// Same object as the base class's bare session.
		barBaseViewerSession = bare;
	}

	@Override
	public String getViewerId()
	{
		return barBaseViewerSession.getViewerId();
	}

	@Override
	public boolean isRegisteredViewer()
	{
		return barBaseViewerSession.isRegisteredViewer();
	}
	
}
