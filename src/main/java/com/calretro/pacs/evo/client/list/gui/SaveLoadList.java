/*
 * Declares how a panel gets, refreshes and names its current and last loaded list; it holds no
 * behaviour itself.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;

public interface SaveLoadList {

	public ListElem getListElem();
	public ListElem getLastList();

	public void refreshList(ListElem list, boolean keepListType);
	public void setLastLoadedListName(String str);
	public String getLastLoadedListName();
}
