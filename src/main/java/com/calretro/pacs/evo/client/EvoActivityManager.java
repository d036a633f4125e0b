/*
 * Drives page navigation. On each place change it asks the mapper for an activity asynchronously.
 * If the activity needs a license, the server must confirm one; if it also needs a session, a
 * session lookup, a password-change flag and a rights check come before the switch.
 * changeToActivity stops or cancels the current activity, applies the new one's menu state and
 * starts it with a ProtectedDisplay, so a widget from an activity that is no longer current is
 * dropped. The startingNext flag is set before start and cleared when the current activity first
 * shows a widget. Place events are only handled while a display is set, and placeAfterLogin
 * carries the requested place across a login.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.evo.client.app.BaseActivity;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.EvoPlace;
import com.calretro.pacs.evo.client.app.place.LicensingPlace;
import com.calretro.pacs.evo.client.app.place.LoginPlace;
import com.calretro.pacs.evo.client.app.place.UserDefaultStartPlace;
import com.calretro.pacs.evo.client.menu.Logout;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.login.LoginEvent;
import com.calretro.pacs.evo.client.pages.login.LoginHandler;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.ClientStuff;
import com.calretro.pacs.modules.gwt.exception.license.LicenseException;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.ResettableEventBus;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceChangeEvent;
import com.google.gwt.place.shared.PlaceChangeRequestEvent;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.web.bindery.event.shared.HandlerRegistration;
import com.google.web.bindery.event.shared.UmbrellaException;

import java.util.LinkedHashSet;
import java.util.Set;

public class EvoActivityManager implements PlaceChangeEvent.Handler, PlaceChangeRequestEvent.Handler, LoginHandler
{
	private final boolean DEBUG = false;
	
	/**
	 * An AcceptsOneWidget that simply forwards calls to
	 * {@link EvoActivityManager#showWidget(com.google.gwt.user.client.ui.IsWidget) }.
	 * This ensures that if a fast-running asynchronous activity tries to set
	 * itself after another asynchronous activity has already started, it will
	 * be ignored.
	 */
	private class ProtectedDisplay implements AcceptsOneWidget
	{
		/**
		 * The activity this display was handed to; the reference is compared against the manager's
		 * current activity on every setWidget.
		 */
		private final BaseActivity activity;

		ProtectedDisplay(BaseActivity activity)
		{
			this.activity = activity;
		}

		public void setWidget(IsWidget view)
		{
			// Identity check: after changeToActivity has replaced the activity, a display handed
			// to an earlier one fails here and its widget is discarded.
			if (activity == currentActivity)
			{
				// The first widget from the current activity marks its start as finished, so the
				// next switch calls onStop instead of onCancel.
				startingNext = false;
				showWidget(view);
			}
		}
	}

	/**
	 * Placeholder for having no activity: start does nothing, the menu is left alone and no
	 * session is needed. changeToActivity compares against it to skip stopping, and to clear the
	 * display instead of starting.
	 */
	private static final BaseActivity NULL_ACTIVITY = new BaseActivity()
	{
		public void start(AcceptsOneWidget panel, EventBus eventBus)
		{
		}

		public MenuState getMenuState()
		{
			return MenuState.DONTCHANGE;
		}
		
		public boolean isActiveSessionRequired()
		{
			return false;
		}
	};

	private final App app;

	public EvoActivityManager(EvoActivityMapper mapper, com.google.web.bindery.event.shared.EventBus eventBus, App app)
	{
		this.mapper = mapper;
		this.eventBus = eventBus;
		// Handlers that activities register go through this wrapper, so all of them can be removed
		// in one call when an activity stops or is cancelled.
		this.stopperedEventBus = new ResettableEventBus(eventBus);
		this.app = app;
	}

	private BaseActivity currentActivity = NULL_ACTIVITY;
	private AcceptsOneWidget display;
	private final ResettableEventBus stopperedEventBus;
	/**
	 * True from the call to start until the current activity first sets a widget through its
	 * ProtectedDisplay; it decides between onCancel and onStop on the next switch.
	 */
	private boolean startingNext = false;
	/**
	 * Combined registration for both place handlers; it is non-null only while a display is set.
	 */
	private HandlerRegistration handlerRegistration;
	private final EvoActivityMapper mapper;
	private final com.google.web.bindery.event.shared.EventBus eventBus;

	// Place to navigate to once the login has completed
	private Place placeAfterLogin = new UserDefaultStartPlace();

	public void onPlaceChange(PlaceChangeEvent event)
	{
		Debug.console("Place change event: " + event.getNewPlace().toString(), false);

		// Resolution may finish now or later; if no display is set, getNextActivity returns
		// without calling the mapper and nothing happens.
		getNextActivity(event, new AppActivityMapper.AsyncActivityCallback()
		{
			public void onActivityReady(final BaseActivity activity)
			{
				/*
				 * --- CHECK IF LICENSE REQUIRED AND IF VALID LICENSE
				 */
				if(activity.isLicenseRequired()) // --- LICENSE REQUIRED ?
				{
					// The license check runs first; the session checks below only run once it
					// succeeds.
					RPC.GENERAL_SERVICE.checkLicense(new AsyncCallback<Void>()
					{
						@Override
						public void onSuccess(Void result)
						{
							/*
							 * --- CHECK IF ACTIVE SESSION IS REQUIRED FOR THIS ACTIVITY
							 */
							Debug.console("Activity became ready: " + activity.toString(), false);
							
							if(activity.equals(NULL_ACTIVITY) == false && // --- A REAL ACTIVITY ?
								activity.isActiveSessionRequired()) // --- ACTIVE SESSION REQUIRED ?
							{
								Debug.console("Activity needs valid session!", false);

								// A successful getClientStuff is taken as a live server session; a
								// failure sends the user to LoginPlace instead.
								RPC.GENERAL_SERVICE.getClientStuff(new AsyncCallback<ClientStuff>()
								{
									@Override
									public void onSuccess(ClientStuff stuff)
									{
										Debug.console("Valid session found, redirecting to activity", false);
										// A pending password change logs the user out instead of
										// opening the activity.
										if(stuff.getClientSession().getUser().isUserPwCha()) // --- PASSWORD CHANGE REQUIRED ?
										{
											Debug.console("Password must be changed first!", false);
											Logout.doLogout((App)app);
										}
										else if(((App)app).getSession() == null)
										{
											// The server has a session but the client App holds
											// none, so the requested place is remembered for
											// onLogin before the LoginEvent is fired.
											placeAfterLogin = event.getNewPlace();
											eventBus.fireEvent(new LoginEvent(activity, stuff));
										}
										else
										{
											// Places that lead to a session-requiring activity are
											// cast to EvoPlace to test the user's rights.
											if(((EvoPlace)event.getNewPlace()).isEligible(stuff.getClientSession().getRights()))
											{
												Debug.console("User has neccesary rights to load activity", false);
												changeToActivity(activity);
											}
											else
											{
												Debug.error("FORBIDDEN");
												// A user lacking the rights is sent to the default
												// start place.
												eventBus.fireEvent(new PlaceChangeEvent(new UserDefaultStartPlace()));
											}
										}
									}
									
									@Override
									public void onFailure(Throwable caught)
									{
										/*
										 * If session invalid, try to open the LoginPlace
										 */
										Debug.console("No valid session found, trying to load login place", false);
										eventBus.fireEvent(new PlaceChangeEvent(new LoginPlace()));
									}
								});
							}
							else
							{
								// A LoginPlace target is kept only if it is non-null and passes
								// isSameOriginUrl; any other place or target leaves this null.
								String target = null;
								if (event.getNewPlace() instanceof LoginPlace)
								{
									LoginPlace lp = (LoginPlace) event.getNewPlace();
									Debug.console("LoginPlace target: " + lp.getTarget());
									if (lp.getTarget() != null && isSameOriginUrl(lp.getTarget()))
									{
										target = lp.getTarget();
									}
								}

								if (target == null)
								{
									Debug.console("Redirecting to activity", false);
									changeToActivity(activity);
								}
								else
								{
									final String finalTarget = target;
									// With a kept target, an existing session sends the browser to
									// that URL with a full page load; without a session the login
									// activity is shown.
									RPC.GENERAL_SERVICE.getClientStuff(new AsyncCallback<ClientStuff>()
									{
										@Override
										public void onFailure(Throwable caught)
										{
											Debug.console("Redirecting to activity", false);
											changeToActivity(activity);
										}

										@Override
										public void onSuccess(ClientStuff result)
										{
											Window.Location.assign(finalTarget);
										}
									});
								}
							}
						}
						
						@Override
						public void onFailure(Throwable caught)
						{
							// Only a LicenseException leads anywhere: to the licensing place,
							// which is given that exception.
							if(caught instanceof LicenseException)
							{
								eventBus.fireEvent(new PlaceChangeEvent(new LicensingPlace(((LicenseException)caught))));
							}
						}
					});
				}
				else
				{
					changeToActivity(activity);
				}
			}

			@Override
			public void onActivityGettingFailed(Throwable throwable)
			{
				// A failure to resolve an activity is logged and shown as a notification, and the
				// current activity stays.
				Debug.error(throwable.getClass().toString() + " - " + throwable.getMessage(), false);
				NotificationManager.exception(throwable);
			}
		});
	}

	private static boolean isSameOriginUrl(String url)
	{
		int delimiter = url.length();
		for (int i = 0; i < url.length(); i++)
		{
			char c = url.charAt(i);
			// Control characters, space, backslash and DEL reject the URL outright.
			if (c <= ' ' || c == '\\' || c == 127)
			{
				return false;
			}
			// delimiter keeps the first '/', '?' or '#', or the length if there is none; a colon
			// before it would mark a scheme.
			if (delimiter == url.length() && (c == '/' || c == '?' || c == '#'))
			{
				delimiter = i;
			}
		}
		String origin = (Window.Location.getProtocol() + "//" + Window.Location.getHost()).toLowerCase();
		String lower = url.toLowerCase();
		if (lower.equals(origin) || lower.startsWith(origin + "/") || lower.startsWith(origin + "?")
			|| lower.startsWith(origin + "#"))
		{
			return true;
		}
		// Protocol-relative "//host" URLs that did not match the origin above are rejected.
		if (url.startsWith("//"))
		{
			return false;
		}
		int colon = url.indexOf(':');
		return colon < 0 || colon > delimiter;
	}

	/**
	 * It runs no license or session checks itself; callers pass an activity that has already
	 * cleared them.
	 */
	private void changeToActivity(BaseActivity activity)
	{
		Debug.console("changeToActivity called: " + currentActivity.toString() + " to " + activity.toString(), false);
		/*
		 * Collects exceptions thrown while stopping, cancelling and starting
		 * activities and merges them into an UmbrellaException.
		 */
		Throwable caughtOnStop = null;
		Throwable caughtOnCancel = null;
		Throwable caughtOnStart = null;

		// If startingNext is still set, the current activity never showed a widget, so it gets
		// onCancel and the display is not cleared.
		if (startingNext)
		{
			Debug.console(currentActivity.toString() + ": tryStopOrCancel ", false);
			// An asynchronous activity was stopped while it was starting up. We
			// still collect exceptions, but we treat it as if the newly-stopped
			// activity never ran at all.
			caughtOnCancel = tryStopOrCancel(false);
			currentActivity = NULL_ACTIVITY;
			startingNext = false;
		}
		else if (!currentActivity.equals(NULL_ACTIVITY))
		{
			// A running activity has its widget and handlers cleared before onStop;
			// tryStopOrCancel removes handlers again in its finally block.
			showWidget(null);
			stopperedEventBus.removeHandlers();
			caughtOnStop = tryStopOrCancel(true);
		}
		currentActivity = activity;

		Debug.console(currentActivity.toString() + ": Setting menu state ", false);
		// Any menu state other than DONTCHANGE shows the menu for VISIBLE and hides it for every
		// other value.
		if (!BaseActivity.MenuState.DONTCHANGE.equals(activity.getMenuState()))
		{
			if (BaseActivity.MenuState.VISIBLE.equals(activity.getMenuState()))
			{
				app.showMenu();
			}
			else
			{
				app.hideMenu();
			}
		}

		// Switching to NULL_ACTIVITY leaves an empty display and startingNext false.
		if (currentActivity.equals(NULL_ACTIVITY))
		{
			showWidget(null);
		}
		else
		{
			startingNext = true;
			Debug.console(currentActivity.toString() + ": tryStart ", false);
			/*
			 * The call to start() can result in calls to this class's ProtectedDisplay.setWidget() method
			 * which will signal to this method that the activity has started. If start() is asynchronous
			 * and completes after a newer activity has started, then start() should not assume the
			 * activity has been displayed.
			 */
			caughtOnStart = tryStart();
		}

		if (caughtOnStart != null || caughtOnCancel != null || caughtOnStop != null)
		{
			// The LinkedHashSet keeps the order stop, cancel, start; stop and cancel never both
			// occur in one call because they come from exclusive branches.
			Set<Throwable> causes = new LinkedHashSet<Throwable>();
			if (caughtOnStop != null)
				causes.add(caughtOnStop);
			if (caughtOnCancel != null)
				causes.add(caughtOnCancel);
			if (caughtOnStart != null)
				causes.add(caughtOnStart);
			throw new UmbrellaException(causes);
		}
	}

	public void onPlaceChangeRequest(PlaceChangeRequestEvent event)
	{
		// The current activity's mayStop result is passed on as the warning for the pending
		// navigation.
		event.setWarning(currentActivity.mayStop());
	}

	public void setDisplay(AcceptsOneWidget display)
	{
		// Handlers are registered when a display first appears and removed when it is set to null;
		// swapping one display for another keeps them.
		boolean wasActive = null != this.display;
		boolean willBeActive = null != display;
		this.display = display;
		if (wasActive != willBeActive)
		{
			/*
			 * The presence or absence of a display changes whether or not
			 * we're listening for events.
			 */
			updateHandlers(willBeActive);
		}
	}

	private void getNextActivity(PlaceChangeEvent event, AppActivityMapper.AsyncActivityCallback asyncActivityCallback)
	{
		if (display == null)
		{
			return;
		}
		mapper.getActivityAsync(event.getNewPlace(), asyncActivityCallback);
	}

	private void showWidget(IsWidget view)
	{
		// With no display, widgets are dropped.
		if (display != null)
		{
			display.setWidget(view);
		}
	}

	private Throwable tryStart()
	{
		Throwable caughtOnStart = null;
		try
		{
			// Each start gets a new ProtectedDisplay bound to this activity and the resettable
			// bus, so the handlers it adds can be stripped when it stops.
			currentActivity.start(new ProtectedDisplay(currentActivity), stopperedEventBus);
		}
		catch (Throwable t)
		{
			caughtOnStart = t;
		}
		return caughtOnStart;
	}

	private Throwable tryStopOrCancel(boolean stop)
	{
		Throwable caughtOnStop = null;
		try
		{
			if (stop)
			{
				currentActivity.onStop();
			}
			else
			{
				currentActivity.onCancel();
			}
		}
		catch (Throwable t)
		{
			caughtOnStop = t;
		}
		finally
		{
			// Handlers are removed even if onStop or onCancel throws.
			stopperedEventBus.removeHandlers();
		}
		return caughtOnStop;
	}

	private void updateHandlers(boolean activate)
	{
		if (activate)
		{
			final HandlerRegistration placeReg = eventBus.addHandler(PlaceChangeEvent.TYPE, this);
			final HandlerRegistration placeRequestReg = eventBus.addHandler(
				PlaceChangeRequestEvent.TYPE, this);
			// Wraps both registrations so that one removeHandler call detaches the manager from
			// both event types.
			handlerRegistration = new HandlerRegistration()
			{
				@Override
				public void removeHandler()
				{
					placeReg.removeHandler();
					placeRequestReg.removeHandler();
				}
			};
		}
		else if (handlerRegistration != null)
		{
			handlerRegistration.removeHandler();
			handlerRegistration = null;
		}
	}

	@Override
	public void onLogin(LoginEvent event)
	{
		// placeAfterLogin is used once; it is nulled after firing, so later logins go to the
		// default start place until onPlaceChange records a new place.
		if (placeAfterLogin != null)
		{
			eventBus.fireEvent(new PlaceChangeEvent(placeAfterLogin));
			placeAfterLogin = null;
		}
		else
		{
			eventBus.fireEvent(new PlaceChangeEvent(new UserDefaultStartPlace()));
		}
	}
}
