/*
 * QuickSearchParams variant that offers no quick search: it reports no column ids, gives no
 * filter, and returns a tooltip map with one entry keyed "Unimplemented" whose text is empty.
 */
package com.calretro.pacs.modules.gwt.descriptors.filter;

import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickSearchUnimplemented extends QuickSearchParams {

	@Override
	public List<String> getColids() {
		return new ArrayList<String>();
	}

	@Override
	public FilterElem getQuickSearchFilter(String qs) {
		// Returns null for every input string, so there is never a filter to apply.
		return null;
	}

	@Override
	public Map<String, String> getQuickSearchTooltip() {
		Map<String, String> result = new HashMap<String, String>();
		result.put("Unimplemented", "");
		return result;
	}

}
