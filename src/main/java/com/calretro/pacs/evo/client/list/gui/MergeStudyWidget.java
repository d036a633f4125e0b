/*
 * Builds the body of a notification dialog for merging studies. init locks the given study IDs,
 * then fetches merge data with the returned lock IDs and fills a grid where one checkbox per study
 * picks the primary study, plus a keep-all-reports toggle. The confirm button's async action
 * copies those choices into the fetched MergeWidgetData and sends it with the lock map to
 * mergeStudies. Closing or unloading the widget releases the locks through unlockStudies. The
 * callback given to setNotificationCallback before init learns whether loading succeeded, and
 * confirm relies on data and keepCheckBox, which only a successful load sets.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.AsyncButtonParams;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationActionWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.merge.MergeWidgetData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.StudyRecordRow;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.client.statusbar.StatusBar;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.core.client.Callback;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MergeStudyWidget extends FlowPanel implements NotificationActionWidget{
    /**
     * Study IDs to merge; replaced by the constructor argument, and its first entry must be
     * non-empty for init to proceed.
     */
    private List<String> studyList = new ArrayList<String>();

    /**
     * Lock IDs returned by lockStudies, passed on to getMergeWidgetData, mergeStudies and
     * unlockStudies; if locking fails it stays empty, so unlock sends an empty map.
     */
    private Map<String, String> lockIdMap = new HashMap<String, String>();
    /**
     * Becomes true only after the grid is built from a non-empty study table; reported through
     * isLoadCompleted.
     */
    private boolean loadCompleted = false;
    /**
     * Empty until the load succeeds, then the localized merge title.
     */
    private String titleText = "";

    /**
     * Set by setNotificationCallback; every exit of init calls onSuccess or onFailure on it when
     * it is non-null.
     */
    Callback<Notification, Throwable> callback;
    private Notification notf;

    private Notification.ButtonParams confirmButtonParams;
    private Notification.ButtonParams cancelButtonParams;

    private ImageButtonToggle keepCheckBox;

    /**
     * Maps each study's Syui to its primary-study checkbox; the confirm action reads it to find
     * the checked row.
     */
    private Map<String, ImageButtonToggle> checkMap = new HashMap<String, ImageButtonToggle>();

    /**
     * Merge data from the server; the confirm action writes the primary study and report flag into
     * it before sending it back.
     */
    private MergeWidgetData data;

    protected List<Button> additionalButtons;

    public void setAdditionalButtons(List<Button> additionalButtons) {
        this.additionalButtons = additionalButtons;
    }

    /**
     * Stores the list reference and prepares the button parameters; no server call happens until
     * init.
     */
    public MergeStudyWidget(List<String> pStudyList) {
                
        Resources.INSTANCE.cssNotificationWidgets().ensureInjected();
        Resources.INSTANCE.cssSimpleDataRow().ensureInjected();

        studyList = pStudyList;
        setStyleName("MergeStudyPanel");

        // Closing the widget releases the study locks; unlock clears releaseLock, so a later
        // onUnload does not send a second request.
        addCloseHandler(new CloseHandler<Boolean>() {
            @Override
            public void onClose(CloseEvent<Boolean> event) {
                unlock();
            }
        });
        
        cancelButtonParams = new Notification.ButtonParams(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL(), null);
        
        confirmButtonParams = new AsyncButtonParams<Boolean>(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_MERGE()) {

            @Override
            protected void asyncExecution(AsyncCallback<Boolean> callback) {

                // If several boxes were down, the last one iterated would win; if none is down,
                // the primary study from the server stays in data.
                for(Map.Entry<String, ImageButtonToggle> entry : checkMap.entrySet()){
                    if(entry.getValue().isDown()){
                        data.setPrimaryStudy(entry.getKey());
                    }
                }

                // keepCheckBox exists only after a successful load, so this action assumes init
                // completed.
                data.setKeepAllReports(keepCheckBox.isDown());

                // The same lock map taken in init goes with the merge request; the Boolean answer
                // reaches doSuccess.
                RPC.LIST_SERVICE.mergeStudies(data, lockIdMap, callback);
            }

            @Override
            protected void doSuccess(Boolean result) {
                // True means the merge has started; false shows a merge error notification.
                if(result){
                    NotificationManager.info(Messages.INSTANCE.CASES_MERGE_MERGIN_HAS_STARTED());
                }else{
                    NotificationManager.error(Messages.INSTANCE.MERGE_ERROR_TITLE());
                }
            }      
            
        };

    }

    @Override
    public void init() {

        // Rejects a null or empty list, or an empty first ID, before any lock is requested; the
        // failure is shown and reported to the callback.
        if(studyList == null || studyList.size() == 0 || studyList.get(0).isEmpty()){

            UserlandException caught = new UserlandException(Messages.INSTANCE.MERGESTUDY_ERROR_CANT_LOAD());

            NotificationManager.exception(caught);

            if(callback != null) callback.onFailure(caught);

            return;
        }

        // Locking comes first because getMergeWidgetData and the merge both need the lock IDs it
        // returns.
        RPC.LIST_SERVICE.lockStudies(studyList, new AsyncCallback<Map<String,String>>() {
            @Override
            public void onSuccess(Map<String, String> pLockIds) {
                lockIdMap = pLockIds;

                RPC.LIST_SERVICE.getMergeWidgetData(studyList, lockIdMap, new AsyncCallback<MergeWidgetData>() {

                    @Override
                    public void onSuccess(MergeWidgetData result) {

                        // An empty study table counts as a load failure, leaving data null and
                        // loadCompleted false.
                        if(result.getStudyTable().size() > 0){

                            data = result;

                            titleText = Messages.INSTANCE.EPSERV_LISTACTION_STUDY_MERGE();

                            String[] colids = result.getStudyColids();

                            // One header row plus one row per study, and one checkbox column plus
                            // one column per colid; for 2 studies and 3 colids the grid is 3 rows
                            // by 4 columns.
                            final Grid g = new Grid(result.getStudyTable().size() + 1, colids.length + 1);
                            g.setWidget(0, 0,  new Label(Messages.INSTANCE.MERGESTUDIES_PRIMARY_STUDY()));

                            for(int j = 1; j < colids.length + 1; j++){
                                // Header names come from the entry keys of the first study row, so
                                // every row is expected to list its entries in the same order.
                                g.setWidget(0, j,  new Label(DomainColId.getFieldName(result.getStudyTable().get(0).getData().getEntry(j-1).getKey())));
                            }

                            for(int i = 0; i < result.getStudyTable().size(); i++){
                                final StudyRecordRow row = result.getStudyTable().get(i);

                                final ImageButtonToggle rowCheck = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");

                                // Keyed by Syui, so two rows with the same Syui would share one
                                // entry and the earlier checkbox would drop out of the map.
                                checkMap.put(row.getSyui(), rowCheck);

                                // only one row can be the primary study
                                rowCheck.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

                                    @Override
                                    public void onValueChange(ValueChangeEvent<Boolean> event) {
                                        // Runs on any change, including unchecking, and clears
                                        // every other checkbox in checkMap.
                                        for(Map.Entry<String, ImageButtonToggle> entry : checkMap.entrySet()){
                                            if(!entry.getValue().equals(event.getSource())){
                                                entry.getValue().setDown(false, true);
                                            }
                                        }
                                    }
                                });

                                // Preselects the primary study suggested by the server, so
                                // confirming without changes keeps it.
                                if(row.getSyui().equals(result.getPrimaryStudy())){
                                    rowCheck.setDown(true);
                                }

                                g.setWidget(i+1, 0,  rowCheck);

                                for(int j = 1; j < colids.length + 1; j++){
                                    // Each cell's text is formatted with displayTextMul by the
                                    // shared type of the domain element for that entry's key.
                                    g.setWidget(i+1, j, new Label(DomainColId.getDomainElem(row.getData().getEntry(j-1).getKey()).getSharedType().displayTextMul(row.getData().getEntry(j-1).getValue())));
                                }

                            }

                            MergeStudyWidget.this.add(g);

                            Label label = new Label(Messages.INSTANCE.CASES_MERGE_PATIENT_AND_STUDY_COPIED());
                            label.setStyleName("Total");
                            MergeStudyWidget.this.add(label);

                            FlowPanel checkBoxContainer = new FlowPanel();
                            checkBoxContainer.setStyleName("CheckBox");

                            keepCheckBox = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, "");

                            checkBoxContainer.add(keepCheckBox);

                            Label checkBoxLabel = new Label(Messages.INSTANCE.CASES_MERGE_KEEP_ALL_REPORTS());
                            checkBoxLabel.setStyleName("Label");

                            checkBoxContainer.add(checkBoxLabel);

                            HTML htmlLabel = new HTML(Messages.INSTANCE.CASES_MERGE_IF_CHECKED_IF_CLEARED());
                            htmlLabel.setStyleName("Explanation");

                            checkBoxContainer.add(htmlLabel);

                            MergeStudyWidget.this.add(checkBoxContainer);
                            
                            // Marked complete only after all widgets are added, so the
                            // notification sees a fully built panel.
                            loadCompleted = true;
                            if(callback != null) callback.onSuccess(notf);
                            
                        }else{
                            UserlandException caught = new UserlandException(Messages.INSTANCE.MERGESTUDY_ERROR_CANT_LOAD());

                            NotificationManager.exception(caught);

                            if(callback != null) callback.onFailure(caught);
                        }
                    }

                    @Override
                    public void onFailure(Throwable caught) {
                        NotificationManager.exception(caught);
                        if(callback != null) callback.onFailure(caught);
                    }
                });
            }

            @Override
            public void onFailure(Throwable caught) {
                NotificationManager.exception(caught);
                if(callback != null) callback.onFailure(caught);
            }
        });

    }
    
    /**
     * True until unlock runs once; keeps onUnload from unlocking again after a close.
     */
    private boolean releaseLock = true;
    
    @Override
    public void onUnload() {
        if(releaseLock)
        {
            unlock();
        }
    }
    
    void unlock() {
        // Cleared before the request, so an unload that follows a close does not send a second
        // unlock.
        releaseLock = false;

        // The result and any failure of unlocking are ignored, and the user gets no feedback.
        RPC.LIST_SERVICE.unlockStudies(lockIdMap, new AsyncCallback<String>() {

            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFailure(Throwable caught) {
            }
        });
    } 

    @Override
    public boolean isLoadCompleted() {
        return loadCompleted;
    }

    @Override
    public void setNotificationCallback(Callback<Notification, Throwable> callback, Notification notf) {
        this.callback = callback;
        this.notf = notf;
    }

    @Override
    public void setConfirmButton(Button confirm) {
        // The confirm button is enabled as soon as the notification hands it over, whatever
        // loadCompleted says.
        confirm.setEnabled(true);
    }

    @Override
    public void setCancelButton(Button cancel) {

    }
    
    @Override
    public String getTitleText() {
        return titleText;
    }

    @Override
    public Notification.ButtonParams getConfirmButtonParams() {
        return confirmButtonParams;
    }

    @Override
    public Notification.ButtonParams getCancelButtonParams() {
        return cancelButtonParams;
    }

    @Override
    public List<Notification.ButtonParams> getAdditionalButtons() {
        return null;
    }

    @Override
    public void setStatusBar(StatusBar statusBar) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public HandlerRegistration addCloseHandler(CloseHandler<Boolean> handler) {
        // Registers close handlers on this widget's own handler manager; the constructor uses it
        // to unlock on close.
        return addHandler(handler, CloseEvent.getType());
    }
}
