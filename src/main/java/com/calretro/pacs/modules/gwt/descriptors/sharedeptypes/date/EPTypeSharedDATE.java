/*
 * Date-time type whose constructor copies the date and time sub-types from an existing
 * EPTypeSharedDA_TM, inheriting all its behaviour.
 */
package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date;

public class EPTypeSharedDATE extends EPTypeSharedDA_TM {


  private static final long serialVersionUID = 1L;

  public EPTypeSharedDATE(){};

  public EPTypeSharedDATE(EPTypeSharedDA_TM dateTimeType) {
    super(dateTimeType.getDateType(), dateTimeType.getTimeType());
  }
}
