/*
 * Shows one shared popup holding fixed build-identification HTML and two buttons. One button
 * reloads the app at a debug page on the same host, keeping the current query string. The other
 * animates the popup away and then hides it. showPopup creates the instance on its first call, and
 * hidePopup does nothing until then.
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

	/**
	 * Created by the first showPopup call; the hide button's callback reaches the popup through
	 * this field.
	 */
	private static BuildIdentPopup INSTANCE;
	
	private static String buildIdent = "Version: <b>web-8.0-4-4-0-g7f4a0b5</b><br/>Commit date: <i>20170420_144734</i><br/>Built at: <b>2017-04-28 18:05:20</b> Type: <b>RELEASE</b>";
	
	private ImageButton debugLink;
	private ImageButton hideButton;

	protected BuildIdentPopup() {
        FlowPanel base = new FlowPanel();
        base.add(new HTML(buildIdent));
        this.setStyleName("BuildIdentPopup");
        debugLink = new ImageButton(ImageButtonType.DEBUGPAGE, "Go to debug stack enabled version", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Builds protocol, host, debug path and query string, so any parameters carry over
				// to the debug page.
				Window.Location.replace(Window.Location.getProtocol()+"//"+
		    			Window.Location.getHost()+"/Evo/debug.html"+Window.Location.getQueryString());
			}
		});
        hideButton = new ImageButton(ImageButtonType.ARROW_UP, "Hide", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Hiding waits until the roll-up fade finishes, so the popup stays attached while
				// it animates.
				Animator.rollUpFadeOut(BuildIdentPopup.INSTANCE.getElement(), new AnimationCallback() {
					@Override
					public void onBeforeAnimation() {
						
					}
					@Override
					public void onAnimationCompleted() {
						BuildIdentPopup.hidePopup();						
					}
				});
			}
		});
        base.add(debugLink);
        base.add(hideButton);
        this.setWidget(base);
    }
	
	public static void showPopup(boolean isDebugPage){
		if(INSTANCE == null){
			INSTANCE = new BuildIdentPopup();
		}
		// Runs on every call, so the debug link reflects the latest flag even when the instance is
		// reused.
		INSTANCE.debugLink.setVisible(!isDebugPage);
		INSTANCE.show();
	}
	
	public static void hidePopup(){
		if(INSTANCE != null){
			INSTANCE.hide();
		}
	}
	
}
