/*
 * Builds nine bound HTML help panels on the viewer's host LayoutPanel, parks them off-screen, and
 * moves one into view on request for dynamic, context-sensitive help. ShowDynamicHelp and
 * ShowDynamicHelpScaled map a numeric code to a panel index, hide all the other panels, and
 * restart a timer that hides the shown panel again after 4000 ms. Mouse events that land on a
 * panel are converted to host-relative coordinates and passed to the viewer, so the panels do not
 * block image interaction. Toggling help can dim the renderer through layout animation callbacks,
 * and a URL query parameter together with the static flag bDynamicHelpEnabled decides whether
 * dynamic help appears at all.
 */
package com.calretro.epvweb.client;

import com.calretro.epvlib.view.ERMobileView;
import com.calretro.pacs.modules.gwt.localize.shared.Messages;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.layout.client.Layout;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiFactory;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.Widget;

public class EPVWebHelp {
    private static EPVWebHelpUiBinder uiBinder = GWT
            .create(EPVWebHelpUiBinder.class);

    interface EPVWebHelpUiBinder extends UiBinder<Widget, EPVWebHelp> {
    }

    /**
     * UiBinder calls this factory whenever the template needs a Messages object, so the template
     * gets this shared instance rather than one it creates itself.
     */
    @UiFactory public Messages getMessages() {
      return com.calretro.pacs.modules.gwt.localize.client.Messages.INSTANCE;
    }

    /**
     * Help texts are HTML fragments in which each action ends with <BR>, so joined strings show
     * one action per line when set on an HTML widget.
     */
    static String fliphelp = "-Double-Click to flip image<BR>";
    static String rothelp = "-Drag (lef/right) to rotate image<BR>";
    static String prevhelp = "-Click for previous series<BR>";
    static String nexthelp = "-Click for next series<BR>";
    static String backhelp = "-Click to retrun to study view<BR>";
    static String scrollhelp = "-Drag (up/down) to scroll<BR>";
    static String rulerhelp = "-Drag ruler/endpoints to place ruler<BR>"
    +"-Double-Click on ruler to reset ruler<BR>"
    +"-Click ruler for Quick Measure Mode (blinking ruler)<BR>";
    static String reporthelp = "-Click to show report";
    static String piphelp = "-Double-Click to hide localizer<BR>"
    +"-Click to select localizer<BR>";
    static String cornerhelp = "-Double-Click to show PIP (if applicable)<BR>";

    static String rulerhelp_dyn = "-Drag ruler/endpoints to move<BR>"
     +"-Double-Click to reset<BR>"
      +"-Click for Quick Measure Mode<BR>";
    static String piphelp_dyn = "-Double-Click to hide localizer<BR>"
    +"-Click to select localizer<BR>";
    static String cornerhelp_dyn = "-Double-Click to move localizer<BR>";
    static String helpicon_dyn = "-Click for Help<BR>"
    +"-Double-Click to toggle Dynamic Help<BR>";

    static String general = "-Left-Drag to pan image<BR>"
    +"-Right-Drag to window/level<BR>"
    +"-Left+Right-Drag to zoom<BR>"
    +"-Left-Double-Click reset image<BR>"
    +"-Right-Double-Click invert window/level<BR>"
    +"-Middle-Drag to scroll<BR>"
    +"-Scroll-Wheel to scroll<BR>"
    +"-Left-Drag to measure in Quick Measure Mode (blinking ruler)<BR>"
    +"-Browser BACK to return to study view<BR>"
    +"<BR>-Double-Click Help Icon to toggle Dynamic Help<BR>" 
    +"-Hover to bottom corner to unhide Help Icon<BR>"
    ;
    static String studyview = "-Click thumbnail to select series<BR>"
    +"-Drag (up/down) to scroll<BR>"
    +"-Scroll-Wheel to scroll<BR>"
    +"-Click study header to show/hide report<BR>"
      +"-Browser BACK to exit EP Web Viewer<BR>"
      +"<BR>-Double-Click Help Icon to toggle Dynamic Help<BR>" 
      +"-Hover to bottom corner to unhide Help Icon<BR>"
    ;

/**
 * Filled by UiBinder from the template; they stay null until createAndBindUi runs in the
 * constructor.
 */
@UiField HTML TopLeftContext;
@UiField HTML TopCenterContext;
@UiField HTML TopRightContext;
@UiField HTML CenterLeftContext;
@UiField HTML CenterRightContext;
@UiField HTML BottomCenterContext;
@UiField HTML LocalizerShownContext;
@UiField HTML LocalizerOtherContext;
@UiField HTML RulerContext;

/**
 * The index order set in CreateHelpPanels matters, because the codes in both dynamic help methods
 * select panels by these indices.
 */
HTML contextHelpPanels[];
HTML dynamicHelp;
EPVWebViewer parentApp = null;
LayoutPanel hostPanel = null;
ERMobileView view = null;
/**
 * True while the full help overlay is meant to be shown; ResizeHelp reapplies show or hide from
 * it.
 */
public boolean bShowHelp = false;
/**
 * Set whenever a dynamic panel may have been placed, so HideDynamicHelp redoes the layout only
 * when something can be visible.
 */
boolean bShowDynamicHelp = false;
// toggles the help overlay when fired
Timer singleClickTimer = new Timer() {
    public void run() {
        ToggleHelp();
    }
};

    public EPVWebHelp (EPVWebViewer app) {
        parentApp = app;
        hostPanel = app.hostPanel;
        view = parentApp.m_ERView;
        // Binding must come before CreateHelpPanels, which reads the @UiField panels this call
        // fills.
        uiBinder.createAndBindUi(this);

        // parse boolean enable dynamic help parameter
        String enableDynHelp = getDynamicHelpEnabled();
        // A missing parameter gives null and leaves the flag as it is. Matching is a
        // case-sensitive prefix test, so "no", "none" or "false" disable dynamic help, while "No"
        // or "0" change nothing. The flag is static and is never set back to true here, so a
        // disable carries over to later instances.
        if (enableDynHelp != null) {
            if (enableDynHelp.isEmpty()) {
                // null or empty string is okay
            }
            else if (enableDynHelp.startsWith("no")) {
                bDynamicHelpEnabled = false;
            }
            else if (enableDynHelp.startsWith("false")) {
                bDynamicHelpEnabled = false;
            }
        }
        
        CreateHelpPanels();
    }

    void CreateHelpPanels () {

contextHelpPanels = new HTML[9];

contextHelpPanels[0] = TopLeftContext;
contextHelpPanels[1] = TopCenterContext;
contextHelpPanels[2] = TopRightContext;
contextHelpPanels[3] = CenterLeftContext;
contextHelpPanels[4] = CenterRightContext;
contextHelpPanels[5] = BottomCenterContext;
contextHelpPanels[6] = LocalizerShownContext;
contextHelpPanels[7] = LocalizerOtherContext;
contextHelpPanels[8] = RulerContext;

// Each panel gets its own handler instance; the handlers keep no state, so all of them behave the
// same.
for (int i=0; i<9; i++) {
    // forward mouse events on the help panels to the viewer
final class MyMouseHandler implements MouseDownHandler,MouseUpHandler,MouseMoveHandler{
    public void onMouseDown(MouseDownEvent event) {
        // preventDefault keeps the browser from starting a text selection or drag on the help
        // text, so the press reaches the viewer as it would on the image.
        event.preventDefault();
        // Client coordinates minus the host's page offset give host-relative positions: a click at
        // clientX 250 on a host whose left edge is at 50 gives x = 200.
        int x = event.getClientX()-hostPanel.getAbsoluteLeft();
        int y = event.getClientY()-hostPanel.getAbsoluteTop();
        // GWT reports left as 1, right as 2 and middle as 4, so the viewer receives 0, 1 and 3.
        int b = event.getNativeButton()-1;

        parentApp.m_ERView.onMouseDown(x,y,b);
    }
    public void onMouseMove(MouseMoveEvent event) {
        int x = event.getClientX()-hostPanel.getAbsoluteLeft();
        int y = event.getClientY()-hostPanel.getAbsoluteTop();
        // The move event supplies no button here; 0 is passed whatever is held.
        int b = 0;

        parentApp.m_ERView.onMouseMove(x,y,b);

    }
    public void onMouseUp(MouseUpEvent event) {
        event.preventDefault();
        int x = event.getClientX()-hostPanel.getAbsoluteLeft();
        int y = event.getClientY()-hostPanel.getAbsoluteTop();
        int b = event.getNativeButton()-1;

        parentApp.m_ERView.onMouseUp(x,y,b);

    }

}
MyMouseHandler handler = new MyMouseHandler();
contextHelpPanels[i].addMouseDownHandler(handler);
contextHelpPanels[i].addMouseUpHandler(handler);
contextHelpPanels[i].addMouseMoveHandler(handler);

// After it is added, each panel is a layer whose position is set only through hostPanel's
// setWidget constraint calls.
hostPanel.add(contextHelpPanels[i]);
} // for i

        // Parks every panel off-screen, so none shows until dynamic help places it.
        HideHelp(false);
    }

    static int helpSize = 80;
    /**
     * Delays are in milliseconds, as Timer.schedule expects.
     */
    static int helpIconHideDelay = 4000;
    Timer helpIconTimer = new Timer() {
        public void run() {
            HideHelpIcon();     
        }
    };
    static int hideDynamicHelpDelay = 4000;
    Timer dynamicHelpTimer = new Timer() {
        public void run() {
            HideDynamicHelp();
        }
    };

/**
 * Dims the renderer from 1.0 to 0.2 as progress runs from 0 to 1; progress 0.5 gives 1 - 0.4 =
 * 0.6. Completion pins the exact end value.
 */
Layout.AnimationCallback showHelpCallback = new Layout.AnimationCallback() {
    public void onAnimationComplete() {
        view.GetRenderer().SetGlobalDim(0.2f);
        
    }
    public void onLayout(Layout.Layer layer, double progress) {
        view.GetRenderer().SetGlobalDim(1-0.8f*(float)progress);
    }
  };

  /**
   * The reverse of showHelpCallback: the dim rises from 0.2 to 1.0, so progress 0.25 gives 0.4,
   * and completion restores full brightness.
   */
  Layout.AnimationCallback hideHelpCallback = new Layout.AnimationCallback() {
    public void onAnimationComplete() {
        view.GetRenderer().SetGlobalDim(1.0f);
    }
    public void onLayout(Layout.Layer layer, double progress) {
        view.GetRenderer().SetGlobalDim(0.2f+0.8f*(float)progress);
    }
  };

int bw = 18;
int bh = 18;
int hh = 20;
int ch = 85;
int cw = 120;
/**
 * With integer division, c3h2 = (3*85 + 20 + 5)/2 = 140 and mw2 = (3*120 + 5)/2 = 182.
 */
int c3h2 = (3*ch+hh+5)/2;
int c15w = 180;
int mw2 = (3*cw+5)/2;

    // bAnimate unsupported
    public void ShowHelp (boolean bAnimate) {
    }

    /**
     * Stores half the host width and height in w and h, which ShowDynamicHelp uses to centre
     * panels. The current show or hide state is reapplied only when the size has changed, so
     * repeated calls at the same size do no layout work.
     */
    void ResizeHelp () {
        int _w = hostPanel.getOffsetWidth()/2;
        int _h = hostPanel.getOffsetHeight()/2;
        if (w!=_w || h!=_h) {
            w=_w;
            h=_h;
            if (bShowHelp)
                ShowHelp(false);
            else
                HideHelp(false);
        }
    }

    /**
     * Without bAnimate no animation is started; with it, a 1000 ms animation moves the panels to
     * their parked constraints while hideHelpCallback restores brightness.
     */
    public void HideHelp (boolean bAnimate) {
        HideContextHelpPanels(-1);
        
if (bAnimate) {     
        hostPanel.animate(1000, hideHelpCallback);
}
        HideHelpIconDelay();
    }

    /**
     * Moves panels to -20% left and top with 10% size, which is wholly outside the host. Passing
     * -1 hides all nine, since no index equals it; a valid index leaves that one panel where it
     * is.
     */
    void HideContextHelpPanels (int nExcept) {
        
        for (int i=0; i<9; i++) {
            if (i!=nExcept) {
                hostPanel.setWidgetLeftWidth(contextHelpPanels[i], -20, Style.Unit.PCT, 10, Style.Unit.PCT);
                hostPanel.setWidgetTopHeight(contextHelpPanels[i], -20, Style.Unit.PCT, 10, Style.Unit.PCT);
            }
        }
    }

    /**
     * Forcing layout first commits any pending positions, so the animation that HideHelp starts
     * covers only the changes it makes after the flip.
     */
    public void ToggleHelp () {
        bShowHelp = !bShowHelp;
        hostPanel.forceLayout();
        if (bShowHelp) {
            ShowHelp(true);
        } else {
            HideHelp(true);
        }
    }

    /**
     * Static, so every instance shares it, and the URL check in the constructor writes it.
     */
    public static boolean bDynamicHelpEnabled = true;
    public void ToggleDynamicHelp() {
        // The flag changes before the icon call because HideHelpIconDelay schedules the hide only
        // while dynamic help is disabled.
        if (bDynamicHelpEnabled) {
            bDynamicHelpEnabled = false;
            HideHelpIconDelay();
        }
        else {
            bDynamicHelpEnabled = true;
            ShowHelpIcon();
        }
    }
    
    /**
     * Sets the state directly instead of flipping it; passing the current state still reruns the
     * icon timer logic.
     */
    public void ToggleDynamicHelp(boolean help) {
        if(!help) {
            bDynamicHelpEnabled = false;
            HideHelpIconDelay();
        } else {
            bDynamicHelpEnabled = true;
            ShowHelpIcon();
        }
    }
    
    boolean bHelpIconShowing = true;
    
    public void ShowHelpIcon() {
        // cancel old delay call
        HideHelpIconDelay();
        if (bHelpIconShowing)
            return;
    }
    
    public void HideHelpIcon() {
        bHelpIconShowing = false;
    }
    
    /**
     * Always cancels the pending hide first, so at most one is queued; a new 4000 ms hide is
     * scheduled only when dynamic help is disabled.
     */
    public void HideHelpIconDelay() {
        helpIconTimer.cancel();
        if (bDynamicHelpEnabled)
            return;
        helpIconTimer.schedule(helpIconHideDelay);
    }
    
    static int cursorOffsetX = 16;
    static int cursorOffsetY = 16;
    
    /**
     * Half of the host's width and height, kept by ResizeHelp. While they are still 0, the
     * Math.max guards give 0 margins, so centred panels span the whole host.
     */
    int w = 0;
    int h = 0;
    /**
     * Code 60 selects panel 0, 30 selects 1, 65 selects 2, 20 selects 3, 25 selects 4, 40 selects
     * 8, 35 selects 5, and 55 and 50 select the localizer panels 6 and 7. Any other code leaves
     * panel positions unchanged but still restarts the hide timer.
     */
    public void ShowDynamicHelp (int x, int y,int nCode) {
        
        if (!bDynamicHelpEnabled)
            return;
        
        bShowDynamicHelp = true;
        
        switch (nCode) {
            case 60:
                HideContextHelpPanels(0);
                hostPanel.setWidgetLeftWidth(contextHelpPanels[0], 0, Style.Unit.PX, 95, Style.Unit.PX);
                hostPanel.setWidgetTopHeight(contextHelpPanels[0], 0, Style.Unit.PX, 78, Style.Unit.PX);
                break;
            case 30:
                HideContextHelpPanels(1);
                // Equal left and right margins of w-225 centre a 450 px panel: a 1000 px host
                // gives w = 500, margins of 275 and width 450. On hosts narrower than 450 px the
                // margins clamp to 0 and the panel fills the width.
                hostPanel.setWidgetLeftRight(contextHelpPanels[1], Math.max(0,w-225), Style.Unit.PX, Math.max(0,w-225), Style.Unit.PX);
                hostPanel.setWidgetTopHeight(contextHelpPanels[1], 0, Style.Unit.PX, 78, Style.Unit.PX);
                break;
            case 65:
                HideContextHelpPanels(2);
                hostPanel.setWidgetRightWidth(contextHelpPanels[2], 0, Style.Unit.PX, 95, Style.Unit.PX);
                hostPanel.setWidgetTopHeight(contextHelpPanels[2], 0, Style.Unit.PX, 78, Style.Unit.PX);
                break;
            case 20:
                HideContextHelpPanels(3);
                hostPanel.setWidgetLeftWidth(contextHelpPanels[3], 0, Style.Unit.PX, 95, Style.Unit.PX);
                // Centres vertically in the same way: top and bottom margins of h-167 leave a
                // panel 334 px tall.
                hostPanel.setWidgetTopBottom(contextHelpPanels[3], Math.max(0,h-167),Style.Unit.PX, Math.max(0,h-167), Style.Unit.PX);
                break;
            case 25:
                HideContextHelpPanels(4);
                hostPanel.setWidgetRightWidth(contextHelpPanels[4], 0, Style.Unit.PX, 95, Style.Unit.PX);
                hostPanel.setWidgetTopBottom(contextHelpPanels[4],  Math.max(0,h-167),Style.Unit.PX,  Math.max(0,h-167), Style.Unit.PX);
                break;
            case 40:
                HideContextHelpPanels(8);
                // Margins of w-300 centre a ruler panel 600 px wide along the top.
                hostPanel.setWidgetLeftRight(contextHelpPanels[8],Math.max(0,w-300), Style.Unit.PX,Math.max(0,w-300), Style.Unit.PX);
                hostPanel.setWidgetTopHeight(contextHelpPanels[8], 0, Style.Unit.PX, 78, Style.Unit.PX);
                break;
            case 35:
                HideContextHelpPanels(5);
                hostPanel.setWidgetLeftRight(contextHelpPanels[5], Math.max(0,w-225), Style.Unit.PX, Math.max(0,w-225), Style.Unit.PX);
                hostPanel.setWidgetBottomHeight(contextHelpPanels[5], 0, Style.Unit.PX, 78, Style.Unit.PX);
                break;
            case 55:
                HideContextHelpPanels(6);
                // x is compared with w/2, which is a quarter of the host width because w already
                // holds half. On a 1000 px host, x = 300 puts the panel at the right edge.
                if (x>w/2) {
                    hostPanel.setWidgetRightWidth(contextHelpPanels[6], 0, Style.Unit.PX, 170, Style.Unit.PX);
                } else {
                    hostPanel.setWidgetLeftWidth(contextHelpPanels[6], 0, Style.Unit.PX, 170, Style.Unit.PX);
                }
                hostPanel.setWidgetBottomHeight(contextHelpPanels[6], 0, Style.Unit.PX, 110, Style.Unit.PX);
                break;
            case 50:
                HideContextHelpPanels(7);
                if (x>w/2) {
                    hostPanel.setWidgetRightWidth(contextHelpPanels[7], 0, Style.Unit.PX, 95, Style.Unit.PX);
                } else {
                    hostPanel.setWidgetLeftWidth(contextHelpPanels[7], 0, Style.Unit.PX, 95, Style.Unit.PX);
                }
                hostPanel.setWidgetBottomHeight(contextHelpPanels[7], 0, Style.Unit.PX, 110, Style.Unit.PX);
                break;
            case 10:
                dynamicHelp.setHTML("-"+ERStringResource.click_to_show_report());
                break;

        }
        // forceLayout applies the new constraints at once without animation. Restarting the timer
        // means the panel hides 4000 ms after the latest call, not the first.
        hostPanel.forceLayout();
        dynamicHelpTimer.cancel();
        dynamicHelpTimer.schedule(hideDynamicHelpDelay);
    }

    /**
     * Places panels inside a rectangle c read as left c[0], top c[1], width c[2] and height c[3],
     * with ppi as the panel size in pixels. Panels centred on an edge take the middle four sixths
     * of that side: for c = {100, 50, 600, 400}, code 30 gives left 200 and width 400. This method
     * places panels whether or not bDynamicHelpEnabled is set.
     */
    public void ShowDynamicHelpScaled (int x, int y,int nCode,int[] c,float ppi) {
        
        bShowDynamicHelp = true;
        
        switch (nCode) {
            case 60:
                HideContextHelpPanels(0);
                hostPanel.setWidgetLeftWidth(contextHelpPanels[0],  c[0],Style.Unit.PX, ppi, Style.Unit.PX);
                hostPanel.setWidgetTopHeight(contextHelpPanels[0], c[1],Style.Unit.PX, ppi, Style.Unit.PX);
                break;
            case 30:
                HideContextHelpPanels(1);
                hostPanel.setWidgetLeftWidth(contextHelpPanels[1],c[0]+c[2]/6,Style.Unit.PX, 4*c[2]/6, Style.Unit.PX);
                hostPanel.setWidgetTopHeight(contextHelpPanels[1], c[1],Style.Unit.PX, ppi, Style.Unit.PX);
                break;
            case 65:
                HideContextHelpPanels(2);
                hostPanel.setWidgetLeftWidth(contextHelpPanels[2],  c[0]+c[2]-ppi,Style.Unit.PX, ppi, Style.Unit.PX);
                hostPanel.setWidgetTopHeight(contextHelpPanels[2], c[1],Style.Unit.PX, ppi, Style.Unit.PX);
                break;
            case 20:
                HideContextHelpPanels(3);
                hostPanel.setWidgetLeftWidth(contextHelpPanels[3], c[0],Style.Unit.PX, ppi, Style.Unit.PX);
                hostPanel.setWidgetTopHeight(contextHelpPanels[3], c[1]+c[3]/6,Style.Unit.PX, 4*c[3]/6, Style.Unit.PX);
                break;
            case 25:
                HideContextHelpPanels(4);
                hostPanel.setWidgetLeftWidth(contextHelpPanels[4], c[0]+c[2]-ppi, Style.Unit.PX, ppi, Style.Unit.PX);
                hostPanel.setWidgetTopHeight(contextHelpPanels[4], c[1]+c[3]/6,Style.Unit.PX, 4*c[3]/6, Style.Unit.PX);
                break;
            case 40:
                HideContextHelpPanels(8);
                hostPanel.setWidgetLeftWidth(contextHelpPanels[8], c[0], Style.Unit.PX, c[2], Style.Unit.PX);
                hostPanel.setWidgetTopHeight( contextHelpPanels[8],c[1], Style.Unit.PX, ppi, Style.Unit.PX);
                break;
            case 35:
                HideContextHelpPanels(5);
                hostPanel.setWidgetLeftWidth(contextHelpPanels[5], c[0]+c[2]/6,Style.Unit.PX, 4*c[2]/6, Style.Unit.PX);
                hostPanel.setWidgetTopHeight( contextHelpPanels[5],c[1]+c[3]-ppi, Style.Unit.PX, ppi, Style.Unit.PX);
                break;
            case 55:
                HideContextHelpPanels(6);
                // When the pointer is right of the rectangle's horizontal middle, the 170 px
                // localizer panel goes against the right edge of c, otherwise against its left
                // edge; in both cases it sits on the bottom edge of c.
                if (x>c[0]+c[2]/2) {
                    hostPanel.setWidgetLeftWidth(contextHelpPanels[6], c[0]+c[2]-170, Style.Unit.PX, 170, Style.Unit.PX);
                } else {
                    hostPanel.setWidgetLeftWidth(contextHelpPanels[6], c[0], Style.Unit.PX, 170, Style.Unit.PX);
                }
                hostPanel.setWidgetTopHeight(contextHelpPanels[6], c[1]+c[3]-110, Style.Unit.PX, 110, Style.Unit.PX);
                break;
            case 50:
                HideContextHelpPanels(7);
                if (x>c[0]+c[2]/2) {
                    hostPanel.setWidgetLeftWidth(contextHelpPanels[7], c[0]+c[2]-95, Style.Unit.PX, 95, Style.Unit.PX);
                } else {
                    hostPanel.setWidgetLeftWidth(contextHelpPanels[7], c[0], Style.Unit.PX, 95, Style.Unit.PX);
                }
                hostPanel.setWidgetTopHeight(contextHelpPanels[7], c[1]+c[3]-110, Style.Unit.PX, 110, Style.Unit.PX);
                break;
            case 10:
                dynamicHelp.setHTML(reporthelp);
                break;

        }
        hostPanel.forceLayout();
        dynamicHelpTimer.cancel();
        dynamicHelpTimer.schedule(hideDynamicHelpDelay);
    }

    /**
     * The bShowDynamicHelp guard means a timer that fires after the panel is already hidden skips
     * the relayout.
     */
    public void HideDynamicHelp () {
        if (bShowDynamicHelp) {
            HideContextHelpPanels(-1);
            hostPanel.forceLayout();
            bShowDynamicHelp = false;
        }
    }

/**
 * Reads the raw query-string value of dynamicHelpEnabled up to the next &, or returns null when it
 * is absent; for example, ?x=1&dynamicHelpEnabled=no gives "no". The value is not URL-decoded.
 */
public static native String getDynamicHelpEnabled() /*-{
   var arg = $wnd.location.search, regex = /[?&]dynamicHelpEnabled=([^&]+)/, match = regex.exec(arg);
   return match ? match[1] : null;
}-*/;

}
