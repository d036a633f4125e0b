package com.calretro.epvweb.client.settingspanel;

import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.math.ColorMath;
import com.calretro.epvweb.client.EPVWebViewer;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;

/**
 * The viewer's settings panel on the right of the viewer: the color settings (one
 * EPVColorsLine per color, inside an EPVColorsPanel, inside the panel's content) and the saved
 * layouts, which can be loaded or deleted. It is rebuilt with the current colors whenever they
 * change.
 */
public class EPVSettingsPanel extends ScrollPanel {

	/** The width the panel was last built with, in pixels. */
	public static int width = 0;

	public EPVWebViewer myApp;

	private FlowPanel content;
	private EPVLayoutListBox layouts;
	private Button loadLayout;
	private Button deleteLayout;

	public EPVSettingsPanel(EPVWebViewer app, int w) {
		myApp = app;
		width = w;
		setStyleName("SettingsPanel");
		remake();
	}

	/** Builds the panel's content again from the current settings. */
	public void remake() {
		clear();
		content = new FlowPanel();
		content.setWidth(width + "px");

		content.add(header(Messages.INSTANCE.EPVWEB_SETTINGS_WEB_VIEWER_SETTINGS()));
		content.add(header(Messages.INSTANCE.EPVWEB_SETTINGS_COLOR_SETTINGS()));
		content.add(new EPVColorsPanel());

		content.add(header(Messages.INSTANCE.EPVWEB_SETTINGS_MANAGE_LAYOUT()));
		HorizontalPanel row = new HorizontalPanel();
		layouts = new EPVLayoutListBox(this);
		row.add(layouts);
		loadLayout = new Button(Messages.INSTANCE.EPVWEB_SETTINGS_LOAD(), new ClickHandler() {
			public void onClick(ClickEvent event) {
				String layout = layouts.tb.getText();
				myApp.ChannelControl(24, 1, layout);
				layoutLoaded(layout);
			}
		});
		deleteLayout = new Button(Messages.INSTANCE.EPVWEB_SETTINGS_DELETE(), new ClickHandler() {
			public void onClick(ClickEvent event) {
				String layout = layouts.tb.getText();
				myApp.ChannelControl(25, 0, layout);
				ERSettings.LAYOUTS_LIST.remove(layout);
				layouts.tb.setText("");
				buttonCheckL("");
				myApp.AppControl(18, 0, null);
			}
		});
		row.add(loadLayout);
		row.add(deleteLayout);
		content.add(row);

		setWidget(content);
		refresh();
		buttonCheckL(layouts.tb.getText());
	}

	/** The colors changed in a way that touches the panel itself: build it again. */
	public void reTexture() {
		remake();
	}

	/** Applies the current background and text colors to the panel. */
	public void refresh() {
		getElement().getStyle().setBackgroundColor(ColorMath.HEX_COLOR(ERSettings.BACKGROUND_COLOR));
		getElement().getStyle().setColor(ColorMath.HEX_COLOR(ERSettings.TEXT_COLOR));
	}

	/** Shows the layout that was just loaded in the layout box. */
	public void layoutLoaded(String layout) {
		if (layouts == null)
			return;
		layouts.tb.setText(layout);
		buttonCheckL(layout);
	}

	/** Load and Delete apply only to a saved layout. */
	void buttonCheckL(String layout) {
		boolean saved = ERSettings.LAYOUTS_LIST.contains(layout);
		loadLayout.setEnabled(saved);
		deleteLayout.setEnabled(saved);
	}

	private Label header(String text) {
		Label l = new Label(text);
		l.setStyleName("Label Header");
		l.getElement().getStyle().setBackgroundColor(ColorMath.HEX_COLOR(ERSettings.MENU_COLOR));
		l.getElement().getStyle().setPadding(4, Style.Unit.PX);
		return l;
	}
}
