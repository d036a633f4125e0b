/*
 * Updates a lock-state toolbar button once a study's lock column value is known. A supplied value
 * is mapped straight to a style and title through the EPType registered for the action's column
 * ID. With no value, it fetches the study's lock state, turns it into an equivalent column value,
 * and applies the same mapping. Every path that changes the button first clears its busy state.
 */
package com.calretro.pacs.evo.client.list.gui.whoom;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.eptypes.EPTypewlac;
import com.calretro.pacs.evo.client.list.gui.box.GetColidValueHandler;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockState;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Arrays;
import java.util.Map;

public class LockStateValueHandler extends GetColidValueHandler {

    private ImageButton lockStateButton;
    private ToolBar.ActionDescriptor lockStateAction;
    private String studyID;

    /**
     * The study ID is used only for the remote lookup; the button and action are the targets and
     * the column-ID source for the style lookup.
     */
    public LockStateValueHandler(String studyID, ImageButton lockStateButton, ToolBar.ActionDescriptor lockStateAction) {
        this.studyID = studyID;
        this.lockStateButton = lockStateButton;
        this.lockStateAction = lockStateAction;
    }

    /**
     * Handles the background update of the EPType image for lock-state buttons.
     * If the column value is provided, it will be used immediately. If it is
     * not provided, an asynchronous call to ListService.getLockStates(...) is
     * issued to retrieve data and update the lock type image.
     *
     * @param columnValue The column value to use for the lock-state.
     */
    @Override
    public void onColidValueAvailable(String columnValue) {
        if (columnValue == null) {
            // Queries a one-element list, so at most the single study's entry is expected back.
            RPC.LIST_SERVICE.getLockStates(Arrays.asList(studyID), new AsyncCallback<Map<String, LockState>>() {

                @Override
                public void onSuccess(Map<String, LockState> result) {
                    // An empty result leaves the button untouched, including its busy state.
                    if (!result.isEmpty()) {
                        // Only the first entry is read, which relies on the single-study request.
                        LockState ls = result.entrySet().iterator().next().getValue();
                        String orig = "";
                        // Converts the lock state into the same kind of string a column value
                        // would carry: the locker's name for other or system locks, "~" for your
                        // own lock, and "-" for anything else.
                        switch (ls.getState()) {
                            case LOCKED_BY_OTHER:
                            case LOCKED_BY_SYSTEM:
                                orig = EPTypewlac.getLockerName(ls);
                                break;
                            case LOCKED_BY_YOU:
                                orig = "~";
                                break;
                            default:
                                orig = "-";
                                break;
                        }
                        // A null style or title from the type leaves the button's current one in
                        // place.
                        String newStyleName = EPType.getTypeFor(lockStateAction.getColId()).getStyleForValue(orig);
                        String newTitle = EPType.getTypeFor(lockStateAction.getColId()).getTitleForValue(orig);

                        lockStateButton.setAjaxState(Button.AjaxState.NONE);
                        if (newStyleName != null) {
                            lockStateButton.setStyleName(newStyleName);
                        }
                        if (newTitle != null) {
                            lockStateButton.setTitle(newTitle);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable caught) {
                    // On failure the busy state is cleared and a fixed "CssButton LOCK" style
                    // replaces whatever style the button had.
                    lockStateButton.setAjaxState(Button.AjaxState.NONE);
                    lockStateButton.setStyleName("CssButton LOCK");
                }
            });

        } else {
            // Uses the same style and title mapping as the asynchronous path, but with the
            // supplied value and no remote call.
            String newStyleName = EPType.getTypeFor(lockStateAction.getColId()).getStyleForValue(columnValue);
            String newTitle = EPType.getTypeFor(lockStateAction.getColId()).getTitleForValue(columnValue);

            lockStateButton.setAjaxState(Button.AjaxState.NONE);
            if (newStyleName != null) {
                lockStateButton.setStyleName(newStyleName);
            }
            if (newTitle != null) {
                lockStateButton.setTitle(newTitle);
            }
        }
    }
}
