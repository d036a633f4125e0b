/*
 * Embeds a list of expired corrections for the parent row's SYUI value as a row detail, in
 * correction embed mode. The panel opens at full width once the embedded list is attached. The
 * attach handler calls setContentReady(true), which starts the base class's full-width animation.
 */
package com.calretro.pacs.evo.client.list.gui.box.prelude;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.place.ListPlace;
import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.ListBasePanel;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.params.CorrectionsExpiredListParams;
import com.calretro.pacs.modules.gwt.descriptors.list.params.CorrectionsListParams;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.ui.Widget;

public class QCMoreStudiesPanel extends RowDetailPanel {

    private final App app;
    
    public QCMoreStudiesPanel(App app) {
        super(app.getBrowserInfo());
        addStyleName("Corrections");
        this.app = app;
        setReadyForInitialization(true);
    }

    @Override
    protected Widget initContent() {
        CorrectionsListParams lp = new CorrectionsExpiredListParams();
        // The parent row must already be set when initContent runs, because its SYUI column value
        // selects the studies listed.
        lp.setMore(getParentRow().getColIdValue("SYUI"));
        final BasePanel bp = new ListBasePanel(app, lp, "pacsStudy", BasePanel.EmbedMode.CORRECTION, new ListPlace(ListType.CORRECTIONS_MORE));
        bp.addAttachHandler(new AttachEvent.Handler() {
            @Override
            public void onAttachOrDetach(AttachEvent event) {
                // Detach events are ignored. Each re-attach calls setContentReady(true) again.
                if (event.isAttached()) {
                    setContentReady(true);
                }
            }
        });
        return bp;
    }

    @Override
    protected void maximizeContent() {
    }

    @Override
    protected void maximizeContent(int height) {
    }

    @Override
    public boolean containsMultiple() {
        // Reports that the content holds more than one row.
        return true;
    }

    @Override
    public void open() {
        // Opens at full width and registers no callback.
        open(true, null);
    }
}
