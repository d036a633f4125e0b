package com.calretro.pacs.services.usermanager.client.session;

/**
 * An object representing a session created by a client. The methods on this interface are meant to expose session information out to remote clients.
 * Specifically, this class defines a distinct Session type for the Viewer client.
 */
public interface IViewerSession extends ISession {
	
	/**
	 * Retrieves the string representation of a viewer id connected in this session.
	 * @return the string representation of a viewer id connected in this session.
	 */
	public String getViewerId();

	/**
	 * Indicates whether the viewerId has been registered with the system or not
	 * @return true if the viewerId is for a registered viewer, false otherwise 
	 */
	public boolean isRegisteredViewer();
}
