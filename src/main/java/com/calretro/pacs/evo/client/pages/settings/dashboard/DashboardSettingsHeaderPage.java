/*
 * Page-level header in the dashboard settings that keeps an ordered list of child headers, which
 * are standalone dashlet headers and group headers. Each new child is inserted at the index
 * returned by getDashletPos or getGroupPos rather than appended. addContent routes each dashlet
 * descriptor. A descriptor with no group gets its own dashlet header. A grouped descriptor goes to
 * the existing group header with a matching title, or else to a new group header whose name is
 * also recorded in the shared static DashletSettingsContent.groupNames.
 */
package com.calretro.pacs.evo.client.pages.settings.dashboard;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.pages.dashboard.DashletSettingsContent;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;

public class DashboardSettingsHeaderPage extends DashboardSettingsHeader {
    DashletSettingsContent parent;
    public DashboardSettingsHeaderPage(String title, int page, DashletSettingsContent parent) {
        super(title, page);
        this.parent = parent;
        headerPanel.addStyleName("dashboard-settings-header-page-group");
        addStyleName("unselectable");
    }

    /**
     * Linear scan over the children that ignores non-group headers and matches on the group field,
     * so an empty page returns false.
     */
    public boolean hasGroup(String group){
        for (int i=0;i<headers.size();i++){
            if(headers.get(i) instanceof DashboardSettingsHeaderGroup && headers.get(i).group.equals(group)){
                return true;
            }
        }
        return false;
    }

    /**
     * The dashlet, group and delete buttons are made in that order.
     */
    void makeContent(){
        makeDashletButton();
        makeGroupButton();
        makeDeleteButton();
    }

    /**
     * Unlike insertGroup, this marks the new group visible, calls Toggle(true) on this page and
     * builds the group header itself from the name.
     */
    public void addNewGroup(String group){
        DashboardSettingsHeaderGroup g= new DashboardSettingsHeaderGroup(group, Page(), group);
        g.setVisible(true);
        headers.add(getGroupPos(g),g);
        Toggle(true);
    }

    public void insertGroup(DashboardSettingsHeaderGroup g){
        headers.add(getGroupPos(g),g);
    }

    public void addContent(App app, DashletBase base, boolean visible, boolean move) {
        String group = base.getGroup();
        // A null or empty group means the dashlet sits directly under the page.
        if (group == null || group.equals("")) {
            DashboardSettingsHeaderDashlet d = new DashboardSettingsHeaderDashlet(base.getCaption(), Page());
            d.setVisible(visible);
            d.addStyleName("dashboard-settings-tab");
            d.addContent(app, base, visible, move);
            headers.add(getDashletPos(d), d);
        } else {
            for (int i = 0; i < headers.size(); i++) {
                // Groups are matched here by Title(); groups built in this class get the same
                // string as title and group.
                if (headers.get(i) instanceof DashboardSettingsHeaderGroup && headers.get(i).Title().equals(group)) {
                    headers.get(i).addContent(app, base, visible, move);
                    if (move)
                        headers.get(i).Toggle(true);
                    // Returning stops the fall-through below, so an existing group is never
                    // duplicated.
                    return;
                }
            }

            DashboardSettingsHeaderGroup g = new DashboardSettingsHeaderGroup(group, Page(), group);
            // Only newly created groups are added to the shared name list.
            DashletSettingsContent.groupNames.add(group);
            g.addContent(app, base, visible, move);
            headers.add(getGroupPos(g), g);
        }
    }

}
