/*
 * Orders worklist filters by list name, placing "#" names after plain names and "@" names last,
 * with the full key's prefix breaking ties between equal names.
 */
package com.calretro.pacs.evo.client.list.gui.tab.list;

import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItem;

import java.util.Comparator;

public class WorkListFilterComparator implements Comparator<ListItem<ListElem>> {

	@Override
	public int compare(ListItem<ListElem> o1, ListItem<ListElem> o2) {
		String key1 = o1.getKey();
		String key2 = o2.getKey();
		String toCompare1 = key1;
		String toCompare2 = key2;
		// Prefixed keys of non-default lists keep their full key, so the "#" and "@" checks below
		// still see the prefix.
		String listName1 = ListElem.getListNameFromFQN(key1);
		String listName2 = ListElem.getListNameFromFQN(key2);

		// default lists and plain keys are compared by their list name
		if(ListElem.defNames.contains(listName1)
				|| !(key1.startsWith("#") 
				||key1.startsWith("@"))) toCompare1 = listName1;

		if(ListElem.defNames.contains(listName2)
				|| !(key2.startsWith("#") 
				||key2.startsWith("@"))) toCompare2 = listName2;

		// An "@" left in a comparison string sorts after the other one, even when both carry it.
		if(toCompare1.startsWith("@")) return 1;
		if(toCompare2.startsWith("@")) return -1;
		if(toCompare1.startsWith("#") && toCompare2.startsWith("#"))
			return toCompare1.compareTo(toCompare2);

		if(toCompare1.startsWith("#") && !toCompare2.startsWith("#")) return 1;
		if(!toCompare1.startsWith("#") && toCompare2.startsWith("#")) return -1;
		
		// same name: order by the prefix of the full key
		if(toCompare1.equals(toCompare2)){
			if(key1.startsWith("@")) return 1;
			if(key2.startsWith("@")) return -1;
			if(key1.startsWith("#")) return 1;
			return -1;
		}
		
		// Both strings are now unprefixed names that differ, so natural string order decides.
		return toCompare1.compareTo(toCompare2);
	}

}
