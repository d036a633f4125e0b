package com.calretro.pacs.evo.client.pages.settings.repoHandler;

import com.calretro.pacs.modules.gwt.localize.client.Messages;

/**
 * Enum type for the messages, which are printed
 * in the LogPanel of the animation.
 */
public enum LogMessageType {
  
  /**
   * The labels are read from Messages once, when the enum is first loaded.
   */
  ADD_FILE(Messages.INSTANCE.REPOVISUALIZER_CONFIGURE_LOG_ADD_FILE()),
  MOVE_FILE(Messages.INSTANCE.REPOVISUALIZER_CONFIGURE_LOG_MOVE_FILE()),
  DELETE_FILE(Messages.INSTANCE.REPOVISUALIZER_CONFIGURE_LOG_DELETE_FILE()),
  STOP_AT_LIMIT(Messages.INSTANCE.REPOVISUALIZER_CONFIGURE_LOG_STOP_AT_LIMIT());
  
  private String localizedLabel;
  
  private LogMessageType(String localizedLabel) {
    this.localizedLabel = localizedLabel;
  }
  
  /**
   * Getter for the localized label to print int the
   * LogPanel.
   * @return String representing the localized text.
   */
  public String getLocalizedLabel() {
    return localizedLabel;
  }
  
}
