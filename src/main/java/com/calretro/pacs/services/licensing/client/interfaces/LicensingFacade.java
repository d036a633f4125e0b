/*
 * Declares the two license checks, each reporting failure by throwing LicenseException, and shares
 * a single LicensingCaller as an implicit static constant.
 */
package com.calretro.pacs.services.licensing.client.interfaces;

import com.calretro.pacs.modules.gwt.exception.license.LicenseException;
import com.calretro.pacs.services.licensing.client.LicensingCaller;

public interface LicensingFacade {

    LicensingCaller Caller = new LicensingCaller();

    public void checkLicense() throws LicenseException;

    public void validateUserCreation(int addedUsers) throws LicenseException;
}
