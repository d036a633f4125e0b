/*
 * Edits one color setting as a single settings row. The row shows a name, a default swatch and a
 * clickable swatch with the current color of a shared ERSettings vector, all wrapped in an
 * EPVSetting. Clicking the swatch opens an EPVWebColorPicker popup inside the main LayoutPanel,
 * placed to the left of the swatch. ok writes the picked color into the settings entry chosen by
 * the row's label text, then colorChange updates the shared vector in place and notifies the
 * enclosing EPVSettingsPanel. ok and cancel both remove the popup by its element id. The row
 * assumes it sits exactly three widget levels below an EPVSettingsPanel, whose parent is a
 * LayoutPanel.
 */
package com.calretro.epvweb.client.settingspanel;

import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.math.ColorMath;
import com.calretro.epvlib.math.Vector3f;
import com.calretro.epvweb.client.EPVWebViewer;
import com.calretro.epvweb.client.ERStringResource;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.SimplePanel;

public class EPVColorsLine extends HorizontalPanel
{
	private static final int RIGHTSIDE_WIDTH = 160;
	private static final int COLOR_CELL_WIDTH = 40;

	/**
	 * This is the shared ERSettings vector itself, changed in place, so every holder of the same
	 * object sees the new color.
	 */
	private Vector3f vector;
	private Label color;
	/**
	 * The row name also serves as the key that decides which stored setting this row writes.
	 */
	private String labelText;

	/**
	 * Sets both the swatch background and its RGB tooltip from colorCode. Only the current-color
	 * swatch is clickable, and clicking it opens the picker.
	 */
	private Label createColorLabel(final String colorCode, String labelWidth, boolean clickable) {
		Label colorLabel = new Label();
		colorLabel.setStyleName("Color");
		colorLabel.getElement().getStyle().setBackgroundColor(colorCode);
		setTooltip(colorLabel, colorCode);
		colorLabel.setWidth(labelWidth);
		if (clickable) {
			colorLabel.addClickHandler(new ClickHandler()
			{
				@Override
				public void onClick(ClickEvent event)
				{
					colorSelect();
				}
			});
		}
		return colorLabel;
	}

	/**
	 * rwidth is capped at 160 or half the panel width, whichever is smaller, so rwidth/4 is never
	 * above 40 and the result is always 40. Example: width 240 gives rwidth 120 and cwidth 30,
	 * which is raised to 40.
	 */
	private int getColorWidth() {
		int rwidth = RIGHTSIDE_WIDTH;
		if( rwidth > EPVSettingsPanel.width/2 )
			rwidth = EPVSettingsPanel.width/2;

		int cwidth = rwidth/4;
		if( cwidth < COLOR_CELL_WIDTH ) // never narrower than COLOR_CELL_WIDTH
			cwidth = COLOR_CELL_WIDTH;
		rwidth -= cwidth;
		if( rwidth < 0 )
			rwidth = 0;
		return cwidth;
	}
	
	/**
	 * Finds the setting to write by comparing labelText with the localized names, so the names
	 * EPVColorsPanel passes in must come from these same ERStringResource calls. A missing '#' is
	 * added. null is passed through unchanged, and the use-default path relies on this to clear
	 * the value.
	 */
	private void setColorSettingData(String color) {
		if (color != null && !color.startsWith("#")) {
			color = "#" + color;
		}
		if (ERStringResource.settings_background().equals(labelText)) {
			ERSettings.settings.wvBgColor.setValue(color);
		} else if (ERStringResource.settings_menu().equals(labelText)) {
			ERSettings.settings.wvMenuColor.setValue(color);
		} else if (ERStringResource.settings_text().equals(labelText)) {
			ERSettings.settings.wvTextColor.setValue(color);
		} else if (ERStringResource.settings_annotation_default().equals(labelText)) {
			ERSettings.settings.wvAnnDefColor.setValue(color);
		} else if (ERStringResource.settings_annotation_default_selected().equals(labelText)) {
			ERSettings.settings.wvAnnDefSelectedColor.setValue(color);
		} else if (ERStringResource.settings_image_overlay().equals(labelText)) {
			ERSettings.settings.wvImageOvelaysColor.setValue(color);
		} else if (ERStringResource.settings_layout_grid_background().equals(labelText)) {
			ERSettings.settings.wvLayoutGridBg.setValue(color);
		} else if (ERStringResource.settings_layout_grid_movement().equals(labelText)) {
			ERSettings.settings.wvLayoutGridMovement.setValue(color);
		} else {
			EPVWebViewer.jsConsoleLog("Unknown color settings label: " + labelText);
		}
	}
	
	public EPVColorsLine(String name, Vector3f v, String defaultValue, boolean useDefault)
	{

		getElement().getStyle().setColor(ColorMath.HEX_COLOR(ERSettings.TEXT_COLOR));

		labelText = name;
		vector = v;
		setWidth("100%"); 
		Label comp = new Label(labelText);
		comp.setStyleName("CompLabel");

		int cwidth = getColorWidth();
		
		color = createColorLabel(ColorMath.HEX_COLOR(v), cwidth + "px", true);
		
		Label defaultColorLabel = createColorLabel(defaultValue, cwidth + "px", false);
		
		EPVSetting colorSetting = new EPVSetting(comp, defaultColorLabel, defaultValue, color,useDefault, false) {
			@Override
			public void onUseDefaultChange(boolean useDefault) {
				if (ERSettings.settings != null) {
					if (useDefault) {
						setColorSettingData(null);
						colorChange(this.defaultValue);
					} else if (ERStringResource.settings_background().equals(labelText)) {
						ERSettings.settings.wvBgColor.setValue(ColorMath.HEX_COLOR(ERSettings.BACKGROUND_COLOR));
					} else if (ERStringResource.settings_menu().equals(labelText)) {
						ERSettings.settings.wvMenuColor.setValue(ColorMath.HEX_COLOR(ERSettings.MENU_COLOR));
					} else if (ERStringResource.settings_text().equals(labelText)) {
						ERSettings.settings.wvTextColor.setValue(ColorMath.HEX_COLOR(ERSettings.TEXT_COLOR));
					} else if (ERStringResource.settings_annotation_default().equals(labelText)) {
						ERSettings.settings.wvAnnDefColor.setValue(ColorMath.HEX_COLOR(ERSettings.ANNOTATION_DEFAULT_COLOR));
					} else if (ERStringResource.settings_annotation_default_selected().equals(labelText)) {
						ERSettings.settings.wvAnnDefSelectedColor.setValue(ColorMath.HEX_COLOR(ERSettings.ANNOTATION_DEFAULT_SELECTED_COLOR));
					} else if (ERStringResource.settings_image_overlay().equals(labelText)) {
						ERSettings.settings.wvImageOvelaysColor.setValue(ColorMath.HEX_COLOR(ERSettings.IMAGE_OVERLAYS_COLOR));
					} else if (ERStringResource.settings_layout_grid_background().equals(labelText)) {
						ERSettings.settings.wvLayoutGridBg.setValue(ColorMath.HEX_COLOR(ERSettings.LAYOUT_GRID_BACKGROUND));
					} else if (ERStringResource.settings_layout_grid_movement().equals(labelText)) {
						ERSettings.settings.wvLayoutGridMovement.setValue(ColorMath.HEX_COLOR(ERSettings.LAYOUT_GRID_MOVEMENT));
					} else {
						EPVWebViewer.jsConsoleLog("Unknown color settings label: " + labelText);
					}
				}
			}
		};

		add(colorSetting);
	}

	/**
	 * Wraps the open picker; it is null when no picker is open.
	 */
	SimplePanel popup = null;
	EPVWebColorPicker cp;

	/**
	 * The tooltip shows the decimal red, green and blue parts that ColorMath.getRGB reads from
	 * colorCode.
	 */
	private void setTooltip(Label colorLabel, String colorCode) {
		int[] c = ColorMath.getRGB(colorCode);
		colorLabel.setTitle("R:" + c[0] + " G:" + c[1] + " B:" + c[2]);
	}
	
	private void setTooltip()
	{
		int[] c = ColorMath.getRGB(ColorMath.HEX_COLOR(vector));
		color.setTitle("R:" + c[0] + " G:" + c[1] + " B:" + c[2]);
	}

	/**
	 * Changes the shared vector to the new color, repaints the swatch and tooltip, then tells the
	 * settings panel and the app. Text or menu changes also call reTexture, and background or text
	 * changes also call AppControl.
	 */
	public void colorChange(String color)
	{
		int[] c = ColorMath.getRGB(color);
		boolean text = false, back = false, menu = false;
		// The comparison is by reference, so only the exact shared vectors count as text, menu or
		// background.
		if (vector == ERSettings.TEXT_COLOR)
			text = true;
		else if (vector == ERSettings.MENU_COLOR)
			menu = true;
		else if (vector == ERSettings.BACKGROUND_COLOR)
			back = true;
		vector.X(c[0]);
		vector.Y(c[1]);
		vector.Z(c[2]);
		this.color.getElement().getStyle().setBackgroundColor(ColorMath.HEX_COLOR(vector));
		setTooltip();

		// The cast fails unless the row sits three widget levels below an EPVSettingsPanel.
		if (text || menu) {
			((EPVSettingsPanel) getParent().getParent().getParent()).reTexture();
		}
		((EPVSettingsPanel) getParent().getParent().getParent()).myApp.ChannelControl(17, 0, null);
		if (back || text) {
			((EPVSettingsPanel) getParent().getParent().getParent()).myApp.AppControl(18, 0, null);
		}
		((EPVSettingsPanel) getParent().getParent().getParent()).refresh();
	}

	/**
	 * Stores the picked color first, then applies it to the vector and display, then closes the
	 * popup.
	 */
	public void ok(String color)
	{
		EPVWebViewer.jsConsoleLog("colorpicker ok");
		setColorSettingData(color);
		colorChange(color);
		Element e = Document.get().getElementById("EPVColorPickerPopup");
		if (e != null)
		{
			EPVWebViewer.jsConsoleLog("removing EPVColorPickerPopup");
			// The popup's parent node is removed, not the popup itself, which takes away the
			// container the main panel placed the popup in.
			e.getParentNode().getParentNode().removeChild(e.getParentNode());
		}
		popup = null;
	}

	/**
	 * Closes the popup without changing the vector or any stored setting.
	 */
	public void cancel()
	{
		EPVWebViewer.jsConsoleLog("colorpicker cancel");
		Element e = Document.get().getElementById("EPVColorPickerPopup");
		if (e != null)
		{
			EPVWebViewer.jsConsoleLog("removing EPVColorPickerPopup");
			e.getParentNode().getParentNode().removeChild(e.getParentNode());
		}
		popup = null;
	}

	/**
	 * Any popup still open, from this row or another, is removed first, so only one element
	 * carries the id. The new picker starts from the vector's current color and is anchored at the
	 * swatch's left edge, halfway down.
	 */
	private void colorSelect()
	{
		Element e = Document.get().getElementById("EPVColorPickerPopup");
		if (e != null)
		{
			EPVWebViewer.jsConsoleLog("removing EPVColorPickerPopup");
			e.getParentNode().getParentNode().removeChild(e.getParentNode());
		}
		cp = new EPVWebColorPicker(this);
		cp.setColor(ColorMath.HEX_COLOR(vector));
		cp.reColor();

		popup = new SimplePanel();
		popup.getElement().setId("EPVColorPickerPopup");
		popup.add(cp);
		positionPopup(color.getAbsoluteLeft(), color.getAbsoluteTop() + color.getOffsetHeight() / 2);
	}

	private void positionPopup(int x, int y)
	{
		// The picker's right edge meets the anchor and the picker is centred on it vertically.
		int left = x - cp.getWidth();
		int top = y - cp.getHeight() / 2;

		EPVSettingsPanel p = (EPVSettingsPanel) getParent().getParent().getParent();

		// The settings panel's parent must be a LayoutPanel. Page-absolute coordinates are turned
		// into offsets inside it.
		LayoutPanel mainPanel = (LayoutPanel) p.getParent();

		EPVWebViewer.jsConsoleLog("scroll:" + p.getVerticalScrollPosition());
		EPVWebViewer.jsConsoleLog("left:" + color.getAbsoluteLeft() + " top:" + color.getAbsoluteTop() + "\n main: "
				+ mainPanel.getAbsoluteLeft() + "|" + mainPanel.getAbsoluteTop() + "\n main height:"
				+ mainPanel.getOffsetHeight());

		EPVWebViewer.jsConsoleLog((mainPanel.getAbsoluteTop() + mainPanel.getOffsetHeight()) + "<" + (top + cp.getHeight()));
		// Moves the picker up if it would extend below the main panel. Example: with the panel top
		// at 0, height 600 and picker height 300, an anchor at y 550 gives top 400 and a bottom of
		// 700, so top becomes 300. There is no limit at the top edge.
		if (mainPanel.getAbsoluteTop() + mainPanel.getOffsetHeight() < top + cp.getHeight()) {
			top = mainPanel.getAbsoluteTop() + mainPanel.getOffsetHeight() - cp.getHeight();
		}
		
		EPVWebViewer.jsConsoleLog("positioning colorpicker top:" + top + " left:" + left);

		mainPanel.add(popup);
		mainPanel.setWidgetLeftWidth(popup, left - mainPanel.getAbsoluteLeft(), Style.Unit.PX, cp.getWidth(), Style.Unit.PX);
		mainPanel.setWidgetTopHeight(popup, top - mainPanel.getAbsoluteTop(), Style.Unit.PX, cp.getHeight(), Style.Unit.PX);
	}
	
}
