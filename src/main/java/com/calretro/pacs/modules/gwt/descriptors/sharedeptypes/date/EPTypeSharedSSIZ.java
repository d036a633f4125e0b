/*
 * Shows a stored byte count as a short size scaled to K, M or G, whatever format is passed; export
 * keeps the stored value.
 */
package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;

import java.io.Serializable;

/**
 * Field type  SSIZ.
 * Describe size in gigabytes, megabytes, kilobytes or bytes
 */
public class EPTypeSharedSSIZ extends EPTypeShared implements Serializable
{
	private static final long serialVersionUID = 1L;

	@Override
	public String displayText(String _sVal, String _format)
	{
		return convertDisplayText(_sVal);
	}

	@Override
	public String displayText(String _sVal)
	{
		return convertDisplayText( _sVal );
	}

	@Override
	public String displayTextForExport(String _sVal, String _format)
	{
		return _sVal;
	}

	public static String convertDisplayText( String _sVal )
	{
		String disp;
		try
		{
			// The value is parsed, truncated to a whole number, then held as a double, so "1536.7"
			// is treated as 1536.
			double val = Double.valueOf(_sVal).longValue();
			// Each branch divides down to its unit and rounds to two decimals: 1536 gives 150/100,
			// shown as "1.5K"; below 1024 the double keeps a ".0", as in "512.0".
			if ( val < 1024 )
				disp = Double.toString(val);
			else if ( val < 1024*1024 )
				disp = Double.toString( Math.round(val/10.24)/100.0 ) + "K";
			else if ( val < 1024*1024*1024 )
				disp = Double.toString( Math.round(val/1024.0/10.24)/100.0 ) + "M";
			else
				disp = Double.toString( Math.round(val/1024.0/1024.0/10.24)/100.0 ) + "G";
		}
		catch (Throwable _e)
		{
			// Null or non-numeric input ends here.
			disp = "NaN";
		}

		return disp;
	}

}
