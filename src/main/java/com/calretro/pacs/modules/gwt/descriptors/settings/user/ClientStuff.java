package com.calretro.pacs.modules.gwt.descriptors.settings.user;

import com.calretro.pacs.modules.gwt.descriptors.settings.ClientSettings;
import com.calretro.pacs.modules.gwt.session.ClientSession;

import java.io.Serializable;

/**
 * Holds a ClientSession and ClientSettings together in one Serializable object. The no-argument
 * constructor leaves both null.
 */
public class ClientStuff implements Serializable {

	private static final long serialVersionUID = 1L;
	private ClientSession clientSession;
	private ClientSettings clientSettings;
	
	public ClientStuff() {
	}
	
	public ClientStuff(ClientSession acs, ClientSettings as) {
		clientSession = acs;
		clientSettings = as;
	}
	
	public ClientSession getClientSession() {
		return clientSession;
	}
	public void setClientSession(ClientSession clientSession) {
		this.clientSession = clientSession;
	}
	public ClientSettings getClientSettings() {
		return clientSettings;
	}
	public void setClientSettings(ClientSettings clientSettings) {
		this.clientSettings = clientSettings;
	}
}
