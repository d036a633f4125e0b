/*
 * Holds the rights a user ends up with, split by type into PacsRight values and other Right
 * values, so lookups only touch the matching set. The constructors fill the sets from a given
 * collection or array, the has-methods query them and removeRight narrows them. getAllowedRights
 * and the string builders read both sets back.
 */
package com.calretro.pacs.modules.gwt.session.right;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * A container of the rights user effectively has. Technically, this is the user's actual rights.
 *
 */
public class EffectiveRight implements Serializable {

	private static final long serialVersionUID = 1L;

	private Set<PacsRight> allowedPacsRights = new HashSet<PacsRight>();
	private Set<Right> allowedOtherRights = new HashSet<Right>();

	public EffectiveRight() {

	}
	/**
	 * Each element goes to allowedPacsRights when it is a PacsRight, otherwise to
	 * allowedOtherRights; duplicates collapse in the sets.
	 */
	public EffectiveRight(Collection<Right> allTheRights) {
		for (Right r : allTheRights) {
			if (r instanceof PacsRight) {
				this.allowedPacsRights.add((PacsRight)r);
			} else {
				this.allowedOtherRights.add(r);
			}
		}
	}

	@Deprecated //in favor of the Collection<Right> version
	public EffectiveRight(Right[] allTheRights) {
		for (Right r : allTheRights) {
			if (r instanceof PacsRight) {
				PacsRight pr = (PacsRight) r;
				this.allowedPacsRights.add(pr);
			} else {
				this.allowedOtherRights.add(r);
			}
		}
	}

	/**
	 * Dispatches on type, so a PacsRight is looked up only among PacsRights and anything else only
	 * among the other rights.
	 */
	public boolean hasRight(Right right) {
		if (right == null) {
			return true; //null right is always true
		}
		if (right instanceof PacsRight) {
			return this.allowedPacsRights.contains(right);
		}

		return this.allowedOtherRights.contains(right);
	}

	/**
	 * Returns on the first held right; an empty argument list gives false, while a null element
	 * gives true through hasRight.
	 */
	public boolean hasAnyOf(PacsRight ... rights) {
		for (PacsRight r : rights) {
				if (hasRight(r)) {
					return true;
				}
		}
		return false;
	}

	public boolean hasAdminRight() {
		return hasRight(PacsRight.Admin);
	}

	@Deprecated
	public String getStringRepresentation() {
		StringBuilder sb = new StringBuilder();
		for (Right r : this.allowedPacsRights) {
			sb.append(r.getId()).append(":");
		}
		for (Right r : this.allowedOtherRights) {
			sb.append(r.getId()).append(":");
		}
		return sb.toString();
	}

	/**
	 * Letters come in HashSet order, so the order is not fixed: Admin and Edit yield "AE" or "EA".
	 * Rights other than PacsRights are left out.
	 */
	public String getPacsRightsShortString() {
		StringBuilder sb = new StringBuilder();
		for (PacsRight r : this.allowedPacsRights) {
			sb.append(r.letter());
		}
		return sb.toString();
	}

	public boolean hasSupportRight() {
		return hasRight(PacsRight.Support);
	}

	/**
	 * Builds a new set on each call, so changes to it do not affect this object.
	 */
	public Set<Right> getAllowedRights() {
		Set<Right> set = new HashSet<Right>();
		set.addAll(allowedPacsRights);
		set.addAll(allowedOtherRights);
		return set;
	}

	public void removeRight(Right right) {
		if (right == null) {
			return;
		}
		if (right instanceof PacsRight) {
			this.allowedPacsRights.remove(right);
		} else {
			this.allowedOtherRights.remove(right);
		}
	}

}
