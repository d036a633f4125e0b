/*
 * Normalizes a timestamp by parsing it with EPTimeStamp and returning its DA_TM form, e.g.
 * 19621012_045200, or null when unparsed.
 */
package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;

public class EPTypeSharedDate extends EPTypeShared {


  private static final long serialVersionUID = 1L;

  @Override
  public String getPureValue(String value) {
    EPTimeStamp ts = new EPTimeStamp(value);
    return ts == null ? null : ts.getDA_TM();
  }

}
