/*
 * Checks the product license through TabBean and turns its IMException failures into
 * LicenseException, keeping the new license type when the failure is license-specific.
 * validateUserCreation runs the same check, then compares the given user count with the licensed
 * user count, where a licensed count of 0 means no limit.
 */
package com.calretro.pacs.services.licensing.service;

import com.calretro.pacs.modules.gwt.descriptors.LicenseInfo;
import com.calretro.pacs.modules.gwt.exception.license.LicenseException;
import com.calretro.pacs.services.licensing.client.interfaces.LicensingFacade;

import mellevex.exception.IMException;
import mellevex.exception.IMLicenseException;
import mellevex.http.tabs.TabBean;

public class Licensing implements LicensingFacade {

	public void checkLicense() throws LicenseException {
		try {
			TabBean.checkLicense(false);
		}
		catch (IMLicenseException le) {
			throw new LicenseException(le.getMessage(), le.getNewLicType());
		} catch (IMException e) {
			throw new LicenseException(e.getMessage());
		}
	}

	public void validateUserCreation(int userCount) throws LicenseException {
		LicenseInfo licenseInfo = null;
		try {
			licenseInfo = TabBean.checkLicense(false);
		} catch (IMLicenseException le) {
			throw new LicenseException(le.getMessage(), le.getNewLicType());
		} catch (IMException e) {
			throw new LicenseException(e.getMessage());
		}
		// With a licensed count of 10, a userCount of 10 throws and 9 passes.
		if (licenseInfo.getUserCount() != 0 && userCount >= licenseInfo.getUserCount()) {
			throw new LicenseException("You have a license for only " + licenseInfo.getUserCount()
					+ " users on your system!");
		}
	}
}
