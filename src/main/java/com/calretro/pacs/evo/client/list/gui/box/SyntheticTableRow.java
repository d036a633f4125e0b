/*
 * A Batchable row with no widget behind it. It is built either from a field order plus row values,
 * or from an id with primary and secondary display names. Only getID, the display-name getters,
 * getValue and isEmpty return data. The other members return null or false or do nothing, and
 * getValueAsync never calls its handler.
 */
package com.calretro.pacs.evo.client.list.gui.box;

import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.descriptors.list.FieldOrder;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.google.gwt.event.dom.client.HasMouseOverHandlers;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

public class SyntheticTableRow
    implements Batchable {

    /**
     * Values by position; fieldOrder maps a column id to its index in this list.
     */
    private List<String> rowData;
    private FieldOrder fieldOrder;
    private String id;
    private String primary;
    private String secondary;

    /**
     * Rows built this way have no id or display names.
     */
    public SyntheticTableRow(FieldOrder fieldOrder, List<String> rowData) {
        this.rowData = rowData;
        this.fieldOrder = fieldOrder;
    }

    /**
     * Rows built this way hold no values, so getValue returns null and isEmpty returns true.
     */
    public SyntheticTableRow(String id, String primary, String secondary) {
        this.id = id;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public HandlerRegistration addMouseOverHandler(MouseOverHandler handler) {
        return null;
    }

    public void fireEvent(GwtEvent<?> event) {

    }

    @Override
    public Batchable.Type getBatchType() {
        return null;
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public String getObjDisplayName(boolean plural) {
        return null;
    }

    @Override
    public void clearSelection() {

    }

    @Override
    public void setSelection() {

    }

    @Override
    public Widget getBatchAnchorWidget() {
        return null;
    }

    @Override
    public ImageButtonToggle getBatchCheckBox() {
        return null;
    }

    @Override
    public Coord getBatchAnchorOffset() {
        return null;
    }

    @Override
    public Coord getRelativePosition(Widget widget) {
        return null;
    }

    @Override
    public String getPrimaryDisplayName() {
        return primary;
    }

    @Override
    public String getSecondaryDisplayName() {
        return secondary;
    }

    @Override
    public Widget getBaseWidget() {
        return null;
    }

    /**
     * The handler is never invoked.
     */
    @Override
    public void getValueAsync(String colId, GetColidValueHandler getColidValueHandler) {

    }

    @Override
    public String getValue(String colId) {
        // A column unknown to the field order, or a missing field order or data list, yields null.
        // Otherwise the index picks the value; e.g. index 2 returns the third element. An index
        // past the end of the list throws.
        if (fieldOrder != null && fieldOrder.getIndex(colId) != -1) {
            if (rowData != null) {
                return rowData.get(fieldOrder.getIndex(colId));
            }
        }
        return null;
    }

    @Override
    public void setDisabled(boolean disabled) {

    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Empty when built without values or with an empty list.
        return rowData == null || rowData.isEmpty();
    }

    @Override
    public String getRadarTitle() {
        return null;
    }

    @Override
    public HasMouseOverHandlers getMouseOverTarget() {
        return null;
    }
}
