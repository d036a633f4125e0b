/*
 * Signals a completed login through GWT's event mechanism. It carries the activity that raised it
 * and the user's ClientStuff settings. Handlers subscribe under the shared TYPE, and dispatch
 * hands the event to each one's onLogin.
 */
package com.calretro.pacs.evo.client.pages.login;

import com.calretro.pacs.evo.client.app.BaseActivity;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.ClientStuff;
import com.google.gwt.event.shared.GwtEvent;

public class LoginEvent extends GwtEvent<LoginHandler> {
	private BaseActivity eventSource;
	private ClientStuff clientStuff;

	public BaseActivity getEventSource() {
		return eventSource;
	}

	/**
	 * One static key serves the whole class, so every LoginEvent reaches the handlers registered
	 * under it.
	 */
	public static final GwtEvent.Type<LoginHandler> TYPE = new GwtEvent.Type<LoginHandler>();
	
	public LoginEvent(BaseActivity eventSource, ClientStuff session) {
		super();
		this.eventSource = eventSource;
		setClientStuff(session);
	}
	
	@Override
	public GwtEvent.Type<LoginHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(LoginHandler handler) {
		handler.onLogin(this);
	}

	public ClientStuff getClientStuff() {
		return clientStuff;
	}

	protected void setClientStuff(ClientStuff clientSession) {
		this.clientStuff = clientSession;
	}
}
