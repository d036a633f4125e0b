/*
 * Displays the tech view for one study in a scrolling panel, wrapping a TechViewWidget in a
 * notification wrapper with its title and bottom bar hidden.
 */
package com.calretro.pacs.evo.client.pages.techview;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.TechViewWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationWidgetWrapper;
import com.google.gwt.user.client.ui.ScrollPanel;

import java.util.ArrayList;
import java.util.List;

public class TechViewView extends ScrollPanel implements TechViewPresenter.TechViewDisplay
{

    private App m_app;
    private NotificationWidgetWrapper wrapper;

    public TechViewView(App app)
    {
        m_app = app;
    }

    @Override
    public void init(String study)
    {
        // The widget takes a list of studies, so the single study is wrapped in a one-element
        // list.
        List<String> studies = new ArrayList<String>();
        studies.add(study);
        NotificationWidgetWrapper nww = new NotificationWidgetWrapper();
        nww.setBottomBarVisibility(false);
        nww.setTitleVisibility(false);
        nww.setWidget(new TechViewWidget(m_app, null, null, studies, null, true));
        // ScrollPanel holds a single child, so each init call replaces the previously shown study.
        setWidget(nww);
    }

}
