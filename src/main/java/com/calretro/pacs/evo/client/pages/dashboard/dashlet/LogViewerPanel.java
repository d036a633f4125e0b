/*
 * Builds a self-contained GWT panel for querying server logs: a control row with filter fields and
 * a search button, above a scrollable area that lists the returned lines. The constructor calls
 * makeContent, which gets the filter form from buildFilterPanel and the button's handler from
 * searchClickHandler; subclasses override these hooks. On click the handler reads the filter
 * widget fields, sends them through RPC, replaces the log area with one HTML entry per returned
 * line and calls resize so the scroll area fits the new content. All component fields are assigned
 * during construction and shared by these methods.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.list.gui.useraccounts.DateTimeWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.MultiValueWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.datastructure.HtmlString;
import com.calretro.pacs.modules.gwt.datastructure.XhtmlSanitizer;
import com.calretro.pacs.modules.gwt.descriptors.LogTypeEnum;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.LogViewerParam;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.calretro.pacs.modules.gwt.nyui.client.resources.Resources;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseWheelEvent;
import com.google.gwt.event.dom.client.MouseWheelHandler;
import com.google.gwt.event.dom.client.ScrollEvent;
import com.google.gwt.event.dom.client.ScrollHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;

import java.util.List;

/**
 * LogViewer implemented as separated (not tied) to LogViewer dashlet, such that
 * can be included within own information pane(s)
 */
public class LogViewerPanel extends FlowPanel {

    /**
     * CSS class names for the panel parts. CSS_INFOLABEL marks status messages (the initial
     * prompt, the empty-result notice and the too-many-items warning), and CSS_LOGENTRY marks each
     * rendered log line.
     */
    protected static final String CSS_BASEPANEL = "LogViewerBasePanel";
    protected static final String CSS_CONRTOLPANEL = "ControlPanel";
    protected static final String CSS_LOGPANEL = "LogPanel";
    protected static final String CSS_INFOLABEL = "InfoLabel";
    protected static final String CSS_LOGENTRY = "LogEntry";

    //components
    protected HorizontalPanel controlPanel;
    protected FlowPanel filterPanel;
    protected DropDown<LogTypeEnum> logTypeDropdown;
    protected DateTimeWidget dateTimeFrom;
    protected DateTimeWidget dateTimeTo;
    protected MultiValueWidget multiFilterWidget;
    protected ImageButton searchButton;
    protected ScrollPanel scrollPanel;
    protected FlowPanel logPanel;

    public LogViewerPanel() {
        super();
        // makeContent calls the overridable hooks while the superclass constructor is still
        // running. Subclass fields assigned inside those hooks must therefore have no field
        // initializers, or Java would reset them once the subclass constructor body runs.
        makeContent();
    }

    /**
     * Creates the shared filter widgets and returns a form that shows only the requested ones. The
     * log type dropdown, both date widgets and the multi-value widget are always created and
     * stored in fields, even when hidden, because the search handlers read every one of them. The
     * flags only decide what is added to the form. Dropdown labels are the lowercased enum names,
     * so a constant INFO appears as "info".
     */
    protected FlowPanel buildFilterPanel(boolean addLogTypeSelector, boolean addGeneralFilters) {
        FlowPanel innerPanel = new FlowPanel();
        innerPanel.setStyleName("Form");
        logTypeDropdown = new DropDown<LogTypeEnum>();
        for (LogTypeEnum log : LogTypeEnum.values()) {
            logTypeDropdown.add(log.name().toLowerCase(), log);
        }
        if (addLogTypeSelector) {
            KeyValuePair kvp = new KeyValuePair(
                    Messages.INSTANCE.LOGVIEWER_LOGFILE(), logTypeDropdown);
            innerPanel.add(kvp);
        }
        dateTimeFrom = new DateTimeWidget();
        dateTimeTo = new DateTimeWidget();
        innerPanel.add(new KeyValuePair(Messages.INSTANCE.MWQ_TIME_FROM(), dateTimeFrom));
        innerPanel.add(new KeyValuePair(Messages.INSTANCE.MWQ_TIME_TO(), dateTimeTo));
        multiFilterWidget = new MultiValueWidget();
        if (addGeneralFilters) {
            KeyValuePair kvp = new KeyValuePair(Messages.INSTANCE.LOGVIEWER_SEARCH(),
                    multiFilterWidget);
            innerPanel.add(kvp);
        }
        return innerPanel;
    }

    /**
     * Default form shows every filter and preselects the log type returned by
     * LogTypeEnum.getDefault().
     */
    protected FlowPanel buildFilterPanel() {
        FlowPanel innerPanel = buildFilterPanel(true, true);
        logTypeDropdown.setSelectedByValue(LogTypeEnum.getDefault(), false);
        return innerPanel;
    }

    /**
     * The button goes into the WAITING state before the call, and both onSuccess and onFailure set
     * it back to NONE, so it does not stay busy after the reply.
     */
    protected ClickHandler searchClickHandler() {
        return new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                searchButton.setAjaxState(Button.AjaxState.WAITING);
                
                LogViewerParam param = new LogViewerParam(
                        logTypeDropdown.getValue(),
                        dateTimeFrom.getValue(),
                        dateTimeTo.getValue(),
                        multiFilterWidget.getValue());
                
                // The reply is a list of lines, and each line is a list of HtmlString parts that
                // are joined into one entry.
                RPC.GENERAL_SERVICE.viewLog(param, new AsyncCallback<List<List<HtmlString>>>() {
                    @Override
                    public void onSuccess(List<List<HtmlString>> result) {
                        searchButton.setAjaxState(Button.AjaxState.NONE);
                        // Clearing first removes the previous results, or the initial prompt on
                        // the first search, so entries never pile up across searches.
                        logPanel.clear();
                        
                        if (result == null || result.size() == 0) {
                            Label label = new Label(Messages.INSTANCE.EPSERV_TABLEROW_EMPTY_RESULT());
                            label.setStyleName(CSS_INFOLABEL);
                            logPanel.add(label);
                        } else {
                            
                            // More than 100 lines adds a warning label above the entries, but
                            // nothing is cut: 150 lines give the label plus all 150 entries.
                            if (result.size() > 100) {
                                Label label = new Label(Messages.INSTANCE.MWQ_TOO_MANY_ITEMS());
                                label.setStyleName(CSS_INFOLABEL);
                                logPanel.add(label);
                            }
                            
                            for (List<HtmlString> line : result) {
                                StringBuilder sb = new StringBuilder();
                                for (HtmlString linePart : line) {
                                    // The joined string is set as HTML markup, so only parts
                                    // flagged safe go in as-is; every other part is escaped with
                                    // XhtmlSanitizer.escape first.
                                    if (linePart.isSafe()) {
                                        sb.append(linePart.getText());
                                    } else {
                                        sb.append(XhtmlSanitizer.escape(linePart.getText()));
                                    }
                                }
                                HTML html = new HTML(sb.toString());
                                html.setStyleName(CSS_LOGENTRY);
                                logPanel.add(html);
                            }
                        }
                        // Resize runs after the entries are added so that logPanel's client height
                        // already includes them.
                        LogViewerPanel.this.resize();
                    }

                    @Override
                    public void onFailure(Throwable caught) {
                        searchButton.setAjaxState(Button.AjaxState.NONE);
                        NotificationManager.exception(caught);
                    }
                });
            }
        };
    }

    /**
     * The search button is created before the control panel so both can be added in order. The
     * filter form comes from the overridable buildFilterPanel.
     */
    protected void makeContent() {

        // Makes sure the form stylesheet is injected before the "Form" styles are used.
        Resources.INSTANCE.cssForm().ensureInjected();

        addStyleName(CSS_BASEPANEL);
        addStyleName("Form");

        searchButton = new ImageButton(ImageButtonType.QUICKSEARCH,
                Messages.INSTANCE.MWQ_RUN_BUTTON());
        searchButton.addClickHandler(searchClickHandler());

        controlPanel = new HorizontalPanel();
        controlPanel.setStyleName(CSS_CONRTOLPANEL);
        controlPanel.setVerticalAlignment(HorizontalPanel.ALIGN_MIDDLE);
        controlPanel.setWidth("100%");
        controlPanel.setSpacing(5);

        filterPanel = buildFilterPanel();
        controlPanel.add(filterPanel);
        controlPanel.add(searchButton);
        add(controlPanel);

        logPanel = new FlowPanel();
        logPanel.setStyleName(CSS_LOGPANEL);
        HTML defaulLabel = new HTML(Messages.INSTANCE.MWQ_TEXTAREA_DEFAULT());
        defaulLabel.setStyleName(CSS_INFOLABEL);
        logPanel.add(defaulLabel);

        scrollPanel = new ScrollPanel();
        // Scroll and mouse-wheel events are stopped here so scrolling inside the log list never
        // reaches handlers on ancestor widgets.
        scrollPanel.addDomHandler(new ScrollHandler() {
            public void onScroll(ScrollEvent event) {
                event.stopPropagation();
            }
        }, ScrollEvent.getType());
        scrollPanel.addDomHandler(new MouseWheelHandler() {
            public void onMouseWheel(MouseWheelEvent event) {
                event.stopPropagation();
            }
        }, MouseWheelEvent.getType());
        scrollPanel.add(logPanel);
        add(scrollPanel);
    }
    
    /**
     * Sizes the scroll area to the content plus 10px when that fits below the control panel,
     * otherwise to all the space available, and falls back to 50px. Example: panel 400, controls
     * 100 gives 300 available; content 120 gives 130px, content 500 gives 300px. Before layout
     * both heights can be 0, so 0 + 10 < 0 fails, heightForLogs > 0 fails, and the height stays
     * 50px.
     */
    public void resize() {
        int scrollHeight = 50;
        int heightForLogs = getElement().getClientHeight() - controlPanel.getElement().getClientHeight();
        int currentLogHeight = logPanel.getElement().getClientHeight();
        if( (currentLogHeight + 10) < heightForLogs ) {
            scrollHeight = currentLogHeight + 10;            
        } else if (heightForLogs > 0) {
            scrollHeight = heightForLogs;
        }             
        
        scrollPanel.setHeight(scrollHeight + "px");
    }
}
