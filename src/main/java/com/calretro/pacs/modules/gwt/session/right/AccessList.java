/*
 * Keeps the rights explicitly allowed or restricted for one holder in two sets, and reports each
 * right as ALLOW, RESTRICT or DONTCARE. allow and restrict take the right out of the opposite set
 * before adding it. reset drops it from both sets, and addAccessList merges in another list.
 */
package com.calretro.pacs.modules.gwt.session.right;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Object to represent the rights explicitly specified for a PacsUser/Group/Role.
 *
 * Each one of these can only have ALLOW / RESTRICT rights, no ambiguity;
 * i.e. it can not have "CLEARED".
 *
 */
public class AccessList implements Serializable {

	private static final long serialVersionUID = 1L;

	private Set<Right> restrictedRights = new HashSet<Right>();
	private Set<Right> allowedRights = new HashSet<Right>();

	public void allow(Right right) {
		if (this.restrictedRights.contains(right)) {
			this.restrictedRights.remove(right);
		}
		this.allowedRights.add(right);
	}

	public void restrict(Right right) {
		if (this.allowedRights.contains(right)) {
			this.allowedRights.remove(right);
		}
		this.restrictedRights.add(right);
	}

	public void reset(Right right) {
		if (this.allowedRights.contains(right)) {
			this.allowedRights.remove(right);
		}
		if (this.restrictedRights.contains(right)) {
			this.restrictedRights.remove(right);
		}
	}

	/**
	 * Restricted is checked before allowed, so a right in both sets (possible after addAccessList)
	 * reports RESTRICT; a right in neither gives DONTCARE.
	 */
	public Access getAccess(Right right) {
		if (this.restrictedRights.contains(right)) {
			return Access.RESTRICT;
		}
		if (this.allowedRights.contains(right)) {
			return Access.ALLOW;
		}
		return Access.DONTCARE;
	}

	public Right[] getRestrictedRights() {
		return this.restrictedRights.toArray(new Right[] {});
	}

	public Right[] getAllowedRights() {
		return this.allowedRights.toArray(new Right[] {});
	}

	/**
	 * Plain union with no conflict handling: if this list allows R and the other restricts R, R
	 * ends up in both sets.
	 */
	public void addAccessList(AccessList accessList) {
		this.restrictedRights.addAll(accessList.restrictedRights);
		this.allowedRights.addAll(accessList.allowedRights);
	}

}
