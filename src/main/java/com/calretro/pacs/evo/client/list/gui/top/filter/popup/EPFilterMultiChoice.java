/*
 * A multi-select filter widget that shows one EPChoiceElem per list item in a FlowPanel, followed
 * by a label that is shown when the server reports too many rows. setInitFilter takes one of two
 * paths. It either applies the value to the static list or asks the list service for the column's
 * values through asyncFillSelectFilter. Both paths end in setFilterForced, which appends values
 * named in the filter expression but missing from the list. setFilterForced then calls setFilter,
 * which rebuilds the panel and copies the selection flags, and then setCompleted, which passes
 * completion on to a parent filter or the popup's filter box. The list and choiceElements arrays
 * are rebuilt together, so index i of one always matches index i of the other, and getFilterData
 * reads the selection back in that order.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.shared.types.filter.FilterMultiChoice;
import com.calretro.pacs.modules.gwt.debug.client.DebugLogEnum;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterXmlData;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedPN;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.TooManyRowsException;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EPFilterMultiChoice extends EPFilter<FilterMultiChoice> {

	private static final DebugLogEnum debugLogger = DebugLogEnum.EPFilterMultiChoice;
	
	private FlowPanel panel;
	/**
	 * Items currently shown; replaced on every buildPanel call, and list[i] belongs to
	 * choiceElements[i].
	 */
	private ListItemString[] list;
	private EPChoiceElem[] choiceElements;
	private Label infoLabel;
	/**
	 * Set only by an async failure with TooManyRowsException and cleared at the start of each
	 * async fill; the label's visibility is copied from it only when buildPanel runs.
	 */
	private boolean tooManyRows = false;
	/**
	 * Created once in the constructor, so it is non-null for the widget's life; it supplies the
	 * shared type, column id, init-async flag and layout sources used by setInitFilter.
	 */
	private SelectFilterAsyncFillParam asyncParam;
	/**
	 * Set when this filter is wrapped by another filter; setCompleted then forwards completion to
	 * it instead of the filter box.
	 */
	private EPFilter<?> parentEPFilter;
	
	public EPFilterMultiChoice(ChangeHandler changeFilter,
							   ListItemString[] pList) {
		// Delegates with no long names and without a wrap panel.
		this(changeFilter, pList, null);
	}

	//================================================================================================

	public EPFilterMultiChoice(ChangeHandler changeFilter,
							   ListItemString[] pList,
							   ListItemString[] longNames) {
		// Delegates with no long names and needWrap false.
		this(changeFilter, pList, null, false);
	}
	
	//================================================================================================

	/**
	 * @param needWrap false if already added to a panel;
	 * 				   true if layouted into another panel independently.
	 */
	public EPFilterMultiChoice(ChangeHandler changeFilter,
							   ListItemString[] pList,
							   ListItemString[] longNames,
							   boolean needWrap) {
		super(changeFilter);

		// Built from the same change handler before the panel, so the async helpers can read its
		// settings later.
		asyncParam = new SelectFilterAsyncFillParam(changeFilter);
		panel = new FlowPanel();
		panel.setStyleName("Selector");
		buildPanel(pList, longNames);
		// When wrapping, the outer "WrapPanel" becomes the widget root and the "Selector" panel
		// sits inside it.
		if (needWrap) {
			FlowPanel wrapPanel = new FlowPanel();
			wrapPanel.setStyleName("WrapPanel");
			wrapPanel.add(panel);
			initWidget(wrapPanel);
		} else {
			// already connected to another layout panel
			initWidget(panel);
		}
	}

	//================================================================================================

	private boolean isInfoLabelVisible() {
		return tooManyRows;
	}
	
	//================================================================================================

	private void buildPanel(ListItemString[] pList, ListItemString[] longNames) {

		// A null list becomes an empty array, so later length checks and loops need no null
		// handling.
		list = (pList==null ? new ListItemString[0] : pList);
		choiceElements = new EPChoiceElem[list.length];
		// Long names are used only if they cover every index; with 3 items and 2 long names, all 3
		// elements show the short values.
		boolean isLongName = (longNames!=null && longNames.length >= list.length);
		for (int i=0; i<list.length; i++) {
			// Assigning inside add keeps choiceElements[i] aligned with list[i] in the panel's
			// order.
			panel.add(choiceElements[i] = new EPChoiceElem(true, changeFilter,
						 isLongName ? (String)longNames[i].getValue() : (String)list[i].getValue()));
		}
		
		// add a hidden label that will be visible when too many entries were fetched
		infoLabel = new Label(Messages.INSTANCE.FILTER_SELECT_SELECT_TOOMANY());
		infoLabel.setStyleName("Label SelectFilterTooManyRowsLabel");
		// Visibility is taken from tooManyRows at build time, so the label changes only when the
		// panel is rebuilt.
		infoLabel.setVisible(isInfoLabelVisible());
		panel.add(infoLabel);	
	}
	
	//================================================================================================

	public void resetItems(ListItemString[] pList, ListItemString[] longNames) {
		// pList must be non-null here, because its length is read before buildPanel's null
		// handling.
		debugLogger.console(" called with new list of size "+pList.length);
		// Clearing removes the old choice elements and the old info label before both are built
		// again.
		panel.clear();
		buildPanel(pList, longNames);
	}

	//================================================================================================

    private static boolean isNameTypeList(EPTypeShared shared) {
		// True only for person-name shared types; any other type, or null, counts as a plain list.
		return (shared != null && shared instanceof EPTypeSharedPN);
	}
    
    //================================================================================================

    /**
     * checks whether the shared type of asyncParam is a person name type
     * using the upper function
     */
    private boolean isNameTypeList() {

    	// Delegates to the static check with the shared type stored in asyncParam.
    	if (asyncParam != null) return isNameTypeList(asyncParam.getSharedType());
    	return false;
    }

    
	//================================================================================================
	//================================================================================================

	private void asyncFillSelectFilter(final EPTypeShared sharedType,
									   String layoutType, 
									   ListType listType, 
									   final String colId,
									   final String value) {
		// Cleared before the request so that, after a successful fetch, the rebuilt panel hides
		// the info label.
		tooManyRows = false;
		debugLogger.console( "("+layoutType +","+listType +","+colId +","+ value+")" );

		// The callback runs later; every branch ends in setFilterForced with forceCompleted true,
		// so completion is always signalled once the fetch settles.
		RPC.LIST_SERVICE.getSelectFilterDbList(layoutType, listType, colId, new AsyncCallback<Set<String>> () {

			@Override
			public void onSuccess(Set<String> result) {
				ListItemString[] newListArray = new ListItemString[0];
				// A null result leaves an empty item array; setFilter then keeps the current panel
				// unless the expression adds items.
				if (result == null) {
					debugLogger.console("asyncFillSelectFilter.onSuccess: result == null for ( "+colId+",'"+value+"' )");
				}
				else {
					debugLogger.console("RPC.LIST_SERVICE.getSelectFilterDbList returned "+result.size()+" items.");
					List<ListItemString> itemList = new ArrayList<>();
					if (result.size() > 0) {
						Set<String> keySet = new HashSet<>();
			            for (String rawValue : result) {
			                // Each value is trimmed and, if a shared type exists, normalized;
			                // duplicates are dropped by this key, so with no shared type " A" and
			                // "A" give one item, the first met in the set's iteration order.
			                String key = sharedType == null ? rawValue.trim() : sharedType.getNormalizedValue(rawValue.trim());
							if(!keySet.contains(key)){
								String displayValue = key;
								if (sharedType != null) {
									// The key stays the stored value, while the shared type
									// supplies the text shown to the user.
									displayValue = sharedType.displayTextMul(key);
								}
			                    ListItemString listItem = new ListItemString(key, displayValue);
								itemList.add(listItem);
			                    keySet.add(key);
			                }
			            }
					}
					newListArray = itemList.toArray(new ListItemString[itemList.size()]);
				}
				debugLogger.console("asyncFillSelectFilter.onSuccess: call setFilterForced( '"
						+value+"' ) on the new list");
				// The fetched items replace the static list as the base for the expression.
				setFilterForced(new FilterMultiChoice(newListArray, value, isNameTypeList()), value, true);
			}
			
			@Override
			public void onFailure( Throwable th ) {
				// Both failure kinds fall back to the static list; only the too-many-rows case
				// raises the label flag, while other errors go to the notification center.
				if (th instanceof TooManyRowsException) {
					debugLogger.console("asyncFillSelectFilter.onFailure: TooManyRowsException." +
							" Call setFilterForced( '"+value+"' ) on the original static list");
					tooManyRows = true;
				}
				else {
					debugLogger.console("asyncFillSelectFilter.onFailure: unexpected exception." +
							" Call setFilterForced( '"+value+"' ) on the original static list");
					NotificationManager.exception(th);
				}
				setFilterForced(new FilterMultiChoice(list, value, isNameTypeList() ), value, true);
			}
		} );
	}

	//================================================================================================

	/**
	 * @return new list if there are new elements, null otherwise
	 */
	private static List<ListItemString> addNonExistingItems(ListItemString[] originalArray, List<String> newItemList, EPTypeShared sharedType) {
		// The result starts with every original item, so any new items are appended after them.
		List<ListItemString> result = new ArrayList<>();
		if (originalArray == null && newItemList == null) return null;
		// A null condition list means there is nothing to add; null tells the caller to keep the
		// original list.
		if (newItemList == null) return null;
		boolean isNameType = false;
		if (sharedType != null) isNameType = isNameTypeList(sharedType);
		Set<String> originalKeySet = new HashSet<>();
		if (originalArray != null) {
			for (ListItemString item: originalArray) {
				String originalFieldValue = item.getKey();
				result.add(item);
				// For person names, the canonized form is also recorded, so a condition in either
				// form counts as already present.
				if (isNameType) {
					String canonizedValue = EPTypeSharedPN.canonize(originalFieldValue);
					originalKeySet.add(canonizedValue);
				}
				originalKeySet.add(originalFieldValue);
			}
		}
		
		boolean addedNewItem = false;
		for (String item: newItemList) {
			// Each condition part is converted to field form; null or empty results are skipped.
			item = FilterXmlData.convertFilterConditionToField(item);
			if (item != null && !"".equals(item)) {
				if (!originalKeySet.contains(item)) {
					String displayValue = item;
					if (sharedType != null) displayValue = sharedType.displayTextMul(item);
					result.add(new ListItemString(item, displayValue));
					debugLogger.console(" add new item(id="+item+",display="+displayValue+")");
					addedNewItem = true;
				}
			}
		}
		// Returns null when nothing new was found, even if original items exist, so the caller
		// reuses its own array.
		if (addedNewItem) return result;
		else return null;
	}
	
	//================================================================================================

	/**
	 * if filterExpression contains items not existing in the originalList, new items are added to the original list
	 * @param sharedType needed to check id/name duplications, may be null
	 * @return new list if there are new elements, null otherwise
	 */
	private static List<ListItemString> addNonExistingItems(ListItemString[] originalList, String filterExpression, EPTypeShared sharedType) {
		try {
			FilterXmlData xmlData = FilterXmlData.createFilterXmlData(filterExpression);
			List<String> condPartList = xmlData.getConditionParts();
			// No condition parts, or a single empty one, means the expression names no values to
			// add.
			if (condPartList == null || condPartList.size() == 0
				|| (condPartList.size() == 1 && (condPartList.get(0) == null || "".equals(condPartList.get(0)))))
				return null;
			List<ListItemString> newItemList = addNonExistingItems(originalList, condPartList, sharedType);
			debugLogger.console( "("
					+( sharedType==null ? "NULL" : sharedType.getClass().getSimpleName() )
					+", \""+filterExpression+"\"): originalListSize="+( originalList==null ? 0 : originalList.length )
					+" newListSize="+( newItemList==null ? "NULL (no items were added)" : newItemList.size() ) );
			return newItemList;
		} catch (EPException e) {
			debugLogger.console(": Warning! Failed to create xml data from filter expression '"+filterExpression+"'");
			return null;
		}
	}

	//================================================================================================
	
	@Override
	public void setCompleted(boolean forced) {
		debugLogger.console("setCompleted("+forced+") calls parent.setCompleted. Parent is "
								+(parentEPFilter != null ? "NOT ": "")+"NULL.");
		// A parent wrapper owns completion, so this filter does not also notify the filter box.
		if (parentEPFilter != null) {
			/** 
			 * this is an EPFilterNegate child element, the parent
			* wrapper takes care of completion.
	    	*/  
			parentEPFilter.setCompleted(forced);
		}
		else {
			// The cast assumes changeFilter is a PopupWindow whenever init is async and completion
			// is forced.
			if (isInitAsync() && forced) ((PopupWindow) changeFilter).getFilterBox().setCompleted(forced);
		}
	}

	//================================================================================================
	
	@Override
	public void setFilter(FilterMultiChoice filterData) {
		ListItemString[] dataListItemArray = filterData.getItemList(); //database items or static list
		// When there are no incoming items and the current list is also empty, the method returns
		// before applying any selection; when the current list has items, it keeps them and
		// applies the flags to them.
		if (dataListItemArray == null || dataListItemArray.length == 0) {
			// there are no fetched ones right now
			if (list.length == 0) {
				// no static list, no need to shuffle the empty arrays, rather leave the input empty
				return;
			}
		}
		else {
			// Rebuilding replaces list and choiceElements with the incoming items and drops any
			// long names.
			resetItems(dataListItemArray, null);
		}	
		boolean[] selList = filterData.getList();
		// Flags are applied index by index only if their count matches; with 4 items and 3 flags,
		// the selection is left unchanged.
		if (selList.length == list.length) {
			for (int i=0; i<list.length; i++) {
				choiceElements[i].setSelected(selList[i]);
			}
		} else {
			debugLogger.console( ": Warning! filterData.selectedItemArray.size("+selList.length+")!=list.size("+list.length+")" );
		}
	}

	
	//================================================================================================

	/**
	 * sets filter whether it is among fetched values or static entries
	 * adds a non-db item to the list of fetched elements if filterExpression contains an item that is not present in the db
	 * @param forceCompleted passed on to setCompleted after the filter was set
	 **/
	private void setFilterForced(FilterMultiChoice filterData, String filterExpression, boolean forceCompleted) {
		debugLogger.console("(\""+filterExpression+"\", forced="+forceCompleted+")");
		ListItemString[] originalList = filterData.getItemList();	// <- static list or list fetched from database
		if (originalList == null || originalList.length == 0) {
			debugLogger.console("The original list is empty, still, add new items if needed");
		}
		// Merges values named in the expression but absent from the base list, using the shared
		// type to recognize name variants.
		List<ListItemString> newItemList = addNonExistingItems(originalList, filterExpression, asyncParam.getSharedType());
		if (newItemList == null)
			setFilter(new FilterMultiChoice(originalList, filterExpression, isNameTypeList()));
		else
			setFilter(new FilterMultiChoice(newItemList.toArray(new ListItemString[newItemList.size()]), 
					filterExpression, isNameTypeList()));
		// Runs after setFilter so the parent or filter box sees the applied selection.
		setCompleted(forceCompleted);
	}

	//================================================================================================

	/**
	 * called either when an initial local filter value was set or when the saved one is reloaded
	 * does completion!!!!
	 */
	@Override
	public void setInitFilter(String value) {
		// The first three fallbacks use the static list, the plain-list flag and no forced
		// completion.
		if (asyncParam == null) {
			debugLogger.console( "(\""+value+"\"): asyncParam is not initalized. Unable to get parameters of asyncFillSelectFilter." );
			setFilterForced(new FilterMultiChoice(list, value, false), value, false);
		}
		else if (changeFilter == null) {
			debugLogger.console( "(\""+value+"\"): changeFilter is NULL. Unable to get parameters of asyncFillSelectFilter." );
			setFilterForced(new FilterMultiChoice(list, value, false), value, false);
		}
		else if (!(changeFilter instanceof PopupWindow)) {
			debugLogger.console( "(\""+value+"\"): changeFilter is not a PopupWindow. Unable to get parameters of asyncFillSelectFilter." );
			setFilterForced(new FilterMultiChoice(list, value, false), value, false);
		}
		else if (asyncParam.isInitAsync()) {
			// Without a column id there is no async fetch; the static list is used, but completion
			// is still forced.
			if (asyncParam.getColId() == null) {
				debugLogger.console( "(\""+value+"\"): Filterbox colId is null. Cannot retrieve shared type. Unable to get parameters of asyncFillSelectFilter." );
				setFilterForced(new FilterMultiChoice(list, value, isNameTypeList() ), value, true);
				return;
			}
			// The base panel's layout and list type take precedence over the separately stored
			// layout info.
			if (asyncParam.getBasePanel() != null) {
				asyncFillSelectFilter(asyncParam.getSharedType(), asyncParam.getBasePanel().getLayout(), 
										asyncParam.getBasePanel().getListType(), 
										asyncParam.getColId(), value);
				debugLogger.console( "(\""+value+"\"): called asyncFillSelectFilter with "
							+"filterbox.filterpanel.basePanel informations: layout="+asyncParam.getBasePanel().getLayout()
									+" and listType="+asyncParam.getBasePanel().getListType()+"." );
			}
			else if (asyncParam.getLayoutInfo() == null && asyncParam.getListTypeInfo() == null) {
				debugLogger.console( "(\""+value+"\"): not enough info, initialize filter without async call!" );
				setFilterForced(new FilterMultiChoice(list, value, isNameTypeList() ), value, true);
			}
			else {
				// Reached when at least one of the two values is non-null; both are passed as they
				// are.
				asyncFillSelectFilter(asyncParam.getSharedType(), asyncParam.getLayoutInfo(), asyncParam.getListTypeInfo(), 
						asyncParam.getColId(), value);
				debugLogger.console( "(\""+value+"\"): filterbox.filterpanel.basePanel is null, called asyncFillSelectFilter with "
						+"parentPanel informations: layout="+asyncParam.getLayoutInfo()
								+" and listType="+asyncParam.getListTypeInfo()+"." );
			}
		}
		else {
			debugLogger.console( "(\""+value+"\"): asyncParam.isInitAsync()==false. Static filter list values will be used." );
			// A non-async filter uses the static list and does not force completion.
			setFilterForced(new FilterMultiChoice(list, value, isNameTypeList()), value, false);
		}
	}

	//================================================================================================

	@Override
	public boolean isInitAsync() {
		return (asyncParam != null && asyncParam.isInitAsync());
	}

	//================================================================================================

	public EPFilter<?> getParentEPFilter() {
		return parentEPFilter;
	}
	
	//================================================================================================

	public void setParentEPFilter(EPFilter<?> parentFilter) {
		parentEPFilter = parentFilter;
	}
	
	//================================================================================================

	public boolean isTooManyRows() {
		return tooManyRows;
	}

	//================================================================================================

	public int getListSize() {
		if (list == null) return 0;
		return list.length;
	}
	
	//================================================================================================

	@Override
	public FilterMultiChoice getFilterData() {
		// The flag array is sized from list and assumes choiceElements has the same length.
		boolean[] selList = new boolean[list.length];
		for (int i=0; i<list.length; i++) {
			selList[i] = choiceElements[i].isSelected();
		}
		return new FilterMultiChoice(list, selList);
	}
	
	//================================================================================================

	@Override
	public void setFocus() {
		// Focuses only the first element and does nothing for an empty list.
		if (list.length>0) choiceElements[0].setFocus();
	}

	//================================================================================================

	@Override
	public void setEnabled(boolean enabled) {
		// Applies only to the current elements; a later rebuild creates new elements that do not
		// get this call.
		for (EPChoiceElem elem : choiceElements) {
			elem.setEnabled(enabled);
		}
	}
	
	//================================================================================================

	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		for (EPChoiceElem elem : choiceElements) {
			elem.addFocusHandler(handler);
		}
		// Handlers go to each current element, and null is returned, so callers get no
		// registration to remove them.
		return null;
	}

	//================================================================================================

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		for (EPChoiceElem elem : choiceElements) {
			elem.addBlurHandler(handler);
		}
		return null;
	}
	
	//================================================================================================
}
