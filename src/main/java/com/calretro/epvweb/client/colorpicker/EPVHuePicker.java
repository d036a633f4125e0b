package com.calretro.epvweb.client.colorpicker;

import com.calretro.epvlib.math.ColorMath;
import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.user.client.ui.Composite;

/**
 * <p>The canvas responsible for displaying the hue selection bar.</p>
 *
 */
public class EPVHuePicker extends Composite {
	/**The element that actualy does the drawing.*/
	private Canvas canvas;
	/**The vertical position of the hue handle.*/ 
	private int handleY;
	/**Whether or not the mouse is held down.*/ 
	private boolean mouseDown = false;
	/**The saturation / lightness picker that this controls.*/ 
	private EPVSatLightPicker color;
	/**The width of the canvas.*/ 
	private int width;
	/**The height of the canvas.*/ 
	private int height;
	
	/**
	 * <p>Constructs a new EPVHuePicker, and draws the hue gradient.</p>
	 * @param slp The SatLightPicker this picker controls.
	 * @param _width The width of the picker.
	 * @param _height The height of the picker.
	 */
	public EPVHuePicker(EPVSatLightPicker slp, int _width, int _height){
		width = _width;
		height = _height;
		// The handle starts at mid-height, matching the hue of 180 the saturation/lightness picker
		// starts with; e.g. height 180 gives handleY 90 and getHue 179.
		handleY = height/2;
		color = slp;
		canvas = Canvas.createIfSupported();
		canvas.setCoordinateSpaceHeight(height);
		canvas.setCoordinateSpaceWidth(width);
		canvas.getElement().getStyle().setOutlineStyle(Style.OutlineStyle.NONE);
		initWidget(canvas);
		canvas.addMouseDownHandler(new MouseDownHandler(){
			public void onMouseDown(MouseDownEvent event) {
				// Pressing moves the handle at once, so a click without a drag still selects a
				// hue.
				handleY = event.getRelativeY(canvas.getElement());
				drawGradient();
				hueChanged(getHue());
				mouseDown = true;
			}
		});
		canvas.addMouseMoveHandler(new MouseMoveHandler(){
			public void onMouseMove(MouseMoveEvent event) {
				if(mouseDown){
					handleY = event.getRelativeY(canvas.getElement());
					drawGradient();
					hueChanged(getHue());
				}
			}
		});
		canvas.addMouseUpHandler(new MouseUpHandler(){
			public void onMouseUp(MouseUpEvent event) {
				mouseDown = false;
			}
		});
		// Leaving the canvas ends the drag, so a release outside the canvas cannot leave it stuck
		// dragging.
		canvas.addMouseOutHandler(new MouseOutHandler(){
			public void onMouseOut(MouseOutEvent event) {
				mouseDown = false;
			}
		});
	}
	
	/**
	 * <p>Returns the hue of the current selection.</p>
	 * @return The HSL Hue of the current selection.
	 */
	public int getHue(){
		// Maps 0..height-1 onto 0..358 with integer division; e.g. height 180, handleY 90 gives
		// 90*358/179 = 180. Values outside the canvas are not clamped.
		return (handleY*2*179/(height-1));
	}
	
	@Override
	protected void onAttach(){
		super.onAttach();
		drawGradient();
	}
	
	
	/**
	 * <p>Tells the slaved color picker that that hue is changed.</p>
	 * @param hue 	The new hue.
	 */
	private void hueChanged(int hue){
		color.setHue(hue);	
	}	
	
	/**
	 * <p>Draws the gradient.</p>
	 */
	private void drawGradient(){
		Context2d ctx = canvas.getContext2d();
		
		ctx.setFillStyle("#ffffff");
		ctx.fillRect(0, 0, width, height);
		
		// Each side margin is 3 pixels per 26 of width, so the default width 26 leaves 3-pixel
		// margins for the arrows and a 20-pixel bar.
		int side = ((width/26)*3); 
		int middle = width - 2*side;
		
		for(int y = 0; y <= (int)height-1; y++){
			// Uses the same mapping as getHue, so each row shows the hue that clicking that row
			// selects.
			String hex = ColorMath.hsl2hex((y*2*179)/((int)height-1), 100, 100);
			ctx.setFillStyle("#"+hex);
			ctx.fillRect(side, y, middle, 1);
		}
		
		// Arrows are drawn only for non-negative handleY; a handle above the canvas shows none.
		if(handleY>=0){
			ctx.setFillStyle("#000000");
			ctx.beginPath();
			ctx.moveTo(side, handleY);
			ctx.lineTo(0, handleY-side);
			ctx.lineTo(0, handleY+side);
			ctx.closePath(); 
			ctx.fill();
			
			// This second arrow is added to the first path and filled again, so both arrows end up
			// black.
			ctx.moveTo(width-side, handleY);
			ctx.lineTo(width, handleY-side);
			ctx.lineTo(width, handleY+side);
			ctx.closePath(); 
			ctx.fill();
		}
	}
	
	/**
	 * <p>Selects the hue of the picker.</p>
	 * @param hue The new hue.
	 */
	public void setHue(int hue){
		// inverse of getHue(): hue = handleY * 358 / (height - 1)
		handleY = (int)Math.min(Math.max(Math.round(hue*(height-1)/358.0), 0.0),height-1);
		drawGradient();
	}
}
