/*
 * Result subtype that redeclares getIDFields and adds an int list type getter.
 */
package com.calretro.pacs.common.interfaces.result;

public interface UserListResult extends Result {
	
	public String[] getIDFields();
	
	public int getListType();
}
