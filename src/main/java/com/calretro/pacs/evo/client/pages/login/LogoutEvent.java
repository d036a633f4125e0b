/*
 * Signals a logout through GWT's event mechanism, carrying a ClientSession. Handlers subscribe
 * under the shared TYPE, and dispatch calls each one's onLogout.
 */
package com.calretro.pacs.evo.client.pages.login;

import com.calretro.pacs.modules.gwt.session.ClientSession;
import com.google.gwt.event.shared.GwtEvent;

public class LogoutEvent extends GwtEvent<LogoutHandler> {
    private LoginPresenter.LoginDisplay     eventSource;
    private ClientSession    clientSession;

    public LoginPresenter.LoginDisplay getEventSource() {
        return eventSource;
    }

    public static final GwtEvent.Type<LogoutHandler> TYPE = new GwtEvent.Type<LogoutHandler>();

    /**
     * Takes only the session; the protected setter lets subclasses or this package replace it
     * later.
     */
    public LogoutEvent(ClientSession session) {
        super();
        setClientSession(session);
    }

    @Override
    public GwtEvent.Type<LogoutHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(LogoutHandler handler) {
        handler.onLogout(this);
    }

    public ClientSession getClientSession() {
        return clientSession;
    }

    protected void setClientSession(ClientSession clientSession) {
        this.clientSession = clientSession;
    }
}
