package com.calretro.pacs.evo.client.list.gui.top.filter;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.PopupAdjustable;
import com.calretro.pacs.evo.client.list.gui.draganddrop.DragData;
import com.calretro.pacs.evo.client.list.gui.draganddrop.FieldDropable;
import com.calretro.pacs.evo.client.list.gui.top.ListPanel;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.PopupWindow;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterDataElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.google.gwt.event.dom.client.DragLeaveEvent;
import com.google.gwt.event.dom.client.DragOverEvent;
import com.google.gwt.event.dom.client.DropEvent;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Ez az osztály a filterboxokból felépülő panel alaposztálya.
 */
public abstract class FilterPanelBase extends ListPanel implements FieldDropable {
    /**
     * Set only by the no-argument constructor and by setReadOnly; setBoxes copies it onto every
     * box it creates, so boxes loaded later follow the panel's state.
     */
    private boolean readOnly;
    protected String layout;
    protected ListType listType;
    
    protected PopupAdjustable adjustHandler;
    /**
     * Sent in place of an empty box value so that an empty field still produces a filter element.
     */
    private static final String EMPTY_SEARCH = "<searchfilter>\"\"</searchfilter>";
    /**
     * Sent in place of a lone "!" value, the negated form of EMPTY_SEARCH.
     */
    private static final String NOT_EMPTY_SEARCH = "<searchfilter!>\"\"</searchfilter>";
    
    public FilterPanelBase() {
        this(null, new Label(""), null);
    	// Runs after the chained constructor, so a panel built without a base panel starts
    	// read-only while the other constructors leave it editable.
    	readOnly = true;
    }
    
    public FilterPanelBase(BasePanel basePanel, Widget head) {
        this(basePanel, head, null);
    }
    
    public FilterPanelBase(BasePanel basePanel, Widget head, PopupAdjustable adjustHandler) {
        super(basePanel, head);
        this.adjustHandler = adjustHandler;
    }
    /**
     * Beállítja a gyerek filterboxok readOnly állapotát,
     * majd eltárolja a panel saját állapotaként is.
     */
    public void setReadOnly(boolean readOnly) {
    	// Every child is cast to FilterBox, so this assumes no CompoundBox is in the list when it
    	// is called; a compound box here would throw ClassCastException.
    	for (int i = 0; i < fpList.getWidgetCount(); i++) {
    		((FilterBox) fpList.getWidget(i)).setReadOnly(readOnly);
    	}
    	// Stored after the loop so that boxes added later by setBoxes get the same state.
    	this.readOnly = readOnly;
    }

    //----------------------------------------------------------------------------------------------------------------//
    //------------------------------------ Drag & Drop metódusai ---------------------------------------------------//
    //----------------------------------------------------------------------------------------------------------------//
    
    /**
     * A panelre dobott mezo kezelesere szolgal.
     * Ha a mezore meg nincs filterbox, letrehoz egyet es hozzaadja a listahoz,
     * kulonben csak leveszi a forbidden jelzest.
     */
    @Override
    public void dropField(DropEvent event) {
        //toroljuk a list vegerol a previewt
        removeDragoverBox();
        //Elkeri a draganddrop peldany adatait
        DragData d = DragData.getLatest();
        // With no drag data there is nothing to add, so only the forbidden marker from dragOver is
        // cleared.
        if (d == null) {
            removeStyleName("forbidden");
        } else {
            //ellenorzi hogy letezik-e mar mezo
            if (getBoxForColId(d.getColId()) == null) {
                //ha nem talalt ujat kell
                FilterBox filterBox = new FilterBox(this);
                //hozzaadja a listahoz
                fpList.add(filterBox);
                //frissiti a listat
                updateLimits();
                
                //Munkaterulet atmeretezese
                if(adjustHandler != null){
                    // Called only after the box is in the list and the limits are updated, so the
                    // resize sees the new box.
                    adjustHandler.adjust();
                }
                //megnyitja
                filterBox.setCompleted();
            } else {
                //ha mar letezik, leveszi a forbidden jelzest
                removeStyleName("forbidden");
            }
        }
    }
    
    /**
     * Torli a lista vegerol a dragover preview elemet.
     */
    @Override
    public void dragLeave(DragLeaveEvent event) {
        removeDragoverBox();
    }
    
    /**
     * Torli a lista utolso elemet, ha az a dragover preview elem.
     */
    protected void removeDragoverBox() {
        // The preview is recognised by its element id and only when it is the last widget, so a
        // preview that is not at the end of the list is left in place.
        if(fpList.getWidgetCount()>0 && "epserv-filterpanel-dragover".equals(fpList.getWidget(fpList.getWidgetCount()-1).getElement().getId()))fpList.remove(fpList.getWidgetCount()-1);
    }
    
    /**
     * Ha meg nincs dragover preview elem: ha a huzott mezore nincs filterbox,
     * a lista vegere tesz egy preview elemet, kulonben forbidden jelzest ad a panelnek.
     */
    @Override
    public void dragOver(DragOverEvent event) {
        //ellenorzi, hogy letezik-e mar ilyen elem
        if(DOM.getElementById("epserv-filterpanel-dragover")==null) {
            // dragOver fires repeatedly; the id check above means at most one preview is added per
            // drag, and a column that already has a box gets the forbidden marker instead.
            if (getBoxForColId(DragData.getLatestColId()) == null) {
                //ha nem akkor torli a forbidden style-t
                removeStyleName("forbidden");
                //hozzaadja a list vegehez a dragover previewt
                FilterBox filterBox = new FilterBox(this, FilterBox.FilterBoxType.PREVIEW);
                //dragover elem id-janak adasa
                filterBox.getElement().setId("epserv-filterpanel-dragover");
                //dragover stylenak adasa a boxnak
                filterBox.addStyleName("epserv-filterpanel-dragover");
                //hozzaadja a listahoz
                fpList.add(filterBox);
            } else {
                //hozzaadja a forbidden jelzest
                addStyleName("forbidden");
            }
        }
    }
    
    //----------------------------------------------------------------------------------------------------------------//
    //------------------------------------ Filterelemekkel kapcsolatos metodusok -----------------------------------//
    //----------------------------------------------------------------------------------------------------------------//
    
    /**
     * Filter lista feltoltese a filterboxok ertekei alapjan
     */
    public List<FilterElem> getFilters(){
        // Compound boxes are skipped, and the remaining widgets are assumed to be FilterBox
        // instances.
        List<FilterElem> listFilterElem = new ArrayList<FilterElem>();
        for (int i = 0; i < fpList.getWidgetCount(); i++) {
            if(!(fpList.getWidget(i) instanceof CompoundBox)){
                FilterBox filterBox=(FilterBox)fpList.getWidget(i);
                String value = filterBox.getFilterValue();
                // Values made only of operator markers, with no operand, are dropped so they do
                // not reach the filter list; the repeated comparisons do not change the result.
                if(!"~".equals(value)
                    && !"^".equals(value)
                    && !"!^".equals(value)
                    && !"!~".equals(value)
                    && !"^".equals(value)
                    && !"<pnfilter~>^^^^</pnfilter>".equals(value)
                    && !"<pnfilter~>^^^^</pnfilter>".equals(value)
                    && !"<pnfilter!^>^^^^</pnfilter>".equals(value)
                    && !"<pnfilter!~>^^^^</pnfilter>".equals(value)
                    && !"^".equals(value)) {
	                // A null or empty value becomes EMPTY_SEARCH and a lone "!" becomes
	                // NOT_EMPTY_SEARCH, so these two cases are still sent as filters.
	                if ((value == null) || (value.length() == 0 )) {
	                	value = EMPTY_SEARCH;
	                } else if ("!".equals(value)) {
	                	value = NOT_EMPTY_SEARCH;
	                }
	                listFilterElem.add(new FilterElem(filterBox.getColId(),value));
                }
            }
        }
        return listFilterElem;
    }
    
    /**
     * Collects the structured FilterData of each filter box; compound boxes and boxes without data
     * are skipped.
     */
    public List<FilterDataElem> getFilterDataList() {
    	List<FilterDataElem> listFilterElem = new ArrayList<FilterDataElem>();
    	for (int i = 0; i < fpList.getWidgetCount(); i++) {
    		if(!(fpList.getWidget(i) instanceof CompoundBox)){
    			FilterBox filterBox=(FilterBox)fpList.getWidget(i);
    			FilterData value = filterBox.getFilterData();
    			if (value != null) {
    				listFilterElem.add(new FilterDataElem(filterBox.getColId(), value));
    			}
    		}
    	}
    	return listFilterElem;
    }
    
    /**
     * Hozzaadja a parameterkent kapott filtert a filterlistahoz, majd frissiti a listat
     * 
     * @param filter A filterelem, ami belekerul a listaba
     * @param encodeValue Ha true akkor a FilterElem ertekeit a Filterbox kodolni fogja
     */
    public void addFilter(FilterElem filter, boolean encodeValue){
        // Uses the DONOTHING box type and marks the box as not a new empty filter.
        addFilter(filter, encodeValue, false, false);
    }

    /**
     * Hozzaadja a parameterkent kapott filtert a filterlistahoz, majd frissiti a listat
     * 
     * @param filter A filterelem, ami belekerul a listaba
     * @param encodeValue Ha true akkor a FilterElem ertekeit a Filterbox kodolni fogja
     * @param modifyList - azt jelzi, hogy kell-e modositani a worklistet
     */
    public void addFilter(FilterElem filter, boolean encodeValue, boolean newEmptyFilter, boolean modifyList){
    	// modifyList chooses APPLY when the worklist should change and DONOTHING otherwise.
    	FilterBox.FilterBoxType filterBoxType = modifyList ? FilterBox.FilterBoxType.APPLY : FilterBox.FilterBoxType.DONOTHING;
        //letrehozza az elemet
    	FilterBox filterBox = new FilterBox(this, filter, encodeValue, newEmptyFilter, filterBoxType);
        //hozzaadja a listahoz
        fpList.add(filterBox);
        //frissiti a listat
        updateLimits();
        //nyitva hagyja
        filterBox.setCompleted();
    }
    
	/**
	 * Adds an OPEN box flagged as a new empty filter, only if the column has no box yet; a
	 * duplicate call does nothing.
	 */
	public void addEmptyFilter(FilterElem filter) {
        FilterBox filterBox = getBoxForColId(filter.getColId());
        if(filterBox == null) {
            filterBox = new FilterBox(this, filter, false, true, FilterBox.FilterBoxType.OPEN);
            fpList.add(filterBox);
            updateLimits();
            filterBox.setCompleted();
        }
	}
	
    /**
     * Popups are closed before clear() so that open boxes are cancelled or deleted while they are
     * still in the list.
     */
    public void setBoxes(ListElem listElem) {
        closePopups();
        clear();
        if (listElem != null) {
            // Compound boxes are added before filter boxes, so they always come first in the list.
            for (String listName : listElem.getCompoundLists()) {
                fpList.add(new CompoundBox(App.getInstance(), this, listName));
            }
        }
        if (listElem != null && listElem.getFilters() != null) {
        	for (FilterElem elem : listElem.getFilters()) {
	            FilterBox filterBox = new FilterBox(this, elem, false, false, FilterBox.FilterBoxType.DONOTHING);
	            filterBox.setReadOnly(readOnly);
	            fpList.add(filterBox);
	            filterBox.setCompleted();
        	}
        }
        // Called once after every box is added, including when listElem is null and the panel is
        // left empty.
        updateLimits();
    }
    
    /**
     * Drops every filter box and asks for a list filtered only by the "QSRC" column, with the
     * typed text as its value.
     */
    public void quickSearch(String inp) {
    	clear();
        updateLimits();
        List<FilterElem> filterParam = new ArrayList<FilterElem>();
		filterParam.add(new FilterElem("QSRC", inp));
		basePanel.refreshList(new ListElem(basePanel.getListType(), null, null, filterParam, null, null, null, true, null, null, null),false);
    }
    
    /**
     * Megnezi, hogy egy bizonyos filter amely az adott mezot filterezte, benne van-e a listaban
     */
    public boolean hasFilter(String colId){
        // Returns true only when a FilterBox, not a CompoundBox, exists for the column; a null
        // colId gives false.
        return getBoxForColId(colId) != null;
    }
    
    /**
     * Removes only the first box that matches the column, then calls listModified so the list
     * reflects the change.
     */
    public void removeFilters(String colId) {
        FilterBox filt = getBoxForColId(colId);
        if (filt != null) {
            fpList.remove(filt);
            listModified();
            updateLimits();
        }
    }
    
    /**
     * Visszaadja a filterboxot, amely az adott mezore filterez
     * Amennyiben nem letezik, illetve null a mezoid, null-t ad vissza
     * 
     * @param colId Mezonev
     * @return Amennyiben letezik, visszaadja a filtert, kulonben null
     */
    public FilterBox getBoxForColId(String colId){
        // A null colId always gives null, even if some box has a null column id.
        if(colId != null){
            Widget w;
            for (int i = 0; i < fpList.getWidgetCount(); i++) {
                w = fpList.getWidget(i);
                if (w instanceof FilterBox) {
                    FilterBox filt = (FilterBox)w;
                    if (colId.equals(filt.getColId())) {
                        return filt;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the values of the compound boxes, skipping null or empty values.
     */
    public List<String> getCompoundLists() {
        List<String> lists = new ArrayList<String>();
        for (int i = 0; i < fpList.getWidgetCount(); i++) {
            if(fpList.getWidget(i) instanceof CompoundBox){
                String value = ((CompoundBox) fpList.getWidget(i)).getFilterValue();
                if (value != null && value.length() > 0) {
                    lists.add(value);
                }
            }
        }
        return lists;
    }
    
    public void closePopups() {
        // The boxes are copied first, since closePopup with DELETE may remove a box from fpList
        // while it is being walked.
        List<FilterBox> filterBoxes = new ArrayList<FilterBox>();
        for (int i = 0; i < fpList.getWidgetCount(); i++) {
        	if (!(fpList.getWidget(i) instanceof CompoundBox)) {
        		filterBoxes.add((FilterBox)(fpList.getWidget(i)));
        	}
        }
        for (FilterBox box : filterBoxes) {
        	// New empty boxes are deleted when their popup closes, and existing boxes are
        	// cancelled.
        	box.closePopup(box.isNewEmptyBox() ? PopupWindow.ExitOper.DELETE : PopupWindow.ExitOper.CANCEL);
        }
    }

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}
	
	

	public ListType getListType() {
		return listType;
	}

	public void setListType(ListType listType) {
		this.listType = listType;
	}

}
