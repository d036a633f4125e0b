/*
 * Plain string filter whose whole content is an EPFilterNegate wrapping a search-type selector
 * that has its own text field. Every EPFilter method forwards to that single negate child. The
 * search option, the text and the negation therefore all come from the child.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.string;

import com.calretro.pacs.evo.client.list.gui.top.filter.ClientFilterLoc;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilterNegate;
import com.calretro.pacs.evo.shared.types.filter.FilterNegate;
import com.calretro.pacs.evo.shared.types.filter.string.FilterStringSearchType;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;

public class EPFilterString extends EPFilter<FilterNegate>
{
	private EPFilterNegate<FilterStringSearchType> negate ;
	
    public EPFilterString(ChangeHandler changeFilter)
    {
    	super(changeFilter);
    	// true adds the EPFilterDummy text field inside the selector; its value becomes the filter
    	// text of the FilterStringSearchType.
    	EPFilterStringSearchType pnSearchType = new EPFilterStringSearchType( changeFilter, true);
    	negate = new EPFilterNegate<FilterStringSearchType>(changeFilter, pnSearchType, "", "", "epserv-filter-negate-left");
    	initWidget(negate);
    }

	@Override
	public void setFilter( FilterNegate pFilterData) {
		negate.setFilter( pFilterData);
	}
	
	@Override
	public void setInitFilter( String pValue) {
		// Builds a FilterNegate from a default FilterStringSearchType and the raw value, and sets
		// it on the child directly instead of going through setFilter.
		negate.setFilter(new FilterNegate(ClientFilterLoc.getInstance(),new FilterStringSearchType(),pValue) ) ;
	}

	@Override
	public FilterNegate getFilterData()
	{
		return negate.getFilterData();
	}

	@Override
	public void setFocus() {
		negate.setFocus();
	}

	@Override
	public void setEnabled( boolean pEnabled) {
		negate.setEnabled(pEnabled);
	}

	@Override
	public HandlerRegistration addFocusHandler( FocusHandler pHandler) {
		return negate.addFocusHandler( pHandler) ;
	}

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler pHandler) {
		return negate.addBlurHandler( pHandler) ;
	}
}
