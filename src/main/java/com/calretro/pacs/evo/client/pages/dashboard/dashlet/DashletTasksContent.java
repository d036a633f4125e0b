/*
 * Shows a task dashlet with a wait indicator that stays up until the first update completes. The
 * constructor puts the wait panel inside a styled container and registers with
 * DashboardUpdateAgent, sending an UpdateParamsTasks built with no arguments. On success or
 * failure the indicator is hidden, and the result itself is never read. makeString and append add
 * an HTML widget built from an empty string.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.pages.dashboard.Callable;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletTasks;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParams;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateParamsTasks;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.UpdateResult;
import com.calretro.pacs.modules.gwt.nyui.client.waitpanel.WaitPanel;
import com.google.gwt.core.client.Callback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;

public class DashletTasksContent extends DashletContent {

    private final static int TIMERINT = 5000;



    /**
     * Styled container that holds the wait panel and sits inside this content panel.
     */
    final FlowPanel base;   // a container for all the things we want to add.
    final WaitPanel waitPanel = new WaitPanel();

    private DashletTasks dashletBase;



    public DashletTasksContent(final App app, DashletTasks dashletBase) {
        super(app, dashletBase);

        this.dashletBase = dashletBase;
        base = new FlowPanel();
        base.setStyleName("TasksChart");
        base.add(waitPanel); //in FlowPanel
        // Shown at once and hidden by either callback, so the indicator goes away even when the
        // update fails.
        waitPanel.show();
        add(base); //in this content panel

        // register for task updates
        DashboardUpdateAgent.register(dashletBase,
                new Callable<Void, UpdateParams>(){
                    @Override
                    public UpdateParams call(Void param) {
                        return new UpdateParamsTasks();
                    }
                }, new Callback<UpdateResult, Throwable>() {

                    @Override
                    public void onSuccess(UpdateResult result) {

                        waitPanel.hide(true);

                    }

                    @Override
                    public void onFailure(Throwable reason) {

                        waitPanel.hide(true);
                    }
                });

    }


    @Override
    public void makeString() {

        // The content is reset to empty, so append shows an empty HTML block.
        s="";

    }

    @Override
    public void append() {

        // Each call adds another HTML widget to this panel rather than replacing the previous one.
        h = new HTML(s);
        add(h);

    }


    @Override
    public void setSize(int width, int height) {

    }


    @Override
    public void configure() {

        //review add configure button
    }



    /**
     * Returns false, so no configuration is offered for this dashlet.
     */
    @Override
    public boolean isConfigurable() {
        // review for multi project
        return false;
    }
}
