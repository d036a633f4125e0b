/*
 * Formats a stored time of digit pairs, such as "093015", as "hh:mm" or "hh:mm:ss"; the format
 * string is only compared, never used as a pattern, and falls back to "hh:mm:ss" when none was
 * given.
 */
package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date;

public class EPTypeSharedTM extends EPTypeSharedDate
{
   private static final long serialVersionUID = 1L;
   protected static String DEFAULT_FORMAT = "hh:mm:ss";
   private String format;

	public EPTypeSharedTM()
	{
	}

	public EPTypeSharedTM( String _format )
   {
      format = _format;
   }

   public String getFormat()	{ return format==null?DEFAULT_FORMAT:format; }
   

   public String displayText( String _sVal )
   {
      return displayText(_sVal, getFormat() );
   }

   public String displayText( String _sVal, String _frmt )
   {
      if ( null==_sVal || _sVal.length() == 0 ) return "";
      if ( _frmt==null ) _frmt = getFormat();
      // An empty format hides the value; "hh:mm" drops the seconds and any other format shows all
      // three parts.
      if ( _frmt.equals("") ) return "";

      String[] parts = getTimeParts(_sVal);
      if ( _frmt.equals("hh:mm") ) return parts[0] + ":" + parts[1];
      else return parts[0] + ":" + parts[1] + ":" + parts[2];
   }

   private String[] getTimeParts( String _sVal )
   {
      // Pairs missing from a short value stay "00", so "0930" shows as "09:30:00" and "093" as
      // "09:00:00".
      String[] parts =  {"00", "00", "00"};
      if ( null==_sVal || _sVal.length() == 0 ) return parts;

      if ( _sVal.length()>=2 ) parts[0] = _sVal.substring( 0, 2);
      if ( _sVal.length()>=4 ) parts[1] = _sVal.substring( 2, 4);
      if ( _sVal.length()>=6 ) parts[2] = _sVal.substring( 4, 6);
      return parts;
   }


   /**
    * Uses this type's own format rather than a passed one.
    */
   public String displayFormatted( String hours, String minutes, String seconds )
   {
      // Composes the formatted string for displaying from its parts
      if ( getFormat().equals("") ) return "";
      if ( getFormat().equals("hh:mm") )
	      return hours + ":" + minutes;
      return hours + ":" + minutes + ":" + seconds;
   }
}
