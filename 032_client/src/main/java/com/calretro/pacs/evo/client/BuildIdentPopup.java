/*
 * Shows build identification in a popup created once on first use and kept in a static field.
 * Callers only use the static showPopup and hidePopup. The popup holds the build text, a button
 * that reopens the current page as the debug version, and a button that animates the popup away
 * before hiding it.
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

/**
 * Popup to show build info + revision
 */
public class BuildIdentPopup extends PopupPanel {
  private static BuildIdentPopup INSTANCE;
  /**
   * This HTML is shown as-is in the popup body.
   */
  private static String buildIdent = "Version: <b>backend-8.0-4-2-0-gc25def1</b><br/>Commit date: <i>20170308_225310</i><br/>Built at: <b>2017-03-31 16:04:10</b> Type: <b>RELEASE</b>";
  private ImageButton debugLink;
  private ImageButton hideButton;
  protected BuildIdentPopup() {
    FlowPanel base = new FlowPanel();
    base.add(new HTML(buildIdent));
    setStyleName("BuildIdentPopup");
    debugLink = new ImageButton(ImageButtonType.DEBUGPAGE, "Go to debug stack enabled version", new ClickHandler() {
      public void onClick(ClickEvent event) {
        // Keeps the protocol, host and query string but swaps the path for "/Evo/debug.html".
        // Using replace loads that page in place of the current history entry.
        Window.Location.replace(Window.Location.getProtocol()+"//"+Window.Location.getHost()+ "/Evo/debug.html"+Window.Location.getQueryString());
      }      
    });
    hideButton = new ImageButton(ImageButtonType.ARROW_UP, "Hide",new ClickHandler() {
      @Override
      public void onClick(ClickEvent event) {
        // The popup is hidden only after the roll-up and fade animation finishes.
        Animator.rollUpFadeOut(INSTANCE.getElement(), new AnimationCallback() {
          public void onBeforeAnimation() {
          }
          
          public void onAnimationCompleted() {
            hidePopup();
          }
        });
      }
    });
    base.add(debugLink);
    base.add(hideButton);
    this.setWidget(base);
  }
  
  public static void showPopup(boolean isDebugPage) {
    if (INSTANCE == null) {
      INSTANCE = new BuildIdentPopup();
    }
    // On the debug page the link is hidden, since it would lead back to the same page.
    INSTANCE.debugLink.setVisible(!isDebugPage);
    INSTANCE.show();
  }
  
  public static void hidePopup() {
    // Does nothing if the popup was never created.
    if (INSTANCE != null) {
      INSTANCE.hide();
    }    
  }

}
