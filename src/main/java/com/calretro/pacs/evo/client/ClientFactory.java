package com.calretro.pacs.evo.client;

import com.calretro.pacs.evo.client.list.gui.background.BackgroundRunner;
import com.calretro.pacs.evo.client.pages.devices.DevicesPresenter;
import com.calretro.pacs.evo.client.pages.hermes.HermesPresenter;
import com.calretro.pacs.evo.client.pages.licensing.LicensingPresenter;
import com.calretro.pacs.evo.client.pages.login.LoginPresenter;
import com.calretro.pacs.evo.client.pages.mergestudies.MergeStudiesPresenter;
import com.calretro.pacs.evo.client.pages.plugins.PluginsPresenter;
import com.calretro.pacs.evo.client.pages.settings.ServerInfoPresenter;
import com.calretro.pacs.evo.client.pages.settings.SettingsPresenter;
import com.calretro.pacs.evo.client.pages.settings.UserPreferencesPresenter;
import com.calretro.pacs.evo.client.pages.splitstudy.SplitStudyPresenter;
import com.calretro.pacs.evo.client.pages.tasks.TasksView;
import com.calretro.pacs.evo.client.pages.techview.TechViewPresenter;
import com.calretro.pacs.modules.gwt.exception.license.LicenseException;
import com.google.gwt.place.shared.PlaceController;
import com.google.web.bindery.event.shared.EventBus;

/**
 * ClientFactory interface is used to inject globally used objects for {@link App}.
 */
public interface ClientFactory {

	/**
	 * Lets the factory hold a reference to the App after both are constructed.
	 */
	void setAppInstance(App app);

	/**
	 * Event bus on which other objects can register themselves and communicate with each other.
	 * @return event bus
	 */
	EventBus getEventBus();
	
	/**
	 * This PlaceController should be used throughout the application to manage switching between pages (navigation).
	 * @return place controller
	 */
	PlaceController getPlaceController();


	/**
	 * Views returned here are passed by AppActivityMapper into the matching activity; the
	 * settings, server info and user preferences pages build their own views instead of using
	 * these getters.
	 */
	LoginPresenter.LoginDisplay getLoginView();
	SettingsPresenter.SettingsDisplay getSettingsView();
	ServerInfoPresenter.ServerInfoDisplay getServerInfoView();
	UserPreferencesPresenter.UserPreferencesDisplay getUserPreferencesView();
	BackgroundRunner getBackgroundRunner();
	DevicesPresenter.DevicesDisplay getDevicesView();
	PluginsPresenter.PluginsDisplay getPluginsView();
	/**
	 * The license exception is given to the view so it can show why licensing was requested.
	 */
	LicensingPresenter.LicensingDisplay getLicensingView(LicenseException licException);
	TechViewPresenter.TechViewDisplay getTechViewView();
	SplitStudyPresenter.SplitStudyDisplay getSplitStudyView();
	MergeStudiesPresenter.MergeStudiesDisplay getMergeStudiesView();
	HermesPresenter.HermesDisplay getHermesView();
	/**
	 * Unlike the other getters this returns a concrete view type rather than a presenter display
	 * interface.
	 */
	TasksView getTasksView();
	
}
