/*
 * Builds the list operations for the "other lists" views, where each row is a saved list
 * identified by the LFQN, LLST (list name) and LUSR (owner) columns. getHandler turns a ListAction
 * into a ClickHandler that collects the rows involved when clicked and then calls the list service
 * to validate a compound list or delete lists, or opens a worklist; renaming is handed to
 * OtherListOperClosure3. Deletion results come back through evaluateDelList, which updates the
 * table, the domain model, worklist events and dashlets. getTopWidgets and getTopButtons add a
 * dropdown that switches between list kinds and a toggle that turns list sizes on or off in the
 * panel's parameters.
 */
package com.calretro.pacs.evo.client.list;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.ListPlace;
import com.calretro.pacs.evo.client.app.place.OtherListsPlace;
import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.evo.client.list.eventcontrol.Controls;
import com.calretro.pacs.evo.client.list.eventcontrol.EventControl;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.list.gui.tab.WorklistPanel;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.actions.ActionEditPopup;
import com.calretro.pacs.evo.client.pages.dashboard.DashboardPanel;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainWorklist;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.filter.QuickSearchList;
import com.calretro.pacs.modules.gwt.descriptors.filter.QuickSearchParams;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.SavedList;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.descriptors.list.params.OtherListParams;
import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.helper.ArgumentTokenizer;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.place.shared.Place;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OtherListOper extends ListOper {
	/**
	 * Replaced each time getTopButtons runs; the toggle's click handler reads this field when it
	 * is clicked.
	 */
	private ImageButtonToggle showCount;
	private final App app;

	/**
	 * Column ids of a list row. toString() yields the constant name, so
	 * OtherListFields.LLST.toString() is "LLST", the same string the display methods below use as
	 * a literal.
	 */
	enum OtherListFields {
		LFQN, LUSR, LLST, LITM
	}

	public OtherListOper(App app) {
		this.app = app;
	}

	public OtherListOper(App app,ToolBar toolbar) {
		super(toolbar);
		this.app = app;
	}

	@Override
	public Batchable.Type getBatchType() {
		return Batchable.Type.OTHERLISTELEM;
	}

	@Override
	public ClickHandler getHandler(ListAction action) {
		// Delegates with a null object, so the default branch sees no row and does not build the
		// header filter toggle.
		return getHandler(action, null);
	}

	@Override
	public ClickHandler getHandler(final ListAction action, final Batchable object) {
		TableRow row = (TableRow) object;
		// Only the header filter toggle in the default branch uses this column id.
		final String colId = (action == null) ? null : action.getColid();
		
		//compound list click handler does not need a row
		switch (action.getType()) {
			case COMPOUND:
				// handle compound lists
				return new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						Map<String, Batchable> objects = ListOper.getObjectList(object, event.getSource());
						final List<String> compList = new ArrayList<String>();
						// Every list in a compound must have the same owner. The first owner seen
						// is the reference; for example, with owners A, A, B the third entry shows
						// the error bubble, and the handler returns before any server call.
						String firstOwner = null;
						List<SavedList> compSavedList = new ArrayList<SavedList>();
						for (Map.Entry<String, Batchable> entry : objects.entrySet()) {
							String listId = entry.getValue().getID();
							String listName = entry.getValue().getValue(OtherListFields.LLST.toString());
							String owner = entry.getValue().getValue(OtherListFields.LUSR.toString());
							compSavedList.add(new SavedList(ListType.WORKLIST, listName, owner));
							if (firstOwner == null) {
								firstOwner = owner;
							} else if (!firstOwner.equals(owner)) {
								ErrorBubblePopup popup = new ErrorBubblePopup(Messages.INSTANCE.OTHERLIST_COMPOUND_ERROR_NOT_SAME_OWNER());
								popup.showRelativeToElement(((Widget) event.getSource()).getElement());
								return;
							}
							compList.add(listId);
						}
						final Widget widget = (Widget) event.getSource();
						// The server validates the set first. On success the ids are added to the
						// worklist panel as one compound ListElem, and the app navigates to the
						// worklist. EPException messages appear as a bubble beside the clicked
						// widget; other errors go to the notification center.
						RPC.LIST_SERVICE.validateCompound(compSavedList, new AsyncCallback<Void>() {
							@Override
							public void onSuccess(Void obj) {
								ListElem le = new ListElem();
								le.setCompoundLists(compList);
								WorklistPanel.getWorklistPanel().addWorklist(le, -1, false);
								app.navigate(EPMenuContent.WORKLIST.getPrefix());
							}
							@Override
							public void onFailure(Throwable error) {
								if (error instanceof EPException) {
									ErrorBubblePopup popup = new ErrorBubblePopup(error.getLocalizedMessage());
									popup.showRelativeToElement(widget.getElement());
								} else {
									NotificationManager.exception(error);
								}
							}
						});
					}
				};
					
			case VIEW_LIST:
				return new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						Map<String, Batchable> objects = ListOper.getObjectList(object, event.getSource());
						// Only the first selected row is used. Its encoded FQN is passed as the
						// worklist argument in DEFAULT operating mode.
						TableRow row = (TableRow) objects.entrySet().iterator().next().getValue();
						app.navigate(EPMenuContent.WORKLIST.getPrefix(), ListPlace.OperatingMode.DEFAULT.toString(), ArgumentTokenizer.encode((String) row.getValue(OtherListFields.LFQN.toString())));
					}
				};

			case DELETE:
				return new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						Map<String, Batchable> objects = ListOper.getObjectList(object, event.getSource());
						
						// One SavedList per selected row, typed by the panel's list type mapped
						// through getOtherlistType. rowList keeps the rows so that evaluateDelList
						// can match them against what the server reports as deleted.
						List<SavedList> delList = new ArrayList<SavedList>(); 
						final List<TableRow> rowList = new ArrayList<TableRow>();
						for (Map.Entry<String, Batchable> entry : objects.entrySet()) {
							TableRow row = (TableRow) entry.getValue();
							rowList.add(row);
							delList.add(new SavedList(getBasePanel().getListType().getOtherlistType(), row.getColIdValue(OtherListFields.LLST.toString()), row.getColIdValue(OtherListFields.LUSR.toString())));
						}
						
						RPC.LIST_SERVICE.delLists(delList, new AsyncCallback<List<SavedList>>() {
							@Override
							public void onSuccess(List<SavedList> result) {
								evaluateDelList(rowList, result);
							}
							
							@Override
							public void onFailure(Throwable caught) {
								NotificationManager.exception(caught);
							}
						});
					}
				};

			case RENAME:
				// Renaming is a multi-step edit, so it is handled by a separate class that
				// receives this oper and the clicked object.
				return new OtherListOperClosure3(this, object);

			default:
				// A click on a header row toggles a filter on that column. hasFilter is read when
				// the handler is built, not on each click.
				if ((row != null) && (row.isHeader())) {
					//Default action is a click on a header, toggle filter if present
					final String colIdholder = colId;
					final boolean hasFilter = row.getTableWindow().getBasePanel().getFilterPanel().hasFilter(colId); 
					return new ClickHandler() {
						@Override
						public void onClick(ClickEvent event) {
							if (hasFilter) {
								row.getTableWindow().getBasePanel().getFilterPanel().removeFilters(colIdholder);
							} else {
								row.getTableWindow().getBasePanel().getFilterPanel().addFilter(new FilterElem(colIdholder, null), false, true, false);
							}
						}
					};				
				}
				//other action is a row action
				return new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						ActionEditPopup popup = new ActionEditPopup(app, getBasePanel(), action, row.getColIdValue(OtherListFields.LUSR.toString()), row.getColIdValue(OtherListFields.LLST.toString()));
						popup.resetToLoading();
						NotificationManager.notify(new Notification(popup));
						popup.loadCompleted();
					}
				};
		}
	}

	/**
	 * Takes the deleted lists off the table once the server answered: the lists it returns are the
	 * ones it removed.
	 */
	public void evaluateDelList(final List<TableRow> rowList, List<SavedList> result) {
		// Starts at the number of rows requested and drops by one for each server entry that
		// matches a row. For example, 3 rows with 2 matches leave 1, which triggers the single
		// error at the end.
		int removed = rowList.size();
		for (TableRow row : rowList) 
		{
			String listFQN = row.getColIdValue(OtherListFields.LFQN.toString());
			String listName = row.getColIdValue(OtherListFields.LLST.toString());
			String listOwner = row.getColIdValue(OtherListFields.LUSR.toString());
			for (SavedList list : result) {
				// Rows are matched to deleted lists by name and owner, not by FQN.
				if (listName.equals(list.getListName()) && listOwner.equals(list.getListOwner()))
				{
					// Each confirmed deletion collapses its row and drops the list from
					// DomainWorklist. A worklist also fires a name-delete event and asks the
					// server to remove that owner's dashlet for the current device type. The
					// dashboard is cleared only when the server answers true.
					row.getTableWindow().collapseRow(row);
					DomainWorklist.delDomainElem(list.getListType().getOtherlistType(), listFQN);
					
					if (ListType.WORKLIST.equals(list.getListType().getOtherlistType())) {
						EventControl.fireControl(Controls.WORKLIST_NAME_DELETE, listFQN, null);
						String userid = ListElem.getUserNameFromFQNwithPrefix(listFQN);
						RPC.LIST_SERVICE.deleteListDashletForUser(app.getBrowserInfo().getDeviceType(), ListElem.getListNameFromFQN(listFQN), userid,
								new AsyncCallback<Boolean>() {
			
									@Override
									public void onFailure(Throwable caught) {
										NotificationManager.exception(caught);
									}
			
									@Override
									public void onSuccess(Boolean result) {
										if (result) {
											DashboardPanel.clearDashboardPanel();
										}
									}
								}); 
						}
					removed--;
				}
			}
		}
		if (removed > 0) NotificationManager.error(Messages.INSTANCE.OTHERLIST_CANNOT_DELETE_LIST());
	}

	@Override
	public List<Widget> getTopWidgets() {
		List<Widget> list = new ArrayList<Widget>();
		
		// Each entry pairs a localized label with an OtherListsPlace for one list kind, and
		// selecting an entry navigates to that place.
		final DropDown<Place> dropDown = new DropDown<Place>();
		dropDown.add(Messages.INSTANCE.GENERIC_USER_LIST_WORK_LIST(), new OtherListsPlace(ListType.OTHERLISTS_WORKLIST));
		dropDown.add(Messages.INSTANCE.GENERIC_USER_LIST_USER_LIST(), new OtherListsPlace(ListType.OTHERLISTS_USERS));
		dropDown.add(Messages.INSTANCE.GENERIC_USER_LIST_GROUP_LIST(), new OtherListsPlace(ListType.OTHERLISTS_GROUPS));
		dropDown.add(Messages.INSTANCE.GENERIC_USER_LIST_LOG_LIST(), new OtherListsPlace(ListType.OTHERLISTS_LOGS));
		dropDown.add(Messages.INSTANCE.GENERIC_USER_LIST_MCS_LIST(), new OtherListsPlace(ListType.OTHERLISTS_MCS));
		dropDown.add(Messages.INSTANCE.GENERIC_USER_LIST_NUKEDSTUDIES_LIST(), new OtherListsPlace(ListType.OTHERLISTS_NUKEDSTUDIES));
		dropDown.add(Messages.INSTANCE.GENERIC_USER_LIST_ARCHIVE(), new OtherListsPlace(ListType.OTHERLISTS_ARCHIVE));
		dropDown.add(Messages.INSTANCE.tabFolders(), new OtherListsPlace(ListType.OTHERLISTS_FOLDERS));
		dropDown.add(Messages.INSTANCE.tabGroupOrders(), new OtherListsPlace(ListType.OTHERLISTS_GROUPORDERS));
		dropDown.add(Messages.INSTANCE.OTHERLIST_CORRECTIONS_AND_EXPIRED(), new OtherListsPlace(ListType.OTHERLISTS_CORRECTIONS_EXPIRED));
		dropDown.addValueChangeHandler(new ValueChangeHandler<Place>() {
			public void onValueChange(ValueChangeEvent<Place> event) {
				// Before navigating, the selection is set back to the place the app is currently
				// showing, without firing a change event.
				dropDown.setSelectedByValue(new OtherListsPlace(((ListPlace) app.getWhere()).getType()), false);
				app.navigate((Place) event.getValue());
			}
		});
		// The initial selection comes from the current place, which must be a ListPlace or the
		// cast fails.
		dropDown.setSelectedByValue(new OtherListsPlace(((ListPlace) app.getWhere()).getType()), false);
		list.add(dropDown);

		return list;
	}

	@Override
	public String getRowId() {
		// Reads the LFQN column of the current row by looking up its index in the fields. Returns
		// null while row data or fields are not set; the two display names below work the same
		// way.
		return (getRowData() == null || getFields() == null) ? null : (String) getRowData().get(getFields().getIndex("LFQN"));
	}
	
	@Override
	public String getPrimaryDisplayName() {
		String result = (getRowData() == null || getFields() == null) ? null : (String) getRowData().get(getFields().getIndex("LLST"));
		return result;
	}

	@Override
	public String getPrimaryDisplayColId() {
		return "LLST";
	}
	
	@Override
	public String getSecondaryDisplayName() {
		String result = (getRowData() == null || getFields() == null) ? null : (String) getRowData().get(getFields().getIndex("LUSR"));
		return result;
	}

	@Override
	public String getSecondaryDisplayColId() {
		return "LUSR";
	}

	@Override
	public List<ImageButton> getTopButtons() {
		List<ImageButton> result = new ArrayList<ImageButton>();
		// Creates a new toggle on each call. The toggle stores its pressed state as the show-sizes
		// flag of the panel's OtherListParams.
		showCount = new ImageButtonToggle(ImageButtonType.TOGGLE_ITEMS, Messages.INSTANCE.OTHERLIST_TOGGLE_COUNT());
		showCount.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				((OtherListParams)getBasePanel().getListParams()).setShowSizes(showCount.isDown());
				// Called after the flag is stored, so the panel acts on the updated parameters.
				getBasePanel().listModified();
			}
		});
		// The toggle is shown only when the panel lists worklists (OTHERLISTS_WORKLIST); for other
		// list kinds it stays hidden.
		showCount.getElement().getStyle().setDisplay(ListType.OTHERLISTS_WORKLIST.equals(getBasePanel().getListType()) ? Style.Display.BLOCK : Style.Display.NONE);
		result.add(showCount);
		return result;
	}

	@Override
	public QuickSearchParams getQuickSearchParams() {
		return new QuickSearchList();
	}
}
