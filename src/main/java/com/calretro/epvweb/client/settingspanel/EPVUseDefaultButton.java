/*
 * Shows a small icon button whose picture comes from /icons/svg/sprite: a restart icon when
 * useDefault is true and a pen icon otherwise. Each change of the flag through setUseDefault
 * redraws the background image.
 */
package com.calretro.epvweb.client.settingspanel;

import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.math.ColorMath;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.SimplePanel;

public class EPVUseDefaultButton extends SimplePanel {
	private boolean useDefault;

	private static String getBackgroundImage(boolean useDefault) {
		// Strips the # so the color fits the query string. For example, with #336699 and
		// useDefault true, the result is
		// url(/icons/svg/sprite?class=restart&color=336699&hover=336699).
		final String iconColor = ColorMath.HEX_COLOR(ERSettings.TEXT_COLOR).replace("#","");
		final String iconActiveColor = iconColor;
		
		String icon = "pen";
		if (useDefault)
			icon = "restart";
		
		return "url(/icons/svg/sprite?class=" + icon+ "&color=" + iconColor + "&hover=" + iconActiveColor + ")";
	}


	public EPVUseDefaultButton() {
		double leftPadding = 2;
		
		getElement().getStyle().setPaddingLeft(leftPadding, Style.Unit.PX); // for spacing
		// Starts in the default state, so the restart icon is drawn until setUseDefault changes
		// it.
		useDefault = true;

		setStyleName("CssButton");
		addStyleName("Svg");
		addStyleName("EPVSettingDefaultButton");
		
		getElement().getStyle().setBackgroundImage(getBackgroundImage(useDefault));
	}


	public boolean isUseDefault() {
		return useDefault;
	}

	public void setUseDefault(boolean useDefault) {
		// Stores the flag and redraws the icon from it.
		this.useDefault = useDefault;

		if (useDefault)
			getElement().getStyle().setBackgroundImage(getBackgroundImage(useDefault));
		else
			getElement().getStyle().setBackgroundImage(getBackgroundImage(useDefault));
	}
}
