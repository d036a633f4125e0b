/*
 * Shows a confirmation popup for deleting the reports of one study. `init` fetches the report
 * list, requests a study lock, then builds the study and report tables, the warning texts and a
 * reason box. Confirm sends the study, lock ID and typed reason to `deleteReport` and closes the
 * patient folder viewer on success, while cancel releases the lock through `unlockStudy`. The
 * popup works through members it inherits from `BasePopup` (`confirmButton`, the button params,
 * `loadCompleted`, `callback`, `notf`), so the button params exist only after `createGUI` has run.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.WidgetValuePair;
import com.calretro.pacs.evo.client.forms.builder.FormBuilder;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.evo.client.forms.builder.GroupBuilder;
import com.calretro.pacs.evo.client.list.gui.box.prelude.PatientFolderPanel;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.datastructure.table.GenericRecord;
import com.calretro.pacs.modules.gwt.datastructure.table.GenericTable;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.deleteReport.DeleteReportData;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Column;
import com.calretro.pacs.modules.gwt.nyui.client.builder.ObjectListTableBuilder;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextArea;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

public class DeleteReportPopup extends BasePopup {

    /**
     * Owner of the viewer; its `closeViewer` is called once the report deletion succeeds.
     */
    PatientFolderPanel patientFolder;

    TextArea reasonEditor;
    Label debug;

    /**
     * Identifies the study for every service call this popup makes.
     */
    String study;
    /**
     * Null until the `lockStudy` reply arrives; then passed to both `deleteReport` and
     * `unlockStudy`.
     */
    String lockID;

    /**
     * Builds one column per field the table reports, headed by that field's display name, with
     * each cell a plain label of the record's value for the field; a table with three fields gives
     * a three-column grid.
     */
    Grid getTable(GenericTable table) {
        ObjectListTableBuilder<GenericRecord> tableBuilder = Builder.ObjectListTable(table);
        tableBuilder.addStyleName("ObjectTable");
        // `fld` is final so each anonymous column keeps its own field key when its cells are
        // rendered later.
        for (final String fld : table.getFields()) {
            tableBuilder.addColumn(new Column<GenericRecord>(table.getFieldName(fld)) {
                @Override
                public Widget getWidget(GenericRecord record) {
                    return new Label(record.getValue(fld));
                }
            });
        }
        return tableBuilder.build();
    }

    @Override
    public String getTitleText() {
        return Messages.INSTANCE.DELETE_REPORTS_TITLE();
    }

    /**
     * Runs only after the report list has loaded and appends widgets in display order: study
     * table, reports table, notices, reason form, and finally the button params the host reads.
     */
    void createGUI(DeleteReportData reportData) {
        addStyleName("DeleteReportPanel");

        GroupBuilder studyGroup = FormsBuilder.FormGroup();
        studyGroup.addStyleName("TableGroup");
        studyGroup.setCaption(Messages.INSTANCE.DELETE_REPORTS_LABEL_STUDY());
        FlowPanel studyPanel = new FlowPanel();
        studyPanel.add(getTable(reportData.getStudyData()));
        studyGroup.add(studyPanel);
        add(studyGroup.build());

        GroupBuilder reportsGrp = FormsBuilder.FormGroup();
        reportsGrp.addStyleName("TableGroup");
        reportsGrp.setCaption(Messages.INSTANCE.DELETE_REPORTS_LABEL_REPORTS());
        FlowPanel reportsPanel = new FlowPanel();
        reportsPanel.add(getTable(reportData.getReportData()));
        reportsGrp.add(reportsPanel);
        add(reportsGrp.build());
        
        add(Builder.Label(Messages.INSTANCE.DELETE_REPORTS_NOTIFY_DELETE()).addStyleName("ConfirmMessage").build());
        // The extra notice about distributed copies appears only when the report data is flagged
        // final.
        if(reportData.isFinal()) {
        	add(Builder.Label(Messages.INSTANCE.DELETE_REPORTS_NOTIFY_DISTRIBUTED_COPIES()).addStyleName("ConfirmMessage").build());
        }

        FormBuilder fb = FormsBuilder.Form();
        GroupBuilder formGrp = FormsBuilder.FormGroup();
        formGrp.styleName("DeleteReportFormGroup");

        FlowPanel reasonWidget = new FlowPanel();
        reasonEditor = new TextArea();
        reasonEditor.setVisibleLines(5);
        reasonEditor.setCharacterWidth(70);
        // Enables confirm only while the reason is non-empty, checked on every key release; a
        // single typed space already counts as a reason.
        KeyUpHandler reasonHandler = new KeyUpHandler() {

            @Override
            public void onKeyUp(KeyUpEvent event) {
                if (reasonEditor.getValue().isEmpty()) {
                    confirmButton.setTitle(Messages.INSTANCE.DELETE_REPORTS_ALT_TEXT_DELETE_DISABLED());
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setTitle(Messages.INSTANCE.DELETE_REPORTS_ALT_TEXT_DELETE_ENABLED());
                    confirmButton.setEnabled(true);
                }
            }
        };
        reasonEditor.addKeyUpHandler(reasonHandler);
        reasonWidget.add(reasonEditor);
        final Label reasonLabel = Builder.Label(Messages.INSTANCE.DELETE_REPORTS_LABEL_PROVIDE_REASON()).build();
        formGrp.add(new WidgetValuePair(reasonLabel, reasonWidget));
        fb.add(formGrp.build());
        add(fb.build());

        // The tooltip starts as the disabled text; the key-up handler swaps it as the reason is
        // filled or cleared.
        confirmButtonParams = new Notification.ButtonParams(ImageButtonType.DELETE,
                Messages.INSTANCE.DELETE_REPORTS_ALT_TEXT_DELETE_DISABLED(), new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // Sends the reason as typed at click time and whatever `lockID` is held then,
                // which is still null if the lock reply has not arrived; a failure only shows an
                // exception notification.
                RPC.LIST_SERVICE.deleteReport(study, lockID, reasonEditor.getValue(), new AsyncCallback<Void>() {

                    @Override
                    public void onFailure(Throwable caught) {
                        NotificationManager.exception(caught);

                    }

                    @Override
                    public void onSuccess(Void result) {
                        patientFolder.closeViewer();
                    }
                });

            }
        });

        cancelButtonParams = new Notification.ButtonParams(ImageButtonType.CANCEL,
                Messages.INSTANCE.BUTTON_CANCEL(), new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // Cancelling releases the study lock requested in `init`.
                unlockStudy();
            }
        });

    }

    /**
     * Only stores the folder and study; no service call happens until `init` runs.
     */
    public DeleteReportPopup(PatientFolderPanel patientFolder, String study) {
        this.patientFolder = patientFolder;
        this.study = study;
        this.lockID = null;
    }

    @Override
    public void init() {
        // The report data loads first and the lock is requested only after that succeeds, so a
        // failed load never asks for a lock.
        RPC.LIST_SERVICE.getReportList(study, new AsyncCallback<DeleteReportData>() {

            @Override
            public void onFailure(Throwable caught) {
                // On load failure the popup reports success to its host and closes before showing
                // the error; a `UserlandException` is shown as a plain warning, anything else as
                // an exception.
                callbackSuccess(true);
                close();
                if (caught instanceof UserlandException) {
                    NotificationManager.warning(caught.getMessage());
                } else {
                    NotificationManager.exception(caught);
                }
            }

            @Override
            public void onSuccess(DeleteReportData reportData) {
                // The lock request is not awaited: the GUI is built straight away and `lockID` is
                // filled in when the reply comes back, while a lock failure is ignored.
                RPC.LIST_SERVICE.lockStudy(study, new AsyncCallback<String>() {

                    @Override
                    public void onSuccess(String lockID) {
                        DeleteReportPopup.this.lockID = lockID;
                    }

                    @Override
                    public void onFailure(Throwable caught) {
                    }
                });
                createGUI(reportData);
                // `loadCompleted` is set before notifying, and the callback fires only if the host
                // registered one before the load finished.
                loadCompleted = true;
                if (callback != null) {
                    callback.onSuccess(notf);
                }
            }
        });
    }

    /**
     * Sends the stored study and `lockID`; success needs no action and a failure is shown as an
     * exception notification.
     */
    void unlockStudy() {
        RPC.LIST_SERVICE.unlockStudy(study, lockID, new AsyncCallback<String>() {

            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(Throwable caught) {
                NotificationManager.exception(caught);
            }
        });
    }
}
