/*
 * Shows a single shared popup with build identification HTML, a button that reloads the app from
 * its debug page, and a button that rolls the popup up before hiding it. AppImpl's setDebug drives
 * it through the static showPopup and hidePopup.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.common.modules.gwt.animator.client.AnimationCallback;
import com.calretro.pacs.common.modules.gwt.animator.client.Animator;
import com.calretro.pacs.common.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.common.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.PopupPanel;

public class BuildIdentPopup extends PopupPanel {
	private static String buildIdent = "Version: <b>web-8.0-5-1-0-gacf2f3d</b><br/>Commit date: <i>20170703_101927</i><br/>Built at: <b>2017-07-04 10:43:36</b> Type: <b>RELEASE</b>";
	/**
	 * Created lazily by the first showPopup; until then hidePopup does nothing.
	 */
	private static BuildIdentPopup INSTANCE;
	private ImageButton debugLink;
	private ImageButton hideButton;

	protected BuildIdentPopup() {
		FlowPanel base = new FlowPanel();
		base.add(new HTML(buildIdent));
		setStyleName("BuildIdentPopup");
		
		debugLink = new ImageButton(ImageButtonType.DEBUGPAGE, "Go to debug stack enabled version", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Keeps the protocol, host and query string but changes the path to
				// /Evo/debug.html. Using replace swaps out the current history entry instead of
				// adding one.
				Window.Location.replace(Window.Location.getProtocol() + "//" + Window.Location.getHost() + "/Evo/debug.html" + Window.Location.getQueryString());
			}
		});

		
		hideButton = new ImageButton(ImageButtonType.ARROW_UP,"Hide", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The popup is hidden only after the roll-up animation finishes.
				Animator.rollUpFadeOut(INSTANCE.getElement(), new AnimationCallback() {
					@Override
					public void onBeforeAnimation() {
						
					}
					@Override
					public void onAnimationCompleted() {
						hidePopup();
					}
				});
			}
		});
		
		
		base.add(debugLink);
		base.add(hideButton);
		setWidget(base);
	}

	public static void showPopup(boolean isDebugPage) {
		if (INSTANCE == null)
			INSTANCE = new BuildIdentPopup();
		// On the debug page the link is hidden, since the user is already there.
		INSTANCE.debugLink.setVisible(!isDebugPage);
		INSTANCE.show();		
	}
	
	public static void hidePopup(){
		if (INSTANCE != null)
			INSTANCE.hide();		
	}
	
}
