/*
 * Holds three string lists for a selection of orders: ungrouped orders, grouped orders and order
 * groups. Callers fill the public lists directly and then query them. The queries ask whether a
 * kind is present, whether it is the only kind present, or whether it has more than one entry.
 */
package com.calretro.pacs.modules.gwt.descriptors.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderGroupSelection implements Serializable{

	public List<String> ordersUnGrouped = new ArrayList<String>();
	public List<String> ordersGrouped = new ArrayList<String>();
	public List<String> orderGroups= new ArrayList<String>();
		
	public boolean hasUnGrouped(){
		return ordersUnGrouped.isEmpty() == false;
	}	
	
	public boolean hasGrouped(){
		return ordersGrouped.isEmpty() == false;
	}
	
	public boolean hasGroups(){
		return orderGroups.isEmpty() == false;
	}
	
	/**
	 * True only when ungrouped orders exist and both other lists are empty; the other two hasOnly
	 * methods follow the same pattern for their own list.
	 */
	public boolean hasOnlyUnGrouped(){
		return ordersUnGrouped.isEmpty() == false && ordersGrouped.isEmpty() == true && orderGroups.isEmpty() == true; 
	}
	
	public boolean hasOnlyGrouped(){
		return ordersGrouped.isEmpty() == false && ordersUnGrouped.isEmpty() == true && orderGroups.isEmpty() == true; 
	}

	public boolean hasOnlyGroups(){
		return orderGroups.isEmpty() == false && ordersGrouped.isEmpty() == true && ordersUnGrouped.isEmpty() == true; 
	}
	
	/**
	 * Needs two or more entries, so a single ungrouped order gives false.
	 */
	public boolean hasMultipleUnGrouped(){
		return ordersUnGrouped.size() > 1;
	}
	
	public boolean hasMultipleGrouped(){
		return ordersGrouped.size() > 1;
	}
	
	public boolean hasMultipleGroups() {
		return orderGroups.size() > 1;
	}
		
}
