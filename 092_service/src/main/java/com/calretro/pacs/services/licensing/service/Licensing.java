/*
 * Wraps the TabBean license check for the LicensingFacade contract, turning IMLicenseException
 * into a LicenseException that keeps its new license type, and other IMException into a plain
 * LicenseException. Both methods run the same check; validateUserCreation then compares a user
 * count with the licensed limit.
 */
package com.calretro.pacs.services.licensing.service;

import com.calretro.pacs.common.descriptors.stuff.LicenseInfo;
import com.calretro.pacs.services.licensing.client.exceptions.LicenseException;
import com.calretro.pacs.services.licensing.client.interfaces.LicensingFacade;

import mellevex.exception.IMException;
import mellevex.exception.IMLicenseException;
import mellevex.http.tabs.TabBean;

public class Licensing implements LicensingFacade
{
	public void checkLicense() throws LicenseException
	{
		try
		{
			TabBean.checkLicense(false) ;
		}
		catch (IMLicenseException le)
		{
			throw new LicenseException(le.getMessage(), le.getNewLicType()) ;
		}
		catch (IMException e)
		{
			throw new LicenseException(e.getMessage()) ;
		}
	}

	/**
	 * The count must stay below the limit: with a limit of 10, a userCount of 9 passes and 10
	 * throws.
	 */
	public void validateUserCreation(int userCount) throws LicenseException
	{
		// Each catch below throws, so past the try this holds the checkLicense result.
		LicenseInfo licenseInfo = null ;
		try
		{
			licenseInfo = TabBean.checkLicense( false ) ;
		}
		catch ( IMLicenseException le )
		{
			throw new LicenseException( le.getMessage(), le.getNewLicType() )  ;
		}
		catch ( IMException e )
		{
			throw new LicenseException( e.getMessage() ) ;
		}

		// a licensed user count of 0 means no user limit
		if	(	
				licenseInfo.getUserCount() != 0
			&&	userCount >= licenseInfo.getUserCount()
			)
						throw new LicenseException
				("You have a license for only " 
				+	licenseInfo.getUserCount()
				+	" users on your system!"
			) ;
	}


}
