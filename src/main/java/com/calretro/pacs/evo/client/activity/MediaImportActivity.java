/*
 * Drives the media import page: it loads domain definitions, opens an upload form, polls the
 * server until an upload has finished, shows the studies the uploaded file holds, and finally
 * posts the chosen studies for upload. start registers the domains, submits a GET form to /jnlp as
 * soon as that form is attached, initialises the view and starts a repeating timer that calls
 * checkEvents. checkEvents reads the FILE_UPLOAD event properties and, once both the temporary
 * file name and its directory are present, stops the timer and passes them to onUploaded.
 * onUploaded stores these values in fields and fills the view with the server's answer;
 * uploadSelectedStudies later reads the stored directory, so it must run after onUploaded. The
 * most recently constructed instance is kept in a static field.
 */
package com.calretro.pacs.evo.client.activity;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.BaseActivity;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.MediaImportPlace;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.mediaimport.MediaImportPresenter;
import com.calretro.pacs.modules.gwt.descriptors.json.JSONEventData;
import com.calretro.pacs.modules.gwt.descriptors.json.JSONEventDataProperty;
import com.calretro.pacs.modules.gwt.descriptors.json.JSONEventDataType;
import com.calretro.pacs.modules.gwt.descriptors.list.DomainType;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.media.MediaImportFileNames;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.core.client.JsonUtils;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Hidden;
import com.google.gwt.user.client.ui.RootPanel;

import java.util.List;

public class MediaImportActivity extends BaseActivity implements MediaImportPresenter {

    /**
     * Polling period in milliseconds for checkEvents, so the server is asked about the upload
     * every 3 seconds while the timer runs.
     */
    private static final int REFRESH_INTERVAL = 3000;
    private final MediaImportPlace place;
    private final MediaImportDisplay view;
    private final App app;
    /**
     * Set only by onUploaded; uploadSelectedStudies sends it as the studydir form value, so it is
     * null if no upload has been seen yet.
     */
    private String studyDir;
    private String targetHub;
    private String tempFileName;
    /**
     * Overwritten by every constructor call, so it refers to the latest activity, not necessarily
     * the one currently started.
     */
    private static MediaImportActivity INSTANCE = null;
    private Timer refreshTimer;

    public MediaImportActivity(MediaImportPlace place, MediaImportDisplay view, App app) {
        this.place = place;
        this.view = view;
        this.app = app;
        // Publishes this instance through getINSTANCE before start has run.
        INSTANCE = this;
        // The timer only polls; nothing is scheduled until start succeeds, and it is cancelled on
        // a completed upload, on a request error or in onStop.
        refreshTimer = new Timer() {

            @Override
            public void run() {
                checkEvents();
            }
        };
    }

    @Override
    public void start(AcceptsOneWidget panel, EventBus eventBus) {
        // Everything else in start happens only after the domain list arrives; on failure the
        // form, view and timer are never set up.
        RPC.GENERAL_SERVICE.getDomains(app.getBrowserInfo().getDeviceType(), new AsyncCallback<List<DomainType<?>>>() {

            @Override
            public void onSuccess(List<DomainType<?>> result) {
                // Each domain registers itself, before the view that may rely on them is
                // initialised.
                for (DomainType<?> dom : result) {
                    dom.addToDomain();
                }

                // Built from the page's own protocol and host, e.g. https: + // + pacs.local:8443,
                // so form actions and event requests target the serving origin.
                final String serverUrl = Window.Location.getProtocol()
                        + "//" + Window.Location.getHost();
                final String sessionId = app.getSession().getAuthtoken();

                // create upload form panel
                FormPanel form = new FormPanel("_self");
                // The form with target _self sends task=file_upload, title, server and session_id
                // as query parameters to /jnlp, and the response loads in the current window.
                form.setMethod(FormPanel.METHOD_GET);

                FlowPanel hiddenPanel = new FlowPanel();
                hiddenPanel.add(new Hidden("task", "file_upload"));
                hiddenPanel.add(new Hidden("title", "Media"));
                hiddenPanel.add(new Hidden("server", serverUrl));
                hiddenPanel.add(new Hidden("session_id", sessionId));

                form.add(hiddenPanel);
                form.setAction(serverUrl + "/jnlp");

                // form submit when attached
                form.addAttachHandler(new AttachEvent.Handler() {

                    @Override
                    public void onAttachOrDetach(AttachEvent event) {
                        Object source = event.getSource();
                        // The handler runs on attach, so adding the form to the root panel below
                        // is what triggers the submit.
                        if (source instanceof FormPanel) {
                            FormPanel formPanel = (FormPanel) source;
                            formPanel.submit();
                        }
                    }
                });
                RootPanel.get().add(form);

                // view initialization
                view.init(sessionId, serverUrl);
                // A null directory shows the list before any upload has been processed; onUploaded
                // later calls this again with the server's result.
                view.setImportableList(app, null);

                // Must run before the page can call mediaActivity.onuploaded, which forwards its
                // three arguments to mediaActivity.onUploadedWrapper.
                exportMethod();

                panel.setWidget(view);
                // Polling starts only after the view is in place, so checkEvents results always
                // have a view to update.
                refreshTimer.scheduleRepeating(REFRESH_INTERVAL);
            }

            @Override
            public void onFailure(Throwable caught) {
                NotificationManager.exception(caught);
            }
        });
    }

    /**
     * Asks the server for FILE_UPLOAD events with the session token and reads the first event's
     * first data type; a non-200 status or a thrown RequestException is reported but leaves the
     * timer running.
     */
    private void checkEvents() {
        try {
            String serverUrl = Window.Location.getProtocol() + "//"
                    + Window.Location.getHost();
            String sessionId = app.getSession().getAuthtoken();

            // get uploaded event json
            RequestBuilder builder = new RequestBuilder(RequestBuilder.GET,
                    serverUrl + "/event?task=json&session_id=" + sessionId + "&event_type=FILE_UPLOAD");
            builder.sendRequest(null, new RequestCallback() {

                @Override
                public void onError(Request request, Throwable exception) {
                    NotificationManager.exception(exception);
                    // A transport error stops polling for good; the page has to be restarted to
                    // resume.
                    refreshTimer.cancel();
                }

                @Override
                public void onResponseReceived(Request request, Response response) {
                    if (Response.SC_OK == response.getStatusCode()) {
                        JsArray<JSONEventData> data = JsonUtils.safeEval(response.getText());

                        // A null parse result ends this poll quietly; the next timer tick tries
                        // again.
                        if (data == null) {
                            return;
                        }

                        // get FILE_UPLOAD event properties (filename, filedir, target hub)
                        JsArray<JSONEventDataType> types = data.get(0).getEventDataType();
                        // Without a data type there are no properties to read, so the poll is
                        // treated as not finished yet.
                        if (types == null || types.length() == 0) {
                            return;
                        }

                        JsArray<JSONEventDataProperty> properties = types.get(0).getEventDataProperty();

                        // These locals shadow the fields of the same names; the fields are only
                        // set when onUploaded runs.
                        String studyDir = null;
                        String tempFileName = null;
                        String targetHub = null;

                        // Unknown keys are ignored, and with a repeated key the last value wins.
                        for (int i = 0; i < properties.length(); i++) {
                            String key = properties.get(i).getEventProperty();
                            String value = properties.get(i).getEventValue();

                            if ("TMP_FILE_NAME".equals(key)) {
                                tempFileName = value;
                            } else if ("TMP_FILE_DIR".equals(key)) {
                                studyDir = value;
                            } else if ("TARGET_HUB".equals(key)) {
                                targetHub = value;
                            }
                        }

                        // call the method when file upload is finished
                        if (tempFileName != null && studyDir != null) {
                            // Cancelling before onUploaded keeps a later tick from reporting the
                            // same upload twice; targetHub may still be null here.
                            refreshTimer.cancel();
                            onUploaded(tempFileName, studyDir, targetHub);
                        }
                    } else {
                        NotificationManager.error("Couldn't retrieve JSON (" + response.getStatusText() + ")");
                    }
                }
            });
        } catch (RequestException e) {
            NotificationManager.exception(e);
        }
    }

    /**
     * Defines window.mediaActivity.onuploaded with the same three arguments that onUploaded takes.
     */
    private native void exportMethod() /*-{
    $wnd.mediaActivity = {};
    $wnd.mediaActivity.onuploaded = function(tempFileName, filedir, targetHub) {
    $wnd.mediaActivity.onUploadedWrapper(tempFileName, filedir, targetHub);
    }
    }-*/;

    /**
     * Stores the upload details, then asks the server to process the temporary file; the returned
     * directory drives the importable list.
     */
    public void onUploaded(String tempFileName, String studyDir, String targetHub) {
        this.studyDir = studyDir;
        this.setTempFileName(tempFileName);
        this.targetHub = targetHub;
        RPC.GENERAL_SERVICE.mediaImport_uploaded(tempFileName, new AsyncCallback<String>() {

            @Override
            public void onSuccess(String dicomDir) {
                view.setImportableList(app, dicomDir);
            }

            @Override
            public void onFailure(Throwable caught) {
                NotificationManager.exception(caught);
            }
        });
    }

    /**
     * The file name and hub come from the caller, but the study directory comes from the field
     * stored by onUploaded.
     */
    public void uploadSelectedStudies(final String tempFileName, String[] parStudyUIDs, final String targetHub) {
        // The server maps the selected study UIDs to file names and study UIDs, which are then
        // posted to /jnlp with task=study_upload.
        RPC.GENERAL_SERVICE.mediaImport_selectStudies(tempFileName, parStudyUIDs, new AsyncCallback<MediaImportFileNames>() {

            @Override
            public void onSuccess(MediaImportFileNames result) {
                // run study upload on client
                final String serverUrl = Window.Location.getProtocol()
                        + "//" + Window.Location.getHost();
                final String sessionId = app.getSession().getAuthtoken();

                // create upload form panel
                FormPanel form = new FormPanel("_self");
                // POST carries the file and study lists in the request body rather than in the
                // URL.
                form.setMethod(FormPanel.METHOD_POST);

                FlowPanel hiddenPanel = new FlowPanel();
                hiddenPanel.add(new Hidden("task", "study_upload"));
                hiddenPanel.add(new Hidden("title", "Study upload"));
                hiddenPanel.add(new Hidden("server", serverUrl));
                hiddenPanel.add(new Hidden("session_id", sessionId));
                hiddenPanel.add(new Hidden("studydir", studyDir));
                hiddenPanel.add(new Hidden("filenames", result.getFilenames()));
                hiddenPanel.add(new Hidden("studyuids", result.getStudyuids()));
                hiddenPanel.add(new Hidden("targethub", targetHub));

                form.add(hiddenPanel);
                form.setAction(serverUrl + "/jnlp");
                RootPanel.get().add(form);
                // Submitted right after being attached; unlike the upload form, this one has no
                // attach handler.
                form.submit();
                // Switches the app to the worklist once the form is submitted.
                History.newItem("list:worklist");
            }

            @Override
            public void onFailure(Throwable caught) {
                NotificationManager.exception(caught);
            }
        });
    }

    @Override
    public void onStop() {
        // Stops polling when the user leaves the page, so no requests run for an inactive
        // activity.
        refreshTimer.cancel();
    }

    @Override
    public MenuState getMenuState() {
        return MenuState.VISIBLE;
    }

    @Override
    public boolean isActiveSessionRequired() {
        return true;
    }

    /**
     * Returns null until the first activity has been constructed.
     */
    public static MediaImportActivity getINSTANCE() {
        return INSTANCE;
    }

    public String getTempFileName() {
        return tempFileName;
    }

    public void setTempFileName(String tempFileName) {
        this.tempFileName = tempFileName;
    }

    /**
     * Returns the hub stored by the last onUploaded call, which may be null if the event carried
     * no TARGET_HUB.
     */
    public String getTargetHub() {
        return targetHub;
    }
}
