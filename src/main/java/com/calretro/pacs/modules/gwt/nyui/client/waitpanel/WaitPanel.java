/*
 * A FlowPanel holding one loading image, shown while work is pending, that can be hidden either by
 * visibility or by collapsing its CSS display so it takes no space. The animation type passed to
 * the constructor picks the image source. hide(true) records the element's current display in
 * oldDisplayValue, and a later show() restores it, so the two calls share that field.
 */
package com.calretro.pacs.modules.gwt.nyui.client.waitpanel;

import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;

public class WaitPanel extends FlowPanel
{
    enum AnimationType { PROGRESS, CIRCULAR }


    /**
     * Display value restored by show(). It starts as BLOCK so show() has a value even if no
     * collapse has run or no inline display was ever set.
     */
    Style.Display oldDisplayValue = Style.Display.BLOCK;

    public WaitPanel() {

        this(AnimationType.PROGRESS);
    }

    public WaitPanel(AnimationType type) {

        Image loadingImage = null;
        int top = 11;
        switch (type) {
        case CIRCULAR:
            loadingImage = new Image("/icons/gif/image?class=iconAjax");
            top = 14;
            break;
        case PROGRESS:
            loadingImage = new Image("images/loading.gif");
            break;
        }
        loadingImage.setStyleName("epserv-waitpanel-loadingimage");
        this.add(loadingImage);
        this.setStyleName("epserv-waitpanel");
    }

    public WaitPanel(Coord size) {

        this();
        
        // The unit's string form is appended straight to the number, e.g. x=200, y=50 with a unit
        // printing as px gives width 200px and height 50px.
        this.setHeight(size.getY() + size.getUnit().toString());
        this.setWidth(size.getX() + size.getUnit().toString());
    }

    public void hide(boolean collapse)
    {
        if (collapse) {
            try {
                // Reads the inline display style. A null value or one with no matching Display
                // constant throws, is caught, and leaves the earlier recorded value in place.
                oldDisplayValue = Style.Display.valueOf(getElement().getStyle().getDisplay().toUpperCase());
            } catch (NullPointerException | IllegalArgumentException e) {
                // no usable display value set; keep the previous one
            }
            getElement().getStyle().setDisplay(Style.Display.NONE);
        }
        else {
            // Only toggles visibility, so the panel keeps its layout space and oldDisplayValue is
            // left untouched.
            setVisible(false);
        }
    }

    public void show()
    {
        // Both steps are needed because hide may have used either mechanism. Display is set to the
        // value recorded by the last hide(true), or BLOCK if none was recorded.
        setVisible(true);
        getElement().getStyle().setDisplay(oldDisplayValue);
    }
}
