/*
 * Checked exception that carries only a device category name; no message or cause is set.
 */
package com.calretro.pacs.services.settings.service.tools;

public class DeviceCategoryException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	protected String categoryName;
	
	public DeviceCategoryException( String categoryName ) {
		this.categoryName = categoryName;
	}
	
	public String getCategoryName() {
		return categoryName;
	}

}
