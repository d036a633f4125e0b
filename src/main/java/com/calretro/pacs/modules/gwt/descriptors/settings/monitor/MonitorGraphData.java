/*
 * Serializable holder for one monitor graph: id, localized label, CSV and GIF link texts, and
 * chart data, all set once by the constructor and then only read.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.monitor;

import com.calretro.pacs.modules.gwt.nyui.client.chart.AreaChartData;

import java.io.Serializable;

public class MonitorGraphData implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private String id; 
	private String localizedLabel;
	private String csvUrlText;
	private String gifUrlText;
	private AreaChartData graphData;
	
	/**
	 * Leaves every field null; only the full constructor fills them.
	 */
	protected MonitorGraphData() {	}

	public MonitorGraphData(String id, String localizedLabel, String csvUrlText, String gifUrlText, AreaChartData graphData ) {
		this.id = id;
		this.localizedLabel = localizedLabel;
		this.csvUrlText = csvUrlText;
		this.gifUrlText = gifUrlText;
		this.graphData = graphData;
	}

	/**
	 * Prints id, label and both link texts but not the chart data.
	 */
	@Override
	public String toString() {
		return "MonitorGraphData{ id=" + id + ", label=" + localizedLabel + ", csv=" + csvUrlText + ", gif=" + gifUrlText + " }";
	}

	public String getId() {
		return id;
	}

	public String getLocalizedLabel() {
		return localizedLabel;
	}

	public String getCsvUrlText() {
		return csvUrlText;
	}

	public String getGifUrlText() {
		return gifUrlText;
	}

	public AreaChartData getGraphData() {
		return graphData;
	}

	
}
