/*
 * Builds the activity for a navigation Place and hands it to a caller-supplied callback instead of
 * returning it. Most place types build their activity inside GWT.runAsync, so that code can sit in
 * a split point that is loaded on demand; the callback then gets either the activity or the load
 * error. JSP, user-default-start and missing places are built synchronously, so the callback fires
 * before getActivityAsync returns. Views come either from the shared ClientFactory or are
 * constructed fresh with the App on each call. A place that matches no branch only raises an error
 * notification.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.evo.client.activity.DashboardActivity;
import com.calretro.pacs.evo.client.activity.DevicesActivity;
import com.calretro.pacs.evo.client.activity.HermesActivity;
import com.calretro.pacs.evo.client.activity.JSPActivity;
import com.calretro.pacs.evo.client.activity.LicensingActivity;
import com.calretro.pacs.evo.client.activity.ListActivity;
import com.calretro.pacs.evo.client.activity.LoginActivity;
import com.calretro.pacs.evo.client.activity.LogoutActivity;
import com.calretro.pacs.evo.client.activity.MergeStudiesActivity;
import com.calretro.pacs.evo.client.activity.MissingActivity;
import com.calretro.pacs.evo.client.activity.PluginsActivity;
import com.calretro.pacs.evo.client.activity.ScheduleActivity;
import com.calretro.pacs.evo.client.activity.ServerInfoActivity;
import com.calretro.pacs.evo.client.activity.SettingsActivity;
import com.calretro.pacs.evo.client.activity.SplitStudyActivity;
import com.calretro.pacs.evo.client.activity.TasksActivity;
import com.calretro.pacs.evo.client.activity.TechViewActivity;
import com.calretro.pacs.evo.client.activity.UserDefaultStartActivity;
import com.calretro.pacs.evo.client.activity.UserPreferencesActivity;
import com.calretro.pacs.evo.client.activity.WebViewerActivity;
import com.calretro.pacs.evo.client.activity.promises.DashboardViewPromise;
import com.calretro.pacs.evo.client.app.BaseActivity;
import com.calretro.pacs.evo.client.app.place.DashboardPlace;
import com.calretro.pacs.evo.client.app.place.DevicesPlace;
import com.calretro.pacs.evo.client.app.place.HermesPlace;
import com.calretro.pacs.evo.client.app.place.JSPPlace;
import com.calretro.pacs.evo.client.app.place.LicensingPlace;
import com.calretro.pacs.evo.client.app.place.ListPlace;
import com.calretro.pacs.evo.client.app.place.LoginPlace;
import com.calretro.pacs.evo.client.app.place.LogoutPlace;
import com.calretro.pacs.evo.client.app.place.MergeStudiesPlace;
import com.calretro.pacs.evo.client.app.place.MissingPlace;
import com.calretro.pacs.evo.client.app.place.PluginsPlace;
import com.calretro.pacs.evo.client.app.place.SchedulePlace;
import com.calretro.pacs.evo.client.app.place.ServerInfoPlace;
import com.calretro.pacs.evo.client.app.place.SettingsPlace;
import com.calretro.pacs.evo.client.app.place.SplitStudyPlace;
import com.calretro.pacs.evo.client.app.place.TasksPlace;
import com.calretro.pacs.evo.client.app.place.TechViewPlace;
import com.calretro.pacs.evo.client.app.place.UserDefaultStartPlace;
import com.calretro.pacs.evo.client.app.place.UserPreferencesPlace;
import com.calretro.pacs.evo.client.app.place.WebViewerPlace;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.list.WebViewerView;
import com.calretro.pacs.evo.client.pages.settings.ServerInfoView;
import com.calretro.pacs.evo.client.pages.settings.ServerSettingsView;
import com.calretro.pacs.evo.client.pages.settings.UserPreferencesView;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.RunAsyncCallback;
import com.google.gwt.place.shared.Place;

/**
 * Holds the two collaborators every branch uses: the factory that supplies shared views and the
 * App passed to each activity.
 */
public class AppActivityMapper implements EvoActivityMapper {
	private ClientFactory clientFactory;
	private App app;

	/**
	 * For a place that matches a branch, the mapper calls exactly one of these; for an unmatched
	 * place it calls neither, so a caller waiting on this callback gets no answer.
	 */
	public static abstract class AsyncActivityCallback {
		public abstract void onActivityReady(BaseActivity result);
		public abstract void onActivityGettingFailed(Throwable cause);
	}

	public AppActivityMapper(ClientFactory clientFactory, App app) {
		this.clientFactory = clientFactory;
		this.app = app;
	}

	/**
	 * Branches are tested in order with instanceof, and the first match wins, so a place class
	 * that extends another mapped place must be tested before its parent.
	 */
	public void getActivityAsync(final Place place, final AsyncActivityCallback asyncActivityCallback) {
		if (place instanceof LoginPlace) {
			// The code inside onSuccess runs once its split fragment has loaded; if loading fails,
			// GWT calls onFailure instead and no activity is built.
			GWT.runAsync(new RunAsyncCallback() {
				@Override
				public void onSuccess() {
					asyncActivityCallback.onActivityReady(new LoginActivity(
							(LoginPlace) place,
							clientFactory.getLoginView(),
							app
							));
				}

				@Override
				public void onFailure(Throwable reason) {
					// The load error is forwarded unchanged, so the caller decides how to report
					// it.
					asyncActivityCallback.onActivityGettingFailed(reason);
				}
			});
		}
		else if (place instanceof LicensingPlace) {
			GWT.runAsync(new RunAsyncCallback() {
				@Override
				public void onSuccess() {
					// The cast is kept in a local variable because the place is needed twice: as
					// the activity's place and as the source of the license exception the view is
					// built from.
					LicensingPlace licPlace = (LicensingPlace) place;
					asyncActivityCallback.onActivityReady(new LicensingActivity(
							licPlace,
							clientFactory.getLicensingView(licPlace.getException()),
							app
							));
				}

				@Override
				public void onFailure(Throwable reason) {
					asyncActivityCallback.onActivityGettingFailed(reason);
				}
			});
		}
		else if (place instanceof SettingsPlace) {
			GWT.runAsync(new RunAsyncCallback() {
				@Override
				public void onSuccess() {
					// A new ServerSettingsView is created on every navigation rather than taken
					// from the factory, so no settings view state carries over between visits.
					asyncActivityCallback.onActivityReady(new SettingsActivity((SettingsPlace) place, new ServerSettingsView(app),app));
				}

				@Override
				public void onFailure(Throwable reason) {
					asyncActivityCallback.onActivityGettingFailed(reason);
				}
			});
		}
		else if (place instanceof UserPreferencesPlace) {
			GWT.runAsync(new RunAsyncCallback() {
				@Override
				public void onSuccess() {
					
					// Any exception while reading the session, the user or the id (for example a
					// NullPointerException before login) leaves the id as an empty string, so the
					// view is still built.
					String userId = "";
					try{
						userId = app.getSession().getUser().getUserId();
					}
					catch(Exception e)
					{ userId = "";}
					
					// The view receives the resolved user id, which is empty when the lookup above
					// failed.
					asyncActivityCallback.onActivityReady(new UserPreferencesActivity((UserPreferencesPlace) place, new UserPreferencesView(userId, app),app));
				} 

				@Override
				public void onFailure(Throwable reason) {
					asyncActivityCallback.onActivityGettingFailed(reason);
				}
			});
		}
		else if (place instanceof ServerInfoPlace) {
			GWT.runAsync(new RunAsyncCallback() {
				@Override
				public void onSuccess() {
					asyncActivityCallback.onActivityReady(new ServerInfoActivity((ServerInfoPlace) place, new ServerInfoView(app),app));
				} 

				@Override
				public void onFailure(Throwable reason) {
					asyncActivityCallback.onActivityGettingFailed(reason);
				}
			});
		} 
		else if (place instanceof ListPlace) {
			GWT.runAsync(new RunAsyncCallback() {
				@Override
				public void onSuccess() {
					// ListActivity gets no view argument; only the place and the App are passed.
					asyncActivityCallback.onActivityReady(new ListActivity((ListPlace) place, app));
				}

				@Override
				public void onFailure(Throwable reason) {
					asyncActivityCallback.onActivityGettingFailed(reason);
				}
			});
		}
		else if (place instanceof SchedulePlace) {
			GWT.runAsync(new RunAsyncCallback() {
				@Override
				public void onSuccess() {
					asyncActivityCallback.onActivityReady(new ScheduleActivity((SchedulePlace) place, app));
				}

				@Override
				public void onFailure(Throwable reason) {
					asyncActivityCallback.onActivityGettingFailed(reason);
				}
			});
		} 
		else if (place instanceof DashboardPlace) {
			GWT.runAsync(new RunAsyncCallback() {
				@Override
				public void onSuccess() {
					// The dashboard activity receives a DashboardViewPromise built from the App
					// rather than a finished view.
					asyncActivityCallback.onActivityReady(new DashboardActivity((DashboardPlace) place, new DashboardViewPromise(app), app));
				}

				@Override
				public void onFailure(Throwable reason) {
					asyncActivityCallback.onActivityGettingFailed(reason);
				}
			});
		} 
		else if (place instanceof WebViewerPlace) {
			GWT.runAsync(new RunAsyncCallback() {
				@Override
				public void onSuccess() {
					
					// Writes a trace through Debug.console when the web viewer fragment has
					// loaded, before the activity is built.
					Debug.console("onSuccess()");
					
					asyncActivityCallback.onActivityReady(new WebViewerActivity(
							(WebViewerPlace) place,
							new WebViewerView(app),
							app
							));
				}

				@Override
				public void onFailure(Throwable reason) {
					asyncActivityCallback.onActivityGettingFailed(reason);
				}
			});
		}  
		else if (place instanceof DevicesPlace) {
			GWT.runAsync(new RunAsyncCallback() {
				@Override
				public void onSuccess() {
					// The devices view comes from the ClientFactory, as do the plugins, Hermes,
					// tasks, tech view, split and merge views below.
					asyncActivityCallback.onActivityReady(new DevicesActivity(
							(DevicesPlace) place,
							clientFactory.getDevicesView(),
							app
							));
				}

				@Override
				public void onFailure(Throwable reason) {
					asyncActivityCallback.onActivityGettingFailed(reason);
				}
			});
		}
		else if (place instanceof PluginsPlace) {
			GWT.runAsync(new RunAsyncCallback() {
				@Override
				public void onSuccess() {
					asyncActivityCallback.onActivityReady(new PluginsActivity(
							(PluginsPlace) place,
							clientFactory.getPluginsView(),
							app
							));
				}

				@Override
				public void onFailure(Throwable reason) {
					asyncActivityCallback.onActivityGettingFailed(reason);
				}
			});
		}
		else if (place instanceof HermesPlace) {
			GWT.runAsync(new RunAsyncCallback() {
				@Override
				public void onSuccess() {
					asyncActivityCallback.onActivityReady(new HermesActivity(
							(HermesPlace) place,
							clientFactory.getHermesView(),
							app
							));
				}

				@Override
				public void onFailure(Throwable reason) {
					asyncActivityCallback.onActivityGettingFailed(reason);
				}
			});
		}
		else if (place instanceof TasksPlace) {
			GWT.runAsync(new RunAsyncCallback() {
				@Override
				public void onSuccess() {
					asyncActivityCallback.onActivityReady(new TasksActivity(
							(TasksPlace) place,
							clientFactory.getTasksView(),
							app
							));
				}

				@Override
				public void onFailure(Throwable reason) {
					asyncActivityCallback.onActivityGettingFailed(reason);
				}
			});
		}
		else if (place instanceof JSPPlace) {
			// No runAsync here: the activity is built and delivered synchronously, before
			// getActivityAsync returns, and no separate fragment is requested.
			asyncActivityCallback.onActivityReady(new JSPActivity(
					(JSPPlace) place,
					app
					));
		}
		else if (place instanceof UserDefaultStartPlace) {
			// Delivered synchronously, in the same way as the JSP branch.
			asyncActivityCallback.onActivityReady(new UserDefaultStartActivity((UserDefaultStartPlace) place,app));
		}
		else if (place instanceof MissingPlace) {
			// Also synchronous, so this activity does not depend on a fragment load succeeding.
			asyncActivityCallback.onActivityReady(new MissingActivity((MissingPlace) place,app));
		} else if (place instanceof LogoutPlace) {
			GWT.runAsync(new RunAsyncCallback() {
				@Override
				public void onSuccess() {
					// LogoutActivity is the only activity here that is built without the place; it
					// gets just the App.
					asyncActivityCallback.onActivityReady(new LogoutActivity(app));
				}

				@Override
				public void onFailure(Throwable reason) {
					asyncActivityCallback.onActivityGettingFailed(reason);
				}
			});
		}
		else if (place instanceof TechViewPlace) {
			GWT.runAsync(new RunAsyncCallback() {
				@Override
				public void onSuccess() {
					asyncActivityCallback.onActivityReady(new TechViewActivity(
							(TechViewPlace) place,
							clientFactory.getTechViewView(),
							app
							));
				}

				@Override
				public void onFailure(Throwable reason) {
					asyncActivityCallback.onActivityGettingFailed(reason);
				}
			});
		}
		else if (place instanceof SplitStudyPlace) {
			GWT.runAsync(new RunAsyncCallback() {
				@Override
				public void onSuccess() {
					asyncActivityCallback.onActivityReady(new SplitStudyActivity(
							(SplitStudyPlace) place,
							clientFactory.getSplitStudyView(),
							app
							));
				}

				@Override
				public void onFailure(Throwable reason) {
					asyncActivityCallback.onActivityGettingFailed(reason);
				}
			});
		}
		else if (place instanceof MergeStudiesPlace) {
			GWT.runAsync(new RunAsyncCallback() {
				@Override
				public void onSuccess() {
					asyncActivityCallback.onActivityReady(new MergeStudiesActivity(
							(MergeStudiesPlace) place,
							clientFactory.getMergeStudiesView(),
							app
							));
				}

				@Override
				public void onFailure(Throwable reason) {
					asyncActivityCallback.onActivityGettingFailed(reason);
				}
			});
		}
		else {
			// Neither callback method is called here. A null place also falls through to this
			// branch and throws a NullPointerException at getClass.
			NotificationManager.error("No mapping found for place " + place.getClass().getCanonicalName() + " in AppActivityMapper!");
		}
	}
}
