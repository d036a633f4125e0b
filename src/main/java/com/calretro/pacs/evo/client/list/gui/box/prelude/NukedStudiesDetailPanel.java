/*
 * Builds a row-detail panel that lists the studies related to one study UID. The constructor
 * injects the stylesheet and marks the panel ready for initialization. initContent returns an
 * empty base panel at once, fills it when the related-study RPC answers, and sets content ready in
 * that callback. It also resets two flags, filter-ready and attach-ready, on each build; the
 * attach handler reads them.
 */
package com.calretro.pacs.evo.client.list.gui.box.prelude;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedStudiesRowDetails;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

public class NukedStudiesDetailPanel extends RowDetailPanel {
    private String studyUID;

    private FlowPanel base;

    private boolean isFilterReady;
    private boolean isAttachReady;

    public NukedStudiesDetailPanel(String studyUID) {
        super(App.getInstance().getBrowserInfo());
        Resources.INSTANCE.cssNukedStudies().ensureInjected();
        this.studyUID = studyUID;
        setReadyForInitialization(true);
    }

    @Override
    protected Widget initContent() {
        setFilterReady(false);
        setAttachReady(false);

        base = new FlowPanel();
        base.setStyleName("RowDetailBase");

        // The details arrive asynchronously, so base stays empty until onSuccess appends the
        // header and then one label per related study UID, in the order the result gives them; an
        // empty list shows only the header.
        RPC.GENERAL_SERVICE.loadNukedStudyDetails(studyUID, new AsyncCallback<NukedStudiesRowDetails>() {
            @Override
            public void onSuccess(NukedStudiesRowDetails result) {
                VerticalPanel vp = new VerticalPanel();

                Label detailsHeader = new Label(Messages.INSTANCE.NUKEDSTUDIES_SUMMARY_RELATED_STUDIES().toUpperCase());
                detailsHeader.setStyleName("Header");
                vp.add(detailsHeader);

                for( String studyUID : result.getRelatedStudyList() ) {
                    Label label = new Label(studyUID);
                    label.setStyleName("Label");
                    vp.add(label);
                }

                base.add(vp);

                setContentReady(true);
            }

            @Override
            public void onFailure(Throwable caught) {
                // On failure the error goes to the notification manager, and this callback does
                // not set content ready, so base stays empty.
                NotificationManager.exception(caught);
            }

        });

        // Records that base has joined the DOM; content is marked ready here only when the filter
        // flag has also been set.
        base.addAttachHandler( new AttachEvent.Handler() {
            public void onAttachOrDetach(AttachEvent event) {
                if ( event.isAttached() ) {
                    setAttachReady( true );
                    if ( isFilterReady() ) {
                        setContentReady( true );
                    }
                }
            }
        });

        return base;
    }

    @Override
    protected void maximizeContent() {
    }

    @Override
    protected void maximizeContent(int height) {
    }

    @Override
    public boolean containsMultiple() {
        return false;
    }

    @Override
    public void open() {
        open(false, null);
    }

    public boolean isFilterReady() {
        return isFilterReady;
    }

    public void setFilterReady(boolean isFilterReady) {
        this.isFilterReady = isFilterReady;
    }

    public boolean isAttachReady() {
        return isAttachReady;
    }

    public void setAttachReady(boolean isAttachReady) {
        this.isAttachReady = isAttachReady;
    }
}
