/*
 * Sets up a list panel for a place. The constructor works out which saved list to open, loads it
 * from the list service, and then applies the place's filters, sorts and fields before creating
 * the table. It records the loaded list's fully qualified name for getLastLoadedListName. It also
 * supplies a handler that fetches the next page when the more button is clicked, and resyncs the
 * filter and sort bars on refresh. For the nuked-studies list it also shows a cleanup warning
 * until the user acknowledges it.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.ListPlace;
import com.calretro.pacs.evo.client.forms.BoolWidget;
import com.calretro.pacs.evo.client.list.gui.tab.list.SavedListComparator;
import com.calretro.pacs.evo.client.list.popup.ValueWidgetPopup;
import com.calretro.pacs.evo.client.list.popup.ValueWidgetPopupStyleEnum;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.EvoDefaults;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainWorklist;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.FieldOrder;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.params.ListParams;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.EnumSet;
import java.util.List;

public class ListBasePanel  extends BasePanel{

    /**
     * Fully qualified name of the list last loaded; it starts as the resolved list or the user's
     * default and is changed through setLastLoadedListName.
     */
    protected String lastListFQN;

    public ListBasePanel(final App app, ListParams listParams, String layout, EmbedMode embedMode) {
        this(app, listParams, layout, embedMode, new ListPlace());
    }

    /**
     * Expects a non-null place, because its type is read unconditionally below; the list loads
     * asynchronously, so the constructor returns before the filters, sorts and table exist.
     */
    public ListBasePanel(final App app, ListParams listParams, String layout, EmbedMode embedMode, final ListPlace place) {

        // A null layout falls back to the worklist button layout.
        super(listParams, layout == null ? "Worklist.buttons" : layout, embedMode);

        String listFQN = null;

        if(place != null){
            listFQN = place.getInitialID();
        }

        final String currentUserId = App.getInstance().getSession().getUser().getUserId();

        // Without an initial ID, look for a saved list named default for this place's type.
        if(listFQN == null || listFQN.isEmpty()){

            DomainWorklist dwl = new DomainWorklist(place.getType()).getFromDomain();

            if(dwl != null){

                // If the loop below finds no match, the plain name default is kept.
                listFQN = "default";

                // Keys are matched by prefix against the user ID, this group marker and @system.
                String userGroupId = "#" + App.getInstance().getSession().getUser().getPrimaryGroup().getId();

                // pick the first saved "default" list owned by the user, the primary group or the system
                for(ListItem<ListElem> li : dwl.getListType(new SavedListComparator())){

                    String lname = li.getKey();

                    String listName = ListElem.getListNameFromFQN(lname);

                    // The loop stops at the first match, so if the comparator orders a group list
                    // before the user's own, the group's default list is the one opened.
                    if((lname.startsWith(currentUserId) || lname.startsWith(userGroupId) || lname.startsWith("@system")) && listName.equals(listFQN)){
                        listFQN = lname;
                        break;
                    }
                }
            }
        }

        String userName = currentUserId;
        String listName = "default";

        // This fallback survives only when listFQN is still null, that is, the place's initial ID
        // was null and no domain worklist was found.
        lastListFQN = ListElem.composeFQN(ListElem.ListOwnerType.USER, userName, listName);

        if(listFQN != null) {
            // Splits the resolved name into the user name and list name that loadList needs.
            userName = ListElem.getUserNameFromFQNwithPrefix(listFQN, currentUserId);
            listName = ListElem.getListNameFromFQN(listFQN);
            lastListFQN = listFQN;
        }

        RPC.LIST_SERVICE.loadList(place.getType(), listName, userName, new AsyncCallback<ListElem>() {

            @Override
            public void onSuccess(ListElem result) {

                if(place.getFilters() != null){
                    result.getFilters().clear(); // replace default filters with the place's filters

                    for (String query : place.getFilters()) {
                        result.getFilters().add(new FilterElem(query));
                    }
                }

                // The filter bar is filled after any place override, so it shows the filters the
                // list element now holds.
                fillFilterBar(result.getFilters());

                if(place.isReadonlyFilters()){
                    getTopPanel().getFilterPanel().setReadOnly(true);
                }

                // Sorts from the place override both the sort bar and the list element, keeping
                // the two in step.
                if(place.getSorts() != null){
                    getTopPanel().getSortPanel().setSorts(place.getSorts());
                    result.setSorts(place.getSorts());
                } else {
                    getTopPanel().getSortPanel().setSorts(result.getSorts());
                }

                // Place fields set both the column order and a single layout row built from the
                // same names.
                if(place.getFields() != null){
                    result.setColIdOrder(new FieldOrder(place.getFields()));
                    result.setFieldLayout(EvoDefaults.createLayoutRow(place.getFields().toArray(new String[0])));
                }

                // moreHandler is a field initialized before this callback can run, so it is
                // non-null here.
                setMoreHandler(moreHandler);

                // The list params decide whether to build the table now; otherwise the filters and
                // sorts are set but no table is created.
                if(getListParams().shouldGetResult(result)){
                    createTableWindow(result, true, false, place.getInitialID(), null);
                }

            }

            @Override
            public void onFailure(Throwable caught) {
                NotificationManager.exception(caught);
            }
        });

        // Runs right after the load request is sent, without waiting for its result.
        if(ListType.NUKEDSTUDIES.equals(place.getType()) && !App.getInstance().getSettings().isStudyCleanupWarningAcknowledged()){

            final BoolWidget doNotShowWidget = new BoolWidget();

            ValueWidgetPopup pop = new ValueWidgetPopup(Messages.INSTANCE.NUKEDSTUDIES_WARNINGPOPUP_TITLE(), Messages.INSTANCE.NUKEDSTUDIES_WARNINGPOPUP_MESSAGE(), Messages.INSTANCE.NUKEDSTUDIES_WARNINGPOPUP_DONOTSHOW(), doNotShowWidget, EnumSet.of(ValueWidgetPopupStyleEnum.VALUE_LABEL_ALIGN_RIGHT));

            pop.getConfirmButtonParams().handler = new ClickHandler() {

                @Override
                public void onClick(ClickEvent event) {
                    boolean doNotShow = doNotShowWidget.getValue();
                    // Only a checked box is sent to the server; otherwise nothing is stored and
                    // the acknowledged setting stays unset.
                    if(doNotShow){
                       RPC.GENERAL_SERVICE.acknowledgeStudyCleanup(new AsyncCallback<Void>() {
                        @Override
                        public void onFailure(Throwable caught) {
                            Debug.console("Study cleanup warning acknowledge failed: "+caught.getMessage());
                            // On failure the current notification is dismissed before the error is
                            // shown.
                            NotificationManager.dismissCurrentNotification();
                            NotificationManager.exception(caught);
                        }

                        @Override
                        public void onSuccess(Void arg0) {
                        }
                       });
                    }
                }
            };
            NotificationManager.notify(new Notification(pop));
        }
    }

    /**
     * Appends each filter to the filter panel; null leaves the panel untouched.
     */
    private void fillFilterBar(List<FilterElem> defaultFilters){

        if(defaultFilters != null){
            for(FilterElem f : defaultFilters){
                getTopPanel().getFilterPanel().addFilter(f, false);
            }
        }
    }

    /**
     * Loads the next page: the button shows a waiting state, pending updates for the current list
     * are invalidated, and the advanced page is stored with the page size in the list params
     * before the table is rebuilt.
     */
    ClickHandler moreHandler = new ClickHandler() {

        @Override
        public void onClick(ClickEvent event) {

            ((Button)event.getSource()).setAjaxState(Button.AjaxState.WAITING);

            invalidateUpdates(getListElem());

            // page and pageSize are inherited; incrementing first makes the request ask for the
            // following page, for example page 2 becomes 3.
            page++;

            getListParams().setCurrentPage(page);
            getListParams().setPageSize(pageSize);

            createTableWindow(getListElem(), false, false);
        }
    };

    /**
     * Passing null makes the override below skip resyncing the filter and sort bars.
     */
    public void listModified() {refreshList(null, true);}

    @Override
    public void refreshList(ListElem l, boolean normal) {
        super.refreshList(l, normal);

        // Only a given list element updates the filter boxes and the sort bar after the base
        // refresh.
        if(l != null){
            getTopPanel().getFilterPanel().setBoxes(l);
            getTopPanel().getSortPanel().setSorts(l.getSorts());
        }
    }

    public void setUnsaved() {}

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

    @Override
    public void initiateRefresh() {
        super.initiateRefresh();
        // Calls the four-argument refreshList overload with no list element.
        refreshList(null, false, true, null);
    }

    @Override
    public void setLastLoadedListName(String fqName) {
        lastListFQN = fqName;
    }

    @Override
    public String getLastLoadedListName() {
        return lastListFQN;
    }
}
