/*
 * A single shared tab panel for worklists, built on demand by getWorklistPanel and dropped by
 * clearWorklistPanel. Each tab pairs a WorklistBasePanel with a TabWidget. New tabs are inserted
 * first and selected, while a saved tab with the same full name is reselected instead of opened
 * twice. The tab bar holds a SaveListHeader for saved worklists and a quick search field that
 * follows the selected tab's panel. Switching tabs carries the scroll position over and moves the
 * panels' popups, and removing a tab unregisters its panel and tab before a neighbour is selected.
 */
package com.calretro.pacs.evo.client.list.gui.tab;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.place.ListPlace;
import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.WorklistBasePanel;
import com.calretro.pacs.evo.client.list.gui.tab.list.SaveListItem;
import com.calretro.pacs.evo.client.list.gui.tab.list.SavedListComparator;
import com.calretro.pacs.evo.client.list.gui.top.filter.QuickSearchField;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainWorklist;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.session.Client;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.BeforeSelectionEvent;
import com.google.gwt.event.logical.shared.BeforeSelectionHandler;
import com.google.gwt.user.client.ui.DockPanel;

import java.util.ArrayList;
import java.util.List;

public class WorklistPanel extends TabLayoutSearchPanel {
    /**
     * Singleton used by the static factories and by fireRecreateOnAllTab; clearWorklistPanel
     * resets it so the next getWorklistPanel builds a new one.
     */
    private static WorklistPanel worklistPanel = null;


    private QuickSearchField quickSearch = new QuickSearchField();

    private SaveListHeader listHeader;

    private TabWidget tab;

    private WorklistBasePanel base;

    /**
     * Index read by the deferred selectTab in addWorklist; it is a field so the scheduled command
     * can reach it.
     */
    private int selectedIndex;

    private WorklistPanel() {
        super(4, Style.Unit.EM);

        addToTabUp(quickSearch, DockPanel.EAST);
        // Built with no provider, so the header takes the selected tab's panel as its provider.
        addToTabUp(listHeader = new SaveListHeader(null, ListType.WORKLIST, Messages.INSTANCE.EPSERV_WORKLISTPANEL_HEADER()),
                DockPanel.WEST);
        setSize("100%", "100%");
        setAnimationDuration(0);

        // carry the scroll position over to the newly selected tab
        addBeforeSelectionHandler(new BeforeSelectionHandler<Integer>() {
            public void onBeforeSelection(BeforeSelectionEvent<Integer> event) {
                int selectedIndex = getSelectedIndex();
                // -1 before any tab is selected, so the first selection copies nothing.
                if (selectedIndex > -1) {
                    BasePanel currentPanel = (BasePanel)getWidget(selectedIndex);
                    BasePanel nextPanel = (BasePanel)getWidget(event.getItem());

                    Coord size = currentPanel.getPosition();
                    nextPanel.setPosition((Integer) size.getX(), (Integer) size.getY());
                }
            }
        });
    }

    public SaveListHeader getWorklistHeader() {
        return listHeader;
    }

    public String getActWorklistName() {
        TabWidget actTab = getActTab();

        return (actTab == null) ? null : actTab.getName();
    }

    public boolean isActWorklistSaved() {
        TabWidget actTab = getActTab();

        // With no tab selected, the list counts as saved.
        return (actTab == null) ? true : actTab.isSaved();
    }

    public ListElem getActListElem() {
        TabWidget actTab = getActTab();

        return (actTab == null) ? null : actTab.getBasePanel().getListElem();
    }

    public void setActSavedWithNewName(String name) {
        TabWidget actTab = getActTab();

        if (actTab != null) {
            actTab.setSaved(true);
            if (name != null) {
                actTab.setName(name);
            }
        }
    }

    public TabWidget getActTab() {
        int i = getSelectedIndex();

        // Null when nothing is selected; addWorklist inserts only TabWidget labels, so the cast
        // holds for tabs it added.
        return (i < 0) ? null : (TabWidget)getTabWidget(i);
    }

    public static WorklistPanel getWorklistPanel() {
        return getWorklistPanel(null);
    }

    private static WorklistPanel basicWorklist() {
        // The default name depends on the device, e.g. default-tablet on an iPad and plain default
        // in a desktop browser.
        String defaultList = "default" + getListAppendix();

        /*
            I read all saved tables and if I find one the same like I need | if not create new one
         */
        String userId = App.getInstance().getSession().getUser().getUserId();
        String primaryGroupId = "#" + App.getInstance().getSession().getUser().getPrimaryGroup().getId();

        DomainWorklist dw = new DomainWorklist(ListType.WORKLIST);
        List<ListItem<ListElem>> workListItems =
                (List<ListItem<ListElem>>) (List) dw.getFromDomain().getListType(new SavedListComparator());
        for (ListItem<ListElem> li : workListItems) {
            String key = li.getKey();

            String name = ListElem.getListNameFromFQN(key);

            // A key starts with its owner: the user id, "#" plus the primary group id, or @system;
            // lists owned by anyone else are skipped.
            boolean ownedByUsOrGroupOrSystem = key.startsWith(userId)
                    || key.startsWith(primaryGroupId)
                    || key.startsWith("@system");

            // The first owned match in comparator order wins and its full key replaces the short
            // name; with no match the short name, e.g. default-phone, is used as it is.
            if (ownedByUsOrGroupOrSystem && name.equals(defaultList)) {
                defaultList = key;
                break;
            }
        }
        return initialWorklist(defaultList);
    }

    private static WorklistPanel initialWorklist(String defaultList) {
        if (worklistPanel == null) {
            worklistPanel = new WorklistPanel();
        }

        String userName = ListElem.getUserNameFromFQNwithPrefix(defaultList, App.getInstance().getSession().getUser().getUserId());

        worklistPanel.addWorklist(
                (SaveListItem) null,
                ListElem.composeFQN(ListElem.getUserNameType(userName), ListElem.trimUserPrefix(userName),
                        ListElem.getListNameFromFQN(defaultList)), -1, true);

        return worklistPanel;
    }

    private static WorklistPanel filtersWorklist(List<String> filters) {
        return filtersWorklist(filters, null);
    }

    /**
     * Opens an unsaved, unnamed worklist filtered by key=value strings, optionally jumping to
     * idToJumpTo.
     */
    private static WorklistPanel filtersWorklist(List<String> filters, String idToJumpTo) {
        if (worklistPanel == null) {
            worklistPanel = new WorklistPanel();
        }

        List<FilterElem> filterParam = new ArrayList<>();
        // Each entry splits at its first "=": "status=open" gives key status and value open,
        // "a=b=c" gives a and b=c. Every entry must contain "=".
        for (int i = 0; i < filters.size(); i++) {
            filterParam.add(new FilterElem(
                    filters.get(i).substring(0, filters.get(i).indexOf("=")),
                    filters.get(i).substring(filters.get(i).indexOf("=") + 1)));
        }

        worklistPanel.addWorklist(
                new ListElem(ListType.WORKLIST,
                    null,
                    null,
                    filterParam,
                    null, null, null, true, null, null,
                    null), -1, false, idToJumpTo);
        return worklistPanel;
    }

    /**
     * Entry point for a place, which may carry an initial list id, filters and an operating mode.
     * With no place, an existing panel is returned unchanged, while a new panel opens the default
     * list.
     */
    public static WorklistPanel getWorklistPanel(ListPlace place) {
        String defaultList = null;

        if (place != null) {
            defaultList = place.getInitialID();
        }

        if (worklistPanel == null) {
            // The device default list is looked up only when the panel is first created with no
            // initial id; later calls without an id open no named list.
            if (defaultList == null || defaultList.isEmpty()) {
                defaultList = "default" + getListAppendix();

                /*
                    I read all saved tables and if I find one the same like I need | if not create new one
                 */
                String userId = App.getInstance().getSession().getUser().getUserId();
                String primaryGroupId = "#" + App.getInstance().getSession().getUser().getPrimaryGroup().getId();

                DomainWorklist dw = new DomainWorklist(ListType.WORKLIST);
                List<ListItem<ListElem>> workListItems =
                        (List<ListItem<ListElem>>) (List) dw.getFromDomain().getListType(new SavedListComparator());
                for (ListItem<ListElem> li : workListItems) {
                    String key = li.getKey();

                    String name = ListElem.getListNameFromFQN(key);

                    boolean ownedByUsOrGroupOrSystem = key.startsWith(userId)
                            || key.startsWith(primaryGroupId)
                            || key.startsWith("@system");

                    if (ownedByUsOrGroupOrSystem && name.equals(defaultList)) {
                        defaultList = key;
                        break;
                    }
                }
            }

            worklistPanel = new WorklistPanel();
        }

        List<String> filters = null;

        if (place != null) {
            filters = place.getFilters();
            // FILTER_OPEN uses the place's filters and passes the initial list id as the id to
            // jump to.
            if (place.getOperatingMode().equals(ListPlace.OperatingMode.FILTER_OPEN)) {
                return filtersWorklist(filters, defaultList);
            }
        }

        // Filters in any other mode open a filtered tab with no jump target, and no named list is
        // opened.
        if (filters != null) {
            return filtersWorklist(filters);
        }

        // Reached with an initial id or on first creation; addWorklist reselects an open saved tab
        // of that name instead of adding another.
        if (defaultList != null) {
            String userName = ListElem.getUserNameFromFQNwithPrefix(defaultList, App.getInstance().getSession().getUser().getUserId());

            worklistPanel.addWorklist(
                    (SaveListItem) null,
                    ListElem.composeFQN(ListElem.getUserNameType(userName), ListElem.trimUserPrefix(userName),
                            ListElem.getListNameFromFQN(defaultList)), -1, true);
        }

        return worklistPanel;
    }

    private static String getListAppendix() {
        if (App.getInstance().getBrowserInfo().getEradClient().getType().equals(Client.ClientType.APP)) {
            // Native app clients are split by screen diagonal: above 60 gives -tablet, anything
            // else -phone.
            if (App.getInstance().getBrowserInfo().getEradClient().getScreenDiagonal() > 60) {
                // tablet
                return "-tablet";
            } else {
                return "-phone";
            }
        }

        // On devices where isiDevice holds, anything but an iPhone gets -tablet; every other
        // browser gets no suffix.
        if (App.getInstance().getBrowserInfo().isiDevice()) {
            if (!App.getInstance().getBrowserInfo().isiPhone()) {
                // iPad
                return "-tablet";
            } else {
                return "-phone";
            }
        }

        return  "";
    }

    public static BasePanel getActBasePanel() {
        // Null when the panel has not been built yet or no tab is selected.
        return (worklistPanel==null||worklistPanel.getActTab() == null)?null:worklistPanel.getActTab().getBasePanel();
    }



    public void addWorklist(SaveListItem listItem, final String name, int total, boolean saved) {
        // first move through all tabs and check if tab with this listElem is open. If yes, open.
        for (int i = 0; i < this.getWidgetCount(); i++) {
            TabWidget tab = (TabWidget) getTabWidget(i);
            // Compares against the item's full name, or against name when there is no item;
            // unsaved tabs never match, so an unsaved tab of the same name does not stop a new
            // one.
            if (tab.getName().equals(listItem == null ? name : listItem.getFqName()) && tab.isSaved()) {
                selectedIndex = i;
                // Selection is deferred to the end of the current event loop through
                // scheduleFinally.
                Scheduler.get().scheduleFinally(new Scheduler.ScheduledCommand() {
                    public void execute() {
                        selectTab(selectedIndex);
                    }
                });
                return;
            }
        }

        addWorklist(new WorklistBasePanel(listItem, name), name, total, saved);
    }

    public void addWorklist(ListElem le, int total, boolean saved) {
        addWorklist(le, total, saved, null);
    }

    public void addWorklist(ListElem le, int total, boolean saved, String idToJumpTo) {
        String name = null;
        // Folder views with no folder user, or owned by the session user, are named user/folder;
        // any other list gets a null name, which the tab shows as unnamed and unsaved.
        if (le.isFolderView() && (le.getFolderUser() == null || App.getInstance().getSession().getUser().getUserId().equals(le.getFolderUser()))) {
            name = le.getFolderUser() + "/" + le.getFolderName();
        }
        addWorklist(new WorklistBasePanel(le, BasePanel.EmbedMode.NONE, idToJumpTo), name, total, saved);
    }

    private void addWorklist(WorklistBasePanel basePanel, String name, int total, boolean saved) {
        base = basePanel;
        // Inserting at 0 puts the newest tab first; the quick search and the selection then move
        // to it.
        tab = new TabWidget(name, total, saved, base, this);
        insert(base, tab, 0);

        quickSearch.setBasePanel(base);


        selectTab(0);
    }

    public void removeWorklist(final BasePanel base) {
        if (base.getWhoomPopup() != null) {
            base.getWhoomPopup().hide();
        }
        base.unRegister();
        // The tab label at the panel's index is its TabWidget, which must also drop its
        // registrations.
        int removeIndex = getWidgetIndex(base);
        ((TabWidget) getTabWidget(removeIndex)).unRegister();


        // With one tab left nothing is selected; removing the first tab selects the second,
        // otherwise the first. With tabs A, B, C, removing A selects B, which becomes index 0 once
        // A is gone.
        int newIndex = (getWidgetCount() == 1) ? -1 : (removeIndex == 0) ? 1 : 0;

        if (newIndex >= 0) {
            selectTab(newIndex);
        }


        remove(removeIndex);

    }

    @Override
    public void selectTab(int index) {
        // Hides the outgoing panel's popup before switching, then shows the incoming panel's popup
        // if needed and points quick search at that panel.
        if (getActTab() != null && getActTab().getBasePanel().getWhoomPopup() != null) {
            getActTab().getBasePanel().getWhoomPopup().hide();
        }
        super.selectTab(index);
        TabWidget tw = ((TabWidget) getTabWidget(getSelectedIndex()));
        if (tw != null) {
            if (tw.getBasePanel().getWhoomPopup() != null) {
                tw.getBasePanel().getWhoomPopup().showIfNeeded();
            }
            quickSearch.setBasePanel(tw.getBasePanel());
        }
    }

    public static void clearWorklistPanel() {
        worklistPanel = null;
    }


    /**
     * Rebuilds the panel of every open tab, and does nothing before the shared panel exists.
     */
    public static void fireRecreateOnAllTab() {
        if (worklistPanel != null) {
            for (int i = 0; i < worklistPanel.tabs.size(); i++) {
                WorklistBasePanel panel = ((TabWidget)worklistPanel.getTabWidget(i)).getBasePanel();
                panel.recreate();
            }
        }
    }
}
