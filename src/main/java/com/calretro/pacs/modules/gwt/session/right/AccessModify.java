package com.calretro.pacs.modules.gwt.session.right;

/**
 * Values for access status for modify methods.
 *
 */
public enum AccessModify {
  ALLOW,
  RESTRICT,
  /**
   * CLEAR asks for a stored value to be removed, unlike DONTCARE, which leaves it as it is.
   */
  CLEAR, // remove specified value
  DONTCARE
}
