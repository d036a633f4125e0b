/*
 * Maps owner statuses to and from the integer legacy codes 0 to 3.
 */
package com.calretro.rmisubstitute.param.checkintegrity;

public enum OwnerStatus {

  UNKNOWN(0),
  OWNER(1),
  STAGED(2),
  NONE(3);

  int legacyValue;

  OwnerStatus(int legacyValue) {
    this.legacyValue = legacyValue;
  }

  public int getLegacyValue() {
    return legacyValue;
  }

  /**
   * Scans values() in order. Any code with no match, such as 7, falls back to UNKNOWN.
   */
  public static OwnerStatus fromLegacy(int legacyValue) {
    for (OwnerStatus st : values()) {
      if (legacyValue == st.legacyValue) {
        return st;
      }
    }

    return UNKNOWN;
  }
}
