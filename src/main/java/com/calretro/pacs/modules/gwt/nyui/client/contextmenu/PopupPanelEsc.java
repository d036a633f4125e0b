package com.calretro.pacs.modules.gwt.nyui.client.contextmenu;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Alap popup panel, escape function-nal ellátva.
 */
public class PopupPanelEsc extends PopupPanel{

    /**
     * Passing true makes the popup auto-hide, so a click outside it closes it.
     */
    public PopupPanelEsc()
    {
        // automatikusan eltunik, ha bárhova máshova kattintunk
        super(true);
    }

    /**
     * Escape lenyomására elrejti a panelt.
     */
    @Override
    protected void onPreviewNativeEvent(Event.NativePreviewEvent event)
    {
        // The base handling runs first, so auto-hide and the Escape check both apply to every
        // previewed event.
        super.onPreviewNativeEvent(event);
        switch (event.getTypeInt())
        {
            case Event.ONKEYDOWN:
            {
                // Only key-down events reach here; other keys fall through and leave the panel
                // open.
                switch (event.getNativeEvent().getKeyCode())
                {
                    case KeyCodes.KEY_ESCAPE:
                        hide();
                        break;
                }
            }
        }
    }

    /**
     * @param widget kihez viszonyítjuk az eltolást
     */
    public void showInBox(Widget widget)
    {
        // Without explicit coordinates, the panel's current absolute position is used as the
        // starting corner.
        showPrev();
        showPost(getAbsoluteLeft(), getAbsoluteTop(), widget);
    }

    /**
     * @param left default left
     * @param top default top
     * @param widget kihez viszonyítjuk az eltolást
     */
    public void showInBox(int left, int top, Widget widget)
    {
        showPrev();
        showPost(left, top, widget);
    }

    private void showPrev()
    {
        // 1. megjelenik (ujra átmerelyük)
        setVisible(false);
        // The panel is shown while invisible so that it gets a real size that can be measured,
        // without flashing at the wrong place.
        show();
    }

    private void showPost(int left, int top, Widget widget)
    {
        // első adatok
        int bottom = widget.getAbsoluteTop() + widget.getOffsetHeight();
        int rght = widget.getAbsoluteLeft() + widget.getOffsetWidth();
        // These sizes are only valid because showPrev has already attached the panel.
        int heightSzrt = getOffsetHeight();
        int widthSzrt = getOffsetWidth();

        // ha nem fér be, akkor eltoljuk
        if (bottom < top + heightSzrt)
        {
            // Clamps so the popup's bottom edge meets the widget's bottom, e.g. bottom 500, height
            // 120, top 450 gives top 380.
            top = bottom - heightSzrt;
        }
        // If the popup is wider than the widget, left can become smaller than the widget's left
        // edge, or negative.
        if (rght < left + widthSzrt)
        {
            left = rght - widthSzrt;
        }

        setPopupPosition(left, top);

        // Befejezzük átméretezést
        setVisible(true);
    }
}
