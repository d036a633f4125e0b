/*
 * Shows a monitor dashlet as a column area chart inside a scroll panel. The constructor registers
 * two things with DashboardUpdateAgent: a supplier of UpdateParamsMonitor, built from the monitor
 * type and history length, and a callback that stores the returned graph data and redraws. The
 * callback, makeGraph and setSize share graphData, graph, width and height. setSize records the
 * new size and rebuilds the chart once data exists, and makeGraph removes the previous chart
 * before adding a new one so that one chart at most sits in the scroller.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.pages.dashboard.Callable;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletMonitorData;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParams;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParamsMonitor;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResult;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultMonitor;
import com.calretro.pacs.modules.gwt.nyui.client.chart.AreaChartData;
import com.calretro.pacs.modules.gwt.nyui.client.chart.AreaChartVisualParam;
import com.calretro.pacs.modules.gwt.nyui.client.chart.ColumnAreaChart;
import com.calretro.pacs.modules.gwt.nyui.client.chart.NoDataBehaviour;
import com.google.gwt.core.client.Callback;

public class DashletMonitorContent extends ScrollableDashletContent {
	private AreaChartData graphData;
	private ColumnAreaChart graph;

	public DashletMonitorContent(DashletMonitorData monitorData) {
		super(monitorData);

		// The scroll panel has to exist before any update, because makeGraph adds the chart to
		// scroller.
		addScrollPanel();

		DashboardUpdateAgent.register(monitorData, new Callable<Void, UpdateParams>() {
					@Override
					public UpdateParams call(Void param) {
						// Each call builds the parameters fresh from monitorData, so its current
						// type and history length are sent.
						return new UpdateParamsMonitor(monitorData.getMonitorType(), monitorData.getHistoryLength());
					}
				}, new Callback<UpdateResult, Throwable>() {
					@Override
					public void onSuccess(UpdateResult result) {
						Debug.console("Update result for monitor dashlet received");

						// update monitor type of dashlet
						((DashletMonitorData) getDashletBase()).setMonitorType(monitorData.getMonitorType());

						UpdateResultMonitor monitorResult = (UpdateResultMonitor) result;

						graphData = monitorResult.getData().getGraphData();
						Debug.console("Updated monitor dashlet graphData: " + graphData);
						// A null graph leaves any chart already shown untouched.
						if (graphData != null) {
							makeGraph();
						}
					}

					@Override
					public void onFailure(Throwable reason) {
						Debug.console("Monitor dashlet update failed.");
					}
				});

	}
	
 /**
  * Rebuilds the chart from graphData at the current width and height, replacing the old one.
  */
 private void makeGraph(){
	 if(graph!=null)  {
		 scroller.remove(graph);
	 }
	 
	 DashletMonitorData monitorData = (DashletMonitorData)base;
	 
	 Debug.console("Draw monitor graph. Dashlet height="+height+" width="+width+" historyLength="+monitorData.getHistoryLength());

	 //parameter that describes how many columns we draw in graph
	 int columns = monitorData.getHistoryLength();
	 
	 // Keeps the column count within 30 to 180; for example, a history length of 10 becomes 30 and
	 // 500 becomes 180.
	 if(columns < 30){
		 columns = 30;
		 Debug.console("Graph columns was set to hard-coded minimum"+columns);
	 }
	 if(columns > 180){
		 columns = 180;
		 Debug.console("Graph columns was set to hard-coded maximum"+columns);
	 }
	 
	 //width and height of graph in pixels
	 int graphWidth = width-5; 
	 // The chart is drawn 5 pixels smaller than the dashlet in each direction; for example, 300 by
	 // 200 gives 295 by 195.
	 int graphHeight = height-5;

	 AreaChartVisualParam acvp = new AreaChartVisualParam(
			 App.getInstance().getSkin(), 
			 graphWidth ,graphHeight
			 );
	 acvp.setNoDataBehaviour(NoDataBehaviour.DRAW_DIFF);
	 
	 graph = new ColumnAreaChart(graphData, acvp);
	 scroller.add(graph);	 
 }
 

	@Override
	public void makeString() {
	}

	@Override
	public void append() {

	}

	@Override
	public void setSize(int width, int height) {
		Debug.console("DashletMonitorContent setSize: "+width+" "+height);
		// These fields are stored before the redraw because makeGraph reads them for the chart
		// size.
		this.width = width;
		this.height = height;
		if(graph!=null){
			scroller.remove(graph);
		}
		// Before the first successful update there is no data, so only the size is recorded.
		if (graphData != null) {
			makeGraph();
		}
	}

	@Override
	public boolean isConfigurable() {
		return true;
	}

}
