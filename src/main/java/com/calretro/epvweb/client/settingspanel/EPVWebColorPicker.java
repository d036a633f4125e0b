/*
 * Extends the base color picker with a 30-pixel bar beneath it that holds an OK button and a close
 * button side by side. The bar's background shows the current color. Both constructors store the
 * owning EPVColorsLine and then call setup. setup reads the picker's inline pixel height, adds 30
 * to it and builds the bar. Clicking OK passes getColor() to the line's ok method, and clicking
 * close calls its cancel method; colorChangedEvent or reColor repaint the bar.
 */
package com.calretro.epvweb.client.settingspanel;

import com.calretro.epvweb.client.colorpicker.EPVColorPicker;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.client.ui.AbsolutePanel;

public class EPVWebColorPicker extends EPVColorPicker {
	/**
	 * Receives the chosen color or the cancel; it is read only when a button is clicked.
	 */
	EPVColorsLine parent;
	/**
	 * Strip under the picker whose background follows the current color, so it also serves as a
	 * preview.
	 */
	private AbsolutePanel bottom;
	private AbsolutePanel okpanel,cancelpanel;

	public EPVWebColorPicker(EPVColorsLine line) {
		super();
		parent = line;
		setup();
	}

	/**
	 * Full width of the picker: the inherited c_width plus h_width, the same width the bottom bar
	 * gets.
	 */
	public int getWidth() {
		return(c_width + h_width);
	}

	public int getHeight() {
			// Parses the inline style height, which must be in pixels: "180px" gives 180. Without
			// "px", indexOf returns -1 and substring throws. The bar's 30 pixels are then added.
			int h = Integer.parseInt(this.getElement().getStyle().getHeight().substring(0,(this.getElement().getStyle().getHeight().indexOf("px"))));
		return(h + 30);
	}
	private void ok() {
		parent.ok(getColor());
	}	
	private void cancel() {
		parent.cancel();
	}

	public void reColor() {
		bottom.getElement().getStyle().setBackgroundColor("#"+getColor());
	}

	private void setup() {
		// Reads the height the base constructor set inline, so setup must run after super(). For
		// example, "180px" becomes 210px to make room for the 30-pixel bar.
		int h = Integer.parseInt(this.getElement().getStyle().getHeight().substring(0,(this.getElement().getStyle().getHeight().indexOf("px"))));
		this.setHeight( h + 30 +"px");
		bottom = new AbsolutePanel();
		bottom.setPixelSize((c_width + h_width),30);
		bottom.getElement().getStyle().setBackgroundColor("#"+getColor());
		okpanel = new AbsolutePanel();
		// Each button takes half the bar: with c_width 200 and h_width 20 each half is 110 pixels,
		// and integer division drops an odd pixel. Floating left keeps both on one row.
		okpanel.setPixelSize((c_width + h_width)/2,30);
		okpanel.getElement().getStyle().setFloat(Style.Float.LEFT);
		
		// Icon is centered at 25x21 with no repeat; mouse over and mouse out swap between the
		// rollover and off images.
		okpanel.getElement().getStyle().setBackgroundImage("url(/EPVWeb/images/button_ok_off.png)");
		okpanel.getElement().getStyle().setProperty("backgroundRepeat","no-repeat");
		okpanel.getElement().getStyle().setProperty("backgroundPosition","50%");
		okpanel.getElement().getStyle().setProperty("backgroundSize","25px 21px");
		
		okpanel.addDomHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				ok();
			}
		}, ClickEvent.getType());
		okpanel.addDomHandler(new MouseOverHandler() {

			@Override
			public void onMouseOver(MouseOverEvent event) {
				okpanel.getElement().getStyle().setBackgroundImage("url(/EPVWeb/images/button_ok_rollover.png)");
			}
			
		}, MouseOverEvent.getType());
		okpanel.addDomHandler(new MouseOutHandler() {

			@Override
			public void onMouseOut(MouseOutEvent event) {
				okpanel.getElement().getStyle().setBackgroundImage("url(/EPVWeb/images/button_ok_off.png)");
			}
			
		}, MouseOutEvent.getType());
		bottom.add(okpanel);
		cancelpanel = new AbsolutePanel();
		cancelpanel.setPixelSize((c_width + h_width)/2,30);
		cancelpanel.getElement().getStyle().setFloat(Style.Float.LEFT);
		cancelpanel.getElement().getStyle().setBackgroundImage("url(/EPVWeb/images/button_close_off.png)");
		cancelpanel.getElement().getStyle().setProperty("backgroundRepeat","no-repeat");
		cancelpanel.getElement().getStyle().setProperty("backgroundPosition","50%");
		cancelpanel.getElement().getStyle().setProperty("backgroundSize","25px 21px");
		
		cancelpanel.addDomHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				cancel();
			}
		}, ClickEvent.getType());
		cancelpanel.addDomHandler(new MouseOverHandler() {

			@Override
			public void onMouseOver(MouseOverEvent event) {
				cancelpanel.getElement().getStyle().setBackgroundImage("url(/EPVWeb/images/button_close_rollover.png)");
			}
			
		}, MouseOverEvent.getType());
		cancelpanel.addDomHandler(new MouseOutHandler() {

			@Override
			public void onMouseOut(MouseOutEvent event) {
				cancelpanel.getElement().getStyle().setBackgroundImage("url(/EPVWeb/images/button_close_off.png)");
			}
			
		}, MouseOutEvent.getType());
		bottom.add(cancelpanel);
		// Appended after whatever the base picker already holds.
		add(bottom);
	}

	/**
	 * Passes the sizes to the base picker; setup then sizes the bar from the resulting c_width and
	 * h_width.
	 */
	public EPVWebColorPicker(EPVColorsLine _parent, int _c_width, int _h_width, int _height) {
		super(_c_width,_h_width,_height);
		parent = _parent;
		setup();
	}

	@Override
	public void colorChangedEvent(String color) {
		bottom.getElement().getStyle().setBackgroundColor("#"+color);
	}
}
