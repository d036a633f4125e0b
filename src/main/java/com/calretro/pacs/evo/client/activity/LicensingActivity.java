/*
 * Licensing page that works without an active session and hides the menu. start binds click
 * handlers to whichever of the view's request, change-request and upload buttons exist, then shows
 * the view. onStop removes each registration that was made. The two request buttons ask the app to
 * load a license-request URL in a hidden frame. The upload button navigates the whole browser
 * window to the upload page.
 */
package com.calretro.pacs.evo.client.activity;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.BaseActivity;
import com.calretro.pacs.evo.client.app.place.LicensingPlace;
import com.calretro.pacs.evo.client.pages.licensing.LicensingPresenter;
import com.calretro.pacs.modules.gwt.session.ClientSession;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

public class LicensingActivity extends BaseActivity implements LicensingPresenter {
    private App app;
    private LicensingDisplay licensingView;
    private HandlerRegistration hrRequestHandler;
    private HandlerRegistration hrUploadHandler;
    private HandlerRegistration hrRequestHandler2 = null;

    public LicensingActivity(LicensingPlace place, LicensingDisplay view, App app) {
        this.app = app;
        this.licensingView = view;
    }

    public void start(AcceptsOneWidget containerWidget, EventBus eventBus) {
        bind();
        containerWidget.setWidget(licensingView.asWidget());
    }

    /**
     * Each button is checked for null because the view may lack it; a missing button leaves its
     * registration null, and onStop then skips it.
     */
    public void bind() {
        if (licensingView.getRequestButton() != null) {
            hrRequestHandler = licensingView.getRequestButton().addClickHandler(new ClickHandler() {
                public void onClick(ClickEvent event) {
                    String type = licensingView.getExceptionLictype();
                    // A null license type from the view falls back to "license", so the URL
                    // becomes /cases/getlicensereq.jsp?cType=license.
                    if (type == null)
                        type = "license";
                    app.showUrlInHiddenFrame("/cases/getlicensereq.jsp?cType=" + type);
                }
            });
        }

        if (licensingView.getRequestButton2() != null) {
            hrRequestHandler2 = licensingView.getRequestButton2().addClickHandler(new ClickHandler() {
                public void onClick(ClickEvent event) {
                    app.showUrlInHiddenFrame("/cases/getlicensereq.jsp?cType=change");
                }
            });
        }

        if (licensingView.getUploadButton() != null) {
            hrUploadHandler = licensingView.getUploadButton().addClickHandler(new ClickHandler() {
                public void onClick(ClickEvent event) {
                    ClientSession sess = app.getSession();
                    // With a session the query is ParentSession set to its id; without one the URL
                    // ends in a bare "?".
                    Window.Location.assign("/cases/uploadlicense.jsp?" +
                            (sess != null ? "ParentSession=" + sess.getSessionId() : ""));
                }
            });
        }
    }

    public String mayStop() {
        return null;
    }

    @Override
    public MenuState getMenuState() {
        return MenuState.HIDDEN;
    }

    public boolean isActiveSessionRequired() {
        return false;
    }

    /**
     * Removing the handlers keeps clicks from acting after the activity stops. If the same view is
     * started again, it also keeps a second handler from stacking on each button.
     */
    @Override
    public void onStop() {
        if (hrRequestHandler != null) {
            hrRequestHandler.removeHandler();
        }
        if (hrUploadHandler != null) {
            hrUploadHandler.removeHandler();
        }

        if (hrRequestHandler2 != null) {
            hrRequestHandler2.removeHandler();
        }
    }

    public boolean isLicenseRequired() {
        return false;
    }
}
