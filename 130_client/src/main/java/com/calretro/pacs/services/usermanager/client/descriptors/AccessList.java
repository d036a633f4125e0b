/*
 * Per-right overrides kept in two disjoint sets. allow and restrict each move the right out of the
 * opposite set, and reset removes it from both. So any right is in at most one set, and getAccess
 * answers RESTRICT, ALLOW or DONTCARE.
 */
package com.calretro.pacs.services.usermanager.client.descriptors;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class AccessList implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private Set<Right> restrictedRights = new HashSet<Right>();
	private Set<Right> allowedRights = new HashSet<Right>();
	
	public AccessList()
	{
		
	}
	
	public void allow(Right right)
	{
		// Removing the right from the restricted set keeps the two sets disjoint. For example,
		// restrict(Edit) then allow(Edit) leaves Edit only in allowedRights.
		if (restrictedRights.contains(right))
		{
			restrictedRights.remove(right);
		}
		allowedRights.add(right);
	}
	
	public void restrict(Right right)
	{
		if (allowedRights.contains(right))
		{
			allowedRights.remove(right);
		}
		restrictedRights.add(right);
	}
	
	public void reset(Right right)
	{
		if (allowedRights.contains(right))
		{
			allowedRights.remove(right);
		}
		if (restrictedRights.contains(right))
		{
			restrictedRights.remove(right);
		}
	}
	
	public Access getAccess(Right right)
	{
		// Restricted is tested first, though the disjoint sets mean both tests can never be true
		// at once.
		if (restrictedRights.contains(right))
		{
			return Access.RESTRICT;
		} else if (allowedRights.contains(right))
		{
			return Access.ALLOW;
		} else
		{
			return Access.DONTCARE;
		}
	}
	
	public Right[] getRestrictedRights()
	{
		// Returns a new array in HashSet iteration order, with no guaranteed ordering.
		return restrictedRights.toArray(new Right[0]);
	}

	public Right[] getAllowedRights()
	{
		return allowedRights.toArray(new Right[0]);
	}
}
