package com.calretro.pacs.services.usermanager.client.descriptors.session;

/* 
 * IViewerSession contains the following information about the viewer user: 
 * - Viewer ID
 * - Whether the viewer is registered
*/
public interface IViewerSession extends ISession{
	public String getViewerId();
	/**
	 * BareViewerSession returns a flag fixed at construction here.
	 */
	public boolean isRegisteredViewer();
}
