package com.calretro.pacs.modules.gwt.nyui.client.chart;

import com.calretro.pacs.modules.gwt.skin.shared.Skin;

import java.io.Serializable;

/**
 * This class represents how an area graph will look and react.<br />
 * The visual parameters are set via constructor. A few parameters can be set afterwards:<br />
 * - No data behaviour: The default is to draw in the same color.<br />
 * - No data color: The default is {@link #NODATA_RGB}.<br />
 * - Overlapping graphs: Draw the graphs separated or on the same pane. Default is the same pane.<br />
 */
public class AreaChartVisualParam implements Serializable {
	
	/**
	 * Serial id.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A no data color.
	 */
	public static final String[] NODATA_RGB = new String[] {"100", "100", "100"};
	
	/**
	 * Skin, which is used to get colors.
	 */
	private Skin skin;
	
	/**
	 * The width of the graph [px].
	 */
	private int width;
	
	/**
	 * The height of the graph [px].
	 */
	private int height;
	
	/**
	 * The factor to scale the actual width.
	 * This scaling will not be adapted when the widget width changes.
	 */
	private double scaleX;
	
	/**
	 * If true, use scale values
	 * In this case the width will be calculated 
	 */
	protected boolean fixedScale;
	
	/**
	 * Defines how no data in a graph is handled. Do not draw, draw in the same color as the graph or a in different one to indicate that something is wrong.
	 */
	protected NoDataBehaviour noDataBehaviour;
	
	/**
	 * if no data behaviour is set to draw different, draw the "no data line" in this color.
	 */
	protected String[] noDataRgb;
	
	/**
	 * TRUE: The graphs share the same pane.<br />
	 * FALSE: The graphs are drawn separated from each other.<br />
	 */
	protected boolean overlappingGraphs;
	
	/**
	 * Constructor needed for serialization.
	 */
	protected AreaChartVisualParam() {
	}
	
	/**
	 * This constructor takes a fixed width.
	 * 
	 * @param skin
	 * @param width
	 * @param height
	 */
	public AreaChartVisualParam(final Skin skin, final int width, final int height) {
		// Width mode: scaleX stays 0 here and fixedScale is false, so the chart derives its own
		// horizontal scale.
		this.skin = skin;
		this.width = width;
		fixedScale = false;
		this.height = height;
		initializeDefaults();
	}
	
	/**
	 * This constructor uses the scaleX to guarantee that all received values have the same distance to the next one.
	 * 
	 * @param skin
	 * @param scale
	 * @param height
	 */
	public AreaChartVisualParam(final Skin skin, final double scale, final int height) {
		// Scale mode: width stays 0 and each value gets scale pixels, e.g. scale 2.5 with 40
		// values spans 100 px.
		this.skin = skin;
		this.scaleX = scale;
		fixedScale = true;
		this.height = height;
		initializeDefaults();
	}
	
	/**
	 * This method initializes the optional values with default values.
	 */
	private void initializeDefaults() {
		// Both constructors end here, so every instance starts with DRAW_SAME, the shared
		// NODATA_RGB array and overlapping graphs.
		noDataBehaviour = NoDataBehaviour.DRAW_SAME;
		// This is the shared static array, not a copy; changing its entries through getNoDataRgb
		// changes the default for every instance.
		noDataRgb = NODATA_RGB;
		overlappingGraphs = true;
	}
	
	/**
	 * @return the skin
	 */
	public Skin getSkin() {
		return skin;
	}

	/**
	 * @param skin the skin to set
	 */
	public void setSkin(final Skin skin) {
		this.skin = skin;
	}


	/**
	 * @return the noDataBehaviour
	 */
	public NoDataBehaviour getNoDataBehaviour() {
		return noDataBehaviour;
	}

	/**
	 * @param noDataBehaviour the noDataBehaviour to set
	 */
	public void setNoDataBehaviour(final NoDataBehaviour noDataBehaviour) {
		this.noDataBehaviour = noDataBehaviour;
	}
	
	/**
	 * @return the noDataRgb
	 */
	public String[] getNoDataRgb() {
		return noDataRgb;
	}

	/**
	 * @param noDataRgb the noDataRgb to set
	 */
	public void setNoDataRgb(final String[] noDataRgb) {
		// The array is stored as given; it is only read when the behaviour is DRAW_DIFF.
		this.noDataRgb = noDataRgb; 
	}

	/**
	 * @return the overlappingGraphs
	 */
	public boolean isOverlappingGraphs() {
		return overlappingGraphs;
	}
	
	/**
	 * @param overlappingGraphs the overlappingGraphs to set
	 */
	public void setOverlappingGraphs(final boolean overlappingGraphs) {
		this.overlappingGraphs = overlappingGraphs; 
	}
	
	/**
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * @return the scaleX
	 */
	public double getScaleX() {
		return scaleX;
	}
	
	/**
	 * @return fixedScale
	 */
	public boolean isFixedScale() {
		return fixedScale;
	}

}
