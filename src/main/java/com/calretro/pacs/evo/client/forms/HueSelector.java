/*
 * Lets the user pick a hue from a one-column strip of 18 coloured rows, each 20 degrees apart at
 * full saturation and value. A click maps the clicked row back to its hue, moves the selected
 * style through setHue, and then fires a native change event from the widget. The hue field holds
 * the current choice and also tells setHue which row to unmark.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.evo.client.list.gui.box.contextmenu.Color;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTMLTable;

import java.util.ArrayList;
import java.util.List;

public class HueSelector extends Composite implements ClickHandler {
    List<ChangeHandler> handlers = new ArrayList<ChangeHandler>();
    private Grid grid = new Grid(18, 1);
    private float hue;

    public HueSelector() {
        initWidget(grid);

        grid.setCellPadding(0);
        grid.setCellSpacing(0);
        grid.addStyleName("epserv-colorpicker-popup-hueselector");
        grid.addClickHandler(this);
        buildUI();
        // The hue field starts at 0, so this first call unmarks and then marks row 0.
        setHue(0);
    }

    /**
     * Only the hue slot is overwritten for each row in buildUI, so saturation and value stay at 1.
     */
    public static float[] getDefaultHsv() {
        return new float[]{0,1,1};
    }

    private void buildUI() {
        float[] hsv = getDefaultHsv();
        float[] rgb = new float[3];
        int[] irgb = new int[3];

        HTMLTable.CellFormatter formatter = grid.getCellFormatter();

        for (int row = 0; row < 18; row++) {
            // Row 9 gives (9 / 18) * 360 = 180 degrees.
            hsv[0] = (row / 18f) * 360;
            Color.HSVToRGB(hsv, rgb);
            Color.toInt(rgb, irgb);

            // A 1px font keeps the &nbsp; filler from adding row height.
            formatter.getElement(row, 0).getStyle().setProperty("fontSize", "1px");
            formatter.getElement(row, 0).getStyle().setProperty("backgroundColor", "#" + Color.toHex(irgb));
            formatter.addStyleName(row, 0, "grid");
            formatter.setWidth(row, 0, "100%");

            grid.setHTML(row, 0, "&nbsp;");
        }
    }

    @Override
    public void onClick(ClickEvent event) {
        HTMLTable.Cell cell = grid.getCellForEvent(event);

        if (cell != null) {
            setHue((cell.getRowIndex() / 18f) * 360);

            NativeEvent change = Document.get().createChangeEvent();
            // Fired after setHue, so change listeners that read getHue see the new value.
            ChangeEvent.fireNativeEvent(change, HueSelector.this);
        }
    }

    public void setHue(float hue) {
        // The old row is taken from the stored hue before it is replaced; a hue of 180 gives 180 *
        // 18 / 360 = row 9.
        int row = (int) ((this.hue * 18) / 360f);
        HTMLTable.CellFormatter formatter = grid.getCellFormatter();
        formatter.removeStyleName(row, 0, "selected");

        this.hue = hue;

        row = (int) ((this.hue * 18) / 360f);
        formatter.addStyleName(row, 0, "selected");
    }

    public float getHue() {
        return hue;
    }
}
