/*
 * Quick search over the single USID column: getColids names that column, getQuickSearchFilter
 * turns the typed text into a FilterElem on it, and the tooltip pairs the column's field name with
 * "User ID".
 */
package com.calretro.pacs.modules.gwt.descriptors.filter;

import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickSearchUsers extends QuickSearchParams {

	/**
	 * Built once and returned by every getColids call; Arrays.asList makes a fixed-size list, so
	 * entries cannot be added or removed.
	 */
	private static final List<String> COLIDS = Arrays.asList(ColidEnum.USID.toString());
	
	@Override
	public List<String> getColids() {
		return COLIDS;
	}

	@Override
	public FilterElem getQuickSearchFilter(String qs) {
		// The text is passed on unchanged.
		return new FilterElem("USID", qs);
	}

	@Override
	public Map<String, String> getQuickSearchTooltip() {
		Map<String, String> result = new HashMap<String, String>();
		result.put(DomainColId.getFieldName("USID"), "User ID");
		return result;
	}

}
