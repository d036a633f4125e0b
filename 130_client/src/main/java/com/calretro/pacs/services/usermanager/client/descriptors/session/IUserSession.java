package com.calretro.pacs.services.usermanager.client.descriptors.session;

/*
* IUserSession contains the following information about the internal User session:
* - Session ID
* - User
* - User's rights
* - User's client address
*/
public interface IUserSession extends ISession{   
}
