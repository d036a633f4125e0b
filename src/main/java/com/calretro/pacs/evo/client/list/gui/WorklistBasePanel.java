/*
 * Binds a worklist definition (ListElem) to the shared list machinery of BasePanel and adds
 * paging, outside-scope search, query-qualifier gating and refresh registration. A list is given
 * directly, found in the local domain cache by qualified name, or fetched from the server. initGui
 * then fills filters, sorts, colour and conditions and creates the outside-scope button before the
 * table is built. getDataAndGenerate may block the query and show a forbid row instead of data.
 * Totals and saved state are mirrored to the TabWidget given by setTab.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.list.gui.tab.TabWidget;
import com.calretro.pacs.evo.client.list.gui.tab.WorklistPanel;
import com.calretro.pacs.evo.client.list.gui.tab.list.SaveListItem;
import com.calretro.pacs.evo.client.list.popup.AcknowledgeQueryWidget;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainWorklist;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.TableRecord;
import com.calretro.pacs.modules.gwt.descriptors.list.params.ListParams;
import com.calretro.pacs.modules.gwt.descriptors.list.params.WorkListParams;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.hermes.client.descriptors.RefreshWorklistMessage;
import com.google.gwt.core.client.Callback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;

public class WorklistBasePanel extends BasePanel {

	private TabWidget tab;
	private boolean folderView = false;
	private SaveListItem saveListItem = null;
	private Button outsideScopeBtn = null;
	/**
	 * Stays -1 until setTotal is first called.
	 */
	private int storedTotal = -1;

    public WorklistBasePanel(ListElem listElem, EmbedMode embedMode, String idToJumpTo) {
        super(ListParams.getListParamsForType(ListType.WORKLIST), "pacsStudy", embedMode);
        // A null listElem builds no GUI or table; only the "more" handler is installed.
        if (listElem != null) {
        	setFolderView(listElem.isFolderView());
            initGui(listElem);
            createTableWindow(listElem, true, false, idToJumpTo);
        }
        initHandler();
    }
    
    public WorklistBasePanel(ListElem listElem, EmbedMode embedMode) {
        this(listElem, embedMode, null);
    }
    
    public WorklistBasePanel(SaveListItem saveListItem, String name) {
        super(ListParams.getListParamsForType(ListType.WORKLIST), "pacsStudy", EmbedMode.NONE);
        this.saveListItem = saveListItem;
        // The name is fully qualified; user and list names are split from it, and the local domain
        // cache is tried before asking the server for this device type. A null or empty name
        // builds nothing.
        if(name != null && name.length()>0){
			final String userName = ListElem.getUserNameFromFQNwithPrefix(name, App.getInstance().getSession().getUser().getUserId());
			final String listName = ListElem.getListNameFromFQN(name);
			ListElem listElem = DomainWorklist.getDomainElem(ListType.WORKLIST, name);
			if(listElem != null){
				initGui(listElem);
	            createTableWindow(listElem,  true, false);
			}
			else{
				RPC.GENERAL_SERVICE.getListElem(App.getInstance().getBrowserInfo().getDeviceType(), getListType(), userName, listName, new AsyncCallback<ListElem>() {
	
					@Override
					public void onSuccess(ListElem listElem) {
						initGui(listElem);
			            createTableWindow(listElem,  true, false);
					}
	
					@Override
					public void onFailure(Throwable caught) {
						NotificationManager.exception(caught);
					}
				});
			}
        }
        initHandler();
    }
    
    public boolean isChecked() {
    	// False when the panel was not created from a SaveListItem.
    	return saveListItem == null ? false : saveListItem.isChecked();
    }
	
    private void initHandler() {
        setMoreHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Loads the next page: page is incremented into the params and the qualifier is
                // marked PASSED, so getDataAndGenerate keeps it rather than resetting it to
                // NEEDED.
                invalidateUpdates(getListElem());
            	((Button) event.getSource()).setAjaxState(Button.AjaxState.WAITING);
                page += 1;
                getListParams().setCurrentPage(page);
                ((WorkListParams)getListParams()).setQueryQualifierStatus(ListParams.QueryQualifierStatus.PASSED);
                createTableWindow(getListElem(), false, false);
            }
        });
    }

	private void initGui(ListElem listElem) {
		getFilterPanel().setBoxes(listElem);
        getSortPanel().setSorts(listElem.getSorts());
        setBackgroundColor(listElem.getBackgroundColor());
        setConditionList(listElem.getConditionFilterList());
        // A newly applied list always starts at page 1.
        getListParams().setCurrentPage(1);
        // With the SearchOutsideScope right, the current name and birth-date filter values are
        // copied into the params; refreshList repeats this so the params follow filter edits.
        if(App.getInstance().getSession().getRights().hasAnyOf(PacsRight.SearchOutsideScope)){
        	OutsideScopeSearchValues searchValues = new OutsideScopeSearchValues(getTopPanel().getFilterPanel().getFilterDataList());
        	((WorkListParams) getListParams()).setCurrentOutsideScopeFilters(searchValues.getPnFilterValue(),
        			searchValues.getPdobFilterValue(), searchValues.getPnDisplayValue(), searchValues.getPdobDisplayValue());
        }
        outsideScopeBtn = new Button("Show outside scope results");
        outsideScopeBtn.setStyleName("OutsideScope Button");
        // Hidden until a load reports that outside-scope results exist.
        outsideScopeBtn.setVisible(false);
        outsideScopeBtn.addClickHandler(new ClickHandler(){
        	@Override
        	public void onClick(ClickEvent event){
            	// Opens an acknowledgement widget in a notification, shown as loading first, and
            	// hands it this panel.
            	AcknowledgeQueryWidget widget = new AcknowledgeQueryWidget();
                widget.resetToLoading();
            	NotificationManager.notify(new Notification(widget));
            	widget.loadCompleted(WorklistBasePanel.this);
        	}
        });
        getMoreContainer().add(outsideScopeBtn);
	}
    
    public void setTab(TabWidget pTab) {
        tab = pTab;
    }

    @Override
    public void setUnsaved() {
        // setTab must be called before this, isSaved or getName, since tab is used unchecked.
        tab.setSaved(false);
    }

    public boolean isSaved() {
        return tab.isSaved();
    }

    public String getName() {
        return tab.getName();
    }

    @Override
    public void listModified() {
        // Any list change marks the tab unsaved and reloads without changing the layout.
        setUnsaved();
        refreshList(null, false);
    }

 	@Override
	public void refreshList(ListElem list, boolean changeLayout) {
		if(App.getInstance().getSession().getRights().hasAnyOf(PacsRight.SearchOutsideScope)){
            OutsideScopeSearchValues searchValues = new OutsideScopeSearchValues(getTopPanel().getFilterPanel().getFilterDataList());
            ((WorkListParams) getListParams()).setCurrentOutsideScopeFilters(searchValues.getPnFilterValue(),
            		searchValues.getPdobFilterValue(), searchValues.getPnDisplayValue(), searchValues.getPdobDisplayValue());
         }
   		super.refreshList(list, changeLayout);
	}

    @Override
    public ListType getListType() {
        return ListType.WORKLIST;
    }

    @Override
    public void setTotal(int total) {
        super.setTotal(total);
        if (tab != null) {
            tab.setTotal(total);
        }
        // Kept locally so getTotal works even when no tab is set.
        storedTotal = total;
    }

    public int getTotal() {
    	return storedTotal;
    }

    @Override
    public void setLastLoadedListName(String fqName) {
    }

    @Override
    public String getLastLoadedListName() {
        // The last list name comes from the active worklist tab; the setter above stores nothing.
        return WorklistPanel.getWorklistPanel().getActWorklistName();
    }

    public void addFilterToDomain(String name) {
    	ListElem worklist = getListElem();
        // The list is cached locally first, then saved on the server for the current user; only a
        // failure is reported.
        DomainWorklist.addDomainElem(name,worklist);
        RPC.LIST_SERVICE.saveList(ListType.WORKLIST,name,App.getInstance().getSession().getUser().getUserId(),worklist,null, new AsyncCallback<String>() {

            @Override
            public void onSuccess(String result) {
            }

			@Override
			public void onFailure(Throwable caught) {
				NotificationManager.exception(caught);
			}

        });
    }

	public boolean isFolderView() {
		return folderView;
	}

	public void setFolderView(boolean folderView) {
		this.folderView = folderView;
	}

	@Override
	protected void getDataAndGenerate(final ListElem listElem, final boolean changeLayout, final String idToJumpTo, Callback<TableRecord, Throwable> callback) {
		getTopPanel().setRefreshEnabled(true);
		// NOT_PASSED is reset to NOT_NEEDED and no data is loaded: the forbid state is shown on
		// the existing table or as a row sized to the top panel, and More, edit and refresh are
		// disabled. Any other status except PASSED becomes NEEDED; for example, a More click keeps
		// PASSED.
		if (ListParams.QueryQualifierStatus.NOT_PASSED.equals(((WorkListParams)getListParams()).getQueryQualifierStatus())) {
			((WorkListParams)getListParams()).setQueryQualifierStatus(ListParams.QueryQualifierStatus.NOT_NEEDED);
			if(tableWindow != null){
				tableWindow.handleQueryQualifierForbid();
				center.add(tableWindow);
			}
			else
				center.add(TableRow.getQueryQualifierForbidRow(getTopPanel().getOffsetWidth()));
			moreBtn.setVisible(false);
			getTopPanel().setEditEnabled(false);
			getTopPanel().setRefreshState(false);
			getTopPanel().setRefreshEnabled(false);
	        return;
		} else {
			if (!ListParams.QueryQualifierStatus.PASSED.equals(((WorkListParams)getListParams()).getQueryQualifierStatus())) {
				((WorkListParams)getListParams()).setQueryQualifierStatus(ListParams.QueryQualifierStatus.NEEDED);
			}
		}
		super.getDataAndGenerate(listElem, changeLayout, idToJumpTo, new Callback<TableRecord, Throwable>(){

			@Override
			public void onFailure(Throwable reason) {
			}

			@Override
			public void onSuccess(TableRecord result) {
				// The outside-scope button follows each successful load.
				outsideScopeBtn.setVisible(result.isOutsideScopeResultsExists());
			}
			
		});		
	}

	@Override
	public void initiateRefresh() {
		super.initiateRefresh();
		// With automatic refresh the handle is forced on the next poll; otherwise a refresh
		// message is registered with a callback bound to the active tab and this panel.
		if (App.getInstance().getSettings().isAutomaticWLrefresh()) {
			App.getInstance().getPirosBox().forceOnNextPoll(getRefreshHandle());
		} else {
			App.getInstance().getPirosBox().register(getWorklistRefreshMessage(), new RefreshWorklistCallback(App.getInstance(), WorklistPanel.getWorklistPanel().getActTab(), this, true));
		}
	}

	public RefreshWorklistMessage getWorklistRefreshMessage() {
		// Built from the last loaded list and the current params, so the message reflects the
		// current page and filters.
		ListElem listElem = getLastList();
		ListParams listParams = getListParams(); 
		return new RefreshWorklistMessage(listElem, (WorkListParams)listParams);
	}

	public void recreate() {
		recreateWhoomPopup();
	}

}
