package com.calretro.pacs.modules.gwt.nyui.client.chart;

import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.user.client.ui.FlowPanel;

public abstract class Graph extends FlowPanel implements MouseMoveHandler, MouseOutHandler {
	
    /**
     * Only changes the text color of hover values.
     */
    protected boolean dark_theme = false;
    
    // Offset Parts
    protected int XAXISOFFSET=1;
    /**
     * Default; ColumnGraph recomputes both axis offsets on each draw.
     */
    protected int YAXISOFFSET=50;
    protected int TEXTOFFSET=10;
    
    // default width and height of the Canvas
    int height = 0;
    int width = 0;
    
    // Canvas and 2D-Drawing Context
	protected Canvas mainCanvas;
	protected Context2d context;
	
    // Scale data
    float scaleMin,scaleMax;
    
	abstract void makeContent();
    
    protected String y_text = "";
    
    // set the Theme
    public void setDarkTheme(boolean b) {
    	dark_theme=b;
    }
    
    // set a new Size of Canvas
    public void reSize(int width, int height) {
    	this.width=width;
    	this.height=height;
    	// Subclasses skip drawing while either size is not positive.
    	makeContent();
    }
    
    // set the min und max value of the Y-Axis
	public void setScale(float scaleMin, float scaleMax) {
		this.scaleMin = scaleMin;
		this.scaleMax = scaleMax;
		makeContent();
	}
    
    // sets the unit of the Y-Axis
	public void setYMeasure(String s) {
		// A leading space separates number and unit, e.g. "ms" shows as "5 ms"; a null unit
		// throws.
		if(!s.startsWith(" ")) s=" "+s;
		y_text = s;
		makeContent();
	}
    
}
