/*
 * Shows a study's reports in an iframe beside a narrow column of buttons: an optional delete-all
 * button, an all-reports button, and one button per report part. The constructor reads the session
 * rights, the accessibility flag and the report count to decide which buttons exist. It then makes
 * the column 48 px wide, or hides it when there are no buttons. Buttons call loadFirst or
 * loadReport, which point the frame at a report page and mark the matching button through
 * setActual. While a part loads, a wait panel covers the frame until the frame's load event. A
 * static set of study UIDs, updated from window messages the report page posts, lets isEditing
 * tell whether the shown study is being edited.
 */
package com.calretro.pacs.evo.client.list.gui.viewer;

import com.calretro.epvweb.client.CloseHandler;
import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.LockChecker;
import com.calretro.pacs.evo.client.list.gui.DeleteReportPopup;
import com.calretro.pacs.evo.client.list.gui.box.prelude.PatientFolderPanel;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.scroller.Scroller;
import com.calretro.pacs.modules.gwt.nyui.client.waitpanel.WaitPanel;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.google.gwt.dom.client.Node;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReportViewer extends ViewerBase {

    private static final boolean DEBUG = false;

    private LayoutPanel panel;

    private FlowPanel chooser;
    private Scroller scroll;
    private Frame frame;
    private WaitPanel waitPanel;

    /**
     * Chooser entries that setActual highlights, by position: index 0 is the all-reports entry and
     * index i+1 is report part i. The delete entry is never added here, so it is never
     * highlighted. The list stays empty unless there are at least two reports.
     */
    private List<FlowPanel> items;
    private String studyUID;
    /**
     * Set through setNumReports at the start of the constructor, before the button decisions below
     * read it.
     */
    private int numberOfReports=0;
    private String m_studyKey = null;
    
    /**
     * Static because receiveMessage is a static callback with no instance to write to. Holds each
     * UID whose report page last posted isEdit=true, and is shared by every ReportViewer.
     */
    private static Set<String> editingUids = new HashSet<String>();

    static {
        // Only defines the window function; its message listener is installed when something calls
        // that function, such as getSearchPath. WebViewer.addNativeEvents assigns the same window
        // name, so whichever runs later replaces the other.
        addNativeEvents();
    }

    public ReportViewer(final String study, final int noReps, final App app, String studyKey, final boolean isAccessible) {
        int act;
        ImageButton button;
        setStudy(study);
        setNumReports(noReps);
        m_studyKey = studyKey;
        panel = new LayoutPanel();
        chooser = new FlowPanel();
        items = new ArrayList<FlowPanel>();

        // The delete button needs all three: an accessible study, the DeleteReport right and at
        // least one report. Example: one report with the right gives a delete-only column. One
        // report without the right gives no column, and the frame takes the full width.
        boolean hasDeleteButton = isAccessible && app.getSession().getRights().hasRight(PacsRight.DeleteReport) && (numberOfReports > 0);
        boolean hasMultipleReports = numberOfReports > 1;
        boolean hasChooser = hasDeleteButton || hasMultipleReports;

        if (hasDeleteButton) {
            FlowPanel deleteContainer = new FlowPanel();

            deleteContainer.setTitle(Messages.INSTANCE.DELETE_REPORTS_TITLE());
            deleteContainer.setStyleName("epserv-reportviewer-chooseritem");
            deleteContainer.addStyleName("delete");

            // 'Delete All' button
            button = new ImageButton(ImageButtonType.DELETE, Messages.INSTANCE.DELETE_REPORTS_TITLE());
            ClickHandler ch = new ClickHandler() {
                @Override
                public void onClick(final ClickEvent event) {
                    // The popup is created only in onNoLock, that is, after checkLock finds no
                    // lock on the study. The host must be a PatientFolderPanel by click time, or
                    // the cast throws ClassCastException.
                    LockChecker lc = new LockChecker(app.getSession(), (Widget)event.getSource()) {
                        @Override
                        public void onNoLock() {
                            DeleteReportPopup popup = new DeleteReportPopup((PatientFolderPanel)ReportViewer.this.host, study);
                            NotificationManager.notify(new Notification(popup));
                        }
                    };
                    lc.checkLock(study);
                }
            };
            button.addClickHandler(ch);

            deleteContainer.add(button);
            chooser.add(deleteContainer);
        }

        if (hasMultipleReports) {
            FlowPanel allReportContainer = new FlowPanel();

            allReportContainer.setStyleName("epserv-reportviewer-chooseritem");
            allReportContainer.addStyleName("report");

            button = new ImageButton(ImageButtonType.REPORTS_ALL, Messages.INSTANCE.REPORTVIEWER_ALL_REPORTS_BUTTON_LABEL());
            button.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    loadFirst();
                }
            });
            allReportContainer.add(button);

            chooser.add(allReportContainer);
            // Added first, so setActual(0) from loadFirst highlights this entry.
            items.add(allReportContainer);
            for (act = 0; act < numberOfReports; act++) {
                FlowPanel reportContainer = new FlowPanel();

                reportContainer.setStyleName("epserv-reportviewer-chooseritem");
                reportContainer.addStyleName("report");

                // The label shows the part number and the total; for act = 1 with three reports it
                // reads "2/3".
                button = new ImageButton(ImageButtonType.REPORT, Messages.INSTANCE.REPORTVIEWER_ALL_REPORT_PART_BUTTON_LABEL("" + (act + 1) + "/" + numberOfReports));

                // A per-iteration final copy, because the click handler must capture the value act
                // has now, not its final value.
                final int index = act;
                button.addClickHandler(new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
                        loadReport(index);
                    }
                });
                reportContainer.add(button);

                chooser.add(reportContainer);
                items.add(reportContainer);

                Label label = new Label(String.valueOf(act + 1));
                button.add(label);
                label.setStyleName("epserv-reportview-itemlabel");
            }

        }

        scroll = new Scroller();
        scroll.setWidget(chooser);
        scroll.addStyleName("epserv-reportviewer-chooser");

        frame = new Frame();
        frame.addLoadHandler(new LoadHandler() {
            @Override
            public void onLoad(LoadEvent event) {
                hideLoading();
            }
        });
        frame.addStyleName("epserv-reportviewer");

        panel.addStyleName("epserv-reportviewer");

        waitPanel = new WaitPanel();
        panel.add(waitPanel);

        panel.add(scroll);
        panel.add(frame);

        // The column is pinned 48 px wide at the left over the full height; only its visibility
        // and the frame offset below depend on hasChooser.
        panel.setWidgetLeftWidth(scroll, 0, Style.Unit.PX, 48, Style.Unit.PX);
        panel.setWidgetTopBottom(scroll, 0, Style.Unit.PX, 0, Style.Unit.PX);

        int chooserWidth;
        if (hasChooser) {
            chooserWidth = 48;
            scroll.setVisible(true);
        } else {
            chooserWidth = 0;
            scroll.setVisible(false);
        }
        // The frame and the wait panel occupy the same rectangle; showLoading and hideLoading swap
        // which one is visible.
        panel.setWidgetLeftRight(frame, chooserWidth, Style.Unit.PX, 0, Style.Unit.PX);
        panel.setWidgetTopBottom(frame, 0, Style.Unit.PX, 0, Style.Unit.PX);

        panel.setWidgetLeftRight(waitPanel, chooserWidth, Style.Unit.PX, 0, Style.Unit.PX);
        panel.setWidgetTopBottom(waitPanel, 0, Style.Unit.PX, 0, Style.Unit.PX);
    }

    @Override
    public void setActual(int act) {
        for (FlowPanel item : items) {
            item.removeStyleName("actual");
        }
        // With fewer than two reports items is empty, so setActual(0) from loadFirst only clears
        // styles instead of indexing past the end.
        if (act < items.size()) {
            items.get(act).addStyleName("actual");
        }
    }

    @Override
    public LayoutPanel getViewerPanel() {
        if (panel == null) {
            return null;
        } else {
            return panel;
        }
    }

    @Override
    public void setStudy(String study) {
        studyUID = study;
    }

    @Override
    public String getStudy() {
        return studyUID;
    }

    @Override
    public void onResize() {
        //do nothing.
    }

    @Override
    public void setCloseHandler(CloseHandler closeHandler) {
        //do nothing.
    }

    public void setNumReports(final int noReps) {
        numberOfReports = noReps;
    }

    /**
     * Called only by loadReport; loadFirst keeps the frame visible. The frame's load handler calls
     * hideLoading to reverse this.
     */
    private void showLoading() {
        frame.setVisible(false);
        waitPanel.setVisible(true);
    }

    private void hideLoading() {
        frame.setVisible(true);
        waitPanel.setVisible(false);
    }

    @Override
    public void loadFirst() {
        // The key is appended only when present, escaped with encodeQueryString; the study UID is
        // inserted as given.
        String cKeyPart = m_studyKey == null ? "" : "&cKey=" + URL.encodeQueryString(m_studyKey);
        frame.setUrl("/cases/reportview.jsp?cGr=" + studyUID + "&isInIframe=true" + cKeyPart);
        setActual(0);
    }

    public void loadReport(int index) {
        if (frame == null) {
            return;
        }

        showLoading();
        String cKeyPart = m_studyKey == null ? "" : "&cKey=" + URL.encodeQueryString(m_studyKey);
        frame.setUrl("/cases/reportPartView.jsp?cSrcStudy=" + studyUID + "&isInIframe=true&cIndex=" + index + cKeyPart);
        // Offset by one because items[0] is the all-reports entry: part index 0 highlights
        // items[1].
        setActual(index + 1);
    }

    @Override
    public boolean isEditing() {
        return editingUids.contains(studyUID);
    }

    /**
     * Expects the prefix, one separator character, then colon-separated key=value pairs. Example:
     * "reportview.jsp?syui=A:isEdit=true" adds A to editingUids. A pair with no value, such as
     * "isEdit=", splits to one element, so it is logged and skipped. In a value that contains '=',
     * only the text before its next '=' is kept.
     */
    public static void receiveMessage(String message) {
        if (message != null && message.startsWith("reportview.jsp")) {
            message = message.substring("reportview.jsp".length()+1);
            String[] params = message.split(":");
            String syui = null;
            boolean isEdit = false;

            for (String param : params) {
                if (param != null && !param.isEmpty()) {
                    String kv[] = param.split("=");
                    String key = null, value = null;
                    try {
                        key = kv[0];
                        value = kv[1];
                    } catch (IndexOutOfBoundsException ioobe) {
                        Debug.console("Exception while parsing parameter " + param, false);
                        continue;
                    }
                    switch (key) {
                        case "syui":
                            syui = value;
                            break;
                        case "isEdit":
                            // Any value other than the exact text "true" counts as false, which
                            // removes the UID below.
                            isEdit = "true".equals(value);
                            break;
                        default:
                            Debug.console("Unknown parameter passed: " + key + "=" + value, false);
                    }
                }
            }
            // A message without syui leaves the set unchanged.
            if (syui != null) {
                if (isEdit) {
                    editingUids.add(syui);
                } else {
                    editingUids.remove(syui);
                }
            }
        }
    }
    /**
     * First calls the window function that addNativeEvents defines, so the listeners exist.
     * Returns null when findTreeFromTop finds no top element for the node; otherwise the path is
     * computed from that top element.
     */
    static native public String getSearchPath(Node e) /*-{
     var top;
     var searchPath;

     $wnd.epserv_webViewer0addNativeEvents();

     top = $wnd.findTreeFromTop(e);
     if (top == null)
     { return null; }

     $wnd.epserv_webViewer0.setTopHTML(top);
     searchPath = $wnd.epserv_webViewer0.getSearchPathFromTopHtml(e);
     return (searchPath);
     }-*/;

    /**
     * The window function acts only on its first call, guarded by the closure flag declared at the
     * end. That call adds a message listener that drops messages from any other origin and passes
     * the rest to receiveMessage. It also sets onload on whichever of frame_0 to frame_3 exist.
     */
    static native public void addNativeEvents() /*-{
     $wnd.epserv_webViewer0addNativeEvents = function (){
     if (addedNativeEvents){ return; }
     addedNativeEvents = true;
		
     var keyref_e = function () {
     if (this.contentWindow && this.contentWindow.onkeyup == null) {
     }
     };

     $wnd.addEventListener("message", function(event) {
     if (event.origin != $wnd.location.protocol + '//' + $wnd.location.host)
     {
     return;
     }
			
     var message = event.data;
     @com.calretro.pacs.evo.client.list.gui.viewer.ReportViewer::receiveMessage(Ljava/lang/String;)(message);
     $wnd.console.log(message);
     });	
		
     if ($wnd.document.getElementById("frame_0") != null) {
     $wnd.document.getElementById("frame_0").onload = keyref_e;
     }
     if ($wnd.document.getElementById("frame_1") != null) {
     $wnd.document.getElementById("frame_1").onload = keyref_e;
     }
     if ($wnd.document.getElementById("frame_2") != null) {
     $wnd.document.getElementById("frame_2").onload = keyref_e;
     }
     if ($wnd.document.getElementById("frame_3") != null) {
     $wnd.document.getElementById("frame_3").onload = keyref_e;
     }
     $wnd.epserv_webViewer0addNativeEvents();
     };
     var addedNativeEvents = false;
     }-*/;
}
