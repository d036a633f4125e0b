/*
 * Set of rights a session holds, split by type. PacsRight values go in one set and every other
 * Right goes in the other. Each lookup is routed by the same instanceof test, so a right is found
 * only in the set it was added to. The admin and support helpers are fixed PacsRight lookups.
 */
package com.calretro.pacs.services.usermanager.client.descriptors;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class EffectiveRight implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private Set<PacsRight> allowedPacsRights = new HashSet<PacsRight>();
	private Set<Right> allowedOtherRights = new HashSet<Right>();
	
	public EffectiveRight()
	{
		
	}

	public EffectiveRight(Right[] allTheRights)
	{
		// A null array throws NullPointerException here. Duplicates collapse in the sets.
		for (Right r : allTheRights)
		{
			if (r instanceof PacsRight)
			{
				allowedPacsRights.add((PacsRight)r);
			} else
			{
				allowedOtherRights.add(r);
			}
		}
	}
	
	public boolean hasRight(Right right)
	{
		// Membership depends on the Right's equals and hashCode, which Right redeclares.
		if (right instanceof PacsRight)
		{
			return allowedPacsRights.contains(right);
		} else
		{
			return allowedOtherRights.contains(right);
		}
	}
	
	public boolean hasAnyOf(PacsRight ... rights)
	{
		// Returns false for an empty argument list, and otherwise stops at the first held right.
		for (PacsRight r : rights)
		{
			if (hasRight(r))
			{
				return true;
			}
		}
		return false;
	}
	
	public boolean hasAdminRight()
	{
		return hasRight(PacsRight.Admin);
	}

	/**
	 * String representation of the effective rights, each id followed by ':'
	 * @deprecated
	 */
	@Deprecated
	public String getStringRepresentation()
	{
		// All PacsRight ids come before other ids, each in set iteration order, and every id is
		// followed by ':'. For example, Admin alone gives "PACS-Admin:".
		StringBuilder sb = new StringBuilder();
		for (Right r : allowedPacsRights)
		{
			sb.append(r.getId()).append(":");
		}
		for (Right r : allowedOtherRights)
		{
			sb.append(r.getId()).append(":");
		}
		return sb.toString();
	}

	public boolean hasSupportRight()
	{
		return hasRight(PacsRight.Support);
	}
}
