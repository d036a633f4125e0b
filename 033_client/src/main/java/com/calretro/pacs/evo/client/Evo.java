/*
 * Starts the client. It installs an exception handler, removes the loading indicator and exposes a
 * window function for navigation. It then either starts the standalone web viewer or loads the
 * skin over RPC and builds the application. The application is created only after the skin
 * arrives, and it is attached to the root layout before start() runs. Until then the static app
 * field is null, and the static navigate and loading helpers do nothing.
 */
package com.calretro.pacs.evo.client;

import com.calretro.epvweb.client.EPVWebViewer;
import com.calretro.pacs.common.descriptors.exception.SecurityException;
import com.calretro.pacs.common.descriptors.session.BrowserInfo;
import com.calretro.pacs.common.modules.gwt.app.client.App;
import com.calretro.pacs.common.modules.gwt.notificationcenter.client.NotificationUncaughtExceptionHandler;
import com.calretro.pacs.common.modules.gwt.skin.client.SkinProvider;
import com.calretro.pacs.common.modules.gwt.skin.shared.Skin;
import com.calretro.pacs.common.services.rpc.client.GeneralService;
import com.calretro.pacs.common.services.rpc.client.GeneralServiceAsync;
import com.calretro.pacs.evo.client.resources.Resources;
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

public class Evo implements EntryPoint {
    /**
     * Set once the skin arrives; it stays null in web viewer mode and after a failed skin request.
     */
    public static App app;

    @Override
    public void onModuleLoad() {
        // Installed first so exceptions from the rest of startup go to the notification handler.
        GWT.setUncaughtExceptionHandler(new NotificationUncaughtExceptionHandler());
        removeStartupFeedback();

        // window.navigateEvo(token) calls the static navigate below. It is exported before the
        // viewer check, so it exists in viewer mode too, but does nothing there because app stays
        // null.
        exportMethod();

        // cChild=1 starts the standalone web viewer instead of the application
        String child = Window.Location.getParameter("cChild");
        if ("1".equals(child)) {
            webviewerSA();
            return;
        }

        GeneralServiceAsync svc = GWT.create(GeneralService.class);
        svc.getSkin(new AsyncCallback<Skin>() {

            @Override
            public void onSuccess(Skin result) {
                // The skin and common CSS are applied before AppImpl is built, so its widgets
                // start styled.
                SkinProvider.applySkin(result);
                Resources.INSTANCE.cssCommon().ensureInjected();
                app = new AppImpl(new BrowserInfo(Window.Location.getParameterMap(), Window.Navigator.getUserAgent()),
                        result);

                RootLayoutPanel root = RootLayoutPanel.get();
                Widget appWidget = app.getAppWidget();
                root.add(appWidget);
                root.setWidgetTopBottom(appWidget, 0.0, Style.Unit.PX, 0.0, Style.Unit.PX);
                root.setWidgetLeftRight(appWidget, 0.0, Style.Unit.PX, 0.0, Style.Unit.PX);
                // Called after attaching, so history handling runs with the app widget already in
                // the page.
                app.start();
            }

            @Override
            public void onFailure(Throwable caught) {
                // The exception's type picks the scheme. FORCE_HTTP rewrites the first "https:" in
                // the URL to "http:"; any other type rewrites "http:" to "https:". The page is
                // then replaced with the result.
                if (caught instanceof SecurityException) {
                    SecurityException.Type type = ((SecurityException) caught).getType();
                    Window.Location.replace(Window.Location.getHref().replaceFirst(
                            "http" + (type.equals(SecurityException.Type.FORCE_HTTP) ? "s" : "") + ":",
                            "http" + (type.equals(SecurityException.Type.FORCE_HTTP) ? "" : "s") + ":"));

                    return;
                }

                // Any other failure shows a full-page error with the cause.
                StaticErrorPage errorPage = new StaticErrorPage("The RPC service cannot be reached.", caught);
                errorPage.showFull();
            }
        });
    }

    public static void removeStartupFeedback() {
        try {
            // If the element is absent, the resulting exception is swallowed and startup goes on.
            DOM.getElementById("LoadingView").removeFromParent();
        } catch (Exception e) {
            // Silently continue
        }
    }

    void webviewerSA() {
        // runAsync lets the viewer code load as a separate fragment, only when this mode is
        // chosen; a load failure is ignored.
        GWT.runAsync(new RunAsyncCallback() {
            @Override
            public void onSuccess() {
                EPVWebViewer epvWebViewer = new EPVWebViewer();
                // Set before onModuleLoad so the flag is already in place when the viewer starts.
                EPVWebViewer.BASE_EMBEDDED = true;
                epvWebViewer.onModuleLoad();
                RootLayoutPanel root = RootLayoutPanel.get();
                root.addStyleName("epserv-webviewer");
                Document.get().getBody().setClassName("Blue");
                epvWebViewer.AddToLayoutPanel(root);
                // Forces the root layout to apply at once rather than on the next deferred pass.
                root.forceLayout();

            }

            @Override
            public void onFailure(Throwable reason) {
                // Do nothing
            }
        });
    }

    public static void navigate(String token) {
        // Calls that arrive before the app exists, such as from navigateEvo, are dropped.
        if (app != null) {
            app.navigate(token);
        }
    }

    public static void loading(boolean show) {
        if (app != null) {
            app.loading(show);
        }
    }

    // @formatter:off
    public native void exportMethod()/*-{
		$wnd.navigateEvo = function(token) {
			@com.calretro.pacs.evo.client.Evo::navigate(Ljava/lang/String;)(token);
		};
    }-*/;
    // @formatter:on
}
