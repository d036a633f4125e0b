package com.calretro.pacs.evo.client.list.gui.top.filter.popup;

import com.calretro.pacs.evo.client.list.gui.top.filter.ClientFilterLoc;
import com.calretro.pacs.evo.shared.types.filter.FilterNegate;
import com.calretro.pacs.modules.gwt.debug.client.DebugLogEnum;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterXmlData;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterXmlFiltertype;
import com.calretro.pacs.modules.gwt.descriptors.list.Const;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

/**
 * Wraps a child filter with an Is/Isn't toggle. The toggle's down state means the filter is
 * negated.
 */
public class EPFilterNegate <T extends FilterData> extends EPFilter<FilterNegate> {

	private static final DebugLogEnum debugLogger = DebugLogEnum.EPFilterNegate;
	
	private final ImageButtonToggle btnIsOrNot;
	private final Label text;
	private EPFilter<T> childFilter;

	//================================================================================================

	public EPFilterNegate(ChangeHandler changeFilter,
						  EPFilter<T> childFilterInit,
						  final String is, final String isNot) {   // is=Is isNot=Isn't
		
		this(changeFilter, childFilterInit, is, isNot, null);
	} 

	
	//================================================================================================

	public EPFilterNegate(ChangeHandler changeFilter,
						  EPFilter<T> childFilterInit,
						  final String is, final String isNot,	// Is, Isn't
						  final String iconStyle) { // can be null - choose a good one for displaying negation (IS/ISN'T)
		super(changeFilter);
		childFilter = childFilterInit;
		text = new Label(is);
		
		btnIsOrNot = new ImageButtonToggle(ImageButtonType.TOGGLE_IS_OR_NOT, null);
		btnIsOrNot.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				text.setText(btnIsOrNot.isDown() ? isNot : is);
				changeValue();
			}
		});
		
		FlowPanel panelIconText = new FlowPanel();
		// Starts in the "Is" state to match the initial label text.
		btnIsOrNot.setDown(false);
		
		panelIconText.add(btnIsOrNot);
		panelIconText.add(text);
		panelIconText.setStyleName("FlexRow");
		if (iconStyle != null) panelIconText.addStyleName(iconStyle);
		FlowPanel wrapPanel = new FlowPanel();
		wrapPanel.setStyleName("WrapPanel");
		wrapPanel.add(panelIconText);
		if (childFilter != null) {
			// A multi-choice child keeps the WrapPanel style; any other child is laid out in a row
			// next to the toggle.
			if (!(childFilter instanceof EPFilterMultiChoice)) wrapPanel.setStyleName("FlexRow");
			wrapPanel.add(childFilter);
		}

		initWidget(wrapPanel);
	}

	//================================================================================================

	@Override
	public void setFilter(FilterNegate filterData) {
		if (filterData == null) {
			if (childFilter != null) childFilter.setFilter( null );
			btnIsOrNot.setDown(false);
		}
		else {
			if (childFilter != null) {
				// Unchecked cast: the child data stored in FilterNegate is assumed to be of type
				// T.
				childFilter.setFilter( (T) filterData.getChild());
			}
			btnIsOrNot.setDown(filterData.isNegated());
		}
	}

	//================================================================================================

	/**
	 * a negated searchfilter or pnfilter is equivalent with putting the child filter into a negated box
	 * this is because selectbar filter has a searchfilter structure inside under the surface
	 * if the temporary filter has a negating filter box, some adjustments have to be made for compatibility
	 * @param value the original filter-expression that is prepared for use and may cause a conflict
	 * @return the filter-expression without negation
	 */
	private String removeNegation(String value) {
		if (FilterXmlData.hasFilterType(FilterXmlFiltertype.pnfilter, value) ||
			FilterXmlData.hasFilterType(FilterXmlFiltertype.searchfilter, value)) {
		
			// this case searchfilter and pnfilter contains child filter structure
			// filterbox filter already has parent filter structure
			//
			// to make the code compatible the negation has to be removed
			// because this structure is not accessed outside the struct level
			try {
				FilterXmlData childXmlData = FilterXmlData.createFilterXmlData(value);
				// Negation moves to the toggle, so it is cleared inside the child's structure to
				// avoid negating twice.
				childXmlData.getFilterStruct().setNegated(false);
				String childValue = childXmlData.getValue();
				debugLogger.console("Remove negation from search or name filter '"+value+"'");
				return childValue;
			} catch (EPException e) {
				debugLogger.console("FilterXmlData.createFilterXmlData failed on '"+value+"'! ERROR: "+e.getMessage());
				// When parsing fails, the child is initialized here with the unchanged value, and
				// the caller then initializes it again with that same value.
				childFilter.setInitFilter(value);
				return value;
			}
		}
		else {
			// select filter conflict is more simple and apparent
			if (value != null && value.length() > 0 && value.startsWith(Const.FILTER_NOT)) {
				// if temporary filter string starts with the negation prefix, remove it from the filter expression
				debugLogger.console("Remove negation from select filter '"+value+"'");
				// Removes one leading character, which assumes Const.FILTER_NOT is one character
				// long.
				return value.substring(1);
			}
			return value;
		}
	}

	//================================================================================================

	@Override
	public void setInitFilter(final String value) {
		debugLogger.console("("+value+")");
		// Parsing the value with the child's current data tells whether it is negated, and that
		// sets the toggle.
		FilterNegate filterData = new FilterNegate(ClientFilterLoc.getInstance(),
				childFilter==null ? null : childFilter.getFilterData(),
				value);
		btnIsOrNot.setDown(filterData.isNegated());
		if (childFilter != null) {
			String childValue = value;
			if (filterData.isNegated()) {
				childValue = removeNegation(value);
			}
			childFilter.setInitFilter( childValue );
		}
	}

	//================================================================================================

	@Override
	public boolean isInitAsync() {
		if (childFilter != null) return childFilter.isInitAsync();
		else return super.isInitAsync();
	}

	//================================================================================================

	@Override
	public FilterNegate getFilterData() {
		FilterNegate ret = new FilterNegate(ClientFilterLoc.getInstance(), 
								childFilter==null ? null : childFilter.getFilterData());
		// Negation always comes from the toggle, not from the child's data.
		ret.setNegated(btnIsOrNot.isDown());
		return ret;
	}

	//================================================================================================

	@Override
	public void setFocus() {
		if (childFilter !=  null) childFilter.setFocus();
	}
	
	//================================================================================================

	@Override
	public void setEnabled(boolean enabled) {
		btnIsOrNot.setEnabled(enabled);
		if (childFilter !=  null) childFilter.setEnabled(enabled);
	}
	
	//================================================================================================

	@Override
	public HandlerRegistration addFocusHandler(FocusHandler handler) {
		btnIsOrNot.addFocusHandler(handler);
		if (childFilter !=  null) {
			childFilter.addFocusHandler(handler);
		}
		return null;
	}

	//================================================================================================

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler handler) {
		btnIsOrNot.addBlurHandler(handler);
		if (childFilter !=  null) {
			childFilter.addBlurHandler(handler);
		}
		return null;
	}
	
	//================================================================================================
	
}
