/*
 * Wraps another filter and can invert it, keeping a negation flag beside the wrapped child. Text
 * input goes through parse(String), which builds a FilterXmlData and passes it to the private
 * parse. That method reads the flag from the filter structure, then gives a FilterStringTagged
 * child the whole XML data and any other child only the raw condition text. Output goes the other
 * way: a tagged child's XML is rebuilt with the flag written into it, while other children get
 * NOT_MARK or the localized NOT word put in front of their text. Matching and emptiness are
 * delegated to the child, and matching is inverted when negated.
 */
package com.calretro.pacs.evo.shared.types.filter;

import com.calretro.pacs.evo.shared.SharedDebug;
import com.calretro.pacs.evo.shared.types.filter.string.FilterStringTagged;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterXmlData;
import com.calretro.pacs.modules.gwt.exception.EPException;

/**
 * Generic filter data object that can be 'negated'.
 */

public class FilterNegate extends FilterData {

	/**
	 * Prefix that marks negated filter text in value form; isNegated(String) tests for it and
	 * getFilterParam writes it.
	 */
	public static final String NOT_MARK = FilterXmlData.NOT_MARK;

	/**
	 * Used only to fetch the localized NOT word when the display text of a negated filter is
	 * built.
	 */
	private FilterLocalizationIf loc;

	private FilterData child;
	/**
	 * Set by parsing or by setNegated; a wrapper whose child is null or empty still reports isNull
	 * even when this is true.
	 */
	private boolean isNegated;

	//--
	public FilterNegate(FilterLocalizationIf loc, FilterData wrappedData) {
		this(loc, wrappedData, (String) null);
	}

	/**
	 * Constructor.
	 *
	 * @param loc Localization utility.
	 * @param wrappedData Simple type data which can be negated.
	 * @param value String in XML format.
	 */
	//--
	public FilterNegate(FilterLocalizationIf loc, FilterData wrappedData, String value) {
		this.loc = loc;
		child = wrappedData;
		if (value != null) {
			// Runs only for non-null text, so the two-argument constructor leaves the flag false
			// and the child as it was passed.
			parse(value);
		}
	}

	//--
	/**
	 * Constructor.
	 *
	 * @param loc Localization utility.
	 * @param wrappedData Simple type data which can be negated.
	 * @param data	Filter data.
	 */
	public FilterNegate(FilterLocalizationIf loc,
			    FilterData wrappedData, FilterXmlData data) {
		this.loc = loc;
		child = wrappedData;
		if (data != null) {
			parse(data);
		}
	}

	//--
	/**
	 * Check is string is negated.
	 *
	 * @param value String.
	 *
	 * @return True if negated, false otherwise.
	 */
	//--
	public static boolean isNegated(String value) {
		// Throws on a null value, while the instance parse accepts null.
		return (value.startsWith(NOT_MARK));
	}

	//--
	@Override
	public void parse(String value) {
		if (value == null) {
			if (child != null) {
				// Null clears the child as well as the flag, so a reset reaches the wrapped
				// filter.
				child.parse(null);
			}
			isNegated = false;
		} else {
			try {
				parse(FilterXmlData.createFilterXmlData(value));
			}
			catch (EPException e) {
				// On a parse error only a debug line is written; the flag and the child keep
				// whatever state they had before.
				SharedDebug.logDebug("parse(String): filter expression parse error: " + e.getMessage());
			}
		}
	}

	//--
	/**
	 * Parse filter data.
	 *
	 * @param data Filter data.
	 */
	//--
	private void parse(FilterXmlData data) {
		// The flag is read before the child is fed, so it is set even when there is no child.
		isNegated = data.getFilterStruct().isNegated();
		if (child != null) {
			if (child instanceof FilterStringTagged) {
				SharedDebug.logDebug("FilterNegate.parse(FilterXmlData) child=FilterStringTagged negated:" + isNegated + " data:" + data);
				FilterStringTagged childFilter = (FilterStringTagged) child;
				// A tagged child gets the whole XML data, so it sees its tags and not just the
				// condition text.
				childFilter.parse(data);
			} else {
				String rawCondition = data.getFilterStruct().getCondition(false);
				SharedDebug.logDebug("FilterNegate.parse(FilterXmlData): "
									 + child.getClass().toString()
									 + " will parse condition '" + rawCondition
									 + "' itself");
				// Any other child parses only the bare condition, without the negation, which this
				// wrapper keeps by itself.
				child.parse(rawCondition);
			}
		}
	}

	//--
	@Override
	public String getFilterValue() {
		if (child != null && (child instanceof FilterStringTagged)) {
			FilterStringTagged childFilter = (FilterStringTagged) child;
			FilterXmlData xmlData = childFilter.getFilterXmlData();
			try {
				// Builds fresh XML data from the child's value instead of changing the child's own
				// object, then writes this wrapper's flag into it.
				FilterXmlData newXmlData = FilterXmlData.createFilterXmlData(xmlData.getValue());
				newXmlData.getFilterStruct().setNegated(isNegated);
				String filterXmlValue = newXmlData.getValue();
				SharedDebug.logDebug("FilterNegate.getFilterValue: negated:" + isNegated + " new xmlValue:" + filterXmlValue);
				return filterXmlValue;
			} catch (EPException e) {
				SharedDebug.logDebug("FilterNegate.getFilterValue: failed to recreate xmlData " + xmlData + ". ERROR: " + e.getMessage());
			}
		}
		// Reached for untagged children, for a null child, and when recreating the tagged XML
		// fails; the flag then becomes a NOT_MARK prefix.
		return getFilterParam(false, child == null ? "" : child.getFilterValue());
	}

	//--
	@Override
	public String getFilterDisp() {
		return getFilterParam(true, child == null ? "" : child.getFilterDisp());
	}

	//--
	/**
	 * Create text for filter.
	 *
	 * @param disp True for display text, false for filter value.
	 * @param inner Text of the wrapped filter.
	 *
	 * @return String.
	 */
	//--
	private String getFilterParam(boolean disp, String inner) {

		SharedDebug.logDebug("FilterNegate.getFilterParam(display=" + disp + ",innerFilter='" + inner + "')");

		if (inner == null) {
			inner = "";
		}
		StringBuffer sb = new StringBuffer();
		if (isNegated) {
			// Display text uses the localized NOT word followed by a space; value text uses
			// NOT_MARK with no space.
			sb.append(disp ? (loc.getMessage(FilterLocalizationEnum.NOT) + " ") : NOT_MARK);
		}
		sb.append(inner);
		// An empty result becomes null: not negated with an empty child gives null, while negated
		// with an empty child gives just the prefix.
		return (sb.length() == 0) ? null : sb.toString();
	}

	//--
	public boolean isNegated() {
		return isNegated;
	}

	//--
	public void setNegated(boolean negated) {
		isNegated = negated;
	}

	//--
	public FilterData getChild() {
		return child;
	}

	@Override
	public boolean filtered(String value) {
		boolean childSelected = (child == null) ? false : child.filtered(value);
		// With no child the child result is false, so a negated wrapper without a child matches
		// every value.
		boolean filtered = (isNegated ? !childSelected : childSelected);
		return filtered;
	}

	@Override
	public boolean filtered(FilterData other) {
		boolean childSelected = (child == null) ? false : child.filtered(other);
		boolean filtered = (isNegated ? !childSelected : childSelected);
		return filtered;
	}

	@Override
	public int compareTo(FilterData other) {
		// Every wrapper compares equal to everything, so sorting by it gives no ordering.
		return 0;
	}

	@Override
	public boolean isNull() {
		return (child == null) || child.isNull();
	}
}
