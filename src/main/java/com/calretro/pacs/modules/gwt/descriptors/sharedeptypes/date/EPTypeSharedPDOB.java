package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date;

import java.util.Date;

/**
 * Formular field type for PDOB.
 * Differs from DA_TM in displaying the Time part from store format only when needed:
 * the time part is shown only if the value has one and the date is later than CLOSE_DAYS days from now.
 */
public class EPTypeSharedPDOB extends EPTypeSharedDA_TM
{
   private static final long serialVersionUID = 1L;

   // if a date (in future) later than current on (this number) would display with time part time
   private static final int CLOSE_DAYS = 5;

   // ----------- public methods  --------------------------
   public EPTypeSharedPDOB()
   {
   }

   public EPTypeSharedPDOB(EPTypeSharedDA_TM _dtType)
   {
      super(_dtType.getDateType(), _dtType.getTimeType());
   }

   /**
    * Display this value in readable form based on default and element formats.
    */
   public String displayText( String _sVal )
   {
      return displayText(_sVal, null);
   }

   /**
    * Display this value in readable form based on default and passed format
    * (overrides element-specific format).
    */
   public String displayText( String _sVal, String _frmt )
   {
      // The normal form is expected as "yyyyMMdd_time"; an underscore exactly at index 8 marks a
      // value that has a time part after the eight date characters.
      String _nForm = getNormalForm(_sVal);

      // Values without the underscore at index 8, including date-only values, are returned in
      // normal form without formatting.
      if ( _nForm.indexOf("_") == 8 )
         return displayTextFromTypes(_nForm.substring(0,8), needTime(_nForm) ? _nForm.substring(9) : null, _frmt);
      else
         return _nForm;
   }

   // ----------- private methods  --------------------------
   private boolean needTime( String valDT )
   {
      // The time part is kept only for values that carry a time and fall later than CLOSE_DAYS
      // days from now; otherwise only the date is shown.
      Date _dt = this.convToDate( valDT );

      if ( !hasTime(_dt) ) return false;

      // If the shifted date cannot be computed, the time part is dropped rather than shown.
      Date _dt2 = plusDays( new Date(), CLOSE_DAYS );

      return _dt2 != null && _dt.after(_dt2);
   }
}
