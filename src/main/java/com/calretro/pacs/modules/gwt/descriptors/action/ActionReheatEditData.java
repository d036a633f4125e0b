/*
 * Holds the editable settings of a reheat action, adding a cache-preservation flag, the relPri
 * integer, a delete mode and a cold-only flag to the shared action edit data. Both constructors
 * fix the action type to REHEAT.
 */
package com.calretro.pacs.modules.gwt.descriptors.action;

public class ActionReheatEditData extends ActionEditData {

  private static final long serialVersionUID = 1L;

  /**
   * Whether the cache is preserved on reheat.
   */
  protected boolean preserveCache;

  protected int relPri;

  /**
   * Has no initializer, so it stays null until the setter is called.
   */
  protected ReheatDeleteMode reheatDeleteMode;

  /**
   * Whether only studies in cold storage are prepared.
   */
  protected boolean isColdOnly;

  /**
   * The type is set through the setter. The other fields keep Java defaults: false, 0 and null.
   */
  public ActionReheatEditData() {
    this.setType(ActionType.REHEAT);
  }

  /**
   * The type goes to the parent constructor together with the owner and name of the list.
   */
  public ActionReheatEditData(String listOwner, String listName) {
    super(ActionType.REHEAT, listOwner, listName);
  }

  public boolean isPreserveCache() {
    return preserveCache;
  }

  public void setPreserveCache(boolean preserveCache) {
    this.preserveCache = preserveCache;
  }

  public int getRelPri() {
    return this.relPri;
  }

  public void setRelPri(int relPri) {
    this.relPri = relPri;
  }

  /**
   * @return the reheatDeleteMode
   */
  public ReheatDeleteMode getReheatDeleteMode() {
    return reheatDeleteMode;
  }

  /**
   * @param reheatDeleteMode the reheatDeleteMode to set
   */
  public void setReheatDeleteMode(ReheatDeleteMode reheatDeleteMode) {
    this.reheatDeleteMode = reheatDeleteMode;
  }

  public void setColdOnly(boolean coldOnly) {
    isColdOnly = coldOnly;
  }

  public boolean isColdOnly() {
    return isColdOnly;
  }
}
