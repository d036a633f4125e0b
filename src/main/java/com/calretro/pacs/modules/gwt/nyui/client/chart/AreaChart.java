package com.calretro.pacs.modules.gwt.nyui.client.chart;

import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.debug.client.DebugLogEnum;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.NumberUtils;
import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.canvas.dom.client.CssColor;
import com.google.gwt.dom.client.CanvasElement;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Area Chart draws Graphs (one or more). The charts data comes from the server as an AreaChartData object.
 * The whole canvas is always drawn, so for a proper look this panel size should be set as wide as the AreaChartData 
 * list size times (graph point size and point gap). Plus graph's left text size and scrollbar. 
 */
public class AreaChart extends Graph {
	
	private static final DebugLogEnum debugLogger = DebugLogEnum.AreaChart;

	// Measurement point on the canvas
	protected static final int DEFAULT_PANEL_MARGIN = 15;
	protected static final int MIN_LEFT_TEXT_SPACE = 10;					// This makes up some space at least for a dot before 0.0.
	protected static final int MAX_LEFT_TEXT_SPACE = 100;
	protected static final int HORIZONTAL_TEXT_MARGIN = 10;
	protected static final int DEFAULT_BOTTOM_TEXT_SPACE = 20;
	protected static final String DEFAULT_GRAPH_FILL_OPACITY = "0.6";
	protected static final int AXIS_REF_LINE_LENGHT = 4;					// This describes how long is a mark on Y axis at referencial points. (Crossing line). 

	protected static final int HINT_FONT_SIZE = 12;
	protected static final int LABEL_FONT_SIZE = 12;
	
	// Panel view
	protected int border = DEFAULT_PANEL_MARGIN;
	protected int leftTextSpace;								// textSize + HORIZONTAL_TEXT_MARGIN (right needs)
	protected int bottomTextSpace = DEFAULT_BOTTOM_TEXT_SPACE;		// HORIZONTAL_TEXT_MARGIN + only one line.
	protected String opacity = DEFAULT_GRAPH_FILL_OPACITY;		// Graph fill opacity
	
	// Data from the server
	protected AreaChartData serverData;
	protected AreaChartVisualParam visualParam;
	// Basics about graphs
	protected List <GraphCharacteristics> graphExList;
	protected GraphCharacteristics globalGraphEx;
	protected double minimum;
	protected double maximum;
	// Mouse over handling
	protected boolean mouseOver = false;
	protected Coord mousePos;
	// Other data
	protected NumberFormat numberFormat;
	protected double scaleX;
	protected double scaleY;
	
	/**
	 * @param serverData Holds the graph data which comes from the server.
	 * @param visualParam Holds all visual parameters about the graph.
	 */
	public AreaChart(AreaChartData serverData, AreaChartVisualParam visualParam) {
		
		this.serverData = serverData;
		this.visualParam = visualParam;
		this.width = visualParam.getWidth();
		this.scaleX = visualParam.getScaleX();
		this.height = visualParam.getHeight();

		makeContent();
	}

	/**
	 * @param rgb Red, Green, Blue colors in decimal format, Ex: new String[]{"132", "34", "14"}
	 * @param opacity Alpha (opacity) value from 0.0 to 1.0, Ex: 0.6
	 * 
	 * @return Gives back color in CssColor format
	 */
	protected CssColor getCssColor(String[] rgb, String opacity) {
	
		String colorCode = "rgba(" + rgb[0] + "," + rgb[1] + "," + rgb[2] + "," + opacity + ")";

		return CssColor.make(colorCode);
	}

	/**
	 * Draws a single line 
	 */
	protected void drawLine(int startX, int startY, int endX, int endY, CssColor color) {
		
		context.beginPath();
		context.setFillStyle(color);
		context.moveTo(startX, startY);
		context.lineTo(endX, endY);
		context.stroke();
		context.closePath();
	}

	/**
	 * @param sizeInPx Sets label font size in px (pixels)
	 */
	protected void setFontSize(int sizeInPx) {
		
		String fontText = context.getFont();
		int pxIndex = fontText.indexOf("px");

		if (pxIndex > 0) {
			
			fontText = String.valueOf(sizeInPx) + fontText.substring(pxIndex);
		}
		else {
			
			fontText = String.valueOf(sizeInPx) + "px " + fontText;
		}
		
		context.setFont(fontText);
	}
	
	/**
	 * Returns with the measurement point index where mouse can be found. 
	 * Decimal part of the result means position between measurement points. 0.0 for exactly on a point.
	 * 
	 * @param graphLeft Coordinate of the leftmost point 
	 */
	protected double getMousePosIndex(int graphLeft) {
		
		// Fractional index of the mouse along the x axis, e.g. mouse at x=130, graphLeft=100,
		// scaleX=20 gives 1.5, halfway between points 1 and 2. Left of graphLeft it goes negative.
		return (mousePos.getX().intValue() - graphLeft) / scaleX;
	}
	
	/**
	 * Returns with the values for all graph at the given mouse point (including interpolated ones).
	 * Indexes are between 0.0 and getValues().size() - 1. 
	 * 
	 * @param dMeasurePointIndex It's rounded down to an x axis index, so you get a map about the closes measurement points. 
	 * 
	 * @return Map of the values belonging to the measure point as x axis data (key).
	 */
	protected Map <Integer, List<Double>> getMousePosValue(double dMeasurePointIndex) {

		// Truncation toward zero, so both 1.9 and -0.5 map to the single key 1 or 0. The map
		// always holds exactly one key.
		int index = (int)dMeasurePointIndex;
        Map < Integer, List < Double > > result = new HashMap < Integer,  List < Double > >();
        result.put(index, new ArrayList <Double>());
        
		// An integral index is read straight from the values list; there is no bounds check, so an
		// index past the list end throws.
		if ((dMeasurePointIndex % 1.0) == 0.0) {
			
			for (AreaChartGraphData graphData : serverData.getGraphList()) {
				
				result.get(index).add(graphData.getValues().get((int)dMeasurePointIndex));
			}
		}
		else if (dMeasurePointIndex >= serverData.getValueLabelList().size() - 1) {
			
			for (AreaChartGraphData graphData : serverData.getGraphList()) {
			
				result.get(index).add(graphData.getValues().get(serverData.getValueLabelList().size() - 1));
			}
		}
		else {
			
			// Linear interpolation between the two neighbouring points, e.g. left 10, right 20,
			// diffX 0.25 gives 12.5; left 20, right 10 gives 17.5. Both branches give the same
			// result as leftValue + (right - left) * diffX.
			int leftIndex = (int)dMeasurePointIndex;
			double diffX = dMeasurePointIndex - leftIndex;

			for (AreaChartGraphData graphData : serverData.getGraphList()) {
				
				// Unboxing a null value here throws, so gaps in the data are not tolerated in this
				// branch even though drawGraphs carries them forward.
				double leftValue = graphData.getValues().get(leftIndex);
				double rightValue = graphData.getValues().get(leftIndex + 1);
				
				if (rightValue >= leftValue) {
					
					double diffYBetweenPoints = rightValue - leftValue;
					double resultValue = leftValue + diffYBetweenPoints * diffX;
					result.get(index).add(resultValue);
				}
				else {
					
					double diffYBetweenPoints = leftValue - rightValue;
					double resultValue = leftValue - diffYBetweenPoints * diffX;
					result.get(index).add(resultValue);
				}
			}
		}

		return result;
	}
	
	/**
	 * Draws square containing graph values for the given mouse position.
	 *  
	 * @param graphLeft Coordinate of the leftmost point
	 */
	protected void drawHint(int graphLeft) {
		
		// Shifts the anchor 6px up and left of the pointer before placing the hint box.
		Integer mouseLeftX = mousePos.getX().intValue() - 6;
		Integer mouseTopY = mousePos.getY().intValue() - 6;
		
		double dMeasurePointIndex = 0;
		Map <Integer, List<Double>> valuesOnMouse = null;

		dMeasurePointIndex = getMousePosIndex(graphLeft);
		valuesOnMouse = getMousePosValue(dMeasurePointIndex);
		
		if (valuesOnMouse != null && valuesOnMouse.size() != 0) {
			
			List <String> hintList = new ArrayList <String>();
			
			// Graph labels are prefixed only when there is more than one graph; a single graph
			// gets a bare value text.
			if (serverData.getGraphList() .size() > 1) {
				
				for (int i = 0; i < serverData.getGraphList().size(); i++) {
					
					String text = serverData.getGraphList().get(i).getLabel() + ": ";
					hintList.add(text);
				}
			}
			else {
				
				hintList.add("");
			}
			
			for (int i = 0; i < serverData.getGraphList().size(); i++) {
				
				if (valuesOnMouse != null && valuesOnMouse.size() > 0) {
					
					String hint = hintList.get(i);
					GraphCharacteristics actChars = graphExList.get(i);
					
					// If graph has no data it's indicated in the hint.
					if (actChars.getFirstIndex() == null) {
						
						hint = hint + Messages.INSTANCE.MELVILOR_SRVINFO_MONITOR_NODATA_HINT();
						hintList.set(i, hint);
					}
					else {
						
						boolean firstValue = true;
						Set <Integer> indexSet = valuesOnMouse.keySet();
						List <Integer> indexList = new ArrayList<Integer>(indexSet);
						Collections.sort(indexList);
						
						for (Integer xAxisIndex : indexList) {

							if (firstValue) {
								
								firstValue = false;
							}
							else {
								hint = hint + ", ";
							}
							
							hint = hint + serverData.getValueHintList().get(xAxisIndex) + " -> ";
							// Values are taken by graph position i, which relies on
							// getMousePosValue adding one entry per graph in graph list order.
							Double value = valuesOnMouse.get(xAxisIndex).get(i);
							String valueText = "-";
							
							if (value != null) {
								
								valueText = numberFormat.format(value);
							}
							
							hint = hint + valueText;
							hintList.set(i, hint);
						}
					}
				}
			}
			
			// We need to set every time not only for the for, because after clear()
			setFontSize(HINT_FONT_SIZE);
			
			int maxHintWidth = 0;
			
			for (String hint : hintList) {
				
				int actWidth = (int)(context.measureText(hint).getWidth());
				
				if (actWidth > maxHintWidth) {
				
					maxHintWidth = actWidth;
				}
			}
			
			// Each hint row is twice TEXTOFFSET high, so the box grows linearly with the number of
			// graphs.
			int hintRowHeight = TEXTOFFSET * 2;
			int hintHeight = hintRowHeight * serverData.getGraphList().size();
			
			int px;
			// The box goes 15px right of the anchor when it fits inside the width; otherwise it is
			// mirrored to the left of the pointer.
			if (mouseLeftX + 15 + maxHintWidth + HINT_FONT_SIZE <= width) {
				
				px = (int)mouseLeftX + 15;
			}
			else {
				
				// If there is no space here (for ex: near to right border)
				px = (int)(mouseLeftX - 10 - maxHintWidth - HINT_FONT_SIZE);
			}
			
			int py = (int)mouseTopY - TEXTOFFSET - 1;
			
			// The box is clamped to stay below TEXTOFFSET at the top and above the x axis at the
			// bottom.
			if (py < TEXTOFFSET) {
			
				py = (int)TEXTOFFSET;
			}
			else if (py + hintHeight + 2 > height - XAXISOFFSET) {
				
				py = height - XAXISOFFSET - (hintHeight + 2);
			}
			
			// Fill inner part
			context.setFillStyle(CssColor.make(visualParam.getSkin().getDefaultBg()));
			// clearRect makes the area transparent; the fill style set just before is not used by
			// it.
			context.clearRect(px, py, maxHintWidth + HINT_FONT_SIZE, hintHeight + 2);
			
			// Draw border
			context.setStrokeStyle(CssColor.make(visualParam.getSkin().getDefaultFg()));
			context.beginPath();
			context.rect(px + 1, py + 1, maxHintWidth + HINT_FONT_SIZE - 2, hintHeight);
			context.stroke();
			context.closePath();

			// Draw text
			context.setTextBaseline(Context2d.TextBaseline.MIDDLE);
			context.setTextAlign(Context2d.TextAlign.LEFT);
	
			for (int i = 0; i < serverData.getGraphList().size(); i++) {
				
				context.setFillStyle(getCssColor(serverData.getGraphList().get(i).getRgb(), "1.0"));			
				context.fillText(hintList.get(i), px + HORIZONTAL_TEXT_MARGIN / 2, py + TEXTOFFSET + hintRowHeight * i + 1);
			}
		}
	}
	
	/**
	 * Draws all Graphs (fill)
	 * 
	 * @param graphLeft Left coordinate of the graph area
	 * @param graphTop Top coordinate of the graph area
	 * @param graphRight Right coordinate of the graph aread
	 * @param graphBottom Bottom coordinate of the graph area
	 */
	protected void drawGraphs(int graphLeft,
			int graphTop,
			int graphRight,
			int graphBottom) {

		for (int graphIndex = 0; graphIndex < serverData.getGraphList().size(); graphIndex++) {

			AreaChartGraphData graphData = serverData.getGraphList().get(graphIndex);
			
			// Graphs with no non-null value are skipped entirely and only logged, so nothing is
			// drawn for them.
			if (graphExList.get(graphIndex) == null || graphExList.get(graphIndex).getFirstIndex() == null) {
				
				debugLogger.error("Graph " + graphData.getId() + "(" + graphData.getLabel() + ") has no non null value!");
			}
			else {
			
				// If some graph values is missing. (Referencial indexes)
				if (graphData.getValues().size() < serverData.getValueLabelList().size()) {

					debugLogger.error("Graph " + graphData.getId() + "(" + graphData.getLabel() + ") has only " + graphData.getValues().size() + " values for " +  serverData.getValueLabelList().size() + " different measurement points.");
				}
				
				context.beginPath();
				context.setFillStyle(getCssColor(graphData.getRgb(), this.opacity));
				context.moveTo(graphLeft, graphBottom);
	
				int lastValueOffsetY = 0;
				Double lastValidValue = null;
				
				for (int xIndex = 0; xIndex < serverData.getValueLabelList().size(); xIndex++) {
	
					Double actValue = null;
			
					// When we reached last value / measurePointLabelList.size() > yValues.size()
					if (xIndex < graphData.getValues().size()) {

						actValue = graphData.getValues().get(xIndex);
					}
					
					// If actValue == null, we continue with the last value.
					if (actValue == null) {

						// Nulls reuse the previous value; a null before any valid value stays null
						// and unboxing it in the y calculation throws.
						actValue = lastValidValue;
					}
					else {
						
						lastValidValue = actValue;
					}
					
					int xOffsetInPx = graphLeft + (int)Math.round(xIndex * scaleX);
					
					// Y is measured from the bottom relative to minimum, e.g. value 30, minimum
					// 10, scaleY 2 gives 40px above graphBottom.
					int yOffsetInPx = (graphBottom - (int)Math.round(actValue * scaleY - minimum * scaleY));
				
					context.lineTo(xOffsetInPx, yOffsetInPx);
							
					lastValueOffsetY = yOffsetInPx;
				}
				
				// Extends the last level to graphRight and back along the bottom so the path
				// closes into a filled area.
				context.lineTo(graphRight, lastValueOffsetY);
				context.lineTo(graphRight, graphBottom);
				context.lineTo(graphLeft, graphBottom);
				context.fill();
				
				context.closePath();
			}
		}
	}

	/**
	 * @param graphWidth Horizontal graph area length in px
	 * 
	 * @return Step width in Canvas space
	 */
	protected double getScaleX(int graphWidth) {
		
		// Points span the full width, so n labels give n-1 gaps, e.g. 300px and 4 labels gives
		// 100px per step. A single label divides by zero and yields Infinity.
		return (double)graphWidth / (double)(serverData.getValueLabelList().size() - 1);
	}

	/**
	 * Fills graphExList with actual data  
	 */
	protected void calculateGraphCharacteristics () {
		
		globalGraphEx = new GraphCharacteristics ();
		graphExList = new ArrayList <GraphCharacteristics> ();
		
		for (int i = 0; i < serverData.getGraphList().size(); i++) {
			
			graphExList.add(new GraphCharacteristics ());
		}
		
		for (int xi = 0; xi < serverData.getValueLabelList().size(); xi++) {
			
			double valueSum = 0;
			
			for (int graphIndex = 0; graphIndex < serverData.getGraphList().size(); graphIndex++) {
				
				// Indexing by the label count means each graph's values list must be at least as
				// long as the label list, or this throws.
				Double value = serverData.getGraphList().get(graphIndex).getValues().get(xi);
				
				// If we draw the graphs independently we have to handle them one by one.
				if (visualParam.isOverlappingGraphs()) {
					
					globalGraphEx.update(xi, value);
				}
				// If we draw them over each other andsum, then we add this values and count with total value.
				else {
				
					// Null values are simply skipped.
					if (value != null) {
						
						valueSum += value;
					}
				}
				
				graphExList.get(graphIndex).update(xi, value);
			}
			
			if (!visualParam.isOverlappingGraphs()) {
				
				globalGraphEx.update(xi, valueSum);
			}
		}
	}

	/**
	 * Calculates local variables and draws everything. Called in constructor and every time resize needed.
	 */
	void makeContent() {

		clear();
		
		// The && binds tighter than ||, so a non-positive width only fails when scaleX is also
		// non-positive.
		if (height <= 0 || width <= 0 && scaleX <= 0) {
			
			add(new Label("Error: Invalid chart panel size"));
			debugLogger.error("FATAL: width=" + width + " scaleX=" + scaleX + " height=" + height + "! Size parameters should be positive.");
			return;
		}
		if (serverData == null) {
			
			add(new Label("No chart data"));
			debugLogger.error("FATAL: AreaChartData is null!");
			return;
		}
		if (serverData.getGraphList() == null || serverData.getGraphList().size() == 0) {
			
			add(new Label("No graph data"));
			debugLogger.error("FATAL: Graph list is null or empty!");
			return;
		}
		if (serverData.getValueLabelList() == null || serverData.getValueLabelList().size() == 0) {
			
			add(new Label("Error: No horizontal axis label data"));
			debugLogger.error("FATAL: No measurement point label list is null or empty!");
			return;
		}
		
		Double minValue = null;
		Double maxValue = null;
		// Comparing data. This one is non static. We loop through all graphs and measure with global and local variables.
		calculateGraphCharacteristics();
		minValue = globalGraphEx.getMinValue();
		maxValue = globalGraphEx.getMaxValue();
		
		// Checking is there is no data for the graphs. 
		// In that case Y axis is 0.0 - 0.0 therefore we set some simple data values.
		boolean emptyChart = true; 
				
		for (int graphIndex = 0; graphIndex < graphExList.size(); graphIndex ++) {
				
			GraphCharacteristics actGraphEx = graphExList.get(graphIndex);
			Double value = actGraphEx.getFirstValue();
			
			if (value == null) {
				
				debugLogger.console("There is no non-null value for " + serverData.getGraphList().get(graphIndex).getId() + "(" + serverData.getGraphList().get(graphIndex).getLabel() + ") graph!");
			}
			else {
				
				emptyChart = false;
			}
		}
		
		// With no data at all the axis is set to 0..1 so the scale stays finite.
		if (emptyChart) {
			
			minValue = 0.0;
			maxValue = 1.0;
		}
		
		// Forced bounds override both the data range and the empty-chart default.
		if (serverData.getForcedMinimum() != null) {

			minValue = serverData.getForcedMinimum();
		}
		if (serverData.getForcedMaximum() != null) {
			
			maxValue = serverData.getForcedMaximum();
		}
		
		// 0.0 - 0.0 line is not drawable with our scale calculation. (scaleY = graphHeight / (maxValue - minValue); )
		// Therefore we set at least 1.0, or from the actual value a different one.
		if (minValue.doubleValue() == maxValue.doubleValue()) {
			
			maxValue += 1.0;
		}
		
		minimum = minValue;
		maximum = maxValue;
		
		// Draw part
		int graphTop = border;
		int graphBottom = height - bottomTextSpace - border;
		int graphHeight = graphBottom - graphTop;
		scaleY = (double)graphHeight / (maxValue - minValue);

		
		// Handling different y axis label sizes (Scientific notation)
		numberFormat = NumberFormat.getFormat("#.##");
	    // Small maxima get more fraction digits, e.g. an exponent of -3 gives the pattern
	    // "#.####".
	    int exponent = NumberUtils.getScientificNotation(maxValue).exponent;
	    
	    if (exponent < -1) {
	    	StringBuilder sb = new StringBuilder("#.#");
	    	for (int i = 0; i > exponent; i--) {
				sb.append("#");
				numberFormat = NumberFormat.getFormat(sb.toString());
	    	}
	    }
	    
		
		mainCanvas = Canvas.createIfSupported();
		mainCanvas.setStyleName("AreaChart");
		mainCanvas.addMouseMoveHandler(this);
		mainCanvas.addMouseOutHandler(this);
					
		CanvasElement canvasElement = mainCanvas.getCanvasElement();		
		context = canvasElement.getContext2d();

		setFontSize(LABEL_FONT_SIZE);
		
		// Left vertical label calculation
		List <String> yAxisTextList = new ArrayList <String>();

		// The given (referencial) indexes will be drawn -> (Exactly like the server gave me index)
		if (serverData.getRefLineList () != null && serverData.getRefLineList ().size() != 0) {
			
			for (Double refValue : serverData.getRefLineList ()) {
				
				if (refValue != null) {
					
					yAxisTextList.add(numberFormat.format(refValue));
				}
			}
		}
		// Only min, mid and max will be drawn if no referencial value given.
		else {

			yAxisTextList.add(numberFormat.format(minValue));
			yAxisTextList.add(numberFormat.format(minValue + (maxValue - minValue) / 2));
			yAxisTextList.add(numberFormat.format(maxValue));
		}
		
		// Left text area size and position calculation
		leftTextSpace = 0;
		
		for (String yText : yAxisTextList) {
			
			// Label width plus the minimum gap; the result is then clamped to
			// MIN_LEFT_TEXT_SPACE..MAX_LEFT_TEXT_SPACE.
			int yTextWidth = (int)(context.measureText(yText).getWidth()) + MIN_LEFT_TEXT_SPACE;
			leftTextSpace = (leftTextSpace < yTextWidth ? yTextWidth : leftTextSpace);
		}
		
		leftTextSpace = (leftTextSpace < MIN_LEFT_TEXT_SPACE ? MIN_LEFT_TEXT_SPACE : leftTextSpace);
		leftTextSpace = (leftTextSpace > MAX_LEFT_TEXT_SPACE ? MAX_LEFT_TEXT_SPACE : leftTextSpace);

		// Setting y start coordinate of graph
		int graphLeft = border + leftTextSpace;

		// If graph width is set every time with a constant scale factor. (This can change while resizing panel.
		if (visualParam.isFixedScale()) {
			
			// With a fixed scale the canvas width follows the point count instead of the panel,
			// e.g. 10 points at scaleX 20 with leftTextSpace 40 gives 15+40+200+15 = 270.
			width = border + leftTextSpace + (int)(serverData.getValueLabelList().size() * scaleX) + border;
		}
		
		mainCanvas.setPixelSize(width, height);
		// sets the internal representation of the canvas.  
		mainCanvas.setCoordinateSpaceWidth(width);
		mainCanvas.setCoordinateSpaceHeight(height);

		add(mainCanvas);
		
		context.setStrokeStyle(CssColor.make(visualParam.getSkin().getDefaultFg()));
		context.setFillStyle(CssColor.make(visualParam.getSkin().getDefaultBg()));
		context.beginPath();
		context.rect(0, 0, width, height);
		context.fill();
		context.stroke();
		context.closePath();
		
		int graphRight = width - border;
		int graphWidth = graphRight - graphLeft;
		
		// Independent scale draw.
		if (!visualParam.isFixedScale()) {
			
			// Otherwise scaleX is derived from the available width and overwrites the value from
			// visualParam.
			scaleX = getScaleX(graphWidth);
		}

		// Draws horizontal label on graph's left.
		context.setTextBaseline(Context2d.TextBaseline.MIDDLE);
		context.setTextAlign(Context2d.TextAlign.LEFT);
		context.setFillStyle(CssColor.make(visualParam.getSkin().getDefaultFg()));

		if (serverData.getRefLineList () != null && serverData.getRefLineList ().size() != 0) {

			int textCounter = 0;
			
			for (Double refValue : serverData.getRefLineList ()) {
				
				if (refValue != null) {
				
					// Reference line positions ignore minimum, unlike drawGraphs, so they match
					// the graph only when minimum is 0.
					int actY = (graphBottom - (int)(refValue * scaleY));
					// textCounter advances only for non-null values, keeping it in step with
					// yAxisTextList, which also skipped nulls.
					context.fillText(yAxisTextList.get(textCounter), border, actY);
					textCounter++;
				}
			}
		}
		else {
		
			// Draws the furthest points while the rest in 1 row
			context.fillText(yAxisTextList.get(0), border, graphBottom);
			int actLeftTextMidY = graphTop + (graphBottom - graphTop) / 2;
			context.fillText(yAxisTextList.get(1), border, actLeftTextMidY);
			context.fillText(yAxisTextList.get(2), border, graphTop);
		}
		
		// Horizontal Y reference line
		if (serverData.getRefLineList () != null && serverData.getRefLineList ().size() != 0) {
			
			for (Double refValue : serverData.getRefLineList ()) {

				if (refValue != null) {
					
					int actY = (graphBottom - (int)(refValue * scaleY));
					drawLine(graphLeft - AXIS_REF_LINE_LENGHT, actY, graphRight, actY, CssColor.make(visualParam.getSkin().getDefaultFg()));
				}
			}
		}
		else {
		
			// Draw line at 50%
			int actLeftTextMidY = graphTop + (graphBottom - graphTop) / 2;
			drawLine(graphLeft - AXIS_REF_LINE_LENGHT, actLeftTextMidY, graphRight, actLeftTextMidY, CssColor.make(visualParam.getSkin().getDefaultFg()));
		}
		
		drawGraphs(graphLeft, graphTop, graphRight, graphBottom);

		// Vertical left axis
		drawLine(graphLeft, graphTop - 10, graphLeft, graphBottom, CssColor.make(visualParam.getSkin().getDefaultFg()));
		drawLine(graphLeft, graphTop - 10, graphLeft - 3, graphTop, CssColor.make(visualParam.getSkin().getDefaultFg()));
		drawLine(graphLeft, graphTop - 10, graphLeft + 3, graphTop, CssColor.make(visualParam.getSkin().getDefaultFg()));
		
		// Horizontal bottom axis
		drawLine(graphRight + 10, graphBottom, graphLeft, graphBottom, CssColor.make(visualParam.getSkin().getDefaultFg()));
		drawLine(graphRight + 10, graphBottom, graphRight, graphBottom - 3, CssColor.make(visualParam.getSkin().getDefaultFg()));
		drawLine(graphRight + 10, graphBottom, graphRight, graphBottom + 3, CssColor.make(visualParam.getSkin().getDefaultFg()));
		
		// Draws X axis label text and reference mark.
		int xOffsetInPx;
		context.setTextBaseline(Context2d.TextBaseline.BOTTOM);
		context.setTextAlign(Context2d.TextAlign.CENTER);

		// Makes x axis label marks and their text
		for (int xIndex = 0; xIndex < serverData.getValueLabelList().size(); xIndex++) {

			String text = serverData.getValueLabelList().get(xIndex);
			
			if (text != null && !text.isEmpty()) {
			
				xOffsetInPx = graphLeft + (int) Math.round(xIndex * scaleX);
					
				context.fillText(text, xOffsetInPx, height - border);
				// One little mark at -y here.
				drawLine(xOffsetInPx, graphBottom, xOffsetInPx, graphBottom + AXIS_REF_LINE_LENGHT, CssColor.make(visualParam.getSkin().getDefaultFg()));
			}
		}
		
		// Part of hint drawing.
		if (mouseOver) {

			drawHint(graphLeft);
		}
	}

	public int getLeftTextSpace() {
		return leftTextSpace;
	}

	public void setLeftTextSpace(int leftTextSpace) {
		this.leftTextSpace = leftTextSpace;
	}

	public int getBottomTextSpace() {
		return bottomTextSpace;
	}

	public void setBottomTextSpace(int bottomTextSpace) {
		this.bottomTextSpace = bottomTextSpace;
	}
	
	public Double getForcedMinimum() {
		
		return serverData.getForcedMinimum();
	}
	
	public Double getForcedMaximum() {
		
		return serverData.getForcedMaximum();
	}

	public int getWidth() {
		
		return width;
	}
	
	public int getHeight() {
		
		return height;
	}

	public double getMinimum() {
		
		return minimum;
	}

	public double getMaximum() {
		
		return maximum;
	}
	
	public Double getGlobalMinValue() {
		
		return globalGraphEx != null ? globalGraphEx.getMinValue() : null;
	}

	public Double getGlobalMaxValue() {
		
		return globalGraphEx != null ? globalGraphEx.getMaxValue() : null;
	}
	
	public NumberFormat getNumberFormat() {
		
		return numberFormat;
	}
	
	@Override
	public void onMouseMove(MouseMoveEvent event) {

		mouseOver = true;
		mousePos = new Coord(event.getX() , event.getY());

		// Every mouse move rebuilds the whole canvas, including the hint.
		makeContent();
	}

	@Override
	public void onMouseOut(MouseOutEvent event) {
		
		mouseOver = false;
		makeContent();
	}

}
