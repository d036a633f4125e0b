/*
 * A clickable 8 by 8 grid for choosing a dashlet size, where a cell id encodes the column as id %
 * 8 and the row as id / 8. Clicking a usable cell highlights the rectangle from the top-left
 * corner to that cell, stores the id and fires a ValueChangeEvent carrying it. Clicked() returns
 * the stored id so the editor can decode it.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet.editor;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.AbsolutePanel;

import java.util.ArrayList;
import java.util.List;

public class DashletSizeGrid extends AbsolutePanel implements HasValueChangeHandlers
{

    /**
     * Cells per side; the grid holds row * row = 64 cells, and an id is column + row * this value.
     */
    public static final int row = 8;
    private final static int minx = 2;

    private final static int miny = 2;

    private List<DashletSizeGridElement> grid;
    private int clicked;

    public int Clicked()
    {
        return clicked;
    }

    private void makeContent()
    {
        setStyleName("dashlet-size-grid");

        // Cells are placed 25 pixels apart, so id 10 lands at left 50, top 25.
        for (int i = 0; i < row * row; i++)
        {
            DashletSizeGridElement e = new DashletSizeGridElement(i, this);
            grid.add(e);

            add(e);
            setWidgetPosition(e, (i % row) * 25, (i / row) * 25);
        }
    }

    public DashletSizeGrid()
    {
        grid = new ArrayList<DashletSizeGridElement>();
        // The default id 9 is column 1, row 1, which highlights the 2 by 2 block in the top-left
        // corner.
        clicked = 9;
        makeContent();
        setDashletSize(clicked);
    }

    public DashletSizeGrid(int id)
    {
        grid = new ArrayList<DashletSizeGridElement>();
        clicked = id;
        makeContent();

        setDashletSize(id);
    }


    /**
     * Highlights each cell whose column is at most x and whose row is at most y, and clears the
     * rest, so x and y are zero-based, inclusive corner coordinates.
     */
    public void setDashletSize(int x, int y)
    {
        for (int i = 0; i < grid.size(); i++)
        {
            if ((i % row) <= x && (i / row) <= y)
            {
                grid.get(i).addStyleName("dashlet-size-grid-element-selected");
            }
            else
                grid.get(i).removeStyleName("dashlet-size-grid-element-selected");
        }
    }

    public void setDashletSize(int id)
    {
        clicked = id;
        int x = id % row;
        int y = id / row;
        setDashletSize(x, y);
    }

    /**
     * Called by the cell click handlers. The highlight and the stored id change before listeners
     * are notified, so a handler that reads Clicked() sees the new value.
     */
    void click(int id)
    {
        setDashletSize(id);
        ValueChangeEvent.fire(this, id);
    }

    class DashletSizeGridElement extends AbsolutePanel
    {



        DashletSizeGridElement(final int id, final DashletSizeGrid grid)
        {
            // Only cells outside the first row and first column react to clicks, so the smallest
            // size that can be picked is 2 by 2. The other cells are styled as unusable and never
            // fire.
            if (id % row >= 1 && id / row >= 1)
            {
                setStyleName("dashlet-size-grid-element");
                addDomHandler(new ClickHandler()
                {

                    @Override
                    public void onClick(ClickEvent event)
                    {
                        grid.click(id);
                    }

                }, ClickEvent.getType());
            }
            else
                setStyleName("dashlet-size-grid-element-no_use");
        }

    }

    @Override
    public HandlerRegistration addValueChangeHandler(ValueChangeHandler handler)
    {
        return addHandler(handler, ValueChangeEvent.getType());
    }
}
