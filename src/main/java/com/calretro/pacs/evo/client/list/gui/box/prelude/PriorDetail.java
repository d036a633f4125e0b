/*
 * Displays one prior study's ACCN, BDYP and STAT values in a grid, with counter buttons for
 * attachments, reports, notes, images and cache load. setData is the entry point: it merges every
 * incoming PriorRec into one kept record. While that record is partial, setData calls getPriorData
 * instead of drawing. getPriorData loads full details by RPC until the first load succeeds; after
 * that it only asks the poll box to force its next poll for refreshHandle. A complete record
 * redraws the grid and counters and gives the buttons a fresh shared click handler, which opens
 * the matching viewer through the PatientFolderPanel.
 */
package com.calretro.pacs.evo.client.list.gui.box.prelude;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.Evo;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.WorklistOper;
import com.calretro.pacs.evo.client.list.fieldtypes.PriorFormatter;
import com.calretro.pacs.evo.client.list.gui.GetPriorDetailsCallback;
import com.calretro.pacs.evo.client.list.gui.viewer.AttachmentViewer;
import com.calretro.pacs.evo.client.list.gui.viewer.NoteViewer;
import com.calretro.pacs.evo.client.list.gui.viewer.ReportViewer;
import com.calretro.pacs.evo.client.list.gui.viewer.ViewerBase;
import com.calretro.pacs.evo.client.list.gui.viewer.WebViewer;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.prior.PriorRec;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.session.Client;
import com.calretro.pacs.services.hermes.client.descriptors.GetPriorDetailsMessage;
import com.google.gwt.core.client.Callback;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.RunAsyncCallback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

public class PriorDetail extends FlowPanel implements HasValueChangeHandlers<PriorRec> {

    /**
     * Goes through getPriorData, so once initialDone is set this forces a poll of refreshHandle
     * rather than making a new RPC; priorRec must already be set by setData.
     */
    void refreshDetails() {
        Debug.console("force refreshing prior detail."+" requestUID:"+refreshHandle);
        getPriorData();
    }

    /**
     * Row order matters: setData writes rows 0, 1 and 2 as ACCN, BDYP and STAT, so reordering this
     * array also means changing those row indices.
     */
    protected static final String[] FIELD_COLIDS = {"ACCN",
            "BDYP", "STAT"};

    private Grid grid;
    private PriorRec priorRec;
    private FlowPanel wrapper;
    private AdditionAttachments attachments;
    private AdditionReports reports;
    private AdditionNotes notes;
    private AdditionImages images;
    private AdditionCache cache;

    private HandlerRegistration additionImagesRegistration;
    private HandlerRegistration additionReportsRegistration;
    private HandlerRegistration additionAttachmentsRegistration;
    private HandlerRegistration additionNotesRegistration;

    private PatientFolderPanel patientFolder;
    private App app;
    /**
     * Set to true only after the first successful getPriorDetails RPC; until then, partial records
     * keep the buttons disabled and trigger fresh RPCs.
     */
    public boolean initialDone=false;
    /**
     * Handle for the poll-box registration, assigned from outside this class; used to force the
     * next poll and to unregister.
     */
    public String refreshHandle;

    /**
     * Builds the grid and the icon row with every button disabled; nothing is filled in until
     * setData receives a record.
     */
    public PriorDetail(App app,PatientFolderPanel pfp) {
        this.app = app;
        this.patientFolder = pfp;
        setStyleName("PriorDetails");
        grid = addGrid(getFieldName(FIELD_COLIDS));

        FlowPanel iconContainer = new FlowPanel();
        wrapper = new FlowPanel();
        wrapper.setStyleName("Wrapper");
        wrapper.add(grid);
        wrapper.add(iconContainer);
        iconContainer.add(attachments = new AdditionAttachments());
        iconContainer.add(reports = new AdditionReports());
        iconContainer.add(notes = new AdditionNotes());
        iconContainer.add(images = new AdditionImages());
        iconContainer.add(cache = new AdditionCache());
        // The cache counter stays disabled permanently and is only made visible when a record
        // carries a load percentage.
        cache.setEnabled(false);
        cache.setVisible(false);
        disableButtons();
        add(wrapper);
    }

    public void showLoading(){}
    public void hideLoading(){}

    /**
     * The cache button is left out here and in enableButtons, because its enabled state is fixed
     * in the constructor.
     */
    public void disableButtons() {
        attachments.setEnabled(false);
        reports.setEnabled(false);
        notes.setEnabled(false);
        images.setEnabled(false);
    }

    public void enableButtons() {
        attachments.setEnabled(true);
        reports.setEnabled(true);
        notes.setEnabled(true);
        images.setEnabled(true);
    }

    /**
     * Reflects the rendered width, so it is 0 while the panel is not displayed.
     */
    public int getExamInfoOffsetWidth() {
        return grid.getOffsetWidth();
    }

    /**
     * One row per name with the label in column 0; column 1 is left empty for setData to fill.
     */
    public Grid addGrid(String[] names) {
        Grid grid = new Grid(names.length, 2);
        for (int i = 0; i < names.length; i++) {
            grid.setText(i, 0, names[i]);
        }
        grid.setStyleName("Grid");
        return grid;
    }

    /**
     * Remote records never trigger the RPC, and neither does any call after the first successful
     * load; both cases fall through to forcing the next poll.
     */
    private void getPriorData(){
        if(!initialDone&&!priorRec.isRemote()){
        RPC.LIST_SERVICE.getPriorDetails(priorRec.getStudyUID(),new AsyncCallback<PriorRec>() {
                @Override
                public void onSuccess(PriorRec result) {
                    setData(result);
                    //open the viewer on first load if this exam is the selected one
                    String studyUID=priorRec.getStudyUID();
                    // initialDone is checked again here because another request may have returned
                    // first; only the first response to arrive can auto-open the viewer.
                    if(studyUID.equals(patientFolder.getPriorSummary().getSelectedSYUI())&&!initialDone){
                        patientFolder.autoOpenViewer(result);
                    }
                    // Set after setData(result), so if that result is still partial setData will
                    // request details once more.
                    initialDone=true;
                    ValueChangeEvent.fire(PriorDetail.this, priorRec);
                    //register for additional info
                    GetPriorDetailsMessage message = new GetPriorDetailsMessage(priorRec.getStudyUID());
                    // Hands the same priorRec instance to the poll callback, and later setData
                    // calls merge into that instance with update.
                    app.getPirosBox().register(message, new GetPriorDetailsCallback(app,PriorDetail.this,priorRec,patientFolder.getParentRow().getTableWindow().getBasePanel(),patientFolder));
                }


                @Override
                public void onFailure(Throwable reason) {
                    NotificationManager.exception(reason);
                }
            });
        }else{
            // Skips a direct RPC and has the poll box deliver fresh details for this handle on its
            // next cycle.
            app.getPirosBox().forceOnNextPoll(refreshHandle);
        }
    }

    /**
     * A null record is ignored. The first record is stored as given, and later ones are merged
     * into it.
     */
    public void setData(PriorRec pRec) {
        if (pRec == null) {
            return;
        }
        if (priorRec == null) {
            this.priorRec = pRec;
        } else {
            this.priorRec.update(pRec);
        }
        // A partial record is not drawn: the grid and counters keep their previous values until a
        // complete record arrives. Buttons are disabled only before the first load, so a refresh
        // does not grey out working buttons.
        if(priorRec.isPartial()){
            if(!initialDone){
            disableButtons();
            }
            getPriorData();
            return;
        }else{
            // A complete remote record leaves the buttons in their current state, which is
            // disabled unless an earlier local record enabled them.
            if(!priorRec.isRemote()){
            enableButtons();
            }
        }
        // Row indices follow FIELD_COLIDS; STAT is drawn as a widget, not as text.
        grid.setText(0, 1, PriorFormatter.getDispValue("ACCN", priorRec.getAccn()));
        grid.setText(1, 1, PriorFormatter.getDispValue("BDYP", priorRec.getBdyp()));
        grid.setWidget(2, 1, getFormattedStatCode(PriorFormatter.getStatNum(priorRec),PriorFormatter.getStat(priorRec)));
        attachments.setNumber(priorRec.getNumsOfAttachments());
        attachments.setTitle(Messages.INSTANCE.EPSERV_PRIORDETAIL_ATTACHMENTS());
        notes.setNumber(priorRec.getNumsOfNotes());
        notes.setTitle(Messages.INSTANCE.EPSERV_PRIORDETAIL_NOTES());
        reports.setNumber(priorRec.getNumsOfReports());
        reports.setTitle(Messages.INSTANCE.EPSERV_PRIORDETAIL_REPORTS());
        images.setNumber(priorRec.getNumsOfImages());
        images.setTitle(Messages.INSTANCE.EPSERV_PRIORDETAIL_IMAGES());
        cache.setTitle(Messages.INSTANCE.PRIORDETAIL_CACHE());
        // A null percentage hides the cache counter entirely instead of showing zero.
        if (priorRec.getPercentLoaded() != null) {
            cache.setVisible(true);
            cache.setNumber(priorRec.getPercentLoaded());
        } else {
            cache.setVisible(false);
        }
        // One handler serves all four buttons and picks the branch by comparing the event source
        // with each button. It reads priorRec at click time, so it uses the latest merged values.
        ClickHandler clickHandler = new ClickHandler() {
            public void onClick(ClickEvent event) {
                ViewerBase viewer = null;
                final String studyUid = priorRec.getStudyUID();
                if (event.getSource() == images) {
                    Evo.remoteLog("clicked WebViewer["+studyUid+"] in PatientFolder");
                    // The web viewer code is loaded through a split point; if that load fails,
                    // nothing happens and the button keeps its state.
                    GWT.runAsync(new RunAsyncCallback() {

                        @Override
                        public void onFailure(Throwable caught) {
                        }

                        @Override
                        public void onSuccess() {
                            images.setAjaxState(Button.AjaxState.WAITING);
                            RPC.LIST_SERVICE.getStudyBatchOpenURL(new String[]{studyUid}, new AsyncCallback<List<String>>() {
                                public void onFailure(Throwable caught) {
                                    images.setAjaxState(Button.AjaxState.FAILURE);
                                    NotificationManager.exception(caught);
                                }
                                public void onSuccess(List<String> result) {
                                    images.setAjaxState(Button.AjaxState.NONE);
                                    // Desktop-app clients get the URLs through WorklistOper; every
                                    // other client type opens an in-page WebViewer.
                                    if(!app.getBrowserInfo().getEradClient().getType().equals(Client.ClientType.APP)){
                                    WebViewer webviewer = new WebViewer(app, result);
                                    webviewer.initViewer();
                                    // Records that are not accessible pass their study UID and key
                                    // to the viewer so it can open them.
                                    if(!priorRec.isAccessible()){
                                    webviewer.setAccessKey(priorRec.getStudyUID(), priorRec.getStudyKey());
                                    }
                                    patientFolder.maybeOpenViewer(event,webviewer);
                                    }else{
                                    WorklistOper.appViewerOpen(app, result);
                                    }
                                }
                            });
                        }
                    });
                    // The images branch ends here because its viewer opens asynchronously, so the
                    // shared maybeOpenViewer calls below do not apply.
                    return;
                }
                if (event.getSource() == reports) {
                    Evo.remoteLog("clicked Report["+studyUid+"] in PatientFolder");
                    viewer = new ReportViewer(priorRec.getSourceStudy(),priorRec.getReports().size(),app, priorRec.getStudyKey(),priorRec.isAccessible());
                    patientFolder.maybeOpenViewer(event,viewer);
                }
                if (event.getSource() == attachments) {
                    Evo.remoteLog("clicked Attachment["+studyUid+"] in PatientFolder");
                    viewer = new AttachmentViewer(priorRec.getSourceStudy(),priorRec.getAttachments(), app);
                    patientFolder.maybeOpenViewer(event,viewer);
                }
                if (event.getSource() == notes) {
                    Evo.remoteLog("clicked Notes["+studyUid+"] in PatientFolder");
                    // The fifth argument is true when the record is not accessible. On success,
                    // the callback calls refreshDetails so the counters can be reloaded.
                    viewer = new NoteViewer(priorRec.getStudyUID(),priorRec.getNotes(), app, !priorRec.isAccessible(), new Callback<Void, Throwable>() {

                        @Override
                        public void onFailure(Throwable reason) {
                        }

                        @Override
                        public void onSuccess(Void result) {
                            refreshDetails();
                        }
                    });
                    patientFolder.maybeOpenViewer(event,viewer);
                }
            }
        };
        // Each setData call builds a new handler, so the old registrations are removed first;
        // otherwise one click would run every handler ever added and open several viewers.
        if (additionImagesRegistration != null) {
            additionImagesRegistration.removeHandler();
        }
        if (additionReportsRegistration != null) {
            additionReportsRegistration.removeHandler();
        }
        if (additionAttachmentsRegistration != null) {
            additionAttachmentsRegistration.removeHandler();
        }
        if (additionNotesRegistration != null) {
            additionNotesRegistration.removeHandler();
        }
        additionImagesRegistration = images.addClickHandler(clickHandler);
        additionReportsRegistration = reports.addClickHandler(clickHandler);
        additionAttachmentsRegistration = attachments.addClickHandler(clickHandler);
        additionNotesRegistration = notes.addClickHandler(clickHandler);
    }

    /**
     * Shows the status text above an 11-cell bar. Cells 0 through num get the colour class for num
     * and the rest stay plain. With num 3, cells 0 to 3 get StatusBg3 and cells 4 to 10 stay
     * plain. A negative num leaves all cells plain, and a num of 10 or more fills all 11.
     */
    private Widget getFormattedStatCode(int num,String value) {
        FlowPanel result = new FlowPanel();
        result.setStyleName("StatusContainer");
        Label label = new Label(value);
        label.addStyleName("Label");
        label.addStyleName("Status" + num);
        Grid grid = new Grid(1, 11);
        grid.addStyleName("epserv-detail-statusgrid");
        for (int i = 0; i < 11; i++) {
            grid.setWidget(0, i, getGridBox(i<=num?num:-1));
        }
        result.add(label);
        result.add(grid);
        return result;
    }

    /**
     * -1 means an unfilled cell with no colour class.
     */
    private Widget getGridBox(int num) {
        SimplePanel result = new SimplePanel();
        result.setStyleName("StatusGridBox");
        if (num>-1) {
            result.addStyleName("StatusBg" + num);
        }
        return result;
    }

    /**
     * Turns column ids into the display labels shown in grid column 0.
     */
    private String[] getFieldName(String[] colIds) {
        String[] names = new String[colIds.length];
        for (int i = 0; i < colIds.length; i++) {
            names[i] = DomainColId.getFieldName(colIds[i]);
        }
        return names;
    }

	/**
	 * Stops poll callbacks for this record; does nothing if no handle was ever assigned.
	 */
	public void unRegister() {
        //unregister for callbacks
        if(refreshHandle!=null){
			app.getPirosBox().unRegister(refreshHandle);
		}
	}

	/**
	 * Listeners receive the record after each successful details RPC.
	 */
	@Override
	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<PriorRec> handler) {
		return addHandler(handler, ValueChangeEvent.getType());
	}

	public boolean isInitialLoadingDone() {
		return initialDone;
	}
	
}
