package com.calretro.pacs.modules.gwt.datastructure;

import java.io.Serializable;

/**
 * A class containing a string together with a flag telling whether
 * the string is known to be safe.
 */
public class HtmlString implements Serializable {

  private static final long serialVersionUID = 1L;

  private String text;

  private boolean safe;

  /**
   * No-argument constructor for serialization frameworks; leaves text null and safe false.
   */
  protected HtmlString() {
  }

  /**
   * The flag is taken as given; nothing here checks the text against it.
   */
  public HtmlString(String text, boolean safe) {
    this.text = text;
    this.safe = safe;
  }

  public String getText() {
    return text;
  }

  public boolean isSafe() {
    return safe;
  }
}
