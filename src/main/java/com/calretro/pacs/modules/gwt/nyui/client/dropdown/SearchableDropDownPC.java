package com.calretro.pacs.modules.gwt.nyui.client.dropdown;

/**
 * A searchable drop down listing values by their text (toString), as the profile copy page uses
 * it: entries can be kept in label order, and the list can be set to open only once the user
 * types.
 */
public class SearchableDropDownPC<T> extends SearchableDropDown<T>
{
	private boolean expandOnlyOnTypeAhead = false;

	public SearchableDropDownPC(String fixedTitle)
	{
		super(fixedTitle);
	}

	@Override
	protected String createLabel(T value)
	{
		return value == null ? "" : value.toString();
	}

	/**
	 * Replaces the drop down's style names with the given one.
	 */
	public void overrideStyle(String style)
	{
		setStyleName(style);
	}

	/**
	 * From now on focusing the field does not open the list; typing does.
	 */
	public void setExpandOnlyOnTypeAhead()
	{
		expandOnlyOnTypeAhead = true;
	}

	@Override
	protected void onPanelFocus()
	{
		if (!expandOnlyOnTypeAhead)
		{
			super.onPanelFocus();
			return;
		}
		if (!enabled)
			return;
		searchField.setText("");
		makeFilteredList();
		resetPanelContent();
	}

	/**
	 * Adds the entry before the first entry whose label comes after it, ignoring case.
	 */
	public void addInOrder(String label, T value)
	{
		int position = 0;
		while (position < content.getItems().size()
				&& content.getItems().get(position).getKey().compareToIgnoreCase(label) <= 0)
		{
			position++;
		}
		addInPosition(label, value, position);
	}
}
