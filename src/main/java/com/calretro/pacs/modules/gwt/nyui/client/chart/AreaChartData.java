package com.calretro.pacs.modules.gwt.nyui.client.chart;

import java.io.Serializable;
import java.util.List;

/**
 *
 * <p>Datastructure for storing data which is needed to draw Area Charts (Either Settings or values). It's only one coordinate pair of the Area Chart (Both directions)</p>
 */
public class AreaChartData implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Holds the panel data sent from the server. The label list defines the x points; every
	 * graph's values are read by the same index.
	 */
	private String info;							// Chart panel label. (above)
	private List <String> valueLabelList;				// Needed text info about points (This is X coordinate)
	private List <String> valueHintList;				// Needed text info about points (This is displayed when hint is shown)
	private List <AreaChartGraphData> graphList;		// Holds the measure points and the needed visualization info (color, id, name).
	/**
	 * Values on the y axis scale; they are drawn without subtracting the minimum.
	 */
	private List <Double> refLineList;					// Holds reference value coordinates for horizontal lines on graph.
	/**
	 * When non-null these replace the computed y axis bounds.
	 */
	private Double forcedMinimum = null;
	private Double forcedMaximum = null;

	/**
	 * No-argument constructor, as the serialization mechanism requires.
	 */
	protected AreaChartData() {
		
	}
	
	public AreaChartData(String info,
								List <String> valueLabelList,
								List <String> valueHintList,
								List <AreaChartGraphData> graphList) {

		this(info, valueLabelList, valueHintList, graphList, null);
	}

	public AreaChartData(String info,
			List <String> valueLabelList,
			List <String> valueHintList,
			List <AreaChartGraphData> graphList,
			List <Double> refLineList) {

		this(info, valueLabelList, valueHintList, graphList, refLineList, null, null);
	}
	
	public AreaChartData(String info,
								List <String> valueLabelList,
								List <String> valueHintList,
								List <AreaChartGraphData> graphList,
								List <Double> refLineList,
								Double forcedMin,
								Double forcedMax) {

		this.info = info;
		this.valueLabelList = valueLabelList;
		this.valueHintList = valueHintList;
		this.graphList = graphList;
		this.refLineList = refLineList;
		this.forcedMinimum = forcedMin;
		this.forcedMaximum = forcedMax;
	}
	
	public String getInfo() {
		
		return this.info;
	}
	
	public List <String> getValueLabelList() {
		
		return this.valueLabelList;
	}

	public List <String> getValueHintList() {
		
		return this.valueHintList;
	}

	public List <AreaChartGraphData> getGraphList() {
		
		return this.graphList;
	}
	
	public List <Double> getRefLineList() {
		
		return this.refLineList;
	}
	
	public Double getForcedMinimum() {
		
		return forcedMinimum;
	}
	
	public Double getForcedMaximum() {
		
		return forcedMaximum;
	}
}
