/*
 * Shared flag view that lets callers treat a MigrationMode or StudyProcessMode alike.
 */
package com.calretro.pacs.modules.gwt.descriptors.devices;

public interface ProcessMode {
  boolean needProcessed();
  boolean needCache();
  boolean isDeleted();
}
