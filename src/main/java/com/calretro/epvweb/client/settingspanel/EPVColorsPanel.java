/*
 * Builds the color settings table: a header row with component and color titles, then one
 * EPVColorsLine for each of eight color settings, from background down to grid movement. For each
 * row the default and the starting use-default state come from the settings store when one exists,
 * and otherwise from the current shared color. Each row receives the matching shared ERSettings
 * vector together with the localized name that its save logic matches against. All values are read
 * once, when the panel is constructed.
 */
package com.calretro.epvweb.client.settingspanel;

import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.math.ColorMath;
import com.calretro.epvweb.client.ERStringResource;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;

public class EPVColorsPanel extends AbsolutePanel {

	public EPVColorsPanel() {
		super();
		setStyleName("ColorPanel");

		// The header colors are read once when the panel is built.
		HorizontalPanel header = new HorizontalPanel();
		header.getElement().getStyle().setColor(ColorMath.HEX_COLOR(ERSettings.TEXT_COLOR));
		
		Label comp = new Label(ERStringResource.settings_component());
		comp.setStyleName("Label Header");
		comp.getElement().getStyle().setBackgroundColor(ColorMath.HEX_COLOR(ERSettings.MENU_COLOR));
				
		Label color = new Label(ERStringResource.settings_color());
		color.setStyleName("Label Header");
		color.getElement().getStyle().setBackgroundColor(ColorMath.HEX_COLOR(ERSettings.MENU_COLOR));

		header.add(comp);
		header.add(color);
		
		add(header);

		// With no settings store, the default is the vector's current hex and the row starts in
		// use-default mode. With a store, its default is used, and use-default is on only when no
		// explicit value is stored. Example: a store whose wvBgColor value is null gives
		// useDefault true.
		String defaultValue = ERSettings.settings == null ? ColorMath.HEX_COLOR(ERSettings.BACKGROUND_COLOR) : ERSettings.settings.wvBgColor.getDefaultValue();
		boolean useDefault = ERSettings.settings == null || ERSettings.settings.wvBgColor.getValue() == null;
		// The row gets the shared vector itself, so picking a color in it recolors the viewer
		// directly.
		EPVColorsLine t = new EPVColorsLine(ERStringResource.settings_background(), ERSettings.BACKGROUND_COLOR, defaultValue, useDefault);
		add(t);
		
		// The same pattern repeats for each color. The name passed must match the one the row's
		// save logic tests, or changes to that row are only logged.
		defaultValue = ERSettings.settings == null ? ColorMath.HEX_COLOR(ERSettings.MENU_COLOR) : ERSettings.settings.wvMenuColor.getDefaultValue();
		useDefault = ERSettings.settings == null || ERSettings.settings.wvMenuColor.getValue() == null;
		t = new EPVColorsLine(ERStringResource.settings_menu(), ERSettings.MENU_COLOR, defaultValue, useDefault);
		add(t);

		defaultValue = ERSettings.settings == null ? ColorMath.HEX_COLOR(ERSettings.TEXT_COLOR) : ERSettings.settings.wvTextColor.getDefaultValue();
		useDefault = ERSettings.settings == null || ERSettings.settings.wvTextColor.getValue() == null;
		t = new EPVColorsLine(ERStringResource.settings_text(), ERSettings.TEXT_COLOR, defaultValue, useDefault);
		add(t);

		defaultValue = ERSettings.settings == null ? ColorMath.HEX_COLOR(ERSettings.ANNOTATION_DEFAULT_COLOR) : ERSettings.settings.wvAnnDefColor.getDefaultValue();
		useDefault = ERSettings.settings == null || ERSettings.settings.wvAnnDefColor.getValue() == null;
		t = new EPVColorsLine(ERStringResource.settings_annotation_default(), ERSettings.ANNOTATION_DEFAULT_COLOR, defaultValue, useDefault);
		add(t);

		defaultValue = ERSettings.settings == null ? ColorMath.HEX_COLOR(ERSettings.ANNOTATION_DEFAULT_SELECTED_COLOR) : ERSettings.settings.wvAnnDefSelectedColor.getDefaultValue();
		useDefault = ERSettings.settings == null || ERSettings.settings.wvAnnDefSelectedColor.getValue() == null;
		t = new EPVColorsLine(ERStringResource.settings_annotation_default_selected(), ERSettings.ANNOTATION_DEFAULT_SELECTED_COLOR, defaultValue, useDefault);
		add(t);

		defaultValue = ERSettings.settings == null ? ColorMath.HEX_COLOR(ERSettings.IMAGE_OVERLAYS_COLOR) : ERSettings.settings.wvImageOvelaysColor.getDefaultValue();
		useDefault = ERSettings.settings == null || ERSettings.settings.wvImageOvelaysColor.getValue() == null;
		t = new EPVColorsLine(ERStringResource.settings_image_overlay(), ERSettings.IMAGE_OVERLAYS_COLOR, defaultValue, useDefault);
		add(t);
		
		defaultValue = ERSettings.settings == null ? ColorMath.HEX_COLOR(ERSettings.LAYOUT_GRID_BACKGROUND) : ERSettings.settings.wvLayoutGridBg.getDefaultValue();
		useDefault = ERSettings.settings == null || ERSettings.settings.wvLayoutGridBg.getValue() == null;
		t = new EPVColorsLine(ERStringResource.settings_layout_grid_background(), ERSettings.LAYOUT_GRID_BACKGROUND, defaultValue, useDefault);
		add(t);
		
		defaultValue = ERSettings.settings == null ? ColorMath.HEX_COLOR(ERSettings.LAYOUT_GRID_MOVEMENT) : ERSettings.settings.wvLayoutGridMovement.getDefaultValue();
		useDefault = ERSettings.settings == null || ERSettings.settings.wvLayoutGridMovement.getValue() == null;
		t = new EPVColorsLine(ERStringResource.settings_layout_grid_movement(), ERSettings.LAYOUT_GRID_MOVEMENT, defaultValue, useDefault);
		add(t);
	}

}
