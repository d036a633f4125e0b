package com.calretro.epvweb.client.colorpicker;

import com.calretro.epvlib.math.ColorMath;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.AbsolutePanel;

/**
 * <p>Provides a color picker.</p>
 *
 */
public abstract class EPVColorPicker extends AbsolutePanel{
	/**The canvas that displays the saturation / lightness gradient.*/
	private EPVSatLightPicker slp;
	/**The canvas that displays the hue gradient.*/
	private EPVHuePicker hp;
	/**The width of the hue canvas.*/
	protected int h_width = 26;
	/**The width of the color canvas.*/
	protected int c_width = 180;
	/**The height of both canvases.*/
	protected int height = 180;

	/**
	 * <p>Creates a new color picker with the given dimensions.</p>
	 *
	 * @param _c_width The width of the gradient canvas.
	 * @param _h_width The width of the hue selection canvas.
	 * @param _height the height of both canvases.
	 */
	public EPVColorPicker(int _c_width, int _h_width, int _height){
		// Fields are assigned before setup(), which reads them when sizing the panel and both
		// canvases.
		h_width = _h_width;
		c_width = _c_width;
		height = _height;
		setup();
	}
	/**Constructs a new Color Picker with the default dimensions.*/
	public EPVColorPicker(){
		setup();
	}

	/**
	 * <p>Gets the hex representation of the currently selected color.</p>
	 * @return The hex representation of the color.
	 */
	public String getColor(){
		return slp.getColor();
	}
	/**
	 * <p>Sets the color displayed by the picker.</p>
	 * @param R 	The redness of the color.
	 * @param G 	The greenness of the color.
	 * @param B 	The blueness of the color.
	 */
	public void setColor(int R, int G, int B){
		setColor(ColorMath.rgb2hex(R, G, B));
	}
	/**
	 * <p>Sets the color displayed by the picker.</p>
	 * @param c The color to show, in hex.
	 */
	public void setColor(String c){
		// A leading "#" is removed so color always holds bare hex, which ColorMath.getRGB receives
		// and colorChanged reports.
		if(c.startsWith("#"))
			c = c.substring(1);
		color = c;
		int rgb[] = ColorMath.getRGB(color);
		int hsl[] = ColorMath.rgb2hsl(rgb);
		// Both checks guard against setColor running before setup() has created the child
		// canvases.
		if(hp != null)
			hp.setHue(hsl[0]);
		if(slp != null)
			slp.setColor(color);
	}
	/**
	 * <p>Resizes the picker on the fly.</p>
	 * @param _c_width The width of the gradient canvas.
	 * @param _h_width The width of the hue selection canvas.
	 * @param _height the height of both canvases.
	 */
	public void resize(int _c_width, int _h_width, int _height){
		h_width = _h_width;
		c_width = _c_width;
		height = _height;
		setup();
		// setup() builds new canvases at their default handle positions, so the last color is
		// reapplied to restore the selection.
		if(color != null)
			setColor(color);
	}
	/**The color the picker is showing.*/
	private String color = null;
	
	@SuppressWarnings("deprecation")
	private void setup(){
		// The panel is exactly as wide as both canvases side by side, so the two left floats sit
		// on one row.
		setPixelSize(c_width+h_width, height);
		slp = new EPVSatLightPicker(this, c_width, height);
		slp.getElement().getStyle().setFloat(Style.Float.LEFT);
		add(slp);
		// The hue picker is given the new saturation/lightness picker, so hue drags reach it
		// directly rather than going through this panel.
		hp = new EPVHuePicker(slp, h_width, height);
		hp.getElement().getStyle().setFloat(Style.Float.LEFT);
		add(hp);

	}
	
	/**
	 * <p>This method is called whenever the color changes.</p>
	 * @param color The new color, in hex.
	 */
	public void colorChanged(String color){
		// The color is stored before the event fires, so a handler calling getColor or resize
		// already sees the new value.
		this.color = color;
		colorChangedEvent(color);
	}
	/**
	 * <p>This method is called when the color changes.</p>
	 * @param color The new color, in hex.
	 */
	public abstract void colorChangedEvent(String color);
}
