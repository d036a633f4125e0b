package com.calretro.pacs.modules.gwt.exception;

import java.io.Serializable;

/** Exception thrown when we want to set a selected category's parent but it would cause a circle
 * in parent chain. 
 * 
 */
public class CategoryParentCircleException extends UserlandException implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Default message used when the caller has no more specific text; the severity still starts as
	 * WARNING from UserlandException.
	 */
	public CategoryParentCircleException()
	{
		super("Setting the selected parent would cause circle in the parent chain!");
	}

	public CategoryParentCircleException(String message) 
	{
		super(message);
	}
}
