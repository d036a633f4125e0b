package com.calretro.pacs.modules.gwt.nyui.client.chart;

import java.io.Serializable;
import java.util.List;

/**
 * The data of an area chart graph.
 * 
 */
public class AreaChartGraphData implements Serializable {

	/**
	 * Serial id.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Data id.
	 */
	private String id;
	/**
	 * Data label.
	 */
	private String label;
	/**
	 * RGB values as an array of strings.
	 */
	private String[] rgb;
	/**
	 * The data values.
	 */
	private List<Double> values;

	/**
	 * Constructor needed for serialization.
	 */
	protected AreaChartGraphData() {
	}

	/**
	 * The constructor requires the data.
	 * 
	 * @param id
	 *            id
	 * @param label
	 *            label
	 * @param rgb
	 *            color
	 * @param values
	 *            the values
	 */
	public AreaChartGraphData(final String id, final String label, final String[] rgb, final List<Double> values) {
		// The array and list are kept as given, not copied, so later changes by the caller show up
		// in the chart.
		this.id = id;
		this.label = label;
		this.rgb = rgb;
		this.values = values;
	}

	/**
	 * @return Data id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return Data label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return color
	 */
	public String[] getRgb() {
		// Returns the stored array itself; writes to it change this graph's color.
		return rgb;
	}

	/**
	 * @return the values
	 */
	public List<Double> getValues() {
		// Entries may be null; the chart treats a null entry as a gap and applies the no data
		// behaviour.
		return values;
	}
}
