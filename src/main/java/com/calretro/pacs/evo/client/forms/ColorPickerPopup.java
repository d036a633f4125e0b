package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.evo.client.list.gui.box.contextmenu.Color;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.PopupPanel;

/**
 * Popup of the colour picker widget: a hue column and a palette of that hue. A click in the
 * palette picks the colour ("#RRGGBB"), fires a value change and closes the popup.
 */
public class ColorPickerPopup extends PopupPanel implements HasValueChangeHandlers<String>, ChangeHandler {

	private final HueSelector hueSelector = new HueSelector();
	private final ColorPalette palette = new ColorPalette();
	private String color;

	public ColorPickerPopup() {
		super(true);
		setStyleName("epserv-colorpicker-popup");
		HorizontalPanel panel = new HorizontalPanel();
		panel.add(palette);
		panel.add(hueSelector);
		palette.addHandler(this, ChangeEvent.getType());
		hueSelector.addHandler(this, ChangeEvent.getType());
		setWidget(panel);
	}

	@Override
	public void onChange(ChangeEvent event) {
		if (event.getSource() == hueSelector) {
			palette.setHue(hueSelector.getHue());
		} else if (!palette.isHover()) {
			float[] rgb = new float[3];
			int[] irgb = new int[3];
			Color.HSVToRGB(new float[] { palette.getHue(), palette.getSaturation(), palette.getValue() }, rgb);
			Color.toInt(rgb, irgb);
			color = "#" + Color.toHex(irgb);
			ValueChangeEvent.fire(this, color);
			hide();
		}
	}

	/**
	 * The colour as "#RRGGBB", as last picked or set.
	 */
	public String getColor() {
		return color;
	}

	/**
	 * Sets the colour ("#RRGGBB") and shows its hue, saturation and value.
	 */
	public void setColor(String color) {
		this.color = color;
		if (color != null && color.length() == 7 && color.charAt(0) == '#') {
			try {
				int value = Integer.parseInt(color.substring(1), 16);
				int[] irgb = { (value >> 16) & 0xFF, (value >> 8) & 0xFF, value & 0xFF };
				float[] rgb = new float[3];
				float[] hsv = new float[3];
				Color.toFloat(irgb, rgb);
				Color.RGBToHSV(rgb, hsv);
				hueSelector.setHue(hsv[0]);
				palette.setHue(hsv[0]);
				palette.setSaturationAndValue(hsv[1], hsv[2]);
			} catch (NumberFormatException e) {
				// not a colour the palette can show; the text is kept as it is
			}
		}
	}

	@Override
	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<String> handler) {
		return addHandler(handler, ValueChangeEvent.getType());
	}
}
