/*
 * Draws a scrolling bar graph of float readings on a canvas, with the newest bar at the right
 * edge, a min/max/current header and a hover box showing one value. addValue stores each reading,
 * widens the scale and rebuilds the axes through makeContent when the reading falls outside it,
 * then redraws every bar. reSize and the sizing constructors also rebuild through makeContent,
 * which replaces the canvas and so wipes the bars until the next redraw. The mouse handlers pick a
 * column from the pointer position and redraw with that column's value shown. Size, scale, offset
 * and context fields are inherited and shared by every method here.
 */
package com.calretro.pacs.modules.gwt.nyui.client.chart;

import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.Context2d.TextAlign;
import com.google.gwt.canvas.dom.client.Context2d.TextBaseline;
import com.google.gwt.canvas.dom.client.CssColor;
import com.google.gwt.dom.client.CanvasElement;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.i18n.client.NumberFormat;

import java.util.ArrayList;
import java.util.List;

public class RollGraph extends Graph {

	private int cwidth;
	/**
	 * Lowest and highest value drawn so far; both stay null until the first value is drawn, and
	 * they are not reset when old values are dropped or replaced.
	 */
	Float min ;
	Float max ;
	/**
	 * Number of bar slots across the plot. -1 means no fixed count: each value gets a 1 px column,
	 * and the history is bounded by width instead.
	 */
	private int columns = -1 ;
	private List<Float> values = new ArrayList<Float>();

	public void setValues(List<Float> l){
		values = l;
	}

	/**
	 * Drops the oldest values before appending, so the list holds at most columns entries; with
	 * columns 3 and list [1,2,3], adding 4 leaves [2,3,4]. A columns of 0 empties the list and
	 * leaves only the new value. With no column count, the list is trimmed to width before the
	 * append, so it can reach width + 1 entries.
	 */
	private void storeValue(float v) {
		if(columns!=-1){
			while(values.size()>=columns && values.size()>0){
				values.remove(0);
			}
		}
		else if(values.size()>0){
			while(values.size()>width){
				values.remove(0);
			}
		}

		values.add(v);
	}

	private double valueSum = 0 ;

	/**
	 * The style size is set only for positive dimensions, but the fields are stored and the canvas
	 * is rebuilt either way; with a zero dimension, addValue stores values without drawing them.
	 */
	@Override
	public void reSize(int width, int height) {
		
		Debug.console("RollGraph resize: "+width+"|"+height);
		if(width>0  && height>0){
			
			setWidth(width + "px");
			setHeight(height + "px");
			
			this.getElement().getStyle().setWidth(width, com.google.gwt.dom.client.Style.Unit.PX);
			this.getElement().getStyle().setHeight(height, com.google.gwt.dom.client.Style.Unit.PX);
		}
		this.width = width;
		this.height = height;

		makeContent();
	}
	


	/**
	 * Only this constructor hides overflow and sets the RollGraph class name; it draws nothing
	 * until reSize supplies a size.
	 */
	public RollGraph() {
		this.getElement().getStyle().setOverflow(Style.Overflow.HIDDEN);
		this.getElement().setClassName("RollGraph");
	}

	public void setColumns(int columns){
		this.columns = columns;
	}

	/**
	 * Draws nothing until reSize calls makeContent.
	 */
	public RollGraph(float scaleMin, float scaleMax, int columns) {
		this.scaleMin = scaleMin;
		this.scaleMax = scaleMax;

		this.columns = columns;
	}

	public RollGraph(int width,int height,float scaleMin, float scaleMax, int columns) {
		this.width = width;
		this.height = height;
		this.scaleMin = scaleMin;
		this.scaleMax = scaleMax;

		this.columns = columns;
		makeContent();
	}
	
	public RollGraph(int width,int height,float scaleMin, float scaleMax) {
		this.width = width;
		this.height = height;
		this.scaleMin = scaleMin;
		this.scaleMax = scaleMax;
		
		makeContent();
	}

	@Override
	void makeContent(){

		// Removes the previous canvas and builds a new one, so any drawn bars are lost until the
		// next reDraw or addValue.
		this.clear();
		
		mainCanvas = Canvas.createIfSupported();
		mainCanvas.setStyleName("Chart");

		mainCanvas.addMouseMoveHandler(this);
		mainCanvas.addMouseOutHandler(this);

		CanvasElement canvasElement = mainCanvas.getCanvasElement();
		context = canvasElement.getContext2d();
		context.setFont("10px sans-serif");

		// The y-axis offset is the widest of the min, middle and max label texts plus 10 px, so
		// that every label fits to the left of the axis.
		YAXISOFFSET = (int) Math.max(context.measureText(scaleMin+y_text).getWidth()+10,context.measureText(scaleMax+y_text).getWidth()+10);
		YAXISOFFSET = (int) Math.max(YAXISOFFSET,context.measureText((scaleMin + scaleMax)/2f+y_text).getWidth()+10);

	
		mainCanvas.setPixelSize(width,height);

		mainCanvas.setCoordinateSpaceHeight(height);
		mainCanvas.setCoordinateSpaceWidth(width);




		context.setStrokeStyle(CssColor.make("#ababab"));
		context.beginPath();
		context.moveTo(width ,height-XAXISOFFSET);
		context.lineTo(YAXISOFFSET,height-XAXISOFFSET);
		context.lineTo(YAXISOFFSET,0);
		context.stroke();
		context.closePath();

		context.beginPath();
		context.moveTo(YAXISOFFSET-5,TEXTOFFSET);
		context.lineTo(YAXISOFFSET+1,TEXTOFFSET);
		context.stroke();
		context.closePath();



		context.setFillStyle(CssColor.make("#ababab"));
		context.setTextBaseline(TextBaseline.BOTTOM);
		// Each label is placed 5 px left of the axis by subtracting its measured width. Min sits
		// at the bottom edge, the middle value at half height and max at the top.
		context.fillText(scaleMin + y_text, YAXISOFFSET -  context.measureText(scaleMin+y_text).getWidth() - 5, height);

		context.setTextBaseline(TextBaseline.MIDDLE);
		context.fillText((scaleMin + scaleMax)/2f + y_text, YAXISOFFSET -  context.measureText((scaleMin + scaleMax)/2f+y_text).getWidth() - 5, height/2);

		context.setTextBaseline(TextBaseline.TOP);
		context.fillText(scaleMax + y_text, YAXISOFFSET -  context.measureText(scaleMax+y_text).getWidth() - 5, 0);

		this.add(mainCanvas);

	}

	/**
	 * Repaints the header and all bars from the stored values, using the last value as Current; an
	 * empty list leaves the canvas untouched.
	 */
	private void reDraw(){
		float value ;
		try{
			value =  values.get(values.size()-1);
		} catch (IndexOutOfBoundsException e) {
			return;
		}
		if(min == null)
			min = value;
		if(max == null)
			max = value;
		if(value > max)
			max = value ;
		if(value < min)
			min = value ;

		NumberFormat nf = NumberFormat.getFormat("#.##");
		context.setTextBaseline(TextBaseline.TOP);
		context.setTextAlign(TextAlign.RIGHT);

		context.clearRect(YAXISOFFSET+5, 0 ,width,TEXTOFFSET);

		context.setFillStyle(CssColor.make("#ababab"));	
		context.fillText("Min: " + nf.format(min) + "   Max: " + nf.format(max) + "   Current: " + nf.format(value),width,0);
		// Column width is the plot width divided by columns, at least 1 px; width 305, YAXISOFFSET
		// 50 and 25 columns give 255 / 25 = 10.
		cwidth = columns==-1?1:(width-YAXISOFFSET)/columns;
		if(cwidth<1){ 
			cwidth = 1;
		}

		context.clearRect(YAXISOFFSET, TEXTOFFSET,width-YAXISOFFSET,height-XAXISOFFSET-TEXTOFFSET);
		context.setFillStyle(CssColor.make("#6dc5db"));


		int px = width - cwidth  ;
		int i=0;
		// rest is the strip of pixels left over after whole columns; with the numbers above, 305 -
		// 250 - 50 = 5. A bar whose slot would start left of the axis is drawn from the axis with
		// this width instead.
		int rest = columns==-1?1:(width-columns*cwidth-YAXISOFFSET);
		while( px + cwidth > 0 && values.size()-1-i >=0){
			// Maps the value linearly from scaleMin at the x axis up to scaleMax at TEXTOFFSET.
			// Say height 200, XAXISOFFSET 20, TEXTOFFSET 15, scale 0 to 100 and value 50: this
			// gives 200 - 20 - 0.5 * 165 = 97.5.
			float targety = height-XAXISOFFSET-(((values.get(values.size()-1-i)-scaleMin)/(scaleMax-scaleMin))*(height- XAXISOFFSET - TEXTOFFSET));
			if(px<YAXISOFFSET)
				context.fillRect(YAXISOFFSET, targety, rest, height-XAXISOFFSET - targety);
			else
				context.fillRect(px, targety, cwidth, height-XAXISOFFSET - targety);
			px -= cwidth;
			i++;
		}

	}

	/**
	 * The value is stored before the size check, so readings taken while the graph has no size are
	 * kept and drawn by the first redraw after sizing.
	 */
	public void addValue(float value){
		 storeValue(value);
		

		if(width==0 || height==0)
			return;

		// A value outside the scale becomes the new bound and the axes are rebuilt; the rebuilt
		// canvas is blank, and the bar drawing below fills it again.
		if(value<scaleMin){
			scaleMin = value;
			makeContent();
		}else if(value>scaleMax){
			scaleMax = value;
			makeContent();
		}

		// The steps below repeat those of reDraw with the just-stored value, then restore the
		// hover box if the pointer is over the plot.
		if(min == null)
			min = value;
		if(max == null)
			max = value;
		if(value > max)
			max = value ;
		if(value < min)
			min = value ;

		NumberFormat nf = NumberFormat.getFormat("#.##");
		context.setTextBaseline(TextBaseline.TOP);
		context.setTextAlign(TextAlign.RIGHT);

		context.clearRect(YAXISOFFSET+5, 0 ,width,TEXTOFFSET);

		context.setFillStyle(CssColor.make("#ababab"));	
		context.fillText("Min: " + nf.format(min) + "   Max: " + nf.format(max) + "   Current: " + nf.format(value),width,0);
		cwidth = columns==-1?1:(width-YAXISOFFSET)/columns;
		if(cwidth<1){ 
			cwidth = 1;
		}

		context.clearRect(YAXISOFFSET, TEXTOFFSET,width-YAXISOFFSET,height-XAXISOFFSET-TEXTOFFSET);
		context.setFillStyle(CssColor.make("#6dc5db"));


		int px = width - cwidth  ;
		int i=0;
		int rest = columns==-1?1:(width-columns*cwidth-YAXISOFFSET);
		while( px + cwidth > 0 && values.size()-1-i >=0){
			float targety = height-XAXISOFFSET-(((values.get(values.size()-1-i)-scaleMin)/(scaleMax-scaleMin))*(height- XAXISOFFSET - TEXTOFFSET));
			if(px<YAXISOFFSET)
				context.fillRect(YAXISOFFSET, targety, rest, height-XAXISOFFSET - targety);
			else
				context.fillRect(px, targety, cwidth, height-XAXISOFFSET - targety);
			px -= cwidth;
			i++;
		}
		
		this.addMouseOverValue();
	}

	private int mouseOverIndex = -1;
	private boolean mouseOver = false;

	@Override
	public void onMouseMove(MouseMoveEvent event) {

		// Left of the y axis no column is hovered; reDraw runs only on leaving the plot, to erase
		// the hover box once.
		if(event.getX()<YAXISOFFSET){
			if(mouseOver)
				reDraw();
			mouseOver = false;
			return;
		}
		mouseOver = true;
		// Columns are counted from the right edge, newest first; width 300, pointer x 275 and
		// cwidth 10 give (300 - 275) / 10 = 2, the third newest value.
		int col = width - event.getX();
		col /= cwidth;
		mouseOverIndex = col;

		reDraw();
		this.addMouseOverValue();
	}

	private void addMouseOverValue(){
		if(!mouseOver)
			return;
		float value ; 
		try{
			// An index past the stored values, such as a column with no bar yet, shows 0.
			value =  values.get(values.size()-1-mouseOverIndex);
		} catch (IndexOutOfBoundsException e){
			value = 0;
		}
		NumberFormat nf = NumberFormat.getFormat("#.##");
		String val = nf.format(value);
		// This local width is the text's width; the graph width is reached through this.width
		// below.
		int width = (int) context.measureText(val).getWidth();



		context.setFillStyle(CssColor.make("#ffffff"));
		// The cleared area is 1 px larger on each side than the outlined box, which is centred
		// horizontally at one third of the height and is two TEXTOFFSETs tall.
		context.clearRect(this.width/2 - width/2 - 6, height/3-TEXTOFFSET-1, width + 12, TEXTOFFSET*2+2 );
		context.setStrokeStyle(CssColor.make("#6dc5db"));
		context.beginPath();
		context.rect(this.width/2 - width/2 -5, height/3-TEXTOFFSET,width + 10, TEXTOFFSET*2);
		context.stroke();
		context.closePath(); 
		context.setTextBaseline(TextBaseline.MIDDLE);
		context.setTextAlign(TextAlign.CENTER);
		if(dark_theme)
			context.setFillStyle(CssColor.make("#bbbbbb"));
		else
			context.setFillStyle(CssColor.make("#000000"));
		context.fillText(val, this.width/2, height/3);
	}
	@Override
	public void onMouseOut(MouseOutEvent event) {
		// Clearing the hover state first makes later addValue calls skip the value box, and the
		// redraw erases the box already shown.
		mouseOverIndex = -1;
		mouseOver = false;
		reDraw();
	}


}
