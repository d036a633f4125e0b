/*
 * Supplies the client's shared event bus, place controller, background runner and page views. Each
 * view is created the first time it is asked for and then kept in a static field. Because these
 * caches are static, every instance of this factory hands out the same objects, and each view
 * keeps the App it was built with. setAppInstance must run before the first call to any view
 * getter that passes app, since the view is built from whatever app holds at that moment.
 * getEventBus, getPlaceController and getBackgroundRunner never read app.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.evo.client.list.gui.background.BackgroundRunner;
import com.calretro.pacs.evo.client.pages.devices.DevicesPresenter;
import com.calretro.pacs.evo.client.pages.devices.DevicesView;
import com.calretro.pacs.evo.client.pages.hermes.HermesPresenter;
import com.calretro.pacs.evo.client.pages.hermes.HermesView;
import com.calretro.pacs.evo.client.pages.licensing.LicensingPresenter;
import com.calretro.pacs.evo.client.pages.licensing.LicensingView;
import com.calretro.pacs.evo.client.pages.list.ListView;
import com.calretro.pacs.evo.client.pages.login.LoginPresenter;
import com.calretro.pacs.evo.client.pages.login.LoginView;
import com.calretro.pacs.evo.client.pages.mergestudies.MergeStudiesPresenter;
import com.calretro.pacs.evo.client.pages.mergestudies.MergeStudiesView;
import com.calretro.pacs.evo.client.pages.plugins.PluginsPresenter;
import com.calretro.pacs.evo.client.pages.plugins.PluginsView;
import com.calretro.pacs.evo.client.pages.settings.ServerInfoPresenter;
import com.calretro.pacs.evo.client.pages.settings.ServerInfoView;
import com.calretro.pacs.evo.client.pages.settings.ServerSettingsView;
import com.calretro.pacs.evo.client.pages.settings.SettingsPresenter;
import com.calretro.pacs.evo.client.pages.settings.UserPreferencesPresenter;
import com.calretro.pacs.evo.client.pages.settings.UserPreferencesView;
import com.calretro.pacs.evo.client.pages.splitstudy.SplitStudyPresenter;
import com.calretro.pacs.evo.client.pages.splitstudy.SplitStudyView;
import com.calretro.pacs.evo.client.pages.tasks.TasksView;
import com.calretro.pacs.evo.client.pages.techview.TechViewPresenter;
import com.calretro.pacs.evo.client.pages.techview.TechViewView;
import com.calretro.pacs.modules.gwt.exception.license.LicenseException;
import com.google.gwt.place.shared.PlaceController;
import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.SimpleEventBus;

public class ClientFactoryImpl implements ClientFactory {

	/**
	 * Unlike the caches below, this field belongs to the instance. A view gets a non-null App only
	 * if it is first requested after setAppInstance has run.
	 */
	private App app;

	private static final EventBus eventBus = new SimpleEventBus();
	/**
	 * Built when the class loads and bound to the same bus that getEventBus returns, so
	 * place-change traffic and other events share one bus.
	 */
	private static final PlaceController placeController = new PlaceController(eventBus);
	/**
	 * These view caches stay null until their getter runs once, and nothing here resets them
	 * afterwards.
	 */
	private static LoginPresenter.LoginDisplay loginView;
	private static SettingsPresenter.SettingsDisplay settingsView;
	private static UserPreferencesPresenter.UserPreferencesDisplay userPreferencesView;
	private static ServerInfoPresenter.ServerInfoDisplay serverInfoView;
	private static ListView listView;
	private static BackgroundRunner backgroundRunner;
	private static DevicesPresenter.DevicesDisplay devicesView;
	private static LicensingPresenter.LicensingDisplay licensingView;
	private static PluginsPresenter.PluginsDisplay pluginsView;
	private static TechViewPresenter.TechViewDisplay techViewView;
	private static SplitStudyPresenter.SplitStudyDisplay splitStudyView;
	private static MergeStudiesPresenter.MergeStudiesDisplay mergeStudiesView;
	private static HermesPresenter.HermesDisplay hermesView;
	private static TasksView tasksView;
	
	@Override
	public EventBus getEventBus() {
		return eventBus;
	}

	@Override
	public LoginPresenter.LoginDisplay getLoginView() {
		if (loginView == null) {
			loginView = new LoginView(app);
		}
		return loginView;
	}
	
	@Override
	public SettingsPresenter.SettingsDisplay getSettingsView() {
		if (settingsView == null) {
			settingsView = new ServerSettingsView(app);
		}
		return settingsView;
	}
	
	@Override
	public com.calretro.pacs.evo.client.pages.settings.ServerInfoPresenter.ServerInfoDisplay getServerInfoView() {
		if (serverInfoView == null) {
			serverInfoView = new ServerInfoView(app);
		}
		return serverInfoView;
	}
	
	@Override
	public UserPreferencesPresenter.UserPreferencesDisplay getUserPreferencesView() {
		if (userPreferencesView == null) {
			// Reads app, then its session, then its user. The first call therefore needs
			// setAppInstance already done and a session holding a user. The user id is fixed into
			// the cached view and does not change on later calls.
			userPreferencesView = new UserPreferencesView(app.getSession().getUser().getUserId(), app);
		}
		return userPreferencesView;
	}

	@Override
	public PlaceController getPlaceController() {
		return placeController;
	}
	
	@Override
	public void setAppInstance (App app) {
		// Only this instance's reference changes; views already cached keep the earlier App.
		this.app = app;
	}

	@Override
	public BackgroundRunner getBackgroundRunner() {
		// Uses the same create-once pattern as the views, but needs no App.
		if (null == backgroundRunner) {
			backgroundRunner = new BackgroundRunner();
		}
		return backgroundRunner;
	}

	@Override
	public DevicesPresenter.DevicesDisplay getDevicesView() {
		if (null == devicesView) {
			devicesView = new DevicesView(app);
		}
		return devicesView;
	}

	@Override
	public PluginsPresenter.PluginsDisplay getPluginsView() {
		if (null == pluginsView) {
			pluginsView = new PluginsView(app);
		}
		return pluginsView;
	}
	
	@Override
	public HermesPresenter.HermesDisplay getHermesView() {
		if (null == hermesView) {
			hermesView = new HermesView(app);
		}
		return hermesView;
	}

	@Override
	public LicensingPresenter.LicensingDisplay getLicensingView(LicenseException licenseException) {
		if (null == licensingView) {
			// Only the exception passed on the first call is used. Later calls return the cached
			// view and ignore their argument.
			licensingView = new LicensingView(licenseException);
		}
		return licensingView;
	}

	@Override
	public TechViewPresenter.TechViewDisplay getTechViewView() {
		if (null == techViewView) {
			techViewView = new TechViewView(app);
		}
		return techViewView;
	}

	@Override
	public SplitStudyPresenter.SplitStudyDisplay getSplitStudyView() {
		if (null == splitStudyView) {
			splitStudyView = new SplitStudyView(app);
		}
		return splitStudyView;
	}

	@Override
	public MergeStudiesPresenter.MergeStudiesDisplay getMergeStudiesView() {
		if (null == mergeStudiesView) {
			mergeStudiesView = new MergeStudiesView(app);
		}
		return mergeStudiesView;
	}

	@Override
	public TasksView getTasksView() {
		if (null == tasksView) {
			tasksView = new TasksView(app);
		}
		return tasksView;
	}
}
