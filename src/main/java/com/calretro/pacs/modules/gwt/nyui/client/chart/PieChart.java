/*
 * Draws a pie chart of named values on a canvas sized from a radius, and builds a legend table for
 * the same entries. Both constructors end with the entries held as doubles and their total summed
 * once into valueSum. getChart turns each entry's share of that total into a slice angle.
 * getLegend lists each entry with its value and percentage, using the same colour index so that
 * each slice matches its legend box. setUnit only affects legends built after it is called.
 */
package com.calretro.pacs.modules.gwt.nyui.client.chart;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.canvas.dom.client.CssColor;
import com.google.gwt.dom.client.CanvasElement;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;

public class PieChart {
	/**
	 * Entry i takes colour i in both the slices and the legend, so the data may hold at most six
	 * entries; a seventh would index past this array.
	 */
	CssColor[] cssColor = {CssColor.make("rgba(25,25,250,0.6)"),CssColor.make("rgba(25,250,5,0.6)"),CssColor.make("rgba(250,25,25,0.6)"), CssColor.make("rgba(100,5,100,0.6)"),CssColor.make("rgba(55,55,55,0.6)"),CssColor.make("rgba(200,200,200,0.6)")};
	
	private Canvas mainCanvas;
	private Context2d context;

	/**
	 * Sum of all entry values, fixed at construction; every slice angle and percentage divides by
	 * it.
	 */
	private double valueSum = 0 ;
	KeyValueList<String,Double> data;
	int r;
	double[] radians;
	String unit = "";

	public PieChart(int r,	KeyValueList<String,Double> data) {
		this.r = r;
		this.data = data;
		for(SimpleEntry<String, Double> e:data)
			valueSum += e.getValue();

	}

	/**
	 * Copies each long value into a new list of doubles so the drawing and legend code handle a
	 * single value type.
	 */
	public PieChart(int r,	KeyValueList<String,Long> data, boolean intType) {
		this.r = r;
		KeyValueList<String,Double> dataDouble = new KeyValueList<String,Double>();
		for(SimpleEntry<String, Long> e:data)
			dataDouble.add(e.getKey(), (double) e.getValue());

		this.data = dataDouble;
		for(SimpleEntry<String, Double> e:dataDouble)
			valueSum += e.getValue();

	}

	public FlowPanel getChart() {
		FlowPanel result = new FlowPanel() ;
		mainCanvas = Canvas.createIfSupported();
		mainCanvas.setStyleName("Chart");
		CanvasElement canvasElement = mainCanvas.getCanvasElement();
		context = canvasElement.getContext2d();
		mainCanvas.setPixelSize(r*2, r*2);
		mainCanvas.setCoordinateSpaceHeight(r*2);
		mainCanvas.setCoordinateSpaceWidth(r*2);

		// radian holds the previous slice's angle, so adding it to startpoint at the top of the
		// loop makes each slice begin where the last one ended; the first slice starts at angle 0.
		double radian = 0;
		double startpoint = 0;
		if(valueSum > 0d){
			for(int i =0 ; i < data.size();i++){
				startpoint += radian;
				// share of the total as percent, converted to degrees, then to radians
				radian = (data.getEntry(i).getValue()/valueSum*100d) * 3.6d / (180d/Math.PI);
				// For a value of 25 out of a total of 100, the step above gives 25 percent, then
				// 90 degrees, then PI/2 radians. Starting the path with lineTo the centre makes
				// the filled shape a wedge from the centre rather than a slice of the rim.
				context.beginPath();
				context.setFillStyle(cssColor[i]);
				context.lineTo(r, r);
				context.arc(r,r,r,startpoint,startpoint+radian);
				context.fill();


			}
		}else {
			// A total of zero or less draws one grey full circle instead, because no shares can be
			// taken of it.
			context.beginPath();
			context.setFillStyle(CssColor.make("#ababab"));
			context.arc(r,r,r,0,Math.PI*2);
			context.fill();
			
			context.closePath();
		}
		
		result.add(mainCanvas);
		return result ;
		
	}

	public FlowPanel getLegend(){
		return getLegend(true,null);
	}
	
	public FlowPanel getLegend(boolean showTotal){
		return getLegend(showTotal,null);
	}
	public FlowPanel getLegend(boolean showTotal, String numberFormat){
		FlowPanel result = new FlowPanel() ;
		// Without a pattern, values and percents are shown with at most one decimal.
		NumberFormat decimalFormat = (numberFormat==null)?NumberFormat.getFormat("#.#"):NumberFormat.getFormat(numberFormat);
		result.setStyleName("Legend");
		// The grid has one row per entry, plus a last row for the total when showTotal is set; its
		// columns are colour box, name, value and percent.
		Grid g = new Grid(data.size()+((showTotal)?1:0),4);
		g.setStyleName("Table");
		for(int i =0 ; i < data.size();i++){
			FlowPanel box = new FlowPanel();
			Label dataLineName = new Label(data.getEntry(i).getKey());
			Label dataValue = new Label(decimalFormat.format(data.getEntry(i).getValue())+unit);
			// A zero total shows 0% instead of dividing by zero; otherwise 30 out of 120 shows
			// (25%).
			Label percentValue = new Label("("+((valueSum==0)?"0":decimalFormat.format(data.getEntry(i).getValue()/valueSum*100d))+"%)");
			box.setPixelSize(15, 15);
			box.getElement().getStyle().setBackgroundColor(cssColor[i].value());
			box.setStyleName("Box");
			dataLineName.setStyleName("Name");
			dataValue.setStyleName("Value");
			percentValue.setStyleName("Percent");
			g.setWidget(i, 0, box);
			g.setWidget(i, 1, dataLineName);
			g.setWidget(i, 2, dataValue);
			g.setWidget(i, 3, percentValue);
		}
		
		// The total row leaves column 0 empty because it has no colour box, and it always shows
		// 100%.
		if(showTotal){
			Label dataLineName = new Label(Messages.INSTANCE.termTOTAL());
			Label dataValue = new Label(decimalFormat.format(valueSum)+unit);
			Label percentValue = new Label("(100%)");
				dataLineName.setStyleName("Name");
				dataValue.setStyleName("Value");
				percentValue.setStyleName("Percent");
				g.setWidget(data.size(), 1, dataLineName);
				g.setWidget(data.size(), 2, dataValue);
				g.setWidget(data.size(), 3, percentValue);
		}
		result.add(g);
		return result ;
	}

	/**
	 * The unit is appended to each value and to the total in legends built afterwards; getChart
	 * does not use it.
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}

	public double getValueTotal(){
		return valueSum;
	}

}
