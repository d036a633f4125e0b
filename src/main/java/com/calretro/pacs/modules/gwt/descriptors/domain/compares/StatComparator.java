/*
 * Orders keys numerically: "9" comes before "10" because 9 - 10 is negative, whereas a string
 * compare would put "10" first.
 */
package com.calretro.pacs.modules.gwt.descriptors.domain.compares;

import com.calretro.pacs.modules.gwt.descriptors.list.DomainComparator;

public class StatComparator extends DomainComparator {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(String o1, String o2) {
		int comp = 0;
		
		try {
			comp = Integer.parseInt(o1) - Integer.parseInt(o2);
		}
		catch( NumberFormatException e) {
			// non numeric keys are considered equal
		}
		return comp;
	}

}
