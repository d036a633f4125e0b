/*
 * Shows a singleton popup with build details taken from BuildInfo constants. The popup has a link
 * to a debug page and a hide button. showPopup creates the instance on first use and toggles the
 * debug link, while the hide button animates the popup away and then calls hidePopup.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.evo.client.app.BuildInfo;
import com.calretro.pacs.modules.gwt.animator.client.AnimationCallback;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.PopupPanel;

/**
 * Popup with version information.
 */
public class BuildIdentPopup extends PopupPanel {
	/**
	 * Created on the first showPopup call and reused afterwards; the hide button's handler depends
	 * on it being set.
	 */
	private static BuildIdentPopup INSTANCE;
	
	/**
	 * The HTML text is built once when the class loads, from compile-time build values; for
	 * example BUILD_DEBUG true shows "Type: DEBUG".
	 */
	private static String buildIdent = "Version: <b>" + BuildInfo.GIT_COMMIT_PRETTY + "</b>" +
			"<br/>Commit date: <i>" + BuildInfo.GIT_COMMIT_DATE + "</i>" +
			" Branch: <b>" + BuildInfo.GIT_BRANCH + "</b>" +
			"<br/>Built at: <i>" + BuildInfo.BUILD_TIME + "</i>" +
			" Type: <b>" + (BuildInfo.BUILD_DEBUG ? "DEBUG" : "RELEASE") + "</b>";
	
	private ImageButton debugLink;
	private ImageButton hideButton;
	
	/**
	 * Protected, so normal use goes through showPopup rather than direct construction.
	 */
	protected BuildIdentPopup() {
		FlowPanel base = new FlowPanel();
		base.add(new HTML(buildIdent));
		
		setStyleName("BuildIdentPopup");
		
		debugLink = new ImageButton(
		  ImageButtonType.DEBUGPAGE, 
		  "Go to debug stack enabled version", 
		  new ClickHandler() {
			@Override
				public void onClick(ClickEvent event) {
					// Loads the debug page on the current protocol and host and keeps the existing
					// query string; replace swaps the current history entry rather than adding
					// one.
					Window.Location.replace(Window.Location.getProtocol() + "//" + Window.Location.getHost() + "/Evo/debug.jsp" + Window.Location.getQueryString());
				}
		});
		
		hideButton = new ImageButton(
	      ImageButtonType.ARROW_UP,
	      "Hide",
	      new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						// The roll-up fade runs on the popup element first, and the popup is
						// hidden only when the animation completes.
						Animator.rollUpFadeOut(INSTANCE.getElement(), new AnimationCallback(){
							@Override public void onBeforeAnimation() { }
							@Override public void onAnimationCompleted() { hidePopup(); }
						});
					}
      }
		);
		
		base.add(debugLink);
		base.add(hideButton);
		
		this.setWidget(base);
	}
	
	public static void showPopup(boolean isDebugPage) {
		if(INSTANCE == null) INSTANCE = new BuildIdentPopup();
		// The debug link is hidden when the caller says it is already on the debug page, since the
		// link would only lead back there.
		INSTANCE.debugLink.setVisible(!isDebugPage);
		INSTANCE.show();
	}
	
	public static void hidePopup() {
		// Does nothing if the popup was never created.
		if(INSTANCE != null) INSTANCE.hide();
	}
}
