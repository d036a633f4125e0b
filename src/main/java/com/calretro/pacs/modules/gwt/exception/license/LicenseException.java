/*
 * Checked license exception that also carries a license type name; it defaults to "license" unless
 * the two-argument constructor supplies another value, which may be null.
 */
package com.calretro.pacs.modules.gwt.exception.license;

/** General, non-connection related license exceptions
 * 
 */
public class LicenseException extends com.calretro.pacs.modules.gwt.exception.EPException 
{
	private static final long serialVersionUID = 1L;
	
	private String m_newLicType = "license";
	
	public LicenseException()
	{
		
	}
	
	public LicenseException(String message)
	{
		super(message);
	}
	
	public LicenseException(String message, String newLicType) 
	{ 
		super(message);
		m_newLicType = newLicType;
	}

	public String getNewLicType() 
	{
		return m_newLicType;
	}
}
