package com.calretro.pacs.mcs.task;

import mellevex.taskd.TaskOption;

/**
 * Descriptions of MCS command line options.
 */
public enum MCSOption implements TaskOption{

  /**
   * Each option is a one-letter switch; all take an argument, and letters are case-sensitive ("P"
   * vs "p", "S" vs "s").
   */
  PBR("r",true),
  FILE_ID("f", true),
  DEVICE("d",true),  
  MEDIA("m",true),  
  MCSSTEP("p",true),  
  OBJTYPE("t",true),  
  PS_DIR("P",true),  
  STUDY("S",true),  
  STUDY_DIR_ID("s",true),
  FILE_NAME("n",true);
  
  /**
   * Option letter used when appending to or parsing a task command line.
   */
  String optChar;
  boolean argument;
  MCSOption(String optChar, boolean argument) {
    this.optChar=optChar;
    this.argument=argument;
  }
  
  /**
   * Get command line option character.
   * @return option character.
   */
  public String getOpt() {
    return optChar;
  }
  
  /**
   * Specifies if option has an argument.
   * @return true if has argument.
   */
  public boolean hasArg() {
    return argument;
  }
  
}
