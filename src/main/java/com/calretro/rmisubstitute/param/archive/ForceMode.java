/*
 * Three force levels held as two flags. LOCAL sets both flags, so a check of isStagedForced is
 * also true for LOCAL, and NONE sets neither.
 */
package com.calretro.rmisubstitute.param.archive;

public enum ForceMode {

  NONE(false, false),
  STAGED(true, false),
  LOCAL(true, true);

  ForceMode(boolean forceStaged, boolean forceLocal) {
    this.forceStaged = forceStaged;
    this.forceLocal = forceLocal;
  }

  public boolean isStagedForced() {
    return forceStaged;
  }

  public boolean isLocalForced() {
    return forceLocal;
  }

  boolean forceStaged;
  boolean forceLocal;

}
