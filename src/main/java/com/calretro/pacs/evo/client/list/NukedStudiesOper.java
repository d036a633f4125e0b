/*
 * Deletes one nuked study at a time. Before deleting, it shows warnings that the user confirms or
 * cancels. The click handler takes a single row, starts the shared busy popup and checks the row's
 * NSTY type. The MERGE_OR_SPLIT and MOVED_TO_HUB types first need an acknowledgement.
 * checkStudyDevices then asks the server which child devices hold the study and warns if there are
 * any, after which execute deletes the study, shows a summary and marks the list modified. Each
 * confirm, cancel or RPC outcome ends the busy popup, and the same popup also covers page loading.
 */
package com.calretro.pacs.evo.client.list;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.evo.client.forms.BusyPopupManager;
import com.calretro.pacs.evo.client.list.gui.TableWindow;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.list.popup.NukedStudiesSummaryPopup;
import com.calretro.pacs.evo.client.notificationcenter.Icon;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedStudiesEnum;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedTypeEnum;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.StudyCleanupSummary;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

public class NukedStudiesOper extends ListOper {

    /**
     * The popup is static and is created and initialized once when the class loads, so all
     * instances share one popup.
     */
    private static final BusyPopupManager busyPopupManager;
    static {
        busyPopupManager = new BusyPopupManager(false);
        busyPopupManager.initialize();
    }

    public NukedStudiesOper(ToolBar toolbar) {
        super(toolbar);
    }

    @Override
    public void onGenerateResultStart() {
        // The busy popup covers result generation and is closed in onGenerateResultCompleted.
        busyPopupManager.onStart(Messages.INSTANCE.BUSYPOPUP_LOADING_PAGE());
    }

    @Override
    public void onGenerateResultCompleted(TableWindow tableWindow) {
        busyPopupManager.onSuccess();
    }

    /**
     * This is the last step of the delete chain and runs only after every warning has been passed
     * or confirmed.
     */
    private void execute(final String studyUID) {
        RPC.GENERAL_SERVICE.deleteNukedStudy(studyUID, new AsyncCallback<StudyCleanupSummary>() {
            @Override
            public void onSuccess(final StudyCleanupSummary result) {
                final NukedStudiesSummaryPopup summaryPopup = new NukedStudiesSummaryPopup(Messages.INSTANCE.NUKEDSTUDIES_SUMMARY_TITLE(), studyUID, result);
                // The summary popup is put into its loading state before it is shown, then marked
                // complete, since the result is already available.
                summaryPopup.resetToLoading();
                Notification acknowledge = new Notification(summaryPopup);
                NotificationManager.notify(acknowledge);
                summaryPopup.loadCompleted();
                // Marking the list modified lets the base panel refresh it after the delete.
                NukedStudiesOper.this.getBasePanel().listModified();
                busyPopupManager.onSuccess();
            }

            @Override
            public void onFailure(Throwable caught) {
                busyPopupManager.onFailure();
                NotificationManager.exception(caught);
            }
        });
    }

    /**
     * This step runs before execute; a server call failure stops the chain and no delete is
     * requested.
     */
    private void checkStudyDevices(final String studyUID) {
        RPC.GENERAL_SERVICE.nukedStudyOnChildDevices(studyUID, new AsyncCallback<String[]>() {
            @Override
            public void onSuccess(String[] result) {
                // A null or empty array means no child device holds the study, so the delete
                // proceeds without asking.
                if ((result != null) && (result.length > 0)) {
                    // For example, the devices ["A", "B"] appear in the warning as "A, B".
                    final String devicelist = String.join(", ", result);
                    Notification warnNotf = new Notification(Messages.INSTANCE.NUKEDSTUDIES_STUDYONCHILD_WARNING(devicelist), Notification.Urgency.CRITICAL, Icon.WARNING);
                    warnNotf.setConfirmButton(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_ACKNOWLEDGE(), new ClickHandler() {
                        public void onClick(ClickEvent event) {
                            NukedStudiesOper.this.execute(studyUID);
                        }
                    });
                    warnNotf.setCancelButton(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL(), new ClickHandler() {
                        public void onClick(ClickEvent event) {
                            // Cancelling ends the busy popup without calling the server, which
                            // counts as a normal end rather than a failure.
                            busyPopupManager.onSuccess();
                        }
                    });
                    NotificationManager.notify(warnNotf);
                } else {
                    NukedStudiesOper.this.execute(studyUID);
                }
            }

            @Override
            public void onFailure(Throwable caught) {
                busyPopupManager.onFailure();
                NotificationManager.exception(caught);
            }
        });
    }

    @Override
    public ClickHandler getHandler(final ListAction action, final Batchable object) {
        // Only NUKEDSTUDIES_DELETE is handled here; any other type falls through to the
        // one-argument superclass handler, which gets no target object.
        switch (action.getType()) {
            case NUKEDSTUDIES_DELETE:
                return new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
                        Object source = event.getSource();
                        TableRow row = getSingleRow(action, object, source);
                        // When no single row can be resolved, a warning is shown and the busy
                        // popup is never started.
                        if (row == null) {
                            NotificationManager.warning(Messages.INSTANCE.GROUPLIST_SINGLE_TARGET_OP());
                        } else {
                            // The busy popup starts before any warning or RPC, and each branch
                            // below must end it.
                            busyPopupManager.onStart(Messages.INSTANCE.BUSYPOPUP_EXECUTING());
                            String studyUID = row.getID();
                            // The NSTY column holds the nuked type as an enum constant name, which
                            // is compared against the NukedTypeEnum names.
                            String nsType = row.getColIdValue(ColidEnum.NSTY.name());
                            if (NukedTypeEnum.MERGE_OR_SPLIT.name().equals(nsType) || NukedTypeEnum.MOVED_TO_HUB.name().equals(nsType)) {
                                String message = "Unexpected nuked study type";
                                if (NukedTypeEnum.MERGE_OR_SPLIT.name().equals(nsType)) {
                                    message = Messages.INSTANCE.NUKEDSTUDIES_SPLITMERGE_WARNING();
                                } else if (NukedTypeEnum.MOVED_TO_HUB.name().equals(nsType)) {
                                    message = Messages.INSTANCE.NUKEDSTUDIES_MOVEDTOHUB_WARNING();
                                }
                                Notification warnNotf = new Notification(message, Notification.Urgency.CRITICAL, Icon.WARNING);
                                warnNotf.setConfirmButton(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_ACKNOWLEDGE(), new ClickHandler() {
                                    public void onClick(ClickEvent event) {
                                        NukedStudiesOper.this.checkStudyDevices(studyUID);
                                    }
                                });
                                warnNotf.setCancelButton(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL(), new ClickHandler() {
                                    public void onClick(ClickEvent event) {
                                        busyPopupManager.onSuccess();
                                    }
                                });
                                NotificationManager.notify(warnNotf);
                            } else {
                                // Every other nuked type skips the type warning and goes straight
                                // to the device check.
                                NukedStudiesOper.this.checkStudyDevices(studyUID);
                            }
                        }
                    }
                };
        }
        return super.getHandler(action);
    }

    @Override
    public List<Widget> getTopWidgets() {
        return new ArrayList<Widget>();
    }

    @Override
    public List<ImageButton> getTopButtons() {
        return new ArrayList<ImageButton>();
    }

    @Override
    public String getRowId() {
        if ((getRowData() == null) || (getFields() == null)) {
            return null;
        }
        // The study id used by the delete handler comes from the NUKEDSTUDIES_ID column of the
        // current row.
        return (String)getRowData().get(getFields().getIndex(NukedStudiesEnum.NUKEDSTUDIES_ID));
    }
}
