/*
 * Holds the single DELETED mode, the only ProcessMode constant here whose isDeleted is true; it
 * needs neither processing nor caching.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

public enum StudyProcessMode implements ProcessMode {
  DELETED(false, false, true);

  boolean processed;
  boolean cache;
  boolean deleted;

  /**
   * Arguments are processed, cache, deleted in that order.
   */
  StudyProcessMode(boolean processed, boolean cache, boolean deleted) {
    this.processed = processed;
    this.cache = cache;
    this.deleted = deleted;
  }

  @Override
  public boolean needProcessed() {
    return processed;
  }

  @Override
  public boolean needCache() {
    return cache;
  }

  @Override
  public boolean isDeleted() {
    return deleted;
  }
}
