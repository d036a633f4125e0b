/*
 * Builds the body of a notification that edits one or more studies. The constructor shows only a
 * wait panel. init then fetches the edit data and locks the studies over RPC, and only after both
 * calls succeed does doWidget replace the wait panel with an edit grid and set up Save, Cancel and
 * the optional shred and shortcut buttons. The lock IDs from the lock call are kept in one map
 * that both the save path and the unlock path use. setNotificationCallback must run before
 * doWidget, because doWidget reports readiness through the stored callback and notification; the
 * button getters return null until doWidget has run.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.GeneralServiceAsync;
import com.calretro.pacs.evo.client.ListServiceAsync;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.forms.StudyEditKeyValuePair;
import com.calretro.pacs.evo.client.notificationcenter.Icon;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationActionWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.editstudy.StudyEditStuff;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.statusbar.StatusBar;
import com.calretro.pacs.modules.gwt.nyui.client.waitpanel.WaitPanel;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.core.client.Callback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Notification widget for editing one or more studies.
 */
public class EditStudyWidget extends FlowPanel implements NotificationActionWidget
{
    private String titleText = "";
    /**
     * Set only at the end of doWidget, after all button parameters exist, so it stays false while
     * waiting and also when either RPC fails.
     */
    private boolean loadCompleted = false;
    /**
     * Both are filled by setNotificationCallback; doWidget uses them to report readiness, and init
     * hands them to SkipShortcutsWidget in the batch-with-shortcuts case.
     */
    private Callback<Notification,Throwable> callback;
    private Notification notf;

    private Notification.ButtonParams saveButtonParams;
    private Notification.ButtonParams cancelButtonParams;

    private WaitPanel waitPanel = new WaitPanel();

    private List<String> rowIds;
    /**
     * Filled from lockStudies in init, then passed whole to saveEditData and looked up per row ID
     * in unlockStudy.
     */
    private Map<String,String> lockIDs = new HashMap<>();

    private BasePanel basepanel;

    /**
     * True when more than one row is edited; it puts the grid into batch mode, hides the
     * apply-to-shortcut button and leaves readiness reporting to the skip-shortcuts question when
     * a shortcut list exists.
     */
    private boolean isBatch;

    private StudyEditGrid studyEditGrid;
    private final ListServiceAsync listService;

    private ArrayList<Notification.ButtonParams> additionalButtons;
    private Notification.ButtonParams shredButtonParams;
    private Notification.ButtonParams shortcutButtonParams;

    /**
     * Both flags start from server defaults in doWidget, are flipped by their toggle buttons and
     * are read by verify when saving.
     */
    private boolean isShred = false;
    private boolean isApplyToShortcut = false;
    protected List<Button> additionalButtonObjects;

    @Override
    public void setAdditionalButtons(List<Button> additionalButtons)
    {
        additionalButtonObjects = additionalButtons;
    }


    /**
     * Creates the widget for the given study rows.
     */
    public EditStudyWidget(GeneralServiceAsync generalService, ListServiceAsync listService, BasePanel basepanel, List<String> paramRowIds)
    {

        // ensureInjected adds each stylesheet at most once, so building several of these widgets
        // does not duplicate the CSS.
        Resources.INSTANCE.cssNotificationWidgets().ensureInjected();
        com.calretro.pacs.evo.client.pages.schedule.resources.Resources.INSTANCE.cssScheduleOrderPage().ensureInjected();
        this.basepanel = basepanel;

        this.listService = listService;

        rowIds = paramRowIds;

        // The wait panel is the only child until init's RPCs return; doWidget or the load failure
        // path removes it.
        add(waitPanel);
        setStyleName("edit-worklist");

        // Example: one row ID gives false and two give true; an empty list also gives false.
        isBatch = rowIds.size() > 1;
    }

    /**
     * Loads the edit data, locks the studies and then builds the widget.
     */
    @Override
    public void init()
    {
        // Edit data is fetched first and locking starts only once it arrives; if this fetch fails,
        // the wait panel is removed and the exception is shown, leaving the widget with no grid.
        RPC.LIST_SERVICE.getStudyEditStuff(rowIds, false, new AsyncCallback<StudyEditStuff>()
        {
            @Override
            public void onSuccess(final StudyEditStuff result)
            {
                // Locking runs only after the edit data succeeded, so a failed data fetch leaves
                // no lock taken.
                RPC.LIST_SERVICE.lockStudies(rowIds, new AsyncCallback<Map<String,String>>()
                {
                    @Override
                    public void onSuccess(Map<String,String> lockIDResult)
                    {
                        lockIDs = lockIDResult;
                        // For a batch edit with a shortcut list, the current notification is
                        // dismissed and replaced by a warning notification holding
                        // SkipShortcutsWidget, which receives the lock IDs, the stored
                        // notification and the callback.
                        if (isBatch)
                        {
                            if (result.getShortcutList() != null)
                            {
                                // We need to show the "skip shortcuts" question

                                SkipShortcutsWidget ssw = new SkipShortcutsWidget(result, lockIDs, notf, callback);

                                Notification ssn = new Notification(ssw);
                                ssn.setIcon(Icon.WARNING);

                                NotificationManager.dismissCurrentNotification();
                                NotificationManager.notify(ssn);
                            }
                        }

                        // Runs in every lock success case, including the one above, so the grid
                        // and buttons are built even while the skip question is shown.
                        doWidget(result);

                    }

                    @Override
                    public void onFailure(Throwable caught)
                    {
                    }
                });
            }

            @Override
            public void onFailure(Throwable caught)
            {
                remove(waitPanel);
                NotificationManager.exception(caught);
            }
        });
    }


    private void doWidget(StudyEditStuff result)
    {
        // Removes the wait panel added in the constructor before the grid takes its place.
        remove(waitPanel);

        // The grid is kept in a field because verify reads its field list when Save is clicked.
        add(studyEditGrid = new StudyEditGrid(result, isBatch, null, result.getLayoutType(), result.getDisabledFields(), false));

        saveButtonParams = new Notification.ButtonParams(
                ImageButtonType.CONFIRM,
                Messages.INSTANCE.BUTTON_SAVE(),
                new ClickHandler()
                {
                    @Override
                    public void onClick(ClickEvent event)
                    {
                        // Save neither closes nor unlocks directly; verify decides between sending
                        // the changes and just releasing the locks.
                        verify();
                    }
                }
        );

        cancelButtonParams = new Notification.ButtonParams(
                ImageButtonType.CANCEL,
                Messages.INSTANCE.BUTTON_CANCEL(),
                new ClickHandler()
                {
                    @Override
                    public void onClick(ClickEvent event)
                    {
                        // Cancel only releases the locks; no edit data is sent.
                        unlockStudy();
                    }
                }
        );

        additionalButtons = new ArrayList<>();

        // Example: "UserHard" and "Hard" both start with shred on, any other mode, including null,
        // starts it off.
        isShred = ("UserHard".equals(result.getDefaultEditMode())
                 || "Hard".equals(result.getDefaultEditMode()));
        isApplyToShortcut = result.isEditShortcut();

        // Only modes starting with "User" get a shred toggle; for "Hard" the flag stays fixed at
        // true, and for other modes it stays fixed at false.
        if (result.getDefaultEditMode() != null && result.getDefaultEditMode().startsWith("User"))
        {
            shredButtonParams = new Notification.ButtonParams(
                    isShred ? ImageButtonType.SHRED_ON : ImageButtonType.SHRED,
                    Messages.INSTANCE.EDIT_STUDY_SHRED_EDIT(),
                    new ClickHandler()
                    {
                        // The icon is chosen from the current flag before the flag is flipped, so
                        // the new icon matches the new value.
                        @Override
                        public void onClick(ClickEvent event)
                        {
                            ((ImageButton) event.getSource()).setIcon(
                                    isShred ? ImageButtonType.SHRED : ImageButtonType.SHRED_ON);
                            isShred = !isShred;
                        }
                    }
            );

            additionalButtons.add(shredButtonParams);
        }


        // Always built, but added below only for a single-row edit whose row is the first shortcut
        // entry.
        shortcutButtonParams = new Notification.ButtonParams(
                isApplyToShortcut ? ImageButtonType.APPLY_TO_SHORTCUT_ON : ImageButtonType.APPLY_TO_SHORTCUT,
                Messages.INSTANCE.EDIT_STUDY_APPLY_TO_SHORTCUT(),
                new ClickHandler()
                {
                    @Override
                    public void onClick(ClickEvent event)
                    {
                        ((ImageButton) event.getSource()).setIcon(
                                isApplyToShortcut ? ImageButtonType.APPLY_TO_SHORTCUT : ImageButtonType.APPLY_TO_SHORTCUT_ON);
                        isApplyToShortcut = !isApplyToShortcut;
                    }
                }
        );

        // A sanitized shortcut still shows the button when it qualifies, but disabled, so
        // isApplyToShortcut keeps its server default.
        if (result.isSanitizedShortcut())
        {
            shortcutButtonParams.disabled = true;
        }

        // Example: editing one row whose ID equals the "SYUI" value of the first shortcut-list
        // entry shows the button; two rows, no shortcut list or a different ID hide it.
        if (!isBatch && (result.getShortcutList() != null) && rowIds.get(0).equals(result.getShortcutList().get(0).get("SYUI")))
        {
            additionalButtons.add(shortcutButtonParams);
        }

        // Set before the callback fires, so anything the callback triggers already sees the widget
        // as loaded.
        loadCompleted = true;

        // In batch mode with shortcuts, readiness is left to SkipShortcutsWidget, which got the
        // callback in init; otherwise it is reported here with the holding notification, and a
        // null callback skips it.
        if (!isBatch || (result.getShortcutList() == null))
        {
            if (callback != null)
                callback.onSuccess(notf);
        }
    }


    /**
     * Sends one unlock request per row with that row's lock ID; the requests are independent, so
     * one failing is reported without stopping the others.
     */
    private void unlockStudy()
    {
        for (String rowId : rowIds)
        {
            listService.unlockStudy(rowId, lockIDs.get(rowId), new AsyncCallback<String>()
            {
                @Override
                public void onSuccess(String result)
                {
                }

                @Override
                public void onFailure(Throwable caught)
                {
                    NotificationManager.exception(caught);
                }
            });
        }
    }


    /**
     * Gathers new values from the grid keyed by edit column ID, then either saves them with the
     * current locks and flags or, when nothing qualifies, just unlocks.
     */
    private void verify()
    {
        Map<String,String> newValues = new HashMap<String,String>();
        for (int i = 0; i < studyEditGrid.getListNum(); i++)
        {
            StudyEditKeyValuePair kvp = studyEditGrid.getFieldList().get(i);

            EPType type = kvp.getType();

            // Example: outside batch mode, a field whose EPType reports a change is included and
            // untouched ones are skipped; in batch mode each field that is not disabled is
            // included, changed or not. Fields with the same edit column ID overwrite each other,
            // the last one winning.
            if ((!kvp.isBatchMode() && type != null && type.isChanged()) || (kvp.isBatchMode() && !kvp.isDisabled()))
            {
                Debug.console("EditPopup - verify - " + type.getEditColId() + "/" + type.getOldValue() + "/" + type.getEditValue());

                newValues.put(type.getEditColId(), type.getEditValue());
            }
        }

        // An empty map means there is nothing to save, so the server save is skipped and the locks
        // are released at once.
        if (!newValues.isEmpty())
        {
            // The shred and shortcut flags are the toggle states at the moment Save was clicked.
            listService.saveEditData(rowIds, lockIDs, newValues, false, isShred, isApplyToShortcut, new AsyncCallback<String>()
            {
                @Override
                public void onSuccess(String result)
                {
                    // On success only a list refresh is requested; unlockStudy is called only on
                    // the failure and empty paths.
                    basepanel.initiateRefresh();
                }

                @Override
                public void onFailure(Throwable caught)
                {
                    NotificationManager.exception(caught);
                    // After a failed save the error is shown first, then the locks are released so
                    // the studies are not left locked by this widget.
                    unlockStudy();
                }
            });
        }
        else
        {
            unlockStudy();
        }
    }


    /**
     * Not used by this widget.
     */
    @Override
    public void onShow()
    {
    }


    /**
     * Returns if the widget is completely loaded and ready to be rendered on screen.
     */
    @Override
    public boolean isLoadCompleted()
    {
        return loadCompleted;
    }

    /**
     * Set's this widget's callback and notification variables.
     *
     * @param callback The callback {@link Callback} that handles more in depth loading. Can be null.
     * @param notf The notification that holds this widget.
     */
    @Override
    public void setNotificationCallback(Callback<Notification,Throwable> callback,
                                        Notification notf)
    {
        this.callback = callback;
        this.notf = notf;
    }


    /**
     * Returns the title text of the contents of this widget.
     * Not applicable in the current setup of the widget.
     */
    @Override
    public String getTitleText()
    {
        return titleText;
    }


    /**
     * Returns the confirmation ("Save") button's parameters.
     */
    @Override
    public Notification.ButtonParams getConfirmButtonParams()
    {
        return this.saveButtonParams;
    }


    /**
     * Returns the cancel ("Cancel") button's parameters.
     */
    @Override
    public Notification.ButtonParams getCancelButtonParams()
    {
        return this.cancelButtonParams;
    }


    /**
     * Not used by this widget.
     */
    @Override
    public void setStatusBar(StatusBar statusBar)
    {
    }

    /**
     * Enables the confirm button.
     *
     * @param confirm The confirm {@link Button}.
     */
    @Override
    public void setConfirmButton(Button confirm)
    {
        // Enabled as soon as it is handed over; what gets sent is decided later in verify.
        confirm.setEnabled(true);
    }

    /**
     * Not used by this widget.
     *
     * @param cancel The cancel {@link Button}
     */
    @Override
    public void setCancelButton(Button cancel)
    {
    }

    /**
     * Registers a close handler on this widget.
     */
    @Override
    public HandlerRegistration addCloseHandler(CloseHandler<Boolean> handler)
    {
        // Uses this widget's own GWT handler manager, so close events fired on this widget reach
        // the handler with a Boolean value.
        return addHandler(handler, CloseEvent.getType());
    }

    /**
     * Returns the parameters of the shred and shortcut buttons, if shown.
     */
    @Override
    public List<Notification.ButtonParams> getAdditionalButtons()
    {
        // Null before doWidget; afterwards zero to two entries, the shred button first when
        // present.
        return additionalButtons;
    }

    /**
     * A static helper method creating {@link EditStudyWidget EditStudyWidget}s and
     * opening a {@link Notification Notification}s.
     *
     * @param generalService The {@link GeneralServiceAsync GeneralServiceAsync} instance.
     */
    public static void openEditPopup(final GeneralServiceAsync generalService, ListServiceAsync listService, BasePanel basepanel, List<String> rowIDs)
    {
        // The notification is created with the title "Edit popup", critical urgency and an
        // information icon.
        final Notification notf = new Notification(
            "Edit popup",
            Notification.Urgency.CRITICAL,
            Icon.INFORMATION
        );

        final EditStudyWidget actionWidget = new EditStudyWidget(generalService, listService, basepanel, rowIDs);
        // The widget is attached before notify, so the shown notification already holds it; init
        // is not called here.
        notf.setWidget(actionWidget);

        NotificationManager.notify(notf);
    }
}
