/*
 * Embeds one EPVWebViewer image viewer, held in static fields and shared by every WebViewer, while
 * each instance keeps its own list of study URLs. initViewer builds the viewer and its layout
 * panel once. It also wires the viewer's close, full-screen, session-expiry and help callbacks and
 * installs window event hooks. loadStudies creates the viewer on demand and hands it the URL list.
 * The key-image and series methods first ask the list service for a batch-open URL, append a
 * parameter and pass the result to the viewer. Logout, through the event bus or the document-level
 * WebViewer.onLogout, clears the static viewer, so a later initViewer builds a new one.
 */
package com.calretro.pacs.evo.client.list.gui.viewer;

import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvweb.client.CloseHandler;
import com.calretro.epvweb.client.EPVWebViewer;
import com.calretro.epvweb.client.FullScreenHandler;
import com.calretro.epvweb.client.HelpHandler;
import com.calretro.epvweb.client.SessionExpiredHandler;
import com.calretro.epvweb.shared.EPVWebMonitorSetup;
import com.calretro.epvweb.shared.MyMonitor;
import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.Evo;
import com.calretro.pacs.evo.client.app.BuildInfo;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.WebViewerPlace;
import com.calretro.pacs.evo.client.list.gui.box.prelude.PatientFolderPanel;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.login.LogoutEvent;
import com.calretro.pacs.evo.client.pages.login.LogoutHandler;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.core.client.Callback;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Node;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebViewer extends ViewerBase implements LogoutHandler {

    private static final boolean DEBUG = false;
    /**
     * Null until initViewer and again after logout; most instance methods return early while it is
     * null.
     */
    private static EPVWebViewer epvWebViewer;
    /**
     * Static because the close handler installed once in initViewer reads it; the latest setHost
     * call wins.
     */
    private static Widget staticHost;
    /**
     * Built in initViewer; getViewerPanel and toggleFullScreen use it, so initViewer must run
     * before them.
     */
    private static LayoutPanel panel;
    /**
     * Makes showFSWarning add its warning at most once per page.
     */
    private static boolean warningShown = false;
    private static boolean directFullscreen = false;	
    private boolean loaded = false;
    private static boolean closing = false;
    /**
     * Starts empty; the two-argument constructor and setStudies keep the caller's list object
     * itself, so later changes the caller makes show here.
     */
    private List<String> studyURLs = new ArrayList<String>();
    private final App app;

    private CloseHandler closeHandler;

    public WebViewer(App app) {
        this(app, null);
        loaded = false;
    }

    public WebViewer(App app, List<String> urlList) {
        this.app = app;
        if (urlList != null) {
            this.studyURLs = urlList;
        }
        // Every construction adds one more logout registration on the app's event bus.
        app.getEventBus().addHandler(LogoutEvent.TYPE, this);
    }

    public void openKeyImageFromReport(final App app, final String studyUID, final String imgID, final String frameNo) {
        if (epvWebViewer != null) {
            RPC.LIST_SERVICE.getStudyBatchOpenURL(new String[]{studyUID}, new AsyncCallback<List<String>>() {
                @Override
                public void onSuccess(List<String> result) {

                    // Only one UID is sent, so only the first result is used. The key-image value
                    // is the image id and frame joined by '_', then URL-encoded; imgID "5" with
                    // frameNo "2" gives "&cKI=5_2".
                    String webViewerURL = result.get(0) + "&cKI=" + URL.encode(imgID + "_" + frameNo);
                    epvWebViewer.openKeyImage(webViewerURL);
                }

                @Override
                public void onFailure(Throwable caught) {
                }
            });
        }
    }

    public void closeChildren() {
        if (epvWebViewer != null) {
            this.epvWebViewer.closeChildren();
        }
    }

    /**
     * Same as openKeyImageFromReport but takes the frame number as an int; string concatenation
     * yields the same "id_frame" value.
     */
    public void openKeyImage(final App app, final String studyUID, final String imgID, final int frameNo) {
        if (epvWebViewer != null) {
            RPC.LIST_SERVICE.getStudyBatchOpenURL(new String[]{studyUID}, new AsyncCallback<List<String>>() {
                @Override
                public void onSuccess(List<String> result) {

                    String webViewerURL = result.get(0) + "&cKI=" + URL.encode(imgID + "_" + frameNo);
                    epvWebViewer.openKeyImage(webViewerURL);
                }

                @Override
                public void onFailure(Throwable caught) {
                }
            });
        }
    }

    public void openKeyImage(final App app, final String url) {
        final String studyURL = url;
        if (epvWebViewer != null) {
            // The UID is the text between "frame.jsp?f=" and the next '/'. For
            // ".../frame.jsp?f=S1/I7.jpg" that is S1, and the callback below takes I7 as the image
            // id. A URL without the marker throws ArrayIndexOutOfBoundsException before any
            // request is sent.
            final String studyUID = studyURL.split("frame\\.jsp\\?f=")[1].split("/")[0];

            RPC.LIST_SERVICE.getStudyBatchOpenURL(new String[]{studyUID}, new AsyncCallback<List<String>>() {
                @Override
                public void onSuccess(List<String> result) {

                    String imgid = studyURL.split("frame\\.jsp\\?f=")[1].split("/")[1].split("\\.jpg")[0];

                    String webViewerURL = result.get(0) + "&cKI=" + URL.encode(imgid);

                    ERSettings.ENABLE_WINDOW_OPEN = true; // open new window from Java...
                    epvWebViewer.openKeyImage(webViewerURL);
                }

                @Override
                public void onFailure(Throwable caught) {
                }
            });
        }
    }

    public void openSeries(final App app, final String studyUID, final String seriesID, final String imgID) {
        if (epvWebViewer != null) {

            RPC.LIST_SERVICE.getStudyBatchOpenURL(new String[]{studyUID}, new AsyncCallback<List<String>>() {
                @Override
                public void onSuccess(List<String> result) {

                    // Only the series id is appended.
                    String webViewerURL = result.get(0) + "&cSeries=" + URL.encode(seriesID);

                    ERSettings.ENABLE_WINDOW_OPEN = true; // open new window from Java...
                    epvWebViewer.openSeries(webViewerURL);
                }

                @Override
                public void onFailure(Throwable caught) {
                }
            });
        }
    }

    @Override
    public void setActual(int act) {
    }

    @Override
    public void loadFirst() {
        loadStudies();
    }

    @Override
    public void onResize() {
        fireResizeEvent();
    }

    @Override
    public LayoutPanel getViewerPanel() {
        // Each call adds one more attach handler to the shared panel. After attach, the check is
        // deferred with scheduleFinally, and full screen is toggled only while the viewer exists
        // and getAckmess returns null.
        panel.addAttachHandler(new AttachEvent.Handler() {
            public void onAttachOrDetach(AttachEvent event) {
                if (event.isAttached()) {
                    Scheduler.get().scheduleFinally(new Scheduler.ScheduledCommand() {
                        @Override
                        public void execute() {
                            EPVWebViewer.jsConsoleLog("mirko: getViewerPanel onAttachOrDetach execute");
                            if (epvWebViewer != null && epvWebViewer.getAckmess() == null) {
                                EPVWebViewer.jsConsoleLog("mirko: getViewerPanel not found ackmess");
                                toggleFullScreen();
                            }
                        }
                    });

                }
            }
        });

        return panel;
    }

    @Override
    public void setHost(Widget host) {
        super.setHost(host);
        staticHost = host;
    }

    @Override
    public void setStudy(String url) {
        // Replaces the list with a one-element list; getStudy returns that element and throws
        // IndexOutOfBoundsException when the list is empty.
        this.studyURLs = new ArrayList<String>();
        this.studyURLs.add(url);
    }

    @Override
    public String getStudy() {
        return this.studyURLs.get(0);
    }

    public void setStudies(List<String> studies) {
        this.studyURLs = studies;
    }

    public void setAccessKey(String studyUID, String studyKey) {
        if (epvWebViewer == null) {
            return;
        }
        epvWebViewer.setAccessKey(studyUID, studyKey);
    }

    public void setAccessKeys(Map<String, String> accessKeys) {
        if (epvWebViewer == null) {
            return;
        }
        this.epvWebViewer.setAccessKeys(accessKeys);
    }

    /**
     * Order matters: exportMethod runs first and BASE_EMBEDDED is set before onModuleLoad and
     * onLogin. The panel must exist before AddToLayoutPanel attaches the viewer to it. The
     * handlers below are registered on the EPVWebViewer class, not on this instance.
     */
    public void initViewer() {
        if (epvWebViewer != null) {
            return;	// already init
        }

        exportMethod();

        epvWebViewer = new EPVWebViewer();
        epvWebViewer.BASE_EMBEDDED = true;
        epvWebViewer.setBuildInfo(BuildInfo.getBuildInfoArray());

        epvWebViewer.onModuleLoad();
        epvWebViewer.onLogin();

        panel = new LayoutPanel();
        panel.addStyleName("epserv-webviewer");

        epvWebViewer.AddToLayoutPanel(panel);
        panel.setHeight("100%");
        panel.setWidth("100%");

        EPVWebViewer.setOnCloseHandler(new CloseHandler() {
            public void onClose() {
                // When the current place is WebViewerPlace the viewer owns the page, so it leaves
                // full screen and navigates back; otherwise the host folder panel closes the
                // viewer.
                if (app.getWhere() instanceof WebViewerPlace) {
                    closeDirectToFullScreen();
                } else {
                    PatientFolderPanel folderPanel = (PatientFolderPanel) staticHost;
                    folderPanel.closeViewer();
                }
            }
        });

        EPVWebViewer.setOnFullScreenHandler(new FullScreenHandler() {
            public void onFullScreenStateChange() {
                toggleFullScreen();
            }
        });

        EPVWebViewer.setOnSessionExpiredHandler(new SessionExpiredHandler() {
            public void onSessionExpired() {
                Evo.remoteLog("Webviewer got nosession returned by activitysign.jsp");
                // The fired LogoutEvent also reaches onLogout here, which clears the viewer.
                app.getEventBus().fireEvent(new LogoutEvent(app.getSession()));
            }
        });

        EPVWebViewer.setHelpHandler(new HelpHandler() {
            public void onHelpCall() {
                viewerHelpCall();
            }
        });


        // The session id is passed only when a session exists.
        if (app.getSession() != null) {
            epvWebViewer.setSessionId(app.getSession().getSessionId());
        }

        addNativeEvents();
    }

    /**
     * Needs initViewer to have run, since epvWebViewer is used directly.
     */
    public static void getMonitorSetup(Callback<EPVWebMonitorSetup, Void> callback) {
        epvWebViewer.getMonitorSetup(callback);
    }

    /**
     * Creates the window function and calls it right away, so each addNativeEvents call installs
     * the hooks once. Keydown refocuses the parent window. Every vendor form of the
     * fullscreenchange event, and any resize while the document is in full screen, flips the
     * viewer flag through setFullScreenState. Messages from other origins and the 'external
     * resize' message are dropped; the rest go to handleEventNative when the page defines it. It
     * replaces the same-named window function that ReportViewer defines.
     */
    public static native void addNativeEvents() /*-{
     $wnd.epserv_webViewer0addNativeEvents = function () {
     if (addedNativeEvents) return;
     addedNativeEvents = true;		
		
     var keyref = function (e) {
     $wnd.parent.focus();
     return false;
     };	
     $wnd.onkeydown = keyref;
		
     $wnd.onfullscreenchange = function()
     {
     @com.calretro.pacs.evo.client.list.gui.viewer.WebViewer::setFullScreenState(Z)(false);
     };
		
     $wnd.onmozfullscreenchange = function()
     {
     @com.calretro.pacs.evo.client.list.gui.viewer.WebViewer::setFullScreenState(Z)(false);
     };
	
     $wnd.onwebkitfullscreenchange = function()
     {
     @com.calretro.pacs.evo.client.list.gui.viewer.WebViewer::setFullScreenState(Z)(false);
     };
	
     $wnd.onMSFullscreenChange = function()
     {
     @com.calretro.pacs.evo.client.list.gui.viewer.WebViewer::setFullScreenState(Z)(false);
     };
			
     $wnd.onresize = function(e)
     {
     if (@com.calretro.pacs.evo.client.list.gui.viewer.WebViewer::isFullScreen()() == true)
     {
     // webViewer is in fullscreen mode
     @com.calretro.pacs.evo.client.list.gui.viewer.WebViewer::setFullScreenState(Z)(false);
     }
     };

     $wnd.event2js = function(event)
     {
     if (event.origin != $wnd.location.protocol + '//' + $wnd.location.host)
     {
     return;
     }
     if (event.data == 'external resize')
     {
     return;
     }
     if ($wnd.handleEventNative) 
     {
     $wnd.handleEventNative( event.source, event.data );
     }
     };
		
     $wnd.addEventListener('message', $wnd.event2js, false);

     $wnd.console.info("mirko: addNativeEvents");
     }

     var addedNativeEvents = false;
     $wnd.epserv_webViewer0addNativeEvents();
     }-*/;

    /**
     * With no viewer it returns before the list is reset, so the URLs stay.
     */
    public void clearStudies() {
        if (epvWebViewer == null) {
            return;
        }
        this.studyURLs = new ArrayList<String>();
        epvWebViewer.clearDoc();
    }

    public boolean containsStudy(String url) {
        return this.studyURLs.contains(url);
    }

    /**
     * An empty list returns before initViewer, so no viewer is created just to load nothing.
     */
    public void loadStudies() {
        if (this.studyURLs.isEmpty()) {
            return;
        }
        if (epvWebViewer == null) {
            initViewer();
        }
        epvWebViewer.loadStudiesHttp(this.studyURLs);
        loaded = true;
    }

    /**
     * Deferred with scheduleFinally; epvWebViewer is read when the command runs, not when it is
     * scheduled.
     */
    public static void fireResizeEvent() {
        Scheduler.get().scheduleFinally(new Scheduler.ScheduledCommand() {
            @Override
            public void execute() {
                Debug.console("scheduled resize", false);
                epvWebViewer.resizeEvent();
            }
        });
    }

    public static void setFullScreenState() {
        setFullScreenState(true);
    }

    public static void setFullScreenState(boolean nativeEvent) {
        if (epvWebViewer == null) {
            return;
        }
        // Passes the negation of the browser state: with no fullscreen element in the document,
        // the viewer gets fullscreen(true).
        epvWebViewer.fullscreen(!isFullScreen());

        fireResizeEvent();
    }

    /**
     * Uses the browser Fullscreen API first and falls back to the viewer flag alone. Example: a
     * browser without requestFullscreen or msRequestFullscreen makes requestFullScreen return
     * false, so setFullScreenState calls fullscreen(true) on the viewer.
     */
    public void toggleFullScreen() {
        if (epvWebViewer == null) {
            return;
        }
        if (isFullScreen()) {
            if (!cancelFullScreen(panel.getElement()) || !isFullScreenSupportEnabled()) {
                setFullScreenState(false);
            }
        } else {
            if (!requestFullScreen(panel.getElement()) || !isFullScreenSupportEnabled()) {
                setFullScreenState(false);
            }

        }

        fireResizeEvent();
    }

    /**
     * Opens the URL with window.open and returns the new window object.
     */
    private static native JavaScriptObject openHelp(String url)/*-{
     return $wnd.open(url);
     }-*/;

    public void viewerHelpCall() {

        // The help URL comes from the general service; a failure is shown through
        // NotificationManager.exception.
        RPC.GENERAL_SERVICE.getCloudHelpURLWebViewer(new AsyncCallback<String>() {
            @Override
            public void onFailure(Throwable caught) {
                NotificationManager.exception(caught);
            }

            @Override
            public void onSuccess(String result) {
                openHelp(result);
            }
        });
    }

    private static void showFSWarning() {
        if (warningShown == false) {
            warningShown = true;
            EPVWebViewer.AddWarning(Messages.INSTANCE.EPSERV_WEBVIEWER_FULLSCREEN_WARNING());
        }
    }

    public void openDirectToFullScreen() {
    }

    /**
     * On devices other than iOS it leaves browser full screen only if it is active. On iOS devices
     * it only flips the viewer flag. Both paths then call app.back.
     */
    private void closeDirectToFullScreen() {
        Debug.console("Closing fullscreen viewer", false);

        if (!app.getBrowserInfo().isiDevice()) {
            Debug.console("Not ipad...", false);
            if (isFullScreen()) {
                Debug.console("Actual fullscreen state", false);
                closing = true;
                this.cancelFullScreen(panel.getElement());
            } else {
                Debug.console("Maximized div", false);
            }
        } else {
            Debug.console("iPad...!", false);

            closing = true;
            setFullScreenState(false);
        }

        app.back();
    }

	/**
     * Disable monitor in the epvWebViewer instance
     * @param monitorRecord monitor to disable
     * @param disabled should the epvWebViewer use the provided monitor
     */
    public static void setMonitorDNU(MyMonitor monitorRecord, boolean disabled) {
        epvWebViewer.disableMonitor(monitorRecord, disabled);
    }

    /**
     * ask for removal of monitor
     * @param monitorRecord monitor to remove
     */
    public static void removeMonitor(MyMonitor monitorRecord) {
        epvWebViewer.removeMonitor(monitorRecord);
    }

    public static void addMonitor() {
        epvWebViewer.addMonitor();
    }

	/**
     * Request full screen - EPVWebViewer::panel
     * @param element panel element
     * @return true if full screen is supported
     */
    public static native boolean requestFullScreen(Node element)
    /*-{  	
     if ($doc.documentElement.requestFullscreen || $doc.body.requestFullscreen)			// standard, mozilla, webkit
     {
     $wnd.console.info('mirko: webkit');
     if ($wnd.chrome)
     {
     element.requestFullscreen($wnd.Element.ALLOW_KEYBOARD_INPUT);
     }
     else
     {
     element.requestFullscreen();
     }
     }
     else if ($doc.documentElement.msRequestFullscreen)									// IE
     {
     $wnd.console.info('mirko: msrequestFullscreen');
     element.msRequestFullscreen();
     }  
     else
     {
     return false;
     }
     return true;
     }-*/;

    /**
     * Requests cancel full screen - parent of EPVWebViewer::panel
     * @param element panel element
     */
    public static native boolean cancelFullScreen(Node element)
    /*-{
     if (!$doc.mozFullScreen && !$doc.webkitIsFullScreen && !$doc.msFullscreenElement)
     {
     return false;  
     }
		
     if ($doc.cancelFullScreen)
     {
     $doc.cancelFullScreen();  
     }		
     else if ($doc.mozCancelFullScreen)
     {
     $doc.mozCancelFullScreen();  
     }		
     else if ($doc.webkitCancelFullScreen)
     {
     $doc.webkitCancelFullScreen();
     }		
     else if ($doc.msExitFullscreen) 
     {
     $doc.msExitFullscreen();
     }  
		
     return true;
     }-*/;

    /** Returns true if full screen is supported
     *
     * @return is supported
     */
    public static native boolean isFullScreenSupportEnabled()
    /*-{
     if (!($doc.documentElement.requestFullscreen || $doc.body.requestFullscreen) &&
     !$doc.documentElement.msRequestFullscreen)
     {
     return false;
     }
     else
     {
     return true;
     }
     }-*/;

    /**
     * Returns true if is actual full screen mode
     * @return is actual full screen mode
     */
    public static native boolean isFullScreen()/*-{
     return ($doc.fullScreen ||
     ($doc.fullscreenElement != null) ||
     ($doc.msFullscreenElement != null) ||
     ($doc.mozFullScreenElement != null) ||
     $doc.webkitIsFullScreen ||
     false);
     }-*/;

    /**
     * Returns the size of the list that ChannelControl returns. Any exception leaves the default
     * 1, including a null viewer or a result that is not an ArrayList.
     */
    public static int getWindowNum()
    {
       int result = 1;
       try
       {
           result = ((ArrayList)epvWebViewer.ChannelControl( 18, 0, 0 )).size();
       }
       catch ( Exception e )
       { }
       return ( result );
    }

    

    /**
     * Logs the viewer out and nulls the static reference; the next loadStudies then builds a fresh
     * viewer through initViewer.
     */
    @Override
    public void onLogout( LogoutEvent event ) {
        Debug.console("WebViewer onLogout");
        if (epvWebViewer != null) {
            this.epvWebViewer.onLogout();
            this.epvWebViewer = null;
        }
    }

    @Override
    public void setCloseHandler(CloseHandler closeHandler) {
        this.closeHandler = closeHandler;
    }

    /**
     * Gives page script a document-level WebViewer.onLogout that does what onLogout does, without
     * an event.
     */
    public static native void exportMethod()/*-{
     $doc.WebViewer = {};
     $doc.WebViewer.onLogout = function()
     {
     var viewer = @com.calretro.pacs.evo.client.list.gui.viewer.WebViewer::epvWebViewer;
     if (viewer != null)
     {
     viewer.@com.calretro.epvweb.client.EPVWebViewer::onLogout()();
     @com.calretro.pacs.evo.client.list.gui.viewer.WebViewer::epvWebViewer = null;
     }
     };

     }-*/;
    
    @Override
    public boolean isEditing() {
        // This viewer never reports an edit in progress.
        return false;
    }
}
