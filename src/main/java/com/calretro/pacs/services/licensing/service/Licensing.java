/*
 * Adapts the TabBean license check to the LicensingFacade interface, turning IMLicenseException,
 * with its new license type, and other IMException into LicenseException. validateUserCreation
 * runs the same check and then compares the caller's count with the licensed user limit.
 */
package com.calretro.pacs.services.licensing.service;

import com.calretro.pacs.modules.gwt.exception.license.LicenseException;
import com.calretro.pacs.services.licensing.client.interfaces.LicensingFacade;

import mellevex.exception.IMException;
import mellevex.exception.IMLicenseException;
import mellevex.http.tabs.LicenseInfo;
import mellevex.http.tabs.TabBean;

public class Licensing implements LicensingFacade {
    /**
     * Creates a new Licensing object.
     */
    public Licensing() {
    }

    public void checkLicense() throws LicenseException {
        try {
            TabBean.checkLicense(false);
        } catch (IMLicenseException le) {
            throw new LicenseException(le.getMessage(), le.getNewLicType());
        } catch (IMException e) {
            throw new LicenseException(e.getMessage());
        }
    }

    public void validateUserCreation(int userCount) throws LicenseException {
        LicenseInfo licenseInfo = null;

        try {
            // The returned LicenseInfo is used below; it is left null only when an exception is
            // thrown, and that always leaves the method.
            licenseInfo = TabBean.checkLicense(false);
        } catch (IMLicenseException le) {
            throw new LicenseException(le.getMessage(), le.getNewLicType());
        } catch (IMException e) {
            throw new LicenseException(e.getMessage());
        }

        // A licensed count of zero means no limit; otherwise a count already at the limit fails,
        // so with 10 licensed users a userCount of 10 is rejected and 9 passes.
        if ((licenseInfo.getUserCount() != 0) &&
                (userCount >= licenseInfo.getUserCount())) {
            throw new LicenseException("You have a license for only " +
                licenseInfo.getUserCount() + " users on your system!");
        }
    }
}
