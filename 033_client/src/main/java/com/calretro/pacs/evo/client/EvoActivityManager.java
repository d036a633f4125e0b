/*
 * Drives navigation by turning place changes into running activities. Once setDisplay gives it a
 * display, it listens on the shared bus and asks the mapper for the activity of each new place.
 * Before switching, it checks the license over RPC, except for licensing activities. For
 * activities that require a session it also calls getClientStuff, which can end in logout, a login
 * event or a redirect to LoginPlace. changeToActivity stops or cancels the current activity,
 * applies the new menu state and starts the new activity through a ProtectedDisplay and the
 * resettable bus. onLogin then resumes the place remembered before login.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.common.modules.gwt.app.client.App;
import com.calretro.pacs.common.modules.gwt.app.client.BaseActivity;
import com.calretro.pacs.common.modules.gwt.app.client.place.LicensingPlace;
import com.calretro.pacs.common.modules.gwt.app.client.place.LoginPlace;
import com.calretro.pacs.common.modules.gwt.app.client.place.UserDefaultStartPlace;
import com.calretro.pacs.common.modules.gwt.debug.client.Debug;
import com.calretro.pacs.common.modules.gwt.notificationcenter.client.NotificationManager;
import com.calretro.pacs.common.modules.gwt.pages.login.client.LoginEvent;
import com.calretro.pacs.common.modules.gwt.pages.login.client.LoginHandler;
import com.calretro.pacs.common.services.rpc.client.GeneralServiceAsync;
import com.calretro.pacs.evo.client.activity.LicensingActivity;
import com.calretro.pacs.evo.client.menu.Logout;
import com.calretro.pacs.services.licensing.client.exceptions.LicenseException;
import com.calretro.pacs.services.settings.client.descriptors.settings.user.ClientStuff;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.ResettableEventBus;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceChangeEvent;
import com.google.gwt.place.shared.PlaceChangeRequestEvent;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.web.bindery.event.shared.HandlerRegistration;
import com.google.web.bindery.event.shared.UmbrellaException;

import java.util.LinkedHashSet;
import java.util.Set;

public class EvoActivityManager implements PlaceChangeEvent.Handler,
		PlaceChangeRequestEvent.Handler, LoginHandler {

	/**
	 * Used to wrap a view in order to prevent stale views showing up in the
	 * UI.
	 */
	private class ProtectedDisplay implements AcceptsOneWidget {
		private final BaseActivity activity;

		ProtectedDisplay(BaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void setWidget(IsWidget view) {
			// An activity whose start finishes after another one has replaced it no longer equals
			// currentActivity, so its late view is dropped; the first view from the current
			// activity also clears startingNext, which marks its start as complete.
			if (activity == currentActivity) {
				startingNext = false;
				showWidget(view);
			}
		}
	}

	/**
	 * Placeholder for "no activity": it starts nothing, leaves the menu unchanged and needs no
	 * session, so the code compares against it instead of checking for null.
	 */
	private static final BaseActivity NULL_ACTIVITY = new BaseActivity() {

		@Override
		public void start(AcceptsOneWidget panel, EventBus eventBus) {
			// nothing
		}

		@Override
		public MenuState getMenuState() {
			return MenuState.DONTCHANGE;
		}

		@Override
		public boolean isActiveSessionRequired() {
			return false;
		}
	};

	private final App app;

	/**
	 * Wraps the shared bus so that every handler an activity adds during start can be dropped at
	 * once with removeHandlers when it is stopped or cancelled.
	 */
	private final ResettableEventBus stopperedEventBus;
	private BaseActivity currentActivity = NULL_ACTIVITY;
	private AcceptsOneWidget display;
	/**
	 * Set by changeToActivity just before tryStart and cleared when the activity's
	 * ProtectedDisplay first receives a widget; while true, the next switch cancels the activity
	 * rather than stopping it.
	 */
	private boolean startingNext = false;
	private HandlerRegistration handlerRegistration;
	private final EvoActivityMapper mapper;
	private final com.google.web.bindery.event.shared.EventBus eventBus;
	/**
	 * Place to revisit after a LoginEvent; it starts as the user's default start place, and
	 * onLogin sets it to null once used.
	 */
	private Place placeAfterLogin = new UserDefaultStartPlace();
	private final GeneralServiceAsync rpc;

	public EvoActivityManager(EvoActivityMapper mapper, com.google.web.bindery.event.shared.EventBus eventBus,
			App app) {
		this.mapper = mapper;
		this.eventBus = eventBus;
		stopperedEventBus = new ResettableEventBus(eventBus);
		this.rpc = app.getGeneralService();
		this.app = app;
	}

	@Override
	public void onPlaceChange(final PlaceChangeEvent event) {
		
		Debug.console("Place change event: " + event.getNewPlace().toString());
		
		// The mapper resolves the activity asynchronously, and everything below runs in its
		// callback; getNextActivity skips the lookup entirely when no display is set.
		getNextActivity(event, new AppActivityMapper.AsyncActivityCallback() {
			@Override
			public void onActivityReady(final BaseActivity activity) {
												
				// Licensing activities skip the license check, so a failing license can still
				// reach LicensingPlace without failing the same check again.
				if(!(activity instanceof LicensingActivity)){
				
					rpc.checkLicense(new AsyncCallback<Void>(){
	
						@Override
						public void onSuccess(Void result) {
							Debug.console("Activity became ready: " + activity.getClass().toString());
							
							// Only activities reporting isActiveSessionRequired cost the extra
							// getClientStuff round trip; the rest switch as soon as the license
							// check passes.
							if(!activity.equals(NULL_ACTIVITY)  && activity.isActiveSessionRequired()){
								Debug.console("Activity needs valid session!");
								rpc.getClientStuff(new AsyncCallback<ClientStuff>(){
	
									@Override
									public void onSuccess(ClientStuff result) {
										Debug.console("Valid session found, redirecting to activity");
										
										// A user flagged by isUserPwCha is logged out instead of
										// entering the activity, even if a local session exists.
										if(result.getClientSession().getUser().isUserPwCha()){
											Debug.console("Password must be changed first!");
											Logout.doLogout(app);
										}
										else
										if (app.getSession() == null) {
											// no local session yet: remember the place and log in first
											placeAfterLogin = event.getNewPlace();
											// placeAfterLogin was set first so that onLogin can
											// later fire a change back to this same place.
											eventBus.fireEvent(new LoginEvent(
													activity, result));
										} else {						
											changeToActivity(activity);
										}
										
									}
	
									@Override
									public void onFailure(Throwable caught) {
										Debug.console("No valid session found, trying to load login place");
										// A failed getClientStuff call is taken as having no
										// session, so a change to LoginPlace is fired directly on
										// the bus.
										eventBus.fireEvent(new PlaceChangeEvent(new LoginPlace()));
									}
									
								});
								
							
							}else{
								Debug.console("Redirecting to activity");
								changeToActivity(activity);
							}	
						}
						
						@Override
						public void onFailure(Throwable caught) {
							
							// Only a LicenseException leads to another place; any other
							// checkLicense failure leaves the current activity on screen.
							if(caught instanceof LicenseException){
								eventBus.fireEvent(new PlaceChangeEvent(new LicensingPlace()));
							}
							
						}
						
					});
					
				}else{
					changeToActivity(activity);
				}
			}

			@Override
			public void onActivityGettingFailed(Throwable throwable) {
				Debug.error(throwable.getClass().toString() + " - "
						+ throwable.getMessage());
				// A failed lookup is logged and shown as a notification, and the current activity
				// stays in place.
				NotificationManager.exception(throwable);
			}
		});
	}

	/**
	 * Switches to the given activity: it cancels or stops the old one, applies the menu state and
	 * starts the new one, then rethrows any errors collected along the way as one
	 * UmbrellaException.
	 */
	private void changeToActivity(final BaseActivity activity) {
		Throwable caughtOnStop = null;
		Throwable caughtOnCancel = null;
		Throwable caughtOnStart = null;
		// If startingNext is still true, the previous activity never delivered its widget, so it
		// gets onCancel instead of onStop and nothing of it is shown.
		if (startingNext) {
			// Activity start was not called; we have been asked to
			// shutdown the Activity we tried to start
			Debug.console(currentActivity.getClass().toString() + ": tryStopOrCancel ");
			caughtOnCancel = tryStopOrCancel(false);
			currentActivity = NULL_ACTIVITY;
			startingNext = false;
		} else if (!(currentActivity.equals(NULL_ACTIVITY))) {
			// The view and the bus handlers are cleared before onStop runs, so the old view is
			// never left showing while it stops.
			showWidget(null);
			stopperedEventBus.removeHandlers();
			caughtOnStop = tryStopOrCancel(true);
		}

		currentActivity = activity;
		Debug.console(currentActivity.getClass().toString() + ": Setting menu state ");

		// DONTCHANGE keeps whatever menu state the previous activity set; any other value than
		// VISIBLE hides the menu.
		if(!BaseActivity.MenuState.DONTCHANGE.equals(activity.getMenuState())){
			if(BaseActivity.MenuState.VISIBLE.equals(activity.getMenuState()))
				app.showMenu();
			else
				app.hideMenu();
		}
	

		// For NULL_ACTIVITY the display is just cleared, and startingNext stays false because
		// there is no start to wait for.
		if (currentActivity.equals(NULL_ACTIVITY)) {
			// Act as if this activity were started and stopped immediately
			showWidget(null);
		} else {
			startingNext = true;
			Debug.console(currentActivity.getClass().toString() + ": tryStart ");

			caughtOnStart = tryStart();
		}

		// Errors are gathered instead of thrown at once so that a failing onStop or onCancel does
		// not prevent the new activity from starting; causes keep the order stop, cancel, start.
		if (caughtOnStart != null || caughtOnCancel != null
				|| caughtOnStop != null) {
			Set<Throwable> causes = new LinkedHashSet<Throwable>();
			if (caughtOnStop != null) {
				causes.add(caughtOnStop);
			}
			if (caughtOnCancel != null) {
				causes.add(caughtOnCancel);
			}
			if (caughtOnStart != null) {
				causes.add(caughtOnStart);
			}
			throw new UmbrellaException(causes);
		}

	}

	@Override
	public void onPlaceChangeRequest(PlaceChangeRequestEvent event) {
		// A non-null string from mayStop becomes the warning shown before leaving; null lets the
		// change go ahead without a prompt.
		event.setWarning(currentActivity.mayStop());
	}

	public void setDisplay(AcceptsOneWidget display) {
		// Handlers are added or removed only when the display switches between null and non-null,
		// so repeated non-null calls never register twice.
		boolean wasActive = null != this.display;
		boolean willBeActive = (null != display);
		this.display = display;

		if (wasActive != willBeActive) {
			updateHandlers(willBeActive);
		}
	}

	private void getNextActivity(PlaceChangeEvent event,
			AppActivityMapper.AsyncActivityCallback asyncActivityCallback) {
		if (display == null) {
			// Do nothing
			return;
		}
		mapper.getActivityAsync(event.getNewPlace(), asyncActivityCallback);
	}

	private void showWidget(IsWidget view) {
		if (display != null) {
			display.setWidget(view);
		}
	}

	private Throwable tryStart() {
		Throwable caughtOnStart = null;
		try {
			// Each start gets a fresh ProtectedDisplay bound to this exact activity, plus the
			// resettable bus so its handlers can be removed later.
			currentActivity.start(new ProtectedDisplay(currentActivity),
					stopperedEventBus);
		} catch (Throwable t) {
			caughtOnStart = t;
		}
		return caughtOnStart;
	}

	private Throwable tryStopOrCancel(boolean stop) {
		Throwable caughtOnStop = null;
		try {
			if (stop) {
				currentActivity.onStop();
			} else {
				currentActivity.onCancel();
			}
		} catch (Throwable t) {
			caughtOnStop = t;
		} finally {
			// Removing handlers in finally means that even a throwing onStop or onCancel leaves
			// none behind.
			stopperedEventBus.removeHandlers();
		}
		return caughtOnStop;
	}

	private void updateHandlers(boolean activate) {
		if (activate) {
			final HandlerRegistration placeReg = eventBus.addHandler(
					PlaceChangeEvent.TYPE, this);
			final HandlerRegistration placeRequestReg = eventBus.addHandler(
					PlaceChangeRequestEvent.TYPE, this);
			// A single registration wraps both so that updateHandlers(false) removes them with one
			// call.
			handlerRegistration = new HandlerRegistration() {
				// We want to clear both registrations at once
				@Override
				public void removeHandler() {
					placeReg.removeHandler();
					placeRequestReg.removeHandler();
				}
			};
		} else if (handlerRegistration != null) {
			handlerRegistration.removeHandler();
			handlerRegistration = null;
		}
	}

	@Override
	public void onLogin(LoginEvent event) {
		// placeAfterLogin is used once; a later login with nothing remembered goes to
		// UserDefaultStartPlace.
		if (placeAfterLogin != null) {
			eventBus.fireEvent(new PlaceChangeEvent(placeAfterLogin));
			placeAfterLogin = null;
		} else {
			eventBus.fireEvent(new PlaceChangeEvent(new UserDefaultStartPlace()));
		}
	}
}
