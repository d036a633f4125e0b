package com.calretro.pacs.services.logger.service;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyOtherListEvent;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.Properties;

/**
 * Event receiver for ModifyOtherListEvent type events. This is the handler which receive and handle the ModifyOtherListEvent events.
 */
public class ListLogHandler extends EventHandler<ModifyOtherListEvent> {
  /**
   * Logger session.
   */
  private Session loggerSession;

  /**
   * The default ListLogHandler constructor.
   *
   * @param session logger session
   */
  public ListLogHandler(Session session) {
    this.loggerSession = session;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void handleEvent(ModifyOtherListEvent event) throws UnableToReceiveException {
    // The ModifyOtherListEvent overloads put the target id and the old-to-new list difference into
    // the entry.
    LogUtils.logToFile(event, LogUtils.getFileLogEntry(event).getLogMessage());
    if (event.isLogToDatabase()) {
      Properties logFields = new Properties();
      logFields.putAll(LogUtils.createDblogPoperties(event));

      // The row is written under the event's session when it resolves, otherwise under the logger
      // session.
      LogUtils.logToTable(event.getSessionId(), loggerSession, logFields);
    }
  }
}
