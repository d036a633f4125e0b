/*
 * Lets the user choose how a string is matched (equals, begins with or contains) through three CSS
 * radio buttons in one CssRadioGroup, optionally followed by an EPFilterDummy text field.
 * setFilter activates the button for the incoming option and passes the filter text on to the text
 * field. getFilterData reads which button is down and wraps that option, with the text field's
 * value, in a new FilterStringSearchType. Each button reports to the inherited changeFilter
 * handler. Focus and blur handlers are attached to every button and to the text field.
 */
package com.calretro.pacs.evo.client.list.gui.top.filter.popup.string;

import com.calretro.pacs.evo.client.list.gui.imageUtils.buttons.CssRadioButton;
import com.calretro.pacs.evo.client.list.gui.imageUtils.buttons.CssRadioGroup;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilterDummy;
import com.calretro.pacs.evo.shared.types.filter.string.FilterStringSearchType;
import com.calretro.pacs.modules.gwt.descriptors.filter.StringFilterSearchOption;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;

public class EPFilterStringSearchType extends EPFilter<FilterStringSearchType>
{
	/**
	 * The group keeps the three buttons exclusive; setFilter chooses the active one through it.
	 */
	private CssRadioGroup group = new CssRadioGroup() ;
	private CssRadioButton equalsButton, beginsButton, containsButton ;
	private EPFilterDummy text ;
	
	public EPFilterStringSearchType(ChangeHandler changeFilter, boolean needText)
	{
		super( changeFilter);
		group.addElem( equalsButton = createButton(ImageButtonType.FILTER_RADIO_EQUALS, Messages.INSTANCE.MELLEVEX_IMFILTER_SEARCHIS()), true);
		group.addElem( beginsButton = createButton(ImageButtonType.FILTER_RADIO_BEGINS, Messages.INSTANCE.MELLEVEX_IMFILTER_SEARCHSTARTSWITH()));
		group.addElem( containsButton = createButton(ImageButtonType.FILTER_RADIO_CONTAINS, Messages.INSTANCE.MELLEVEX_IMFILTER_SEARCHCONTAINS()));
		FlowPanel panel = new FlowPanel();
		// Without the text field, getFilterData passes null as the filter text and setFocus falls
		// back to the equals button.
		text = needText ? new EPFilterDummy(changeFilter) : null ;
		panel.add(equalsButton);
		panel.add(beginsButton);
		panel.add(containsButton);
		if ( text != null ) panel.add( text) ;
		initWidget(panel);
	}
	
	CssRadioButton createButton( ImageButtonType pType, String pTipText ) {
		// Every button gets the inherited changeFilter handler, so a click reports a filter change
		// like the other editors do.
		CssRadioButton button = new CssRadioButton( pType, pTipText, changeFilter);
		button.addStyleName("epserv-filter-SearchTypeButton");
		return button;
	}

	@Override
	public void setFilter(FilterStringSearchType pFilterData)
	{
		if ( pFilterData == null )
		{
			// No filter means the equals button is active, and the text field receives null.
			group.activateElem( equalsButton);
			if ( text != null ) text.setFilter( null );
		}
		else
		{
			// An option outside these three cases leaves the currently active button unchanged,
			// while the text is still passed on below.
			switch ( pFilterData.getType())
			{
				case EQUAL:
					group.activateElem( equalsButton);
					break;
				case BEGINS:
					group.activateElem( beginsButton);
					break;
				case CONTAINS:
					group.activateElem( containsButton);
					break;
			}
			if ( text != null ) text.setFilter( pFilterData.getFilterText());
		}
	}

	@Override
	public void setInitFilter(String pValue) {
		setFilter( new FilterStringSearchType(pValue) ) ;
	}

	@Override
	public FilterStringSearchType getFilterData()
	{
		// Begins is checked first, then contains; if neither is down the result is EQUAL, whatever
		// the state of the equals button.
		StringFilterSearchOption type = beginsButton.isDown() ? StringFilterSearchOption.BEGINS : containsButton.isDown() ? StringFilterSearchOption.CONTAINS : StringFilterSearchOption.EQUAL ;
		return new FilterStringSearchType(type, text == null ? null : text.getFilterData() ) ;
	}

	@Override
	public void setFocus() {
		if ( text != null ) text.setFocus();
		else equalsButton.setFocus(true);
	}

	@Override
	public void setEnabled(boolean pEnabled) {
		group.setEnabled( pEnabled);
		if ( text != null) text.setEnabled( pEnabled);
	}

	@Override
	public HandlerRegistration addFocusHandler(FocusHandler pHandler) {
		equalsButton.addFocusHandler(pHandler);
		beginsButton.addFocusHandler(pHandler);
		containsButton.addFocusHandler(pHandler);
		if ( text != null ) text.addFocusHandler(pHandler);
		// Returns null; the handler is registered once on each button and on the text field when
		// there is one.
		return null ;
	}

	@Override
	public HandlerRegistration addBlurHandler(BlurHandler pHandler) {
		equalsButton.addBlurHandler(pHandler);
		beginsButton.addBlurHandler(pHandler);
		containsButton.addBlurHandler(pHandler);
		if ( text != null ) text.addBlurHandler(pHandler);
		return null ;
	}
}
