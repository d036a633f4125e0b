/*
 * Places two drag lists side by side and fills them from fixed name-to-value maps, so items can be
 * dragged from one list to the other.
 */
package com.calretro.pacs.modules.gwt.nyui.client.draglist;

import com.google.gwt.user.client.ui.FlowPanel;

import java.util.HashMap;

public class DraggingSelectorWidget extends FlowPanel 
{
	
	final static String CONTENT_TYPE = "FRUIT";
	
	DragList<String> src;
	DragList<String> dst;
	
	public DraggingSelectorWidget()
	{
		super();
		
		// Both lists share CONTENT_TYPE, so each list's isDroppable accepts items whose parent is
		// the other list.
		src = new DragList<String>(CONTENT_TYPE, "Source List");
		dst = new DragList<String>(CONTENT_TYPE, "Target List");
		
		add(src);
		add(dst);
		
		// setEntries adds items in the map's forEach order, so HashMap iteration order, not
		// insertion order, decides the initial order on screen.
		HashMap<String, String> srcTmp = new HashMap<String, String>();
		srcTmp.put("[All]", "##ALL##");
		srcTmp.put("Alma", "alma");
		srcTmp.put("Banan", "banan");
		srcTmp.put("Barack", "barack");
		srcTmp.put("Korte", "korte");
		
		HashMap<String, String> dstTmp = new HashMap<String, String>();
		dstTmp.put("Dinnye", "dinnye");
		dstTmp.put("Eper", "eper");
		dstTmp.put("Szilva", "szilva");
		
		src.setEntries(srcTmp);
		dst.setEntries(dstTmp);
		
		// stílusa
		setStyleName("DraggingSelector");
	}
	
}
