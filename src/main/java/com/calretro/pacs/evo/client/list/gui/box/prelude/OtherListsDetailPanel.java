/*
 * Shows details of another user's list in a row-detail panel: its name and owner from the parent
 * row, an item count for worklists, and an editable filter panel for the list or for each of its
 * compound lists. open() resolves the list elements, from the domain cache or by RPC, stores them
 * in detailListElems, and then calls open(false, null) on every path, success or failure.
 * fillFilters renders those stored elements inside initContent. Content readiness uses two flags:
 * filter-ready, set once filters are rendered, and attach-ready, set when base joins the DOM;
 * whichever comes second sets content ready.
 */
package com.calretro.pacs.evo.client.list.gui.box.prelude;

import com.calretro.pacs.evo.client.ListServiceAsync;
import com.calretro.pacs.evo.client.list.gui.top.filter.FilterPanel;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainWorklist;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.params.OtherListParams;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.EditButtonExpanding;
import com.calretro.pacs.modules.gwt.nyui.client.waitpanel.WaitPanel;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

public class OtherListsDetailPanel extends RowDetailPanel {

    private FlowPanel details;
    private Label listItemsValue;
    /**
     * Placeholder for the count cell while the item count loads; the same instance is reused on
     * every build of this panel.
     */
    private WaitPanel waitPanel = new WaitPanel(new Coord(100,40));

    private String listName = "";
    private String listOwner = "";

    private final ListServiceAsync listService;
    private FlowPanel base;
    private FlowPanel filterWrapper;
    private ListType listType;

    private boolean isFilterReady;
    private boolean isAttachReady;

    /**
     * Elements whose filters are shown: either the list itself or its compound lists. This is null
     * until open() resolves it, and a failed load leaves it unchanged.
     */
    private List<ListElem> detailListElems;

    public OtherListsDetailPanel(ListType listType, ListServiceAsync listSvc, BrowserInfo browser) {
        super(browser);
        this.addStyleName("OtherLists");
        this.listService = listSvc;
        this.listType = listType;
        setReadyForInitialization(true);
    }

    @Override
    protected Widget initContent() {
        setFilterReady(false);
        setAttachReady(false);

        base = new FlowPanel();
        details = new FlowPanel();

        // LLST and LUSR give the parent row's list name and owner, which also key the count and
        // save RPCs.
        listName = getParentRow().getValue("LLST");
        listOwner = getParentRow().getValue("LUSR");

        Label detailsHeader = new Label(Messages.INSTANCE.OTHERLIST_DETAIL_TITLE().toUpperCase());
        Label listNameLabel = new Label(Messages.INSTANCE.GENERIC_LIST_NAME() + ":");
        Label listNameValue = new Label(listName);
        Label listOwnerLabel = new Label(Messages.INSTANCE.GENERIC_OWNER() + ":");
        Label listOwnerValue = new Label(listOwner);

        base.setStyleName("RowDetailBase");
        details.setStyleName("UserListDetailsPanel");
        detailsHeader.setStyleName("Header");
        listNameLabel.setStyleName("Label");
        listNameValue.setStyleName("Value");
        listOwnerLabel.setStyleName("Label");
        listOwnerValue.setStyleName("Value");

        // Three rows hold name, owner and item count; the third row stays empty unless the list
        // type is OTHERLISTS_WORKLIST.
        Grid data = new Grid(3, 2);

        data.setWidget(0, 0, listNameLabel);
        data.setWidget(0, 1, listNameValue);
        data.setWidget(1, 0, listOwnerLabel);
        data.setWidget(1, 1, listOwnerValue);

        if (listType.equals(ListType.OTHERLISTS_WORKLIST)) {
            // For the worklist type, the base panel's list params must be OtherListParams, or this
            // cast throws.
            OtherListParams params = (OtherListParams) getParentRow().getTableWindow().getBasePanel().getListParams();

            Label listItemsLabel = new Label(Messages.INSTANCE.OTHERLIST_DETAIL_COUNT() + ": ");
            listItemsValue = new Label();
            listItemsLabel.setStyleName("Label");
            listItemsValue.setStyleName("Value");

            data.setWidget(2, 0, listItemsLabel);
            data.setWidget(2, 1, listItemsValue);
            // When sizes are shown, the count is already in the row's LITM value; otherwise it is
            // fetched for this list.
            if (params.showSizes()) {
                listItemsValue.setText(getParentRow().getValue("LITM"));
            } else {
                if(listItemsValue.getText().isEmpty()) {
                    // show a wait indicator until the item count has been loaded
                    data.setWidget(2, 1, waitPanel);
                    // On success the count is written and the label replaces the wait panel in the
                    // cell. On failure the wait panel stays and the error is reported.
                    listService.getUserListCount(listName, listOwner, new AsyncCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer result) {
                            listItemsValue.setText("" + result);
                            data.setWidget(2, 1, listItemsValue);
                        }

                        @Override
                        public void onFailure(Throwable caught) {
                            NotificationManager.exception(caught);
                        }
                    });
                }

            }
        }

        filterWrapper = new FlowPanel();
        filterWrapper.addStyleName("FilterWrapper");

        // This runs after attach-ready was reset above and before base can be attached, so it can
        // set only filter-ready; the attach handler completes the handshake.
        fillFilters();

        details.add(detailsHeader);
        details.add(data);
        details.add(filterWrapper);

        base.add(details);

        // The handler fires on both attach and detach, and only attach counts. Content becomes
        // ready here if fillFilters has already set the filter flag.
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

    /**
     * Renders detailListElems in one of three ways: a note when there are none, a lone element's
     * filters directly, or, for several, a title followed by each element's owner/name label and
     * its filters. The empty case returns without setting the filter-ready flag.
     */
    private void fillFilters() {
        if(detailListElems == null || detailListElems.size() == 0) {
            filterWrapper.add(new Label("No list elem"));
            return;
        }

        if(detailListElems.size() == 1) {
            fillFilters(detailListElems.get(0));
        } else {
            Label title = new Label("Compound lists:");
            title.setStyleName("Label");
            filterWrapper.add(title);

            for(final ListElem listElem : detailListElems) {
                Label listName = new Label(listElem.getOwner() + "/" + listElem.getName());
                listName.setStyleName("Label");
                filterWrapper.add(listName);
                fillFilters(listElem);
            }
        }

        // If base is already attached, the attach handler has already run, so content ready has to
        // be set here.
        setFilterReady(true);
        if(isAttachReady()) {
            setContentReady( true );
        }
    }
    /**
     * Builds one element's filter editor: a FilterPanel loaded from the element, switched between
     * read-only and editable by an EditButtonExpanding. Confirm saves the filters and cancel
     * reloads them from the element. Elements without filters get a note and no editor.
     */
    private void fillFilters(final ListElem listElem) {
        if (listElem.getFilters() == null || listElem.getFilters().isEmpty()) {
            filterWrapper.add(new Label("No filters applied"));
            return;
        }

        final FilterPanel fp = new FilterPanel();
        fp.setListType(listElem.getListType());
        fp.setBoxes(listElem);

        EditButtonExpanding ebe = new EditButtonExpanding();
        ebe.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                // A true value means edit mode, so the panel is read-only whenever the button
                // value is false.
                fp.setReadOnly(!event.getValue());
            }
        });
        ebe.addConfirmHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The element is updated before the save is sent, so a later cancel restores these
                // confirmed filters even if the save fails. The save is keyed by this panel's list
                // name and owner.
                listElem.setFilters(fp.getFilters());
                listService.saveList(listType.getOtherlistType(), listName, listOwner, listElem, null, new AsyncCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Popups opened from the filter panel are closed only after a successful
                        // save.
                        fp.closePopups();
                    }

                    @Override
                    public void onFailure(Throwable caught) {
                        NotificationManager.exception(caught);
                    }
                });
            }
        });
        ebe.addCancelHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Reloads the boxes from the element, which discards any unconfirmed edits.
                fp.setBoxes(listElem);
            }
        });

        filterWrapper.add(new Label("Filters:"));
        filterWrapper.add(ebe);
        filterWrapper.add(fp);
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

    /**
     * Resolves the list element before opening. The domain cache is looked up by a fully qualified
     * name built from the owner's user-name type, the owner and the list name, and a cache miss
     * falls back to loadList. A list with compound lists is replaced by those compounds; otherwise
     * it becomes a one-element list. Both failure callbacks also end in open(false, null), so the
     * panel opens even when resolution fails.
     */
    @Override
    public void open() {
        listName = getParentRow().getValue("LLST");
        listOwner = getParentRow().getValue("LUSR");
        ListElem listElem = DomainWorklist.getDomainElem(listType.getOtherlistType(), ListElem.composeFQN(ListElem.getUserNameType(listOwner), listOwner, listName));
        if(listElem == null) {
            listService.loadList(listType.getOtherlistType(), listName, listOwner, new AsyncCallback<ListElem>() {
                @Override
                public void onSuccess(ListElem result) {
                    // A compound list size of zero means a plain list; otherwise every compound id
                    // is fetched in a single call.
                    if(result.getCompoundLists().size() != 0) {
                        listService.getCompoundListsById(result.getCompoundLists(), new AsyncCallback<List<ListElem>>() {

                            @Override
                            public void onSuccess(List<ListElem> compounds) {
                                detailListElems = compounds;

                                open(false, null);
                            }

                            @Override
                            public void onFailure(Throwable caught) {
                                open(false, null);
                            }
                        });
                    } else {
                        detailListElems = new ArrayList<ListElem>();
                        detailListElems.add(result);

                        open(false, null);
                    }
                }

                @Override
                public void onFailure(Throwable caught) {
                    open(false, null);
                }
            });
        } else {
            if(listElem.getCompoundLists().size() != 0) {
                listService.getCompoundListsById(listElem.getCompoundLists(), new AsyncCallback<List<ListElem>>() {

                    @Override
                    public void onSuccess(List<ListElem> compounds) {
                        detailListElems = compounds;

                        open(false, null);
                    }

                    @Override
                    public void onFailure(Throwable caught) {
                        open(false, null);
                    }
                });
            } else {
                detailListElems = new ArrayList<ListElem>();
                detailListElems.add(listElem);

                open(false, null);
            }
        }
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
