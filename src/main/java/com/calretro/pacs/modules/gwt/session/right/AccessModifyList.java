/*
 * Records, per right, a pending change for a holder: allow, restrict or clear. allow, restrict and
 * cleared each put the right in their own set and remove it from the other two. reset removes it
 * from all three, and getAccess maps set membership to an AccessModify value.
 */
package com.calretro.pacs.modules.gwt.session.right;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Object to represent the rights specified as methods to modify a PacsUser/Group/Role.
 * 
 * Each one of these can have either "ALLOW"/"RESTRICT"/"CLEARED" methods.
 * 
 * 
 */
public class AccessModifyList implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * These two sets are protected so subclasses can reach them, while clearedRights stays private.
   */
  protected Set<Right> restrictedRights = new HashSet<Right>();
  protected Set<Right> allowedRights = new HashSet<Right>();
  private Set<Right> clearedRights = new HashSet<Right>();

  public void allow(Right right) {
    this.restrictedRights.remove(right);
    this.clearedRights.remove(right);
    this.allowedRights.add(right);
  }

  public void restrict(Right right) {
    this.allowedRights.remove(right);
    this.clearedRights.remove(right);
    this.restrictedRights.add(right);
  }

  public void cleared(Right right) {
    this.allowedRights.remove(right);
    this.restrictedRights.remove(right);
    this.clearedRights.add(right);

  }

  public void reset(Right right) {
    this.allowedRights.remove(right);
    this.restrictedRights.remove(right);
    this.clearedRights.remove(right);
  }

  /**
   * Sets are checked in the order restricted, allowed, cleared, so a right left in several sets by
   * addAccessModifyList reports the first match. A right absent from all three gives DONTCARE.
   */
  public AccessModify getAccess(Right right) {
    if (this.restrictedRights.contains(right)) {
      return AccessModify.RESTRICT;
    }
    if (this.allowedRights.contains(right)) {
      return AccessModify.ALLOW;
    }
    if (this.clearedRights.contains(right)) {
      return AccessModify.CLEAR;
    }
    return AccessModify.DONTCARE;
  }


  public Right[] getRestrictedRights() {
    return this.restrictedRights.toArray(new Right[] {});
  }

  public Right[] getAllowedRights() {
    return this.allowedRights.toArray(new Right[] {});
  }

  public Right[] getClearedRights() {
    return this.clearedRights.toArray(new Right[] {});
  }


  /**
   * Unions each set with the other list's matching set without removing overlaps, unlike allow,
   * restrict and cleared, which keep a right in one set.
   */
  public void addAccessModifyList(AccessModifyList accessModifyList) {
    this.restrictedRights.addAll(accessModifyList.restrictedRights);
    this.allowedRights.addAll(accessModifyList.allowedRights);
    this.clearedRights.addAll(accessModifyList.clearedRights);
  }
}
