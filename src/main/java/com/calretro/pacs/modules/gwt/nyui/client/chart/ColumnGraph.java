package com.calretro.pacs.modules.gwt.nyui.client.chart;

import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.nyui.client.DistinguishableColors;
import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.canvas.dom.client.CssColor;
import com.google.gwt.dom.client.CanvasElement;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.i18n.client.NumberFormat;

import java.util.List;

/*
 * Class to create a Column-Chart-Widget
 */
public class ColumnGraph extends Graph {
	private List<String> categories;
	private List<String> titles;
	private List<List<Float>> data;
	
	// The Content of the Chart draws on this context
	Context2d context;
	
	@Override
	public void reSize(int width, int height) {
    	// Non-positive sizes skip the style update but are still stored, and makeContent then
    	// draws nothing.
    	if(width>0&&height>0) {
    		this.setWidth(width + "px");
    		this.setHeight(height + "px");
    		getElement().getStyle().setWidth(width, Style.Unit.PX);
    		getElement().getStyle().setHeight(height, Style.Unit.PX);
    	}
    	this.width=width;
    	this.height=height;
    	makeContent();
	}
	public void setData(List<List<Float>> data) {
		this.data=data;
	}
	
	public ColumnGraph() {
	}
	
	public ColumnGraph(List<List<Float>> data) {
		this.data = data;
		// The scale maximum is the largest column sum, since columns are stacked; it must be set
		// before makeContent draws.
		getMaxVal();
		makeContent();
	}
	
	public ColumnGraph(List<List<Float>> data, List<String> names) {
		this.data = data;
		getMaxVal();
		setTitles(names);
		makeContent();
	}
	
	public ColumnGraph(List<List<Float>> data, List<String> names, String sufix) {
		this.data = data;
		getMaxVal();
		// setYMeasure and setTitles run before the final makeContent, so the last draw uses both.
		setYMeasure(sufix);
		setTitles(names);
		makeContent();
	}
	
	public ColumnGraph(List<List<Float>> data, List<String> names,
			List<String> categories) {
		this.data = data;
		getMaxVal();
		this.categories = categories;
		setTitles(names);
		makeContent();
	}
	
	public ColumnGraph(List<List<Float>> data, List<String> names,
			List<String> categories, String sufix) {
		this.data = data;
		getMaxVal();
		this.categories = categories;
		setYMeasure(sufix);
		setTitles(names);
		makeContent();
	}
	
	public ColumnGraph(List<List<Float>> data, float max) {
		this.data = data;
		// Constructors with max take the given scale instead of computing it from the data.
		scaleMax = max;
		makeContent();
	}
	
	public ColumnGraph(List<List<Float>> data, List<String> names, float max) {
		this.data = data;
		scaleMax = max;
		setTitles(names);
		makeContent();
	}
	
	public ColumnGraph(List<List<Float>> data, String sufix, float max) {
		this.data = data;
		scaleMax = max;
		setYMeasure(sufix);
		makeContent();
	}
	
	public ColumnGraph(List<List<Float>> data, List<String> names, String sufix, float max) {
		this.data = data;
		scaleMax = max;
		setYMeasure(sufix);
		setTitles(names);
		makeContent();
	}
	
	public ColumnGraph(List<List<Float>> data, List<String> names,
			List<String> categories, float max) {
		this.data = data;
		scaleMax = max;
		this.categories = categories;
		setTitles(names);
		makeContent();
	}
	
	public ColumnGraph(List<List<Float>> data, List<String> names,
			List<String> categories, String sufix, float max) {
		this.data = data;
		scaleMax = max;
		this.categories = categories;
		setYMeasure(sufix);
		setTitles(names);
		makeContent();
	}
	
	private float getMaxVal() {
		// No data gives a maximum of 0; drawing then divides by zero when computing bar heights.
		if(data==null){
			scaleMax=0;
			return 0f;
		}
		float ret = 0f;
		for(int i=0;i<data.size();i++) {
			float t=0f;
			for(int j=0;j<data.get(i).size();j++) {
				// Sums the stack of one column; e.g. column [2, 3] and column [4] give a maximum
				// of 5.
				t+=data.get(i).get(j).floatValue();
			}
			if(t>ret) ret=t;
		}
		scaleMax=ret;
		return ret;
	}

	// Creates the Content to the Widget
	@Override
	public void makeContent() {
		// Nothing is built until a positive size is known, e.g. through reSize.
		if(height<=0 || width<=0)
			 return;
			 // Everything is rebuilt on each call, including a new canvas, since mouse moves also
			 // call this.
			 clear();
			 mainCanvas = Canvas.createIfSupported();
			 mainCanvas.setStyleName("Chart");
			 mainCanvas.addMouseMoveHandler(this);
			 mainCanvas.addMouseOutHandler(this);
			 
			 CanvasElement canvasElement = mainCanvas.getCanvasElement();
			 
			 // Declaration of the 2D Drawing Context
			 context = canvasElement.getContext2d();
			 
			 //NumberFormat to format the Ticks on the Y-Axis
			 NumberFormat nf = NumberFormat.getFormat("#.##");
			 // Calculates the scales (max and mid)
			 String mid = nf.format((0+scaleMax)/2);
			 String max = nf.format(scaleMax);
			 // compute the Offset of the Y-Axis
			 context.setFont("10px sans-serif");
			 // The y axis is placed past the widest of the zero, mid and max labels plus 10 px, so
			 // the labels never overlap the axis.
			 YAXISOFFSET = (int)Math.max(context.measureText("0"+y_text).getWidth()+10, context.measureText(max+y_text).getWidth()+10); // 10 pixel padding to borders
			 // compare with the offsets of the max and mid values
			 YAXISOFFSET = (int)Math.max(YAXISOFFSET, context.measureText(mid+y_text).getWidth()+10);
			 
			 // Set the Size of the Widget
			mainCanvas.setPixelSize(width, height);
			 // The coordinate space must match the pixel size or drawing would be scaled.
			 mainCanvas.setCoordinateSpaceHeight(height);
			 mainCanvas.setCoordinateSpaceWidth(width);
			 
			 //set the Styles
			 context.setStrokeStyle(CssColor.make("#ababab"));
			 
			 // draw the Titles
			 drawTitles();
			 
			 // Draw the Axes and Ticks
			 // Y-Axis
			 context.beginPath();
			 // Draws the x axis and y axis as one path; XAXISOFFSET is set by drawTitles just
			 // above, so titles must be drawn first.
			 context.moveTo(width,height-XAXISOFFSET);	// below the x-axis right edge
			 context.lineTo(YAXISOFFSET,height-XAXISOFFSET);	// x-axis to the origin
			 context.lineTo(YAXISOFFSET,0);		// origin to the y-axis top right edge
			 context.stroke();
			 context.closePath();
			 // Max Tick
			 context.beginPath();
			 context.moveTo(YAXISOFFSET-5, TEXTOFFSET);
			 context.lineTo(YAXISOFFSET+1, TEXTOFFSET);
			 context.stroke();
			 context.closePath();
			 // draw the Text
			 context.setFillStyle(CssColor.make("#ababab"));
			 context.setTextBaseline(Context2d.TextBaseline.BOTTOM);
			 // Zero Tick
			 context.fillText("0"+y_text,YAXISOFFSET-context.measureText("0"+y_text).getWidth()-5,height-XAXISOFFSET);
			 // Mid Tick
			 context.setTextBaseline(Context2d.TextBaseline.MIDDLE);
			 context.fillText(mid+y_text,YAXISOFFSET-context.measureText(mid+y_text).getWidth()-5,(height-XAXISOFFSET)/2);
			 // Max Tick 
			 context.setTextBaseline(Context2d.TextBaseline.TOP);
			 context.fillText(max+y_text,YAXISOFFSET-context.measureText(max+y_text).getWidth()-5,0);
			 
			 // The canvas is added before drawData so a hover value is drawn onto the visible
			 // canvas.
			 add(mainCanvas);
			 
			 // Draws all the Data
			 drawData();
	}
	
	// max Width of a column
	private int partlimit = 150;
	// compute the Width of a column and between two columns
	private int cwidth, step;
	// Set the Titles under the x-Axis
	private void drawTitles() {
		int maxwidth = width-YAXISOFFSET;
		
		int columns = data.size();
		// Each column gets one slot, capped at partlimit; a third of it is the gap and two thirds
		// the bar, e.g. 300 px and 4 columns give 75, so step 25 and cwidth 50. No data columns
		// divide by zero.
		int part = maxwidth/columns;
		if(part > partlimit) part = partlimit;
		
		step = part/3;
		cwidth = step*2;
		if(titles==null) return;
		// find the longest title to compute the angle
		context.setFont("10px sans-serif");
		
		// The first title is read without a check, so an empty titles list throws here.
		double msl = context.measureText(titles.get(0)).getWidth();
		for(int i=1;i<titles.size();i++)
			if(context.measureText(titles.get(i)).getWidth()>msl)
				msl=context.measureText(titles.get(i)).getWidth();
		
		double theight,angle = 0;
		// Titles wider than a bar are rotated; the text with padding is the hypotenuse and the bar
		// width the base, giving the height and angle.
		if(msl<=cwidth) {
			theight = TEXTOFFSET;
		} else {
			msl+=(2*TEXTOFFSET);
			theight = Math.sqrt(msl*msl-cwidth*cwidth);
			angle = Math.asin(theight/msl);
		}
		
		// The x axis is raised above the title band, so bars and axes shift up for long titles.
		XAXISOFFSET = ((int) theight)+1;
		
		for(int i=0; i<titles.size(); i++) {
			Canvas c = Canvas.createIfSupported();
			c.setCoordinateSpaceWidth(cwidth);
			c.setCoordinateSpaceHeight(((int)theight));
			Context2d ctx = c.getContext2d();
			ctx.setFont("10px sans-serif");
			ctx.setTextAlign(Context2d.TextAlign.CENTER);
			ctx.setTextBaseline(Context2d.TextBaseline.MIDDLE);
			ctx.setFillStyle(CssColor.make("#6b6b6b"));
			ctx.save();
			// Left edge of bar i: one gap before each bar plus all earlier bars.
			int px = YAXISOFFSET+((i+1)*step+i*cwidth);
			int offset = 0;
			if(angle == 0) {
				ctx.fillText(titles.get(i), cwidth/2,theight/2);
			} else {
				ctx.translate(cwidth/2,theight/2);
				ctx.rotate(-angle);
				ctx.fillText(titles.get(i),0,0);
				// The title's height after rotation centres it within the band.
				double l = Math.sin(angle)*(ctx.measureText(titles.get(i)).getWidth()+2*TEXTOFFSET);
				l = (theight-l)/2;
				offset=(int) l;
			}
			ctx.restore();
			context.drawImage(c.getCanvasElement(), px, height-XAXISOFFSET-offset);
		}
		
	}
	
	// draw all the rectangles
	private void drawData() {
		// clear all
		context.clearRect(YAXISOFFSET,TEXTOFFSET,width-YAXISOFFSET,height-XAXISOFFSET-TEXTOFFSET);
		
		for(int i = 0; i < data.size(); i++) {
			int px = YAXISOFFSET+((i+1)*step+i*cwidth);
			List<Float> list = data.get(i);
			int before = 0;
			for(int j = 0; j < list.size(); j++) {
				// draw the Rectangles
				context.setFillStyle(CssColor.make(DistinguishableColors.muchBetterColorList.get(j)));
				// Pixels per unit are the plot height over scaleMax; heights are truncated, so
				// stacks may fall short by a pixel per segment.
				int h = (int)((((float)(height-TEXTOFFSET-XAXISOFFSET)/(float)scaleMax))*(float)list.get(j));
				int py = height-h-before-XAXISOFFSET;
				before+=h;
				context.fillRect(px, py, cwidth, h);
			}
		}
		if(mouseOver) findValue();
	}
	
	//Draw the Value on Top of an Rectangle
	private void drawValue(float value, int index) {
		NumberFormat nf = NumberFormat.getFormat("#.##");
		String val = nf.format(value);
		if(categories!=null&&index<categories.size()) val = categories.get(index)+": "+val;
		
		int width=(int)context.measureText(val+y_text).getWidth();
		
		int px,py;
		// The label box goes right of the pointer unless it would run past the widget, then left
		// of it.
		if(mPos.getX().intValue()+10+width+12<=this.width) {
			px = mPos.getX().intValue()+10;
		} else {
			px = mPos.getX().intValue()-10-width-12;
		}
		
		py = mPos.getY().intValue()-TEXTOFFSET-1;
		// Keeps the box between the top margin and the x axis.
		if(py<TEXTOFFSET) {
			py = TEXTOFFSET;
		} else if(py+TEXTOFFSET*2+2>height-XAXISOFFSET) {
			py = (height-XAXISOFFSET)-(TEXTOFFSET*2+2);
		}
		
		context.setFillStyle(CssColor.make("#ffffff"));
		context.clearRect(px,py,width+12,TEXTOFFSET*2+2);
		
		context.setStrokeStyle(CssColor.make("#6dc5db"));
		context.beginPath();
		context.rect(px+1, py+1, width+10, TEXTOFFSET*2);
		context.stroke();
		context.closePath();
		context.setTextBaseline(Context2d.TextBaseline.MIDDLE);
		context.setTextAlign(Context2d.TextAlign.CENTER);
		if(dark_theme)context.setFillStyle(CssColor.make("#bbbbbb"));
		else context.setFillStyle(CssColor.make("#000000"));
		
		context.fillText(val+y_text,px+width/2+6,py+TEXTOFFSET+1);
	}
	
	// test if the Mouse is on an Rectangle
	// compute the column of the mouse with the OFFSET of the Y-Axis, the Size of the columns and the distance between two columns
	// compute the rectangle of the mouse with the sum of all rectangles until the mouse is horizontal on the current Rectangle
	private void findValue() {
		int col = mPos.getX().intValue()-YAXISOFFSET;
		int r = col/(step+cwidth);
		// Position within one slot; only the part after the gap lies over the bar.
		col = col%(step+cwidth);
		if(col>=step&&col<=step+cwidth) {
			// Pointer right of the last column shows nothing.
			if(r>=data.size()) return;
			List<Float> data = this.data.get(r);
			int before = 0;
			for(int i = 0; i < data.size(); i++) {
				// compute size of Rectangle
				int h = (int)((((float)(height-TEXTOFFSET-XAXISOFFSET)/(float)scaleMax))*(float)data.get(i));
				int py = height-h-before-XAXISOFFSET;
				before+=h;
				// if mouse in rectangle
				if(mPos.getY().intValue()>py&&mPos.getY().intValue()<=py+h){
					drawValue(data.get(i),i);
					return;
				}
			}
		}
	}
	
	// save the Mouseposition if over canvas or not
	private boolean mouseOver = false;
	private Coord mPos;
	
	// get Mouse Position and redraw the Content
	// usefull with mouseOut to refresh the content only when the mouse is on the content
	public void onMouseMove(MouseMoveEvent event) {
		mouseOver = true;
		mPos = new Coord(event.getX(),event.getY());
		// Redraws everything so the previous value box disappears.
		makeContent();
	}
	
	// draw the content without the found rectangle an the mouse position
	public void onMouseOut(MouseOutEvent event) {
		mouseOver = false;
		// Only the plot area is cleared, so axes and titles stay.
		drawData();
	}

	public List<String> getTitles() {
		return titles;
	}

	public void setTitles(List<String> titles) {
		this.titles = titles;
	}

}
