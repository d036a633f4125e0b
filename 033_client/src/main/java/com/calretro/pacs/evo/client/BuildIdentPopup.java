/*
 * Shows a single popup with fixed build information, a link to the debug version of the page and a
 * hide button. showPopup creates the instance on first use and keeps it in a static field, so
 * showPopup and hidePopup act on the same popup. hidePopup does nothing before the first
 * showPopup.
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
    private static BuildIdentPopup INSTANCE;
    /**
     * Static HTML shown as the popup's content.
     */
    private static String buildIdent = "Version: <b>8.0-3-16-0-g20fb7f2</b><br/>Commit date: <i>20170217_171715</i><br/>Built at: <b>2017-02-20 10:14:23</b> Type: <b>RELEASE</b>";
    private ImageButton debugLink;
    private ImageButton hideButton;

    protected BuildIdentPopup() {
        super();
        FlowPanel fp = new FlowPanel();
        HTML content = new HTML(buildIdent);
        fp.add(content);
        setStyleName("BuildIdentPopup");
        debugLink = new ImageButton(ImageButtonType.DEBUGPAGE, "Go to debug stack enabled version",
                new ClickHandler() {

                    @Override
                    public void onClick(ClickEvent event) {
                        // Keeps the protocol, host and query string and swaps only the path for
                        // the debug page. It also replaces the current history entry instead of
                        // adding one.
                        Window.Location.replace(Window.Location.getProtocol() + "//" + Window.Location.getHost()
                                + "/Evo/debug.html" + Window.Location.getQueryString());
                    }
                });
        hideButton = new ImageButton(ImageButtonType.ARROW_UP, "Hide", new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // Rolls the popup up with a fade and hides it only when the animation completes.
                // INSTANCE is set here, because the button exists only inside it.
                Animator.rollUpFadeOut(INSTANCE.getElement(), new AnimationCallback() {

                    @Override
                    public void onBeforeAnimation() {
                    };

                    @Override
                    public void onAnimationCompleted() {
                        BuildIdentPopup.hidePopup();
                    }
                });
            }
        });
        fp.add(debugLink);
        fp.add(hideButton);
        setWidget(fp);

    }

    public static void showPopup(boolean isDebugPage) {
        if (INSTANCE == null) {
            INSTANCE = new BuildIdentPopup();
        }
        // The same instance is reused on every call; its debug link is hidden when already on the
        // debug page.
        INSTANCE.debugLink.setVisible(!isDebugPage);
        INSTANCE.show();
    }

    public static void hidePopup() {
        if (INSTANCE != null) {
            INSTANCE.hide();
        }
    }
}
