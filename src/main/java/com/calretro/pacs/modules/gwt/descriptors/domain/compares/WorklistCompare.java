/*
 * Orders keys by their position in defName, places listed keys before unlisted ones, and compares
 * unlisted keys as strings.
 */
package com.calretro.pacs.modules.gwt.descriptors.domain.compares;

import com.calretro.pacs.modules.gwt.descriptors.list.DomainComparator;

public class WorklistCompare extends DomainComparator {

	private static final long serialVersionUID = 1L;
	private String[] defName;
	
	public WorklistCompare() {
		
	}
	
	public WorklistCompare(String[] defName) {
		this.defName = defName;
	}
	
	@Override
	public int compare(String o1, String o2) {
		int i1 = getNum(o1);
		int i2 = getNum(o2);
		
		// With defName {"a","b"}: ("b","a") gives 1, ("a","x") gives -1 because only "a" is
		// listed, and ("x","y") falls back to compareTo.
		if (i1 >= 0 && i2 >= 0) {
			return i1 - i2;
		}
		else if (i1 >= 0) {
			return -1;
		}
		else if (i2 >= 0) {
			return 1;
		}
		else {
			return o1.compareTo(o2);
		}
	}
	
	private int getNum(String o1) {
		for (int i=0; i < defName.length; i++) {
			if (defName[i].equals(o1)) {
				return i;
			}
		}
		return -1;
	}
}
