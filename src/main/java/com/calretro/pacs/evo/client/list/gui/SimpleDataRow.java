/*
 * Displays one clickable table row of cells with an optional sub-panel below it that expands and
 * collapses with an animated height. Cells are appended left to right in row 0 by add. A click on
 * the row toggles the sub-panel only when the row is enabled, a sub-panel is set and shouldOpen
 * allows it. The open flag is shared by the click handler, open, close, setEnabled and the
 * animation callback, so an open animation that finishes after a close does not force the panel
 * back to full height.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.modules.gwt.animator.client.AnimationCallback;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.Arrays;

public class SimpleDataRow extends Composite implements RequiresResize {
    protected FlowPanel container;
    protected FlexTable row;
    protected FlowPanel rowContainer;
    private SimplePanel widgetContainer;
    private boolean open = false;
    /**
     * Index of the next free cell in row 0; it only grows, so each add uses a new column.
     */
    private int cellCount = 0;

    public SimpleDataRow() {
        container = new FlowPanel();
        rowContainer = new FlowPanel();
        row = new FlexTable();
        widgetContainer = new SimplePanel();
        container.setStyleName("SimpleDataRow");
        rowContainer.setStyleName("RowContainer");
        row.setStyleName("Row");
        widgetContainer.setStyleName("RowExpandable");
        // The sub-panel starts collapsed at zero height until open is called.
        widgetContainer.setHeight("0px");
        rowContainer.add(row);
        container.add(rowContainer);
        container.add(widgetContainer);

        row.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                if(!enabled)
                    return;
                if(widgetContainer.getWidget() == null)
                    return;

                if (shouldOpen()) {
                    if (isOpen()) {
                        close();
                    } else {
                        open();
                    }
                }
            }

        });

        // CSS transitions on the row background and the sub-panel max-height provide the visual
        // effect of hover changes and expansion.
        Animator.addTransitionProperty(row, Arrays.asList(new Animator.Transition(Animator.CssProperty.BACKGROUND, new Animator.TransitionTiming())));
        Animator.addTransitionProperty(widgetContainer, Arrays.asList(new Animator.Transition(Animator.CssProperty.MAXHEIGHT, new Animator.TransitionTiming())));
        initWidget(container);
    }

    /**
     * Subclasses override this to veto toggling on click; open and close called directly are not
     * affected by it.
     */
    protected boolean shouldOpen() {
        return true;
    }

    public void add(Widget widget, String tooltip) {
        add(widget, tooltip, null);
    }

    /**
     * A width, if given, is set in percent on the cell element, and the tooltip becomes the cell's
     * title; null skips either one.
     */
    public void add(Widget widget, String tooltip, Float cellWidthPct) {
        row.setWidget(0, cellCount, widget);
        if (cellWidthPct != null) {
            row.getFlexCellFormatter().getElement(0, cellCount).getStyle().setWidth(cellWidthPct, Style.Unit.PCT);
        }
        if (tooltip != null) {
            row.getFlexCellFormatter().getElement(0, cellCount).setTitle(tooltip);
        }
        cellCount++;
    }

    /**
     * The index must refer to a cell already added, since it formats an existing element of row 0.
     */
    protected void setDataWidth(int index, Float cellWidthPct) {
        row.getFlexCellFormatter().getElement(0, index).getStyle().setWidth(cellWidthPct, Style.Unit.PCT);
    }

    public void setSubPanel(Widget widget) {
        widgetContainer.setWidget(widget);
    }

    public Widget getSubPanel() {
        return widgetContainer.getWidget();
    }

    public void open() {
        if(widgetContainer.getWidget() == null)
            return;
        open = true;
        // Once the animation completes, the fixed height is cleared only if the row is still open,
        // so a close issued meanwhile keeps the panel collapsed.
        Animator.animateHeight(widgetContainer, 1, true, new AnimationCallback() {
            @Override public void onBeforeAnimation() {}
            @Override public void onAnimationCompleted() {
                if (open) {
                    widgetContainer.getElement().getStyle().clearHeight();
                }
            }
        });
    }

    /**
     * Like open, this does nothing when no sub-panel is set, so the open flag then stays
     * unchanged.
     */
    public void close() {
        if(widgetContainer.getWidget() == null)
            return;
        open = false;
        Animator.animateHeight(widgetContainer, 0, false, null);
    }

    public boolean isOpen() {
        return open;
    }

    @Override
    public void onResize() {
        // Resize events are forwarded only to a sub-panel that itself handles them.
        if(widgetContainer.getWidget() instanceof RequiresResize) {
            ((RequiresResize) widgetContainer.getWidget()).onResize();
        }
    }

    protected boolean enabled = true;
    
    /**
     * Disabling collapses an open sub-panel first and greys the row through the disabledRow style;
     * clicks are ignored until it is enabled again.
     */
    public void setEnabled(boolean b) {
        enabled = b;
        if(b) {
            row.removeStyleName("disabledRow");
        } else {
            if(open) {
                close();
            }
            row.addStyleName("disabledRow");
        }
    }
}
