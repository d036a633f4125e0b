/*
 * Shows a server-computed table inside a dashlet. The constructor registers the dashlet with
 * DashboardUpdateAgent, passing a builder for the request parameters and a callback for the
 * result. Each successful result stores its query on the dashlet descriptor and then rebuilds the
 * table from scratch inside a scroll panel. A failure leaves the last table in place, and the size
 * and string hooks do nothing.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.pages.dashboard.Callable;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletGenericTable;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParams;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParamsGenericTable;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResult;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResultGenericTable;
import com.google.gwt.core.client.Callback;
import com.google.gwt.event.dom.client.MouseWheelEvent;
import com.google.gwt.event.dom.client.MouseWheelHandler;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.ScrollPanel;

public class DashletGenericTableContent extends DashletContent {

    /**
     * Sole child of this content; makeTable clears and refills it on every result, so only the
     * newest table is shown.
     */
    private ScrollPanel scroll = new ScrollPanel();


    public DashletGenericTableContent(final App app, DashletGenericTable dashletBase) {
        super(app, dashletBase);

        add(scroll);

        // register for table updates
        DashboardUpdateAgent.register(dashletBase,
                new Callable<Void, UpdateParams>() {
                    @Override
                    public UpdateParams call(Void param) {
                        // The record file name is read from the descriptor each time the
                        // parameters are built, not once at registration.
                        return new UpdateParamsGenericTable(getDashletBase().getRecFileName());
                    }
                }, new Callback<UpdateResult, Throwable>() {

                    @Override
                    public void onSuccess(UpdateResult result) {
                        Debug.console("GenericTable result recieved");
                        ((DashletGenericTable) getDashletBase()).setQuery(((UpdateResultGenericTable)result).getQuery());
                        // The query is saved on the descriptor before the rows are drawn; both
                        // steps cast the result, so any other UpdateResult type throws
                        // ClassCastException here.
                        makeTable((UpdateResultGenericTable)result);
                    }

                    // Failures are ignored, so the table drawn from the previous result stays
                    // visible.
                    @Override
                    public void onFailure(Throwable reason) {

                    }
                });

    }





    /**
     * Row 0 of the result holds the captions and rows 1 to rows()-1 hold the data, each read for
     * columns() cells; a result with rows() of 3 gives one header row and two content rows.
     */
    private void makeTable(UpdateResultGenericTable result) {
        // Removes the previous table so that a new result replaces it rather than stacking under
        // it.
        scroll.clear();
        FlexTable t = new FlexTable();

        t.setStyleName("epserv-dashlet-table");

        t.setBorderWidth(1);
        t.setCellPadding(4);


        // the first row holds the column captions
        t.getRowFormatter().addStyleName(0, "epserv-dashlet-table-header");


        for (int i=0; i<result.columns(); i++) {

            // set caption
            t.setText(0,i, result.row(0).get(i));
        }




        // fill in the content rows
        for (int i=1; i<result.rows(); i++) {

            for (int j=0; j<result.columns(); j++) {

                t.setText(i, j,  result.row(i).get(j));
            }

            t.getRowFormatter().addStyleName(i, "epserv-dashlet-table-content");

        }



        scroll.add(t);


        // While the panel shows a scrollbar, the wheel event is stopped here, so it scrolls only
        // the table and does not reach the enclosing widgets.
        scroll.addDomHandler(new MouseWheelHandler() {
            @Override
            public void onMouseWheel(MouseWheelEvent event) {
                if (isScrollVisible(scroll))
                    event.stopPropagation();
            }
        }, MouseWheelEvent.getType());


    }





    @Override
    public void makeString() {
        // do nothing for now
    }

    @Override
    public void append() {

    }



    @Override
    public void setSize(int width, int height) {
        // do nothing for now
    }









    @Override
    public boolean isConfigurable() {
        // Reports that this dashlet offers configuration.
        return true;
    }
}
