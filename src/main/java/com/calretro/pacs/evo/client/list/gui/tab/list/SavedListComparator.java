/*
 * Orders saved lists by key: plain keys first, then keys starting with "#", each group by string
 * order, and a key starting with "@" after whichever key it is compared with.
 */
package com.calretro.pacs.evo.client.list.gui.tab.list;

import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItem;

import java.util.Comparator;

public class SavedListComparator implements Comparator<ListItem <ListElem>>{

	@Override
	public int compare(ListItem<ListElem> o1, ListItem <ListElem> o2) {
		
		String key1 = o1.getKey();
		String key2 = o2.getKey();
		
		// "@" keys go last, "#" keys after plain keys; same kinds sort by key
		if(key1.startsWith("@")) return 1;
		if(key2.startsWith("@")) return -1;
		if((key1.startsWith("#") && key2.startsWith("#"))||
			(!key1.startsWith("#") && !key2.startsWith("#")))
			return key1.compareTo(key2);
		
		// Reached only for mixed kinds; for example "b" against "#a" returns -1, so "b" comes
		// first.
		if(key1.startsWith("#") && !key2.startsWith("#")) return 1;
		if(!key1.startsWith("#") && key2.startsWith("#")) return -1;
		return 0;
		
	}

}
