/*
 * Shows a web page inside a dashboard dashlet in a Frame, keeping a wait panel in front of it
 * until the page's load event fires. The attach handler and updateUrl hide the frame through
 * showLoading. The load handler reveals it through hideLoading and sets the URL bar to zero height
 * through animateUrlBar(false). A bottom panel holds a URL text box and a go button; clicking the
 * button or pressing Enter in the box calls updateUrl, which points the frame at the descriptor's
 * URL. The url field holds the address last given to the frame.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletWebpage;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.calretro.pacs.modules.gwt.nyui.client.waitpanel.WaitPanel;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.LayoutPanel;

public class DashletWebpageContent extends DashletContent {

	/**
	 * Starts as the descriptor's URL unchanged; updateUrl replaces it with the prefixed form it
	 * loads.
	 */
	private String url;

	final Frame frame;
	final LayoutPanel bottomPanel;
	final TextBox urlBox;
	final WaitPanel waitPanel;
	final ImageButton goButton;

	public DashletWebpageContent(final App app, DashletWebpage base) {
		super(app, base);
		url = ((DashletWebpage) base).getUrl();

		// s is inherited; it is cleared here and in makeString, and append wraps whatever it holds
		// in an HTML widget.
		s = "";

		frame = new Frame(url);

		bottomPanel = new LayoutPanel();

		urlBox = new TextBox();
		waitPanel = new WaitPanel();
		goButton = new ImageButton(ImageButtonType.RIGHT_ARROW, "BUTTON_GO");

		urlBox.setText(url);
		waitPanel.setHeight("100%");
		waitPanel.setWidth("100%");

		// The handler does not check event.isAttached, so it shows the wait panel on both attach
		// and detach.
		frame.addAttachHandler(new AttachEvent.Handler() {
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				showLoading();
			}
		});
		// Load is a DOM event, so it is registered with addDomHandler and LoadEvent.getType()
		// rather than through a widget-level method.
		frame.addDomHandler(new LoadHandler() {
			@Override
			public void onLoad(LoadEvent event) {
				hideLoading();
				animateUrlBar(false);
			}
		}, LoadEvent.getType());
		// Hidden from the start so the page stays behind the wait panel until the first load event
		// calls hideLoading.
		frame.getElement().getStyle().setVisibility(Style.Visibility.HIDDEN);

		bottomPanel.setStyleName("epserv-WebpageDashlet-UrlContainer");
		urlBox.setStyleName("epserv-WebpageDashlet-UrlBox");

		bottomPanel.add(urlBox);
		// The box keeps 5 px top, bottom and left margins and 34 px on the right: the go button's
		// 24 px width, its 5 px right inset and a 5 px gap.
		bottomPanel.setWidgetTopBottom(urlBox, 5, Style.Unit.PX, 5, Style.Unit.PX);
		bottomPanel.setWidgetLeftRight(urlBox, 5, Style.Unit.PX, 34, Style.Unit.PX);

		bottomPanel.add(goButton);
		bottomPanel.setWidgetTopBottom(goButton, 5, Style.Unit.PX, 5, Style.Unit.PX);
		bottomPanel.setWidgetRightWidth(goButton, 5, Style.Unit.PX, 24, Style.Unit.PX);

		add(waitPanel);
		add(frame);
		add(bottomPanel);

		goButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				updateUrl();
			}
		});

		goButton.setEnabled(true);

		urlBox.addKeyUpHandler(new KeyUpHandler() {
			public void onKeyUp(KeyUpEvent event) {
				if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
					updateUrl();
				}
			}
		});

		((LayoutPanel) this).setWidgetTopBottom(frame, 0, Style.Unit.PX, 0, Style.Unit.PX);
		((LayoutPanel) this).setWidgetLeftRight(frame, 0, Style.Unit.PX, 0, Style.Unit.PX);
		((LayoutPanel) this).setWidgetBottomHeight(bottomPanel, 0, Style.Unit.PX, 0, Style.Unit.PX);
		((LayoutPanel) this).setWidgetLeftRight(bottomPanel, 0, Style.Unit.PX, 0, Style.Unit.PX);

		// With the layout constraints above, the frame fills the whole dashlet and the bottom bar
		// has zero height; only animateUrlBar changes these values afterwards.
		frame.setHeight("100%");
		frame.setWidth("100%");
		frame.getElement().getStyle().setBorderStyle(Style.BorderStyle.NONE);
	}

	public void updateUrl() {

		url = ((DashletWebpage) base).getUrl();

		if(!url.startsWith("http://") && !url.startsWith("https://"))
			url = "http://" + url;

		// The frame is hidden before setUrl so the old page is not shown while the new one loads;
		// the load handler reveals it again.
		showLoading();
		urlBox.setText(url);
		frame.setUrl(url);
	}

	/**
	 * Frame and wait panel switch through CSS visibility only, so both keep their layout slots and
	 * nothing is re-laid out.
	 */
	private void showLoading() {
		frame.getElement().getStyle().setVisibility(Style.Visibility.HIDDEN);
		waitPanel.getElement().getStyle().setVisibility(Style.Visibility.VISIBLE);
	}

	private void hideLoading() {
		frame.getElement().getStyle().setVisibility(Style.Visibility.VISIBLE);
		waitPanel.getElement().getStyle().setVisibility(Style.Visibility.HIDDEN);
	}

	/**
	 * With show true, the frame's bottom edge rises 32 px and the bar grows to 32 px high. With
	 * false, both go back to the constructor's layout: the frame at full height and the bar at
	 * zero height. animate(500) tweens between layouts over 500 ms.
	 */
	private void animateUrlBar(boolean show) {
		if (show) {
			((LayoutPanel) this).setWidgetTopBottom(frame, 0, Style.Unit.PX, 32, Style.Unit.PX);
			((LayoutPanel) this).setWidgetLeftRight(frame, 0, Style.Unit.PX, 0, Style.Unit.PX);
			((LayoutPanel) this).setWidgetBottomHeight(bottomPanel, 0, Style.Unit.PX, 32, Style.Unit.PX);
			((LayoutPanel) this).setWidgetLeftRight(bottomPanel, 0, Style.Unit.PX, 0, Style.Unit.PX);

			this.animate(500);
		} else {
			((LayoutPanel) this).setWidgetTopBottom(frame, 0, Style.Unit.PX, 0, Style.Unit.PX);
			((LayoutPanel) this).setWidgetLeftRight(frame, 0, Style.Unit.PX, 0, Style.Unit.PX);
			((LayoutPanel) this).setWidgetBottomHeight(bottomPanel, 0, Style.Unit.PX, 0, Style.Unit.PX);
			((LayoutPanel) this).setWidgetLeftRight(bottomPanel, 0, Style.Unit.PX, 0, Style.Unit.PX);

			this.animate(500);
		}
	}

	@Override
	public void makeString() {
		// Keeps s empty, so a later append adds an HTML widget with no text.
		s = "";
	}

	@Override
	public void append() {
		h = new HTML(s);
		add(h);
	}

	/**
	 * Ignores the given size; the children follow the LayoutPanel constraints set in the
	 * constructor.
	 */
	@Override
	public void setSize(int width, int height) {

	}

	@Override
	public boolean isConfigurable() {
		return true;
	}

}
