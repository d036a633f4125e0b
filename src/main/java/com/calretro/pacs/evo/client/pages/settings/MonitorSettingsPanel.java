/*
 * Builds a server monitoring view: a grid of per-server parameters, a row of selectors (server,
 * date period, reload flag, no-data drawing) with an apply button, and a stack of column area
 * charts under them. makeContent must run before anything else, because it creates graphPanel, the
 * graphs list and the selector widgets that createGraphs, addChart and onResize read. Pressing
 * apply clears the charts, shows the wait panel and passes the SettingMonitor to a statistics
 * handler built with this panel and then to the caller's handler. createGraphs is public and
 * rebuilds one chart per graph entry, then hides the wait panel. Clicking a chart opens a
 * MonitorGraphPopup with the same data.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.forms.BoolWidget;
import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.settings.SectionSubHeader;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingUrlLink;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingUrlLinkEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.MonitorGraphData;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitor;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.chart.AreaChartData;
import com.calretro.pacs.modules.gwt.nyui.client.chart.AreaChartVisualParam;
import com.calretro.pacs.modules.gwt.nyui.client.chart.ColumnAreaChart;
import com.calretro.pacs.modules.gwt.nyui.client.chart.NoDataBehaviour;
import com.calretro.pacs.modules.gwt.nyui.client.waitpanel.WaitPanel;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * onResize, required by RequiresResize, keeps every chart in the graphs list at the current
 * window-derived width.
 */
public class MonitorSettingsPanel extends VerticalPanel implements RequiresResize{

    /** Wait panel */
    private WaitPanel waitPanel = new WaitPanel();
    
    /** Panel for grpahs */
    private VerticalPanel graphPanel;
    
    /** List of graphs */
    private List<ColumnAreaChart> graphs;
    
    /* Graph height */
    private static final int GRAPH_HEIGHT = 400;
    
    /** 
     * Right side margin of the graphs
     */
    private static final int GRAPH_RIGHT_MARGIN = 20;
    
    /* Server parameter grid */
    Grid settingGrid;
    
    /* Server selector */
    MultiChoiceWidget<String> serverDropdownWidget;
    
    /* Data period */
    MultiChoiceWidget<String> dateDropdownWidget;
    
    /* Reload domain parameters */
    BoolWidget reloadCheckbox;

    /** Nodata dropdown widget */
    private MultiChoiceWidget<NoDataBehaviour> nodataDropdownWidget;

    /**
     * Calculate graph width
     * 
     * @return graph width
     */
    private static int getGraphWidth() {
        // The width is the window's client width minus a fixed 250, this 34 content margin and
        // GRAPH_RIGHT_MARGIN; for a 1280 pixel window that is 1280 - 250 - 34 - 20 = 976.
        int contentMargin = 34;
        return Window.getClientWidth() - 250 - contentMargin - GRAPH_RIGHT_MARGIN;
    }
    
    /**
     * Leaves every widget field unset; onResize copes with this through its null check on graphs.
     */
    protected MonitorSettingsPanel() {
    }

    /**
     * Monitor settings panel constructor
     * 
     * @param settingMonitor monitor settings
     * @param clickHandler Click Handler
     */
    public MonitorSettingsPanel(SettingMonitor settingMonitor, SettingClickHandler clickHandler) {
        // All widgets and handlers are created in makeContent, which reads the server dropdown,
        // date dropdown, reload setting, apply setting and setting table from settingMonitor.
        makeContent(settingMonitor, clickHandler);
    }
    
    /**
     * Destroy all graphs
     */
    private void clearGraphs() {
        // Both the displayed widgets and the list used by onResize are emptied, so resizing never
        // touches charts that are no longer shown.
        graphPanel.clear();
        graphs.clear();
    }
    
    /**
     * Create graph data
     * 
     * @param chartData Chart data
     * @return Graph widget
     */
    private ColumnAreaChart createChart(AreaChartData chartData) {
        // The width comes from the window at creation time, and onResize updates it later; the
        // height is always GRAPH_HEIGHT.
        AreaChartVisualParam acvp = new AreaChartVisualParam(App.getInstance().getSkin(), getGraphWidth(), GRAPH_HEIGHT);
        acvp.setOverlappingGraphs(false);
        // The no-data choice is read now, so changing that dropdown only affects charts built by a
        // later createGraphs call.
        acvp.setNoDataBehaviour(nodataDropdownWidget.getSelected());
        return new ColumnAreaChart(chartData, acvp);
    }
    
    /**
     * Add graph with it's label, export button and maximum value monitoring widget
     * 
     * @param graphData MonitorGraphData
     * @param graph ColumnAreaChart
     */
    private void addChart(MonitorGraphData graphData, ColumnAreaChart graph) {
        // Registering the chart here is what lets onResize resize it.
        graphs.add(graph);
        String headerText = graphData.getLocalizedLabel();
        SectionSubHeader ssh = new SectionSubHeader(headerText);
        KeyValuePair kvpHeader = new KeyValuePair(headerText, SettingUIType.getControlWidget(ssh, null));
        kvpHeader.addStyleName(ssh.getId());
        
        SettingUrlLink csvUrlSetting = new SettingUrlLink(SettingUrlLinkEnum.MONITORCSV.getId());
        csvUrlSetting.setButtonLabel(Messages.INSTANCE.MELVILOR_SRVINFO_MONITOR_EXPORT_BUTTON());
        csvUrlSetting.setHref(graphData.getCsvUrlText());
        Widget csvUrlWidget = SettingUIType.getControlWidget(csvUrlSetting, null);
        // The export button stays hidden when the CSV URL is null or empty.
        csvUrlWidget.setVisible(graphData.getCsvUrlText() != null && !"".equals(graphData.getCsvUrlText()));
        
        // The maximum is shown with the chart's own number format, or "N/A" when the chart reports
        // no global maximum.
        String maxText = (graph.getGlobalMaxValue() == null) ? "N/A" : graph.getNumberFormat().format(graph.getGlobalMaxValue());
        /* server name, date range, graph maximum or No data message */
        final String infoLabelText =
                Messages.INSTANCE.MELVILOR_SRVINFO_MONITOR_SERVERLABEL() + " "
                        + serverDropdownWidget.getSelectedLabel() + "&nbsp;&nbsp;&nbsp;"
                        + Messages.INSTANCE.MELVILOR_SRVINFO_MONITOR_DATELABEL() + " "
                        + dateDropdownWidget.getSelectedLabel() + "&nbsp;&nbsp;&nbsp;"
                        + Messages.INSTANCE.MELVILOR_SRVINFO_MONITOR_MAXVALUE() + " " + maxText;
        // The info text uses the dropdown labels selected at the moment the chart is added, and
        // holds &nbsp; entities that the popup renders through an HTML widget.
        KeyValuePair kvpMaxExport = new KeyValuePair(infoLabelText, csvUrlWidget);
        
        FocusPanel graphFocusPanel = new FocusPanel();
        graphFocusPanel.setStyleName("GraphDataPanel");
        // Wrapping the chart in a FocusPanel gives it a click handler that opens the enlarged
        // view.
        graphFocusPanel.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The click is neither passed to enclosing widgets nor allowed its default action.
                event.stopPropagation();
                event.preventDefault();
                // The popup gets the raw graph data and the fixed GRAPH_HEIGHT, and reads the
                // no-data choice at click time, so it can differ from the inline chart if that
                // dropdown changed since the rebuild.
                MonitorGraphPopup popup = new MonitorGraphPopup(graphData.getLocalizedLabel(), infoLabelText,
                        graphData.getGraphData(), GRAPH_HEIGHT, nodataDropdownWidget.getSelected());
                NotificationManager.notify(new Notification(popup));
            }
        });
        graphFocusPanel.add(graph);
        // Each graph adds three rows in this order: header, info text with export button, then the
        // clickable chart.
        graphPanel.add(kvpHeader);
        graphPanel.add(kvpMaxExport);
        graphPanel.add(graphFocusPanel);
    }

    /**
     * Create graph data for each graph object
     * Rebuild graph panel content (does not effect period selector)
     * 
     * @param settingMonitor Encapsulation for the monitor properties from the PACS
     */
    public void createGraphs(SettingMonitor settingMonitor) {
        // Old charts are removed first, so repeated calls replace the charts rather than appending
        // to them.
        clearGraphs();
        // A null or empty graph list leaves the graph panel empty.
        if (settingMonitor.getGraphList() != null && settingMonitor.getGraphList().size() > 0) {
            for (final MonitorGraphData graphData : settingMonitor.getGraphList()) {
                addChart(graphData, createChart(graphData.getGraphData()));
            }
        }
        // The wait panel shown by the apply button is hidden whether or not any chart was built.
        waitPanel.setVisible(false);
    }

    /**
     * Create widgets for settings and graphs
     * 
     * @param settingMonitor Settings panel content
     * @param clickHandler click handler for apply and refresh button
     */
    private void makeContent(final SettingMonitor settingMonitor, final SettingClickHandler clickHandler) {
    	
        // The wait panel is added first so it sits above the graphs, and stays hidden until apply
        // is pressed.
        setStyleName("SettingMonitorBasePanel");
        add(waitPanel);
        waitPanel.setVisible(false);

        // The graph panel is added before the settings grid and selector row, so the charts appear
        // above them.
        graphPanel = new VerticalPanel();
        add(graphPanel);
        
        graphs = new ArrayList<ColumnAreaChart>();
       
        /*
         * Server parameter grid
         */
        String hostId = settingMonitor.getServerDropdown().getValue();
        // The grid takes its row count from the table and its column count from the first row, so
        // the table must hold at least one row.
        SettingType[][] settingTable = settingMonitor.getSettingTable(hostId);
        settingGrid = new Grid(settingTable.length, settingTable[0].length);
        settingGrid.setStyleName("SettingMonitorGrid");
        
        for (int i = 0; i < settingTable.length; i++) {
            for (int j = 0; j < settingTable[i].length; j++) {
                Widget w = SettingUIType.getControlWidget(settingTable[i][j], null);
                KeyValuePair kvp = new KeyValuePair(settingTable[i][j].getLocalizedLabel(), w);
                // A control rendered as a Label gets the "disabled" style; every other control
                // gets "Real".
                if (w instanceof Label) {
                    kvp.addStyleName("disabled");
                } else {
                    kvp.addStyleName("Real");
                }
                settingGrid.setWidget(i, j, kvp);
            }
        }
        add(settingGrid);
        
        /*
         * Graph parameter selector panel
         */
        HorizontalPanel hp = new HorizontalPanel();
        hp.setStyleName("SettingMonitorApplyPanel");
        hp.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        add(hp);
        // The cast relies on SettingUIType returning a MultiChoiceWidget for the server dropdown
        // setting; the date dropdown and reload checkbox below follow the same pattern.
        serverDropdownWidget = (MultiChoiceWidget<String>) SettingUIType.getControlWidget(settingMonitor.getServerDropdown(), null);
        KeyValuePair kvpServers = new KeyValuePair(settingMonitor.getServerDropdown().getLocalizedLabel(), serverDropdownWidget);
        hp.add(kvpServers);
        
        dateDropdownWidget = (MultiChoiceWidget<String>) SettingUIType.getControlWidget(settingMonitor.getDateDropdown(), null);
        KeyValuePair kvpStatDate = new KeyValuePair(settingMonitor.getDateDropdown().getLocalizedLabel(), dateDropdownWidget);
        hp.add(kvpStatDate);
        
        reloadCheckbox = (BoolWidget) SettingUIType.getControlWidget(settingMonitor.getSettingReload(), null);
        KeyValuePair kvpReload = new KeyValuePair(settingMonitor.getSettingReload().getLocalizedLabel(), reloadCheckbox);
        hp.add(kvpReload);
        
        /*
         * Reload domain parameters when a new server is selected
         */
        serverDropdownWidget.addValueChangeHandler(new ValueChangeHandler<KeyValueList<String, String>>() {
            @Override
            public void onValueChange(ValueChangeEvent<KeyValueList<String, String>> event) {
                // A null selection leaves the current grid untouched.
                final String newHostId = serverDropdownWidget.getSelected();
                Debug.console("Server dropdown onValueChange: load settings of server " + newHostId);
                if (newHostId != null) {
                    SettingType[][] newSettingTable = settingMonitor.getSettingTable(newHostId);
                    // The grid is emptied and then resized to the new table's shape before being
                    // refilled with the same styling rules as at startup; the charts are not
                    // changed until apply is pressed.
                    settingGrid.clear();
                    settingGrid.resize(newSettingTable.length, newSettingTable[0].length);
                    for (int i = 0; i < newSettingTable.length; i++) {
                        for (int j = 0; j < newSettingTable[i].length; j++) {
                            Widget w = SettingUIType.getControlWidget(newSettingTable[i][j], null);
                            KeyValuePair kvp = new KeyValuePair(newSettingTable[i][j].getLocalizedLabel(), w);
                            if (w instanceof Label) {
                                kvp.addStyleName("disabled");
                            } else {
                                kvp.addStyleName("Real");
                            }
                            settingGrid.setWidget(i, j, kvp);
                        }
                    }
                }
            }
        });
        
        // The no-data options are built here rather than taken from settingMonitor, in this fixed
        // order: same, other, hide.
        nodataDropdownWidget = new MultiChoiceWidget<NoDataBehaviour>(false);
        KeyValueList<String, NoDataBehaviour> nodataKvl = new KeyValueList<String, NoDataBehaviour>();
        nodataKvl.add(Messages.INSTANCE.MELVILOR_SRVINFO_MONITOR_NODATA_SAME(), NoDataBehaviour.DRAW_SAME);
        nodataKvl.add(Messages.INSTANCE.MELVILOR_SRVINFO_MONITOR_NODATA_OTHER(), NoDataBehaviour.DRAW_DIFF);
        nodataKvl.add(Messages.INSTANCE.MELVILOR_SRVINFO_MONITOR_NODATA_HIDE(), NoDataBehaviour.DO_NOT_DRAW);
        nodataDropdownWidget.setValue(nodataKvl);
        
        KeyValuePair kvpNodata = new KeyValuePair(Messages.INSTANCE.MELVILOR_SRVINFO_MONITOR_NODATA_VISUALIZATION(), nodataDropdownWidget);
        hp.add(kvpNodata);
        
        // One statistics handler is created per panel and given this panel, and the apply button
        // reuses it on every click.
        final MonitorGetStatisticsSettingClickHandler settingClickHandler = new MonitorGetStatisticsSettingClickHandler(this);
        
        final Button button = (Button) SettingUIType.getControlWidget(settingMonitor.getSettingApply(), null);
        button.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Order matters: charts are cleared and the wait panel shown before either handler
                // runs, then the statistics handler runs before the caller's handler.
                clearGraphs();
                waitPanel.setVisible(true);
                settingClickHandler.onSettingClick(settingMonitor);
                clickHandler.onSettingClick(settingMonitor);
            }
        });
        // The apply button gets an empty key label so it lines up with the labelled selectors in
        // the row.
        KeyValuePair kvpApplyButton = new KeyValuePair("", button);
        hp.add(kvpApplyButton);
    }

    @Override
    public void onResize() {
        // graphs is null only when the protected constructor was used; the width is computed once
        // and applied to every chart with the fixed height.
        if (graphs != null) {
            int graphWidth = getGraphWidth();
            for (final ColumnAreaChart graph : graphs) {
                graph.reSize(graphWidth, GRAPH_HEIGHT);
            }
        }
    }
}
