/*
 * Base panel for boxes in the list layout. It holds the box's JBox description, its pixel width
 * and height, and the shared padding, gap and border constants. The common box height is measured
 * once from a throwaway ImageButton via DataCell.getPanelSize and cached in a static field.
 * getBoxStyleHeight builds multi-row heights from that value.
 */
package com.calretro.pacs.evo.client.list.gui.box;

import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JBox;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.user.client.ui.FlowPanel;

public abstract class DataBox extends FlowPanel {
    private static int HEIGHT = 0;
    public static final int PADDING_SIZE = 5;
    public static final int GAP_SIZE = 2;
    public static final int BORDER_SIZE = 2;
    /**
     * Horizontal space a box adds around its content, padding plus border on both sides: 5*2 + 2*2
     * = 14 px.
     */
    public static final int INC = PADDING_SIZE * 2 + BORDER_SIZE * 2;

    public static final int MIN_WIDTH = 5;
    /**
     * Smallest outer width of a box: 14 + 5 = 19 px.
     */
    public static final int MIN_FULL_WIDTH = INC + MIN_WIDTH;

    public static int getBoxHeight() {
        return getCommonHeight();
    }

    public static int getBoxStyleHeight(int heightNum) {
        // Spans heightNum rows plus the gaps between them; e.g. with a 20 px box height, 3 rows
        // give 3*20 + 2*2 = 64.
        return heightNum * getBoxHeight() + (heightNum - 1) * GAP_SIZE;
    }

    public static int getCommonHeight() {
        // 0 means not measured yet. If a measurement returns 0, the field stays 0 and the next
        // call measures again.
        if(HEIGHT == 0) {
            Coord size = DataCell.getPanelSize(new ImageButton(ImageButtonType.TODO, "Error: you shouldn't be reading this"));
            HEIGHT = (Integer) size.getY();
        }
        return HEIGHT;
    }

    protected int width;
    protected int height;
    protected int style;
    protected JBox jBox;

    public DataBox(JBox jBox) {
        this.jBox = jBox;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public JBox getJBox() {
        return jBox;
    }
}
