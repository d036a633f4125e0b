/*
 * Builds the shared screen for a list view: a 58-pixel top bar above a middle area that holds the
 * result table and, beside it, a fields panel that slides open in edit mode. A load goes through
 * createTableWindow, then getListToolbarFromServer (only when no toolbar is cached or a reload is
 * asked for), then getDataAndGenerate. The reply from getDataAndGenerate either rebuilds the
 * TableWindow or appends rows to it, and then sets the "more" button from the row counts.
 * listParams, lastList, tools and tableWindow are state shared by these steps, so paging values in
 * listParams must be set before a fetch starts. Subclasses supply listModified and setUnsaved, and
 * selectAllGlobally feeds rows from the whole result into the panel's WhoomPopup.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.list.ListOper;
import com.calretro.pacs.evo.client.list.gui.background.WorklistExportBackgroundTask;
import com.calretro.pacs.evo.client.list.gui.box.SyntheticTableRow;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.CondColorListData;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.CondList;
import com.calretro.pacs.evo.client.list.gui.box.jsonStruct.JBox;
import com.calretro.pacs.evo.client.list.gui.fields.FieldsPanel;
import com.calretro.pacs.evo.client.list.gui.top.TopPanel;
import com.calretro.pacs.evo.client.list.gui.top.filter.FilterPanel;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.client.list.gui.top.sort.SortPanel;
import com.calretro.pacs.evo.client.list.gui.whoom.WhoomPopup;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.EvoDefaults;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainList;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainTable;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterDataElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ColIdElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.TableElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlCondList;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlLayoutElem;
import com.calretro.pacs.modules.gwt.descriptors.list.FieldOrder;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.TableRecord;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.descriptors.list.params.ListParams;
import com.calretro.pacs.modules.gwt.descriptors.list.params.WorkListParams;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.exception.QueryQualifierException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonFourStateToggle;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DomainChangedEvent;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;
import com.calretro.pacs.services.hermes.client.descriptors.RefreshWorklistMessage;
import com.calretro.pacs.services.hermes.client.descriptors.UpdateWorklistObjectsMessage;
import com.google.gwt.core.client.Callback;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class BasePanel extends Composite implements SaveLoadList {

    /**
     * Any value other than NONE makes isEmbedded true, and the constructor then uses only the
     * center table area as the widget root instead of the full layout panel with its top bar.
     */
    public enum EmbedMode { NONE, CORRECTION, PURGEPREVIEW }

    private final boolean DEBUG = false;
	/**
	 * Changed only through setEditMode. It also gates the more button, which stays hidden and
	 * disabled while editing whatever its stored flags say.
	 */
	protected boolean editMode = false;
    private TopPanel topPanel;

	protected final LayoutPanel panel = new LayoutPanel();
	protected final FlowPanel center = new FlowPanel();
	/**
	 * Null until the first successful fetch. It is replaced on every clean-slate reply, so
	 * toggleHeader, refreshCellFormat and the checkbox handler expect a load to have finished.
	 */
	protected TableWindow tableWindow = null;
	/**
	 * Page size and page number from the most recent reply. The more-button arithmetic treats
	 * (page - 1) * pageSize as the number of rows before the current page.
	 */
	protected int pageSize = 0;
	protected int page = 0;
	private final FlowPanel moreContainer = new FlowPanel();
	protected Button moreBtn;
	protected final LayoutPanel middle = new LayoutPanel();
	protected boolean headerVisible = false;
	/**
	 * Set from outside through setMoreHandler. It is attached to moreBtn only while the button is
	 * enabled.
	 */
	private ClickHandler moreHandler;
	protected FieldsPanel fieldsPanel;
	/**
	 * The list description the current table was requested with. createTableWindow sets it before
	 * fetching, and a successful reply creates it if it is null and copies the server's column
	 * order into it.
	 */
	private ListElem lastList;
    private ListParams listParams;
	private ListType listType;
    private boolean onlyHorizontalDrop = false;
    private List<Widget> topWidgets = new ArrayList<Widget>();
    private List<ImageButton> topButtons = new ArrayList<ImageButton>();
    private WhoomPopup whoomPopup;
    private ToolBar tools;
    private String layout;
	/**
	 * Column id to table name, built once in the constructor from the layout's tables.
	 */
	private Map<String, String> colIdTableMap;
	private String backgroundColor;
    private CondList condList;
	private EmbedMode embedded = EmbedMode.NONE;
	/**
	 * Non-null while moreHandler is attached to moreBtn. Keeping this handle prevents a second
	 * registration and lets a clean-slate reload detach the handler from the old button state.
	 */
	HandlerRegistration morehandlerRegistration;
	/**
	 * Copied from each reply's isComplete flag. The ALL_PLUS checkbox state reads it to refuse a
	 * global select-all on an incomplete result.
	 */
	private boolean isPartialResults = false;
	private FlowPanel bgContainer;
	private Scheduler.ScheduledCommand actualContextItem;
	/**
	 * Message id stored by setRefreshHandle and handed back to the event box in unRegister.
	 */
	private String refreshHandle;
	/**
	 * True from the start of a getDataAndGenerate request until its reply arrives, on both the
	 * success and failure paths; exposed through isPollingDisabled.
	 */
	private boolean pollingDisabled = false;

    public BasePanel(final ListParams listParams, String layout, EmbedMode embeddedMode) {
        this(listParams.getListType(), listParams, layout, embeddedMode);
    }

	/**
	 * Passes null params, so the main constructor falls back to the default ListParams for the
	 * type.
	 */
	public BasePanel(final ListType listType, String layout, EmbedMode embeddedMode) {
		this(listType, null, layout, embeddedMode);
	}

    public BasePanel(final ListType listType, final ListParams listParams, String layout, EmbedMode embedMode) {
        super();
        setListType(listType);
        // Only GROUPORDERS lists restrict dropping to the horizontal direction.
        onlyHorizontalDrop = listType == ListType.GROUPORDERS;
        final ListOper lo;
        // Without supplied params, the type's default ListParams is used. The session is attached
        // in both cases.
        if (listParams == null){
            this.listParams = ListParams.getListParamsForType(listType);
        }
        else {
            this.listParams = listParams;
        }
        this.listParams.setSession(App.getInstance().getSession());
        this.layout = layout;
		setEmbedded(embedMode);
        // The top buttons and top widgets shown in the top panel come from the operator for this
        // list type, which is bound to this panel before they are read.
        lo = ListOper.getOperByType(App.getInstance(), listType);
        lo.setBasePanel(this);
        topButtons = lo.getTopButtons();
        topWidgets = lo.getTopWidgets();
        panel.setSize("100%", "100%");
		panel.add(bgContainer = new FlowPanel());
        panel.add(topPanel = new TopPanel(this));
        panel.add(middle);
        bgContainer.setStyleName("BgContainer");
        // The top panel is fixed at 58 px high across the full width, and middle starts at the
        // same 58 px offset and stretches to the bottom. Changing one of these numbers without the
        // other leaves a gap or an overlap.
        panel.setWidgetTopHeight(topPanel, 0, Style.Unit.PX, 58, Style.Unit.PX);
        panel.setWidgetLeftRight(topPanel, 0, Style.Unit.PX, 0, Style.Unit.PX);
        panel.setWidgetTopBottom(middle, 58, Style.Unit.PX, 0, Style.Unit.PX);
        panel.setWidgetLeftRight(middle, 0, Style.Unit.PX, 0, Style.Unit.PX);
        middle.setSize("100%", "100%");
        middle.add(center);
		center.setStyleName("TableWindowContainer");
		moreContainer.setStyleName("MoreContainer");
		moreBtn = new Button(Messages.INSTANCE.EPSERV_BASEPANEL_MORE());
		moreBtn.getElement().getStyle().setOutlineStyle(Style.OutlineStyle.NONE);
		moreBtn.setStyleName("More Button");
		moreContainer.add(moreBtn);
        middle.setWidgetLeftRight(center, 0, Style.Unit.PX, 0, Style.Unit.PX);
        middle.setWidgetTopBottom(center, 0, Style.Unit.PX, 0, Style.Unit.PX);
        middle.getElement().setId("epserv-BasePanel-middle");
        center.setSize("100%", "100%");
		// An embedded panel shows only the table area, while the top panel and background
		// container stay inside the unused outer panel.
		if(isEmbedded()) {
			initWidget(center);
		} else {
			initWidget(panel);
		}
        
        panel.getElement().setId("epserv-BasePanel-panel");
		getElement().setId("epserv-BasePanel");
		// Needs layout, which is assigned a few lines above.
		colIdTableMap = createColIdTable();
        // set transition properties
        Animator.addTransitionProperty(getElement(),
				Arrays.asList(
				new Animator.Transition(Animator.CssProperty.BACKGROUND, new Animator.TransitionTiming())
                ));
        // On attach, this forces the middle panel's pending layout and resizes the outer panel, so
        // sizes are computed once the widget is in the document. An existing WhoomPopup is shown
        // again on attach and hidden on detach.
        panel.addAttachHandler(new AttachEvent.Handler() {
            public void onAttachOrDetach(AttachEvent event) {
                if (event.isAttached()) {
                    middle.forceLayout();
                    panel.onResize();
                }
                if(whoomPopup != null) {
                    if(event.isAttached()) {
                        whoomPopup.showIfNeeded();
                    } else {
                        //TODO what if it is not its own tab
                        whoomPopup.hide();
                    }
                }
            }
        });
        // Prefetches the toolbar. tools stays null until the reply arrives, and createTableWindow
        // fetches it again if it is still null when a load starts.
        getListToolbarFromServer(new Callback<ToolBar, Throwable>() {
            @Override
            public void onSuccess(ToolBar result) {
                tools = result;
            }

            @Override
            public void onFailure(Throwable reason) {
                NotificationManager.exception(reason);
            }
        });
        // Passes domain changes on to the fields panel and the table, which may still be null
        // before the first load, and to the top panel, which always exists after construction.
        App.getInstance().getPirosBox().addEventHandler(EventType.DOMAIN_CHANGED, new EventHandler<DomainChangedEvent>() {
            @Override
            public void handleEvent(DomainChangedEvent event) throws UnableToReceiveException {
                if(fieldsPanel != null) {
                    fieldsPanel.domainChanged();
                }
                if(tableWindow != null) {
                    tableWindow.domainChanged();
                }
                topPanel.domainChanged();
            }
        });
    }

	public String getLayout() {
		return layout;
	}

	/**
	 * Maps every column id of every table listed under Layout.tables for this layout to that
	 * table's name. If a column id occurs in two tables, the later table in the list wins, because
	 * put overwrites the earlier entry.
	 */
	private Map<String, String> createColIdTable() {
		Map<String, String> map = new TreeMap<String, String>();
		List<String> tableList = (List) new DomainList("Layout.tables").getFromDomain().getElem(layout);
		DomainTable domainTable = new DomainTable().getFromDomain();
		for (String table : tableList) {
			TableElem tableElem = (TableElem) domainTable.getElem(table);
			String tableName = tableElem.getTableName();
			for (String colId : tableElem.getColIdList()) {
				map.put(colId, tableName);
			}
		}
		return map;
	}

	/**
	 * Returns null for a column id that is not part of any table of the layout.
	 */
	public String getColIdTable(String colId) {
		return colIdTableMap.get(colId);
	}

    /**
     * Adapts the list service's AsyncCallback to a GWT Callback, passing both success and failure
     * through unchanged.
     */
    public void getListToolbarFromServer(final Callback<ToolBar, Throwable> callback) {
        RPC.LIST_SERVICE.getListToolbar(listType, new AsyncCallback<ToolBar>() {
            @Override
            public void onSuccess(ToolBar result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable caught) {
                callback.onFailure(caught);
            }
        });
    }

    public List<Widget> getTopWidgets() {
        return topWidgets;
    }

    public List<ImageButton> getTopButtons() {
        return topButtons;
    }

    /**
     * Acts on the parent element of middle, not on middle itself.
     */
    public void setPosition(int top, final int height) {
        middle.getElement().getParentElement().getStyle().setTop(top, Style.Unit.PX);
        middle.getElement().getParentElement().getStyle().setHeight(height, Style.Unit.PX);
    }

	/**
	 * X carries the parent's offsetTop and Y its offsetHeight, mirroring the top and height
	 * arguments of setPosition rather than plane coordinates.
	 */
	public Coord getPosition() {
        Coord coord = new Coord();
        coord.setX(middle.getElement().getParentElement().getOffsetTop());
        coord.setY(middle.getElement().getParentElement().getOffsetHeight());
		return coord;
	}

    public boolean isOnlyHorizontalDrop() {
        return onlyHorizontalDrop;
    }

	public void toggleHeader() {
		tableWindow.toggleHeader();
	}

	public boolean isEditMode() {
		return editMode;
	}

    public void setMoreButtonWidth(String size) {
        if (moreContainer != null) {
            moreContainer.setWidth(size);
        }
    }


	/**
	 * Turning edit mode on disables DropDown top widgets for correction lists, makes the table
	 * droppable, hides the more container, and slides the fields panel open to its max width over
	 * 500 ms while the table shifts right by the same amount. Turning it off reverses each step.
	 * forceLayout first applies any pending layout so the animation starts from the current
	 * positions. Passing the current value does nothing.
	 */
	public void setEditMode(boolean edit) {
		if (edit == editMode) {
			return;
		}
		editMode = edit;
        if (listType.isCorrection()){ //disable dropdowns during edit mode
            for (Widget w: topWidgets) {
                if (w instanceof DropDown) {
                    ((DropDown)w).setEnabled(!edit);
                }
            }
        }
		if (tableWindow != null) {
            tableWindow.setDropable(edit);
			tableWindow.setEditMode(edit);
		}
		if (moreContainer != null) {
			moreContainer.setVisible(!edit);
		}
		if (edit) {
			if(fieldsPanel!=null) {
				middle.forceLayout();
				middle.setWidgetLeftWidth(fieldsPanel, 0, Style.Unit.PX, fieldsPanel.getMaxWidth(), Style.Unit.PX);
				middle.setWidgetLeftRight(center, fieldsPanel.getMaxWidth(), Style.Unit.PX, 0, Style.Unit.PX);
				middle.animate(500);
			}
            addStyleName("editMode");
		}else{
			if(fieldsPanel!=null) {
				middle.forceLayout();
				middle.setWidgetLeftWidth(fieldsPanel, 0, Style.Unit.PX, 0, Style.Unit.PX);
				middle.setWidgetLeftRight(center, 0, Style.Unit.PX, 0, Style.Unit.PX);
				middle.animate(500);
			}
            removeStyleName("editMode");
        }
	}

	public void clear(){
		panel.clear();
	}

	public FilterPanel getFilterPanel(){
		return topPanel.getFilterPanel();
	}

	public SortPanel getSortPanel(){
		return topPanel.getSortPanel();
	}

	public TableWindow getTableWindow(){
		return tableWindow;
	}

	public boolean isHeaderVisible(){
		return headerVisible;
	}

	/**
	 * Stores the flag and syncs the top panel's button. The table is updated only if one exists,
	 * and getDataAndGenerate reapplies the list's own flag after each load.
	 */
	public void setHeaderVisible(boolean headerVisible){
		this.headerVisible = headerVisible;
		topPanel.setHeaderButtonState(headerVisible);
		if(tableWindow!=null) {
            if (headerVisible) {
                tableWindow.showHeader();
            } else {
                tableWindow.hideHeader();
            }
		}
	}

    public abstract void listModified();

    @Override
    public void refreshList(ListElem list, boolean changeLayout){
        refreshList(list, changeLayout, true, null);
    }

	/**
	 * With a null list, the list is rebuilt from the current UI state through getListElem, and the
	 * invalidation targets the previously loaded list instead. The request always asks for page 1
	 * at a page size of 20.
	 */
	public void refreshList(ListElem list, boolean changeLayout, boolean resetListPaging, Callback<TableRecord, Throwable> callback){
		ListElem listElem = list;
		if(listElem == null){
			invalidateUpdates(getLastList());
			listElem = getListElem();
		}else{
			invalidateUpdates(listElem);
		}
		// Keeping the paging copies the current page into allToPage. For example, at page 3,
		// allToPage becomes 3 while the request still asks for page 1. A non-zero allToPage makes
		// the reply rebuild the table and is then cleared back to 0.
		if (!resetListPaging) { //if list window should not be reset to the 1. page
			this.getListParams().setAllToPage(this.getListParams().getCurrentPage());
		}
		this.getListParams().setPageSize(20);
		this.getListParams().setCurrentPage(1);
		// A layout change clears the stored result id, so the previous reply's id is not sent with
		// the new request.
		if (changeLayout) {
			this.getListParams().setResultID(null);
		}
        createTableWindow(listElem, changeLayout, false, null, callback);
	}

	/**
	 * Returns to page 1 at a size of 20 and rebuilds from the current UI state. Passing
	 * reloadActions as true forces the toolbar to be fetched again before the data.
	 */
	public void listTypeChanged(){
		invalidateUpdates(getLastList());
		this.getListParams().setCurrentPage(1);
		this.getListParams().setPageSize(20);
        createTableWindow(null, false, true);
	}

	@Override
	public ListElem getListElem(){
		FieldOrder colIdOrder = null;
        WlLayoutElem fieldLayout = null;
		if(tableWindow!=null){
			colIdOrder = tableWindow.getColIdOrder();
            fieldLayout = tableWindow.getFieldLayout();
		}
		ListElem le = new ListElem(getListType(), null, App.getInstance().getSession().getUser().getUserId(),
				getFilterPanel().getFilters(), getSortPanel().getSortList(), colIdOrder, getBackgroundColor(), isHeaderVisible(),
                getCondListJson(), fieldLayout, getFilterPanel().getCompoundLists());

        if(lastList!=null) {
            le.setFolderView(lastList.isFolderView());
            le.setFolderName(lastList.getFolderName());
            le.setFolderUser(lastList.getFolderUser());
        }
		Debug.console("Sorts changed: "+getSortPanel().getSortList());
		return le;
	}

    public abstract void setUnsaved();

    public void createTableWindow(final ListElem listElem, boolean changeLayout, boolean reloadActions){
        createTableWindow(listElem, changeLayout, reloadActions, null);
    }

	public void createTableWindow(final ListElem listElem, boolean changeLayout, boolean reloadActions, String idToJumpTo){
		createTableWindow(listElem, changeLayout, reloadActions, idToJumpTo, null);
	}

	/**
	 * Marks the top panel as refreshing, hides the WhoomPopup and flags the running table as
	 * updating before requesting data. The refresh state is cleared only by getDataAndGenerate's
	 * failure path or by this method's toolbar failure path.
	 */
	public void createTableWindow(final ListElem listElem, final boolean changeLayout, boolean reloadActions, final String idToJumpTo, final Callback<TableRecord, Throwable> callback){
		getTopPanel().setRefreshState(true);
		if(whoomPopup!=null){
			whoomPopup.hide();
		}
		// Set before the fetch, so getLastList already returns the requested list while the reply
		// is pending.
		lastList = listElem;
		panel.onResize();
		if(tableWindow!=null){
			tableWindow.setUpdateRunning(true);
		}
        // The cached toolbar is reused unless it was never loaded or reloadActions asks for a
        // fresh one. In that case the data fetch waits for the toolbar reply.
        if (tools != null && !reloadActions){
            getDataAndGenerate(listElem, changeLayout, idToJumpTo, callback);
        }else{
            getListToolbarFromServer(new Callback<ToolBar, Throwable>() {
                @Override
                public void onSuccess(ToolBar result) {
                    tools = result;
                    getDataAndGenerate(listElem, changeLayout, idToJumpTo, callback);
                }

                @Override
                public void onFailure(Throwable reason) {
                    // On toolbar failure, no data is fetched and the refresh indicator is turned
                    // off here.
                    NotificationManager.exception(reason);
                    getTopPanel().setRefreshState(false);
                }
            });
        }
	}

	/**
	 * Calls invalidate on both the object-update and refresh messages built for this list
	 * description.
	 */
	protected void invalidateUpdates(ListElem listElem) {
		App.getInstance().getPirosBox().invalidate(new UpdateWorklistObjectsMessage(listElem, null));
		App.getInstance().getPirosBox().invalidate(new RefreshWorklistMessage(listElem, null));
	}

	protected boolean isExtraButtonVisible;
	/**
	 * The flag is stored apart from what is shown, so the button stays hidden during edit mode but
	 * regains the stored state on the next call.
	 */
	protected void setExtraButtonVisible(boolean visible) {
		this.isExtraButtonVisible = visible;
		moreBtn.setVisible(!editMode && isExtraButtonVisible);
	}

	protected boolean isExtraButtonEnabled;
	/**
	 * Besides enabling the button, this attaches moreHandler the first time it becomes enabled and
	 * detaches it when disabled. The registration field keeps the handler from being added twice.
	 */
	protected void setExtraButtonEnabled(boolean enabled) {
		this.isExtraButtonEnabled = enabled;
		moreBtn.setEnabled(!editMode && isExtraButtonEnabled);
		if (isExtraButtonEnabled && morehandlerRegistration == null) {
			morehandlerRegistration = moreBtn.addClickHandler(getMoreHandler());
		} else if (!isExtraButtonEnabled && morehandlerRegistration != null) {
			morehandlerRegistration.removeHandler();
			morehandlerRegistration = null;
		}
	}

	/**
	 * Fetches one page of rows for listElem with listParams. The reply either rebuilds the table
	 * window (clean slate) or appends rows to it. It then sets the more button's visibility,
	 * enabled state and text, reapplies the header flag and finally calls the optional callback.
	 */
	protected void getDataAndGenerate(final ListElem listElem, final boolean changeLayout, final String idToJumpTo, final Callback<TableRecord, Throwable> callback){
        getListOper().onGenerateResultStart();
		pollingDisabled = true;
        RPC.LIST_SERVICE.getTableFields(listElem, listParams, new AsyncCallback<TableRecord>() {
            @Override
            public void onFailure(Throwable caught) {
                // On failure, the table area is emptied, the user is notified, the caller's
                // callback is told, and both the refresh indicator and pollingDisabled are reset.
                center.clear();
                if(listParams instanceof WorkListParams) {
                    ((WorkListParams)listParams).setQueryQualifierStatus(ListParams.QueryQualifierStatus.NOT_NEEDED);
                }
                if (caught instanceof QueryQualifierException) {
                    // The popup receives this panel together with the original list and layout
                    // flag.
                    QueryQualifierPopup popup = new QueryQualifierPopup((QueryQualifierException) caught, BasePanel.this, listElem, changeLayout);
                    NotificationManager.notify(new Notification(popup));
                } else {
                    NotificationManager.exception(caught);
                }
                if (callback != null) {
                    callback.onFailure(caught);
                }
                getTopPanel().setRefreshState(false);
				pollingDisabled = false;
            }

            @Override
            public void onSuccess(TableRecord result) {
                if(listParams instanceof WorkListParams) {
                    ((WorkListParams)listParams).setQueryQualifierStatus(ListParams.QueryQualifierStatus.NOT_NEEDED);
                }
                // Rebuilds when there is no table yet, when the server returned page 1, or when
                // allToPage was set by refreshList. Any other reply, such as page 2 after pressing
                // more, is appended to the existing table.
                final boolean cleanSlate = (tableWindow==null||result.page==1||listParams.getAllToPage()!=0);
                if (listParams.getAllToPage() != 0) {
                    listParams.setAllToPage(0); //now this has been used
                }

				// Stored so later requests, including selectAllGlobally, send the same result id.
				listParams.setResultID(result.getResultID());
                isPartialResults = !result.isComplete();

                topPanel.setEditEnabled(true);
                if(lastList==null){
                    lastList = new ListElem();
                }
                lastList.setColIdOrder(result.getColIdOrder());
                pageSize = result.pageSize;
                page = result.page;

                // Copied into listParams before setTotal, which reads the current page from there.
                listParams.setCurrentPage(page);

                // setTotal runs before the table is rebuilt or extended. The two calls after the
                // table update recompute both button flags from this reply.
                setTotal(result.allSize);

                if (cleanSlate) {
                    // A clean slate detaches the more handler, and setExtraButtonEnabled below
                    // attaches it again if more rows remain.
                    if(morehandlerRegistration != null) {
                        morehandlerRegistration.removeHandler();
                        morehandlerRegistration = null;
                    }
                    center.clear();
                    // A new WhoomPopup is built with the current operator for each rebuilt table.
                    whoomPopup = new WhoomPopup(getListOper());
                    if(tableWindow != null) {
                        // The old table is unregistered before it is replaced.
                        tableWindow.unRegister();
                    }
					tableWindow = new TableWindow(App.getInstance(), BasePanel.this, result, changeLayout, idToJumpTo);
                    center.add(tableWindow);
                    // The more container is moved into the new table's result panel, so it appears
                    // below the rows.
                    tableWindow.resultPanel.add(moreContainer);

                    //--== fields panel ==--

                    if (fieldsPanel == null) {
                        //edit panel
                        fieldsPanel = new FieldsPanel(BasePanel.this, false);
                        middle.add(fieldsPanel);
                        middle.setWidgetTopBottom(fieldsPanel, 0, Style.Unit.PX, 0, Style.Unit.PX);
                        middle.setWidgetLeftWidth(fieldsPanel, 0, Style.Unit.PX, 0, Style.Unit.PX);
                    }

                } else {
                    // Appends the reply's rows to the existing table.
                    tableWindow.moreRows(result);
                }

                moreBtn.setAjaxState(Button.AjaxState.NONE);

				// Visible when more rows exist or the result is partial; enabled only when more
				// rows exist. Example: pageSize 20, page 3 with 20 rows gives 40 + 20 = 60 rows
				// shown. allSize 75 makes the button visible and enabled. allSize 60 with an
				// incomplete result makes it visible but disabled.
				setExtraButtonVisible(result.allSize > pageSize * (page - 1) + result.getData().size()
						|| !result.isComplete());
				setExtraButtonEnabled(result.allSize > pageSize * (page - 1) + result.getData().size());

                if(result.isComplete()) {
                    moreBtn.removeStyleName("Warning");
                    moreBtn.setText(Messages.INSTANCE.BUTTON_MORE());
                } else {
                    moreBtn.addStyleName("Warning");
                    String partialWarning = "";
                    if (result.getPartialMessage() != null && !result.getPartialMessage().equals("")) {
                        partialWarning = result.getPartialMessage();
                    } else {
                        partialWarning=Messages.INSTANCE.TABLE_PARTIAL_RESULTS() + (result.isEditLimit() ? " "+Messages.INSTANCE.TABLE_OR_MODIFY_THE_LIMIT():"");
					}
					// An enabled button appends the partial-result warning to its "more" label,
					// while a disabled one shows only the warning.
					if (isExtraButtonEnabled) {
						moreBtn.setText(Messages.INSTANCE.BUTTON_MORE() + " (" + partialWarning + ")");
					} else {
						moreBtn.setText(partialWarning);
					}
				}

				// Keeps the more container as wide as the table rows.
				moreContainer.setWidth(tableWindow.getRowOffsetWidth() + "px");
                middle.forceLayout();
				panel.onResize();
				// The header flag of the requested list is applied only when a list was passed in.
				if (listElem != null) {
					setHeaderVisible(listElem.isShowHeader());
				}
                if (callback != null) {
                    callback.onSuccess(result);
                }
				pollingDisabled = false;
            }
        });

    }

	public ColIdElem getDomainColid(String colid){
		return DomainColId.getDomainElem(colid);
	}

	/**
	 * Shows and enables the button when allSize exceeds the rows before the current page plus the
	 * rows now displayed. Example: page 2, page size 20 and 15 displayed rows give 35, so an
	 * allSize of 36 or more shows the button. Does nothing before a table exists.
	 */
	public void setTotal(int allSize){
		if (moreBtn != null && tableWindow != null)
		{
			boolean hasMoreRows = allSize > ((getListParams().getCurrentPage() - 1) * getListParams().getPageSize() + tableWindow.getDisplayedRowCount());
			setExtraButtonVisible(hasMoreRows);
			setExtraButtonEnabled(hasMoreRows);
		}

	}

    public ListType getListType() {
        return listType;
    }

    public void setListType(ListType listType) {
        this.listType = listType;
    }

    public ListParams getListParams() {
        return listParams;
    }

	public ClickHandler getMoreHandler() {
		return moreHandler;
	}

	public void setMoreHandler(ClickHandler moreHandler) {
		this.moreHandler = moreHandler;
	}

	/**
	 * Appends only when a list and its column order exist; otherwise the column is silently not
	 * recorded.
	 */
	public void addColIdToLastList(String colId) {
		if(lastList != null && lastList.getColIdOrder() != null) {
			lastList.getColIdOrder().add(colId);
		}
	}

	public void initiateRefresh(){
		getTopPanel().setRefreshState(true);
	}

	public TopPanel getTopPanel() {
		return topPanel;
	}

	public void setTopPanel(TopPanel topPanel) {
		this.topPanel = topPanel;
	}

    public WhoomPopup getWhoomPopup() {
        return whoomPopup;
    }

    /**
     * Each call asks ListOper for an operator built from the cached toolbar and this list type,
     * then binds it to this panel.
     */
    public ListOper getListOper(){
        ListOper op = ListOper.getOperByType(App.getInstance(), tools, getListType(), null);
        op.setBasePanel(this);
        return op;
    }

	public void refreshCellFormat(JBox box){
		tableWindow.refreshCellFormat(box);
	}

    /**
     * Exports only when the center's first widget is a TableWindow. A copy of listParams starts at
     * page 1 with a page size equal to the table's total row count, and the work runs as a
     * background task with the current list and the export headers.
     */
    public void export(ImageButton exportBtn){
        if(center.getWidgetCount()>0){
            Widget w = center.getWidget(0);
            if(w instanceof TableWindow){
                ListParams exportListParams = ListParams.copy(listParams);
                exportListParams.setCurrentPage(1);
                exportListParams.setPageSize(((TableWindow) w).getAllSize());
                WorklistExportBackgroundTask task = new WorklistExportBackgroundTask(getLastLoadedListName(),
                        getListElem(), tableWindow.getHeaderForExport(), exportListParams);
                App.getInstance().getBackgroundRunner().addTask(task);
            }
        }
    }
    //Keyword - Select-Deselect-Selectall
    public void addHeaderCheckboxHandler(final ImageButtonFourStateToggle checkbox) {
        // ALL adds the rows loaded in the table to the WhoomPopup. ALL_PLUS selects across the
        // whole result through the server. NONE clears every item in the popup.
        checkbox.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                WhoomPopup whoom = tableWindow.getBasePanel().getWhoomPopup();
                switch (checkbox.getState()) {
                    case ALL:
                        Collection <TableRow> list = tableWindow.getRowList();
                        for(TableRow row : list){
                            // Disabled rows are skipped. Rows are cast to Batchable, so a row type
                            // that does not implement it fails with a ClassCastException.
                            if(!row.isDisabled()) {
                                whoom.add((Batchable) row);
                            }
                        }
                        break;
                    case ALL_PLUS:
                        // A partial result cannot be selected globally, so the checkbox is reset
                        // to NONE and the selection is cleared.
                        if (isPartialResults) {
                            checkbox.setState(ImageButtonFourStateToggle.State.NONE);
                            whoom.clearAllItems();
                        } else {
                            selectAllGlobally(checkbox);
                        }
                        break;
                    case NONE:
                        whoom.clearAllItems();
                        break;
                }
            }
        });
    }

    /**
     * Re-runs the current list query restricted to the id column plus the operator's primary and
     * secondary display columns, when those exist. Each returned row becomes a synthetic batchable
     * row that is added to the WhoomPopup unless already present. The checkbox shows a waiting
     * state until the reply arrives.
     */
    public void selectAllGlobally(final ImageButtonToggle checkbox) {
        Debug.console(new Date() + " Select all checkboxes in the list!", false);

        ListElem worklistElem = getListElem();
        final List<String> colIDsToAsk = new ArrayList<String>();
        final String primaryColid = getListOper().getPrimaryDisplayColId();
        final String secondaryColid = getListOper().getSecondaryDisplayColId();
        final String idColid = listParams.getIdColid();
        // Without an id column nothing is requested, and the checkbox state is left as it is.
        if (idColid==null) {
            Debug.console("ListParams colId is null!", false);
            return;
        }
        colIDsToAsk.add(idColid);
        if(primaryColid!=null) {
            colIDsToAsk.add(primaryColid);
        }
        if(secondaryColid!=null) {
            colIDsToAsk.add(secondaryColid);
        }
        // The field layout and column order are narrowed to at most three columns: id, primary and
        // secondary.
        worklistElem.setFieldLayout(EvoDefaults.createLayoutRow(colIDsToAsk.toArray(new String[]{})));
        worklistElem.setColIdOrder(new FieldOrder(colIDsToAsk));

        // Uses separate params for the type, with page 0, page size -1 and the current result id,
        // so the panel's own paging is left unchanged.
        ListParams listParamsAll = ListParams.getListParamsForType(listType);
        listParamsAll.setCurrentPage(0);
        listParamsAll.setPageSize(-1);
        listParamsAll.setResultID(listParams.getResultID());
        checkbox.setAjaxState(Button.AjaxState.WAITING);

        RPC.LIST_SERVICE.getTableFields(worklistElem, listParamsAll, new AsyncCallback<TableRecord>() {
            @Override
            public void onSuccess(TableRecord result) {
                if(result==null) {
                    Debug.console("TableRow/getAllStudyId/onSuccess - result is null!!!", false);
                } else if(result.getData()==null) {
                    Debug.console("TableRow/getAllStudyId/onSuccess - result.data is null!!!", false);
                } else if(result.getData().size()==0) {
                    Debug.console("TableRow/getAllStudyId/onSuccess - result.data is an empty list!!!", false);
                } else {
                    WhoomPopup whoom = tableWindow.getBasePanel().getWhoomPopup();
                    // Column positions are looked up in the reply's column order, because the
                    // server's order need not match the requested one. A position stays -1 when
                    // that display column was not requested.
                    int numID = result.getColIdOrder().getIndex(idColid);
                    int numPrim = -1;
                    int numSec = -1;
                    EPTypeShared typePrim = null;
                    EPTypeShared typeSec = null;
                    if(primaryColid!=null) {
                        typePrim = DomainColId.getDomainElem(primaryColid).getSharedType();
                        numPrim = result.getColIdOrder().getIndex(primaryColid);
                    }
                    if(secondaryColid!=null) {
                        typeSec = DomainColId.getDomainElem(secondaryColid).getSharedType();
                        numSec = result.getColIdOrder().getIndex(secondaryColid);
                    }
                    Debug.console(new Date() + " LIST_SERVICE.getTableFields.onSuccess start collect data. result.data.size=" + result.getData().size()+ " numPrim=" + numPrim + " numSec=" + numSec, false);
                    List <Batchable> batchableList = new ArrayList<Batchable>();
                    for(List<String> resultRow : result.getData() ) {
                        String idValue = resultRow.get(numID);
                        String primaryDisplayValue = "";
                        String secondaryDisplayValue = "";
                        // Display values are converted through the column's shared type when it
                        // has one and used raw otherwise. A missing column gives an empty string.
                        if(numPrim!=-1) {
                            primaryDisplayValue = (typePrim!=null)?typePrim.displayText(resultRow.get(numPrim)):resultRow.get(numPrim);
                        }
                        if(numSec!=-1) {
                            secondaryDisplayValue = (typeSec!=null)?typeSec.displayText(resultRow.get(numSec)):resultRow.get(numSec);
                        }
                        batchableList.add(getSyntheticTableRow(idValue, primaryDisplayValue, secondaryDisplayValue));
                    }
                    whoom.addAllIfNotExists(batchableList);
                    Debug.console(new Date() + " LIST_SERVICE.getTableFields.onSuccess added all batchable items to Whoompopup", false);
                }
                // Reached on every success path, including null or empty data, so the waiting
                // state is always cleared after a successful reply.
                checkbox.setAjaxState(Button.AjaxState.NONE);
            }

            @Override
            public void onFailure(Throwable caught) {
                Debug.console("Failure while selecting all items in the list '" +  getListElem().getName() + "' - "  +caught.getMessage(), false);
                checkbox.setAjaxState(Button.AjaxState.NONE);
            }
        });
    }

    private Batchable getSyntheticTableRow(String id, String primary, String secondary) {
        return new SyntheticTableRow(id, primary, secondary);
    }

	public String getBackgroundColor() {
		return backgroundColor;
	}

    /**
     * Converts the condition colors into the worklist form: one WlCondList per color, holding a
     * column-id/filter-value item for each filter. Returns null rather than an empty list when
     * there are no conditions.
     */
    public List<WlCondList> getCondListJson(){
        if(condList==null) {
            return null;
        }
        List<CondColorListData> list = condList.getList();
        if(list==null || list.size()==0) {
            return null;
        }
        List<WlCondList> retList = new ArrayList<WlCondList>();
        for(CondColorListData cond : list) {
            WlCondList wlCondList = new WlCondList();
            wlCondList.setColor(cond.getColor());
            for(FilterDataElem elem : cond.getFilters()) {
                wlCondList.setCondItem(elem.getColId(), elem.getValue().getFilterValue());
            }
            retList.add(wlCondList);
        }
        return retList;
    }

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

    /**
     * Rebuilds condList from the worklist form by creating each column's filter from its type and
     * initializing it from the stored string. A null or empty input leaves condList null.
     */
    public void setConditionList(final List<WlCondList> list) {
        condList = null;
        if(list==null) {
            return;
        }
        for (WlCondList wlCondList : list) {
            List<FilterDataElem> filterList = new ArrayList<FilterDataElem>();
            for(ListItemString item : wlCondList.getCond()) {
                String colId = item.getKey();
                // Assumes the stored value is a String; any other value type fails at this cast.
                EPFilter<?> filter = EPType.getTypeFor(colId).getFilter(null);
                filter.setInitFilter((String) item.getValue());
                filterList.add(new FilterDataElem(colId, filter.getFilterData()));
            }
            if(condList==null) {
                condList = new CondList();
            }
            condList.addItem(new CondColorListData(wlCondList.getColor(), filterList));
        }
    }

    public CondList getCondList() {
        return condList;
    }

    public void setCondList(final CondList condList) {
        this.condList = condList;
    }

	public boolean isEmbedded() {
		return !EmbedMode.NONE.equals(embedded);
	}

	public void setEmbedded(EmbedMode embedded) {
		this.embedded = embedded;
	}

	public EmbedMode getEmbedMode() {
		return embedded;
	}

	@Override
	public ListElem getLastList() {
		return lastList;
	}

	public void setLastList(final ListElem lastList) {
		this.lastList = lastList;
	}

	public Scheduler.ScheduledCommand getActualContextItem() {
		return actualContextItem;
	}

	public void setActualContextItem(final Scheduler.ScheduledCommand actualContextItem) {
		this.actualContextItem = actualContextItem;
	}

	public void setRefreshHandle(String messageId) {
		this.refreshHandle = messageId;
	}

	public String getRefreshHandle() {
		return refreshHandle;
	}

	/**
	 * Unregisters the table, if one exists, and the refresh message handle from the event box.
	 */
	public void unRegister() {
		if (tableWindow != null) {
			tableWindow.unRegister();
		}
		App.getInstance().getPirosBox().unRegister(refreshHandle);
	}

	public FieldsPanel getFieldsPanel() {
		return fieldsPanel;
	}

	public FlowPanel getMoreContainer() {
		return moreContainer;
	}

	public boolean isPollingDisabled() {
		return pollingDisabled;
	}

	/**
	 * Fetches the toolbar again first, so an existing WhoomPopup is rebuilt with an operator that
	 * uses the current toolbar. Without a popup, only the cached toolbar is updated.
	 */
	public void recreateWhoomPopup() {
		getListToolbarFromServer(new Callback<ToolBar, Throwable>() {
			@Override
			public void onSuccess(ToolBar result) {
				tools = result;
				if (whoomPopup != null) {
					whoomPopup.recreate(getListOper());
				}
			}

			@Override
			public void onFailure(Throwable reason) {
				NotificationManager.exception(reason);
			}
		});
	}
}
