/*
 * Builds the popup content for ColorTester, made of three parts. A header drags the popup and
 * holds the export, reset-all, hover-toggle and close buttons. Below it are a row of per-class
 * reset buttons and a scrolling list with one row per color id. The hover flag, flipped by the
 * toggle, decides whether swatch and reset clicks go to the tester's hover or plain methods.
 */
package com.calretro.pacs.evo.client.gui;

import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;

class Colors extends FlowPanel
{
    /**
     * Holds the rows added by addLine. It is created at the end of the constructor, so addLine
     * works only once construction is done.
     */
    private FlowPanel scroll;
    private ColorTester tester;
    /**
     * drag is set by a left mouse-down on the header and cleared by a left mouse-up. offset is the
     * popup's page position and clientC is the last pointer position seen.
     */
    private boolean drag = false;
    private Coord offset = new Coord();
    private Coord clientC = new Coord();
    /**
     * When true, swatch and reset clicks act on hover colors instead of plain ones.
     */
    private boolean hover = false;

    /**
     * Constructor that builds the draggable color panel
     * @param tester
     */
    Colors(final ColorTester tester)
    {
        this.tester = tester;
        setStyleName("ColorTester");
        FlowPanel f;
        Label l;
        ImageButton b;

        f = new FlowPanel();
        f.addDomHandler(new MouseDownHandler()
        {

            @Override
            public void onMouseDown(MouseDownEvent event)
            {
                /* Only left button */
                if (event.getNativeButton() != NativeEvent.BUTTON_LEFT)
                    return;
                drag = true;
                // getParent() is the popup holding this panel, so its absolute position is where
                // the drag starts from.
                offset.setX(getParent().getAbsoluteLeft());
                offset.setY(getParent().getAbsoluteTop());
                clientC.setX(event.getClientX());
                clientC.setY(event.getClientY());
            }
        }, MouseDownEvent.getType());
        f.addDomHandler(new MouseMoveHandler()
        {

            @Override
            public void onMouseMove(MouseMoveEvent event)
            {
                /* Only left button */
                if (event.getNativeButton() != NativeEvent.BUTTON_LEFT)
                    return;
                event.preventDefault();
                event.stopPropagation();
                // Moves are tracked only while the pointer is over the header, because the handler
                // is registered on it alone.
                if (drag == false)
                    return;
                int x = event.getClientX();
                int y = event.getClientY();
                // Each move adds the delta since the last event. Take the popup at (200,300) and a
                // move from (100,50) to (110,45): the popup goes to (210,295), and (110,45)
                // becomes the new reference point.
                int px = x - (Integer) clientC.getX();
                int py = y - (Integer) clientC.getY();
                offset.setX((Integer) offset.getX() + px);
                offset.setY((Integer) offset.getY() + py);
                clientC.setX(event.getClientX());
                clientC.setY(event.getClientY());

                /* Set the actual location of the popup */
                getParent().getElement().getStyle().setLeft((Integer) offset.getX(), Style.Unit.PX);
                getParent().getElement().getStyle().setTop((Integer) offset.getY(), Style.Unit.PX);
            }
        }, MouseMoveEvent.getType());
        f.addDomHandler(new MouseUpHandler()
        {

            @Override
            public void onMouseUp(MouseUpEvent event)
            {
                /* Only left button */
                if (event.getNativeButton() != NativeEvent.BUTTON_LEFT)
                    return;
                // Ends the drag. A release outside the header is not seen by this handler.
                event.preventDefault();
                drag = false;
            }
        }, MouseUpEvent.getType());
        f.setStyleName("ColorTester-firstline");
        FlowPanel menu = new FlowPanel();
        menu.setStyleName("ColorTester-header");

        ImageButton export = new ImageButton(ImageButtonType.EXPORT, "export");
        export.addClickHandler(new ClickHandler()
        {

            @Override
            public void onClick(ClickEvent event)
            {
                tester.export();
            }
        });
        menu.add(export);
        export = new ImageButton(ImageButtonType.DELETE, "reset all");
        export.addClickHandler(new ClickHandler()
        {

            @Override
            public void onClick(ClickEvent event)
            {
                tester.resetAll();
            }
        });
        menu.add(export);

        // This local toggle shadows the field, hence Colors.this.hover below. The button starts in
        // the field's initial state, which is off.
        final ImageButtonToggle hover = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "set hover");
        hover.setDown(this.hover);
        hover.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                Colors.this.hover = !Colors.this.hover;
            }
        });
        menu.add(hover);
        f.add(menu);
        l = new Label("background-color");
        l.setStyleName("ColorTester-elem");
        f.add(l);

        l = new Label("color");
        l.setStyleName("ColorTester-elem");
        f.add(l);

        b = new ImageButton(ImageButtonType.CLOSE, "close");
        b.addClickHandler(new ClickHandler()
        {

            @Override
            public void onClick(ClickEvent event)
            {
                tester.closePopup();
            }
        });
        f.add(b);
        add(f);

        /* The reset B G/F line */
        f = new FlowPanel();
        f.setStyleName("ColorTester-reset");

        l = new Label("Reset selected");
        l.setStyleName("ColorTester-header");
        l.addStyleName("ColorTester-reset-elem");
        f.add(l);

        menu = new FlowPanel();
        menu.setStyleName("ColorTester-elem");
        menu.addStyleName("ColorTester-reset-elem");

        b = new ImageButton(ImageButtonType.DELETE, "reset background-color for class");
        b.addClickHandler(new ClickHandler()
        {

            @Override
            public void onClick(ClickEvent event)
            {
                // Picks the hover-background or plain-background reset according to the current
                // hover flag.
                if (Colors.this.hover)
                {
                    tester.resetHoverBG();
                }
                else
                {
                    tester.resetBack();
                }
            }
        });
        menu.add(b);
        f.add(menu);

        menu = new FlowPanel();
        menu.setStyleName("ColorTester-elem");
        menu.addStyleName("ColorTester-reset-elem");
        b = new ImageButton(ImageButtonType.DELETE, "reset color for class");
        b.addClickHandler(new ClickHandler()
        {

            @Override
            public void onClick(ClickEvent event)
            {
                if (Colors.this.hover)
                {
                    tester.resetHoverFG();
                }
                else
                {
                    tester.resetFore();
                }
            }
        });
        menu.add(b);
        f.add(menu);
        add(f);

        ScrollPanel sp = new ScrollPanel();
        sp.setStyleName("ColorTester-scroll");
        scroll = new FlowPanel();
        sp.add(scroll);
        add(sp);
    }

    /**
     * Add a new line for a colorId of the color panel
     * @param colorId : name of color
     */
    void addLine(final String colorId)
    {
        Label l;
        FlowPanel f = new FlowPanel();
        f.setStyleName("ColorTester-line");

        // Each row holds the id label, a background swatch and a color swatch.
        l = new Label(colorId);
        l.setStyleName("ColorTester-header");
        f.add(l);

        l = new Label();
        l.addClickHandler(new ClickHandler()
        {

            @Override
            public void onClick(ClickEvent event)
            {
                // Sends the id plus "-HOVERBG" or "-BG" as the class to apply. ColorTester's
                // export later trims these suffixes back to the bare id.
                if (hover)
                {
                    tester.hoverClickBG(colorId + "-HOVERBG");
                }
                else
                {
                    tester.backgroundClick(colorId + "-BG");
                }
            }
        });
        l.setStyleName("ColorTester-elem");
        l.addStyleName("value");
        // The swatch carries the id's "-BG" class.
        l.addStyleName(colorId + "-BG");
        f.add(l);

        l = new Label();
        l.addClickHandler(new ClickHandler()
        {

            @Override
            public void onClick(ClickEvent event)
            {
                if (hover)
                {
                    // Sends the id plus "-HOVERFG" or "-FG", chosen by the same hover flag.
                    tester.hoverClickFG(colorId + "-HOVERFG");
                }
                else
                {
                    tester.foregroundClick(colorId + "-FG");
                }
            }
        });
        l.setStyleName("ColorTester-elem");
        l.addStyleName("value");
        l.addStyleName(colorId + "-BG");
        f.add(l);

        // Rows are appended in call order, so the popup lists the ids in the order ColorTester
        // adds them.
        scroll.add(f);
    }
}
