/*
 * Declares what a client application object offers the rest of the GWT client. That covers the
 * current session, event bus, settings, skin and browser info, navigation by history token or by
 * Place, and control of the menu and loading state. No behaviour is defined here; implementations
 * decide it.
 */
package com.calretro.pacs.evo.client.app;

import com.calretro.pacs.evo.client.list.gui.background.BackgroundRunner;
import com.calretro.pacs.evo.client.piros.PirosBox;
import com.calretro.pacs.modules.gwt.descriptors.settings.ClientSettings;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.modules.gwt.session.ClientSession;
import com.calretro.pacs.modules.gwt.skin.shared.Skin;
import com.google.gwt.place.shared.Place;
import com.google.gwt.user.client.ui.Widget;
import com.google.web.bindery.event.shared.EventBus;

public interface App
{
	public abstract String getAppID();
	public abstract void Tickle();
	public abstract ClientSession getSession();
	public abstract void setSession( ClientSession session );
	public abstract Widget getAppWidget();
	public abstract EventBus getEventBus();
	public abstract void showMenu();
	public abstract void hideMenu();
	public abstract void start();
	/**
	 * Three navigate overloads take a raw token, a token plus extra string parameters, or a Place
	 * object. How tokens and parameters are combined is left to the implementation.
	 */
	public abstract void navigate( String token );
	public abstract void navigate( String token, String... params );
	public abstract void navigate( Place place );
	public abstract void showUrlInHiddenFrame( String url );
	public abstract BrowserInfo getBrowserInfo();
	public abstract BackgroundRunner getBackgroundRunner();
	public abstract void loading(boolean loading);
	public abstract void back();
	public abstract Place getWhere();
	public abstract ClientSettings getSettings();
	public abstract void uploadMedia(String[] vals);
	public abstract Skin getSkin();
	public abstract PirosBox getPirosBox();
}
