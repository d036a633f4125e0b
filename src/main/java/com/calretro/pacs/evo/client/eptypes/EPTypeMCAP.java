/*
 * Type for the MCAP column, drawn as a MediaProgressWidget instead of text. It cannot be edited,
 * exported or given a context menu. getCell and getProgressWidget keep the last widget they built
 * in the widget field, and setValue updates that one widget. As a result setValue needs one of
 * them to have run first, and only the most recent row is updated.
 */
package com.calretro.pacs.evo.client.eptypes;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.box.CellArea;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.list.gui.mcs.MediaProgressWidget;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

public class EPTypeMCAP extends EPType {

    MediaProgressWidget widget;

    public EPTypeMCAP(EPTypeShared sharedType) {
        super(sharedType);
    }

    /**
     * With null here the inherited isChanged treats the edit as empty, so it reports a change
     * whenever the stored old value is non-empty.
     */
    @Override
    public String getEditValue() {
        return null;
    }

    @Override
    public Widget getCell(App app, String formattedText, TableRow row) {
        // Header or missing rows get a fixed "Progress" label instead of a widget.
        if (row == null || row.isHeader()) {
            return new Label("Progress");
        }
        // Reads the raw MCAP value from the row and ignores formattedText; each call replaces the
        // kept widget.
        String value = row.getColIdValue("MCAP");
        widget = new MediaProgressWidget(app, row);
        widget.setValue(value);
        return widget;
    }

    /**
     * Throws NullPointerException if neither getCell nor getProgressWidget has created a widget
     * yet.
     */
    public void setValue(String newValue) {
        widget.setValue(newValue);
    }

    /**
     * Creates the widget only once; later calls return the same instance whatever row is passed.
     */
    public Widget getProgressWidget(TableRow row) {
        if (this.widget == null) {
            widget = new MediaProgressWidget(app, row);
        }
        return widget;
    }

    @Override
    public boolean isWidget() {
        return true;
    }

    @Override
    public boolean isWidgetClickable() {
        return false;
    }

    @Override
    public boolean isContextMenuEnabled() {
        return false;
    }

    @Override
    public boolean isExportable() {
        return false;
    }

    @Override
    public Widget getWidget(String value, CellArea cellArea,  TableRow row) {
        // Data cells get a fresh progress widget on every call, and the kept widget field is not
        // touched; other areas show the value as a plain label.
        if (CellArea.DATA.equals(cellArea)) {
            MediaProgressWidget pw = new MediaProgressWidget(app, row);
            pw.setValue(value);
            return pw;
        }
        return new Label(value);
    }
}
