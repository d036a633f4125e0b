/*
 * Builds a person-name filter from two child editors in one panel: an EPFilterNegate wrapping a
 * search-type selector without a text field, and an EPFilterName for the name parts. setFilter
 * hands the search type to the negate child and the name to the name child. getFilterData joins
 * both children's results into a new FilterPN. Focus goes to the name boxes, while enabling and
 * the focus and blur handlers reach only the negate part.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.string;

import com.calretro.pacs.evo.client.list.gui.top.filter.ClientFilterLoc;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilterNegate;
import com.calretro.pacs.evo.shared.types.filter.string.FilterPN;
import com.calretro.pacs.evo.shared.types.filter.string.FilterStringSearchType;
import com.calretro.pacs.modules.gwt.datastructure.settings.InheritedValue;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.UsePersonNameFilterEnum;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;

public class EPFilterPN extends EPFilter<FilterPN>
{
	private EPFilterNegate<FilterStringSearchType> negate ;
	private EPFilterName name ;
    public EPFilterPN(ChangeHandler changeFilter, InheritedValue<UsePersonNameFilterEnum> usePersonNameFilter)
    {
    	super(changeFilter);
    	// false: the selector gets no text field of its own, because the name text comes from
    	// EPFilterName.
    	EPFilterStringSearchType pnSearchType = new EPFilterStringSearchType( changeFilter, false);
    	FlowPanel panel = new FlowPanel();
    	panel.add( negate = new EPFilterNegate<FilterStringSearchType>(changeFilter, pnSearchType, "", "", "epserv-filter-negate-left"));
    	panel.add( name = new EPFilterName(changeFilter, usePersonNameFilter));
    	initWidget(panel);
    }

	@Override
	public void setFilter( FilterPN pFilterData) {
		// A null filter passes null to both children, which each apply their own defaults.
		negate.setFilter( pFilterData == null ? null : pFilterData.getSearchType());
		name.setFilter( pFilterData == null ? null : pFilterData.getName());
	}

	@Override
	public void setInitFilter( String pValue) {
		// The raw value is parsed into a FilterPN first and then split across both children by
		// setFilter.
		setFilter( new FilterPN(ClientFilterLoc.getInstance(),pValue) ) ;
	}

	@Override
	public FilterPN getFilterData()
	{
		return new FilterPN(ClientFilterLoc.getInstance(),negate.getFilterData(),name.getFilterData());
	}

	@Override
	public void setFocus() {
		name.setFocus();
	}

	@Override
	public void setEnabled( boolean pEnabled) {
		// The name boxes keep their enabled state; only the negate part changes.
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
