/*
 * Replaces the licensing checks for tests: both checks pass silently when the user manager, looked
 * up through the Connector, reports testing mode, and throw LicenseException otherwise.
 * validateUserCreation ignores its size argument.
 */
package com.calretro.pacs.services.usermanager.service.test;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.exception.license.LicenseException;
import com.calretro.pacs.services.licensing.client.interfaces.LicensingFacade;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

public class LicensingStub implements LicensingFacade {
  
  @Override
  public void checkLicense() throws LicenseException {
    UserManagerFacade userManager = (UserManagerFacade)Connector.getInstance().get(UserManagerFacade.Caller);
    if (!userManager.isTesting()) {
      throw new LicenseException("LicensingStub only serves test purposes!");
    }
  }
  
  @Override
  public void validateUserCreation(int parametersize) throws LicenseException {
    UserManagerFacade userManager = (UserManagerFacade)Connector.getInstance().get(UserManagerFacade.Caller);
    if (!userManager.isTesting()) {
      throw new LicenseException("LicensingStub only serves test purposes!");
    }
  }
}
