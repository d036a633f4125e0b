package com.calretro.pacs.evo.shared.types.filter;

import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;

public class FilterCustomBoolean extends FilterBoolean {

    /**
     * Index of the false-value in {@link FilterCustomBoolean#items}
     */
    public static final int INDEX_FALSE = 0;

    /**
     * Index of the true-value in {@link FilterCustomBoolean#items}
     */
    public static final int INDEX_TRUE = 1;

    /**
     * Text that is used, if the value of the boolean is not set
     */
    private static final String NULL_DISPLAY = "null";

    /**
     * Filter value used, if the value of the boolean is not set
     */
    private static final String DEFAULT_VALUE = "0";
    protected ListItemString[] items;

    protected FilterCustomBoolean() {
    }

    /**
     * Constructor of a custom boolean object.
     * ListItemString[] must have a length of 2 and might be {{"0", "false"},{"1", "true"}}
     * The displaying text and the boolean value might be customized using the ListItems.
     * @param items ListItems as described above. First must be the false-value, than the true-value.
     * @param filterKey Item that is used to parse the filter.
     */
    public FilterCustomBoolean(ListItemString[] items, String filterKey) {
	this.items = items;
	// Only the first item whose key equals filterKey is parsed; with no match the value stays
	// unset.
	for (ListItemString item : items) {
	    if (item.getKey().equals(filterKey)) {
		parse((String) item.getValue());
		break;
	    }
	}
    }

    /**
     * Constructor of a custom boolean object.
     * ListItemString[] must have a length of 2 and might be {{"0", "false"},{"1", "true"}}
     * The displaying text and the boolean value might be customized using the ListItems.
     * @param items ListItems as described above. First must be the false-value, than the true-value.
     * @param booleanValue Initial boolean value.
     */
    public FilterCustomBoolean(ListItemString[] items, boolean booleanValue) {
	this.items = items;
	this.booleanValue = Boolean.valueOf(booleanValue);
    }

    @Override
    public void parse(String value) {
	// Cleared first so an unknown value or missing items leave the filter unset.
	booleanValue = null;
	if (items == null) {
	    return;
	}
	if (value != null) {
	    // Filter value equal the true-value of the ListItem values
	    booleanValue = value.equals(items[INDEX_TRUE].getValue());
	}
    }

    @Override
    public String getFilterDisp() {
	String display = NULL_DISPLAY;
	// A null, too short or unset items array displays as "null" instead of throwing on index
	// access.
	if (items == null || items.length <= INDEX_TRUE || booleanValue == null) {
	    return display;
	}
	display = ((booleanValue) ? (String) items[INDEX_TRUE].getValue() : (String) items[INDEX_FALSE].getValue());
	return display;
    }

    @Override
    public String getFilterValue() {
	String display = DEFAULT_VALUE;
	// An unset filter writes "0", not the false key, so the stored value need not round-trip to
	// unset.
	if (items == null || items.length <= INDEX_TRUE || booleanValue == null) {
	    return display;
	}
	display = ((booleanValue) ? items[INDEX_TRUE].getKey() : items[INDEX_FALSE].getKey());
	return display;
    }

    @Override
    public boolean filtered(String value) {
	// Reuses this filter's items so the compared text is parsed with the same true-value.
	return filtered(new FilterCustomBoolean(items, value));
    }

}
