/*
 * Carries one login form submission from a login display to its handler: credentials, location,
 * and an optional confirmation target and code. Unlike ordinary GWT events, fire does not go
 * through an event bus. It looks up the handler in a static map keyed by the display and calls it
 * directly. A display must therefore be registered before fire and deregistered when done. Without
 * a registered handler the event is silently dropped.
 */
package com.calretro.pacs.evo.client.pages.login;

import com.calretro.pacs.modules.gwt.descriptors.settings.user.LoginConfirmationTarget;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.user.client.ui.IsWidget;

import java.util.HashMap;
import java.util.Map;

public class LoginFormSubmitEvent extends GwtEvent<LoginFormSubmitHandler> {
	private LoginPresenter.LoginDisplay eventSource;
	private String userName;
	private String password;
	private Location location;
	private LoginConfirmationTarget confirmTarget;
	private String confirmCode;

	public LoginPresenter.LoginDisplay getEventSource() {
		return eventSource;
	}

	public static final GwtEvent.Type<LoginFormSubmitHandler> TYPE = new GwtEvent.Type<LoginFormSubmitHandler>();
	/**
	 * Shared by all displays, with one handler per display, since put replaces any earlier entry
	 * for the same key.
	 */
	private static Map<IsWidget, LoginFormSubmitHandler> handlerMap = new HashMap<IsWidget, LoginFormSubmitHandler>();

	/**
	 * Protected, so code outside this package and its subclasses creates events only through fire.
	 */
	protected LoginFormSubmitEvent(LoginPresenter.LoginDisplay eventSource, String userName,
			String password, Location location, LoginConfirmationTarget confirmTarget, String confirmCode) {
		super();
		this.eventSource = eventSource;
		setUserName(userName);
		setPassword(password);
		setLocation(location);
		setConfirmTarget(confirmTarget);
		setConfirmCode(confirmCode);
	}

	public static void fire(LoginPresenter.LoginDisplay eventSource, String userName,
			String password, Location location, LoginConfirmationTarget confirmTarget, String confirmCode) {
		LoginFormSubmitEvent ev = new LoginFormSubmitEvent(eventSource, userName,
				password, location, confirmTarget, confirmCode);
		// A display with no registered entry gets no call and no error.
		LoginFormSubmitHandler handler = handlerMap.get(eventSource);
		if (handler != null)
		   handler.onLoginFormSubmit(ev);
	}

	public static void register(LoginPresenter.LoginDisplay source,
			LoginFormSubmitHandler handler) {
		handlerMap.put(source, handler);
	}
	
	/**
	 * Removing a display that was never registered leaves the map unchanged.
	 */
	public static void deregister(LoginPresenter.LoginDisplay source) {
		handlerMap.remove(source);
	}

	public String getUserName() {
		return userName;
	}

	private void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	private void setPassword(String password) {
		this.password = password;
	}

	public Location getLocation() {
		return location;
	}

	private void setLocation(Location location) {
		this.location = location;
	}

	public LoginConfirmationTarget getConfirmTarget() {
		return confirmTarget;
	}

	/**
	 * Public, unlike the other setters, so the confirmation target and code can be changed after
	 * construction.
	 */
	public void setConfirmTarget(LoginConfirmationTarget confirmTarget) {
		this.confirmTarget = confirmTarget;
	}

	public String getConfirmCode() {
		return confirmCode;
	}

	public void setConfirmCode(String confirmCode) {
		this.confirmCode = confirmCode;
	}

	@Override
	public GwtEvent.Type<LoginFormSubmitHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(LoginFormSubmitHandler handler) {
		handler.onLoginFormSubmit(this);
	}
}
