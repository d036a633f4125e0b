/*
 * Display metadata for one right: the right, a built-in flag, a name and a description. The
 * natural order is by display name.
 */
package com.calretro.pacs.services.usermanager.client.descriptors;

import java.io.Serializable;

public class RightDescription implements Serializable, Comparable<RightDescription>
{
	private static final long serialVersionUID = 1L;

	private Right right;
	private boolean builtIn;
	private String displayName;
	private String description;
	
	public RightDescription()
	{
		
	}
		
	public RightDescription(Right right, boolean builtIn, String displayName, String description)
	{
		this.right = right;
		this.builtIn = builtIn;
		this.displayName = displayName;
		this.description = description;
	}

	public Right getRight()
	{
		return right;
	}

	public boolean isBuiltIn()
	{
		return builtIn;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getDescription()
	{
		return description;
	}

	@Override
	public int compareTo(RightDescription o)
	{
		// Sorts by displayName only. A null displayName on either side throws
		// NullPointerException.
		return displayName.compareTo(o.displayName);
	}

	public void update(RightDescription rightDesc)
	{
		// Copies every field from the argument into this object, so existing references to it see
		// the new values.
		this.right = rightDesc.right;
		this.builtIn = rightDesc.builtIn;
		this.displayName = rightDesc.displayName;
		this.description = rightDesc.description;
	}
}
