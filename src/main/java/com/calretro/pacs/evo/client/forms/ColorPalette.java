/*
 * Draws a 16×16 grid of colours for one hue. Rows go from full brightness at the top to black at
 * the bottom, and columns go from grey at the left to full saturation at the right. A click or
 * mouse move over a cell turns the cell's position into saturation and value, moves the "selected"
 * marker and fires a native ChangeEvent. isHover tells listeners whether the change came from
 * hovering or from a committed click. setHue recolours every cell but leaves the current selection
 * as it is.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.evo.client.list.gui.box.contextmenu.Color;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.GridWithMouse;
import com.google.gwt.dom.client.Document;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLTable;

public class ColorPalette extends Composite implements ClickHandler, MouseMoveHandler
{
    private GridWithMouse grid;
    private float hue;
    private float saturation;
    private float value;
    private boolean hover = false;
    
    public ColorPalette()
    {
        grid = new GridWithMouse(16, 16);
        initWidget(grid);
        
        grid.setCellPadding(0);
        grid.setCellSpacing(0);
        grid.addStyleName("epserv-colorpicker-popup-palette");
        
        // Building the grid with a starting hue fills every cell with a colour before the palette
        // is shown.
        setHue(0.2f);
                
        grid.addClickHandler(this);
        grid.addMouseMoveHandler(this);
        
    }
    
    public float getHue()
    {
        return hue;
    }
    
    public void setHue(float hue)
    {
        this.hue = hue;
        
        // One array is reused for every cell. Only saturation and value change inside the loops.
        float hsv[] = {hue, 0, 0};
        int irgb[] = new int[3];
        float rgb[] = new float[3];

        HTMLTable.CellFormatter formatter = grid.getCellFormatter();

        
        for (int row = 0; row < 16; ++row) {
            
            // The value (brightness) is inverted so that the brightest row is at the top.
            hsv[2] = 1.0f - row / 15.0f;
                
            for (int col = 0; col < 16; ++col) {

                // Saturation starts at 0 w/ no color, and goes up to 1 at 
                // the top right where the color is the most vivid.
                hsv[1] = col / 15.0f;
                
                Color.HSVToRGB(hsv, rgb);
                Color.toInt(rgb, irgb);

                formatter.addStyleName(row, col, "grid");
                // A 1px font keeps the "&nbsp;" content from setting the cell's height.
                formatter.getElement(row, col).getStyle().setProperty("fontSize", "1px");
                formatter.getElement(row, col).getStyle().setProperty("backgroundColor", "#"+Color.toHex(irgb));
                grid.setHTML(row, col, "&nbsp;");
            }
        }
    }

    @Override
    public void onClick(ClickEvent event)
    {
        HTMLTable.Cell cell = grid.getCellForEvent(event);
        if (cell != null) {
            // Cell index 3 in row 5 gives saturation 3/15 = 0.2 and value 1 − 5/15 ≈ 0.667.
            setSaturationAndValue((float) cell.getCellIndex() / 15.0f, 1.0f - (float) cell.getRowIndex() / 15.0f);
            hover = false;
            ChangeEvent.fireNativeEvent(Document.get().createChangeEvent(), this);
        }
    }

    @Override
    public void onMouseMove(MouseMoveEvent event)
    {
        // The source is the grid this palette registered the handler on.
        GridWithMouse table = (GridWithMouse) event.getSource();
        HTMLTable.Cell cell = table.getCellForEvent(event);
        if (cell != null) {
            setSaturationAndValue((float) cell.getCellIndex() / 15.0f, 1.0f - (float) cell.getRowIndex() / 15.0f);
            hover = true;             
            ChangeEvent.fireNativeEvent(Document.get().createChangeEvent(), this);
        }
    }
    
    public float getSaturation()
    {
        return saturation;
    }
    
    public float getValue()
    {
        return value;
    }
    
    public void setSaturationAndValue(float saturation, float value)
    {
        // Remove the old selection.
        int col = Math.round(this.saturation * 15.0f);
        // Rounding reverses the earlier division. For example, value 0.667 gives (1 − 0.667) × 15
        // ≈ 5, which is row 5. Before the first selection both fields are 0, which points at
        // column 0, row 15.
        int row = Math.round((1.0f - this.value) * 15.0f);
        HTMLTable.CellFormatter formatter = grid.getCellFormatter();
        formatter.removeStyleName(row, col, "selected");
        
        // Set the new selection.
        this.saturation = saturation;
        this.value = value;
        col = Math.round(this.saturation * 15.0f);
        row = Math.round((1.0f - this.value) * 15.0f);
        formatter.addStyleName(row, col, "selected");
        // Rows 12 to 15 have a value of 0.2 or less, so a white border stays visible against these
        // dark cells.
        formatter.getElement(row, col).getStyle().setProperty("borderColor", (row > 11) ? "white" : "black");
    }
    
    public boolean isHover()
    {
        return hover;
    }
}
