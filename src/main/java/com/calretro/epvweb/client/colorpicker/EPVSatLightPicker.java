package com.calretro.epvweb.client.colorpicker;

import com.calretro.epvlib.math.ColorMath;
import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.CanvasGradient;
import com.google.gwt.canvas.dom.client.CanvasPixelArray;
import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.canvas.dom.client.ImageData;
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
 * <p>The canvas responsible for displaying the saturation / lightness gradient in the color picker.</p>
 *
 */
public class EPVSatLightPicker extends Composite {
	/**The element that actualy does the drawing.*/
	private Canvas canvas;
	/**The current hue being displayed by the picker.*/ 
	private int hue;
	/**The horizontal position of the currently selected color.*/ 
	private int handleX;
	/**The vertical position of the currently selected color.*/ 
	private int handleY;
	/**Whether a color is currently being dragged with the mouse.*/ 
	private boolean mouseDown = false;
	/**The color picker that uses this element.*/
	private EPVColorPicker parent;
	/**The width of the canvas.*/
	private int width;
	/**The height of the canvas.*/
	private int height;
	
	/**
	 * <p>Tells the color picker that the color has changed.</p>
	 * @param color The new color.
	 */
	private void colorChanged(String color){
		parent.colorChanged(color);
	}
	
	/**
	 * <p>Constructs a new Color Picker canvas.</p>
	 * @param p The picker that contains this saturation / lightness picker..
	 * @param _width The width of the picker.
	 * @param _height The height of the picker.
	 */
	public EPVSatLightPicker(EPVColorPicker p, int _width, int _height){
		width=_width;
		height=_height;
		hue=180;
		handleX = width/2;
		handleY = height/2;
		parent=p;
		canvas = Canvas.createIfSupported();
		canvas.setCoordinateSpaceHeight(height);
		canvas.setCoordinateSpaceWidth(width);
		canvas.getElement().getStyle().setOutlineStyle(Style.OutlineStyle.NONE);
		initWidget(canvas);
		canvas.addMouseDownHandler(new MouseDownHandler(){
			public void onMouseDown(MouseDownEvent event) {
				// The handle is stored unclamped; only the pixel read clamps it, so the circle may
				// be drawn off-canvas.
				handleX = event.getRelativeX(canvas.getElement());
				handleY = event.getRelativeY(canvas.getElement());
				// The gradient is redrawn without the handle before sampling, or the pixel read
				// would return the handle's black or white instead of the gradient color.
				drawGradient(false);
				String color = getColorAtPixel(handleX, handleY);
				// The handle is drawn again only after the pixel has been read.
				drawGradient(true);
				colorChanged(color);
				mouseDown = true;
			}
		});
		canvas.addMouseMoveHandler(new MouseMoveHandler(){
			public void onMouseMove(MouseMoveEvent event) {
				if(mouseDown){
					handleX = event.getRelativeX(canvas.getElement());
					handleY = event.getRelativeY(canvas.getElement());
					drawGradient(false);
					String color = getColorAtPixel(handleX, handleY);
					drawGradient(true);
					colorChanged(color);
				}
			}
		});
		canvas.addMouseUpHandler(new MouseUpHandler(){
			public void onMouseUp(MouseUpEvent event) {
				mouseDown = false;
			}
		});
		// Ending the drag on mouse-out keeps the handle from following the pointer after a release
		// outside the canvas.
		canvas.addMouseOutHandler(new MouseOutHandler(){
			public void onMouseOut(MouseOutEvent event) {
				mouseDown = false;
			}
		});
	}
	
	@Override
	protected void onAttach(){
		super.onAttach();
		drawGradient(true);
	}			
	
	/**
	 * <p>Returns the currently selected hex color, read from the canvas under the handle.</p>
	 * @return	The hex color of the currently selected color.
	 */
	public String getColor(){
		// The selected color is read back from the drawn pixel rather than computed, so it matches
		// exactly what is shown.
		drawGradient(false);
		String color = getColorAtPixel(handleX, handleY);
		drawGradient(true);
		return color;
	}	
	
	/**
	 * <p>Returns the hex color of the given coordinates.</p>
	 * @param x The horizontal coordinate to check.
	 * @param y The vertical coordinate to check.
	 * @return	The hex color of that spot (eg: "FF5500").
	 */
	private String getColorAtPixel(int x, int y){
		// Clamping keeps the 1x1 read inside the canvas when a drag reports coordinates beyond its
		// edges.
		x = Math.max(Math.min(x,width-1),0);
		y = Math.max(Math.min(y,height-1),0);
		
		Context2d ctx = canvas.getContext2d();
		
		ImageData imageData = ctx.getImageData(x,y,1,1);
		CanvasPixelArray data = imageData.getData();
		
		return ColorMath.rgb2hex(data.get(0),data.get(1), data.get(2));
	}
	
	/**
	 * <p>Draws the gradient.</p>
	 * @param drawHandle Whether to draw the little circle that shows the currently selected position.
	 */
	private void drawGradient(boolean drawHandle){
		Context2d ctx = canvas.getContext2d();
		
		for(int x = 0; x <= (int)width-1; x++){
			// Saturation gradient
			CanvasGradient grad = ctx.createLinearGradient(x, 0, x, height-1);
			// Integer division runs before rounding; e.g. width 180, x 90 gives 9000/179 = 50, so
			// s goes from 0 at the left to 100 at the right.
			int s = Math.round(x*100/(width-1));
			
			// Each column fades vertically from the lightness-0 color at the top to the
			// lightness-100 color at the bottom.
			String hex = ColorMath.hsl2hex(hue, s, 0);
			grad.addColorStop(0, "#"+hex);
			
			hex = ColorMath.hsl2hex(hue, s, 100);
			grad.addColorStop(1, "#"+hex);
			ctx.setFillStyle(grad);
			ctx.fillRect(x,0,1,height);
		}
		
		if(drawHandle){
			ctx.beginPath();
			ctx.arc(handleX, handleY, 3, 0, 2*Math.PI, false);
			ctx.closePath(); 
			ctx.setFillStyle("#ffffff");
			ctx.fill();
			ctx.beginPath();
			ctx.arc(handleX, handleY, 2, 0, 2*Math.PI, false);
			ctx.closePath(); 
			ctx.setFillStyle("#000000");
			ctx.fill();
		}
	}
	
	/**
	 * <p>Changes the hue of the picker.</p>
	 * @param hue The new hue to display.
	 */
	public void setHue(int hue){
		this.hue = hue;
		drawGradient(false);
		String color = getColorAtPixel(handleX, handleY);
		drawGradient(true);
		// A hue change notifies the parent with the resampled color, so dragging the hue bar also
		// fires colorChangedEvent.
		colorChanged(color);
	}
	
	/**
	 * <p>Sets the color shown by the picker.</p>
	 * @param color The color to display, in hex.
	 */
	public void setColor(String color){
		int rgb[] = ColorMath.getRGB(color);
		int hsl[] = ColorMath.rgb2hsl(rgb);
		
		hue = hsl[0];
		// Clamping to width-1 keeps saturation 100 on the last column instead of one pixel past
		// it; e.g. width 180, s 100 gives 180, clamped to 179.
		handleX = (int)Math.min(Math.max(Math.round(hsl[1]*width/100.0),0L),width-1);
		handleY = (int)Math.min(Math.max(Math.round(hsl[2]*height/100.0),0L),height-1);
		
		// Unlike setHue, this does not call colorChanged, so setting a color in code fires no
		// colorChangedEvent.
		drawGradient(true);
	}
}
