package com.calretro.pacs.modules.gwt.nyui.client.chart;

import com.calretro.pacs.modules.gwt.debug.client.DebugLogEnum;
import com.google.gwt.canvas.dom.client.CssColor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents a column area chart.
 * 
 */
public class ColumnAreaChart extends AreaChart {
	/**
	 * Debug logger for this class.
	 */
	private static final DebugLogEnum debugLogger = DebugLogEnum.AreaChart;
	
	/**
	 * The constructor creates and initializes the canvas.
	 * 
	 * @param data server data
	 * @param visualParam client data
	 */
	public ColumnAreaChart(final AreaChartData data, final AreaChartVisualParam visualParam) {
		super(data, visualParam);	
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Map<Integer, List<Double>> getMousePosValue(final double dMeasurePointIndex) {
		// Get nearest value.
		int index = (int) dMeasurePointIndex;
		// Clamp the pointer to the valid index range so positions left or right of the plot still
		// map to the first or last value.
		if (index < 0) {
			index = 0;
		} else {
			// With an empty value label list this yields -1, and the value lookup further down
			// would then fail.
			if (index > (serverData.getValueLabelList().size() - 1)) {
				index = serverData.getValueLabelList().size() - 1;
			}
		}
		
		Map<Integer, List<Double>> result = new HashMap<Integer, List<Double>>();
		result.put(index, new ArrayList<Double>());
		// Assuming 1 pixel wide columns get previous and next value too.
		final int xOffsetInPx = (int) (scaleX * index);
		for (int i = (int) ((xOffsetInPx - 1) / scaleX); i <= (int) ((xOffsetInPx + 1) / scaleX); i++) {
			if ((i >= 0) && (i < serverData.getValueLabelList().size())) {
				result.put(i, new ArrayList<Double>());
			}
		}
		
		for (AreaChartGraphData graphData : serverData.getGraphList()) {
			for (Integer dataIndex : result.keySet()) {
				// Each graph's value list must hold an entry for every label index, otherwise get
				// throws; values for one index are added in graph order.
				result.get(dataIndex).add(graphData.getValues().get(dataIndex));
			}
		}
		return result;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void drawGraphs(final int graphLeft, final int graphTop, final int graphRight, final int graphBottom) {

		// Last valid values
		List<Double> lastValidValue = new ArrayList<Double>();
		// One slot per graph holding the last non-null value seen, used to fill later gaps.
		for (int graphIndex = 0; graphIndex < serverData.getGraphList().size(); graphIndex++) {
			lastValidValue.add(null);
		}
		
		for (int xIndex = 0; xIndex < serverData.getValueLabelList().size(); xIndex++) {

			// Accumulate column heights
			int filledColumnHeight = 0;
			
			for (int graphIndex = 0; graphIndex < serverData.getGraphList().size(); graphIndex++) {
				final AreaChartGraphData graphData = serverData.getGraphList().get(graphIndex);

		    	// Graphs with no non-null value at all are logged and skipped on every column.
		    	if (graphExList.get(graphIndex) == null || graphExList.get(graphIndex).getFirstIndex() == null) {
		    		debugLogger.error("Graph " + graphData.getId() + "(" + graphData.getLabel() + ") has no non null value!");
		    	} else if (graphExList.get(graphIndex).getLastIndex() >= xIndex) {
		    		
					Double actValue = null;
					if (xIndex < graphData.getValues().size()) {
						actValue = graphData.getValues().get(xIndex);
					}
		    		
					// default is the graph default color
		    		CssColor actGraphValueColor = getCssColor(graphData.getRgb(), opacity);
					
		    		// Calculate value
		    		if ((lastValidValue.get(graphIndex) == null) && (actValue == null)) {
		    			// no value yet
		    			if ((NoDataBehaviour.DO_NOT_DRAW.equals(visualParam.getNoDataBehaviour()) || (graphExList.get(graphIndex).getFirstValue() == null))) {
		    				// do not draw no data line
		    				continue;
		    			} else if (NoDataBehaviour.DRAW_DIFF.equals(visualParam.getNoDataBehaviour())) {
		    				// use the no data color
		    				actGraphValueColor = getCssColor(visualParam.getNoDataRgb(), opacity);
		    			}
		    			// set first value
		    			actValue = graphExList.get(graphIndex).getFirstValue();
		    		} else if (actValue == null) {
		    			// set old value again
		    			if (NoDataBehaviour.DO_NOT_DRAW.equals(visualParam.getNoDataBehaviour())) {
		    				// do not draw no data line
		    				continue;
		    			} else if (NoDataBehaviour.DRAW_DIFF.equals(visualParam.getNoDataBehaviour())) {
		    				// use the no data color
		    				actGraphValueColor = getCssColor(visualParam.getNoDataRgb(), opacity);
		    			}
		    			// Inside a gap the column repeats the last real value, in the no data
		    			// color when DRAW_DIFF is set.
		    			actValue = lastValidValue.get(graphIndex);
		    		} else {
		    			// new value, update last value
		    			lastValidValue.set(graphIndex, actValue);
		    		}

					final int xOffsetInPx = graphLeft + (int) (scaleX * xIndex);
					final int xOffsetInPxNext = graphLeft + (int) (scaleX * (xIndex + 1));
					// At least one pixel wide, so dense data still shows every column.
					final int columnWidth = Math.max(1, xOffsetInPxNext  - xOffsetInPx);
					// Draw column
					final int actColumnHeight = (int) Math.round(actValue * scaleY - minimum * scaleY);
					final int yOffsetInPx = graphBottom - actColumnHeight - filledColumnHeight;
			    	context.beginPath();
			    	context.setFillStyle(actGraphValueColor);
			    	context.rect(xOffsetInPx, yOffsetInPx, columnWidth, actColumnHeight);
			    	context.fill();
			    	context.closePath();
			    	
			    	// Add height to accumulated column height
			    	if (!visualParam.isOverlappingGraphs()) {
			    		// Only stacked mode raises the base for the next graph; overlapping graphs
			    		// all start at graphBottom and later graphs paint over earlier ones.
			    		filledColumnHeight += actColumnHeight;
			    	}
		    	}
			}    	
		}
	}    
    
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected double getScaleX(final int graphWidth) {
		// Spreads the labels evenly over the width, e.g. 200 px and 50 labels give 4 px per value.
		return graphWidth / (double)serverData.getValueLabelList().size();
	}    

}
