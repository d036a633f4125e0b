/*
 * Handles clicks on a series row's edit button, which toggles between entering edit mode and
 * saving the edits. Entering edit mode runs a chain of RPCs: confirm the series still exists, read
 * the study's lock state, then get a study lock. Depending on that state it reuses the widget's
 * lock, takes a new one, offers to break someone else's lock, or refuses. Saving sends the edited
 * data with the lock ID held by the parent widget and releases the study lock once no series row
 * is still editing. Every path ends in a button ajax state of NONE, SUCCESS or FAILURE.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.eptypes.EPTypewlac;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockState;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.SeriesData;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ConfirmationBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One instance is bound to one row and its buttons; the study and series UIDs are read once at
 * construction, so a row whose data changes to another series needs a new handler.
 */
public class SeriesEditClickHandler implements ClickHandler {
    private App app;
    private SeriesDataRow row;
    private ImageButton editButton;
    private ImageButton deleteButton;
    private ImageButton viewButton;
    private ImageButton cancelButton;
    private String studyUID;
    private String seriesUID;
    /**
     * The parent owns the study lock ID shared by all series rows of the study, so every lock,
     * save and unlock call goes through it.
     */
    private TechViewWidget parent;
	private boolean m_shouldChange;

    /**
     * The view and delete buttons may be null and every use checks for that; the edit and cancel
     * buttons are used without checks and must be non-null.
     */
    public SeriesEditClickHandler(App app, SeriesDataRow row, ImageButton editButton, ImageButton deleteButton, ImageButton viewButton, ImageButton cancelButton, TechViewWidget parent) {
        this.app = app;
        this.row = row;
        this.editButton = editButton;
        this.deleteButton = deleteButton;
        this.viewButton = viewButton;
        this.cancelButton = cancelButton;
        this.parent = parent;
        studyUID = row.getSeriesData().getStudyUID();
        seriesUID = row.getSeriesData().getSeriesUID();
    }

    @Override
    public void onClick(ClickEvent event) {

        // Clicks while the row is in edit mode mean "save"; clicks outside it start the
        // lock-and-edit sequence.
        if (row.isEditMode()) {
            // Saving happens only when validation returns no problems; otherwise the click does
            // nothing here and the row stays in edit mode.
            if (row.validate().isEmpty()) {
                editButton.setAjaxState(Button.AjaxState.WAITING);
                // The edited data is captured before the RPC so the same object is sent to the
                // server and later written back into the row on success.
                final SeriesData editedRowData = row.getEditedSeriesData();
                RPC.LIST_SERVICE.saveSeriesEdit(editedRowData, parent.getLockID(), new AsyncCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        if (viewButton != null) {
                            viewButton.setEnabled(true);
                        }
                        if (deleteButton != null) {
                            deleteButton.setEnabled(true);
                        }
                        cancelButton.setEnabled(false);
                        editButton.setIcon(ImageButtonType.EDIT);
                        editButton.setTitle(Messages.INSTANCE.ALT_TEXT_EDIT_SERIES());
                        editButton.setAjaxState(Button.AjaxState.SUCCESS);
                        // The row's displayed data is replaced with what the server accepted, then
                        // edit mode ends, which puts the row back in the state
                        // isAllSeriesInNonEdit checks.
                        row.setRowData(editedRowData, true);
                        row.setEditMode(false);
                        // The study lock is released only when the parent reports no series row
                        // still in edit mode, so the lock stays held while another series of the
                        // same study is open for editing; the unlock result and any failure are
                        // ignored.
                        if (parent.isAllSeriesInNonEdit()) {
                            RPC.LIST_SERVICE.unlockStudy(studyUID, parent.getLockID(), new AsyncCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                }

                                @Override
                                public void onFailure(Throwable caught) {
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Throwable caught) {
                        // On a failed save the row leaves edit mode and the lock is released
                        // unconditionally, whatever other rows are doing; the error text comes
                        // from the exception message.
                        editButton.setAjaxState(Button.AjaxState.FAILURE);
                        ErrorBubblePopup ebp = new ErrorBubblePopup(caught.getMessage());
                        ebp.showRelativeToElement(editButton.getElement());
                        row.setEditMode(false);
                        RPC.LIST_SERVICE.unlockStudy(studyUID, parent.getLockID(), new AsyncCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                            }

                            @Override
                            public void onFailure(Throwable caught) {
                            }
                        });
                    }
                });
            }
        } else {
			m_shouldChange = true;
			// The button shows WAITING for the whole RPC chain; each branch below replaces it with
			// NONE, SUCCESS or FAILURE.
			editButton.setAjaxState(Button.AjaxState.WAITING);

            // The series is checked first so a row deleted on the server since it was loaded is
            // refused before any lock is taken.
            RPC.LIST_SERVICE.existsSeries(studyUID, seriesUID, new AsyncCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean result) {
                    if (result) {

                        // getLockStates takes a list and returns a map keyed by study UID, so a
                        // one-element list is built and the answer is looked up by studyUID.
                        List<String> studyList = new ArrayList<String>();
                        studyList.add(studyUID);
                        RPC.LIST_SERVICE.getLockStates(studyList, new AsyncCallback<Map<String, LockState>>() {
                            @Override
                            public void onSuccess(Map<String, LockState> result) {
                                // The spinner is cleared before branching; if the server returns
                                // no state for this study, the click ends silently with the button
                                // idle.
                                editButton.setAjaxState(Button.AjaxState.NONE);
                                final LockState lockState = result.get(studyUID);
								if (lockState == null) {
									return;
								}
								String confirmMessage = Messages.INSTANCE.TECHVIEW_EDIT_SERIES();
								int confSecs = 5;
                                // This branch applies only when the server says the study is
                                // locked by this user and the lock ID matches the one the parent
                                // already holds; lockStudy is then called with that existing ID
                                // rather than requesting a new one, and the method returns before
                                // the other branches.
                                if (LockState.State.LOCKED_BY_YOU.equals(lockState.getState())
                                        && parent.getLockID() != null && lockState.isLockId(parent.getLockID())) {
									// already locked by us
                                    RPC.LIST_SERVICE.lockStudy(studyUID, parent.getLockID(), new AsyncCallback<Void>() {
                                        @Override
                                        public void onSuccess(Void result) {
                                            setEditState();
                                        }

                                        @Override
                                        public void onFailure(Throwable caught) {
                                            editButton.setAjaxState(Button.AjaxState.FAILURE);
                                            ErrorBubblePopup ebp = new ErrorBubblePopup(caught.getMessage());
                                            ebp.showRelativeToElement(editButton.getElement());
                                        }
                                    });
									return;

                                } else if (lockState.getState() != LockState.State.NOT_LOCKED) {

                                    // Any state other than NOT_LOCKED that did not match the
                                    // branch above counts as someone else's lock, including this
                                    // user's lock under a different ID.
                                    final String lockerName = EPTypewlac.getLockerName(lockState);
                                    // Lock age is appended only when the server reports one;
                                    // otherwise an empty string fills that slot in the message.
                                    String lockAge = lockState.getLockAge() != null ? Messages.INSTANCE.TECHVIEW_LOCKAGE(lockState.getLockAge()) : "";
                                    // Whether the lock may be broken depends on the session's
                                    // rights and the locker's name; if allowed, the user must
                                    // confirm in a bubble shown for 9 seconds instead of the
                                    // default 5.
                                    if (LockDescriptor.canBreakLock(app.getSession().getRights(), lockerName)) {
                                        confirmMessage += Messages.INSTANCE.TECHVIEW_DELETE_LOCKED_BREAK(lockerName, lockAge);
										confSecs = 9;
										ConfirmationBubblePopup cbp = new ConfirmationBubblePopup(
												confirmMessage,
												editButton.getElement(),
												confSecs
										);
										cbp.start(editButton.getElement(), new ClickHandler() {
                                            @Override
                                            public void onClick(ClickEvent event) {
                                                editButton.setAjaxState(Button.AjaxState.WAITING);
                                                // Breaking the lock returns a new lock ID, which
                                                // replaces the parent's so later save and unlock
                                                // calls use it.
                                                RPC.LIST_SERVICE.breakStudyLock(studyUID, false, new AsyncCallback<String>() {
                                                    @Override
                                                    public void onSuccess(String lockID) {
                                                        parent.setLockID(lockID);
														setEditState();
											        }

                                                    @Override
                                                    public void onFailure(Throwable caught) {
                                                        NotificationManager.exception(caught);
                                                        editButton.setAjaxState(Button.AjaxState.FAILURE);
											        }
										        });
									        }
								        });
                                    } else {
                                        // Without the right to break the lock, the user only sees
                                        // who holds it and how long; no lock is requested.
                                        String text = Messages.INSTANCE.TECHVIEW_DELETE_LOCKED(
                                                lockerName,
                                                lockAge
                                        );
                                        // The message's <br> markers are turned into spaces before
                                        // they go into the error bubble.
                                        ErrorBubblePopup ebp = new ErrorBubblePopup(text.replace("<br>", " "));
                                        ebp.showRelativeToElement(editButton.getElement());
                                        editButton.setAjaxState(Button.AjaxState.FAILURE);
                                    }
                                } else { //Study NOT_LOCKED
                                    // For an unlocked study the single-argument lockStudy issues a
                                    // fresh lock ID, which becomes the parent's shared ID.
                                    RPC.LIST_SERVICE.lockStudy(studyUID, new AsyncCallback<String>() {
                                        @Override
                                        public void onSuccess(String lockID) {
                                            parent.setLockID(lockID);
                                            setEditState();
                                        }

                                        @Override
                                        public void onFailure(Throwable caught) {
                                            editButton.setAjaxState(Button.AjaxState.FAILURE);
                                            ErrorBubblePopup ebp = new ErrorBubblePopup(caught.getMessage());
                                            ebp.showRelativeToElement(editButton.getElement());
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(Throwable caught) {
                                NotificationManager.exception(caught);
                                editButton.setAjaxState(Button.AjaxState.FAILURE);
                            }
                        });
                    } else {
                        // The series no longer exists on the server, so editing is refused with a
                        // fixed message instead of the exception text.
                        editButton.setAjaxState(Button.AjaxState.FAILURE);
                        ErrorBubblePopup ebp = new ErrorBubblePopup(Messages.INSTANCE.TECHVIEW_EDIT_ERROR());
                        ebp.showRelativeToElement(editButton.getElement());
                    }
                }

                @Override
                public void onFailure(Throwable caught) {
                    editButton.setAjaxState(Button.AjaxState.FAILURE);
                    ErrorBubblePopup ebp = new ErrorBubblePopup(caught.getMessage());
                    ebp.showRelativeToElement(editButton.getElement());
                }
            });
        }
    }

    /**
     * Called only after a lock is held. It swaps the edit icon for a save icon, disables view and
     * delete while editing, enables cancel and puts the row in edit mode, so the next click saves.
     */
    private void setEditState() {
        editButton.setAjaxState(Button.AjaxState.NONE);
        if (viewButton != null) {
            viewButton.setEnabled(false);
        }
        if (deleteButton != null) {
            deleteButton.setEnabled(false);
        }
        editButton.setIcon(ImageButtonType.CONFIRM);
        editButton.setTitle(Messages.INSTANCE.ALT_TEXT_SAVE());
        cancelButton.setEnabled(true);
        row.setEditMode(true);
    }

}
