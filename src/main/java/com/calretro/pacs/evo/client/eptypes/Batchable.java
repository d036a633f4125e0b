package com.calretro.pacs.evo.client.eptypes;

import com.calretro.pacs.evo.client.list.gui.box.GetColidValueHandler;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.google.gwt.event.dom.client.HasMouseOverHandlers;
import com.google.gwt.user.client.ui.Widget;

/**
 * An item that can be selected and acted on in batches, anchoring the batch panel strip and
 * supplying column values and names for display.
 */
public interface Batchable extends HasMouseOverHandlers {
    /**
     * NONE is one of the constants, so callers get a Type value rather than null when an item has
     * no batch kind.
     */
    enum Type { WORKLISTELEM,CORRECTION,GROUPORDER,FOLDER, OTHERLISTELEM, ORDER, ARCHIVEELEM, TASK, USERACCOUNT, GROUPS, MCSELEM, NONE }

    Type getBatchType();
    String getID();

    /**
     * The display name is shown on the batch panel strip.
     */
    String getObjDisplayName(boolean isPlural);

    /**
     * Clears all selection on the object.
     */
    void clearSelection();
    /**
     * Counterpart of clearSelection; marks the object as selected.
     */
    void setSelection();





    /**
     * The widget which the batch panel strip should anchor to.
     */
    Widget getBatchAnchorWidget();

    //call this method before use the gotten batchCheckBox
    ImageButtonToggle getBatchCheckBox();

    /**
     * Retrieves the target anchor location.
     */
    Coord getBatchAnchorOffset();
    /**
     * Position of this object relative to the given panel.
     */
    Coord getRelativePosition(Widget panel);

    /**
     * The primary display name - what could appear in a list, like the description in a Study.
     */
    String getPrimaryDisplayName();

    /**
     * The secondary display name - what could appear in a list, like the patient name in a Study.
     */
    String getSecondaryDisplayName();

    Widget getBaseWidget();

    /**
     * Asynchronous form of getValue; the result arrives through the handler.
     */
    void getValueAsync(String colId, GetColidValueHandler handler);

    String getValue(String colId);

    void setDisabled(boolean disabled);

    boolean isDisabled();
    boolean isEmpty();

    String getRadarTitle();
    
    /**
     * The element whose mouse-over events should be listened to, which may differ from the object
     * itself.
     */
    HasMouseOverHandlers getMouseOverTarget();

}
