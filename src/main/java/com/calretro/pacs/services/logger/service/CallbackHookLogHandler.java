package com.calretro.pacs.services.logger.service;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventHandler;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.CallbackHookEvent;
import com.calretro.pacs.services.eventdispatcher.client.exceptions.UnableToReceiveException;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.Properties;

/**
 * Event receiver for CallbackHookEvent type events. This is the handler which receive and handle the CallbackHookEvent events.
 */
public class CallbackHookLogHandler extends EventHandler<CallbackHookEvent> {
  /**
   * Logger session.
   */
  private Session loggerSession;

  /**
   * The default CallbackHookLogHAndler constructor.
   *
   * @param session logger session
   */
  public CallbackHookLogHandler(Session session) {
    this.loggerSession = session;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void handleEvent(CallbackHookEvent event) throws UnableToReceiveException {
    // The file entry is always written first; the table row below is only added when the event
    // asks for database logging.
    LogUtils.logToFile(event, LogUtils.getFileLogEntry(event).getLogMessage());
    if (event.isLogToDatabase()) {
      Properties logFields = new Properties();
      logFields.putAll(LogUtils.createDblogPoperties(event));

      // A null or unknown session id falls back to the logger session given to this handler.
      LogUtils.logToTable(event.getSessionId(), loggerSession, logFields);
    }
  }
}
