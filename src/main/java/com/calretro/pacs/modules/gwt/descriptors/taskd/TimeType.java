/*
 * Pairs a time mode with a seconds value. The no-arg constructor gives normal with -1, and the
 * two-argument one takes seconds as given. The mode-only one fills in a default: 4 for delay, 10
 * for future, -1 otherwise.
 */
package com.calretro.pacs.modules.gwt.descriptors.taskd;

import java.io.Serializable;

public class TimeType implements Serializable {

  private static final long serialVersionUID = 1L;

  public static final int DELAYSECONDS  =4,
                          FUTURESECONDS =10 ;

  public enum TimeMode {normal, delay, future;}
  
  
  public TimeType(){}
  
  public TimeMode    mode = TimeMode.normal;
  public int		 seconds = -1;
  
  public TimeType(TimeMode mode){
    this.mode = mode;
    this.seconds = -1;
    // Calling equals on the constant keeps a null mode from throwing; such a mode keeps -1.
    if( TimeMode.delay.equals(mode) )
    	seconds = DELAYSECONDS;
    else if( TimeMode.future.equals(mode) )
    	seconds = FUTURESECONDS; 
  }

  public TimeType(TimeMode mode, int seconds){
    this.mode = mode;
    this.seconds = seconds;
  }
  
  public TimeMode getTimeMode(){
    return mode;
  }

  public int getSeconds(){
	    return seconds;
	  }

  public void setTimeMode(TimeMode mode){
    this.mode=mode;
  }

  public void setSeconds(int seconds){
	    this.seconds=seconds;
	  }
}
