/*
 * Report kinds, each with a message key for the type column; declaration order breaks date ties
 * when sorting.
 */
package com.calretro.pacs.app.broker.table.internals.imtables.reportdelete;

enum ReportType {
  REPORT("GENERIC_REPORT"),
  ADDENDUM("GENERIC_ADDENDUM"),
  EXTERNAL("DELETE_REPORTS_LABEL_EXTERNAL_REPORT");
  
  String resourceName;
  
  ReportType(String resourceName) {
    this.resourceName = resourceName;
  }
  String getResourceName() {
    return resourceName;
  }
};
