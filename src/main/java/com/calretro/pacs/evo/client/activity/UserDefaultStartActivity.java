/*
 * Redirects the user to a landing page without rendering a view of its own. After the client info
 * call returns, a missing session fires a login event and an app-type client goes to the worklist.
 * Any other client goes to the start page from its settings if the session's rights allow that
 * place, and otherwise to a missing-place page. The menu is left unchanged.
 */
package com.calretro.pacs.evo.client.activity;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.BaseActivity;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.EvoPlace;
import com.calretro.pacs.evo.client.app.place.MissingPlace;
import com.calretro.pacs.evo.client.app.place.UserDefaultStartPlace;
import com.calretro.pacs.evo.client.pages.login.LoginEvent;
import com.calretro.pacs.evo.client.pages.settings.SettingsPresenter;
import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.ClientStuff;
import com.calretro.pacs.modules.gwt.session.Client;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

public class UserDefaultStartActivity extends BaseActivity implements SettingsPresenter {
	private App app;
	
	public UserDefaultStartActivity(UserDefaultStartPlace place, App app) {
		this.app = app;
	}
	
	@Override
	public void start(final AcceptsOneWidget containerWidget, EventBus eventBus) {
		
		//ask for login if there is no session, otherwise redirect to the worklist (app clients) or to the start page from the settings
		RPC.GENERAL_SERVICE.getClientStuff(new AsyncCallback<ClientStuff>() {
			@Override
			public void onSuccess(ClientStuff result) {
				// The client info from the server is passed only to the login event; the other
				// branches ignore it.
				if (app.getSession() == null) {
					app.getEventBus().fireEvent(new LoginEvent(UserDefaultStartActivity.this, result));
				} else if (Client.ClientType.APP.equals(app.getBrowserInfo().getEradClient().getType())) {
					 // app clients always start at the worklist
					app.navigate(EPMenuContent.WORKLIST.getPrefix());
				} else {
					String prefix = app.getSettings().getStartPage().getPrefix();
					EvoPlace defaultPlace = (EvoPlace) App.getInstance().getPlace(prefix);
					// The place for the prefix is looked up and cast to EvoPlace, so its
					// eligibility can be checked against the session rights before navigating.
					if (defaultPlace.isEligible(App.getInstance().getSession().getRights())) {
						app.navigate(prefix);
					} else {
						app.navigate(new MissingPlace());
					}
				}
			}
			@Override
			public void onFailure(Throwable caught) {
				// Any failure to fetch the client info falls back to the login page instead of
				// reporting the error.
				app.navigate("login:");
			}
		});
	}
	
    @Override
    public String mayStop() {
		return null;
    }
	
	/**
	 * This activity is just for redirection, it leaves the menu unchanged
	 */
	@Override
	public MenuState getMenuState(){
		return MenuState.DONTCHANGE;
	}

	
	@Override
	public boolean isActiveSessionRequired() {
		return true;
	}

}
