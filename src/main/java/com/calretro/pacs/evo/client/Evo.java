package com.calretro.pacs.evo.client;

import com.calretro.epvweb.client.EPVWebViewer;
import com.calretro.pacs.evo.client.app.BuildInfo;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.EvoPlace;
import com.calretro.pacs.evo.client.notificationcenter.NotificationUncaughtExceptionHandler;
import com.calretro.pacs.evo.client.resources.Resources;
import com.calretro.pacs.modules.gwt.exception.InitServiceException;
import com.calretro.pacs.modules.gwt.exception.SecurityException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.reportbuttons.SkinService;
import com.calretro.pacs.modules.gwt.reportbuttons.SkinServiceAsync;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.modules.gwt.skin.client.SkinProvider;
import com.calretro.pacs.modules.gwt.skin.shared.Skin;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.RunAsyncCallback;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.RootLayoutPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Entry point classes define onModuleLoad().
 */
public class Evo implements EntryPoint {

	public static App app;

	public static final BuildInfo BUILDINFO = new BuildInfo();

	public void onModuleLoad() {

		//Handle all uncaught javascript exceptions
		GWT.setUncaughtExceptionHandler(new NotificationUncaughtExceptionHandler());

		//Remove loading indicator
		removeStartupFeedback();

		//Export methods for Javascript usage
		exportMethod();

		// When the query has cChild=1 the page runs only the web viewer, and the skin, App and
		// normal startup are skipped.
		String child = Window.Location.getParameter("cChild");
		if ("1".equals(child)) {
			webviewerSA();
			//Running the webviewer as SA
		} else {

			// Nothing that needs the skin can run until this call returns, so App is built only
			// inside onSuccess.
			SkinServiceAsync gs = (SkinServiceAsync) GWT.create(SkinService.class);
			gs.getSkin(new AsyncCallback<Skin>() {

				public void onSuccess(Skin skin) {

					//Apply skin variables to resource files and insert special CSS
					SkinProvider.applySkin(skin);

					//Insert common stylesheet to DOM with applied skin
					Resources.INSTANCE.cssCommon().ensureInjected();

					//Create required information to introduce to views when created.
					BrowserInfo browserInfo = new BrowserInfo(Window.Location.getParameterMap(),
							Window.Navigator.getUserAgent());

					//Initialize app instance with needed info
					app = new App(browserInfo, skin);

					//Get root layout panel
					RootLayoutPanel rootLayoutPanel = RootLayoutPanel.get();

					//Add body to root layout panel
					Widget appW = app.getAppWidget();
					// The widget must be in the panel before its edges are set, since the panel
					// only positions children it holds.
					rootLayoutPanel.add(appW);

					//Give the body full height and width
					rootLayoutPanel.setWidgetTopBottom(appW, 0, Style.Unit.PX, 0, Style.Unit.PX);
					rootLayoutPanel.setWidgetLeftRight(appW, 0, Style.Unit.PX, 0, Style.Unit.PX);

					//Enable app to boot up and start
					app.start();

				}

				public void onFailure(Throwable caught) {

					//If SecurityException thrown, replace URL (function switches depending on protocol)
					if (caught instanceof SecurityException) {
						SecurityException.Type t = ((SecurityException) caught).getType();
						// Swaps the protocol in the current URL: FORCE_HTTP turns "https:" into
						// "http:", and any other type turns "http:" into "https:". Only the first
						// match is replaced.
						Window.Location.replace(Window.Location
								.getHref()
								.replaceFirst(
										"http" + (t.equals(SecurityException.Type.FORCE_HTTP) ? "s" : "") + ":",
										"http" + (t.equals(SecurityException.Type.FORCE_HTTP) ? "" : "s") + ":"));
					} else if (caught instanceof InitServiceException) {
						// A failed server initialisation gets its own page instead of the generic
						// RPC error.
						final InitView iv = new InitView((InitServiceException) caught);
						iv.showFull();
					} else {
						final StaticErrorPage errorPage = new StaticErrorPage(
								"The RPC service cannot be reached.", caught);
						errorPage.showFull();
					}
				}
			});
		}

	}

	public static void removeStartupFeedback() {
		// The loading element may be missing, and any exception is ignored so startup goes on.
		try {
			DOM.getElementById("LoadingView").removeFromParent();
		} catch (Exception e) {
		}
	}

	void webviewerSA() {
		GWT.runAsync(new RunAsyncCallback() {

			public void onSuccess() {

				EPVWebViewer epvWebViewer = new EPVWebViewer();
				// The embedded flag and build info are set before onModuleLoad so the viewer
				// starts in embedded mode.
				EPVWebViewer.BASE_EMBEDDED = true;
				EPVWebViewer.setBuildInfo(BuildInfo.getBuildInfoArray());
				epvWebViewer.onModuleLoad();
				RootLayoutPanel rootLayoutPanel = RootLayoutPanel.get();
				rootLayoutPanel.addStyleName("epserv-webviewer");
				Document.get().getBody().setClassName("Blue");
				epvWebViewer.AddToLayoutPanel(rootLayoutPanel);
				rootLayoutPanel.forceLayout();

			}

			// If the split code fails to load, nothing is shown and the loading indicator is
			// already gone.
			public void onFailure(Throwable reason) {
			}

		});
	}

	/**
	 * Navigates to a specific place; exported for Javascript to call.
	 * @param token
	 */
	public static void navigate (String token) {
		// JavaScript can call this before the skin callback has built the app; such calls are
		// dropped and not queued.
		if (app != null) {
			app.navigate(token);
		}
	}
	
	/**
	 * Shows or hides the loading bubble, if the app exists.
	 * @param loading true to show, false to hide.
	 */
	public static void loading (boolean loading) {
		if (app != null) {
			app.loading(loading);
		}
	}

	/**
	 * Logs a message remotely
	 * @param logMessage
	 */
	public static void remoteLog (String logMessage) {

		RPC.GENERAL_SERVICE.remoteLog(logMessage, new VoidCallback());
	}

	/**
	 * Logs an error message remotely
	 * @param logMessage
	 */
	public static void remoteErrorLog (String logMessage) {

		RPC.GENERAL_SERVICE.remoteErrorLog(logMessage, new VoidCallback());
	}

	/**
	 * Called to export needed methods to Javascript
	 */
	public native void exportMethod() /*-{
		$wnd.navigate = $entry(@com.calretro.pacs.evo.client.Evo::navigate(Ljava/lang/String;));
		$wnd.loading = $entry(@com.calretro.pacs.evo.client.Evo::loading(Z));
	}-*/;

	/**
	 * Logs an error when a session exception is thrown
	 * @param codeIdent
	 * @param caught
	 * @param currentPlace
	 */
	public static void logSessionException(String codeIdent, SessionException caught, EvoPlace currentPlace) {

		//Extract stack trace
		String stackTrace = "";
		StackTraceElement[] stackTraceElements = caught.getOriginalStackTrace();
		// Stops at the servlet's processPost frame so only the frames above the RPC dispatch are
		// sent, then adds " ...(snip)".
		for (StackTraceElement ste : stackTraceElements) {

			//Limit stack trace
			if (ste.getMethodName().equals("processPost") &&
					ste.getFileName().equals("RemoteServiceServlet.java")) {
				// Each kept frame is written as method(file:line) on its own line, for example
				// run(Foo.java:12).
				stackTrace = stackTrace + " ...(snip)";
				break;
			}
			//Store latest stack trace info
			stackTrace = stackTrace + ste.getMethodName() + "(" + ste.getFileName() + ":" + ste.getLineNumber() + ") \n";
		}

		//Remote log error message
		remoteLog("SessionException caught [" + codeIdent + "]:" + caught.getMessage() +
				" type:" + caught.getErrorType().toString() + " current place:" +
				currentPlace.toString() + " stacktrace: " + stackTrace);
	}

}
