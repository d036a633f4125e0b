package com.calretro.pacs.services.usermanager.client.session;

/**
 * An object representing a session created by a client. The methods on this interface are meant to expose session information out to remote clients.
 * Specifically, this class defines a distinct Session type for the User client.
 */
public interface IUserSession extends ISession {

}
