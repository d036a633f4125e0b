package com.calretro.pacs.services.eventdispatcher.client.descriptors;

//Destination types. These are the data or server log components to log to when logging.
public enum LogDestination {
  /**
   * DATABASE is the only value collected into EventType.getDbValues().
   */
  WEEKLY, FOREVER, DATABASE;
}
