/*
 * Shows a floating panel with a header and one clickable label per name in
 * ERSettings.LAYOUTS_LIST, which buildList creates when the panel is constructed. Each entry
 * changes to the menu color while the pointer is over it and back to the background color when it
 * leaves. Clicking an entry passes its text to the app through ChannelControl and AppControl.
 * Every click, on an entry or elsewhere in the panel, ends with one more AppControl call.
 * calculateSize sets the panel height from the rendered heights of its labels, so it is meant to
 * be called after the panel is on screen.
 */
package com.calretro.epvweb.client.layoutspanel;

import com.calretro.epvlib.erbase.ERSettings;
import com.calretro.epvlib.math.ColorMath;
import com.calretro.epvlib.view.ERViewApp;
import com.calretro.epvweb.client.EPVWebViewer;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;

public class EPVLayoutsPanel extends FlowPanel implements ClickHandler
{
	private ERViewApp myApp;

	public EPVLayoutsPanel(ERViewApp app)
	{
		super();
		myApp = app;
		
		getElement().getStyle().setBackgroundColor(ColorMath.HEX_COLOR(ERSettings.BACKGROUND_COLOR));

		getElement().getStyle().setBorderStyle(Style.BorderStyle.SOLID);
		getElement().getStyle().setBorderColor(ColorMath.HEX_COLOR(ERSettings.MENU_COLOR));
		getElement().getStyle().setZIndex(1000);

		// This panel-level handler receives clicks on the header and on empty space; entry labels
		// also call onClick through their own handlers added in buildList.
		addDomHandler(this, ClickEvent.getType());

		setStyleName("WebViewerSettings");
		buildList();
	}

	/**
	 * Holds only the layout entries, never the header, which is kept separately.
	 */
	private ArrayList<Label> labels = new ArrayList<Label>();

	private Label header = null;

	/**
	 * Offset heights are 0 while the panel is detached or hidden, so the result is only useful
	 * once it is displayed. Example: a 30px header and three 26px entries give 30 + 78 + 20 =
	 * 128px. header must already be set, which the constructor's call to buildList ensures.
	 */
	public void calculateSize()
	{
		int h = 0;
		h += header.getOffsetHeight();
		myApp.clientLog("header height:" + header.getOffsetHeight());
		for (int i = 0; i < labels.size(); i++)
		{
			Label l = labels.get(i);
			h += l.getOffsetHeight();
		}
		h += 20;
		setHeight(h + "px");
	}

	public void buildList()
	{
		// Clearing both the list and the child widgets lets buildList run again without
		// duplicating entries.
		labels.clear();
		clear();

		Label l = new Label("Select Layout");
		l.getElement().getStyle().setColor(ColorMath.HEX_COLOR(ERSettings.TEXT_COLOR));
		l.setStyleName("Header");
		l.getElement().getStyle().setBackgroundColor(ColorMath.HEX_COLOR(ERSettings.MENU_COLOR));
		add(l);

		header = l;

		for (int i = 0; i < ERSettings.LAYOUTS_LIST.size(); i++)
		{
			l = new Label((String) ERSettings.LAYOUTS_LIST.get(i));
			l.getElement().getStyle().setBackgroundColor(ColorMath.HEX_COLOR(ERSettings.BACKGROUND_COLOR));
			l.getElement().getStyle().setFontSize(16, Style.Unit.PX);
			l.getElement().getStyle().setColor(ColorMath.HEX_COLOR(ERSettings.TEXT_COLOR));
			l.getElement().getStyle().setPadding(5, Style.Unit.PX);
			l.addMouseOverHandler(new MouseOverHandler() {
				@Override
				public void onMouseOver(MouseOverEvent event)
				{
					((Label) event.getSource()).getElement().getStyle()
							.setBackgroundColor(ColorMath.HEX_COLOR(ERSettings.MENU_COLOR));
				}
			});
			l.addMouseOutHandler(new MouseOutHandler() {
				@Override
				public void onMouseOut(MouseOutEvent event)
				{
					((Label) event.getSource()).getElement().getStyle()
							.setBackgroundColor(ColorMath.HEX_COLOR(ERSettings.BACKGROUND_COLOR));
				}
			});
			l.addClickHandler(this);
			add(l);
			labels.add(l);
		}

	}

	@Override
	public void onClick(ClickEvent event)
	{
		// Stopping propagation keeps a click on an entry from bubbling up to this panel's own DOM
		// handler, so onClick runs only once for that click.
		event.stopPropagation();
		event.preventDefault();

		// Only clicks on entry labels pass this test. For clicks on the header or on empty space,
		// the source is the panel itself, so no layout is chosen.
		if (event.getSource() instanceof Label)
		{
			String layout = ((Label) event.getSource()).getText();
			EPVWebViewer.jsConsoleLog("selected for loading:" + layout);
			myApp.ChannelControl(24, 1, layout);
			myApp.AppControl(19, 0, layout);
		}
		// Runs on every click, whether or not a layout was chosen.
		myApp.AppControl(20, 0, null);
	}

}
