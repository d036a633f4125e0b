package com.calretro.pacs.modules.gwt.exception.usermanager;

import com.calretro.pacs.modules.gwt.exception.UserlandException;

import java.io.Serializable;

/** Exception thrown when the scope of the right is limited and we're exceeding it (e.g, too many users
 * in the remote viewing right)
 * 
 *
 */
public class UserRightException extends UserlandException implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Null unless the five-argument constructor was used.
	 */
	protected String rightId; 

	public UserRightException()
	{
		
	}

	public UserRightException(String message) 
	{ 
		super(message);
	}

	/**
	 * Builds the text from the numbers, for example maxUser 5, currentUse 5, addCount 2 gives "X
	 * can only have 5 user! It has 5 and wanted to add 2".
	 */
	public UserRightException(String rightId, String rightName, int maxUser, int currentUse, int addCount) 
	{ 
		super(rightName + " can only have " + maxUser + " user! It has " + currentUse + " and wanted to add " + addCount);
		this.rightId = rightId;
	}
	
	public String getRightId()
	{
		return rightId;
	}
}
