/*
 * Combines a negatable search-type selector with the five-part name editor into one person-name
 * filter. setFilter splits the incoming filter between the two widgets. getFilterData rebuilds a
 * FilterPN from both, together with the ClientFilterLoc instance. Both child widgets get the same
 * change handler, so edits in either one report through it.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.string;

import com.calretro.pacs.evo.client.list.gui.top.filter.ClientFilterLoc;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilterNegate;
import com.calretro.pacs.evo.shared.types.filter.string.FilterPN;
import com.calretro.pacs.evo.shared.types.filter.string.FilterStringSearchType;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;

public class EPFilterPN extends EPFilter<FilterPN> {
	private EPFilterNegate<FilterStringSearchType> negate;
	private EPFilterName name;
	public EPFilterPN(ChangeHandler changeFilter) {
		super(changeFilter);
		// This class keeps no reference of its own to the search type; it is reached only through
		// negate.
		EPFilterStringSearchType pnSearchType = new EPFilterStringSearchType(changeFilter, false);
		FlowPanel panel = new FlowPanel();
		panel.add(negate = new EPFilterNegate<FilterStringSearchType>(changeFilter, pnSearchType, "", "", "epserv-filter-negate-left"));
		panel.add(name = new EPFilterName(changeFilter));
		initWidget(panel);
	}
	@Override
	public void setFilter(FilterPN filterData) {
		// A null filter is passed on as null to both children; the name editor then clears all its
		// boxes.
		negate.setFilter(filterData == null ? null : filterData.getSearchType());
		name.setFilter(filterData == null ? null : filterData.getName());
	}
	@Override
	public void setInitFilter(String value) {
		setFilter(new FilterPN(ClientFilterLoc.getInstance(), value));
	}
	@Override
	public FilterPN getFilterData() {
		// The name part comes back with empty parts turned into wildcards when any part is set, as
		// EPFilterName.getFilterData does.
		return new FilterPN(ClientFilterLoc.getInstance(), negate.getFilterData(), name.getFilterData());
	}
	@Override
	public void setFocus() {name.setFocus();}
	@Override
	public void setEnabled(boolean enabled) {
		negate.setEnabled(enabled);
	}
	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		return negate.addFocusHandler(handler);
	}
	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		return negate.addBlurHandler(handler);
	}
}
