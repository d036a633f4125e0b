package com.calretro.pacs.evo.client.pages.settings;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.BasePopup;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.nyui.client.chart.AreaChartData;
import com.calretro.pacs.modules.gwt.nyui.client.chart.AreaChartVisualParam;
import com.calretro.pacs.modules.gwt.nyui.client.chart.ColumnAreaChart;
import com.calretro.pacs.modules.gwt.nyui.client.chart.NoDataBehaviour;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;

/**
 * Popup window for big size graph
 */
public class MonitorGraphPopup extends BasePopup {

    /**
     * Popup title
     */
    private String title;
    
    /**
     * Info text above the graph
     */
    private String infoText;

    /**
     * Popup constructor
     * 
     * @param title          graph title
     * @param infoText       info text
     * @param chartData      graph data
     * @param height         graph height
     * @param noDataBehaviour gap behaviour when no data
     */
    public MonitorGraphPopup(String title, String infoText, AreaChartData chartData, int height, NoDataBehaviour noDataBehaviour) {
        super();
        // Injects the stylesheet before any widget is built, so the style names set in
        // makeContents apply from the first render.
        Resources.INSTANCE.cssNotificationWidgets().ensureInjected();
        this.title = title;
        this.infoText = infoText;
        // Runs after title and infoText are set, because makeContents reads both fields.
        makeContents(chartData, height, noDataBehaviour);
    }

    /**
     * Create popup contents
     * 
     * @param chartData       graph data
     * @param height          graph height
     * @param noDataBehaviour gap behaviour when no data
     */
    private void makeContents(AreaChartData chartData, int height, NoDataBehaviour noDataBehaviour) {
        FlowPanel base = new FlowPanel();
        base.addStyleName("SettingMonitorBasePanel");
        add(base);

        FlowPanel dataWrapper = new FlowPanel();
        dataWrapper.setStyleName("DataPanel");
        base.add(dataWrapper);

        HTML graphHeader = new HTML(this.title);
        graphHeader.addStyleName("settings-section-subheader");
        dataWrapper.add(graphHeader);

        /* 
         * server name, date range, graph maximum or No data message
         */
        HTML maxLabel = new HTML(this.infoText);
        dataWrapper.add(maxLabel);

        FlowPanel graphPanel = new FlowPanel();
        graphPanel.addStyleName("GraphDataPanel");
        dataWrapper.add(graphPanel);

        // The width argument is 1.0 here, unlike the panel, which passes a pixel width from the
        // window size; only the height is given in pixels.
        AreaChartVisualParam acvp = new AreaChartVisualParam(App.getInstance().getSkin(), 1.0, height);
        acvp.setNoDataBehaviour(noDataBehaviour);
        acvp.setOverlappingGraphs(false);

        ColumnAreaChart graph = new ColumnAreaChart(chartData, acvp);
        graphPanel.add(graph);
    }

    /**
     * Initialize popup
     */
    @Override
    public void init() {
        // Marks loading done and hands the notification to any waiting callback at once, since all
        // content was built in the constructor.
        this.loadCompleted = true;
        if (this.callback != null) {
            this.callback.onSuccess(this.notf);
        }
        // The popup only shows a graph, so the confirm button is hidden.
        this.confirmButton.setVisible(false);
    }

    /**
     * Getter for popup title
     */
    @Override
    public String getTitleText() {
        // Returns null; the visible title is the header built from the title field.
        return null;
    }

}
