/*
 * Shows the web viewer for the study URLs and access keys in the place, with no login required and
 * the menu hidden. start fills the view directly, with no server call, and loads the studies only
 * after the view is in the container.
 */
package com.calretro.pacs.evo.client.activity;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.BaseActivity;
import com.calretro.pacs.evo.client.app.place.WebViewerPlace;
import com.calretro.pacs.evo.client.pages.login.WebViewerPresenter;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

import java.util.List;

public class WebViewerActivity extends BaseActivity implements WebViewerPresenter {
	private App app;
	private WebViewerDisplay webViewerView;
	private EventBus eventBus;
	private WebViewerPlace place;

	public WebViewerActivity(WebViewerPlace place, WebViewerDisplay webViewerView, App app) {
		this.app = app;
		this.webViewerView = webViewerView;
		this.place = place;
	}

	@Override
	public void start(final AcceptsOneWidget containerWidget, EventBus eventBus) {
		this.eventBus = eventBus;
		List<String> urls = place.getStudyURLs();
		boolean iface = false;
		// a single URL prefixed with "IFACE" loads no studies itself
		if (urls.size() == 1 && urls.get(0).startsWith("IFACE")){
			// Strips the five-letter prefix from that entry, e.g. "IFACEx" becomes "x", and marks
			// the interface mode, which skips setting and loading studies.
			urls.set(0, urls.get(0).substring(5));
			iface = true;
		}
		webViewerView.setAccessKeys(place.getAccessKeys());
		if (!iface){
			webViewerView.setStudies(place.getStudyURLs());
		}
		containerWidget.setWidget(webViewerView.asWidget());
		if (!iface){
			// Loading runs after the widget is placed, so it acts on a view that is already in the
			// container.
			webViewerView.loadStudies();
		}
	}
	
	@Override
	public String mayStop() {
    	return null;
    }

	@Override
	public MenuState getMenuState() {
		return MenuState.HIDDEN;
	}

	
	@Override
	public boolean isActiveSessionRequired() {
		return false; // enabled web viewer call without login
	}
	

}
