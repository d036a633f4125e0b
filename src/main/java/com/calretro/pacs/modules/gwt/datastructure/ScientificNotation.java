/*
 * Pairs a double mantissa with an int exponent in public, mutable fields; no normalizing or
 * arithmetic happens here.
 */
package com.calretro.pacs.modules.gwt.datastructure;

import java.io.Serializable;

public class ScientificNotation implements Serializable {

  private static final long serialVersionUID = 1L;

  public double mantissa;

  public int exponent;

  protected ScientificNotation() {
  }

  public ScientificNotation(double m, int e) {
    mantissa = m;
    exponent = e;
  }
}
